/*
 * Hosts an embedded NanoHTTPD server for debug pages and routes each request to one of a list of
 * endpoints. startServer starts the socket, rebuilds the endpoint list through
 * onRegisterEndpoints, sorts it by name and republishes the shared header links. After that, every
 * request travels from MyNanoHTTPD.serve through onWebRequest to the first endpoint whose path is
 * a prefix of the URI, or to the home page, which links every HTML endpoint. The server starts
 * automatically only in debug builds, and a broadcast listener active between onStart and onStop
 * can also start and stop it on demand.
 */
package com.ralrevio.support.webserver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StdWebServerManager extends StdManager {

    private static final String TAG = "StdWebServerManager";

    @Override
    protected String TAG() {
        return TAG;
    }

    private final MyNanoHTTPD mMyNanoHTTPD;

    private final List<StdWebServerEndpoint> mEndPoints = new ArrayList<>();

    private final MyHomePage mHomePage;

    private final int mPort;

    /**
     * The port is stored separately because the server object does not expose it here, and
     * getHomePageUrl needs it.
     */
    public StdWebServerManager(Context ctx, String hostname, int port) {
        super(ctx);
        mHomePage = new MyHomePage(hostname);
        mMyNanoHTTPD = new MyNanoHTTPD(port);
        mPort = port;
    }

    public String getHomePageUrl() {
        return "http://" + getIpAddressStr() + ":" + mPort;
    }

    public String getIpAddressStr() {
        final Context ctx = getContext().getApplicationContext();
        if (ctx == null) {
            return "0.0.0.0";
        }

        final WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "0.0.0.0";
        }

        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "0.0.0.0";
        }

        final String ipAddressStr = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        return (ipAddressStr == null) ? "0.0.0.0" : ipAddressStr;
    }

    public boolean isServerStarted() {
        return mMyNanoHTTPD.isAlive();
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();
        if (startServerOnAllStarted()) {
            startServer();
        }
    }

    @Override
    public void onPoll(long count) {
        super.onPoll(count);
        // Logs the URL on every tenth poll, counts 0, 10, 20 and so on, rather than on every poll.
        if ((count % 10) == 0) {
            Log.v(TAG, "onPoll", getHomePageUrl());
        }
    }

    /**
     * Sends a local broadcast intent.
     */
    public void sendLocalIntent(Intent intent) {
        Log.v(TAG, "sendLocalIntent", intent.getAction());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Sends a global broadcast intent.
     */
    public void sendGlobalIntent(Intent intent) {
        Log.v(TAG, "sendGlobalIntent", intent.getAction());
        getContext().sendBroadcast(intent);
    }

    /**
     * Remove all instances of a specific {@link StdWebServerEndpoint}.
     */
    protected void deregisterEndpoint(Class<? extends StdWebServerEndpoint> clazz) {
        // Matching uses the exact class, so instances of subclasses of clazz are kept. startServer
        // clears the list and then calls onRegisterEndpoints, so a removal only lasts if it
        // happens after registration, for example in an override of onRegisterEndpoints that calls
        // super first.
        Log.v(TAG, "deregisterEndpoint", clazz);
        int ct = 0;
        for (Iterator<StdWebServerEndpoint> it = mEndPoints.iterator(); it.hasNext(); ) {
            StdWebServerEndpoint stdWebServerEndpoint = it.next();
            if (stdWebServerEndpoint.getClass().equals(clazz)) {
                Log.v(TAG, "deregisterEndpoint removing", stdWebServerEndpoint);
                it.remove();
                ct++;
            }
        }
        Log.v(TAG, "deregisterEndpoint", ct, "removed");
    }

    /**
     * Register all required {@link StdWebServerEndpoint}s.
     */
    protected void onRegisterEndpoints() {
        // Called on every startServer after the list has been cleared, so it must register every
        // endpoint again each time. The registration order does not matter, because startServer
        // sorts the list by name afterwards.
        final Context ctx = getContext();

        registerEndpoint(new StdWebServerHtmlPage_StdCfgManager());
        registerEndpoint(new StdWebServerHtmlPage_StdDatabaseManager(ctx));
        registerEndpoint(new StdWebServerHtmlPage_StdSensorManager(ctx));
        registerEndpoint(new StdWebServerHtmlPage_TaskStatsTracker("Tracker:Async", "TrackerAsync", TaskStatsTracker.ASYNC));
        registerEndpoint(new StdWebServerHtmlPage_TaskStatsTracker("Tracker:FileTransfers", "TrackerFileTransfers", TaskStatsTracker.BOLT_FILE_TRANSFERS));
        registerEndpoint(new StdWebServerHtmlPage_TaskStatsTracker("Tracker:CloudSync", "TrackerCloudSync", TaskStatsTracker.CLOUD_SYNC));

        // File navigation pages for the internal and external roots

        final StdFileManager fileManager = StdFileManager.get();
        // A folder page is added only when the file manager returns a root, so a missing external
        // storage root simply leaves out that page.
        File intRoot = fileManager.getInternalFolder("/");
        if (intRoot != null) {
            registerEndpoint(new StdWebServerHtmlPage_FolderList("Internal Files", "intFiles", intRoot));
        }
        File extRoot = fileManager.getExternalFolder("/", false);
        if (extRoot != null) {
            registerEndpoint(new StdWebServerHtmlPage_FolderList("External Files", "extFiles", extRoot));
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        // Makes the START and STOP broadcasts work only between onStart and onStop.
        mTestReceiver.start(getContext());
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        mTestReceiver.stop();
        // The receiver is stopped first, so a STOP or START broadcast cannot arrive once shutdown
        // has begun.
        stopServer();
    }

    protected void registerEndpoint(StdWebServerEndpoint stdWebServerEndpoint) {
        Log.v(TAG, "registerEndpoint", stdWebServerEndpoint);
        mEndPoints.add(stdWebServerEndpoint);
    }

    /**
     * Returns early when the server is already alive, so the endpoints and header links are only
     * rebuilt on a real start. If the socket fails to open, startSafe swallows the IOException and
     * the list is still rebuilt, but isServerStarted stays false.
     */
    protected void startServer() {
        if (isServerStarted()) {
            Log.v(TAG, "startServer already started");
            return;
        }

        Log.v(TAG, "startServer");

        mMyNanoHTTPD.startSafe();

        mEndPoints.clear();
        onRegisterEndpoints();

        // Sorting by name fixes both the header-link order and the prefix-matching order in
        // onWebRequest, where the first matching endpoint wins.
        Collections.sort(mEndPoints, new Comparator<StdWebServerEndpoint>() {
            @Override
            public int compare(StdWebServerEndpoint o1, StdWebServerEndpoint o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // The header links are static on StdWebServerHtmlPage and shared by all pages, so they are
        // cleared first to avoid duplicates after a restart. Only HTML pages get a header link.
        StdWebServerHtmlPage.clearHeaderLinks();

        for (StdWebServerEndpoint stdWebServerEndpoint : mEndPoints) {
            if (stdWebServerEndpoint instanceof StdWebServerHtmlPage) {
                StdWebServerHtmlPage.addHeaderLinks(stdWebServerEndpoint.getName(),
                        stdWebServerEndpoint.getPath());
            }
        }
    }

    /**
     * Subclasses can override this to change when the server starts by itself. By default that
     * happens only in debug builds.
     */
    protected boolean startServerOnAllStarted() {
        return AppEnv.isDebug(getContext());
    }

    protected void stopServer() {
        Log.v(TAG, "stopServer");
        mMyNanoHTTPD.stop();
    }

    /**
     * Listens for the two actions built from PREFIX and maps them to startServer and stopServer.
     * Any other action reaching onReceive is logged as an error.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.webserver.StdWebServerManager.";

        static final String START = PREFIX + "START";

        static final String STOP = PREFIX + "STOP";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< ABD", action);
            switch (action) {
                case START:
                    startServer();
                    break;
                case STOP:
                    stopServer();
                    break;
                default:
                    Log.e(TAG, "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(START);
            filter.addAction(STOP);
        }

    };

    private static StdWebServerManager sInstance;

    /**
     * Looks up the instance from StdApp on first use and caches it. Synchronized so that
     * concurrent first calls perform a single lookup.
     */
    public static synchronized StdWebServerManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdWebServerManager.class);
        }
        return sInstance;
    }

    /**
     * Returns null when the URI or method is missing, and serve turns that null into a plain-text
     * reply. The parameter dump built below is used only for the debug log, formatted as "2
     * params: a=1,&b=x,y,&".
     */
    private NanoHTTPD.Response onWebRequest(NanoHTTPD.IHTTPSession session) {
        final String path = session.getUri();
        if (path == null) {
            Log.e(TAG, "onWebRequest no path");
            return null;
        }

        final NanoHTTPD.Method method = session.getMethod();
        if (method == null) {
            Log.e(TAG, "onWebRequest no method");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        Map<String, List<String>> parameters = session.getParameters();
        if (parameters != null) {
            sb.append(parameters.size());
            sb.append(" params: ");
            for (Map.Entry<String, List<String>> param : parameters.entrySet()) {
                sb.append(param.getKey());
                sb.append("=");
                List<String> values = param.getValue();
                if (values != null) {
                    for (String value : values) {
                        sb.append(value);
                        sb.append(",");
                    }
                }
                sb.append("&");
            }
        } else {
            sb.append("no params");
        }
        Log.d(TAG, "onWebRequest", method, path, sb.toString());

        // Routing is by prefix in name-sorted order, so an endpoint whose path is a prefix of
        // another endpoint's path gets that endpoint's requests whenever its name sorts first.
        for (StdWebServerEndpoint endpoint : mEndPoints) {
            if (path.startsWith(endpoint.getPath())) {
                NanoHTTPD.Response res = endpoint.onWebRequest(method, path, session);
                return res;
            }
        }

        Log.v(TAG, "onWebRequest page not found for path", path);

        // Any URI that no endpoint claims, including "/", gets the home page rather than a 404.
        return mHomePage.onWebRequest(method, path, session);
    }

    /**
     * Kept out of mEndPoints and used only as the fallback, so it never appears in its own link
     * list or in the header links. It lists the endpoints live from mEndPoints on every request,
     * so it always matches the latest registration.
     */
    private class MyHomePage extends StdWebServerHtmlPage {

        public MyHomePage(String hostname) {
            super(hostname + " Web Server Home", "");
        }

        @Override
        public NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session) {
            resetHtml();

            for (StdWebServerEndpoint endpoint : mEndPoints) {
                if (endpoint instanceof StdWebServerHtmlPage) {
                    addLink(endpoint.getName(), endpoint.getPath(), true);
                }
            }

            return getHtmlResponse();
        }
    }

    class MyNanoHTTPD extends NanoHTTPD {

        private static final String TAG = "StdWebServerManager-MyNanoHTTPD";

        MyNanoHTTPD(int port) {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Log.v(TAG, "<< serve", session.getUri());

            final Response response = StdWebServerManager.this.onWebRequest(session);
            // A null from routing still produces a response, with status OK and a plain-text body,
            // so the client is never left without a reply.
            return (response != null) ? response :
                    newFixedLengthResponse(Response.Status.OK, "text/plain",
                            "Something went wrong");
        }

        /**
         * Wraps NanoHTTPD.stop only to log how long the shutdown took, measured with uptime
         * milliseconds.
         */
        @Override
        public void stop() {
            long l = TimePeriod.upTimeMs();
            Log.v(TAG, "stop");
            super.stop();
            Log.v(TAG, "stop took", TimePeriod.upTimeElapsedMs(l), "ms");
        }

        /**
         * Starts only if the server is not already alive, and logs and swallows an IOException
         * from start() (for example when the port cannot be bound), so a failed start leaves the
         * server not alive without throwing to the caller.
         */
        void startSafe() {
            long l = TimePeriod.upTimeMs();
            if (!isAlive()) {
                Log.v(TAG, "startSafe");
                try {
                    start();
                } catch (IOException ioe) {
                    Log.e(TAG, "startSafe IOException", ioe);
                    ioe.printStackTrace();
                }
                Log.v(TAG, "startSafe took", TimePeriod.upTimeElapsedMs(l), "ms");
            } else {
                Log.d(TAG, "startSafe already started");
            }
        }
    }
}
