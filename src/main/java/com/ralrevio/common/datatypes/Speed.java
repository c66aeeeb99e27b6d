/*
 * Holds a speed in metres per second, made from m/s, km/h, a wheel's angular speed or a distance
 * over a time period, and read back in m/s, km/h, mph or m/min. format fills [KPH], [MPH] and
 * [MPS] tokens in a template with the value in that unit. The static helpers convert plain numbers
 * and turn speeds into paces, with guards so that zero or negative speeds never divide by zero.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

import com.ralrevio.common.util.LocaleUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An immutable speed, held in metres per second. The static x_to_y helpers convert plain numbers.
 */
public class Speed {

    public static final Speed ZERO = new Speed(0);

    /**
     * 1 km/h is 1000/3600, about 0.2778 m/s, and 1 mph is 1609.344/3600, about 0.44704 m/s.
     */
    private static final double MPS_PER_KPH = 1000.0 / 3600.0;
    private static final double MPS_PER_MPH = 1609.344 / 3600.0;

    /** [KPH], [MPH] or [MPS], optionally followed by the number of decimals, e.g. [KPH1]. */
    private static final Pattern TOKEN = Pattern.compile("\\[(KPH|MPH|MPS)(\\d?)]");

    private final double mMps;

    private Speed(double mps) {
        mMps = mps;
    }

    //
    // Factories
    //

    @NonNull
    public static Speed fromMps(double mps) {
        return new Speed(mps);
    }

    @NonNull
    public static Speed fromMetersPerSecond(double mps) {
        return new Speed(mps);
    }

    @NonNull
    public static Speed fromKilometersPerHour(double kph) {
        return new Speed(kph_to_mps(kph));
    }

    /**
     * The speed of a wheel of the given circumference turning at angularSpeed.
     */
    @NonNull
    public static Speed fromAngularSpeed(@NonNull AngularSpeed angularSpeed, @NonNull Circle wheel) {
        // 1.5 revolutions per second on a 2.1 m wheel gives 3.15 m/s.
        return new Speed(angularSpeed.asRevolutionsPerSecond() * wheel.getCircumferenceM());
    }

    /**
     * The speed of a wheel of circumference circM metres turning at rpm revolutions per minute.
     */
    @NonNull
    public static Speed fromAngularSpeed(double rpm, double circM) {
        // Dividing rpm by 60 first: 90 rpm on a 2.1 m wheel also gives 3.15 m/s.
        return new Speed(rpm / 60.0 * circM);
    }

    /**
     * The average speed of covering distance in period; ZERO for an empty period.
     */
    @NonNull
    public static Speed fromDistance(@NonNull Distance distance, @NonNull TimePeriod period) {
        double seconds = period.asSeconds();
        // Exactly zero seconds would divide by zero; a negative period still gives a negative
        // speed.
        if (seconds == 0) {
            return ZERO;
        }
        return new Speed(distance.asM() / seconds);
    }

    //
    // Accessors
    //

    public double asMps() {
        return mMps;
    }

    public double asKph() {
        return mps_to_kph(mMps);
    }

    public double asKilometersPerHour() {
        return mps_to_kph(mMps);
    }

    public double asMph() {
        return mps_to_mph(mMps);
    }

    public double asMilesPerHour() {
        return mps_to_mph(mMps);
    }

    public double asMetersPerMinute() {
        return mMps * 60.0;
    }

    public boolean isZero() {
        // An exact comparison, so a tiny leftover such as 1e-12 m/s does not count as zero.
        return mMps == 0;
    }

    //
    // Formatting
    //

    /**
     * Fills a template: [KPH], [MPH] and [MPS] give the speed in that unit, a digit after the
     * unit gives the number of decimals (none without it), e.g. "[KPH1] km/h" for 10 m/s gives
     * "36.0 km/h". Other text is kept as it is.
     */
    @NonNull
    public String format(@NonNull String template) {
        Matcher m = TOKEN.matcher(template);
        // appendReplacement and appendTail copy the text between tokens unchanged into this
        // buffer.
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            double value;
            // The pattern admits only KPH, MPH or MPS, so default means MPS.
            switch (m.group(1)) {
                case "KPH": value = asKph(); break;
                case "MPH": value = asMph(); break;
                default: value = mMps; break;
            }
            // The digit group matches at most one digit, so 0 to 9 decimals; no digit gives 0, and
            // "%.0f" rounds, so 10 m/s as [MPH] gives "22".
            int decimals = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2));
            // The locale from LocaleUtils decides the decimal separator in the output.
            String text = String.format(LocaleUtils.getDefault(), "%." + decimals + "f", value);
            // quoteReplacement keeps a "$" or "\" in the text from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    //
    // Conversions
    //

    public static double mps_to_kph(double mps) {
        // 10 m/s is 36 km/h.
        return mps / MPS_PER_KPH;
    }

    public static double kph_to_mps(double kph) {
        return kph * MPS_PER_KPH;
    }

    public static double mps_to_mph(double mps) {
        // 10 m/s is about 22.37 mph.
        return mps / MPS_PER_MPH;
    }

    public static double mph_to_mps(double mph) {
        return mph * MPS_PER_MPH;
    }

    /**
     * Seconds to cover 100 units at the given units per second (a swim pace); 0 when not moving.
     */
    public static double convertToSecondsPer100(double unitsPerSecond) {
        // A stopped or backward speed gives 0 rather than infinity.
        if (unitsPerSecond <= 0) {
            return 0;
        }
        // 1.25 m/s gives 80 seconds per 100 m.
        return 100.0 / unitsPerSecond;
    }

    /**
     * Pace in minutes per kilometre, capped at maxMinutes (also for a speed of zero or less).
     */
    public static double convertMetersPerSecondToMinutesPerKilometer(double mps, double maxMinutes) {
        return paceMinutes(mps, 1000.0, maxMinutes);
    }

    /**
     * Pace in minutes per mile, capped at maxMinutes (also for a speed of zero or less).
     */
    public static double convertMetersPerSecondToMinutesPerMile(double mps, double maxMinutes) {
        return paceMinutes(mps, 1609.344, maxMinutes);
    }

    /**
     * Shared by both pace helpers; unitM is the length of the pace unit in metres.
     */
    private static double paceMinutes(double mps, double unitM, double maxMinutes) {
        if (mps <= 0) {
            return maxMinutes;
        }
        // 3.3333 m/s gives 1000 / 3.3333 / 60 = 5 min/km; 0.5 m/s gives 33.3, which is capped at a
        // maxMinutes of 30.
        return Math.min(unitM / mps / 60.0, maxMinutes);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare keeps equality consistent with Double.hashCode.
        return (o instanceof Speed) && Double.compare(((Speed) o).mMps, mMps) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mMps);
    }

    @NonNull
    @Override
    public String toString() {
        return mMps + "mps";
    }
}
