/*
 * Base for auto-pause speed processors: it holds a three-state moving flag that subclasses set
 * from onPoll and the manager reads through isMoving and isNotMoving, plus a Parent callback that
 * supplies the current auto-pause speed.
 */
package com.ralrevio.support.autopause;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Logger;

import java.text.DecimalFormat;

public abstract class StdAutoPauseProcessor {

    public static interface Parent {
        /**
         * @return The user specific auto-pause speed in mps.
         */
        float getAutoPauseSpeedMps();
    }

    private final Parent mParent;

    public StdAutoPauseProcessor(Parent parent) {
        mParent = parent;
    }

    public abstract void onPoll(long contentTimestampS);

    /**
     * Default is not moving.
     */
    public boolean isMoving() {
        // While the flag is null (unknown), both isMoving and isNotMoving return false, so callers
        // see neither verdict.
        return (mIsMoving != null && mIsMoving);
    }

    public boolean isNotMoving() {
        return (mIsMoving != null && !mIsMoving);
    }

    protected abstract Logger L();

    protected Parent getParent() {
        return mParent;
    }

    /**
     * Lets a subclass treat unknown as a chosen default; StdAutoPauseProcessorBike passes false.
     */
    protected boolean isMoving(boolean defaultValue) {
        return (mIsMoving != null ? mIsMoving : defaultValue);
    }

    protected void setMoving(Boolean isMoving, String reason) {
        // Logs and stores only on a change, so repeated calls with the same verdict add nothing to
        // the log.
        if (!equals(mIsMoving, isMoving)) {
            L().i("setMoving", isMoving, reason);
            mIsMoving = isMoving;
        }
    }

    protected static String kphStr(double speedMps) {
        // Formats with one decimal place, for example a converted value of 18.04 becomes
        // "18.0kph".
        return DF1.format(Speed.mps_to_kph(speedMps)) + "kph";
    }

    private static final DecimalFormat DF1 = new DecimalFormat("0.0");

    private Boolean mIsMoving;

    /**
     * Handles null.
     */
    private static boolean equals(Object a, Object b) {
        if (a == null)
            return b == null;
        else
            return a.equals(b);
    }
}
