/*
 * Holds an amount of energy in joules behind a private constructor, made with fromJoules and read
 * with asJoules.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable amount of energy, held in joules.
 */
public class Energy {

    private final double mJoules;

    private Energy(double joules) {
        mJoules = joules;
    }

    @NonNull
    public static Energy fromJoules(double joules) {
        return new Energy(joules);
    }

    public double asJoules() {
        return mJoules;
    }

    @NonNull
    @Override
    public String toString() {
        return mJoules + "J";
    }
}
