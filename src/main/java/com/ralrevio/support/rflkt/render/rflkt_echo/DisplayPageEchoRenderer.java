/*
 * Draws text elements with bitmap fonts loaded from raw resources through EchoFont.
 * drawElementString maps the element's font number to a glyph list and measures the string with
 * widthOfString to place it by alignment. It then draws each byte with lib_lcd_drawCharEcho,
 * advancing x by the returned glyph width. Glyph lists are loaded on first use and kept in fields,
 * so later strings in the same font reuse them. Each list is indexed by character code minus 32,
 * and each entry holds a height, a width and packed pixel rows.
 */
package com.ralrevio.support.rflkt.render.rflkt_echo;

import android.content.Context;
import android.content.res.Resources;

import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.R;

import java.util.List;

public class DisplayPageEchoRenderer extends DisplayPageRflktEchoRenderer {

    public DisplayPageEchoRenderer(Context context, DisplayPage displayPage) {
        super(context, displayPage);
    }

    @Override
    protected boolean drawElementString(DisplayElementString element) {

        // Each byte is one glyph. Bytes below 32 (including negative, non-ASCII bytes) or past the
        // end of the font list are drawn as a space.
        byte[] str = element.getValue().getBytes();
        int str_length = str.length;
        int x1 =  element.getDisplayFrame().getX();
        int y1 =  element.getDisplayFrame().getY();
        int echo_font_id = element.getFont();

        // 0xFF is rejected outright. Any other unmapped number logs an error and returns false
        // below, and nothing is drawn.
        if (echo_font_id == 0xFF) throw new AssertionError("Invalid font " + element.getFont());

        List<byte[]> echo_font = fontEchoFontID(echo_font_id);

        if (echo_font == null) {
            L.e("drawElementStringEcho fontEchoFontID", echo_font_id, "returned null");
            return false;
        }

        WidthOfStringResult srs = widthOfString(str_length, str, echo_font, element.isBold());

        int str_y1 = y1;
        int str_x1 = x1;

        // 0x01 centres the text in the frame, 0x02 right-aligns it, and anything else leaves it at
        // the frame's left edge. Example: with frame x 10, frame width 100 and string width 40,
        // the centred start is 10 + 30 = 40 and the right-aligned start is 10 + 100 - 40 = 70.
        if (element.getAlignment() == 0x01) {
            str_x1 += (element.getDisplayFrame().getWidth() - srs.strWidth) / 2;
        } else if (element.getAlignment() == 0x02) {
            str_x1 = element.getDisplayFrame().getX() + element.getDisplayFrame().getWidth() - srs.strWidth;
        }

        // x advances by each glyph's own width with no extra spacing, which matches the total from
        // widthOfString.
        for (int i =0; i<str_length; i++) {
            str_x1 += lib_lcd_drawCharEcho(str[i], str_x1, str_y1, element.getDisplayFrame(), echo_font, element.getColor(), element.isBold());
        }

        return true;
    }


    private List<byte[]> mEchoFont12;
    private List<byte[]> mEchoFont14;
    private List<byte[]> mEchoFont16;
    private List<byte[]> mEchoFont18;
    private List<byte[]> mEchoFont24;
    private List<byte[]> mEchoFont30;
    private List<byte[]> mEchoFont36;
    private List<byte[]> mEchoFont42;
    private List<byte[]> mEchoFont52;
    private List<byte[]> mEchoFont62;
    private List<byte[]> mEchoFont76;
    private List<byte[]> mEchoFont94;

    /**
     * Returns the glyph list for a font number, or null for any number not listed. Numbers 2 and
     * 20 share the 24pt field, and 22 and 28 share the 36pt field, so a load for either number
     * serves both.
     */
    private List<byte[]> fontEchoFontID(int font) {
        Resources resources = getContext().getResources();
        switch (font) {

            case 2: {
                if (mEchoFont24 == null) {
                    mEchoFont24 = EchoFont.fromResource(resources, R.raw.arialbold24pt);
                }
                return mEchoFont24;
            }

            case 5: {
                if (mEchoFont12 == null) {
                    mEchoFont12 = EchoFont.fromResource(resources, R.raw.arialbold12pt);
                }
                return mEchoFont12;
            }

            case 6: {
                if (mEchoFont14 == null) {
                    mEchoFont14 = EchoFont.fromResource(resources, R.raw.arialbold14pt);
                }
                return mEchoFont14;
            }

            case 7: {
                if (mEchoFont16 == null) {
                    mEchoFont16 = EchoFont.fromResource(resources, R.raw.arialbold16pt);
                }
                return mEchoFont16;
            }

            case 19: {
                if (mEchoFont18 == null) {
                    mEchoFont18 = EchoFont.fromResource(resources, R.raw.arialbold18pt);
                }
                return mEchoFont18;
            }

            case 20: {
                if (mEchoFont24 == null) {
                    mEchoFont24 = EchoFont.fromResource(resources, R.raw.arialbold24pt);
                }
                return mEchoFont24;
            }

            case 21: {
                if (mEchoFont30 == null) {
                    mEchoFont30 = EchoFont.fromResource(resources, R.raw.arialbold30pt);
                }
                return mEchoFont30;
            }

            case 22: {
                if (mEchoFont36 == null) {
                    mEchoFont36 = EchoFont.fromResource(resources, R.raw.arialbold36pt);
                }
                return mEchoFont36;
            }

            case 23: {
                if (mEchoFont42 == null) {
                    mEchoFont42 = EchoFont.fromResource(resources, R.raw.arialbold42pt);
                }
                return mEchoFont42;
            }

            case 24: {
                if (mEchoFont52 == null) {
                    mEchoFont52 = EchoFont.fromResource(resources, R.raw.arialbold52pt);
                }
                return mEchoFont52;
            }

            case 25: {
                if (mEchoFont62 == null) {
                    mEchoFont62 = EchoFont.fromResource(resources, R.raw.arialbold62pt);
                }
                return mEchoFont62;
            }

            case 26: {
                if (mEchoFont76 == null) {
                    mEchoFont76 = EchoFont.fromResource(resources, R.raw.arialbold76pt);
                }
                return mEchoFont76;
            }

            case 27: {
                if (mEchoFont94 == null) {
                    mEchoFont94 = EchoFont.fromResource(resources, R.raw.arialbold94pt);
                }
                return mEchoFont94;
            }

            case 28: {
                if (mEchoFont36 == null) {
                    mEchoFont36 = EchoFont.fromResource(resources, R.raw.arialbold36pt);
                }
                return mEchoFont36;
            }
        }

        return null;
    }



    boolean inverted = false;

    /**
     * Glyph layout: byte 0 is the height, byte 1 the width, and pixel bits start at byte 2, most
     * significant bit first, with each row starting on a fresh byte. Example: a 10-pixel-wide row
     * uses all 8 bits of one byte and 2 bits of the next, and the following row begins on the byte
     * after that. Returns the glyph width, which does not include the extra bold column.
     */
    private int lib_lcd_drawCharEcho(int ch, int x1, int y1, DisplayFrame dstr, List<byte[]> font, int color, boolean is_bold) {

        int glyph_index = ch - 32;
        // Out-of-range codes fall back to entry 0, which is the glyph for code 32.
        if (glyph_index < 0 || glyph_index >= font.size()) glyph_index = 0;
        byte[] font_data = font.get(glyph_index);

        byte byte_width = font_data[1];
        byte byte_height = font_data[0];

        byte bm_byte = font_data[2];

        int bitdex = 7;
        int byte_index = 3;

        boolean draw_pixel = false;
        // Clipping is horizontal only and applies only when a frame with non-zero width is given.
        // Columns from the frame's x to x plus width are kept, with both ends included.
        boolean horizontal_clip = dstr != null && dstr.getWidth() != 0;

        for (int y = 0; y < byte_height; y++) {

            for (int x = 0; x < byte_width; x++) {

                draw_pixel = true;
                boolean draw_bold = is_bold;
                if(horizontal_clip) {
                    if(((x+x1) < dstr.getX()) || ((x+x1) > (dstr.getX() + dstr.getWidth()))) {
                        draw_pixel = false;
                    }

                    // The bold copy, one pixel to the right, is clipped on its own, so a bold
                    // pixel can be dropped while its base pixel is drawn.
                    if (draw_bold) {
                        if (((x + x1 + 1) < dstr.getX()) || ((x + x1 + 1) > (dstr.getX() + dstr.getWidth()))) {
                            draw_bold = false;
                        }
                    }
                }

                // a cleared bit marks a set pixel in echo fonts
                if(draw_pixel && (((bm_byte >> bitdex) & 1) == 0)) {
                    lib_lcd_setPixel(x+x1, y+y1, color);
                    if(draw_bold) {
                        lib_lcd_setPixel(x+x1+1, y+y1, color);
                    }
                }

                // The next byte is loaded once the last bit of the current one is used. A read
                // past the end of the glyph data is caught and leaves bm_byte unchanged, which
                // matters after the glyph's final byte.
                if(bitdex == 0) {
                    try {
                        bm_byte = font_data[byte_index++];
                    }catch(Exception e) {
                    }
                    bitdex = 7;
                    continue;
                }

                bitdex--;
            }

            // A partly used byte is abandoned at the end of each row, and this is what keeps every
            // row byte-aligned.
            if(bitdex != 7) {
                try {
                    bm_byte = font_data[byte_index++];
                }catch(Exception e) {
                }
                bitdex = 7;
            }

        }

        return byte_width;
    }


    /**
     * Sums byte 1 (the width) of each character's glyph, using the same fallback to entry 0 as
     * drawing. Glyphs of zero width are counted in missingCharCount. Bold adds nothing to the
     * width.
     */
    private WidthOfStringResult widthOfString(int length, byte[] str, List<byte[]> font, boolean is_bold) {
        WidthOfStringResult wsr = new WidthOfStringResult();

        wsr.strWidth = 0;
        wsr.missingCharCount = 0;

        for (int i=0; i<length; i++) {

            int char_code = (str[i] - 32);
            if (char_code < 0 || char_code >= font.size()) char_code = 0;
            byte[] font_data =  font.get(char_code);

            int byte_width = font_data[1];

            if(byte_width == 0) {
                wsr.missingCharCount++;
            }

            wsr.strWidth += byte_width;
        }

        return wsr;
    }

}
