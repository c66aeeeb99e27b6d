/*
 * Rasterises a DisplayPage into a 128 by 128 buffer of colour codes and turns that buffer into an
 * Android Bitmap. The constructor walks the page's elements once and flattens groups recursively.
 * It draws bitmaps and rectangles itself and hands strings to the subclass's drawElementString.
 * Every drawing path ends in lib_lcd_setPixel, which writes the shared buffer. The static render
 * method picks a concrete subclass by type number, builds it (which draws everything) and returns
 * the result of getBitmap.
 */
package com.ralrevio.support.rflkt.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralrevio.common.display.DisplayColor;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayElementBitmap;
import com.ralrevio.common.display.DisplayElementGroup;
import com.ralrevio.common.display.DisplayElementRect;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.rflkt.render.rflkt_echo.DisplayPageEchoRenderer;
import com.ralrevio.support.rflkt.render.rflkt_echo.DisplayPageRflktRenderer;
import com.ralrevio.support.rflkt.render.timex.DisplayPageTimexRender;

import java.util.Collection;

public abstract class DisplayPageRenderer {
    protected static final Logger L = new Logger("DisplayPageRenderer");

    private static final int DISPLAY_WIDTH_PIXEL = 128;
    private static final int DISPLAY_HEIGHT_PIXEL = 128;
    private final Context mContext;

    protected Context getContext() {return mContext;}

    /**
     * Indexed [x][y]. A null entry marks a pixel that nothing drew, and getBitmap leaves it at the
     * new bitmap's initial value.
     */
    private final Integer[][] buffer = new Integer[DISPLAY_WIDTH_PIXEL][DISPLAY_HEIGHT_PIXEL];

    protected DisplayPageRenderer(Context context, DisplayPage displayPage) {
        mContext = context;
        // Drawing happens during construction, so subclass overrides of drawElementString run
        // before the subclass constructor body. getBitmap then only reads the finished buffer.
        drawDisplayElements(displayPage.getElements());
    }

    private void drawDisplayElements(Collection<DisplayElement> elements) {
        // Later elements overwrite earlier ones where they overlap, and elements of any other type
        // are skipped.
        for (DisplayElement element : elements) {

            if (element instanceof DisplayElementString) {
                drawElementString((DisplayElementString)element);
            }

            else if (element instanceof DisplayElementBitmap) {
                drawDisplayElementBitmap((DisplayElementBitmap)element);
            }

            else if (element instanceof DisplayElementRect) {
                drawDisplayElementRect((DisplayElementRect)element);
            }

            else if (element instanceof DisplayElementGroup) {
                DisplayElementGroup group = (DisplayElementGroup) element;
                drawDisplayElements(group.getElements()); // recursive
            }
        }
    }

    protected abstract boolean drawElementString(DisplayElementString displayElementString);

    /**
     * Pixels are packed two bits each, row after row with no padding between rows, starting from
     * the lowest bits of each byte. Invisible elements and empty or null encodings draw nothing.
     */
    private void drawDisplayElementBitmap(DisplayElementBitmap element) {
        if (!element.isVisible()) return;

        byte[] encoded = element.encodeBitmapString();

        if ((encoded != null) && (encoded.length > 0)) {
            DisplayFrame displayFrame = element.getDisplayFrame();
            final int height = displayFrame.getHeight();

            for (int y = 0; y < height; y++) {
                final int width = displayFrame.getWidth();

                for (int x = 0; x < width; x++) {
                    // two bits per pixel
                    final int bit_offset = (width * 2 * y) + (x * 2);
                    // Example: with frame width 10, pixel (3,1) has bit offset 10*2*1 + 3*2 = 26,
                    // so it is read from bits 2 and 3 of byte 3.
                    int color = (encoded[bit_offset >> 3] & (3 << (bit_offset & 0x7))) >> (bit_offset & 0x7);

                    // Pixels equal to the element's transparent colour leave whatever is already
                    // in the buffer.
                    if (color != element.getTransparentDisplayColor()) {
                        lib_lcd_setPixel(displayFrame.getX() + x, displayFrame.getY() + y, (color));
                    }
                }
            }
        }
    }

    private void drawDisplayElementRect(DisplayElementRect element) {
        DisplayFrame displayFrame = element.getDisplayFrame();
        int fill_color = element.getFillDisplayColor();
        // A fill colour of 0x04 skips the fill. The outline in the element's colour is drawn
        // either way, on top of any fill.
        if (fill_color != 0x04) lib_lcd_fillRect(displayFrame, fill_color);
        lib_lcd_drawRect(displayFrame, element.getDisplayColor());
    }

    /**
     * Coordinates outside the 128 by 128 buffer throw from the array access. The exception is
     * logged and the pixel is dropped.
     */
    protected final void lib_lcd_setPixel(int x, int y, int color) {
        try {
            buffer[x][y] = color;
        } catch (Exception e) {
            L.e("lib_lcd_setPixel", e.getMessage());
        }
    }

    private void lib_lcd_drawRect(DisplayFrame dst, int color) {
        lib_lcd_drawRect(dst.getX(), dst.getY(), dst.getWidth(), dst.getHeight(), color);
    }

    /**
     * The outline is drawn as four one-pixel-thick fills: top row, bottom row, right column, then
     * left column.
     */
    private void lib_lcd_drawRect(int x1, int y1, int width, int height,int color){
        lib_lcd_fillRect( x1, y1, width, 1, color);
        lib_lcd_fillRect( x1, y1+height-1, width, 1, color);

        lib_lcd_fillRect( width+x1-1,y1, 1, height, color);
        lib_lcd_fillRect( x1, y1, 1, height, color);
    }

    private void lib_lcd_fillRect(DisplayFrame dst, int color) {
        lib_lcd_fillRect(dst.getX(), dst.getY(), dst.getWidth(), dst.getHeight(), color);
    }

    /**
     * tmpx1 and tmpx2 bound the rows (taken from y1 and height), and tmpy1 and tmpy2 bound the
     * columns. A negative size still extends right or down: y1=10 with height=-3 gives rows 10 to
     * 12. A zero size draws nothing.
     */
    private void lib_lcd_fillRect(int x1, int y1, int width, int height, int color) {
        int tmpx1 = Math.min(y1, (height > 0)?y1+height:y1-height);
        int tmpx2 = Math.max(y1, (height > 0)?y1+height:y1-height);

        int tmpy1 = Math.min(x1, (width > 0)?x1+width:x1-width);
        int tmpy2 = Math.max(x1, (width > 0)?x1+width:x1-width);

        for(int i=tmpx1; i<tmpx2; i++) {
            for(int j=tmpy1; j<tmpy2; j++) {
                // Pixels off the display are skipped here instead of reaching lib_lcd_setPixel's
                // catch.
                if (j<0 || i<0 || j>=getWidth() || i>=getHeight() ) {
                    continue;
                }

                lib_lcd_setPixel( j, i, color);
            }
        }
    }

    private int getWidth() {return DISPLAY_WIDTH_PIXEL;}

    private int getHeight() {return DISPLAY_HEIGHT_PIXEL;}

    /**
     * Returns a copy of the display page as an image.
     */
    public final Bitmap getBitmap() {
        int width = getWidth();
        int height = getHeight();

        // A new bitmap is created on each call, so callers can keep or change it without touching
        // the buffer.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Integer colour = buffer[x][y];
                if ((bitmap != null) && (colour != null)) {
                    // Buffer entries are display colour codes, and DisplayColor maps each one to
                    // an Android colour value.
                    bitmap.setPixel(x, y, DisplayColor.getAndroidColorCode(colour));
                }
            }
        }

        return bitmap;
    }

    public static Bitmap render(Context context, DisplayPage displayPage, int renderer_type) {

        // 0 selects the Echo renderer, 1 the Rflkt renderer and 2 the Timex renderer.
        switch (renderer_type) {
            case 0: return (new DisplayPageEchoRenderer(context, displayPage)).getBitmap();

            case 1: return (new DisplayPageRflktRenderer(context, displayPage)).getBitmap();

            case 2: return (new DisplayPageTimexRender(context, displayPage)).getBitmap();
        }

        // Any other type is passed to Logger.assert_. If that returns, the page is rendered with
        // the Rflkt renderer.
        Logger.assert_(renderer_type);

        return (new DisplayPageRflktRenderer(context, displayPage)).getBitmap();
    }
}
