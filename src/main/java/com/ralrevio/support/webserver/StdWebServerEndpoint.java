/*
 * Holds an endpoint's display name and URL path, keeping the path with a leading slash, and leaves
 * request handling to subclasses through onWebRequest, which receives the method, URI and
 * NanoHTTPD session.
 */
package com.ralrevio.support.webserver;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base class of the web server endpoints, identified by a name and a path
 */
public abstract class StdWebServerEndpoint {
    private final String mName;
    private final String mPath;

    public StdWebServerEndpoint(String name, String path) {
        mName = name;
        // For example "status" becomes "/status", while "/status" is kept as is.
        if (path.startsWith("/")) {
            mPath = path;
        } else {
            mPath = "/" + path;
        }
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getPath(String more) {
        // Joins with one slash, e.g. "/status" and "log" give "/status/log".
        return mPath + '/' + more;
    }

    public String getRelPath(String path) {
        String relPath = path.replaceAll(getPath(), "");
        return relPath;
    }

    @Override
    public String toString() {
        return "StdWebServerEndpoint [" + mName + ' ' + mPath + ']';
    }

    public abstract NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session);
}
