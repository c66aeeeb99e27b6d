/*
 * Holds the M054 fonts in memory. A GUI_FONT points to a linked chain of GUI_FONT_PROP ranges, and
 * each range decodes its hex glyph data, when it is built, into one GUI_CHARINFO per character. To
 * find a glyph, walk the chain from startProp through nextProp to the range whose
 * startChar..endChar holds the character, then call charInfo with the character minus startChar.
 */
package com.ralrevio.support.rflkt.render.timex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The structures of the M054 bitmap fonts: a font is a height and a chain of character ranges;
 * each range holds one glyph per character, a width in pixels and the glyph's rows, one bit per
 * pixel, most significant bit first, each row starting on a new byte.
 */
class M054_defines {

    /**
     * One glyph: its width and its data, (xSize + 7) / 8 bytes per row.
     */
    static final class GUI_CHARINFO {

        final int xSize;

        @NonNull
        final int[] data;

        GUI_CHARINFO(int xSize, @NonNull int[] data) {
            this.xSize = xSize;
            this.data = data;
        }
    }

    /**
     * The glyphs of the characters startChar to endChar, and the next range of the font.
     */
    static final class GUI_FONT_PROP {

        final int startChar;

        final int endChar;

        @Nullable
        final GUI_FONT_PROP nextProp;

        @NonNull
        private final GUI_CHARINFO[] mCharInfo;

        /**
         * @param widths the glyph widths, one per character of the range
         * @param hexData the glyphs' rows one after the other, two hex digits per byte
         */
        GUI_FONT_PROP(char startChar, char endChar, int height, @NonNull int[] widths, @NonNull String hexData,
                      @Nullable GUI_FONT_PROP nextProp) {
            // Ranges are inclusive, so 'A'..'C' needs exactly three widths. A wrong count would
            // shift every later glyph's bytes.
            if (widths.length != endChar - startChar + 1) {
                throw new IllegalArgumentException("Range " + startChar + ".." + endChar + " has " + widths.length + " widths");
            }
            this.startChar = startChar;
            this.endChar = endChar;
            this.nextProp = nextProp;
            mCharInfo = new GUI_CHARINFO[widths.length];
            int pos = 0;
            for (int i = 0; i < widths.length; i++) {
                // Glyph size in bytes is whole bytes per row times height. For example, width 10
                // at height 12 gives 2 * 12 = 24 bytes, read from 48 hex digits.
                final int size = ((widths[i] + 7) / 8) * height;
                final int[] data = new int[size];
                for (int b = 0; b < size; b++) {
                    // Each step reads one byte from two hex digits. hexData shorter than the
                    // widths require throws StringIndexOutOfBoundsException, and hex digits left
                    // over at the end are ignored.
                    data[b] = Integer.parseInt(hexData.substring(pos, pos + 2), 16);
                    pos += 2;
                }
                mCharInfo[i] = new GUI_CHARINFO(widths[i], data);
            }
        }

        /**
         * @param offset the character minus startChar
         */
        @NonNull
        GUI_CHARINFO charInfo(int offset) {
            // There is no range check here. An offset outside 0..endChar - startChar throws
            // ArrayIndexOutOfBoundsException, so the caller must first pick the range that holds
            // the character.
            return mCharInfo[offset];
        }
    }

    /**
     * A font: the height of all its glyphs and its first character range.
     */
    static final class GUI_FONT {

        /**
         * Rows per glyph, for every range in the chain.
         */
        final int height;

        /**
         * Head of the range chain. Null means the font has no ranges, so no character has a glyph.
         */
        @Nullable
        final GUI_FONT_PROP startProp;

        GUI_FONT(int height, @Nullable GUI_FONT_PROP startProp) {
            this.height = height;
            this.startProp = startProp;
        }
    }
}
