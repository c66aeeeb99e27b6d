/*
 * Represents one analytics event as a backend type code, a name and a map of string-valued
 * properties, and offers bucketing helpers that turn raw numbers and durations into coarse labels
 * for those properties. Callers build an event and add properties through the chainable
 * putProperty. The map is later copied into either Segment Properties or an Android Bundle for
 * sending. onPreTrack is the hook subclasses override to add last-moment properties or veto
 * tracking; the base version accepts every event.
 */
package com.ralrevio.support.analytics;

import android.os.Build;
import android.os.Bundle;

import com.segment.analytics.Properties;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class StdAnalyticsEvent {

    /**
     * Holds the int codes for the analytics backends an event targets; the nested annotation marks
     * parameters that should carry one of these codes.
     */
    public static class StdAnalyticsEventType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdAnalyticsEventTypeEnum {
        }


        public static final int FIREBASE = 0;

        public static final int APP_CENTER = 1;

        public static final int SEGMENT = 2;
    }

    /**
     * Shorthand for an APP_CENTER event; the three-argument form also adds one property and
     * returns the same event.
     */
    public static StdAnalyticsEvent appCenter(String name) {
        return new StdAnalyticsEvent(StdAnalyticsEventType.APP_CENTER, name);
    }

    public static StdAnalyticsEvent appCenter(String name, String key, Object value) {
        return appCenter(name).putProperty(key, value);
    }

    //-------------------------------------------------------------------------------------
    // Bucketing tracked values
    //-------------------------------------------------------------------------------------

    public static String getBucketedNum(double num, long[] boundaries) {
        // Buckets are half-open ranges [boundaries[i-1], boundaries[i]), so boundaries must be
        // ascending. With {0, 1, 2, 5}, 0.5 gives "0" (a range one wide prints just its lower
        // end), 3 gives "2-5", and 7 falls past the last range and gives "5+". An empty array, or
        // a value below the first boundary, is reported through Log.assert_ and returns "Error".
        if (boundaries.length == 0) {
            Log.assert_("empty boundaries");
            return "Error";
        }
        if (num < boundaries[0]) {
            Log.assert_("invalid boundaries[0]");
            return "Error";
        }
        long l = 0;
        long r = 0;
        for (int ii = 1; ii < boundaries.length; ii++) {
            l = boundaries[ii - 1];
            r = boundaries[ii];
            if ((num >= l) && (num < r)) {
                if (l == r - 1) {
                    return l + "";
                } else {
                    return l + "-" + r;
                }
            }
        }
        return r + "+";
    }

    /**
     * Uses the same range search as getBucketedNum, but both ends are formatted with
     * TimePeriod.formatMs. There is no single-value shortcut, so every in-range result is a
     * "low-high" pair.
     */
    public static String getDurationStr(long durationMs, long[] boundaries) {
        if (boundaries.length == 0) {
            Log.assert_("empty boundaries");
            return "Error";
        }
        if (durationMs < boundaries[0]) {
            Log.assert_("invalid boundaries[0]");
            return "Error";
        }
        long l = 0;
        long r = 0;
        for (int ii = 1; ii < boundaries.length; ii++) {
            l = boundaries[ii - 1];
            r = boundaries[ii];
            if ((durationMs >= l) && (durationMs < r)) {
                return TimePeriod.formatMs(l) + "-" + TimePeriod.formatMs(r);
            }
        }
        return TimePeriod.formatMs(r) + "+";
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            return "other";
        } else {
            // Lowercasing with a fixed US locale keeps the matching independent of the device's
            // language. The first substring that matches wins, and a null or unmatched
            // manufacturer becomes "other".
            manufacturer = manufacturer.toLowerCase(LocaleUtils.US);
            if (manufacturer.contains("samsung")) {
                return "samsung";
            } else if (manufacturer.contains("huawei")) {
                return "huawei";
            } else if (manufacturer.contains("google")) {
                return "google";
            } else if (manufacturer.contains("xiaomi")) {
                return "xiaomi";
            } else if (manufacturer.contains("motorola")) {
                return "motorola";
            } else if (manufacturer.contains("oneplus")) {
                return "oneplus";
            } else if (manufacturer.contains("lge")) {
                return "lge";
            } else if (manufacturer.contains("sony")) {
                return "sony";
            } else if (manufacturer.contains("hmd global")) {
                return "hmd_global";
            } else if (manufacturer.contains("oppo")) {
                return "oppo";
            } else if (manufacturer.contains("asus")) {
                return "asus";
            } else if (manufacturer.contains("htc")) {
                return "htc";
            } else if (manufacturer.contains("lenovo")) {
                return "lenovo";
            } else {
                return "other";
            }

        }

    }

    //-------------------------------------------------------------------------------------

    @StdAnalyticsEventType.StdAnalyticsEventTypeEnum
    private final int mType;
    private final String mName;
    /**
     * Values are always stored as strings because putProperty converts them with toString, so
     * passing a null value throws a NullPointerException there.
     */
    private final Map<String, String> mProperties = new HashMap<>();

    public StdAnalyticsEvent(@StdAnalyticsEventType.StdAnalyticsEventTypeEnum int type, String name) {
        mType = type;
        mName = name;
    }

    //-------------------------------------------------------------------------------------

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getProperties() {
        // Returns the live map, so changes made through it affect later Segment and Bundle copies.
        return mProperties;
    }

    public String getProperty(String key) {
        return mProperties.get(key);
    }

    public StdAnalyticsEvent putProperty(String key, Object value) {
        mProperties.put(key, value.toString());
        return this;
    }

    public Properties getSegmentProperties() {
        // Copies every property into a fresh Segment Properties object at call time.
        Properties properties = new Properties();
        for (Map.Entry<String, String> property : mProperties.entrySet()) {
            properties.put(property.getKey(), property.getValue());
        }
        return properties;
    }

    public Bundle getBundle() {
        // Each property becomes a string extra; the Bundle is a snapshot and stays separate from
        // the map.
        Bundle bundle = new Bundle();
        for (String key : mProperties.keySet()) {
            bundle.putString(key, mProperties.get(key));
        }
        return bundle;
    }

    @Override
    public String toString() {
        return "StdAnalyticsEvent [" + mName + "]";
    }

    //-------------------------------------------------------------------------------------

    /**
     * Called before the event is tracked so that tracking this event can be aborted.
     *
     * @return false if the event should not be tracked
     */
    public boolean onPreTrack() {
        return true;
    }

}
