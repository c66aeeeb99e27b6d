/*
 * Each getter and setter forwards straight to a native call on the pointer the object was built
 * with. Nothing is cached on the Java side, so a value read always reflects the native
 * configuration at that moment.
 */
package com.ralrevio.crux.product_specific.headwind;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

/**
 * Configuration of a Headwind fan: the heart rate ceilings of its four heart rate driven speed
 * steps and its speed range in mm/s. Java side of a native configuration, which this object owns;
 * changes are sent to the fan with CruxSensor.headwind_sendSetValuePtr.
 */
public class CruxHeadwindCfg extends CruxObject {

    private static final String TAG = "CruxHeadwindCfg";

    /**
     * Takes ownership of cObj. The native object is released through onDestroyCppObj, so the
     * caller must not free it or give it a second owner.
     */
    public CruxHeadwindCfg(long cObj) {
        initCppObj(cObj);
    }

    /**
     * Hands out the raw pointer for sending. It stays owned by this object and is valid only until
     * this object is destroyed.
     */
    public long getCObj() {
        return mCppObj;
    }

    /**
     * @return the heart rate in bpm up to which fan speed step 1 applies
     */
    public int getHrCeiling1() {
        return get_hr_ceiling_1(mCppObj);
    }

    public void setHrCeiling1(int hrBpm) {
        set_hr_ceiling_1(mCppObj, hrBpm);
    }

    /**
     * @return the heart rate in bpm up to which fan speed step 2 applies
     */
    public int getHrCeiling2() {
        return get_hr_ceiling_2(mCppObj);
    }

    public void setHrCeiling2(int hrBpm) {
        set_hr_ceiling_2(mCppObj, hrBpm);
    }

    /**
     * @return the heart rate in bpm up to which fan speed step 3 applies
     */
    public int getHrCeiling3() {
        return get_hr_ceiling_3(mCppObj);
    }

    public void setHrCeiling3(int hrBpm) {
        set_hr_ceiling_3(mCppObj, hrBpm);
    }

    /**
     * @return the heart rate in bpm up to which fan speed step 4 applies
     */
    public int getHrCeiling4() {
        return get_hr_ceiling_4(mCppObj);
    }

    public void setHrCeiling4(int hrBpm) {
        // Each setter changes one native field without checking it against the other ceilings.
        set_hr_ceiling_4(mCppObj, hrBpm);
    }

    /**
     * @return the lowest fan speed in mm/s
     */
    public int getSensorSpeedMin() {
        // Pairs with setSensorMinSpeedMms despite the different name; both go through the native
        // min_speed_mms accessors.
        return get_sensor_min_speed_mms(mCppObj);
    }

    /**
     * @return the highest fan speed in mm/s
     */
    public int getSensorSpeedMax() {
        return get_sensor_max_speed_mms(mCppObj);
    }

    public void setSensorMinSpeedMms(int speedMms) {
        set_sensor_min_speed_mms(mCppObj, speedMms);
    }

    public void setSensorMaxSpeedMms(int speedMms) {
        set_sensor_max_speed_mms(mCppObj, speedMms);
    }

    @NonNull
    @Override
    public String toString() {
        // Makes six native calls, so the values shown are read now, not at construction; it needs
        // a live native object.
        return "CruxHeadwindCfg [hr=" + getHrCeiling1() + "," + getHrCeiling2() + "," + getHrCeiling3() + ","
                + getHrCeiling4() + " speed=" + getSensorSpeedMin() + ".." + getSensorSpeedMax() + "mm/s]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy(cppObj);
    }

    private static native void destroy(long cObj);

    private static native int get_hr_ceiling_1(long cObj);
    private static native void set_hr_ceiling_1(long cObj, int value);
    private static native int get_hr_ceiling_2(long cObj);
    private static native void set_hr_ceiling_2(long cObj, int value);
    private static native int get_hr_ceiling_3(long cObj);
    private static native void set_hr_ceiling_3(long cObj, int value);
    private static native int get_hr_ceiling_4(long cObj);
    private static native void set_hr_ceiling_4(long cObj, int value);

    private static native int get_sensor_min_speed_mms(long cObj);

    private static native int get_sensor_max_speed_mms(long cObj);

    private static native void set_sensor_min_speed_mms(long cObj, int value);

    private static native void set_sensor_max_speed_mms(long cObj, int value);
}
