/*
 * Opens a FIT file by path in a native parser object, then exposes workout-level results: app
 * token, workout name, per-device battery, serial number and software version, FTP, UTC offset,
 * sessions, the workout period and values keyed by CruxDefn. Parsing happens only in parseAll;
 * every getter just queries the native object through mCppObj. Session and workout periods come
 * back as CruxWorkoutPeriod wrappers around native handles, or null when the handle is 0.
 */
package com.ralrevio.crux.fit;

import android.text.TextUtils;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;

public class CruxFitWorkoutDetailsScreenParser extends CruxObject {

    private static final String TAG = "CruxFitWorkoutDetailsScreenParser";

    public CruxFitWorkoutDetailsScreenParser(String fit_file_path) {
        // The native parser is created from the path and owned by this instance; onDestroyCppObj
        // releases it with destroy_cpp_obj.
        initCppObj(create_cpp_obj(fit_file_path));
    }

    public void parseAll() {
        // This is the only call that runs the native parse; the getters below do not parse on
        // their own.
        parse_all(mCppObj);
    }

    //
    // Getters
    //

    public String getAppToken() {
        String appToken = get_app_token(mCppObj);
        // Empty or null native strings become null, so callers only need a null check;
        // getWorkoutName does the same.
        return TextUtils.isEmpty(appToken) ? null : appToken;
    }

    public String getWorkoutName() {
        String appToken = get_workout_name(mCppObj);
        return TextUtils.isEmpty(appToken) ? null : appToken;
    }

    public int getBatteryCharge(int deviceIndex, boolean isMaster) {
        // deviceIndex and isMaster are forwarded unchecked; the native layer decides what an
        // out-of-range index returns.
        return get_battery_charge(mCppObj, deviceIndex, isMaster);
    }

    public int getFtp() {
        return get_ftp(mCppObj);
    }

    public int getOutOfOrderMesgCount() {
        return get_out_of_order_mesg_count(mCppObj);
    }

    public long getSerialNumber(int deviceIndex) {
        return get_serial_number(mCppObj, deviceIndex);
    }

    public CruxWorkoutPeriod getSession(int sessionNum) {
        long cppObj = get_session(mCppObj, sessionNum);
        // A native handle of 0 means no such session and maps to null; otherwise the handle is
        // wrapped with false as the second constructor argument.
        return cppObj != 0 ? new CruxWorkoutPeriod(cppObj, false) : null;
    }

    public int getSessionCount() {
        return get_session_count(mCppObj);
    }

    public int getSwVersion(int deviceIndex) {
        return get_sw_version(mCppObj, deviceIndex);
    }

    public int getUtcOffsetSec() {
        return get_utc_offset_sec(mCppObj);
    }

    public double getValue(CruxDefn defn, double defaultValue) {
        // The definition is packed into an int with encode32, and defaultValue is passed to native
        // along with that key.
        return get_value(mCppObj, defn.encode32(), defaultValue);
    }

    public CruxWorkoutPeriod getWorkout() {
        long cppObj = get_workout(mCppObj);
        // Uses the same 0-to-null mapping as getSession.
        return cppObj != 0 ? new CruxWorkoutPeriod(cppObj, false) : null;
    }

    public int getWorkoutNum() {
        return get_workout_num(mCppObj);
    }


    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(mCppObj);
    }

//
// Private
//

    private native long create_cpp_obj(String path);

    private native void destroy_cpp_obj(long cppObj);

    private native void parse_all(long cppObj);

    private native String get_app_token(long cppObj);

    private native String get_workout_name(long cppObj);

    private native int get_battery_charge(long cppObj, int deviceIndex, boolean isMaster);

    private native int get_ftp(long cppObj);

    private native int get_out_of_order_mesg_count(long cppObj);

    private native long get_serial_number(long cppObj, int deviceIndex);

    private native long get_session(long cppObj, int sessionNum);

    private native int get_session_count(long cppObj);

    private native int get_sw_version(long cppObj, int deviceIndex);

    private native int get_utc_offset_sec(long cppObj);

    private native double get_value(long cppObj, int defn, double defaultValue);

    private native long get_workout(long cppObj);

    private native int get_workout_num(long cppObj);

}
