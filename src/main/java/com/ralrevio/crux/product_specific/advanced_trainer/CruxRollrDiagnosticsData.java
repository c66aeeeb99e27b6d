/*
 * Wraps a native Rollr diagnostics record with several parts: a startup count, a wheel revolution
 * count, time spent in each of eight power bands, and ten event slots. Power bands are chosen by
 * index with the nested CruxRollrDiagnosticsDataPowerLevel constants 0 to 7. Events are exposed as
 * lightweight CruxRollrDiagnosticsEvent views that read the native slot only when a getter is
 * called. As in other Crux wrappers, the constructor and destroy hook do nothing but log when
 * checkLoadCrux fails.
 */
package com.ralrevio.crux.product_specific.advanced_trainer;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Crux implementation for the Rollr diagnostics data.
 */
public class CruxRollrDiagnosticsData extends CruxObject {

    private static final String TAG = "CruxRollrDiagnosticsData";

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @NonNull
    @Override
    public String toString() {
        // Makes ten native reads: the startup count, the wheel revolutions, and all eight power
        // bands in index order.
        return "CruxRollrDiagnosticsData[StartupCount: " + getStartupCount()+
        " | WheelRevolutions: " + getWheelRevolutions()+
        " | TimeIn_001-100: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_001_TO_100) +
        " | TimeIn_101-200: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_101_TO_200) +
        " | TimeIn_201-300: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_201_TO_300) +
        " | TimeIn_301-400: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_301_TO_400) +
        " | TimeIn_401-500: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_401_TO_500) +
        " | TimeIn_501-1000: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_501_TO_1000)+
        " | TimeIn_1001-1500: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_1001_TO_1500)+
        " | TimeIn_1501+: " + getTimeAtPowerLevel(CruxRollrDiagnosticsDataPowerLevel.LEVEL_1501_PLUS)+
        " | ]";
    }

    public CruxRollrDiagnosticsData(long cppObjFromC) {
        // When this fails, no native handle is created and the getters run against whatever
        // mCppObj the base class holds.
        if (!checkLoadCrux()) {
            Log.e(TAG, "CruxRollrDiagnosticsData CRUX_NOT_OK");
            return;
        }

        long cppObj = create_cpp_obj_from_c_obj(cppObjFromC);
        initCppObj(cppObj);
    }

    public int getStartupCount() {
        return get_startup_count(mCppObj);
    }

    public long getWheelRevolutions() {
        return get_wheel_revolutions(mCppObj);
    }

    /**
     * The index should be one of the eight CruxRollrDiagnosticsDataPowerLevel constants. For
     * example, LEVEL_501_TO_1000 is 5 and picks the sixth band.
     */
    public long getTimeAtPowerLevel(@CruxRollrDiagnosticsDataPowerLevel.CruxRollrDiagnosticsDataPowerLevelEnum int index) {
        return get_time_at_power_level(mCppObj, index);
    }

    /**
     * Loops over the fixed slot range 0 to 9. getEvent returns non-null for every index in that
     * range, so the list always holds ten views, whatever the slots contain.
     */
    @NonNull
    public List<CruxRollrDiagnosticsEvent> getEvents() {
        List<CruxRollrDiagnosticsEvent> events = new ArrayList<>();
        for(int i = 0; i < 10; i++) {
            CruxRollrDiagnosticsEvent event = getEvent(i);
            if(event != null) {
                events.add(event);
            }
        }
        return events;
    }

    @Nullable
    private CruxRollrDiagnosticsEvent getEvent(final int index) {
        // Indices outside 0 to 9 produce null. Inside that range an anonymous view is returned at
        // once, without any native call.
        if (index >= 0 && index < 10) {
            // Each getter reads the outer mCppObj and the captured index at call time. A view
            // therefore reflects the native data when it is queried, and it must not be used after
            // the native object is destroyed.
            return new CruxRollrDiagnosticsEvent() {
                @Override
                public int getEventCode() {
                    return get_event_code(mCppObj, index);
                }

                @Override
                public long getEventData() {
                    return get_event_data(mCppObj, index);
                }

                @Override
                public int getStartupCount() {
                    return get_event_startup_count(mCppObj, index);
                }

                @Override
                public long getTimeSinceBoot() {
                    return get_event_time_since_boot(mCppObj, index);
                }
            };
        }
        return null;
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

    private native long get_wheel_revolutions(long cppObj);

    private native int get_startup_count(long cppObj);

    private native long get_time_at_power_level(long cppObj, int index);

    private native int get_event_code(long cppObj, int index);

    private native long get_event_data(long cppObj, int index);

    private native int get_event_startup_count(long cppObj, int index);

    private native long get_event_time_since_boot(long cppObj, int index);

    /**
     * Index values passed as the band argument of get_time_at_power_level. They run from 0 to 7 in
     * ascending order of the power range each name describes.
     */
    public static class CruxRollrDiagnosticsDataPowerLevel {
        public static final int LEVEL_001_TO_100 = 0;
        public static final int LEVEL_101_TO_200 = 1;
        public static final int LEVEL_201_TO_300 = 2;
        public static final int LEVEL_301_TO_400 = 3;
        public static final int LEVEL_401_TO_500 = 4;
        public static final int LEVEL_501_TO_1000 = 5;
        public static final int LEVEL_1001_TO_1500 = 6;
        public static final int LEVEL_1501_PLUS = 7;

        /**
         * Source-retention IntDef, so lint can flag getTimeAtPowerLevel calls whose argument is
         * not one of these eight constants.
         */
        @IntDef({
                LEVEL_001_TO_100,
                LEVEL_101_TO_200,
                LEVEL_201_TO_300,
                LEVEL_301_TO_400,
                LEVEL_401_TO_500,
                LEVEL_501_TO_1000,
                LEVEL_1001_TO_1500,
                LEVEL_1501_PLUS
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRollrDiagnosticsDataPowerLevelEnum {
        }

    }

    /**
     * The view returned by getEvent implements this, and each method maps to one native per-slot
     * getter.
     */
    public interface CruxRollrDiagnosticsEvent {

        int getEventCode();

        long getEventData();

        int getStartupCount();

        long getTimeSinceBoot();
    }
}
