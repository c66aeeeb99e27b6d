/*
 * Holds the int result codes of an acknowledged send and names them for logs. Any other code, such
 * as 9, prints as "UNKNOWN_9" rather than failing.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 * Results of AntChannelAndroid.sendAckData().
 */
public class AntSendAckDataResult {

    public static final int OK = 0;
    public static final int ERROR = 1;
    public static final int TRANSFER_IN_PROGRESS = 2;
    public static final int CANCELLED = 3;

    public static String toString(int result) {
        switch (result) {
            case OK:
                return "OK";
            case ERROR:
                return "ERROR";
            case TRANSFER_IN_PROGRESS:
                return "TRANSFER_IN_PROGRESS";
            case CANCELLED:
                return "CANCELLED";
            default:
                return "UNKNOWN_" + result;
        }
    }
}
