/*
 * Holds the int result codes for opening a channel and turns them into names for logs. A code
 * outside the four, such as 7, becomes "UNKNOWN_7".
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 * Results of AntChannelAndroid.open().
 */
public class AntChannelOpenResult {

    public static final int OK = 0;
    public static final int REMOTE_ERROR = 1;
    public static final int ERROR = 2;
    public static final int BACKGROUND_SCAN_IN_USE = 3;

    public static String toString(int result) {
        switch (result) {
            case OK:
                return "OK";
            case REMOTE_ERROR:
                return "REMOTE_ERROR";
            case ERROR:
                return "ERROR";
            case BACKGROUND_SCAN_IN_USE:
                return "BACKGROUND_SCAN_IN_USE";
            default:
                return "UNKNOWN_" + result;
        }
    }
}
