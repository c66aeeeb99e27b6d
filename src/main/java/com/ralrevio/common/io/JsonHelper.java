/*
 * Reads, edits and queries org.json objects, and pulls typed values from an
 * android.util.JsonReader. Whole documents come from a stream or a file through JsonObjectOrArray.
 * The typed getters run through query, which walks a path, and toNumber, which turns numbers or
 * numeric strings into Long or Double. Dates from both sources go through parseISO8601. The
 * readNext methods consume one value even when it has the wrong type, so a caller's loop over
 * names stays in step.
 */
package com.ralrevio.common.io;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Static helpers over org.json and android.util.JsonReader.
 * <p>
 * Query paths are keys joined by ':'; a part that is a number indexes into an array: in
 * {"a":[{"b":1}]} the path "a:0:b" gives 1. Queries give null when a part is missing or has the
 * wrong type. Numbers held as strings ("12.5") are read as numbers.
 */
public class JsonHelper {

    private static final String TAG = "JsonHelper";

    //
    // Reading whole documents
    //

    /**
     * Reads and closes the stream.
     *
     * @return the JSON object read, or null when the stream is null, unreadable or not an object
     */
    @Nullable
    public static JSONObject fromStream(@Nullable InputStream inputStream) {
        // A stream holding a JSON array also gives null here, not only bad input.
        JsonObjectOrArray json = jsonFromStream(inputStream);
        return json != null ? json.getJSONObject() : null;
    }

    /**
     * Reads and closes the stream.
     *
     * @return the JSON object or array read, or null when the stream is null, unreadable or not
     *         JSON
     */
    @Nullable
    public static JsonObjectOrArray jsonFromStream(@Nullable InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        return JsonObjectOrArray.create(StreamHelper.fromStream(inputStream));
    }

    /**
     * @return the JSON object in file, or null when missing, unreadable or not an object
     */
    @Nullable
    public static JSONObject fromFile(@NonNull File file) {
        String str = FileHelper.readString(file);
        if (str == null) {
            return null;
        }
        JsonObjectOrArray json = JsonObjectOrArray.create(str);
        // Unlike fromStream, a file holding invalid JSON or an array is logged before null is
        // returned; a missing file is already logged by readBytes.
        if (json == null || json.getJSONObject() == null) {
            Log.e(TAG, "fromFile not a JSON object", file);
            return null;
        }
        return json.getJSONObject();
    }

    /**
     * Writes json to file (replacing it, making its folder).
     *
     * @return true on success
     */
    public static boolean writeToFile(@NonNull JSONObject json, @NonNull File file) {
        // Any write failure gives false, and the detailed Result is dropped.
        return FileHelper.writeString(file, json.toString()).success();
    }

    /**
     * @return a deep copy
     */
    @NonNull
    public static JSONObject copy(@NonNull JSONObject json) {
        try {
            // Round-tripping through text makes nested objects and arrays new instances, so
            // changes to the copy never reach the original.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            // A JSONObject always prints as valid JSON.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the element at index as a JsonObject, or null when out of range or not an object
     */
    @Nullable
    public static JsonObject getJsonObject(@NonNull JSONArray array, int index) {
        // optJSONObject gives null both for an index out of range and for an element that is not
        // an object.
        JSONObject object = array.optJSONObject(index);
        return object != null ? new JsonObject(object) : null;
    }

    //
    // Single keys
    //

    @Nullable
    public static Boolean optBoolean(@NonNull JSONObject json, @NonNull String key) {
        Object value = json.opt(key);
        // Only a real JSON boolean counts: the string "true" gives null here, unlike queryBool.
        return (value instanceof Boolean) ? (Boolean) value : null;
    }

    public static boolean bool(@NonNull JSONObject json, @NonNull String key, boolean defaultValue) {
        Boolean value = optBoolean(json, key);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public static Number optNumber(@NonNull JSONObject json, @NonNull String key) {
        // Numeric strings count as numbers, so {"n":"5"} gives 5.
        return toNumber(json.opt(key));
    }

    /**
     * @return the string, or null when absent, JSON null or not a string
     */
    @Nullable
    public static String optString(@NonNull JSONObject json, @NonNull String key) {
        Object value = json.opt(key);
        // Numbers are not turned into text: {"s":5} gives null.
        return (value instanceof String) ? (String) value : null;
    }

    /**
     * Sets key to value; null removes the key. Numbers that are equal in value count as the same
     * (1 and 1.0).
     *
     * @return true if the object changed
     */
    public static boolean put(@NonNull JSONObject json, @NonNull String key, @Nullable Object value) {
        Object old = json.opt(key);
        if (value == null) {
            // Removing an absent key reports no change.
            return json.remove(key) != null;
        }
        // Skipping equal values makes the return usable for deciding whether to save. Putting 1.0
        // over 1 returns false and leaves 1 stored.
        if (sameValue(old, value)) {
            return false;
        }
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            // NaN and infinite numbers have no JSON form.
            Log.e(TAG, "put", key, value, e);
            return false;
        }
    }

    private static boolean sameValue(@Nullable Object a, @NonNull Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        if (a instanceof JSONObject || a instanceof JSONArray) {
            // Objects and arrays compare by reference, so putting a new but equal-looking object
            // counts as a change.
            return a == b;
        }
        // Objects.equals covers an absent old value (null), strings, booleans and JSONObject.NULL.
        return Objects.equals(a, b);
    }

    /**
     * @return true if key was there
     */
    public static boolean remove(@NonNull JSONObject json, @NonNull String key) {
        // A key holding JSONObject.NULL also counts as present, because remove returns that marker
        // rather than null.
        return json.remove(key) != null;
    }

    //
    // Queries
    //

    /**
     * @return the value at path (a String, Number, Boolean, JSONObject or JSONArray), or null
     */
    @Nullable
    public static Object query(@NonNull JSONObject json, @NonNull String path) {
        Object node = json;
        // split drops trailing empty parts, so "a:" is the same path as "a". A numeric part used
        // on an object is treated as a plain key.
        for (String part : path.split(":")) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(part);
            } else if (node instanceof JSONArray) {
                int index;
                try {
                    // A non-numeric part on an array ends the query with null, and a negative or
                    // too-large index makes opt give null.
                    index = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    return null;
                }
                node = ((JSONArray) node).opt(index);
            } else {
                // Reaching a string, number or boolean with parts still left gives null.
                return null;
            }
            // JSON null counts as missing, so a path that passes through or ends at null gives
            // null.
            if (node == null || node == JSONObject.NULL) {
                return null;
            }
        }
        return node;
    }

    @Nullable
    public static String queryString(@NonNull JSONObject json, @NonNull String path) {
        Object value = query(json, path);
        return (value instanceof String) ? (String) value : null;
    }

    @Nullable
    public static Number queryNumber(@NonNull JSONObject json, @NonNull String path) {
        return toNumber(query(json, path));
    }

    @Nullable
    public static Double queryDouble(@NonNull JSONObject json, @NonNull String path) {
        Number value = queryNumber(json, path);
        return value != null ? Double.valueOf(value.doubleValue()) : null;
    }

    public static double queryDouble(@NonNull JSONObject json, @NonNull String path, double defaultValue) {
        Double value = queryDouble(json, path);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public static Integer queryInt(@NonNull JSONObject json, @NonNull String path) {
        Number value = queryNumber(json, path);
        // intValue truncates toward zero: 2.9 gives 2 and "-2.9" gives -2.
        return value != null ? Integer.valueOf(value.intValue()) : null;
    }

    @Nullable
    public static Long queryLong(@NonNull JSONObject json, @NonNull String path) {
        Number value = queryNumber(json, path);
        return value != null ? Long.valueOf(value.longValue()) : null;
    }

    public static boolean queryBool(@NonNull JSONObject json, @NonNull String path, boolean defaultValue) {
        Object value = query(json, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String str = (String) value;
            // Case is ignored for strings, so "TRUE" gives true, while "1", "yes" and numbers give
            // defaultValue.
            if (str.equalsIgnoreCase("true")) return true;
            if (str.equalsIgnoreCase("false")) return false;
        }
        return defaultValue;
    }

    /**
     * @return the ISO 8601 date-time string at path as a Date, or null when absent or unparsable
     */
    @Nullable
    public static Date queryISO8601Date(@NonNull JSONObject json, @NonNull String path) {
        return parseISO8601(queryString(json, path));
    }

    @Nullable
    private static Number toNumber(@Nullable Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            // Trimming lets " 42 " parse. Whole-number strings become Long so large ids keep every
            // digit: "12" gives 12L and "12.5" gives 12.5. A whole number too big for a long
            // throws and gives null; it does not fall back to Double.
            String str = ((String) value).trim();
            try {
                if (str.matches("[-+]?\\d+")) {
                    return Long.valueOf(str);
                }
                // Double.valueOf also accepts forms such as "1e3" (giving 1000.0) and "NaN".
                return Double.valueOf(str);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Parses "2020-01-31T12:00:00Z", with or without fractional seconds, with 'Z' or an offset
     * ("+01:00", "+0100"), or a plain date "2020-01-31" (UTC midnight).
     */
    @Nullable
    static Date parseISO8601(@Nullable String str) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        // Z becomes +0000 so every offset goes through the same Z pattern letter.
        if (s.endsWith("Z") || s.endsWith("z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        }
        // "+01:00" to "+0100"
        s = s.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // Fractions to milliseconds: ".5" gives ".500", ".123456" gives ".123".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\.(\\d+)").matcher(s);
        if (m.find()) {
            // Padding with three zeros and then cutting to three digits makes the fraction exactly
            // milliseconds, truncated and not rounded: ".9999" gives ".999".
            String frac = (m.group(1) + "000").substring(0, 3);
            s = s.substring(0, m.start()) + "." + frac + s.substring(m.end());
        }
        // Longest pattern first. Patterns without an offset are read as UTC through the time zone
        // set below. Example: "2020-01-31T12:00:00.5+01:00" becomes
        // "2020-01-31T12:00:00.500+0100", matches the first pattern and gives 11:00 UTC.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // A new SimpleDateFormat is made on each try because that class is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing rejects impossible fields such as month 13 or February 30.
            format.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date date = format.parse(s, pos);
            // Requiring the whole string to be consumed stops a shorter pattern, such as
            // "yyyy-MM-dd", from accepting just the front of a longer text.
            if (date != null && pos.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }

    //
    // JsonReader
    //

    @NonNull
    public static String nextName(@NonNull JsonReader reader) throws IOException {
        return reader.nextName();
    }

    /**
     * @return the next string (numbers and booleans as text), or null for JSON null
     */
    @Nullable
    public static String readNextString(@NonNull JsonReader reader) throws IOException {
        // NUMBER and STRING reach nextString, so 12.5 comes back as "12.5".
        JsonToken token = reader.peek();
        switch (token) {
            case NULL:
                reader.nextNull();
                return null;
            case BOOLEAN:
                return Boolean.toString(reader.nextBoolean());
            case BEGIN_OBJECT:
            case BEGIN_ARRAY:
                // Objects and arrays are skipped whole, so the reader moves past them.
                reader.skipValue();
                return null;
            default:
                return reader.nextString();
        }
    }

    /**
     * @return the next number, or null for JSON null (other values are skipped and give null)
     */
    @Nullable
    public static Double readNextDouble(@NonNull JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        // A STRING token is tried as a number too, so "3.5" gives 3.5. NULL and every other token
        // fall through to skipValue, which consumes them so the next read sees the following
        // token.
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            try {
                return reader.nextDouble();
            } catch (NumberFormatException e) {
                reader.skipValue();
                return null;
            }
        }
        reader.skipValue();
        return null;
    }

    public static double readNextDouble(@NonNull JsonReader reader, double defaultValue) throws IOException {
        Double value = readNextDouble(reader);
        return value != null ? value : defaultValue;
    }

    /**
     * @return the next number as an int, or null for JSON null (other values are skipped and give
     *         null)
     */
    @Nullable
    public static Integer readNextInt(@NonNull JsonReader reader) throws IOException {
        Double value = readNextDouble(reader);
        // intValue truncates toward zero: 2.9 gives 2.
        return value != null ? Integer.valueOf(value.intValue()) : null;
    }

    public static int readNextInt(@NonNull JsonReader reader, int defaultValue) throws IOException {
        Integer value = readNextInt(reader);
        return value != null ? value : defaultValue;
    }

    public static boolean readNextBoolean(@NonNull JsonReader reader, boolean defaultValue) throws IOException {
        // Only a JSON boolean counts; the string "true" is skipped and gives defaultValue.
        if (reader.peek() == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        }
        reader.skipValue();
        return defaultValue;
    }

    /**
     * @return the next ISO 8601 string as a Date, or null when null or unparsable
     */
    @Nullable
    public static Date readNextISO8601Date(@NonNull JsonReader reader) throws IOException {
        // Booleans and numbers come back from readNextString as text, fail to parse and give null.
        return parseISO8601(readNextString(reader));
    }
}
