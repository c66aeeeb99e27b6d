/*
 * Decodes the device's unasked report of the user's answer to the confirm prompt.
 * WCCP_Packet.create consumes the CONNECTION_CONFIRMED op code and passes the rest to the
 * constructor. The constructor reads the connection id, then the result, in that order. The id
 * lets the receiver match the answer to the procedure that WCCPR_ConnectionInitPacket opened.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * The user's answer on the device (op code CONNECTION_CONFIRMED): the connection id as uint8, then
 * the result as uint8.
 */
public class WCCP_ConnectionConfirmPacket extends WCCP_Packet {

    public enum Result {
        /** The user accepted the connection. */
        SUCCESS(0x01),
        /** The user refused the connection. */
        REJECTED(0x02),
        /** The prompt timed out without an answer. */
        TIMEOUT(0x03),
        /** The app is already connected; nothing changes. */
        APP_CONNECTED(0x04);

        private final int code;

        Result(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** @return the result, or null for an unknown code */
        public static Result fromCode(int code) {
            for (Result result : values()) {
                if (result.code == code) {
                    return result;
                }
            }
            return null;
        }
    }

    private final int mConnectionId;

    /** Null for an unknown result code. */
    private final Result mResult;

    WCCP_ConnectionConfirmPacket(Decoder decoder) {
        super(101);
        mConnectionId = decoder.uint8();
        // Unlike WCCPR_RspCode, an unknown result code gives null rather than a fallback constant,
        // so a caller must check getResult for null before switching on it.
        mResult = Result.fromCode(decoder.uint8());
    }

    public int getConnectionId() {
        return mConnectionId;
    }

    public Result getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "WCCP_ConnectionConfirmPacket [connectionId=" + mConnectionId + " " + mResult + "]";
    }
}
