/*
 * Turns GenericGrade readings into the GRADE workout value by polling: each poll takes the
 * capability's latest sample, passes a newer one in degrees to checkNotifyInstantData, and keeps
 * it for getValue.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.GenericGrade;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

// IMPROVE Only instantaneous Grade supported atm but we could generate average values as well
public class StdGradeProcessorGeneric extends StdProcessor {

    private static final String TAG = "StdGradeProcessorGeneric";

    private final GenericGrade mCap;

    private GenericGrade.Data mData;

    @Override
    protected String TAG() {
        return TAG;
    }

    public StdGradeProcessorGeneric(Parent parent,
                                    GenericGrade cap) {
        super(parent);
        mCap = cap;
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            // Falls through to default when no sample has arrived, so GRADE then yields null like
            // any other type.
            case GRADE: {
                if (mData != null) {
                    return StdValue.Known(defn, mData.getTimeMs(), mData.getGrade().asDegrees());
                }
            }
            default:
                return null;
        }
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        checkNewData();
    }

    private void checkNewData() {
        GenericGrade.Data data = mCap.getGradeData();
        if (data == null) {
            return;
        } else if ((mData != null) && (data.getTimeMs() <= mData.getTimeMs())) {
            return;
        }

        final long timeMs = data.getTimeMs();
        final double value = data.getGrade().asDegrees();

        checkNotifyInstantData(CruxDataType.GRADE, timeMs, value);

        // Stored after notifying, so the check above always compares against the previously
        // accepted sample.
        mData = data;
    }
}
