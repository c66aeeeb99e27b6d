/*
 * Collects samples in arrival order without limit. getMeanTail copies the newest tailCount
 * samples, sorts the copy and averages what is left after trimming both ends, leaving the stored
 * list untouched.
 */
package com.ralrevio.connector.util;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A growing list of samples, with a robust mean of the most recent ones.
 */
public class ValueList {

    private final List<Double> mValues = new ArrayList<>();

    public void add(double value) {
        mValues.add(value);
    }

    /**
     * Mean of the last tailCount values, leaving out the dropHigh highest and the dropLow lowest
     * of them (outliers).
     *
     * @return the mean, or null if fewer than tailCount values have been added.
     */
    @Nullable
    public Double getMeanTail(int tailCount, int dropHigh, int dropLow) {
        // At least one value must remain after trimming, so, for example, tailCount 5 with
        // dropHigh 2 and dropLow 3 throws.
        if (tailCount <= 0 || dropHigh < 0 || dropLow < 0 || dropHigh + dropLow >= tailCount) {
            throw new IllegalArgumentException("getMeanTail " + tailCount + " " + dropHigh + " " + dropLow);
        }
        final int size = mValues.size();
        if (size < tailCount) {
            return null;
        }
        final double[] tail = new double[tailCount];
        for (int i = 0; i < tailCount; i++) {
            tail[i] = mValues.get(size - tailCount + i);
        }
        Arrays.sort(tail);
        double sum = 0;
        final int end = tailCount - dropHigh;
        for (int i = dropLow; i < end; i++) {
            sum += tail[i];
        }
        // Example: the last five values are 10, 12, 50, 11, 9, with dropHigh 1 and dropLow 1.
        // Sorted they are 9, 10, 11, 12, 50; indices 1 to 3 give 33 / 3 = 11.
        return sum / (end - dropLow);
    }
}
