/*
 * Shared glyph drawing for renderers whose fonts are described by FontInfo. A FontInfo holds
 * per-character widths and data offsets into one int array, a start and end character, a common
 * height and a fixed width for digits. lib_lcd_drawChar draws one character left to right and
 * returns how far to advance x. lib_lcd_drawCharVert draws the same way but returns the font
 * height, so callers can stack characters downward. smallerFont gives the next smaller font number
 * for fitting text, and WidthOfStringResult carries a measured width and a count of missing
 * characters.
 */
package com.ralrevio.support.rflkt.render.rflkt_echo;

import android.content.Context;

import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;

abstract class DisplayPageRflktEchoRenderer extends DisplayPageRenderer {

    public DisplayPageRflktEchoRenderer(Context context, DisplayPage displayPage) {
        super(context, displayPage);
    }

    /**
     * Unlike lib_lcd_drawChar, this also clips rows to the frame's height when that height is
     * non-zero. Digits are still centred, but the return value is always the font height.
     */
    protected final int lib_lcd_drawCharVert(int wc, int x, int y, DisplayFrame dstr, FontInfo font, int color, boolean is_bold) {
        // Characters outside the font's range are drawn as a space, so ' ' must lie between
        // startChar and endChar.
        if(wc < font.startChar || wc > font.endChar) {
            wc = ' ';
        }

        int byte_width = font.charInfo[wc - font.startChar].widthBits;
        int  height = font.height;

        if(byte_width == 0) {
            wc = ' ';
            byte_width = font.charInfo[wc - font.startChar].widthBits;
            height = font.height;
        }

        // digits are centred within the font's fixed width
        if(wc >= '0' && wc <= '9') {
            x += (font.fixedWidth - byte_width)/2;
        }

        int dataPtr = font.charInfo[wc - font.startChar].offset;
        int dataArray[] = font.data;

        // Set bits are drawn, read most significant bit first. A row that ends partway through an
        // entry moves on to the next entry, so each row starts on a fresh data entry.
        int bm_byte = dataArray[dataPtr++];

        boolean draw_pixel = false;
        boolean horizontal_clip = dstr != null && dstr.getWidth() != 0;
        int bitdex = 7;

        for(int yy=0; yy<height; yy++) {
            for(int xx=0; xx<byte_width; xx++) {
                draw_pixel = true;
                boolean draw_bold = is_bold;

                if(horizontal_clip) {
                    if(((xx+x) < dstr.getX()) || ((xx+x) > (dstr.getX() + dstr.getWidth()))) {
                        draw_pixel = false;
                    }

                    if (draw_bold) {
                        if (((xx + x + 1) < dstr.getX()) || ((xx + x + 1) > (dstr.getX() + dstr.getWidth()))) {
                            draw_bold = false;
                        }
                    }

                    // Rows from the frame's y to y plus height are kept, with both ends included.
                    if(dstr.getHeight() !=0) {
                        if(((yy+y) < dstr.getY()) || ((yy+y) > (dstr.getY() + dstr.getHeight()))) {
                            draw_pixel = false;
                        }
                    }
                }

                if(draw_pixel && ((bm_byte >> bitdex) & 1) > 0) {
                    lib_lcd_setPixel(xx + x, yy + y, color);
                    if(draw_bold) {
                        lib_lcd_setPixel(xx + x + 1, yy + y, color);
                    }
                }

                if(bitdex == 0) {
                    bitdex = 7;
                    bm_byte = font.data[dataPtr++];
                    continue;
                }

                bitdex--;
            }

            if(bitdex != 7) {
                bitdex = 7;
                bm_byte = font.data[dataPtr++];
            }
        }

        return height;
    }

    /**
     * Clips horizontally only. Rows that fall off the buffer are dropped by lib_lcd_setPixel.
     */
    protected final int lib_lcd_drawChar(int wc, int x, int y, DisplayFrame dstr, FontInfo font, int color, boolean is_bold) {

        int x_inc = 0;
        if(wc < font.startChar || wc > font.endChar) {
            wc = ' ';
        }

        int byte_width = font.charInfo[wc - font.startChar].widthBits;
        int  height = font.height;

        // A zero-width glyph is treated as absent and replaced by the space glyph, both for its
        // width and for its data.
        if(byte_width == 0) {
            wc = ' ';
            byte_width = font.charInfo[wc - font.startChar].widthBits;
            height = font.height;
        }

        // digits are centred within, and advance by, the font's fixed width
        if(wc >= '0' && wc <= '9') {
            // Example: with fixedWidth 12 and a digit glyph 8 wide, x_inc is 4, the glyph shifts
            // right by 2, and the returned advance is 8 + 4 = 12.
            x_inc = font.fixedWidth - byte_width;
            x += x_inc/2;
        }

        int dataPtr = font.charInfo[wc - font.startChar].offset;
        int dataArray[] = font.data;

        int bm_byte = dataArray[dataPtr++];

        boolean draw_pixel = false;
        boolean horizontal_clip = dstr != null && dstr.getWidth() != 0;
        int bitdex = 7;

        for(int yy=0; yy<height; yy++) {
            for(int xx=0; xx<byte_width; xx++) {
                draw_pixel = true;
                boolean draw_bold = is_bold;

                if(horizontal_clip) {
                    if(((xx+x) < dstr.getX()) || ((xx+x) > (dstr.getX() + dstr.getWidth()))) {
                        draw_pixel = false;
                    }

                    if (draw_bold) {
                        if (((xx + x + 1) < dstr.getX()) || ((xx + x + 1) > (dstr.getX() + dstr.getWidth()))) {
                            draw_bold = false;
                        }
                    }
                }

                if(draw_pixel && ((bm_byte >> bitdex) & 1) > 0) {
                    lib_lcd_setPixel(xx + x, yy + y, color);
                    if(draw_bold) {
                        lib_lcd_setPixel(xx + x + 1, yy + y, color);
                    }
                }

                if(bitdex == 0) {
                    bitdex = 7;
                    bm_byte = font.data[dataPtr++];
                    continue;
                }

                bitdex--;
            }

            if(bitdex != 7) {
                bitdex = 7;
                bm_byte = font.data[dataPtr++];
            }
        }

        return byte_width + x_inc;
    }



    /**
     * Maps font numbers 4, 3 and 2 to the next lower number. Any other number gives 0, which ends
     * DisplayPageRflktRenderer's fitting loop because that loop only continues while the number is
     * positive.
     */
    protected final int smallerFont(int display_font) {

        switch (display_font) {

            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
        }

        return 0;
    }


    /**
     * Filled by each renderer's widthOfString. The fields are package-private, so only classes in
     * this package read them.
     */
    public static class WidthOfStringResult {
        int strWidth;
        int missingCharCount;
    }
}
