/*
 * Replacement for the Android Faye client's meta message settings (com.elirex.fayeclient, published
 * on JitPack only, not on Maven Central): the extension object sent with the Bayeux handshake.
 */
package com.elirex.fayeclient;

public class MetaMessage {

    private String mHandshakeExt;

    /** The handshake's "ext" object as JSON text (org.json's lenient syntax is accepted). */
    public void setHandshakeExt(String ext) {
        mHandshakeExt = ext;
    }

    String getHandshakeExt() {
        return mHandshakeExt;
    }
}
