/*
 * Draws text elements with FontInfo fonts, shrinking the font until the string fits its frame.
 * drawElementString measures the string with widthOfString and steps down through smallerFont
 * while it is too wide or has missing characters. It then draws each byte either left to right
 * with lib_lcd_drawChar or stacked downward with lib_lcd_drawCharVert, depending on the alignment.
 */
package com.ralrevio.support.rflkt.render.rflkt_echo;

import android.content.Context;

import com.ralrevio.common.display.DisplayAlignment;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayPage;

public class DisplayPageRflktRenderer extends DisplayPageRflktEchoRenderer {

    public DisplayPageRflktRenderer(Context context, DisplayPage displayPage) {
        super(context, displayPage);
    }

    protected boolean drawElementString(DisplayElementString element) {

        byte[] str = element.getValue().getBytes();
        int display_font_id = element.getFont();

        if (display_font_id == 0xFF) {
            throw new AssertionError("Invalid font " + element.getFont());
        }

        FontInfo font_info = FontInfo.fromDisplayFont(display_font_id);

        // Unknown font numbers are fatal here, while the Echo renderer returns false for them
        // instead.
        if (font_info == null) throw new AssertionError("No FontInfo defined for " + display_font_id);

        WidthOfStringResult srs = widthOfString(str, font_info, element.isBold());

        int title_size = font_info.getHeight();

        DisplayFrame dstr = element.getDisplayFrame();
        int available_width = dstr.getWidth();

        int str_length = str.length;

        int str_y1 = dstr.getY();
        int str_x1 = dstr.getX();

        // current_font_id remembers the font that fits with the fewest missing characters. 0xFF
        // means no smaller font fitted.
        int current_font_id = 0xFF;
        int min_missing = 0xFF;

        // step down to smaller fonts until the text fits without missing characters
        while((display_font_id > 0) && ((srs.strWidth > available_width) || (srs.missingCharCount > 0))) {
            display_font_id = smallerFont(display_font_id);
            font_info = FontInfo.fromDisplayFont(display_font_id);

            srs = widthOfString(str, font_info, element.isBold());

            // Example: starting at font 4 with a string that is too wide, font 3 fits with 1
            // missing character and is recorded. Font 2 fits with 2 missing and is not recorded,
            // and the loop carries on while characters are still missing. The check below then
            // returns to font 3 if the last font tried still has missing characters.
            if(srs.strWidth <= available_width && srs.missingCharCount < min_missing) {
                min_missing = srs.missingCharCount;
                current_font_id = display_font_id;
            }
        }

        if(srs.missingCharCount > 0 && current_font_id !=0xFF) {
            font_info = FontInfo.fromDisplayFont(current_font_id);
            srs = widthOfString(str, font_info, element.isBold());
        }

        // title_size is the starting font's height, so a smaller font is moved down by half the
        // height lost plus 2 pixels. For example, going from 24 high to 16 high moves y by 8/2 + 2
        // = 6.
        if((title_size - font_info.getHeight()) > 0) {
            int a = title_size - font_info.getHeight();
            str_y1 += a/2 + 2;
        }

        int alignment = element.getAlignment();
        if (DisplayAlignment.isVertical(alignment)) {
            for (int i=0; i<str.length; i++) {
                int char_code = (str[i] - font_info.getStartChar());
                int char_bits = (char_code >= 0 && char_code < font_info.getCharInfo().length)
                        ? font_info.getCharInfo()[char_code].widthBits : 0;
                // Alignment 4 centres each character on its own width. Alignment 5 right-aligns it
                // with a margin of 1 pixel, or 2 when bold. Any other vertical alignment keeps the
                // frame's x.
                if (alignment == 4) {
                    str_x1 = dstr.getX() + ((dstr.getWidth() - char_bits) / 2);
                } else if (alignment == 5) {
                    str_x1 = dstr.getX() + dstr.getWidth() - char_bits - (element.isBold() ? 2 : 1);
                }
                // y advances by the font height returned for every character, whatever the glyph's
                // own shape.
                str_y1 += lib_lcd_drawCharVert(str[i], str_x1, str_y1, dstr, font_info, element.getColor(), element.isBold());
            }

        } else {

            if(alignment == 1) {
                str_x1 += (dstr.getWidth() - srs.strWidth) / 2;
            } else if(alignment == 2) {
                str_x1 = element.getDisplayFrame().getX() + dstr.getWidth() - srs.strWidth;
            }

            for (int i=0; i<str_length; i++) {
                // Each character advances by its drawn width plus 2 pixels of spacing, which
                // matches how widthOfString counts.
                str_x1 += lib_lcd_drawChar(str[i], str_x1, str_y1, dstr, font_info, element.getColor(), element.isBold()) + 2;
            }

        }

        return true;
    }

    /**
     * Each character counts 2 pixels plus its glyph width, or plus fixedWidth for digits. The
     * trailing 2 is removed and bold adds 1. Example: "A1" with A 7 wide and fixedWidth 9 gives
     * (2+7) + (2+9) - 2 = 18, or 19 when bold. An empty string gives -2.
     */
    private WidthOfStringResult widthOfString(byte[] str, FontInfo font_info, boolean bold) {

        WidthOfStringResult wsr = new WidthOfStringResult();

        wsr.missingCharCount = 0;

        int str_length = str.length;

        int strWidth = 0;

        for (int i=0; i<str_length; i++) {

            int char_code = (str[i] - font_info.getStartChar());
            int char_width = 2;

            if ((str[i] >= '0') && (str[i] <= '9')) {
                char_width += font_info.getFixedWidth();
            } else {
                try {
                    int char_bits = font_info.getCharInfo()[char_code].widthBits;
                    if (char_bits == 0) {
                        wsr.missingCharCount++;
                    }

                    char_width += char_bits;
                } catch (Exception e) {
                    wsr.missingCharCount++;
                    continue;
                }
            }

            strWidth += char_width;
        }

        strWidth -= 2;
        wsr.strWidth = (bold ? strWidth + 1 : strWidth);

        return wsr;
    }
}
