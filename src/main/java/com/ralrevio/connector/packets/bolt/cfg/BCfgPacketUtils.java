/*
 * Static helpers that config packets call to convert times, locales, time zones and time info to
 * and from their wire form. Text times go through a SimpleDateFormat made fresh for each call in
 * the default zone. Time info is read and written field by field, so the decode and encode methods
 * must keep the same field order. Every text helper has a String form and an Encoder form that
 * writes that string with stringWithLen.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltTimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Value layouts shared by the config packets.
 * <ul>
 * <li>Times travel as text, "yyyyMMddHHmmss" or "yyyyMMdd", in the phone's time zone, each with a
 * length prefix (stringWithLen).</li>
 * <li>A locale travels as its "language_COUNTRY" text with a length prefix.</li>
 * <li>A time zone travels as an index: its standard offset from UTC in quarter hours plus 48, so
 * 0 is UTC-12:00, 48 is UTC and 104 is UTC+14:00. Decoding gives a fixed-offset zone.</li>
 * <li>Time info is the time as uint32 seconds, the current offset from UTC as uint32 seconds (two's
 * complement for negative offsets), then the time zone index as uint16.</li>
 * </ul>
 */
public final class BCfgPacketUtils {

    private static final int TIME_ZONE_INDEX_UTC = 48;

    private static final int QUARTER_HOUR_MS = 15 * 60 * 1000;

    private BCfgPacketUtils() {
    }

    /**
     * A new formatter each call avoids sharing a SimpleDateFormat, which is not thread-safe.
     * Locale.US keeps the digits ASCII, and the default zone is read at call time, so a change of
     * default zone applies from the next call.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    private static TimeInstant parse(String pattern, String text) {
        // Null text and unparsable text both give null, so callers cannot tell the two apart.
        if (text == null) {
            return null;
        }
        try {
            return TimeInstant.fromMs(format(pattern).parse(text).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** @return the time, or null when the text does not parse */
    public static TimeInstant decodeTime_yyyyMMddHHmmss(String text) {
        return parse("yyyyMMddHHmmss", text);
    }

    /** @return the date's midnight, or null when the text does not parse */
    public static TimeInstant decodeTime_yyyyMMdd(String text) {
        return parse("yyyyMMdd", text);
    }

    public static String encodeTime_yyyyMMddHHmmss(TimeInstant time) {
        return format("yyyyMMddHHmmss").format(time.asMs());
    }

    public static void encodeTime_yyyyMMddHHmmss(Encoder encoder, TimeInstant time) {
        encoder.stringWithLen(encodeTime_yyyyMMddHHmmss(time));
    }

    public static String encodeTime_yyyyMMdd(TimeInstant time) {
        return format("yyyyMMdd").format(time.asMs());
    }

    public static void encodeTime_yyyyMMdd(Encoder encoder, TimeInstant time) {
        encoder.stringWithLen(encodeTime_yyyyMMdd(time));
    }

    /** @return the locale of "language", "language_COUNTRY" or "language-COUNTRY", or null */
    public static Locale decodeLocale(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split("[_-]");
        // Only the first two parts are used. For example, "en-US" and "en_US" both give en_US, and
        // "en_US_POSIX" drops POSIX.
        return parts.length >= 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static String encodeLocale(Locale locale) {
        return locale.toString();
    }

    public static void encodeLocale(Encoder encoder, Locale locale) {
        encoder.stringWithLen(encodeLocale(locale));
    }

    /** @return the index of the zone's standard offset, clamped to 0..104 */
    public static int getTimeZoneIndex(TimeZone timeZone) {
        // getRawOffset excludes daylight saving, so the index never carries it. Example: UTC+5:30
        // is 19800000 ms, or 22 quarter hours, giving index 70; UTC-3:30 gives -14 and index 34.
        int index = Math.round(timeZone.getRawOffset() / (float) QUARTER_HOUR_MS) + TIME_ZONE_INDEX_UTC;
        return Math.max(0, Math.min(104, index));
    }

    /** @return a fixed-offset zone for the index, "GMT+hh:mm" */
    public static TimeZone getTimeZone(int index) {
        // Reverses the index: 70 gives 330 minutes and the id "GMT+05:30", while 34 gives -210 and
        // "GMT-03:30". Indices outside 0..104 are not clamped here.
        int offsetMin = (index - TIME_ZONE_INDEX_UTC) * 15;
        int abs = Math.abs(offsetMin);
        String id = String.format(Locale.US, "GMT%s%02d:%02d", offsetMin < 0 ? "-" : "+", abs / 60, abs % 60);
        return TimeZone.getTimeZone(id);
    }

    public static BBoltTimeInfo decodeBBoltTimeInfo(Decoder decoder) {
        // Fields are read as time, then offset, then zone index, mirroring encodeBBoltTimeInfo;
        // the seconds are scaled to milliseconds.
        final TimeInstant time = TimeInstant.fromMs(decoder.uint32() * 1000);
        // Casting to int turns the unsigned value back into a signed offset. For example,
        // 0xFFFFF1F0 becomes -3600, one hour west of UTC.
        final int offsetSec = (int) decoder.uint32();
        final TimeZone timeZone = getTimeZone(decoder.uint16());
        return new BBoltTimeInfo() {
            @Override
            public TimeInstant getTime() {
                return time;
            }

            @Override
            public int getTimeZoneOffsetSec() {
                return offsetSec;
            }

            @Override
            public TimeZone getTimeZone() {
                return timeZone;
            }

            @Override
            public String toString() {
                return "BBoltTimeInfo [" + time + " offset=" + offsetSec + "s " + timeZone.getID() + "]";
            }
        };
    }

    public static void encodeBBoltTimeInfo(Encoder encoder, BBoltTimeInfo timeInfo) {
        // Milliseconds are truncated to whole seconds, so a round trip loses the sub-second part.
        encoder.uint32(timeInfo.getTime().asMs() / 1000);
        // Masking writes a negative offset as its unsigned 32-bit pattern; for example, -3600
        // becomes 4294963696.
        encoder.uint32(timeInfo.getTimeZoneOffsetSec() & 0xFFFFFFFFL);
        // Only the standard offset goes into the index; daylight saving shows in the offset field
        // alone.
        encoder.uint16(getTimeZoneIndex(timeInfo.getTimeZone()));
    }
}
