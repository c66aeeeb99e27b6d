/*
 * Base for Bolt processors that drive a BoltWorkout capability. It forwards workout-data requests
 * to the capability and derives the live workout number from its workout status.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutDataReq;

public abstract class StdBoltWorkoutProcessor extends StdBoltProcessor {

    protected final BoltWorkout mCap;

    /**
     * Unlike the other processors, this one takes the capability before the parent.
     */
    public StdBoltWorkoutProcessor(BoltWorkout cap, Parent parent) {
        super(parent);
        this.mCap = cap;
    }

    public BoltWorkout getCap() {
        return mCap;
    }

    /**
     * Whatever the capability returns is passed back unchanged, including null.
     */
    public Integer sendGetWorkoutDataV2(CruxBoltWorkoutDataReq req) { return getCap().sendGetWorkoutDataV2(req); }

    public boolean sendWorkoutDataV2(int id, byte[] data) { return getCap().sendWorkoutDataV2(id, data); }

    protected BoltWorkout.BWorkoutStatus getWorkoutStatus() {
        return getCap().getWorkoutStatus();
    }
    
    /**
     * Returns the latest workout number only when a status exists and its state is live, and -1
     * otherwise; final, so subclasses can only change the source through getWorkoutStatus.
     */
    public final int getLiveWorkoutNum() {
        final BoltWorkout.BWorkoutStatus workoutStatus = getWorkoutStatus();
        if (workoutStatus != null && workoutStatus.getWorkoutState().isLive())
            return workoutStatus.getLatestWorkoutNum();
        return -1;
    }
}
