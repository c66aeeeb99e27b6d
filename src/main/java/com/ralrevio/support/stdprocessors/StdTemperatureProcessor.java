/*
 * Publishes the capability's temperature as the TEMPERATURE value and instant data, refreshing
 * only on poll counts divisible by five. A static correction offset, shared by all instances, is
 * added to every reading.
 */
package com.ralrevio.support.stdprocessors;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.TemperatureCapability;
import com.ralrevio.connector.capabilities.TemperatureCapability.Data;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public final class StdTemperatureProcessor extends StdProcessor {

    private static final String TAG = "StdTemperatureProcessor";

    private final static CruxDefn TEMP_DEFN = CruxDefn.instant(CruxDataType.TEMPERATURE);

    private static float sTempCorrectionDegC = 0.0f;

    private final TemperatureCapability mCap;

    private StdValue.Known mValue;

    private Data mData;

    //
    // Ctor
    //

    public StdTemperatureProcessor(@NonNull Parent parent, @NonNull TemperatureCapability cap) {
        super(parent);
        mCap = cap;

        // Polling with count 0 takes a reading right away if data exists, because 0 % 5 == 0.
        checkNewData(0);
    }

    //
    // StdProcessor
    //

    @Nullable
    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        // Returns Waiting for temperature until the first reading, and null for any other data
        // type.
        if (defn.getCruxDataType() == CruxDataType.TEMPERATURE) {
            if (mValue != null) {
                return mValue;
            }
            return StdValue.Waiting(defn);
        }
        return null;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    @CallSuper
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        checkNewData(pollCount);
    }

    //
    // Internals
    //

    private void checkNewData(long pollCount) {
        Data data = mCap.getTemperatureData();
        if (data == null) {
            return;
        }

        // Only update every fifth poll
        final int COUNT = 5;
        // For example, polls 0, 5 and 10 update, while polls 1 to 4 keep the previous value.
        boolean updateNow = (pollCount % COUNT) == 0;

        if (!updateNow) {
            return;
        }

        final long timeMs = TimeInstant.nowMs();

        // The correction is added in degrees Celsius; for example, a reading of 20.0 with a
        // correction of -1.5 gives 18.5.
        float degC = (float) data.getTemperature().asDegreesCelsius() + sTempCorrectionDegC;

        mValue = StdValue.Known(TEMP_DEFN, timeMs, degC);
        notifyInstantData(CruxDataType.TEMPERATURE, timeMs, degC);

        mData = data;
    }

    /**
     * The new offset applies to later readings in every instance; values already stored keep the
     * old offset until the next update.
     */
    public static void setTempCorrectionDegC(float tempCorrectionDegC) {
        Log.i(TAG, "setTempCorrectionDegC", tempCorrectionDegC);
        sTempCorrectionDegC = tempCorrectionDegC;
    }
}
