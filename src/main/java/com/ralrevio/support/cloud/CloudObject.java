/*
 * Base class for records exchanged with the cloud server. It wraps the raw JSON via JsonObject and
 * keeps the CloudId that supplies the access token, server type and user ids to subclasses and
 * their requests. Timestamps are stored as GMT strings in one shared format and converted to and
 * from TimeInstant through synchronized static helpers. The other statics clamp numbers and
 * strings to the server's limits, logging and reporting to analytics whenever a value is replaced
 * or cut. The two callback classes have empty methods so callers override only the phases they
 * need.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.analytics.StdAnalyticsManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * <li> Valid JSON string up to maximum of 191 characters
 * <li> Valid JSON number up to maximum of 10 tens without fractional bits. In short long values up to 2147483647.
 */
public abstract class CloudObject extends JsonObject {
    private static final String TAG = "CloudObject";
    
    private static final Logger L = new Logger(TAG);

    /**
     * Empty default methods let a caller override just one of the two phases; the object argument
     * may be null when parsing failed.
     */
    public static class CloudObjectCallback<T extends CloudObject> {
        public void onPreComplete(NetResult netResult, T cloudObject) {
        }

        public void onComplete(NetResult netResult, T cloudObject) {
        }
    }

    public static class CloudObjectsCallback<T extends CloudObject> {
        public void onPreComplete(NetResult netResult, Array<T> cloudObjects) {
        }

        public void onComplete(NetResult netResult, Array<T> cloudObjects) {
        }
    }

    private final CloudId mCloudId;

    protected CloudObject(CloudId cloudId, JSONObject rawJson) {
        super(rawJson);
        mCloudId = cloudId;
    }

    /**
     * Used when creating an object add all required fields over time.
     */
    protected CloudObject(CloudId cloudId) {
        super(new JSONObject());
        mCloudId = cloudId;
    }

    // base class methods
    
    public final String getAccessToken() {
        return mCloudId.getAccessToken();
    }

    public final CloudId getCloudId() {
        return mCloudId;
    }
    
    public int getUserCloudId() {
    	return mCloudId.getUserCloudId();
    }

    /*
     * CloudObject
     */

    public int getCloudServerType() {
        return mCloudId.getCloudServerType();
    }

    /**
     * If this object is created by the server return the cloudId of this object. Zero if doesn't exist in cloud.
     */
    public int getObjectCloudId() {
        // The server-assigned id is read from the "id" key; 0 marks an object not yet stored in
        // the cloud, which CloudLiveTrackLink.sendDelete checks before sending.
        return getInteger("id", 0);
    }

    public boolean setObjectCloudId(int cloudId) {
        return put("id", cloudId);
    }
    
    public JSONObject getJson() {
    	return getRaw();
    }

    /**
     * Time of last update from the cloud
     *
     * @return null if not set
     */
    public TimeInstant getUpdateTime() {
        return getTimeInstant("updated_at");
    }

    public final long getUpdateTimeMs() {
        TimeInstant timeInstant = getUpdateTime();
        // -1 signals no "updated_at", unlike getTimeInstantMs, which returns 0 when its key is
        // missing.
        return timeInstant != null ? timeInstant.asMs() : -1;
    }

    protected long getTimeInstantMs(String key) {
        TimeInstant timeInstant = getTimeInstant(key);
        return timeInstant != null ? timeInstant.asMs() : 0L;
    }

    protected boolean putTimeMs(String key, long ms) {
        return put(key, getTimeStrFromTimeMs(ms));
    }

    protected boolean putTimeInstant(String key, TimeInstant timeInstant) {
        return put(key, getTimeStrFromTimeInstant(timeInstant));
    }

    protected TimeInstant getTimeInstant(String key) {
        String timeStr = getString(key);
        if (timeStr == null) {
            return null;
        }
        // Null when the key is absent; otherwise parsed with the shared GMT format.
        return getTimeInstantFromTimeStr(timeStr);
    }

    // static methods

    public static double cloudDecimalFromDouble(double number, String what) {
        String analyticsErr = null;
        
        double f = number;
        
        if (f < 0) {
            Log.e(TAG, "cloudDecimalFromDouble number negative, sending 0", what);
            analyticsErr = what + " cloudNumberFromLong negative";
            f = 0;
        }
    
        // Rounds to two decimals before comparing, so a value just under the limit that rounds up
        // is rejected too. Example: 12345678901.0 rounds past 9999999999.99 and is sent as 0; a
        // negative input has already become 0 and passes this check.
        if (Math.round(f * 100) / 100.0 > 9999999999.99) {
            Log.e(TAG, "cloudDecimalFromDouble number too big, sending 0", what);
            analyticsErr =  what + " cloudNumberFromLong number too big";
            f = 0;
        }
        
        // Reports to analytics once whenever either correction was applied.
        if (analyticsErr != null) {
            StdAnalyticsManager.trackErrorNoStacktrace(analyticsErr, null);
        }
        
        return f;
    }

    public static double cloudNumberFromLong(long number, String what) {
        String analyticsErr = null;

        long l = number;

        if (l < 0) {
            Log.e(TAG, "cloudNumberFromLong negative, sending 0", what);
            analyticsErr = what + " cloudNumberFromLong negative";
            l = 0;
        }

        // Example: 3000000000 exceeds Integer.MAX_VALUE (2147483647) and is replaced with 0; the
        // result is returned as a double.
        if (l > Integer.MAX_VALUE) {
            Log.e(TAG, "cloudNumberFromLong too big, sending 0", what);
            analyticsErr = what + " cloudNumberFromLong too big";
            l = 0;
        }

        if (analyticsErr != null) {
            StdAnalyticsManager.trackErrorNoStacktrace(analyticsErr, null);
        }

        return l;
    }

    public static String cloudString(String str, String what) {
        String analyticsErr = null;

        // str must be non-null. A 200-character string is cut to its first 191 characters.
        if (str.length() > 191) {
            Log.e(TAG, "cloudString number too long, concatenating", what);
            analyticsErr = what + " too long, concatenating";
            str = str.substring(0, 191);
        }

        if (analyticsErr != null) {
            StdAnalyticsManager.trackErrorNoStacktrace(analyticsErr, null);
        }

        return str;
    }

    /**
     * Writes UTC time with a literal 'Z'; it is shared by the format and parse helpers here and
     * locked on each use because SimpleDateFormat keeps mutable state.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        DATE_FMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String getTimeStrFromTimeInstant(TimeInstant timeInstant) {
        synchronized (DATE_FMT) {
            return timeInstant.format(DATE_FMT);
        }
    }

    public static String getTimeStrFromTimeMs(long timeMs) {
        return getTimeStrFromTimeInstant(TimeInstant.fromMs(timeMs));
    }

    public static TimeInstant getTimeInstantFromTimeStr(String timeStr) {
        synchronized (DATE_FMT) {
            return TimeInstant.fromString(DATE_FMT, timeStr);
        }
    }

    public static long getTimeMsFromTimeStr(String timeStr) {
        synchronized (DATE_FMT) {
            TimeInstant timeInstant = TimeInstant.fromString(DATE_FMT, timeStr);
            // When parsing yields null, 0 is returned instead.
            return timeInstant != null ? timeInstant.asMs() : 0;
        }
    }
    
 
    /**
     * Only fills a missing field with newValue; an existing value, whatever it is, is left
     * untouched.
     */
    protected static void fixNumber(JSONObject json, String fieldName, Number newValue) {
        Number value = JsonHelper.optNumber(json, fieldName);
        if (value == null) {
            L.w("fixInt fixing missing", fieldName);
            JsonHelper.put(json, fieldName, newValue);
            return;
        }
    }

}
