/*
 * Holds a point in time as milliseconds since the reference epoch and supplies the clock through
 * nowMs, which every reading of "now" in this class goes through. lockTimeMs switches that clock
 * to a fixed offset on the uptime clock, shared by all threads under sLock, so readings keep
 * advancing without following system clock changes until unlocked. Factories convert from seconds,
 * Dates, formatted strings and FIT timestamps. midnightMs snaps a millisecond value to a midnight
 * in a time zone and drives the midnight factories and the day-age calculations. The formatting
 * helpers build a new SimpleDateFormat or DateFormat on each call unless the caller passes one in.
 */
package com.ralrevio.common.datatypes;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An immutable point in time, held as milliseconds since the reference epoch, 1970-01-01 00:00:00
 * UTC (the value of System.currentTimeMillis and File.lastModified). "SinceRef" accessors and
 * factories use that epoch. Midnights are local (default time zone) unless a Calendar is given.
 */
public class TimeInstant implements Comparable<TimeInstant> {

    /**
     * The FIT epoch, 1989-12-31 00:00:00 UTC, in ms since 1970.
     */
    private static final long FIT_EPOCH_MS = 631065600000L;

    /**
     * Nominal day length; days across daylight saving changes differ from it, and
     * getAgeInMidnights rounds that away.
     */
    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Guards sLockedOffsetMs, which lockTimeMs writes and nowMs reads from any thread.
     */
    private static final Object sLock = new Object();

    /**
     * While locked, wall-clock ms = uptime ms + this offset, so the clock can't jump while a live
     * workout records (see lockTimeMs).
     */
    private static Long sLockedOffsetMs = null;

    private final long mMs;

    private TimeInstant(long ms) {
        mMs = ms;
    }

    //
    // Clock
    //

    /**
     * Milliseconds since 1970. While the time is locked (lockTimeMs(true)) this runs on from the
     * value it had when locked, at the pace of the uptime clock, so changes to the system clock
     * (network time, time zone, user) can't make it jump.
     */
    public static long nowMs() {
        // The offset is read under the lock so that a concurrent lockTimeMs(false) can't null it
        // between the check and the use.
        synchronized (sLock) {
            if (sLockedOffsetMs != null) {
                // If the lock was taken when wall time was 1000000 ms and uptime was 400 ms, the
                // offset is 999600, so at uptime 10400 this returns 1010000 whatever the system
                // clock says. uptimeMillis pauses during deep sleep, so locked time pauses with
                // it.
                return SystemClock.uptimeMillis() + sLockedOffsetMs;
            }
        }
        // When unlocked, the system clock is read directly and may jump.
        return System.currentTimeMillis();
    }

    @NonNull
    public static TimeInstant now() {
        return new TimeInstant(nowMs());
    }

    /**
     * Locks (true) or unlocks (false) nowMs() against system clock changes. Locking again while
     * locked keeps the first lock.
     */
    public static void lockTimeMs(boolean lock) {
        synchronized (sLock) {
            if (lock) {
                if (sLockedOffsetMs == null) {
                    // Taken once from both clocks at the same moment; the null check keeps a
                    // second lock from moving it.
                    sLockedOffsetMs = System.currentTimeMillis() - SystemClock.uptimeMillis();
                }
            } else {
                // Unlocking switches back to the system clock at once, so the next nowMs jumps by
                // however far the two have drifted apart.
                sLockedOffsetMs = null;
            }
        }
    }

    //
    // Factories
    //

    @NonNull
    public static TimeInstant fromMs(long ms) {
        return new TimeInstant(ms);
    }

    @NonNull
    public static TimeInstant fromMillisecondsSinceRef(long ms) {
        return new TimeInstant(ms);
    }

    @NonNull
    public static TimeInstant fromSecondsSinceRef(double seconds) {
        // Rounds to the nearest millisecond: 0.0006 s gives 1 ms.
        return new TimeInstant(Math.round(seconds * 1000.0));
    }

    @NonNull
    public static TimeInstant fromDate(@NonNull Date date) {
        return new TimeInstant(date.getTime());
    }

    /**
     * @return the parsed instant, or null when str does not match the format
     */
    @Nullable
    public static TimeInstant fromString(@NonNull SimpleDateFormat format, @Nullable String str) {
        // A null string gives null without touching the format.
        if (str == null) {
            return null;
        }
        try {
            Date date = format.parse(str);
            // parse(String) reads from the start and may stop early, so text after a match is
            // ignored; no match at the start raises ParseException.
            return date == null ? null : new TimeInstant(date.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the instant str names in the given zone, or null when it does not match the pattern
     */
    @Nullable
    public static TimeInstant fromString(@NonNull String pattern, @Nullable String str, @NonNull TimeZone timeZone) {
        // Locale.US keeps month and day names fixed whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        return fromString(format, str);
    }

    /**
     * FIT timestamps count seconds from 1989-12-31 00:00:00 UTC.
     */
    public static long sec1989_to_ms1970(long sec1989) {
        // FIT time 0 maps to FIT_EPOCH_MS, and each FIT second adds 1000 ms.
        return sec1989 * 1000L + FIT_EPOCH_MS;
    }

    //
    // Midnights
    //

    /**
     * The last local midnight at or before now.
     */
    @NonNull
    public static TimeInstant prevMidnight() {
        return prevMidnight(Calendar.getInstance());
    }

    /**
     * The last midnight at or before now, in the calendar's time zone (the calendar is not changed).
     */
    @NonNull
    public static TimeInstant prevMidnight(@NonNull Calendar calendar) {
        // Only the calendar's time zone is read; the instant always comes from nowMs, not from the
        // calendar's own time.
        return offsetMidnight(calendar, 0);
    }

    /**
     * The first local midnight after now.
     */
    @NonNull
    public static TimeInstant nextMidnight() {
        return offsetMidnight(Calendar.getInstance(), 1);
    }

    /**
     * The midnight days after (negative: before) the last midnight, in the calendar's zone.
     */
    @NonNull
    public static TimeInstant offsetMidnight(@NonNull Calendar calendar, int days) {
        // days 0 gives today's midnight, 1 gives tomorrow's and -1 gives yesterday's.
        return new TimeInstant(midnightMs(calendar.getTimeZone(), nowMs(), days));
    }

    private static long midnightMs(TimeZone timeZone, long ms, int dayOffset) {
        // A fresh Calendar on each call, so no caller's calendar is changed.
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(ms);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding calendar days rather than 24 hours keeps the result on a midnight across month
        // ends and daylight saving changes.
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        return cal.getTimeInMillis();
    }

    @NonNull
    public TimeInstant getPreviousMidnight() {
        // The default time zone is read at each call.
        return new TimeInstant(midnightMs(TimeZone.getDefault(), mMs, 0));
    }

    @NonNull
    public TimeInstant getNextMidnight() {
        return new TimeInstant(midnightMs(TimeZone.getDefault(), mMs, 1));
    }

    //
    // Accessors
    //

    public long asMs() {
        return mMs;
    }

    public long asMillisecondsSinceRef() {
        return mMs;
    }

    public double asSecondsSinceRef() {
        return mMs / 1000.0;
    }

    public double asMinutesSinceRef() {
        return mMs / 60000.0;
    }

    public double asHoursSinceRef() {
        return mMs / 3600000.0;
    }

    /**
     * Milliseconds from this instant to now (negative when in the future).
     */
    public long getAgeMs() {
        // Uses nowMs, so it follows the locked clock while locked.
        return nowMs() - mMs;
    }

    /**
     * Local midnights passed between this instant and now: 0 today, 1 yesterday, -1 tomorrow.
     */
    public long getAgeInMidnights() {
        TimeZone tz = TimeZone.getDefault();
        long todayMs = midnightMs(tz, nowMs(), 0);
        // Both values are snapped to local midnights so the hour of day can't matter: 23:00
        // yesterday and 00:30 today still differ by one midnight.
        long thisDayMs = midnightMs(tz, mMs, 0);
        // Rounding absorbs the 23 or 25 hour days of daylight saving changes.
        return Math.round((todayMs - thisDayMs) / (double) MS_PER_DAY);
    }

    /**
     * Whole years from this instant (a date of birth) to now, in the local calendar.
     */
    public int getAgeInYears() {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(mMs);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMs());
        // The plain year difference counts one too many until this instant's month and day come
        // round: born on day 15 of a month, on day 14 of that month the difference is lowered by
        // one.
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < then.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    @NonNull
    public TimeInstant subtract(@NonNull TimePeriod period) {
        // Subtracts the period's milliseconds, so a negative period moves forward.
        return new TimeInstant(mMs - period.asMs());
    }

    //
    // Formatting
    //

    /**
     * The caller owns the format and its thread safety.
     */
    @NonNull
    public String format(@NonNull SimpleDateFormat format) {
        return format.format(new Date(mMs));
    }

    /**
     * Formats with a SimpleDateFormat pattern in the default locale and time zone.
     */
    @NonNull
    public String format(@NonNull String pattern) {
        // A new SimpleDateFormat on each call, because its instances hold mutable state and can't
        // be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(mMs));
    }

    @NonNull
    public String format(@NonNull String pattern, @NonNull TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(new Date(mMs));
    }

    /**
     * Formats with java.text.DateFormat styles (0 FULL, 1 LONG, 2 MEDIUM, 3 SHORT) in the default
     * locale; a null timeStyle gives the date alone.
     */
    @NonNull
    public String format(int dateStyle, @Nullable Integer timeStyle) {
        // The style ints go straight to DateFormat, which rejects values outside 0..3 with
        // IllegalArgumentException.
        DateFormat format = (timeStyle == null)
                ? DateFormat.getDateInstance(dateStyle, Locale.getDefault())
                : DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
        return format.format(new Date(mMs));
    }

    //
    // Object
    //

    @Override
    public int compareTo(@NonNull TimeInstant other) {
        // Long.compare on the same field that equals uses, so ordering agrees with equality.
        return Long.compare(mMs, other.mMs);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof TimeInstant) && ((TimeInstant) o).mMs == mMs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mMs);
    }

    @NonNull
    @Override
    public String toString() {
        // Default time zone and locale, via format(String), to the millisecond.
        return format("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
