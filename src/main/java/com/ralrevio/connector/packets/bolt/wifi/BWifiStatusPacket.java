/*
 * Encodes and decodes the Wi-Fi status message. After the WIFI_STATE opcode it has one byte each
 * for the flags (scanning is bit 0, allowed is bit 1), the hardware state, the connection state
 * and the signal level. encodeReq gives only the opcode byte. Rsp.encodeRsp writes the full
 * response, and decodeRsp reads it back with the opcode already consumed, returning null on
 * failure.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

public abstract class BWifiStatusPacket extends BWifiPacket {

    private static final Logger L = new Logger("BWifiStatusPacket");

    private static final int FLAG_SCANNING = 1 << 0;

    private static final int FLAG_ALLOWED = 1 << 1;

    private BWifiStatusPacket() {
        // 148 goes to the base class as an identifier; the wire opcode is WIFI_STATE.
        super(148);
    }

    public static class Rsp extends BWifiStatusPacket {

        private final int connState;

        private final int hwState;

        private final boolean isScanning;

        private final int level;

        private final boolean isAllowed;

        /**
         * The states and level are stored as raw ints with no range check; encodeRsp writes each
         * with uint8.
         */
        public Rsp(boolean isAllowed, int hwState, int connState, boolean isScanning, int level) {
            this.isAllowed = isAllowed;
            this.hwState = hwState;
            this.connState = connState;
            this.isScanning = isScanning;
            this.level = level;
        }

        /**
         * E.g. scanning and allowed gives flags 0x03; allowed alone gives 0x02.
         */
        public byte[] encodeRsp() {
            int flags = 0;
            if (isScanning) {
                flags |= FLAG_SCANNING;
            }
            if (isAllowed) {
                flags |= FLAG_ALLOWED;
            }

            Encoder encoder = new Encoder();
            encoder.uint8(OpCode.WIFI_STATE.getCode());
            encoder.uint8(flags);
            encoder.uint8(hwState);
            encoder.uint8(connState);
            encoder.uint8(level);
            return encoder.toByteArray();
        }

        public int getConnectionState() {
            return connState;
        }

        public int getState() {
            return hwState;
        }

        public boolean isScanning() {
            return isScanning;
        }

        public int signalLevel() {
            return level;
        }

        @Override
        public String toString() {
            return "BWifiStatusPacket.Rsp [allowed=" + isAllowed + " connState=" + connState + " hwState=" + hwState + " scanning=" + isScanning + " level="
                    + level + "]";
        }

        public boolean isAllowed() {
            return isAllowed;
        }
    }

    /**
     * Returns a single byte rather than an array; the request has no payload.
     */
    public static byte encodeReq() {
        return (byte) OpCode.WIFI_STATE.getCode();
    }

    /**
     * Reads all four bytes before interpreting the flags; any exception is logged with its stack
     * trace and null is returned.
     */
    public static BWifiStatusPacket decodeRsp(Decoder decoder) {
        try {
            int flags = decoder.uint8();
            int hwState = decoder.uint8();
            int connState = decoder.uint8();
            int level = decoder.uint8();

            // Flag bits other than the two defined ones are ignored.
            boolean isScanning = (flags & FLAG_SCANNING) > 0;
            boolean isAllowed = (flags & FLAG_ALLOWED) > 0;

            return new BWifiStatusPacket.Rsp(isAllowed, hwState, connState, isScanning, level);
        } catch (Exception e) {
            L.e("decode Exception", e);
            e.printStackTrace();
            return null;
        }
    }

}
