/*
 * Holds an icon as a bitmap string and turns it into the packed bytes the display draws. decode
 * checks the "WxH:" header and the hex length, then unpacks the 2-bit pixels into a [y][x] array.
 * pack scales such an array to a target size and packs it again. encodeBitmapString chains the two
 * at the frame's size. encode packs at the array's own size and adds the header, so decode and
 * encode invert each other.
 */
package com.ralrevio.common.display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A picture on a display page (an icon). Type fields in JSON: "value", the picture as a bitmap
 * string, and "transparentColor", the DisplayColor code left undrawn.
 * <p>
 * Bitmap string: "WxH:" then the 2-bit pixels as hex, row by row with no row padding, four pixels
 * a byte with the first pixel in the low bits (e.g. "16x16:" and 128 hex digits). DisplayIcon
 * makes them.
 */
public class DisplayElementBitmap extends DisplayElement {

    /**
     * An empty value fails decode, so encodeBitmapString returns null until a picture is set.
     */
    @NonNull
    private String mValue = "";

    private int mTransparentColor = DisplayColor.WHITE;

    DisplayElementBitmap() {
    }

    public void setValue(@NonNull String value) {
        mValue = value;
    }

    public int getTransparentDisplayColor() {
        return mTransparentColor;
    }

    /**
     * The picture as the display draws it: 2-bit pixels packed for the size of the element's
     * frame (scaled to it when the picture has another size), or null when there is no valid
     * picture.
     */
    @Nullable
    public byte[] encodeBitmapString() {
        int[][] pixels = decode(mValue);
        if (pixels == null) {
            return null;
        }
        DisplayFrame frame = getDisplayFrame();
        int width = frame.getWidth();
        int height = frame.getHeight();
        // A zero or negative frame size gives no picture rather than an empty array.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return pack(pixels, width, height);
    }

    /**
     * The pixels [y][x] scaled (to the nearest pixel) to width x height and packed as in a bitmap
     * string: four 2-bit pixels a byte, the first in the low bits, rows with no padding.
     */
    @NonNull
    private static byte[] pack(@NonNull int[][] pixels, int width, int height) {
        // pixels[0] needs at least one row; decode always returns at least one.
        int srcHeight = pixels.length;
        int srcWidth = pixels[0].length;
        // Two bits per pixel, rounded up to whole bytes: 16x16 needs 64 bytes, while 5x3 needs 30
        // bits and so 4 bytes, leaving the last 2 bits zero.
        byte[] out = new byte[(width * height * 2 + 7) / 8];
        for (int y = 0; y < height; y++) {
            // Integer division maps each target row to a source row. Packing 16 source rows into 8
            // takes rows 0, 2, 4 and so on; scaling up repeats rows.
            int sy = y * srcHeight / height;
            for (int x = 0; x < width; x++) {
                int sx = x * srcWidth / width;
                // Pixels run on across rows: at width 16, the pixel at x=5, y=1 starts at bit 42,
                // which is byte 5, shift 2.
                int bitOffset = (width * 2 * y) + (x * 2);
                // The array starts zeroed, so OR places each pixel, and & 3 keeps only its two
                // bits.
                out[bitOffset >> 3] |= (byte) ((pixels[sy][sx] & 3) << (bitOffset & 7));
            }
        }
        return out;
    }

    /**
     * @return the pixels [y][x] of a bitmap string, or null when it is not one
     */
    @Nullable
    static int[][] decode(@Nullable String bitmapString) {
        if (bitmapString == null) {
            return null;
        }
        int colon = bitmapString.indexOf(':');
        int times = bitmapString.indexOf('x');
        // The first 'x' must come before the colon, so "16x16:..." passes and a string without the
        // header is rejected.
        if (colon < 0 || times < 0 || times > colon) {
            return null;
        }
        int width;
        int height;
        try {
            width = Integer.parseInt(bitmapString.substring(0, times));
            height = Integer.parseInt(bitmapString.substring(times + 1, colon));
        } catch (NumberFormatException e) {
            return null;
        }
        String hex = bitmapString.substring(colon + 1);
        int bytes = (width * height * 2 + 7) / 8;
        // The hex must have exactly two digits per byte, so "16x16:" needs 128 digits. Zero or
        // negative sizes are rejected.
        if (width <= 0 || height <= 0 || hex.length() != bytes * 2) {
            return null;
        }
        int[][] pixels = new int[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int bitOffset = (width * 2 * y) + (x * 2);
                int byteIdx = bitOffset >> 3;
                int b;
                try {
                    // A non-hex digit makes the whole string invalid.
                    b = Integer.parseInt(hex.substring(byteIdx * 2, byteIdx * 2 + 2), 16);
                } catch (NumberFormatException e) {
                    return null;
                }
                // Reverses the shift in pack: at width 16, the pixel at x=5, y=1 reads bits 2 and
                // 3 of byte 5.
                pixels[y][x] = (b >> (bitOffset & 7)) & 3;
            }
        }
        return pixels;
    }

    /**
     * @return the bitmap string of pixels [y][x] (values 0..3)
     */
    @NonNull
    static String encode(@NonNull int[][] pixels) {
        int height = pixels.length;
        int width = pixels[0].length;
        // Packing at the array's own size makes the scaling step an identity.
        byte[] packed = pack(pixels, width, height);
        StringBuilder sb = new StringBuilder();
        sb.append(width).append('x').append(height).append(':');
        for (byte b : packed) {
            // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 is written as
            // "ff"; digits are lowercase and always two wide.
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    @NonNull
    @Override
    String getType() {
        return "bitmap";
    }

    @Override
    void readJson(@NonNull JSONObject json) {
        // Missing fields take the defaults: no picture, and white as the transparent colour.
        mValue = json.optString("value", "");
        mTransparentColor = json.optInt("transparentColor", DisplayColor.WHITE);
    }

    @Override
    void writeJson(@NonNull JSONObject json) throws JSONException {
        json.put("value", mValue);
        json.put("transparentColor", mTransparentColor);
    }
}
