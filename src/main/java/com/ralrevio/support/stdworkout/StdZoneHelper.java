/*
 * Turns a timed stream of values into time per zone. addValue finds the value's zone by scanning
 * the definitions in order, credits the gap since the previous value to that previous value's zone
 * through onDeltaZoneTimeMs, and then reports the new zone through onZoneIndex. The only state is
 * the last time and zone. Both addValue and pause are synchronized, so values and pauses from
 * different threads apply one at a time.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;

import com.ralrevio.common.avg.ZoneTracker;

/**
 * Tracks which zone a stream of values is in and how long it stays there. Each value reports its
 * zone index (onZoneIndex); the time from one value to the next is credited to the zone of the
 * earlier value (onDeltaZoneTimeMs). After pause() the next value starts afresh, so no time is
 * credited across the pause. Zone indexes follow the order of the zone definitions; a value in
 * none of them counts in the last zone.
 */
public abstract class StdZoneHelper {

    @NonNull
    private final ZoneTracker.ZoneDef[] mZoneDefs;

    /**
     * Time of the last value, or -1 when there is none since the start or the last pause.
     */
    private long mLastTimeMs = -1;

    /**
     * Zone of the value taken at mLastTimeMs, and -1 under the same conditions.
     */
    private int mLastZone = -1;

    public StdZoneHelper(@NonNull ZoneTracker.ZoneDef[] zoneDefs) {
        mZoneDefs = zoneDefs;
    }

    /**
     * Adds a value measured at timeMs.
     */
    public synchronized void addValue(int spin, long timeMs, double value) {
        final int zone = getZoneIndex(value);
        if (zone < 0) {
            return; // no zones defined
        }

        if (mLastTimeMs != -1) {
            // Example: a value at 1000 ms in zone 2, then one at 3500 ms in zone 0, credits 2500
            // ms to zone 2; zone 0 gets its time only when a later value arrives.
            final long deltaMs = timeMs - mLastTimeMs;
            // Out of order (or same time): nothing is credited and the clock restarts from this
            // value.
            if (deltaMs > 0) {
                // periodMs and zoneTimeMs are passed the same value because the whole gap belongs
                // to a single zone.
                onDeltaZoneTimeMs(spin, mLastZone, timeMs, deltaMs, deltaMs);
            }
        }

        mLastTimeMs = timeMs;
        mLastZone = zone;
        onZoneIndex(spin, timeMs, zone);
    }

    /**
     * Stops crediting time until the next value.
     */
    public synchronized void pause() {
        mLastTimeMs = -1;
        mLastZone = -1;
    }

    private int getZoneIndex(double value) {
        // The first matching definition wins where ranges overlap, and null entries are skipped.
        // With no definitions the fallback below is -1, which addValue treats as no zones.
        for (int i = 0; i < mZoneDefs.length; i++) {
            final ZoneTracker.ZoneDef zoneDef = mZoneDefs[i];
            if ((zoneDef != null) && zoneDef.isInZone(value)) {
                return i;
            }
        }
        return mZoneDefs.length - 1;
    }

    /**
     * Time spent in a zone.
     *
     * @param timeMs     when the time was measured (the time of the value that ended it)
     * @param periodMs   the period the time covers
     * @param zoneTimeMs the time credited to the zone
     */
    protected abstract void onDeltaZoneTimeMs(int spin, int zone, long timeMs, long periodMs, long zoneTimeMs);

    /**
     * The zone of the latest value; subclasses that report it override this.
     */
    protected void onZoneIndex(int spin, long timeMs, int zone) {
    }
}
