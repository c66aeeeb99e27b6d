/*
 * Wraps a native auto-spindown result packet behind the KickrAdvanced.AutoSpindownResult
 * interface. Raw native integers are scaled into floats: covariance is divided by 1000, and
 * temperature arrives in hundredths of a degree. The timestamp is derived once and then cached. If
 * checkLoadCrux fails, the constructor and destroy hook log and return without touching native
 * code.
 */
package com.ralrevio.crux.product_specific.advanced_trainer;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.crux.CruxObject;

/**
 * {@link KickrAdvanced.AutoSpindownResult} Crux implementation.
 */
public class CruxAutoSpindownResultsPacket extends CruxObject implements KickrAdvanced.AutoSpindownResult {

    private static final String TAG = "CruxAutoSpindownResultsPacket";

    @Override
    @NonNull
    protected String TAG() {
        return TAG;
    }

    private TimeInstant mTimestamp;

    public CruxAutoSpindownResultsPacket(long cCoreCruxData) {
        // On failure the object gets no native handle and mTimestamp stays null, so getTimestamp
        // will try again later.
        if (!checkLoadCrux()) {
            Log.e(TAG, "CruxAutoSpindownResultsPacket CRUX_NOT_OK");
            return;
        }

        long cppObj = create_cpp_obj_from_c_obj(cCoreCruxData);
        initCppObj(cppObj);

        TimeInstant sensorTimestamp = TimeInstant.fromMillisecondsSinceRef(get_timestamp(mCppObj));
        // The native value is subtracted from the current time. For example, nowMs of 10,000 and a
        // native value of 2,500 ms give a timestamp of 7,500 ms.
        mTimestamp = TimeInstant.fromMs(TimeInstant.nowMs() - sensorTimestamp.asMillisecondsSinceRef());
    }

    //********************************************************************************************
    // AutoSpinDownResults Methods
    //********************************************************************************************

    @NonNull
    @Override
    public TimeInstant getTimestamp() {
        // Returning the cached value keeps the timestamp fixed; recomputing would shift it forward
        // as the clock advances.
        if (mTimestamp != null) {
            return mTimestamp;
        }

        TimeInstant sensorTimestamp = TimeInstant.fromMillisecondsSinceRef(get_timestamp(mCppObj));
        mTimestamp = TimeInstant.fromMs(TimeInstant.nowMs() - sensorTimestamp.asMillisecondsSinceRef());
        return mTimestamp;
    }

    @Override
    @FloatRange(from = 0.0f)
    public float getSpindownTimeMs() {
        return (float) get_spindown_time_ms(mCppObj);
    }

    @Override
    @FloatRange(from = 0.0f)
    public float getCovarianceMatrix() {
        // The native value is in thousandths, so 1234 becomes 1.234.
        return ((float) get_covariance_matrix(mCppObj) / 1000.0f);
    }

    @Override
    public float getTemperatureC() {
        // The native value is in hundredths of a degree, so 2150 becomes 21.5 °C.
        return ((float) get_temperature_c_100(mCppObj) / 100.0f);
    }

    @NonNull
    @Override
    public Kickr.BikeTrainerMode getTrainerMode() {
        Kickr.BikeTrainerMode mode = Kickr.BikeTrainerMode.fromCode(get_bike_trainer_mode(mCppObj));
        // fromCode can return null for a code it does not know. Falling back to NONE keeps the
        // @NonNull contract.
        return mode != null ? mode : Kickr.BikeTrainerMode.NONE;
    }

    @NonNull
    @Override
    public String toString() {
        // Calling getTimestamp here can fill the timestamp cache as a side effect.
        return "CruxAutoSpindownResultsPacket[ " + getTimestamp() + " | " + getSpindownTimeMs() + " | " + getCovarianceMatrix() + " | " + getTemperatureC() + " | " + getTrainerMode().toString() +" ]";
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // If the library is not loaded, the native free is skipped and only an error is logged.
        if (!checkLoadCrux()) {
            Log.e(TAG, "onDestroyCppObj CRUX_NOT_OK");
            return;
        }

        destroy_cpp_obj(cppObj);
    }

    private native long create_cpp_obj_from_c_obj(long cppObj);

    private native void destroy_cpp_obj(long cppObj);

    private native long get_timestamp(long cppObj);

    private native long get_spindown_time_ms(long cppObj);

    private native long get_covariance_matrix(long cppObj);

    private native long get_temperature_c_100(long cppObj);

    private native int get_bike_trainer_mode(long cppObj);
}
