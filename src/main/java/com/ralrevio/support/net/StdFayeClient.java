/*
 * Keeps a Faye connection in a four-state machine whose state lives in the ML lock object.
 * request() starts a connect and sets CONNECTING. The listener raises that to CONNECTED when the
 * server answers. release() disconnects and sets DISCONNECTING, and the listener's disconnect
 * callback settles on DISCONNECTED. publish() sends only while CONNECTED, and each real state
 * change is reported through the overridable onConnectionStateChanged.
 */
package com.ralrevio.support.net;

import com.elirex.fayeclient.FayeClient;
import com.elirex.fayeclient.FayeClientListener;
import com.elirex.fayeclient.MetaMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;

import org.json.JSONObject;

public class StdFayeClient {
    private static final Logger L = new Logger("StdFayeClient");


    public enum StdFayeClientState {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED;

        public boolean isConnected() {
            return this == CONNECTED;
        }

        /**
         * True for CONNECTING and CONNECTED, that is once request() has run and release() has not;
         * request() and release() use it to ignore repeated calls.
         */
        public boolean isRequested() {
            return this == CONNECTED || this == CONNECTING;
        }
    }

    private static class MustLock {
        StdFayeClientState state = StdFayeClientState.DISCONNECTED;
    }

    private final MustLock ML = new MustLock();

    private final FayeClient mFayeClient;
    private final String mUrl;
    /**
     * Extension string attached to the handshake in the constructor and passed again on each
     * publish.
     */
    private static final String FAY_EXT = "{ faye_token: 'YOUR_FAYE_TOKEN' }";

    private final FayeClientListener mFayeClientListener = new FayeClientListener() {

        @Override
        public void onConnectedServer(FayeClient client) {
            synchronized (ML) {
                // A connect callback moves the state to CONNECTED only if a connection is still
                // wanted; in the DISCONNECTING or DISCONNECTED state release() is called instead.
                if (ML.state.isRequested()) {
                    L.i("<< FayeClientListener onConnectedServer");
                    setState(StdFayeClientState.CONNECTED);
                } else {
                    L.e("<< FayeClientListener onConnectedServer unexpected");
                    release();
                }
            }
        }

        @Override
        public void onDisconnectedServer(FayeClient client) {
            if (ML.state.isRequested()) {
                L.e("<< FayeClientListener onDisconnectedServer unexpected");
            } else {
                L.i("<< FayeClientListener onDisconnectedServer");
            }
            // Any disconnect, expected or not, ends in DISCONNECTED; the requested check only
            // chooses the log level.
            setState(StdFayeClientState.DISCONNECTED);
        }

        @Override
        public void onReceivedMessage(FayeClient client, String message) {
            L.i("<< FayeClientListener onReceivedMessage", message);
        }
    };

    public StdFayeClient(String url) {
        mUrl = url;
        MetaMessage fayeMeta = new MetaMessage();
        fayeMeta.setHandshakeExt(FAY_EXT);

        mFayeClient = new FayeClient(url, fayeMeta);
        mFayeClient.setListener(mFayeClientListener);
    }

    public StdFayeClientState getState() {
        return ML.state;
    }

    private void setState(StdFayeClientState value) {
        synchronized (ML) {
            // Returning on an equal state limits onConnectionStateChanged to one call per real
            // transition, so a repeated DISCONNECTED callback fires nothing.
            if (ML.state == value)
                return;

            ML.state = value;
        }

        onConnectionStateChanged(value);
    }

    /**
     * Empty hook for subclasses. It can run while ML is held, because request(), release() and the
     * connect callback call setState inside synchronized blocks.
     */
    protected void onConnectionStateChanged(StdFayeClientState newState) {
    }

    public boolean isConnected() {
        synchronized (ML) {
            return ML.state.isConnected();
        }
    }

    public boolean publish(String channel, JSONObject data) {
        synchronized (ML) {
            // Publishing is refused outside CONNECTED, so it also returns false while still
            // CONNECTING.
            if (!ML.state.isConnected()) {
                L.e("publish not connected", ML.state);
                return false;
            }

            L.v("publish");
            try {
                mFayeClient.publish(channel, data, FAY_EXT, null);
                return true;
            } catch (Exception e) {
                L.e("publish Exception", e);
                return false;
            }
        }
    }

    public void release() {
        long t1 = TimePeriod.upTimeMs();
        synchronized (ML) {
            if (!ML.state.isRequested()) {
                L.i("release already released");
                return;
            }

            L.i("release");
            try {
                // A failed disconnect is only logged, and the state still moves to DISCONNECTING;
                // DISCONNECTED comes only from the listener.
                mFayeClient.disconnectServer();
            } catch (Exception e) {
                L.e("release Exception", e);
            }
            setState(StdFayeClientState.DISCONNECTING);
        }

        L.i("release took", TimePeriod.upTimeElapsedMs(t1), "ms");
    }

    public void request() {
        long t1 = TimePeriod.upTimeMs();
        synchronized (ML) {
            if (ML.state.isRequested()) {
                L.i("request already requested");
                return;
            }

            L.i("start");
            try {
                // The state becomes CONNECTING even if connectServer() throws, so later request()
                // calls are ignored until release() or a disconnect callback changes it.
                mFayeClient.connectServer();
            } catch (Exception e) {
                L.e("request Exception", e);
            }
            setState(StdFayeClientState.CONNECTING);
        }

        L.i("request took", TimePeriod.upTimeElapsedMs(t1), "ms");
    }

    public void subscribeChannel(String channel) {
        synchronized (ML) {
            mFayeClient.subscribeChannel(channel);
        }
    }

}
