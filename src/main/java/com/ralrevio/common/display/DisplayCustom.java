/*
 * Shares the custom-attribute handling of configurations, pages and elements. It reads the
 * "custom" object into a caller's map, writes the map back, and sets or removes one entry.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The custom attributes of a display configuration, page or element: name-value strings, in JSON
 * the "custom" object, which is written only when there are any.
 */
final class DisplayCustom {

    private DisplayCustom() {
    }

    /**
     * Puts the attributes of the "custom" object of json, when it has one, into custom.
     */
    static void fromJson(@NonNull JSONObject json, @NonNull Map<String, String> custom) throws JSONException {
        JSONObject object = json.optJSONObject("custom");
        if (object != null) {
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Names already in the map are overwritten, so reading into a non-empty map merges
                // the two.
                custom.put(name, object.getString(name));
            }
        }
    }

    /**
     * Puts custom into json as its "custom" object, unless it is empty.
     */
    static void toJson(@NonNull Map<String, String> custom, @NonNull JSONObject json) throws JSONException {
        // An empty map writes nothing, so an empty "custom":{} in the input is dropped on output.
        if (!custom.isEmpty()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : custom.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            // Replaces any "custom" value that json already holds.
            json.put("custom", object);
        }
    }

    /**
     * Sets a custom attribute; null removes it.
     */
    static void set(@NonNull Map<String, String> custom, @NonNull String name, @Nullable String value) {
        if (value == null) {
            custom.remove(name);
        } else {
            custom.put(name, value);
        }
    }
}
