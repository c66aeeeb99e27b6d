/*
 * Holds the Wi-Fi wire opcodes and the dispatcher for incoming Wi-Fi messages. OpCode maps each
 * wire byte to an enum constant through a lookup table built at class load. create reads the
 * leading byte, looks it up, and hands the rest of the decoder to the matching class. Unlisted
 * codes, the two hidden-network request codes and UNKNOWN_OP_CODE are logged and give null.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.bolt.BPacket;

/**
 * The BWifiPacket class and its subclasses contain the communication codecs for the Wifi Capability.
 */
public abstract class BWifiPacket extends BPacket {

    private static final Logger L = new Logger("BWifiPacket");

    public enum OpCode {

        /**
         * The constants are not in code order; fromCode looks codes up in CODE_LOOKUP and never
         * uses ordinal().
         */
        CONNECT(0x05), 
        
        CONNECT_HIDDEN(0x0B), 
        
        CONNECT_HIDDEN_LAST(0x0C), 
        
        CONNECT_HIDDEN_RSP(0x0D),
        
        FORGET(0x06), 
        
        START_SCAN(0x02), 
        
        STOP_SCAN(0x03), 
        
        WIFI_NETWORK_DATA(0x07), 
        
        WIFI_NETWORK_NAME(0x08), 
        
        WIFI_STATE(0x04), 
        
        ALLOW(0x09), 
        
        /**
         * Something has gone wrong if this opcode is received.
         */
        UNKNOWN_OP_CODE(0x0A);
        
        /**
         * Filled once by the static block, which throws AssertionError during class initialization
         * if two constants share a code.
         */
        private static SparseArray<OpCode> CODE_LOOKUP = new SparseArray<OpCode>();
        static {
            for (OpCode event : OpCode.values()) {
                if (CODE_LOOKUP.indexOfKey(event.code) >= 0)
                    throw new AssertionError("Non unique code");
                CODE_LOOKUP.put(event.code, event);
            }
        }
        
        private final int code;
        
        private OpCode(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        /**
         * Returns null for any code not listed, e.g. 0x00, 0x01 or anything above 0x0D.
         */
        public static OpCode fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }

    }

    public BWifiPacket(int opCode) {
        super(opCode);
    }

    /**
     * Decodes a BWifiPacket subclass from the passed in decoder.
     * 
     * @param decoder
     * @return one of the subclasses of BWifiPacket, or null if the opcode is unrecognized or unexpected
     */
    public static BWifiPacket create(Decoder decoder) {
        // The opcode byte is consumed here, so each decoder below starts at the payload.
        int code = decoder.uint8();
        
        OpCode opCode = OpCode.fromCode(code);
        
        if (opCode == null) {
            L.e("Unrecognized opcode", code);
            return null;
        }
        
        switch (opCode) {
            case START_SCAN:
                return BStartWifiScanPacket.decodeRsp(decoder);
            case STOP_SCAN:
                return BStopWifiScanPacket.decodeRsp(decoder);
            case WIFI_NETWORK_DATA:
                return BWifiNetworkDataPacket.decodeRsp(decoder);
            case WIFI_NETWORK_NAME:
                return BWifiNetworkNamePacket.decodeRsp(decoder);
            case WIFI_STATE:
                return BWifiStatusPacket.decodeRsp(decoder);
            case CONNECT:
                return BConnectWifiCodec.decodeRsp(decoder);
            case FORGET:
                return BForgetWifiPacket.decodeRsp(decoder);
            case ALLOW:
                return BAllowWifiPacket.decodeReqRsp(decoder);

            // These two codes get no decoder here; only CONNECT_HIDDEN_RSP is decoded.
            case CONNECT_HIDDEN:
            case CONNECT_HIDDEN_LAST:
                L.e("create unexpected opcode received", opCode);
                return null;
            case CONNECT_HIDDEN_RSP:
                return BConnectHiddenWifiCodec.decodeRsp(decoder);

            case UNKNOWN_OP_CODE:
                L.e("create UNKNOWN_OP_CODE received");
                return null;
            default:
                // Unreachable while every constant has a case; adding a constant without one makes
                // create throw.
                throw new AssertionError(opCode.name()); // Update the switch
        }
    }
}
