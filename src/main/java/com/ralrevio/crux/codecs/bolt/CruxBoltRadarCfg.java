/*
 * Wraps a native alert configuration: a master alert switch plus switches for sound, on-screen,
 * top-LED and left-LED alerts. Each switch is read and written straight through to the native
 * object. The constructor and encode first check that the native library is loaded, but decode and
 * the switch accessors do not. encode returns the compact byte form read back from the first
 * response's array, and decode fills the object from such bytes.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

public class CruxBoltRadarCfg extends CruxObject {

    private static final String TAG = "CruxBoltRadarCfg";

    public CruxBoltRadarCfg() {
        // When the library is unavailable, no native object is created and this constructor never
        // initializes the handle.
        if (!checkLoadCrux()) {
            return;
        }
        long obj = create_cpp_obj();
        initCppObj(obj);
    }

    /**
     * Decodes from the given compact binary encoding and returns true if decoding succeeded.
     */
    public boolean decode(byte[] data) {
        // Passes the whole array as data[0..length). A null array throws NullPointerException.
        return decode(mCppObj, data, data.length);
    }

    /**
     * @return the compact binary encoding of this object or null on error.
     */
    public byte[] encode() {
        // Returns null when the library is unavailable. This is the same value returned for
        // missing responses, so callers cannot tell these cases apart.
        if (!checkLoadCrux()) {
            return null;
        }

        encode(mCppObj);
        // The bytes are read back from response 0 and from its array under the empty name, and
        // each missing step is logged before null is returned.
        CruxResponse cruxResponse = getCruxResponse(0);
        if (cruxResponse == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }

        CruxResponseArray cruxResponseArray = cruxResponse.getArray("");
        if (cruxResponseArray == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return cruxResponseArray.asByteArray();
    }

    public boolean isAlertsEnabled() {
        return is_alerts_enabled(mCppObj);
    }

    public void setAlertsEnabled(boolean alertsEnabled) {
        set_alerts_enabled(mCppObj, alertsEnabled);
    }

    public boolean isAlertSoundsEnabled() {
        return is_alert_sounds_enabled(mCppObj);
    }

    public void setAlertSoundsEnabled(boolean alertSoundsEnabled) {
        set_alert_sounds_enabled(mCppObj, alertSoundsEnabled);
    }

    public boolean isAlertsOnScreenEnabled() {
        return is_alerts_on_screen_enabled(mCppObj);
    }

    public void setAlertsOnScreenEnabled(boolean alertsOnScreenEnabled) {
        set_alerts_on_screen_enabled(mCppObj, alertsOnScreenEnabled);
    }

    public boolean isAlertsOnTopLedsEnabled() {
        return is_alerts_on_top_leds_enabled(mCppObj);
    }

    public void setAlertsOnTopLedsEnabled(boolean alertsOnTopLedsEnabled) {
        set_alerts_on_top_leds_enabled(mCppObj, alertsOnTopLedsEnabled);
    }

    public boolean isAlertsOnLeftLedsEnabled() {
        return is_alerts_on_left_leds_enabled(mCppObj);
    }

    public void setAlertsOnLeftLedsEnabled(boolean alertsOnLeftLedsEnabled) {
        set_alerts_on_left_leds_enabled(mCppObj, alertsOnLeftLedsEnabled);
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long objAddr) {
        destroy_cpp_obj(objAddr);
    }

    @Override
    public String toString() {
        // Returns fixed text and reads no native state, so calling it never touches the native
        // object.
        return "CruxBoltRadarCfg []";
    }

    //////////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long objAddr);

    private native boolean is_alerts_enabled(long objAddr);

    private native void set_alerts_enabled(long objAddr, boolean enabled);

    private native boolean is_alert_sounds_enabled(long objAddr);

    private native void set_alert_sounds_enabled(long objAddr, boolean enabled);

    private native boolean is_alerts_on_screen_enabled(long objAddr);

    private native void set_alerts_on_screen_enabled(long objAddr, boolean enabled);

    private native boolean is_alerts_on_top_leds_enabled(long objAddr);

    private native void set_alerts_on_top_leds_enabled(long objAddr, boolean enabled);

    private native boolean is_alerts_on_left_leds_enabled(long objAddr);

    private native void set_alerts_on_left_leds_enabled(long objAddr, boolean enabled);

    /**
     * Decodes from the given compact binary encoding data[0..datalen) and returns true if
     * decoding succeeded.
     */
    private native boolean decode(long objAddr, byte[] data, int datalen);

    private native void encode(long objAddr);

}
