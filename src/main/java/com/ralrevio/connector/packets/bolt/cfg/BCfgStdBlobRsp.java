/*
 * Base for config packets that answer a config blob. It holds the decoded StdBlobRsp and forwards
 * the request id and result code from it; the getters dereference that response, so it needs one
 * that is not null.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * The device's standard blob response to a config blob.
 */
public abstract class BCfgStdBlobRsp extends BCfgPacket {

    protected final StdBlobRsp stdBlobRsp;

    protected BCfgStdBlobRsp(int packetType, StdBlobRsp stdBlobRsp) {
        super(packetType);
        this.stdBlobRsp = stdBlobRsp;
    }

    public int getRequestId() {
        return stdBlobRsp.getRequestId();
    }

    /** @return a StdBlobResultCode */
    public int getBlobResultCode() {
        return stdBlobRsp.getBlobResultCode();
    }
}
