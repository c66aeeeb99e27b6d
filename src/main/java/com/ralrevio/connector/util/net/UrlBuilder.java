/*
 * Collects a base URL and ordered name/value pairs, then joins them in buildUrl. Each name and
 * value is encoded with URLEncoder in UTF-8, so a space becomes + and & becomes %26.
 */
package com.ralrevio.connector.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a URL from a base URL and query parameters, URL-encoding the names and values.
 * <pre>
 * new UrlBuilder().setUrl("https://host/path").addQuery("a", "1 2").buildUrl()
 *     == "https://host/path?a=1+2"
 * </pre>
 */
public class UrlBuilder {

    private String mUrl = "";

    private final List<String[]> mQueries = new ArrayList<>();

    /**
     * @param url the URL without its query
     */
    public UrlBuilder setUrl(String url) {
        // null becomes the empty string, so buildUrl then returns only the query.
        mUrl = url != null ? url : "";
        return this;
    }

    /**
     * Adds a query parameter; parameters keep the order they were added in.
     */
    public UrlBuilder addQuery(String name, String value) {
        // A null value is stored as an empty string, which gives name= in the query; names are
        // stored as given.
        mQueries.add(new String[]{name, value != null ? value : ""});
        return this;
    }

    /**
     * @return "?" followed by the encoded parameters joined by "&amp;", or "" when there are none.
     */
    public String buildQuery() {
        if (mQueries.isEmpty()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder("?");
        for (int i = 0; i < mQueries.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            final String[] query = mQueries.get(i);
            sb.append(encode(query[0])).append('=').append(encode(query[1]));
        }
        return sb.toString();
    }

    /**
     * @return the URL followed by {@link #buildQuery()}; joined with "&amp;" if the URL already has
     *         a query.
     */
    public String buildUrl() {
        final String query = buildQuery();
        if (!query.isEmpty() && mUrl.indexOf('?') >= 0) {
            return mUrl + "&" + query.substring(1);
        }
        return mUrl + query;
    }

    @Override
    public String toString() {
        return buildUrl();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this exception cannot occur; it is rethrown
            // unchecked so that encode declares no checked exception.
            throw new AssertionError(e);
        }
    }
}
