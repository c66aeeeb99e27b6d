package com.ralrevio.cruxjni.crux.portable;

/**
 * This file defines the platform-specific functions that must be implemented to
 * build the library and run the algorithms.
 */
public class CruxPort {
    /* Miscellaneous. ***************************************************************************/

    /* Print given data into console. Level is the log level. Data and length denote the printed
     * binary data. File is the name of the file that prints out the message, function is the name
     * of the function, line is line number, and message is the text message. */

    public static native void write_console_log_data(int level, String file, String function, int line, String message, byte data[], int length);

    /* Write given binary data into log. ID is identifier of the log,
     * data and length is binary data to append. */

    public static native void write_binary_log(int id, byte data[], int length);

    /* Sleep milliseconds. */
    public static native void sleep_ms(long ms);
}
