/*
 * Implements the timestamp part of Capability.Data once. Each concrete data class only passes its
 * time to this constructor and adds its own fields; toString prints the subclass's simple name
 * with that time.
 */
package com.ralrevio.connector.capabilities;

/**
 * Base of the immutable data objects that capabilities hand to their listeners. It holds the time
 * the sample was produced, in ms relative to SystemClock.elapsedRealtime().
 */
public abstract class CapabilityData implements Capability.Data {

    private final long mTimeMs;

    protected CapabilityData(long timeMs) {
        mTimeMs = timeMs;
    }

    @Override
    public long getTimeMs() {
        return mTimeMs;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + mTimeMs + "]";
    }
}
