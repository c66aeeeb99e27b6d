/*
 * Holds a group's child elements and its editable flag, and reads and writes them as part of the
 * element JSON through the readJson and writeJson hooks. readJson builds each child with
 * DisplayElement.fromJson and links it to this group as its parent before adding it. The key is
 * stored as the group's element key, so getKey and setKey share that state with the base class.
 * getElements returns a read-only view, and getElement searches direct children only.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A widget on a display page: elements that show one data type together (its "value", "units",
 * "icon"...). The group's key is the data type's name (e.g. "HR_CURRENT"); its elements' update
 * keys are "key.elementKey". Type fields in JSON: "editable" and "elements" (an array of
 * elements). The children are drawn at their own frames; the group's frame is the area it
 * answers touches in.
 */
public class DisplayElementGroup extends DisplayElement {

    /**
     * Set only from JSON and written back unchanged; it is false when the field is absent.
     */
    private boolean mEditable;

    private final List<DisplayElement> mElements = new ArrayList<>();

    DisplayElementGroup() {
    }

    @Nullable
    public String getKey() {
        return getElementKey();
    }

    public void setKey(@Nullable String key) {
        setElementKey(key);
    }

    public boolean isEditable() {
        return mEditable;
    }

    @NonNull
    public List<DisplayElement> getElements() {
        // A read-only view of the live list, not a copy, so children added later by readJson show
        // through it.
        return Collections.unmodifiableList(mElements);
    }

    /**
     * @return the direct child with that key, or null
     */
    @Nullable
    public DisplayElement getElement(@NonNull String key) {
        // A linear scan in drawing order: when two children share a key the first one wins, and
        // members of nested groups are never reached.
        for (DisplayElement element : mElements) {
            if (key.equals(element.getElementKey())) {
                return element;
            }
        }
        return null;
    }

    @NonNull
    @Override
    String getType() {
        return "group";
    }

    @Override
    void readJson(@NonNull JSONObject json) throws JSONException {
        mEditable = json.optBoolean("editable", false);
        JSONArray elements = json.optJSONArray("elements");
        // optJSONArray gives null for a missing or non-array field, so such a group simply has no
        // children.
        if (elements != null) {
            for (int i = 0; i < elements.length(); i++) {
                // An entry that is not an object makes getJSONObject throw, and that JSONException
                // ends the whole read.
                DisplayElement element = DisplayElement.fromJson(elements.getJSONObject(i));
                element.setParent(this);
                mElements.add(element);
            }
        }
    }

    @Override
    void writeJson(@NonNull JSONObject json) throws JSONException {
        json.put("editable", mEditable);
        json.put("elements", toJsonArray(mElements));
    }
}
