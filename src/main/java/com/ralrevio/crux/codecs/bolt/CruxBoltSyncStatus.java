/*
 * Wraps a native object that records sync progress over HTTP and BLE: for each, a state, a last
 * result and a last sync time, plus a count of authenticated providers. Every public method calls
 * checkLoadCrux first. If that returns false, the method returns 0, false or null, or does
 * nothing, without touching mCppObj. Times are kept in native code as int seconds and exposed here
 * in milliseconds. encode and decode move the whole object to and from bytes.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus.CruxBoltSyncResult;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus.CruxBoltSyncState;

/**
 * A CrUX object which describes the bolt sync status.
 */
public class CruxBoltSyncStatus extends CruxObject {

    private static final String TAG = "CruxBoltSyncStatus";

    public CruxBoltSyncStatus() {
        // When the check fails, no native object is created here. Unlike CruxBoltSensorStatus,
        // this class relies on CruxObject's own initCppObj.
        if (!checkLoadCrux()) return;
        initCppObj(create_cpp_obj());
    }
    
    public boolean decode(byte[] data) {
    	if (!checkLoadCrux()) return false;
        // A null array throws NullPointerException when its length is read.
        return decode(mCppObj, data, data.length);
    }

    public byte[] encode() {
    	if (!checkLoadCrux()) return null;
        // The native encode returns nothing here. The bytes are read from the unnamed array of the
        // response at index 0, and null is returned, with an error logged, if either is missing.
        encode(mCppObj);
        CruxResponse crux_rsp = getCruxResponse(0);
        if (crux_rsp == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }
        CruxResponseArray crux_rsp_array = crux_rsp.getArray("");
        if (crux_rsp_array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return crux_rsp_array.asByteArray();
    }

    public int getAuthenticatedProviderCount() {
    	// When the library is not loaded, the result is 0, which cannot be told apart from a real
    	// count of 0.
    	if (!checkLoadCrux()) return 0;
    	return get_authenticated_provider_count(mCppObj);
    }

    public void setAuthenticatedProviderCount(int in_count) {
    	if (!checkLoadCrux()) return;
        set_authenticated_provider_count(mCppObj, in_count);
    }

    public int getBtleLastSyncResult() {
    	if (!checkLoadCrux()) return 0;
        return get_last_btle_sync_result(mCppObj);
    }

    public void setBtleLastSyncResult(int in_result) {
    	if (!checkLoadCrux()) return;
        set_last_btle_sync_result(mCppObj, in_result);
    }

    public long getBtleLastSyncTimeMs() {
    	if (!checkLoadCrux()) return 0;
    	// Multiplying by 1000L makes the product a long: 3,000,000 seconds gives 3,000,000,000 ms,
    	// which is past the int maximum of 2,147,483,647.
    	return get_last_btle_sync_abs_time_sec(mCppObj) * 1000L;
    }

    public void setBtleLastSyncTimeMs(long in_time_ms) {
    	if (!checkLoadCrux()) return;
    	// Divides before casting, so sub-second precision is dropped: 12,345 ms is stored as 12 s
    	// and read back as 12,000 ms. A second count beyond the int range wraps when it is cast.
    	set_last_btle_sync_abs_time_sec(mCppObj, (int) (in_time_ms / 1000L));
    }

    public int getBtleSyncState() {
    	if (!checkLoadCrux()) return 0;
        return get_btle_sync_state(mCppObj);
    }

    public void setBtleSyncState(int in_state) {
    	if (!checkLoadCrux()) return;
        set_btle_sync_state(mCppObj, in_state);
    }

    public long getHttpLastSyncTimeMs() {
    	if (!checkLoadCrux()) return 0;
    	// Uses the same long multiplication as getBtleLastSyncTimeMs, so the millisecond value
    	// does not overflow int.
    	return get_last_http_sync_abs_time_sec(mCppObj) * 1000L;
    }

    public int getHttpLastSyncResult() {
    	if (!checkLoadCrux()) return 0;
        return get_last_http_sync_result(mCppObj);
    }

    public void setHttpLastSyncResult(int in_result) {
    	if (!checkLoadCrux()) return;
        set_last_http_sync_result(mCppObj, in_result);
    }

    public int getHttpSyncState() {
    	if (!checkLoadCrux()) return 0;
        return get_http_sync_state(mCppObj);
    }

    public void setHttpSyncState(int in_state) {
    	if (!checkLoadCrux()) return;
        set_http_sync_state(mCppObj, in_state);
    }

    public void setHttpLastSyncTimeMs(long in_time_ms) {
    	if (!checkLoadCrux()) return;
    	// Truncates to whole seconds in the same way as setBtleLastSyncTimeMs.
    	set_last_http_sync_abs_time_sec(mCppObj, (int) (in_time_ms / 1000L));
    }

    @Override
    public String toString() {
        // Each getter makes its own native call, and the state and result codes are turned into
        // names by the cruxjni helpers.
        return "CruxBoltSyncStatus [http=" + CruxBoltSyncState.toString(getHttpSyncState()) +
                " btle=" + CruxBoltSyncState.toString(getBtleSyncState()) +
                " count=" + getAuthenticatedProviderCount() +
                " httpLastSyncResult=" + CruxBoltSyncResult.toString(getHttpLastSyncResult()) +
                " btleLastSyncResult=" + CruxBoltSyncResult.toString(getBtleLastSyncResult()) +
                " httpLastSyncTimeMs=" + getHttpLastSyncTimeMs() +
                " btleLastSyncTimeMs=" + getBtleLastSyncTimeMs() +
                "]";
    }

    // ================================================================================
    // Native Methods
    // ================================================================================

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object for the handle that CruxObject passes in.
        destroy_cpp_obj(cppObj);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native void encode(long cppObj);

    private native boolean decode(long cppObj, byte[] data, int data_length);

    private native int get_authenticated_provider_count(long cppObj);
    private native void set_authenticated_provider_count(long cppObj, int in_count);

    /**
     * Times cross the native boundary as int seconds; the public getters and setters convert them
     * to and from milliseconds.
     */
    private native int get_last_btle_sync_abs_time_sec(long cppObj);
    private native void set_last_btle_sync_abs_time_sec(long cppObj, int in_time_sec);

    private native int get_last_btle_sync_result(long cppObj);
    private native void set_last_btle_sync_result(long cppObj, int in_result);

    private native int get_btle_sync_state(long cppObj);
    private native void set_btle_sync_state(long cppObj, int in_state);

    private native int get_last_http_sync_abs_time_sec(long cppObj);
    private native void set_last_http_sync_abs_time_sec(long cppObj, int in_time_sec);

    private native int get_last_http_sync_result(long cppObj);
    private native void set_last_http_sync_result(long cppObj, int in_result);

    private native int get_http_sync_state(long cppObj);
    private native void set_http_sync_state(long cppObj, int in_state);

}
