/*
 * Holds an amount of work in joules; it is built with fromJoules and shown by toString with a "J"
 * suffix.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable amount of mechanical work, held in joules.
 */
public class Work {

    public static final Work ZERO = new Work(0);

    private final double mJoules;

    private Work(double joules) {
        mJoules = joules;
    }

    @NonNull
    public static Work fromJoules(double joules) {
        return new Work(joules);
    }

    @NonNull
    @Override
    public String toString() {
        return mJoules + "J";
    }
}
