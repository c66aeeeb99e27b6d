/*
 * Builds the glyph tables of a bitmap font held as one flat array of data entries. fromWidths lays
 * the glyphs end to end and gives each its width and the index of its first row. toData turns the
 * hex font data into that array of unsigned byte values, so a glyph's rows are read from data
 * starting at its offset.
 */
package com.ralrevio.support.rflkt.render.rflkt_echo;

import androidx.annotation.NonNull;

/**
 * Where one glyph of a FontInfo lies in the font's data: its width in pixels (bits per row) and
 * the index of its first row. Each row takes (widthBits + 7) / 8 data entries.
 */
class FontCharInfo {

    /**
     * Pixels per row. The number of data entries per row comes from it, rounded up to whole bytes.
     */
    public final int widthBits;

    /**
     * Index in the font's data array of the glyph's first row entry.
     */
    public final int offset;

    public FontCharInfo(final int widthBits, final int offset) {
        this.widthBits = widthBits;
        this.offset = offset;
    }

    /**
     * The glyph table of a font whose glyphs, in character order, have the given widths and are
     * stored one after the other, each height rows high.
     */
    @NonNull
    static FontCharInfo[] fromWidths(@NonNull final int[] widths, final int height) {
        final FontCharInfo[] charInfo = new FontCharInfo[widths.length];
        int offset = 0;
        for (int i = 0; i < widths.length; i++) {
            charInfo[i] = new FontCharInfo(widths[i], offset);
            // Each glyph takes whole bytes per row times the height. For example, widths {5, 12}
            // at height 8 give offsets 0 and 8: 5 bits need 1 byte per row and 12 bits need 2, so
            // a third glyph would start at 8 + 16 = 24.
            offset += ((widths[i] + 7) / 8) * height;
        }
        return charInfo;
    }

    /**
     * The font data as unsigned byte values, from a string of two hex digits per byte.
     */
    @NonNull
    static int[] toData(@NonNull final String hex) {
        final byte[] bytes = EchoFont.hexStringToByteArray(hex);
        final int[] data = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes Java's sign extension, so a byte such as 0xF0 becomes 240, not -16.
            data[i] = bytes[i] & 0xFF;
        }
        return data;
    }
}
