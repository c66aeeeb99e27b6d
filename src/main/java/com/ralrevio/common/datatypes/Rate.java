/*
 * Holds a rate of events in events per second, made from per-second or per-minute values and read
 * back in either; getEventsOverPeriod counts the events between two rate samples.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable event rate (heart beats, crank revolutions, steps...), held in events per second.
 */
public class Rate {

    public static final Rate ZERO = new Rate(0);

    private final double mEventsPerSec;

    private Rate(double eventsPerSec) {
        mEventsPerSec = eventsPerSec;
    }

    @NonNull
    public static Rate fromEventsPerSecond(double eventsPerSec) {
        return new Rate(eventsPerSec);
    }

    @NonNull
    public static Rate fromEventsPerMinute(double eventsPerMin) {
        // 72 per minute is stored as 1.2 per second.
        return new Rate(eventsPerMin / 60.0);
    }

    public double asEventsPerSecond() {
        return mEventsPerSec;
    }

    public double asEventsPerMinute() {
        return mEventsPerSec * 60.0;
    }

    /**
     * The events counted over periodMs when the rate moved linearly from prevEventsPerSec to
     * eventsPerSec: the mean of both rates times the period (2 Hz and 1 Hz over 1000 ms give 1.5).
     */
    public static double getEventsOverPeriod(double eventsPerSec, double prevEventsPerSec, long periodMs) {
        // The trapezoid rule over the period: 1.2 and 1.4 per second over 500 ms give 1.3 × 0.5 =
        // 0.65 events, so the result can be fractional.
        return (eventsPerSec + prevEventsPerSec) / 2.0 * (periodMs / 1000.0);
    }

    @NonNull
    @Override
    public String toString() {
        return mEventsPerSec + "/s";
    }
}
