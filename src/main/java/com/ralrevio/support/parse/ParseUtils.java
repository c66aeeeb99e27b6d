/*
 * Each public getter goes through get, which returns null for an absent key or unfetched data,
 * then checks the value's type and converts it or falls back to null or the caller's default.
 */
package com.ralrevio.support.parse;

import androidx.annotation.Nullable;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralrevio.common.log.Log;

/**
 * Typed reads of ParseObject fields that never throw: a field that is missing, not fetched or of
 * another type reads as null (or the given default).
 */
public class ParseUtils {

    private static final String TAG = "ParseUtils";

    @Nullable
    private static Object get(ParseObject parseObject, String key) {
        try {
            // Absent keys return null before get is called, so only a fetch problem reaches the
            // catch.
            if (!parseObject.containsKey(key)) {
                return null;
            }
            return parseObject.get(key);
        } catch (IllegalStateException e) {
            // Thrown when the object's data was never fetched.
            Log.e(TAG, "get", key, e);
            return null;
        }
    }

    @Nullable
    public static String getString(ParseObject parseObject, String key) {
        final Object value = get(parseObject, key);
        // A value of another type, such as a number, reads as null instead of being converted to
        // text.
        return (value instanceof String) ? (String) value : null;
    }

    public static String getString(ParseObject parseObject, String key, String defaultValue) {
        final String value = getString(parseObject, key);
        return value != null ? value : defaultValue;
    }

    /**
     * A fractional number is truncated, e.g. 12.7 reads as 12.
     */
    @Nullable
    public static Integer getInt(ParseObject parseObject, String key) {
        final Object value = get(parseObject, key);
        // intValue also narrows a Long outside the int range, e.g. 4294967297L reads as 1.
        return (value instanceof Number) ? ((Number) value).intValue() : null;
    }

    public static double getDouble(ParseObject parseObject, String key, double defaultValue) {
        final Object value = get(parseObject, key);
        // Any numeric type is accepted, e.g. an Integer 3 reads as 3.0.
        return (value instanceof Number) ? ((Number) value).doubleValue() : defaultValue;
    }

    public static boolean getBoolean(ParseObject parseObject, String key, boolean defaultValue) {
        final Object value = get(parseObject, key);
        // Only a real Boolean counts; a stored string "true" reads as the default.
        return (value instanceof Boolean) ? (Boolean) value : defaultValue;
    }

    @Nullable
    public static ParseGeoPoint getParseGeoPoint(ParseObject parseObject, String key) {
        final Object value = get(parseObject, key);
        return (value instanceof ParseGeoPoint) ? (ParseGeoPoint) value : null;
    }

    public static ParseQuery<ParseObject> createParseQuery(String className) {
        return ParseQuery.getQuery(className);
    }
}
