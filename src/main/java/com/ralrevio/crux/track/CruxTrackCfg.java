/*
 * Links a native CRUX configuration object to an app subclass in both directions. The constructor
 * creates the native object and passes its handle to initCppObj. After that, the package-level
 * getters and setters forward to that object by group and id. The native side calls back through
 * the private FromCrux methods, which check the Java override maps for numbers and strings before
 * falling through to the abstract on hooks. Every native call is guarded by checkLoadCrux, so when
 * that fails, reads return fallbacks and writes do nothing.
 */
package com.ralrevio.crux.track;

import android.text.TextUtils;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.util.HashMap;
import java.util.Map;

public abstract class CruxTrackCfg extends CruxObject {

	private static final String TAG = "CruxTrackCfg";

	/** String values returned to CRUX in place of onGetValueStr */
	private final Map<Integer, String> mStrOverrides = new HashMap<>();
	
	/** Numeric values returned to CRUX in place of onGetValueNum */
	private final Map<Integer, Float> mNumOverrides = new HashMap<>();

	public CruxTrackCfg() {
		// When checkLoadCrux fails, no handle is created, and the other methods then skip their
		// native calls.
		if (checkLoadCrux()) {
			initCppObj(create_cpp_obj());
		}
	}
	
	public void clearAllAppProfileValues() {
        if (checkLoadCrux()) {
            clear_cached_app_profile_values(mCppObj);
        }
	}

    public void clearCachedValue(int group, int index) {
        if (checkLoadCrux()) {
            clear_cached_value(mCppObj, group, index);
        }
    }
	
	public long getCObj() {
		// Returns 0 when checkLoadCrux fails.
		return checkLoadCrux() ? get_c_obj(mCppObj) : 0;
	}
	
	/**
	 * Overrides the value returned to CRUX by onGetValueNum.
	 */
	public void setOverride(int cruxEnumGroup, int cruxEnumId, float value) {
		// Example: group 3 and id 42 give key 300042; a later call with the same key replaces the
		// stored value.
		int id = getOverrideKey(cruxEnumGroup, cruxEnumId);
		mNumOverrides.put(id, value);
	}
	
	/**
	 * Overrides the value returned to CRUX by onGetValueStr.
	 */
	public void setOverride(int cruxEnumGroup, int cruxEnumId, String value) {
		int id = getOverrideKey(cruxEnumGroup, cruxEnumId);
		// Storing null makes the lookup in onGetValueStrFromCrux miss, so the abstract
		// onGetValueStr answers instead.
		mStrOverrides.put(id, value);
	}
	
	@Override
	protected void onDestroyCppObj(long cppObj) {
		if (checkLoadCrux()) {
			destroy_cpp_obj(cppObj);
		}
	}
	
	/*package*/ float getValueNum(int cruxEnumGroup, int cruxEnumId) {
	    // Reads the native value directly, bypassing mNumOverrides; it returns Float.MAX_VALUE
	    // when checkLoadCrux fails.
	    return checkLoadCrux() ? get_value_num(mCppObj, cruxEnumGroup, cruxEnumId) : Float.MAX_VALUE;
	}
	
    /*package*/ long getValuePtr(int cruxEnumGroup, int cruxEnumId) {
    	return checkLoadCrux() ? get_value_ptr(mCppObj, cruxEnumGroup, cruxEnumId) : 0;
    }
	
	/*package*/ String getValueStr(int cruxEnumGroup, int cruxEnumId) {
		if (!checkLoadCrux()) {
			return null;
		}
		String value = get_value_str(mCppObj, cruxEnumGroup, cruxEnumId);
		// empty strings are reported as no value
		return TextUtils.isEmpty(value) ? null : value;
    }
	
	/*package*/ void setValueNum(int cruxEnumGroup, int cruxEnumId, float value) {
		if (checkLoadCrux()) {
			set_value_num(mCppObj, cruxEnumGroup, cruxEnumId, value);
		}
	}
	
	/*package*/ void setValueStr(int cruxEnumGroup, int cruxEnumId, String value) {
		if (checkLoadCrux()) {
			set_value_str(mCppObj, cruxEnumGroup, cruxEnumId, value);
		}
	}

    // Called via CRUX

	@SuppressWarnings("unused")
	private float onGetValueNumFromCrux(int cruxEnumGroup, int cruxEnumId) {
        // An override stored through setOverride takes precedence over the subclass; without one,
        // the call falls through to onGetValueNum.
        int overrideKey = getOverrideKey(cruxEnumGroup, cruxEnumId);
        Float override = mNumOverrides.get(overrideKey);
        if (override != null)
            return override.floatValue();
		return onGetValueNum(cruxEnumGroup, cruxEnumId);
	}
	
	@SuppressWarnings("unused")
    private long onGetValuePtrFromCrux(int cruxEnumGroup, int cruxEnumId) {
        // Pointer requests have no override map, so they always go straight to onGetValuePtr.
        return onGetValuePtr(cruxEnumGroup, cruxEnumId);
    }

    @SuppressWarnings("unused")
	private String onGetValueStrFromCrux(int cruxEnumGroup, int cruxEnumId) {
        int overrideKey = getOverrideKey(cruxEnumGroup, cruxEnumId);
        String override = mStrOverrides.get(overrideKey);
        if (override != null)
            return override;
        return onGetValueStr(cruxEnumGroup, cruxEnumId);
	}

	@SuppressWarnings("unused")
	private void onSetValueNumFromCrux(int cruxEnumGroup, int cruxEnumId, float value) {
		onSetValueNum(cruxEnumGroup, cruxEnumId, value);
	}

	@SuppressWarnings("unused")
    private boolean onSetValuePtrFromCrux(int cruxEnumGroup, int cruxEnumId, long clonedCObj) {
        // A zero handle is logged and answered with false without calling onSetValuePtr, so
        // subclasses never receive 0.
        if (clonedCObj == 0) {
        	Log.e(TAG, "onSetValuePtrFromCrux clonedCObj is 0");
            return false;
        } else {
            return onSetValuePtr(cruxEnumGroup, cruxEnumId, clonedCObj);
        }
    }

	@SuppressWarnings("unused")
    private void onSetValueStrFromCrux(int cruxEnumGroup, int cruxEnumId, String value) {
        // A null string from the native side is logged and dropped, so onSetValueStr never
        // receives null.
        if (value == null) {
            Log.e(TAG, "onSetValueStrFromCrux no value", cruxEnumId);
        } else {
            onSetValueStr(cruxEnumGroup, cruxEnumId, value);
        }
    }
    
	// Implemented by the app

	/**
	 * CRUX has requested a numeric value.
	 */
	public abstract float onGetValueNum(int cruxEnumGroup, int cruxEnumId);

	protected abstract long onGetValuePtr(int cruxEnumGroup, int cruxEnumId);

	protected abstract String onGetValueStr(int cruxEnumGroup, int cruxEnumId);
	

	protected abstract void onSetValueNum(int cruxEnumGroup, int cruxEnumId, float value);
	protected abstract boolean onSetValuePtr(int cruxEnumGroup, int cruxEnumId, long cObj);
	protected abstract void onSetValueStr(int cruxEnumGroup, int cruxEnumId, String value);


    @Override
    protected String TAG() {
        return TAG;
    }

	private static int getOverrideKey(int cruxEnumGroup, int cruxEnumId) {
		// Keys stay distinct for each group and id pair only while ids lie between 0 and 99999 and
		// the product fits in an int.
		return cruxEnumGroup * 100000 + cruxEnumId;
	}
	
	private native long create_cpp_obj();
	private native void destroy_cpp_obj(long cppObj);
	private native long  get_c_obj       (long cpp_obj);	
	private native float get_value_num   (long cpp_obj, int cruxEnumGroup, int cruxEnumId);
    private native long get_value_ptr   (long cpp_obj, int cruxEnumGroup, int cruxEnumId);
    private native String get_value_str   (long cpp_obj, int cruxEnumGroup, int cruxEnumId);
    private native void  set_value_num   (long cpp_obj, int cruxEnumGroup, int cruxEnumId, float value);
    private native void  set_value_str   (long cpp_obj, int cruxEnumGroup, int cruxEnumId, String value);
    private native void clear_cached_app_profile_values(long cppObj);
    private native void clear_cached_value(long cppObj, int cruxEnumGroup, int cruxEnumId);
}
