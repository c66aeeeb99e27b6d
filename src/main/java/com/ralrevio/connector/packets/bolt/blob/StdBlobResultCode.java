/*
 * The codes are plain ints, so a value outside the known set can still be carried and then printed
 * by toString.
 */
package com.ralrevio.connector.packets.bolt.blob;

/**
 * Result codes of the standard blob response. SUCCESS ends a transfer that worked and
 * PACKET_RECEIVED acknowledges a packet of one still running; the others end it in failure.
 */
public class StdBlobResultCode {

    public static final int SUCCESS = 0;
    public static final int PACKET_RECEIVED = 1;
    public static final int DECODING_ERROR = 2;
    public static final int OUT_OF_SEQUENCE = 3;

    public static String toString(int code) {
        switch (code) {
        case SUCCESS:
            return "SUCCESS";
        case PACKET_RECEIVED:
            return "PACKET_RECEIVED";
        case DECODING_ERROR:
            return "DECODING_ERROR";
        case OUT_OF_SEQUENCE:
            return "OUT_OF_SEQUENCE";
        default:
            // Keeps unknown codes readable in logs; for example, 7 prints as UNKNOWN_7.
            return "UNKNOWN_" + code;
        }
    }
}
