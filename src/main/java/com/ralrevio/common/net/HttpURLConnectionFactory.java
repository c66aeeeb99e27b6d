/*
 * Turns a URL into an HttpURLConnection and refuses non-HTTP schemes. The two-argument form also
 * sets the request method and whether a body is sent, and neither form connects.
 */
package com.ralrevio.common.net;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections of the app.
 */
public class HttpURLConnectionFactory {

    /**
     * @throws IOException if the connection can't be opened, or url is not http(s)
     */
    @NonNull
    public static HttpURLConnection create(@NonNull URL url) throws IOException {
        java.net.URLConnection connection = url.openConnection();
        // A file: or ftp: URL opens some other URLConnection and fails this test; https passes,
        // since HttpsURLConnection extends HttpURLConnection.
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL " + url);
        }
        return (HttpURLConnection) connection;
    }

    /**
     * A connection for the request method (GET, POST, PUT, DELETE...); POST and PUT are set to
     * send a body.
     */
    @NonNull
    public static HttpURLConnection create(@NonNull URL url, @NonNull String method) throws IOException {
        HttpURLConnection connection = create(url);
        // Throws ProtocolException, an IOException, for a method the connection does not accept.
        connection.setRequestMethod(method);
        // The match is exact, so other methods, DELETE included, go out without a body.
        if (method.equals("POST") || method.equals("PUT")) {
            connection.setDoOutput(true);
        }
        return connection;
    }
}
