/*
 * Static helpers that turn Android constants, byte arrays, byte counts and string-or-resource-id
 * values into readable text for logs and automation tags. Input of the wrong type is reported
 * through Log.assert_ and yields "er". None of them keep state except the shared number format,
 * which is locked while in use.
 */
package com.ralrevio.common.log;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.ralrevio.common.util.LocaleUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;

public class ToString {

    /**
     * Grouping with no decimals. It is shared, so getSizeString locks it.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("#,##0");

    private static final String[] SIZE_UNITS = { "B", "kB", "MB", "GB", "TB" };

    /**
     * Dividing log10(bytes) by this gives log base 1024, which is the index into SIZE_UNITS.
     */
    private static final double LOG_10_1024 = Math.log10(1024);

    /**
     * Names RESULT_CANCELED (0) and RESULT_OK (-1). Any other code becomes "RESULT_" followed by
     * the number.
     */
    public static String activityResultCode(int requestCode) {
        switch (requestCode) {
        case Activity.RESULT_CANCELED:
            return "RESULT_CANCELED";
        case Activity.RESULT_OK:
            return "RESULT_OK";
        default:
            return "RESULT_" + requestCode;
        }
    }

    /**
     * Each element is followed by a space, so ["a","b"] gives "[a b ]" and an empty collection
     * gives "[]".
     */
    public static String collection(Collection<?> collection) {
        if (collection == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Object obj : collection) {
            sb.append(obj).append(" ");
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * String is checked before CharSequence, but both come back as is. Resource id 0 gives an
     * empty string, and other ids are looked up through the context. null matches no branch, so it
     * reaches getClass in the last branch and throws NullPointerException.
     */
    public static CharSequence fromCharSeqOrId(Context context, Object msgStrOrId) {
        if (msgStrOrId instanceof String) {
            return (String) msgStrOrId;
        } else if (msgStrOrId instanceof CharSequence) {
            return (CharSequence) msgStrOrId;
        } else if (msgStrOrId instanceof Integer) {
            final int msg = (Integer) msgStrOrId;
            if (msg == 0)
                return "";
            return context.getString(msg);
        } else {
            String type = msgStrOrId.getClass().getSimpleName();
            Log.assert_("invalid type " + msgStrOrId + " " + type);
            return "er";
        }
    }

    /**
     * Same as fromCharSeqOrId, except that a non-String CharSequence is rejected, because the
     * result must be a String.
     */
    public static String fromStrOrId(Context context, Object msgStrOrId) {
        if (msgStrOrId instanceof String) {
            return (String) msgStrOrId;
        } else if (msgStrOrId instanceof CharSequence) {
            Log.assert_("wrong function, use fromCharSeqOrId()");
            return "er";
        } else if (msgStrOrId instanceof Integer) {
            final int msg = (Integer) msgStrOrId;
            if (msg == 0)
                return "";
            return context.getString(msg);
        } else {
            String type = msgStrOrId.getClass().getSimpleName();
            Log.assert_("invalid type " + msgStrOrId + " " + type);
            return "er";
        }
    }

    /**
     * Example: 5,000,000 bytes gives log10 6.699 / 3.010 = 2.2, so digitGroups is 2, and 5,000,000
     * / 1048576 = 4.77 prints as "5 MB". 1023 bytes stays in group 0 as "1,023 B".
     */
    public static String getSizeString(long bytes, String zeroString) {
        if (bytes <= 0)
            return zeroString;

        int digitGroups = (int) (Math.log10(bytes) / LOG_10_1024);
        synchronized (DF2) {
            return DF2.format(bytes / Math.pow(1024, digitGroups)) + " "
                    + SIZE_UNITS[digitGroups];
        }
    }

    /**
     * Each byte is written as 0xHH followed by a comma, so {0x0A, 0xFF} gives "0x0A,0xFF,". trim
     * removes only whitespace, so the final comma stays.
     */
    public static String hex(byte[] values) {
        StringBuilder sb = new StringBuilder(values.length * 2);

        for (byte data : values) {
            sb.append(String.format("0x%02X", data & 0xFF)).append(",");
        }

        return sb.toString().trim();
    }

    /**
     * Formats only the first size bytes. size must not exceed values.length.
     */
    public static String hex(byte[] values, int size) {
        StringBuilder sb = new StringBuilder(size * 2);

        for (int ii = 0; ii < size; ii++) {
            byte data = values[ii];
            sb.append(String.format("0x%02X", data & 0xFF)).append(",");
        }

        return sb.toString().trim();
    }

    public static String logLevel(int loglevel) {
        switch (loglevel) {
        case android.util.Log.VERBOSE: // 2
            return "VERBOSE";
        case android.util.Log.DEBUG: // 3
            return "DEBUG";
        case android.util.Log.INFO: // 4
            return "INFO";
        case android.util.Log.WARN: // 5
            return "WARN";
        case android.util.Log.ERROR: // 6
            return "ERROR";
        default:
            return "UNKNOWN_" + loglevel;
        }
    }

    /**
     * Only byte[], double[] and Object[] are expanded. Other primitive arrays fall through to
     * their default toString.
     */
    public static String obj(Object obj) {
        if (obj instanceof byte[]) {
            return Arrays.toString((byte[]) obj);
        } else if (obj instanceof double[]) {
            return Arrays.toString((double[]) obj);
        } else if (obj instanceof Object[]) {
            return Arrays.toString((Object[]) obj);
        } else if (obj != null) {
            return obj.toString();
        } else {
            return "null";
        }
    }

    /**
     * Shows at most five bytes, then the total length, not the remainder. An 8-byte array gives
     * "[01 02 03 04 05 +8]". Negative bytes print as their unsigned two-digit hex.
     */
    public static String toSmallString(byte[] data) {
        if (data == null) {
            return "null";
        }

        int ll = data.length;

        switch (ll) {
        case 0:
            return "[]";
        case 1:
            return String.format("[%02X]", data[0]);
        case 2:
            return String.format("[%02X %02X]", data[0], data[1]);
        case 3:
            return String.format("[%02X %02X %02X]", data[0], data[1], data[2]);
        case 4:
            return String.format("[%02X %02X %02X %02X]", data[0], data[1], data[2], data[3]);
        case 5:
            return String.format("[%02X %02X %02X %02X %02X]", data[0], data[1], data[2], data[3],
                    data[4]);
        default:
            return String.format(LocaleUtils.US, "[%02X %02X %02X %02X %02X +%d]", data[0],
                    data[1], data[2], data[3], data[4], data.length);
        }
    }

    /**
     * Unlisted levels become "UNKNOWN_" followed by the number.
     */
    public static String trimMemoryLevel(int level) {
        switch (level) {
        case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
            return "COMPLETE";
        case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            return "MODERATE";
        case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            return "BACKGROUND";
        case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            return "RUNNING_MODERATE";
        case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            return "RUNNING_LOW";
        case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            return "RUNNING_CRITICAL";
        case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
            return "UI_HIDDEN";

        default:
            return "UNKNOWN_" + level;
        }
    }

    /**
     * Joins the parts with "|" and treats null as empty, so ("a", null, "c") gives "a||c". No
     * parts give "".
     */
    public static String getAutomationTag(String... parts) {
        String res = "";

        for (int ii = 0; ii < parts.length; ii++) {
            String part = parts[ii];
            if (part == null)
                part = "";
            if (ii == 0) {
                res = part;
            } else {
                res += "|" + part;
            }
        }
        return res;
    }

    /**
     * Each part goes through fromStrOrId, so Integer resource ids are resolved. A null part is
     * replaced by "" first and so avoids the null case there.
     */
    public static String getAutomationTag(Context context, Object... parts) {
        String res = "";

        for (int ii = 0; ii < parts.length; ii++) {
            Object part = parts[ii];
            if (part == null)
                part = "";
            if (ii == 0) {
                res = fromStrOrId(context, part);
            } else {
                res += "|" + fromStrOrId(context, part);
            }
        }

        return res;
    }

    /**
     * Returns "OK" for true and "FAILED" for false.
     */
    public static String ok(boolean ok) {
        return ok ? "OK" : "FAILED";
    }

}
