/*
 * Replacement for the Android Faye client's listener (com.elirex.fayeclient, published on JitPack
 * only, not on Maven Central): what a FayeClient reports.
 */
package com.elirex.fayeclient;

public interface FayeClientListener {

    /** The handshake with the server succeeded; the client can subscribe and publish. */
    void onConnectedServer(FayeClient client);

    /** The connection closed or failed, or could not be opened. */
    void onDisconnectedServer(FayeClient client);

    /** A message arrived on a subscribed channel; message is its data as JSON text. */
    void onReceivedMessage(FayeClient client, String message);
}
