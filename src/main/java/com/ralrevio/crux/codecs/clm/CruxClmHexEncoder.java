/*
 * Turns CLM byte arrays into text lines, either through native code or in Java as a timestamped
 * line of space-separated hex bytes.
 */
package com.ralrevio.crux.codecs.clm;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

@SuppressWarnings("WeakerAccess")
public class CruxClmHexEncoder {

    static {
        //noinspection ResultOfMethodCallIgnored
        CruxObject.checkLoadCrux(); // force load the native library
    }

    private static native String encode_line(byte[] clm_bytes, int clm_bytes_len);

    public static String encodeLine(byte[] clm_bytes) {
        return encode_line(clm_bytes, clm_bytes.length);
    }

    public static String encodedHexStringFromByteArray(byte[] clm_bytes) {
        String now = TimeInstant.now().format("yyyy.MM.dd H:m:s.SSSS+z");

        StringBuilder sb = new StringBuilder();
        sb.append(now + " CLM:");

        // The first byte follows "CLM:" with no space. %02X prints a negative byte as its unsigned
        // value, so {0x0A, (byte)0xFF} ends in "CLM:0A FF", and an empty array yields only the
        // timestamp and prefix.
        for (int i = 0, ii = clm_bytes.length; i < ii; ++i) {

            if (i > 0) {
                sb.append(" ");
            }
            sb.append(String.format("%02X", clm_bytes[i]));
        }

        return sb.toString();
    }

}
