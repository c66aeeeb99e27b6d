/*
 * Holds a rectangle's outline and fill colour codes and maps them to and from the element JSON
 * through readJson and writeJson. Absent fields fall back to a black outline and no fill, the same
 * values a new instance starts with.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rectangle on a display page: an outline in "color" and a fill in "fillColor" (DisplayColor
 * codes; 4 for no fill).
 */
public class DisplayElementRect extends DisplayElement {

    private int mColor = DisplayColor.BLACK;

    private int mFillColor = DisplayColor.NONE;

    DisplayElementRect() {
    }

    public int getDisplayColor() {
        return mColor;
    }

    public int getFillDisplayColor() {
        return mFillColor;
    }

    @NonNull
    @Override
    String getType() {
        return "rect";
    }

    @Override
    void readJson(@NonNull JSONObject json) {
        mColor = json.optInt("color", DisplayColor.BLACK);
        mFillColor = json.optInt("fillColor", DisplayColor.NONE);
    }

    @Override
    void writeJson(@NonNull JSONObject json) throws JSONException {
        json.put("color", mColor);
        json.put("fillColor", mFillColor);
    }
}
