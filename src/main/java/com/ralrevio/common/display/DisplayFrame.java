/*
 * An immutable pixel rectangle that reads and writes itself as a small JSON object with x, y, w
 * and h, and tests whether a point falls inside it.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rectangle an element takes on the display, in pixels from the top left corner. JSON form:
 * {"x":0,"y":0,"w":128,"h":16}.
 */
public class DisplayFrame {

    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;

    DisplayFrame(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * True when the point (x, y) lies inside: x from getX() up to but not including getX() +
     * getWidth(), and the same for y.
     */
    public boolean contains(int x, int y) {
        // Edges are half-open, so frames that only touch share no point: with x 0 and width 128, x
        // 127 is inside and x 128 is not. A width or height of zero or less contains nothing.
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    @NonNull
    static DisplayFrame fromJson(@NonNull JSONObject json) {
        // Missing keys read as 0, so an empty object gives a zero-sized frame at the origin.
        return new DisplayFrame(json.optInt("x"), json.optInt("y"), json.optInt("w"), json.optInt("h"));
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("x", mX);
        json.put("y", mY);
        json.put("w", mWidth);
        json.put("h", mHeight);
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + mX + "," + mY + " " + mWidth + "x" + mHeight + "]";
    }
}
