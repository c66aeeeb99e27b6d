/*
 * Names the status byte that pedal monitor responses carry, for their toString output. 0 is NONE,
 * which the response classes treat as success.
 */
package com.ralrevio.connector.packets.ppm;

/**
 * Status byte of a failed pedal monitor command.
 */
public class PPM_ErrorCode {

    public static final int NONE = 0;
    public static final int BUSY = 1;
    public static final int INVALID_PARAMETER = 2;
    public static final int NOT_SUPPORTED = 3;
    public static final int PEDAL_MOVING = 4;
    public static final int CALIBRATION_FAILED = 5;

    /**
     * Any code outside 0..5 still gets a readable name; for example, 9 becomes UNKNOWN_9.
     */
    public static String toString(int errorCode) {
        switch (errorCode) {
        case NONE:
            return "NONE";
        case BUSY:
            return "BUSY";
        case INVALID_PARAMETER:
            return "INVALID_PARAMETER";
        case NOT_SUPPORTED:
            return "NOT_SUPPORTED";
        case PEDAL_MOVING:
            return "PEDAL_MOVING";
        case CALIBRATION_FAILED:
            return "CALIBRATION_FAILED";
        default:
            return "UNKNOWN_" + errorCode;
        }
    }
}
