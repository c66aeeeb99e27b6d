/*
 * Static native accessors for a received message's timestamp, fractional timestamp, message id and
 * channel number, addressed by the proto handle. They match FitAntTxMesg method for method.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitAntRxMesg {
    static public native long get_timestamp(long proto);

    static public native void set_timestamp(long proto, long value);

    static public native int get_fractional_timestamp(long proto);

    static public native void set_fractional_timestamp(long proto, int value);

    static public native int get_mesg_id(long proto);

    static public native void set_mesg_id(long proto, int value);

    static public native int get_channel_number(long proto);

    static public native void set_channel_number(long proto, int value);

}
