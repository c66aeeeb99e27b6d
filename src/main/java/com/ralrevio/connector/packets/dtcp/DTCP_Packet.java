/*
 * Parses answers from the display data transfer control point. create checks the first byte, then
 * reads the request op code and the response code into an Rsp. The request op code is not checked
 * against any list, so every value is accepted and kept as its raw number.
 */
package com.ralrevio.connector.packets.dtcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the display data transfer control point packets (characteristic 0xE007). The display
 * answers every request with RESPONSE (0x01), the request's op code and a response code, each as
 * uint8; the answer is a {@link Rsp}.
 */
public abstract class DTCP_Packet extends Packet {

    private static final Logger L = new Logger("DTCP_Packet");

    private static final int OP_RESPONSE = 0x01;
    private static final int RSP_SUCCESS = 0x01;

    protected DTCP_Packet(int packetType) {
        super(packetType);
    }

    /** The display's answer to one request. */
    public static class Rsp extends DTCP_Packet {

        private final int mRequestOpCode;
        private final int mRspCode;

        /**
         * The constructor is package-private, so Rsp objects come from create or from other code
         * in this package.
         */
        Rsp(int requestOpCode, int rspCode) {
            super(87);
            mRequestOpCode = requestOpCode;
            mRspCode = rspCode;
        }

        public int getRequestOpCode() {
            return mRequestOpCode;
        }

        public boolean success() {
            // Compares with this class's own RSP_SUCCESS of 0x01; every other code counts as a
            // failure.
            return mRspCode == RSP_SUCCESS;
        }

        @Override
        public String toString() {
            return "DTCP_Packet.Rsp [op=" + mRequestOpCode + " rsp=" + mRspCode + "]";
        }
    }

    /**
     * @return the response, or null when the data is not one
     */
    public static DTCP_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        if (opCode != OP_RESPONSE) {
            L.e("create unexpected op code", opCode);
            return null;
        }
        int requestOpCode = decoder.uint8();
        // Bytes 01 05 01 give an Rsp for request 5 with success() true, and bytes 01 05 02 give
        // the same request with success() false.
        int rspCode = decoder.uint8();
        return new Rsp(requestOpCode, rspCode);
    }
}
