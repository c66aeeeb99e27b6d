/*
 * Models signed millisecond durations as immutable values, built by unit factories, by subtracting
 * two TimeInstant values, or by measuring elapsed time on the uptime clock. Accessors turn the
 * stored count back into seconds or minutes as doubles. There are two text forms: formatMs, a
 * compact unit string that toString also uses, and format, which picks one of five caller
 * templates by the period's size and hands it to applyTemplate to fill in the unit tokens.
 * compareTo, equals and hashCode all use the millisecond count alone, so they agree with each
 * other.
 */
package com.ralrevio.common.datatypes;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * An immutable length of time, held in milliseconds (may be negative).
 * <p>
 * The static upTime helpers read the monotonic uptime clock (SystemClock.uptimeMillis), which
 * wall-clock changes do not move; they are meant for timeouts and elapsed times, never for dates.
 */
public class TimePeriod implements Comparable<TimePeriod> {

    public static final TimePeriod ZERO = new TimePeriod(0);

    public static final TimePeriod DAY = new TimePeriod(24L * 60 * 60 * 1000);

    /**
     * Unit sizes in milliseconds, each built from the one before; formatMs splits a count with
     * them and applyTemplate divides by them.
     */
    private static final long MS_PER_SEC = 1000L;
    private static final long MS_PER_MIN = 60L * MS_PER_SEC;
    private static final long MS_PER_HOUR = 60L * MS_PER_MIN;
    private static final long MS_PER_DAY = 24L * MS_PER_HOUR;
    private static final long MS_PER_WEEK = 7L * MS_PER_DAY;

    private final long mMs;

    private TimePeriod(long ms) {
        mMs = ms;
    }

    //
    // Factories
    //

    @NonNull
    public static TimePeriod fromMs(long ms) {
        return new TimePeriod(ms);
    }

    @NonNull
    public static TimePeriod fromSeconds(double seconds) {
        // Math.round rounds to the nearest whole millisecond, so 2.5 s gives 2500 ms; NaN gives
        // zero, and results past the long range clamp to its ends.
        return new TimePeriod(Math.round(seconds * MS_PER_SEC));
    }

    @NonNull
    public static TimePeriod fromMinutes(double minutes) {
        return new TimePeriod(Math.round(minutes * MS_PER_MIN));
    }

    @NonNull
    public static TimePeriod fromDays(double days) {
        return new TimePeriod(Math.round(days * MS_PER_DAY));
    }

    /**
     * The time from start to end; negative when end is before start.
     */
    @NonNull
    public static TimePeriod between(@NonNull TimeInstant start, @NonNull TimeInstant end) {
        // Plain subtraction of the two millisecond counts: start 1000 and end 400 give -600.
        return new TimePeriod(end.asMs() - start.asMs());
    }

    //
    // Uptime clock
    //

    /**
     * Milliseconds of the monotonic uptime clock.
     */
    public static long upTimeMs() {
        // The uptime clock stops while the device is in deep sleep, so periods measured with it
        // leave out sleep time.
        return SystemClock.uptimeMillis();
    }

    /**
     * Milliseconds since the given upTimeMs() value.
     */
    public static long upTimeElapsedMs(long sinceUpTimeMs) {
        // Negative when sinceUpTimeMs is later than the current uptime reading.
        return upTimeMs() - sinceUpTimeMs;
    }

    @NonNull
    public static TimePeriod upTimeElapsed(long sinceUpTimeMs) {
        return new TimePeriod(upTimeElapsedMs(sinceUpTimeMs));
    }

    /**
     * True once at least periodMs have passed since the given upTimeMs() value.
     */
    public static boolean upTimeHasElapsed(long sinceUpTimeMs, long periodMs) {
        // Inclusive: started at 1000, now 6000 and period 5000 gives 5000 >= 5000, which is true.
        return upTimeElapsedMs(sinceUpTimeMs) >= periodMs;
    }

    //
    // Accessors
    //

    public long asMs() {
        return mMs;
    }

    public long asMilliseconds() {
        return mMs;
    }

    public double asSeconds() {
        // Floating division keeps the fraction: 1500 ms gives 1.5.
        return mMs / (double) MS_PER_SEC;
    }

    public double asMinutes() {
        return mMs / (double) MS_PER_MIN;
    }

    public boolean isZero() {
        return mMs == 0;
    }

    public boolean isPositive() {
        return mMs > 0;
    }

    //
    // Formatting
    //

    /**
     * A short human form of a duration in ms, e.g. 500 "500ms", 90000 "1m30s", 3723000 "1h2m3s",
     * 90000000 "1d1h".
     */
    @NonNull
    public static String formatMs(long ms) {
        if (ms < 0) {
            // A negative count is formatted as its magnitude with a leading minus, so -1500 gives
            // "-1s".
            return "-" + formatMs(-ms);
        }
        if (ms < MS_PER_SEC) {
            // Below one second only the millisecond count is shown. From one second up, leftover
            // milliseconds are dropped, so 1999 gives "1s".
            return ms + "ms";
        }
        // Each unit takes the remainder of the next larger unit: 3723000 splits into 0 days, 1
        // hour, 2 minutes and 3 seconds.
        long days = ms / MS_PER_DAY;
        long hours = (ms % MS_PER_DAY) / MS_PER_HOUR;
        long mins = (ms % MS_PER_HOUR) / MS_PER_MIN;
        long secs = (ms % MS_PER_MIN) / MS_PER_SEC;
        StringBuilder sb = new StringBuilder();
        // From one day up, only days and whole hours are written and minutes and seconds are left
        // out; 86400000 gives "1d".
        if (days > 0) {
            sb.append(days).append('d');
            if (hours > 0) sb.append(hours).append('h');
            return sb.toString();
        }
        if (hours > 0) sb.append(hours).append('h');
        // Minutes are written whenever hours are, even when they are zero, so 3600000 gives
        // "1h0m".
        if (hours > 0 || mins > 0) sb.append(mins).append('m');
        // Zero seconds are left out unless nothing has been written yet: 60000 gives "1m" and
        // 61000 gives "1m1s".
        if (secs > 0 || sb.length() == 0) sb.append(secs).append('s');
        return sb.toString();
    }

    /**
     * Formats this period with the template of its largest non-zero unit: weeksFmt when at least a
     * week, daysFmt when at least a day, hoursFmt when at least an hour, minutesFmt when at least a
     * minute, else secondsFmt. A null template falls through to the next smaller one.
     * <p>
     * Tokens: [W] weeks, [D] days, [H]/[HH] hours, [m]/[mm] minutes, [s]/[ss] seconds (doubled
     * letters are zero padded to two digits). The largest unit present in the template carries
     * the whole amount of that unit, smaller ones the remainder: "[H]:[mm]:[ss]" for 26 hours gives
     * "26:00:00", "[mm]:[ss]" for 61 seconds gives "01:01". A negative period gets a leading "-".
     */
    @NonNull
    public String format(@Nullable String weeksFmt, @Nullable String daysFmt, @Nullable String hoursFmt,
            @Nullable String minutesFmt, @Nullable String secondsFmt) {
        long ms = Math.abs(mMs);
        String[] fmts = {weeksFmt, daysFmt, hoursFmt, minutesFmt, secondsFmt};
        // The thresholds line up with fmts. The seconds threshold of 0 means every magnitude
        // matches some entry.
        long[] limits = {MS_PER_WEEK, MS_PER_DAY, MS_PER_HOUR, MS_PER_MIN, 0};
        int start = fmts.length - 1;
        // Picks the largest unit the magnitude reaches: 90 minutes passes the hour threshold and
        // selects hoursFmt.
        for (int i = 0; i < fmts.length; i++) {
            if (ms >= limits[i]) {
                start = i;
                break;
            }
        }
        String fmt = null;
        // Takes the first non-null template from the chosen unit downwards, so 90 minutes with a
        // null hoursFmt uses minutesFmt.
        for (int i = start; i < fmts.length && fmt == null; i++) {
            fmt = fmts[i];
        }
        // With no smaller template, the nearest larger one is used.
        for (int i = start - 1; i >= 0 && fmt == null; i--) {
            fmt = fmts[i];
        }
        if (fmt == null) {
            // When all five templates are null, the period is shown as whole seconds only.
            fmt = "[s]";
        }
        // The sign comes from mMs, not from the magnitude: -90 minutes with the template
        // "[m]:[ss]" gives "-90:00".
        return (mMs < 0 ? "-" : "") + applyTemplate(fmt, ms);
    }

    @NonNull
    private static String applyTemplate(@NonNull String fmt, long ms) {
        // rest holds what the larger units present have not taken. A unit whose token is missing
        // takes nothing, so its amount folds into the next smaller unit that is present.
        long rest = ms;
        long weeks = 0, days = 0, hours = 0, mins = 0;
        if (fmt.contains("[W]")) {
            weeks = rest / MS_PER_WEEK;
            rest -= weeks * MS_PER_WEEK;
        }
        if (fmt.contains("[D]")) {
            days = rest / MS_PER_DAY;
            rest -= days * MS_PER_DAY;
        }
        // For 26 hours with "[H]:[mm]", there is no [W] or [D], so hours become 26 and minutes 0,
        // giving "26:00".
        if (fmt.contains("[H]") || fmt.contains("[HH]")) {
            hours = rest / MS_PER_HOUR;
            rest -= hours * MS_PER_HOUR;
        }
        if (fmt.contains("[m]") || fmt.contains("[mm]")) {
            mins = rest / MS_PER_MIN;
            rest -= mins * MS_PER_MIN;
        }
        // Seconds always come from what is left, and sub-second milliseconds are cut off. A
        // template with no seconds token simply doesn't show them.
        long secs = rest / MS_PER_SEC;
        // Weeks and days are never padded. Hours, minutes and seconds are padded only for their
        // doubled tokens.
        return fmt.replace("[W]", Long.toString(weeks))
                .replace("[D]", Long.toString(days))
                .replace("[HH]", pad2(hours))
                .replace("[H]", Long.toString(hours))
                .replace("[mm]", pad2(mins))
                .replace("[m]", Long.toString(mins))
                .replace("[ss]", pad2(secs))
                .replace("[s]", Long.toString(secs));
    }

    private static String pad2(long value) {
        // Locale.US keeps ASCII digits whatever the device locale is. Values of 100 or more keep
        // all their digits, so 123 stays "123".
        return String.format(Locale.US, "%02d", value);
    }

    //
    // Object
    //

    @Override
    public int compareTo(@NonNull TimePeriod other) {
        return Long.compare(mMs, other.mMs);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof TimePeriod) && ((TimePeriod) o).mMs == mMs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mMs);
    }

    @NonNull
    @Override
    public String toString() {
        return formatMs(mMs);
    }
}
