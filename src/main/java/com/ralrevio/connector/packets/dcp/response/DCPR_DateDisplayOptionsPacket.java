/*
 * Decodes the display's answer to a date display options request into four optional settings. The
 * constructor takes the response code and a decoder already past the three-byte header. It reads
 * the payload only when the answer succeeded and is long enough, and maps each byte through its
 * own enum. The packet cannot change once built; each getter returns the mapped value or null.
 */
package com.ralrevio.connector.packets.dcp.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.dcp.DCP_Packet;

/**
 * How the display shows the date and time. A successful response carries four uint8: the date
 * format, the time format, the first day of the week and the watch face style. A code the enums do
 * not know, or a failed response, gives null.
 */
public class DCPR_DateDisplayOptionsPacket extends DCP_Packet {

    public enum DisplayDateFormat {
        DAY_MONTH(0), MONTH_DAY(1);

        private final int code;

        DisplayDateFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * All four fromCode methods do a linear scan that returns null for an unlisted code. Each
         * field can therefore be null on its own, even when the other three map and success() is
         * true.
         */
        public static DisplayDateFormat fromCode(int code) {
            for (DisplayDateFormat value : values()) {
                if (value.code == code) return value;
            }
            return null;
        }
    }

    public enum DisplayTimeFormat {
        HOURS_12(0), HOURS_24(1);

        private final int code;

        DisplayTimeFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DisplayTimeFormat fromCode(int code) {
            for (DisplayTimeFormat value : values()) {
                if (value.code == code) return value;
            }
            return null;
        }
    }

    public enum DisplayDayOfWeek {
        /**
         * Only codes 0, 1 and 6 are listed, so a first-day byte of 2 to 5 maps to null.
         */
        SUNDAY(0), MONDAY(1), SATURDAY(6);

        private final int code;

        DisplayDayOfWeek(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DisplayDayOfWeek fromCode(int code) {
            for (DisplayDayOfWeek value : values()) {
                if (value.code == code) return value;
            }
            return null;
        }
    }

    public enum DisplayWatchFaceStyle {
        DIGITAL(0), ANALOG(1);

        private final int code;

        DisplayWatchFaceStyle(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DisplayWatchFaceStyle fromCode(int code) {
            for (DisplayWatchFaceStyle value : values()) {
                if (value.code == code) return value;
            }
            return null;
        }
    }

    private final int mRspCode;
    private final DisplayDateFormat mDateFormat;
    private final DisplayTimeFormat mTimeFormat;
    private final DisplayDayOfWeek mFirstDayOfWeek;
    private final DisplayWatchFaceStyle mWatchFaceStyle;

    public DCPR_DateDisplayOptionsPacket(int rspCode, Decoder decoder) {
        super(76);
        mRspCode = rspCode;
        // Reading is all or nothing. With a failed response code, or with fewer than four bytes
        // left, no byte is consumed and all four fields stay null, even when the code is
        // RSP_SUCCESS.
        boolean full = rspCode == RSP_SUCCESS && decoder.remaining() >= 4;
        // The four reads run in field declaration order, which is the payload order. Payload 00 01
        // 01 00 gives DAY_MONTH, HOURS_24, MONDAY and DIGITAL. Any bytes past the fourth are left
        // unread.
        mDateFormat = full ? DisplayDateFormat.fromCode(decoder.uint8()) : null;
        mTimeFormat = full ? DisplayTimeFormat.fromCode(decoder.uint8()) : null;
        mFirstDayOfWeek = full ? DisplayDayOfWeek.fromCode(decoder.uint8()) : null;
        mWatchFaceStyle = full ? DisplayWatchFaceStyle.fromCode(decoder.uint8()) : null;
    }

    /**
     * This looks at the response code only, so it can be true while some getters return null.
     */
    public boolean success() {
        return mRspCode == RSP_SUCCESS;
    }

    public DisplayDateFormat getDateFormat() {
        return mDateFormat;
    }

    public DisplayTimeFormat getTimeFormat() {
        return mTimeFormat;
    }

    public DisplayDayOfWeek getFirstDayOfWeek() {
        return mFirstDayOfWeek;
    }

    public DisplayWatchFaceStyle getWatchFaceStyle() {
        return mWatchFaceStyle;
    }

    @Override
    public String toString() {
        // A field that did not map prints as null.
        return "DCPR_DateDisplayOptionsPacket [rsp=" + mRspCode + " " + mDateFormat + " " + mTimeFormat + " "
                + mFirstDayOfWeek + " " + mWatchFaceStyle + "]";
    }
}
