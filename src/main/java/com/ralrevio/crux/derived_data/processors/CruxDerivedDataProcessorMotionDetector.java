/*
 * Keeps two trackers, one for speed samples and one for cadence or power samples, each holding the
 * uptime of its newest sample and of its newest sample that showed motion. addRateAccum sends a
 * sample to its tracker and re-evaluates at the sample's own uptime. onPoll re-evaluates at the
 * current uptime, so the state ages out when samples stop arriving. The speed tracker takes
 * precedence whenever it is fresh. All public methods are synchronized on the instance, so
 * samples, polls and reads may come from different threads.
 */
package com.ralrevio.crux.derived_data.processors;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.crux.track.CruxDataType;

/**
 * Decides from the rate/accum data of the sensors whether the athlete is moving, for auto pause.
 * Speed (and distance) data decides when there is any; without it, cadence and power data decide.
 * <p>
 * States: MOVING (0), STOPPED (1), UNKNOWN (2: no recent data, or none yet) and
 * MOVING_NO_SPEED (3: cadence or power shows motion and no sensor reports speed). Motion is seen
 * as soon as a sample shows it; a stop needs STOP_DELAY_MS of samples without motion.
 */
public class CruxDerivedDataProcessorMotionDetector {

    /**
     * These are the values getMotionState returns; mMotionState stays UNKNOWN until the first
     * evaluation finds fresh data.
     */
    public static final int MOVING = 0;
    public static final int STOPPED = 1;
    public static final int UNKNOWN = 2;
    public static final int MOVING_NO_SPEED = 3;

    /**
     * Time without motion before the state becomes STOPPED.
     */
    private static final long STOP_DELAY_MS = 3000;

    /**
     * Time without any sample of a kind before that kind no longer counts.
     */
    private static final long STALE_MS = 10000;

    /**
     * Below this rate (m/s, rpm in Hz, W) a sample shows no motion.
     */
    private static final float MIN_RATE = 0.1f;

    /**
     * A value of -1 in either field means no such sample has been seen yet, which both checks
     * below treat as not fresh and not moving.
     */
    private static class Source {
        long lastSampleUpTimeMs = -1;
        long lastMotionUpTimeMs = -1;

        void add(long upTimeMs, boolean motion) {
            // Taking the max keeps a late, out-of-order sample from moving either time backwards.
            lastSampleUpTimeMs = Math.max(lastSampleUpTimeMs, upTimeMs);
            if (motion) {
                lastMotionUpTimeMs = Math.max(lastMotionUpTimeMs, upTimeMs);
            }
        }

        boolean isFresh(long nowUpTimeMs) {
            // The bound is inclusive: a sample at 1000 is still fresh at 11000 and stale at 11001.
            return lastSampleUpTimeMs >= 0 && nowUpTimeMs - lastSampleUpTimeMs <= STALE_MS;
        }

        boolean isMoving(long nowUpTimeMs) {
            // The bound is strict: motion at 1000 counts as moving up to 3999 and as stopped from
            // 4000.
            return lastMotionUpTimeMs >= 0 && nowUpTimeMs - lastMotionUpTimeMs < STOP_DELAY_MS;
        }
    }

    private final Source mSpeed = new Source();

    private final Source mCadencePower = new Source();

    private int mMotionState = UNKNOWN;

    /**
     * Adds a rate/accum sample of a sensor.
     *
     * @param type      the rate type of the sample
     * @param upTimeMs  uptime of the sample
     * @param deltaMs   time covered by the accumulated delta
     * @param rate      the rate value
     * @param deltaAccum the accumulated value over deltaMs
     */
    public synchronized void addRateAccum(@NonNull CruxDataType type, long upTimeMs, long deltaMs, float rate,
                                          float deltaAccum) {
        // Either a rate of at least 0.1 in size or a positive accumulation over a positive
        // interval counts as motion, so rate 0 with deltaMs 1000 and deltaAccum 2.5 still shows
        // motion.
        final boolean motion = Math.abs(rate) >= MIN_RATE || (deltaMs > 0 && deltaAccum > 0);
        switch (type) {
            case SPEED:
            case SPEED_BIKE:
            case SPEED_GPS:
            case SPEED_RUN:
            case SPEED_SWIM:
                mSpeed.add(upTimeMs, motion);
                break;
            case CADENCE:
            case CADENCE_BIKE:
            case CADENCE_RUN:
            case POWER:
            case POWER_BIKE:
            case POWER_RUN:
                mCadencePower.add(upTimeMs, motion);
                break;
            // Other types return before evaluate, so the state is left untouched.
            default:
                return;
        }
        evaluate(upTimeMs);
    }

    /**
     * Re-evaluates the state at the current uptime, so a sensor that stops sending leads to
     * STOPPED and then UNKNOWN.
     */
    public synchronized void onPoll() {
        evaluate(TimePeriod.upTimeMs());
    }

    public synchronized int getMotionState() {
        return mMotionState;
    }

    private void evaluate(long nowUpTimeMs) {
        // Fresh speed data decides even when cadence shows motion, so a wheel at rest with
        // pedalling still gives STOPPED.
        if (mSpeed.isFresh(nowUpTimeMs)) {
            mMotionState = mSpeed.isMoving(nowUpTimeMs) ? MOVING : STOPPED;
        } else if (mCadencePower.isFresh(nowUpTimeMs)) {
            mMotionState = mCadencePower.isMoving(nowUpTimeMs) ? MOVING_NO_SPEED : STOPPED;
        } else {
            mMotionState = UNKNOWN;
        }
    }
}
