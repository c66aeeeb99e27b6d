/*
 * Wraps a native codec object: the constructor creates it, and decode passes raw bytes to it. Each
 * record reported back through putCruxResponseLong goes through clone_clm_data and on to the
 * onClmDataDecoded hook, which subclasses override. Every call first checks that the native
 * library is loaded and returns false or null when it is not. Two static methods build raw ANT or
 * BTLE packets and need no instance.
 */
package com.ralrevio.crux.codecs.clm;

import com.ralrevio.crux.CruxObject;

@SuppressWarnings("WeakerAccess")
public class CruxClmCodec extends CruxObject {

    static {
        //noinspection ResultOfMethodCallIgnored
        checkLoadCrux(); // force load the native library
    }

    private native long create_cpp_obj();

    private native static long clone_clm_data(long type_val, long cpp_obj);

    private native static boolean decode(long c_obj, byte[] buffer, int buffer_len);

    private static native byte[] encode_raw_packet_ant(boolean expect_ack, long time_ms, int ant_channel, int dtype, int dnum, byte[] buffer, int buffer_len);

    private static native byte[] encode_raw_packet_btle(boolean expect_ack, long time_ms, int ant_channel, int dtype, byte[] buffer, int buffer_len);

    public CruxClmCodec() {
        // If the library is unavailable, no native object is created, and decode then returns
        // false without touching the handle.
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj());
        }
    }

    public boolean decode(byte[] msg) {
        if (!checkLoadCrux()) return false;
        // Passes the whole array length along with the array, so a null msg throws here before any
        // native code runs.
        return decode(getCObj(), msg, msg.length);
    }

    @Override
    protected void onDestroyCppObj(long c_obj) {
        if (checkLoadCrux()) {
            crux_free(getCObj());
        }
    }

    @Override
    protected String TAG() {
        return "CruxClmCodec";
    }

    private long getCObj() {
        return mCppObj;
    }

    protected void onClmDataDecoded(@CruxClmType.CruxClmTypeEnum int type, long cpp_obj) {
    }

    @Override
    public int putCruxResponseLong(int resId, String key, long val) {
        // resId carries the record type and val a native handle. The hook receives the result of
        // clone_clm_data rather than val itself, and 0 is returned whatever the hook does.
        onClmDataDecoded(resId, clone_clm_data(resId, val));

        return 0;
    }

    public static byte[] encodeRawPacketAnt(boolean expect_ack,
                                            long time_ms,
                                            int ant_channel,
                                            int dtype,
                                            int dnum,
                                            byte[] payload,
                                            int payload_len) {
        // Returns null instead of throwing when the library is missing, so callers must check for
        // null.
        if (!checkLoadCrux()) return null;
        return encode_raw_packet_ant(expect_ack, time_ms, ant_channel, dtype, dnum, payload, payload_len);
    }

    public static byte[] encodeRawPacketBtle(boolean expect_ack,
                                             long time_ms,
                                             int ant_channel,
                                             int dtype,
                                             byte[] payload,
                                             int payload_len) {
        if (!checkLoadCrux()) return null;
        // Same shape as the ANT encoder but without the dnum argument.
        return encode_raw_packet_btle(expect_ack, time_ms, ant_channel, dtype, payload, payload_len);
    }

}
