/*
 * Turns heart-rate input into derived values pushed to the parent: time in heart-rate zones and
 * balance zones, the current zone index of each, heart rate as a percentage of maximum, and
 * relative effort. HEARTRATE instants feed both zone helpers with the same bpm value, while
 * HEART_BEATS deltas feed only the relative-effort processor.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.crux.processors.CruxProcessorRelativeEffort;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;

public class StdSessionProcessorHeartrate extends StdSessionProcessor {

    private final int mHrMaxBpm;

    private final StdZoneHelper mHrStdZoneHelperBpm;

    private final StdZoneHelper mBbStdZoneHelperBpm;

    private final CruxProcessorRelativeEffort mCruxProcessorRelativeEffort;

    public StdSessionProcessorHeartrate(Parent stdSession, ZoneTracker.ZoneDef[] hrZoneDefsBpm,
                                        ZoneTracker.ZoneDef[] bbZoneDefsBpm, int hrMaxBpm, int cruxWorkoutType) {
        super(stdSession);

        mHrMaxBpm = hrMaxBpm;

        // Zone time becomes a delta whose start and end are both timeMs and whose value is the
        // duration in milliseconds; zone changes become HEARTRATE_ZONE instants.
        mHrStdZoneHelperBpm = new StdZoneHelper(hrZoneDefsBpm) {
            @Override
            protected void onDeltaZoneTimeMs(int spin, int zone, long epoch, long timeMs, long durationMs) {
                // Emit HEARTRATE ZONE time in milliseconds
                CruxDataType zoneCruxDataType = CruxDataType.getHrZone(zone);
                getParent().onNewDelta(spin, zoneCruxDataType, epoch, timeMs, timeMs, durationMs);
            }

            @Override
            protected void onZoneIndex(int spin, long epoch, int zone) {
                getParent().onNewInstant(spin, CruxDataType.HEARTRATE_ZONE, epoch, zone);
            }
        };

        // Same bpm input as the heart-rate helper but its own zone definitions, reported as
        // balance-zone times and BB_ZONE instants.
        mBbStdZoneHelperBpm = new StdZoneHelper(bbZoneDefsBpm) {
            @Override
            protected void onDeltaZoneTimeMs(int spin, int zone, long epoch, long timeMs, long deltaMs) {
                // Emit BALANCE ZONE time in milliseconds
                CruxDataType zoneCruxDataType = CruxDataType.getBbZone(zone);
                getParent().onNewDelta(spin, zoneCruxDataType, epoch, timeMs, timeMs, deltaMs);
            }

            @Override
            protected void onZoneIndex(int spin, long epoch, int zone) {
                getParent().onNewInstant(spin, CruxDataType.BB_ZONE, epoch, zone);
            }
        };

        // Built from the maximum heart rate and whether the workout type is a bike type; results
        // come back as RELATIVE_EFFORT instants.
        mCruxProcessorRelativeEffort = new CruxProcessorRelativeEffort(hrMaxBpm, CruxWorkoutType.isBike(cruxWorkoutType)) {
            @Override
            protected void onRelativeEffort(int spin, long epoch, int relEffort) {
                getParent().onNewInstant(spin, CruxDataType.RELATIVE_EFFORT, epoch, relEffort);
            }
        };
    }

    public void addDelta(int spin, CruxDataType cruxDataType, long epoch, long startMs, long endMs, double value) {
        switch (cruxDataType) {

            case HEART_BEATS:
                // Only the delta's end time is passed on; startMs is not used.
                mCruxProcessorRelativeEffort.addHeartrateData(spin, epoch, endMs, value);
                break;

            default:
                // Nada
                break;
        }
    }

    public void addInstant(int spin, CruxDataType cruxDataType, long epoch, double value, boolean isCapabilityActive) {
        switch (cruxDataType) {

            case HEARTRATE:
                // Multiplying by 60 turns a per-second rate into bpm, e.g. 2.5 becomes 150.
                addHeartrate(spin, epoch, isCapabilityActive, value * 60);
                break;

            default:
                // Nada
                break;
        }
    }

    private void addHeartrate(int spin, long epoch, boolean isCapabilityActive, double hrBpm) {
        // While the capability is inactive both zone helpers are paused and no percentage is
        // emitted; relative effort is unaffected.
        if (!isCapabilityActive) {
            mHrStdZoneHelperBpm.pause();
            mBbStdZoneHelperBpm.pause();
            return;
        }

        mHrStdZoneHelperBpm.addValue(spin, epoch, hrBpm);
        mBbStdZoneHelperBpm.addValue(spin, epoch, hrBpm);

        // Example: 150 bpm with a 190 bpm maximum gives 15000 / 190 ≈ 78.9; a zero maximum gives
        // Infinity or NaN in this double arithmetic.
        double hrPct = hrBpm * 100.0 / mHrMaxBpm;
        getParent().onNewInstant(spin, CruxDataType.HEARTRATE_PERC, epoch, hrPct);
    }
}
