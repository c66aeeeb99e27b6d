/*
 * Java handle for a native interpolator: the constructor creates the native object, and the add
 * and reset methods forward samples and commands to it through mCppObj. Results come back through
 * putCruxResponseDouble4, which unpacks them and hands them to the subclass's onInterpolatedValue.
 * onDestroyCppObj frees the native object.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.crux.CruxObject;

public abstract class CruxInterpolator extends CruxObject {

    private static final String TAG = "CruxInterpolator";

    protected abstract void onInterpolatedValue(long recent_timeMs, double endValue, double velocity);

    public CruxInterpolator(int recent_value_timeMs_int, long recent_value) {
        super();
        initCppObj(create_cpp_obj(recent_value_timeMs_int, recent_value));
    }

    public int add(long timeMs, double value) {
        return add(mCppObj, timeMs, value);
    }

    public void add_Dt_Dy(long dt, double dy) {
        add_Dt_Dy(mCppObj, dt, dy);
    }
    
    public void add_Dy(long dt, double dy) {
        add_Dy(mCppObj, dt, dy);
    }

    public boolean isInitialized() {
        return isInitialized(mCppObj);
    }

    public void reset() {
        reset(mCppObj);
    }

    /**
     * Seeds the new interpolator with one sample, based_on at from_timeMs, right after the native
     * object is created.
     */
    public CruxInterpolator(int recent_value_timeMs_int, long recent_value, double based_on, long from_timeMs) {
        this(recent_value_timeMs_int, recent_value);
        add(from_timeMs, based_on);
    }

    @Override
    protected void onDestroyCppObj(long ptr) {
        destroy_cpp_obj(ptr);
    }

    /**
     * param1 is cast to a whole-millisecond end time, param3 is the end value and param4 the
     * velocity. flags and param2 are ignored, and the method always returns 0.
     */
    @Override
    public int putCruxResponseDouble4(int flags, double param1, double param2, double param3, double param4) {
        long end_timeMs = (long)param1;
        double end_value = param3;
        double velocity = param4;
        
        onInterpolatedValue(end_timeMs, end_value, velocity);

        return 0;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private native long create_cpp_obj(int recent_value_timeMs_int, long recent_value);

    private native void destroy_cpp_obj(long ptr);

    private native int add(long cppObj, long timeMs, double value);
    
    private native void add_Dt_Dy(long cppObj, long dt, double dy);
    
    private native void add_Dy(long cppObj, long dt, double dy);

    private native void reset(long cppObj);

    private native boolean isInitialized(long cppObj);
}
