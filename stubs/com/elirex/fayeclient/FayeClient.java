/*
 * Replacement for the Android Faye client (com.elirex.fayeclient, published on JitPack only, not on
 * Maven Central): a Bayeux client over a WebSocket (OkHttp). connectServer opens the socket and
 * handshakes (with the MetaMessage's ext), then keeps a /meta/connect outstanding; subscriptions
 * are (re)sent after each handshake; publish sends to a channel; disconnectServer sends
 * /meta/disconnect and closes the socket. Messages on subscribed channels go to the listener.
 */
package com.elirex.fayeclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class FayeClient {

    private static final String HANDSHAKE_CHANNEL = "/meta/handshake";
    private static final String CONNECT_CHANNEL = "/meta/connect";
    private static final String DISCONNECT_CHANNEL = "/meta/disconnect";
    private static final String SUBSCRIBE_CHANNEL = "/meta/subscribe";

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS) // /meta/connect is held open by the server
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private final String mServerUrl;
    private final MetaMessage mMetaMessage;
    private final Set<String> mChannels = new LinkedHashSet<>();

    private FayeClientListener mListener;
    private WebSocket mWebSocket;
    private String mClientId;
    private int mMessageId;

    public FayeClient(String url, MetaMessage metaMessage) {
        mServerUrl = url;
        mMetaMessage = metaMessage;
    }

    public synchronized void setListener(FayeClientListener listener) {
        mListener = listener;
    }

    /** Opens the WebSocket; the handshake follows when it is open. Does nothing if already open. */
    public synchronized void connectServer() {
        if (mWebSocket != null) {
            return;
        }
        Request request = new Request.Builder().url(mServerUrl).build();
        mWebSocket = HTTP_CLIENT.newWebSocket(request, new SocketListener());
    }

    /**
     * Leaves the Bayeux session and closes the WebSocket; the listener hears of it once the socket
     * has closed. A later connectServer opens a new socket at once.
     */
    public synchronized void disconnectServer() {
        if (mWebSocket == null) {
            return;
        }
        if (mClientId != null) {
            send(message(DISCONNECT_CHANNEL));
        }
        mWebSocket.close(1000, "disconnect");
        mWebSocket = null;
        mClientId = null;
    }

    /** Subscribes now if the handshake is done, and again after every later handshake. */
    public synchronized void subscribeChannel(String channel) {
        mChannels.add(channel);
        if (mClientId != null) {
            sendSubscribe(channel);
        }
    }

    /**
     * Publishes data to the channel with the given ext (JSON text) and message id (a new one if
     * null). Throws IllegalStateException before the handshake is done.
     */
    public synchronized void publish(String channel, JSONObject data, String ext, String id) {
        if (mWebSocket == null || mClientId == null) {
            throw new IllegalStateException("Faye client not connected");
        }
        JSONObject message = message(channel);
        put(message, "data", data);
        if (ext != null) {
            put(message, "ext", parseExt(ext));
        }
        if (id != null) {
            put(message, "id", id);
        }
        send(message);
    }

    // //////////////////////////////////////////////////////////////////////
    // Bayeux
    // //////////////////////////////////////////////////////////////////////

    private void handshake() {
        JSONObject message = new JSONObject();
        put(message, "channel", HANDSHAKE_CHANNEL);
        put(message, "version", "1.0");
        put(message, "minimumVersion", "1.0");
        put(message, "supportedConnectionTypes", new JSONArray().put("websocket"));
        put(message, "id", nextId());
        String ext = mMetaMessage != null ? mMetaMessage.getHandshakeExt() : null;
        if (ext != null) {
            put(message, "ext", parseExt(ext));
        }
        send(message);
    }

    private void sendConnect() {
        JSONObject message = message(CONNECT_CHANNEL);
        put(message, "connectionType", "websocket");
        send(message);
    }

    private void sendSubscribe(String channel) {
        JSONObject message = message(SUBSCRIBE_CHANNEL);
        put(message, "subscription", channel);
        send(message);
    }

    /** A message to the channel with this client's id and a new message id. */
    private JSONObject message(String channel) {
        JSONObject message = new JSONObject();
        put(message, "channel", channel);
        put(message, "clientId", mClientId);
        put(message, "id", nextId());
        return message;
    }

    private String nextId() {
        return Integer.toString(++mMessageId);
    }

    private void send(JSONObject message) {
        mWebSocket.send(new JSONArray().put(message).toString());
    }

    /** Handles one message from the server; returns true when the handshake has just succeeded. */
    private synchronized boolean onServerMessage(WebSocket socket, JSONObject message) {
        if (socket != mWebSocket) {
            return false;
        }
        String channel = message.optString("channel");
        boolean successful = message.optBoolean("successful", false);
        switch (channel) {
            case HANDSHAKE_CHANNEL:
                if (!successful) {
                    socket.close(1000, "handshake refused");
                    return false;
                }
                mClientId = message.optString("clientId", null);
                sendConnect();
                for (String subscribed : mChannels) {
                    sendSubscribe(subscribed);
                }
                return true;
            case CONNECT_CHANNEL:
                JSONObject advice = message.optJSONObject("advice");
                String reconnect = advice != null ? advice.optString("reconnect", "retry") : "retry";
                if ("handshake".equals(reconnect)) {
                    mClientId = null;
                    handshake();
                } else if ("none".equals(reconnect)) {
                    socket.close(1000, "server ends the session");
                } else if (mClientId != null) {
                    sendConnect();
                }
                return false;
            default:
                return false;
        }
    }

    private static Object parseExt(String ext) {
        try {
            return new JSONObject(ext);
        } catch (JSONException e) {
            return ext;
        }
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private FayeClientListener listener() {
        synchronized (this) {
            return mListener;
        }
    }

    /**
     * Forgets the socket if it is still the current one. True when the listener is to hear of it:
     * for the current socket, or for one that disconnectServer closed while no newer one is open.
     */
    private synchronized boolean closed(WebSocket socket) {
        if (socket == mWebSocket) {
            mWebSocket = null;
            mClientId = null;
            return true;
        }
        return mWebSocket == null;
    }

    private class SocketListener extends WebSocketListener {

        /** Set once the listener has heard that this socket is gone. */
        private boolean mGone;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (FayeClient.this) {
                if (webSocket == mWebSocket) {
                    handshake();
                }
            }
        }

        /** The server sends JSON arrays of messages (a single object is taken as one). */
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONArray messages;
            try {
                messages = text.trim().startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            } catch (JSONException e) {
                return;
            }
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null) {
                    continue;
                }
                String channel = message.optString("channel");
                if (channel.startsWith("/meta/")) {
                    if (onServerMessage(webSocket, message)) {
                        FayeClientListener listener = listener();
                        if (listener != null) {
                            listener.onConnectedServer(FayeClient.this);
                        }
                    }
                } else if (message.has("data")) {
                    FayeClientListener listener = listener();
                    if (listener != null) {
                        listener.onReceivedMessage(FayeClient.this, String.valueOf(message.opt("data")));
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onSocketGone(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onSocketGone(webSocket);
        }

        private void onSocketGone(WebSocket webSocket) {
            synchronized (this) {
                if (mGone) {
                    return;
                }
                mGone = true;
            }
            if (closed(webSocket)) {
                FayeClientListener listener = listener();
                if (listener != null) {
                    listener.onDisconnectedServer(FayeClient.this);
                }
            }
        }
    }
}
