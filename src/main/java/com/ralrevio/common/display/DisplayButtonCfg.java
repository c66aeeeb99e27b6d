/*
 * Maps button position codes to function names and converts the map to and from a JSON object
 * keyed by the decimal position code. fromJson skips entries whose key is not an integer.
 * setButtonFunction removes an entry when given null, so the map never holds a null name.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * What each hardware button does: a function name per DisplayButtonPosition code. JSON form:
 * {"1":"PAGE_NEXT","2":"BACKLIGHT"} (keys are position codes).
 */
public class DisplayButtonCfg {

    /**
     * The TreeMap keeps positions in ascending order, so toString and toJson list them in code
     * order.
     */
    private final Map<Integer, String> mFunctions = new TreeMap<>();

    DisplayButtonCfg() {
    }

    /**
     * @return the function name of the button, or null when none is set
     */
    @Nullable
    public String getButtonFunction(int buttonPosition) {
        return mFunctions.get(buttonPosition);
    }

    /**
     * Sets the function name of the button; null clears it.
     */
    public void setButtonFunction(int buttonPosition, @Nullable String function) {
        if (function == null) {
            mFunctions.remove(buttonPosition);
        } else {
            mFunctions.put(buttonPosition, function);
        }
    }

    @NonNull
    static DisplayButtonCfg fromJson(@Nullable JSONObject json) {
        DisplayButtonCfg cfg = new DisplayButtonCfg();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String function = json.optString(key, null);
                try {
                    if (function != null) {
                        // Keys are parsed as decimal integers: "4" becomes position 4, while "x"
                        // throws and is skipped. A later key that parses to a position already
                        // read, such as "04" after "4", replaces its function.
                        cfg.mFunctions.put(Integer.parseInt(key), function);
                    }
                } catch (NumberFormatException e) {
                    // not a position code: ignored
                }
            }
        }
        return cfg;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<Integer, String> entry : mFunctions.entrySet()) {
            // Keys are written as decimal strings, the form fromJson parses back.
            json.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return mFunctions.toString();
    }
}
