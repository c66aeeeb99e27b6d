/*
 * Java front end for a native state machine that fetches GPS positioning-assistance files and
 * pushes them to a sensor. The constructor creates the native object; every later call passes its
 * handle, mCppObj, together with the current uptime. Setters and onPoll turn Java-side changes
 * into numbered events, and boolean values travel as 1 or 0. The native side answers through
 * request ids that arrive in the putCruxResponse overrides. These dispatch to the abstract client
 * callbacks and report each callback's success as 1 and failure as 0.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CruxBoltGpsPosAssistSm extends CruxObject {
    private static final String TAG = "CruxBoltGpsPosAssistSm";

    /**
     * Each request id is handled by the override matching the kind of value delivered: UP_TO_DATE
     * by the boolean handler, FETCH_FILE by the integer handler, and the two cancels plus the push
     * itself by the void handler.
     */
    static final int FETCH_FILE_REQUEST_ID = 1;            // Asynchronously request the client to fetch a file
    static final int FETCH_FILE_CANCEL_REQUEST_ID = 2;     // Asynchronously request the client to cancel fetching a file
    static final int PUSH_FILE_REQUEST_ID = 3;             // Asynchronously request the client to push a file
    static final int PUSH_FILE_CANCEL_REQUEST_ID = 4;      // Asynchronously request the client to cancel pushing a file
    static final int UP_TO_DATE_REQUEST_ID = 5;            // Asynchronously notify the client that the sensor is up-to-date

    public static class CruxBoltGpsPosAssistSmType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmTypeEnum {

        }

        /**
         * isSony counts every value except MEDIATEK_EPO as Sony, including numbers outside this
         * table.
         */
        public static final int MEDIATEK_EPO = 0;
        public static final int SONY_PA_7_DAY = 1;
        public static final int SONY_PA_3_DAY = 2;
        public static final int SONY_PA_14_DAY = 3;
        public static final int SONY_PA_3_14_DAY = 4;

        public static boolean isSony(@CruxBoltGpsPosAssistSmTypeEnum int type) {
            return !isEpo(type);
        }

        public static boolean isEpo(@CruxBoltGpsPosAssistSmTypeEnum int type) {
            return type == MEDIATEK_EPO;
        }

        public static String toString(@CruxBoltGpsPosAssistSmTypeEnum int gpsPosAssistSmType) {
            switch (gpsPosAssistSmType) {
                case MEDIATEK_EPO: return "MEDIATEK_EPO";
                case SONY_PA_7_DAY: return "SONY_PA_7_DAY";
                case SONY_PA_3_DAY: return "SONY_PA_3_DAY";
                case SONY_PA_14_DAY: return "SONY_PA_14_DAY";
                case SONY_PA_3_14_DAY: return "SONY_PA_3_14_DAY";
                default: return "";
            }
        }

    }

    public static class CruxBoltGpsPosAssistSmEvent {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmEventEnum {

        }

        /**
         * Only the int code reaches native code. ON_POLL carries no value, the availability,
         * connection and request events carry 1 or 0, the version events carry the version number,
         * and PUSH_OK carries wall-clock seconds.
         */
        public static final int ON_ENTRY 			                 = 0;
        public static final int ON_POLL                              = 1;
        public static final int NETWORK_AVAILABILITY_CHANGED         = 2;
        public static final int ON_CONNECTION_STATE_CHANGED          = 3;
        public static final int FETCH_FILE_OK                        = 4;
        public static final int FETCH_FILE_FAIL                      = 5;
        public static final int PUSH_OK                              = 6;
        public static final int PUSH_FAIL                            = 7;
        public static final int START_NOW                            = 8;
        public static final int ON_FILE_TRANSFER_PROGRESS 			 = 9;
        public static final int ON_GPS_POS_ASSIST_DATA_REQ_CHANGED   = 10;
        public static final int ON_HW_VERSION_CHANGED                = 11;
        public static final int ON_SW_VERSION_CHANGED                = 12;

    }

    public static class CruxBoltGpsPosAssistSmState {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmStateEnum {

        }

        /**
         * get_state returns one of these numbers, and getStateStr turns any other number into an
         * empty string.
         */
        public static final int READY      = 0;
        public static final int FETCH_FILE = 1;
        public static final int PUSH_FILE  = 2;
        public static final int RECOVERY   = 3;

        public static String getStateStr(int state) {
            switch (state) {
                case READY:      return "READY";
                case FETCH_FILE: return "FETCH_FILE";
                case PUSH_FILE:  return "PUSH_FILE";
                case RECOVERY:   return "RECOVERY";
                default:         return "";
            }
        }

    }

    //---------------------------------------------------------------------------------------
    // Native CruxObject methods
    //---------------------------------------------------------------------------------------

    private native long create_cpp_obj(long upTime, @CruxBoltGpsPosAssistSmType.CruxBoltGpsPosAssistSmTypeEnum int smType, int hwVersionSaved);
    private native void destroy_cpp_obj(long cppObj);

    private native int get_state(long cppObj);
    /**
     * Every native instance call takes the handle stored through initCppObj and an uptime in
     * milliseconds read at the moment of the call.
     */
    private native boolean handle_event(long cppObj, long upTime, @CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int event);

    private native boolean handle_event_with_string(long cppObj, long upTime, @CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int event, String str);
    private native boolean handle_event_with_int(long cppObj, long upTime, @CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int event, int value);

    /**
     * This is static, so the file name for a type can be looked up without constructing a state
     * machine.
     */
    private static native String get_lle_filename(@CruxBoltGpsPosAssistSmType.CruxBoltGpsPosAssistSmTypeEnum int smType);

    //---------------------------------------------------------------------------------------
    // Implemented by client
    //---------------------------------------------------------------------------------------

    protected abstract boolean onComplete(Boolean final_file_fetched);
    /**
     * Each callback returns true on success, which its response handler reports to native code as
     * 1, and false as 0.
     */
    protected abstract boolean onFetch(int cph_push_file_type);
    protected abstract boolean onFetchCancel();
    protected abstract boolean onPushFile(int cph_push_file_type, String local_path, String remote_path);
    protected abstract boolean onPushFileCancel();

    protected abstract boolean isNetworkAvailable();

    //---------------------------------------------------------------------------------------

    public CruxBoltGpsPosAssistSm(@CruxBoltGpsPosAssistSmType.CruxBoltGpsPosAssistSmTypeEnum int smType, int hwVersion) {
        // The native object receives the uptime at construction, the assistance type and the
        // hardware version. Its handle is passed to initCppObj and read back as mCppObj by every
        // later call.
        initCppObj(create_cpp_obj(getUpTimeMs(), smType, hwVersion));
    }

    public String getState() {
        // The native state number is converted to its name; an unrecognised number yields an empty
        // string.
        return CruxBoltGpsPosAssistSmState.getStateStr(get_state(mCppObj));
    }

    //---------------------------------------------------------------------------------------
    // API
    //---------------------------------------------------------------------------------------

    public boolean handleEvent(@CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int event) {
        return handle_event(mCppObj, getUpTimeMs(), event);
    }

    public boolean handleEventWithString(@CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int event, String str) {
        return handle_event_with_string(mCppObj, getUpTimeMs(), event, str);
    }

    public boolean handleEventWithInt(@CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int event, int value) {
        return handle_event_with_int(mCppObj, getUpTimeMs(), event, value);
    }

    //---------------------------------------------------------------------------------------

    public void onPoll() {
        // The event has no payload; the uptime added by handleEvent is the only new input it
        // carries.
        handleEvent(CruxBoltGpsPosAssistSmEvent.ON_POLL);
    }

    public void handleEventPushPosAssOk() {
        // This timestamp is wall-clock seconds from getTimeSec, unlike the uptime milliseconds
        // sent with every event. The native result is ignored.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.PUSH_OK, getTimeSec());           // Passes the current time in seconds
    }

    //---------------------------------------------------------------------------------------
    // Implementation
    //---------------------------------------------------------------------------------------

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object for the handle given by the base class.
        destroy_cpp_obj(cppObj);
    }

    @Override
    public int putCruxResponseBoolean(int requestId, String suffix, boolean result) {
        switch (requestId) {

            case UP_TO_DATE_REQUEST_ID:
                // The boolean is boxed and handed to onComplete as the final_file_fetched flag.
                return onComplete(result) ? 1 : 0;

            default:
                // Any other id is logged and answered with 0, the same value a failed callback
                // produces.
                Log.e(TAG, "putCruxResponseBoolean unhandled requestId", requestId);
                return 0;
        }
    }

	@Override
	public int putCruxResponseInteger(int requestId, String suffix, int responseCode) {
        switch (requestId) {

            case FETCH_FILE_REQUEST_ID:
                // The integer delivered with a fetch request is passed to onFetch as the push-file
                // type code.
                return onFetch(responseCode) ? 1 : 0;

            case PUSH_FILE_REQUEST_ID:
                // An integer for a push request goes to the base class and 0 is returned; the push
                // itself is started from putCruxResponseVoid.
                super.putCruxResponseInteger(requestId, suffix, responseCode);
                return 0;

            default:
                Log.e(TAG, "putCruxResponseInteger unhandled requestId", requestId);
                return 0;
        }
	}

	@Override
	public int putCruxResponseVoid(int requestId, String suffix) {
        switch (requestId) {

            case FETCH_FILE_CANCEL_REQUEST_ID:
                return onFetchCancel() ? 1 : 0;

            case PUSH_FILE_REQUEST_ID:
                // The void call carries no data, so the push details come from the response object
                // getCruxResponse returns for this id. If there is none, nothing is pushed and 0
                // is returned.
                CruxResponse response = getCruxResponse(PUSH_FILE_REQUEST_ID);
                if (response == null) {
                    Log.e(TAG, "putCruxResponseVoid unexpected missing PUSH_FILE_REQUEST_ID response");
                    return 0;
                }

                // A missing smType becomes 0 and the push still goes ahead, whereas a null path on
                // either side aborts with 0 before onPushFile runs.
                int type = response.getInteger("smType", 0);
                String localPath = response.getString("localPath");
                String remotePath = response.getString("remotePath");
                if (localPath == null || remotePath == null) {
                    Log.e(TAG, "putCruxResponseVoid unexpected missing PUSH_FILE_REQUEST_ID info", localPath, remotePath);
                    return 0;
                }

                return onPushFile(type, localPath, remotePath) ? 1 : 0;

            case PUSH_FILE_CANCEL_REQUEST_ID:
                return onPushFileCancel() ? 1 : 0;

            default:
                Log.e(TAG, "putCruxResponseVoid unhandled requestId", requestId);
                return 0;
        }
	}

    @Override
    public int putCruxResponseString(int requestId, String suffix, String value) {
        switch (requestId) {

            case PUSH_FILE_REQUEST_ID:
                // A string for a push request goes to the base class; strings for any other id are
                // logged and rejected with 0.
                return super.putCruxResponseString(requestId, suffix, value);

            default:
                Log.e(TAG, "putCruxResponseString unhandled requestId", requestId);
                return 0;
        }
    }

    //---------------------------------------------------------------------------------------
    // Sets
    //---------------------------------------------------------------------------------------

    public void setNetworkAvailable(boolean available) {
        Log.v(TAG, "setNetworkAvailable", available);
        // Availability is not kept in a Java field; it reaches the native machine only as 1 or 0
        // in this event.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.NETWORK_AVAILABILITY_CHANGED, available ? 1 : 0);
    }

    public void setSensorConnected(boolean connected) {
        Log.v(TAG, "setSensorConnected", connected);
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_CONNECTION_STATE_CHANGED, connected ? 1 : 0);
    }

    public void setSwVersion(int swVersion) {
        Log.v(TAG, "setSwVersion", swVersion);
        // Version changes are forwarded as events, and no Java field holds them. The hardware
        // version given at construction is also held only by the native object.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_SW_VERSION_CHANGED, swVersion);
    }

    public void setHwVersion(int hwVersion) {
        Log.v(TAG, "setHwVersion", hwVersion);
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_HW_VERSION_CHANGED, hwVersion);
    }

    public void setGpsPositioningAssistanceRequested(boolean requested) {
        Log.v(TAG, "setGpsPositioningAssistanceRequested", requested);
        // A boolean is sent as 1 or 0, as in the two setters above.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_GPS_POS_ASSIST_DATA_REQ_CHANGED, requested? 1 : 0);
    }

    //---------------------------------------------------------------------------------------
    // Static
    //---------------------------------------------------------------------------------------

    public static String getLleFilename(@CruxBoltGpsPosAssistSmType.CruxBoltGpsPosAssistSmTypeEnum int smType) {
        return get_lle_filename(smType);
    }

    //---------------------------------------------------------------------------------------
    // stringifiers
    //---------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Reports no state; getState gives the current state name.
        return "CruxBoltGpsPosAssistSm []";
    }

    //---------------------------------------------------------------------------------------
    // Helpers
    //---------------------------------------------------------------------------------------

    private static int getTimeSec() {
        // Wall-clock milliseconds are divided by 1000 and cast to int, which truncates; for
        // example, 12,999 ms gives 12.
        return (int) (TimeInstant.nowMs() / 1000);
    }

    private static long getUpTimeMs() {
        // Uptime stamps every event, while getTimeSec is used only for PUSH_OK.
        return TimePeriod.upTimeMs();
    }

}
