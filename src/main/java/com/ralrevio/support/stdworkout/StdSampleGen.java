/*
 * Mutable StdSample whose time, session, lap and active flag are fixed at construction, while its
 * values are added afterwards with put. The values live in an EnumMap keyed by data type, so each
 * type holds at most one value, and the types are listed in the enum's declaration order.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.track.CruxDataType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A StdSample built value by value, e.g. from a FIT record message.
 */
public class StdSampleGen implements StdSample {

    private final long mTimeMs;

    private final int mSessionIndex;

    private final int mLapIndex;

    private final boolean mActive;

    private final Map<CruxDataType, Double> mValues = new EnumMap<>(CruxDataType.class);

    public StdSampleGen(long timeMs, int sessionIndex, int lapIndex, boolean active) {
        mTimeMs = timeMs;
        mSessionIndex = sessionIndex;
        mLapIndex = lapIndex;
        mActive = active;
    }

    /**
     * Sets (or replaces) the value of the type.
     */
    public void put(@NonNull CruxDataType dataType, double value) {
        mValues.put(dataType, value);
    }

    @Override
    public long getTimeMs() {
        return mTimeMs;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public int getSessionIndex() {
        return mSessionIndex;
    }

    @Override
    public int getLapIndex() {
        return mLapIndex;
    }

    @NonNull
    @Override
    public Collection<CruxDataType> getCruxDataTypes() {
        // The view is read-only but live: a later put shows up in a collection that was already
        // returned.
        return Collections.unmodifiableSet(mValues.keySet());
    }

    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType dataType) {
        return mValues.get(dataType);
    }

    @Override
    public double getValue(@NonNull CruxDataType dataType, double defaultValue) {
        final Double value = mValues.get(dataType);
        // A missing type yields defaultValue; a stored value, even 0, is returned as is.
        return value != null ? value : defaultValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "StdSampleGen [" + mTimeMs + (mActive ? "" : " paused") + " " + mValues + "]";
    }
}
