/*
 * Stand-in for the Capacitor Android runtime (npm @capacitor/android; its source needs
 * androidx.webkit and its own resources, which this build does not have): one call from
 * JavaScript to a plug-in method, with its arguments. There is no JavaScript side here, so the
 * call keeps its outcome (the resolved data or the reject message); it is settled once.
 */
package com.getcapacitor;

public class PluginCall {

    private final String mCallbackId;
    private final JSObject mData;

    private boolean mSettled;
    private JSObject mResult;
    private String mErrorMessage;

    public PluginCall(String callbackId, JSObject data) {
        mCallbackId = callbackId;
        mData = data != null ? data : new JSObject();
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    public Integer getInt(String name) {
        return getInt(name, null);
    }

    /** The argument as an integer, or the default when it is missing or not a number. */
    public Integer getInt(String name, Integer defaultValue) {
        Object value = mData.opt(name);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : defaultValue;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    /** The argument as a string, or the default when it is missing or not a string. */
    public String getString(String name, String defaultValue) {
        Object value = mData.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The argument as a boolean, or the default when it is missing or not a boolean. */
    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = mData.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public synchronized void resolve(JSObject data) {
        if (mSettled) {
            return;
        }
        mSettled = true;
        mResult = data;
    }

    public synchronized void reject(String message) {
        if (mSettled) {
            return;
        }
        mSettled = true;
        mErrorMessage = message;
    }

    @Override
    public synchronized String toString() {
        return "PluginCall{" + mCallbackId + " " + mData
                + (mResult != null ? " resolved " + mResult : mErrorMessage != null ? " rejected " + mErrorMessage : "") + "}";
    }
}
