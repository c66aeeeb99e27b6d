/*
 * Holds the text and styling of a text element and maps them to and from the element JSON through
 * readJson and writeJson, which handle the same six fields so a read followed by a write keeps
 * them all. Missing fields take the values a new instance starts with: empty text, font 0, not
 * bold, black, alignment 0 and constant.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text on a display page. Type fields in JSON: "value" (the text), "font" (a font id of the
 * device), "bold", "color" (DisplayColor code), "alignment" (DisplayAlignment code), "constant"
 * (true when the text is fixed, false when live values replace it).
 */
public class DisplayElementString extends DisplayElement {

    @NonNull
    private String mValue = "";

    private int mFont;

    private boolean mBold;

    private int mColor = DisplayColor.BLACK;

    private int mAlignment;

    private boolean mConstant = true;

    DisplayElementString() {
    }

    @NonNull
    public String getValue() {
        return mValue;
    }

    /**
     * Only the text and the constant flag can change after reading; font, colour, bold and
     * alignment come from JSON alone.
     */
    public void setValue(@NonNull String value) {
        mValue = value;
    }

    public int getFont() {
        return mFont;
    }

    public boolean isBold() {
        return mBold;
    }

    public int getColor() {
        return mColor;
    }

    public int getAlignment() {
        return mAlignment;
    }

    public void setConstant(boolean constant) {
        mConstant = constant;
    }

    @NonNull
    @Override
    String getType() {
        return "string";
    }

    @Override
    void readJson(@NonNull JSONObject json) {
        mValue = json.optString("value", "");
        mFont = json.optInt("font", 0);
        mBold = json.optBoolean("bold", false);
        mColor = json.optInt("color", DisplayColor.BLACK);
        mAlignment = json.optInt("alignment", 0);
        // Defaults to true, so text counts as fixed unless the JSON says otherwise.
        mConstant = json.optBoolean("constant", true);
    }

    @Override
    void writeJson(@NonNull JSONObject json) throws JSONException {
        json.put("value", mValue);
        json.put("font", mFont);
        json.put("bold", mBold);
        json.put("color", mColor);
        json.put("alignment", mAlignment);
        json.put("constant", mConstant);
    }
}
