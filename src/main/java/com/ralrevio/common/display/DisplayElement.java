/*
 * Base of the display element types. fromJson picks the subclass from "type", fills the shared
 * fields, then calls the subclass's readJson. toJson writes the shared fields and then calls
 * writeJson, so each subclass handles only its own fields. The parent link, set through setParent,
 * lets getUpdateKey put the group's key in front of the element's own key.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * One thing drawn on a display page: a string, a bitmap, a rectangle, or a group of elements.
 * <p>
 * JSON form: {"type":"string"|"bitmap"|"rect"|"group", "key":..., "frame":{...},
 * "visible":true, "custom":{"name":"value",...}, ...type fields}. The key names the element in
 * its group ("value", "units", "icon"...); the update key, "groupKey.key", is how live values
 * find it.
 */
public abstract class DisplayElement {

    @Nullable
    private String mKey;

    /**
     * A zero-sized frame at the origin, kept when the JSON has no "frame".
     */
    @NonNull
    private DisplayFrame mFrame = new DisplayFrame(0, 0, 0, 0);

    private boolean mVisible = true;

    private final Map<String, String> mCustom = new TreeMap<>();

    /**
     * Set by setParent and read only by getUpdateKey.
     */
    @Nullable
    private DisplayElementGroup mParent;

    DisplayElement() {
    }

    @NonNull
    public DisplayFrame getDisplayFrame() {
        return mFrame;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * @return a custom attribute (e.g. "workoutState"), or null when not set
     */
    @Nullable
    public String getCustom(@NonNull String name) {
        return mCustom.get(name);
    }

    /**
     * The key live values are sent under: "groupKey.key" for an element in a group, else its own
     * key (e.g. "HR_CURRENT.value"); null when the element has no key.
     */
    @Nullable
    public String getUpdateKey() {
        if (mKey == null) {
            return null;
        }
        // An element keyed "value" in a group keyed "HR_CURRENT" gives "HR_CURRENT.value". In a
        // group with no key, or with no parent, it gives just "value".
        if (mParent != null && mParent.getKey() != null) {
            return mParent.getKey() + "." + mKey;
        }
        return mKey;
    }

    @Nullable
    String getElementKey() {
        return mKey;
    }

    void setElementKey(@Nullable String key) {
        mKey = key;
    }

    void setParent(@Nullable DisplayElementGroup parent) {
        mParent = parent;
    }

    //
    // JSON
    //

    /**
     * @return the element described by json
     * @throws JSONException for a missing or unknown type
     */
    @NonNull
    static DisplayElement fromJson(@NonNull JSONObject json) throws JSONException {
        // getString throws when "type" is missing, so such an element fails the whole read.
        String type = json.getString("type");
        DisplayElement element;
        switch (type) {
            case "string":
                element = new DisplayElementString();
                break;
            case "bitmap":
                element = new DisplayElementBitmap();
                break;
            case "rect":
                element = new DisplayElementRect();
                break;
            case "group":
                element = new DisplayElementGroup();
                break;
            default:
                throw new JSONException("Unknown display element type " + type);
        }
        // The key is optional and stays null when absent.
        element.mKey = json.optString("key", null);
        JSONObject frame = json.optJSONObject("frame");
        if (frame != null) {
            element.mFrame = DisplayFrame.fromJson(frame);
        }
        // Elements without "visible" are shown.
        element.mVisible = json.optBoolean("visible", true);
        DisplayCustom.fromJson(json, element.mCustom);
        // Runs after the shared fields, so a subclass reading its own fields finds the key, frame,
        // visibility and custom attributes already set.
        element.readJson(json);
        return element;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // getType returns the same strings the fromJson switch accepts, so elements that are
        // written read back as the same type.
        json.put("type", getType());
        if (mKey != null) {
            json.put("key", mKey);
        }
        // Frame and visibility are always written, even at their defaults.
        json.put("frame", mFrame.toJson());
        json.put("visible", mVisible);
        DisplayCustom.toJson(mCustom, json);
        writeJson(json);
        return json;
    }

    /**
     * The JSON "type" of the element.
     */
    @NonNull
    abstract String getType();

    /**
     * Reads the type's own fields.
     */
    abstract void readJson(@NonNull JSONObject json) throws JSONException;

    /**
     * Writes the type's own fields.
     */
    abstract void writeJson(@NonNull JSONObject json) throws JSONException;

    static JSONArray toJsonArray(@NonNull Iterable<DisplayElement> elements) throws JSONException {
        JSONArray array = new JSONArray();
        // Elements are written in iteration order.
        for (DisplayElement element : elements) {
            array.put(element.toJson());
        }
        return array;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the update key, so an element in a keyed group shows the group prefix.
        return getClass().getSimpleName() + "[" + getUpdateKey() + " " + mFrame + "]";
    }
}
