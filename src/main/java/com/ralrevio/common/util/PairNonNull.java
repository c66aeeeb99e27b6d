/*
 * Holds two required values fixed at construction and bases equality, hashing and text on both, so
 * pairs can serve as keys in hash-based maps and sets.
 */
package com.ralrevio.common.util;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * An immutable pair of two non-null values, equal to another pair with equal values.
 */
public class PairNonNull<F, S> {

    @NonNull
    public final F first;

    @NonNull
    public final S second;

    public PairNonNull(@NonNull F first, @NonNull S second) {
        // requireNonNull throws NullPointerException with the field name, so a null is caught here
        // and not later in equals or hashCode.
        this.first = Objects.requireNonNull(first, "first");
        this.second = Objects.requireNonNull(second, "second");
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null; type arguments are erased, so only the values'
        // own equals decides.
        if (!(o instanceof PairNonNull)) return false;
        PairNonNull<?, ?> other = (PairNonNull<?, ?>) o;
        return first.equals(other.first) && second.equals(other.second);
    }

    @Override
    public int hashCode() {
        // Order matters: (a, b) and (b, a) hash alike only when both values hash alike.
        return 31 * first.hashCode() + second.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
