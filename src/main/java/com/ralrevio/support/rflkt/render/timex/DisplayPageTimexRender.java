package com.ralrevio.support.rflkt.render.timex;

import android.content.Context;

import com.ralrevio.common.display.DisplayAlignment;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;

/**
 * Draws a display page using the M054 fonts
 */
public class DisplayPageTimexRender extends DisplayPageRenderer {

	public DisplayPageTimexRender(Context context, DisplayPage displayPage) {
		super(context, displayPage);
	}

	/**
	 * Only codes 2, 28, 6 and 5 have their own fonts. Every other code falls back to the 10px
	 * font, so this never returns null.
	 */
	private M054_defines.GUI_FONT fontInfoForElement(DisplayElementString element) {
		switch (element.getFont()) {
			case 2:
				return M054_26px_Numerals_v10.GUI_FontAkzidenzGroteskBQCnd26Numerals;
			case 28:
				return M054_39px_Numerals_v2.GUI_FontTOD39;
			case 6:
				return M054_14px_Numerals_v4.GUI_FontAkzidenzGroteskBQCnd14Numerals;
			case 5:
				return M054_12px_v8.GUI_FontAkzidenzGroteskBQCnd12v8;
			default:
				return M054_10px_v6.GUI_FontAkzidenzGroteskBQCnd10v6;
		}
	}


	/**
	 * Walks the font's linked ranges for the one containing c. Returns null when no range covers
	 * c.
	 */
	private M054_defines.GUI_FONT_PROP fontPropForCharacter(int c, M054_defines.GUI_FONT font) {
		M054_defines.GUI_FONT_PROP prop = font.startProp;
		while (prop != null && (c < prop.startChar || c > prop.endChar)) {
			prop = prop.nextProp;
		}
		return prop;
	}

	private M054_defines.GUI_CHARINFO charInfoForCharacter(int c, M054_defines.GUI_FONT_PROP prop) {
		// The offset is relative to the range start, so c must lie inside prop's range.
		int offset = c - prop.startChar;
		return prop.charInfo(offset);
	}

	/**
	 * Characters with no range count 2 pixels, the same advance drawElementString uses, so
	 * alignment matches what is drawn.
	 */
	private int widthOfStringData(byte[] stringData, M054_defines.GUI_FONT font) {
		int width = 0;
		for ( int character = 0; character < stringData.length; ++character) {
			// Bytes are signed, so values of 0x80 and above become negative and fall outside every
			// range.
			int ch = (int)stringData[character];
			M054_defines.GUI_FONT_PROP fontProp = fontPropForCharacter((int)ch, font);
			if (fontProp != null) {
				width += charInfoForCharacter((int) ch, fontProp).xSize;
			} else {
				width += 2;
			}
		}
		return width;
	}


	@Override
	protected boolean drawElementString(DisplayElementString element) {
		// getBytes uses the platform default charset. A multi-byte character is looked up one byte
		// at a time.
		final byte[] stringData = element.getValue().getBytes();
		final M054_defines.GUI_FONT fontInfo = fontInfoForElement(element);
		final int y = element.getDisplayFrame().getY();
		final int stringWidth = widthOfStringData(stringData, fontInfo);
		int xPos = element.getDisplayFrame().getX();
		if (DisplayAlignment.isCenter(element.getAlignment())) {
			// For example, frame x 10, width 100 and string width 40 give 10 + 30 = 40. A string
			// wider than the frame starts left of it, and pixels outside are dropped by
			// frame.contains.
			xPos = element.getDisplayFrame().getX() + (element.getDisplayFrame().getWidth() - stringWidth) / 2;
		} else if (DisplayAlignment.isRight(element.getAlignment())) {
			xPos = element.getDisplayFrame().getX() + element.getDisplayFrame().getWidth() - stringWidth;
		}

		for (int character = 0; character < stringData.length; ++character) {
			int ch = (int)stringData[character];
			M054_defines.GUI_FONT_PROP fontProp = fontPropForCharacter((int)ch, fontInfo);
			if (fontProp != null) {
				xPos += lib_lcd_drawChar((int) ch, xPos, y, element.getDisplayFrame(), fontInfo, fontProp, element.getColor(), element.isBold());
			} else {
				xPos += 2;
			}
		}
		return true;
	}

	/**
	 * Draws one character bit by bit, most significant bit first, each row starting on a new byte
	 */
	private int lib_lcd_drawChar(int ch, int xPos, int yPos, DisplayFrame frame, M054_defines.GUI_FONT font, M054_defines.GUI_FONT_PROP fontProp, int color, boolean bold) {
		M054_defines.GUI_CHARINFO charInfo = charInfoForCharacter(ch, fontProp); //gets the character info from the font's data structure.
		final int charWidth = charInfo.xSize; //The total width of the character.
		final int charHeight = font.height; //The Height of the font. Total for all characters.
		int[] charData = charInfo.data; //the data that will indicate what pixels need to be set for this character
		int bitValue = charData[0];  //represents the first byte of bitData
		// Bit 7 is drawn first. byteOffset is the index of the next byte to load, since byte 0 is
		// already in bitValue.
		int bitIndex = 7;
		int byteOffset = 1;
		for (int row = 0; row < charHeight; row++) {
			for (int col = 0; col < charWidth; col++) {
				int nxtPixel = col  + 1 ; // the pixel to possibly draw on the right
				int nxtRow   = row + 1;
				boolean withinFrameHorizontal = frame.contains(xPos + col, yPos + row);
				// In bold mode each set bit also paints the pixel to its right.
				boolean skipPixel = !frame.contains(xPos + nxtPixel, yPos + nxtRow);
				// If bold is not set, skip so it only draws 1 pixel and never 2
				if (!bold) {
					skipPixel = true;
				}

				if (withinFrameHorizontal && ( bitValue >> bitIndex & 1 ) > 0) {
					lib_lcd_setPixel(xPos + col, yPos + row, color);
					if (!skipPixel) {
						lib_lcd_setPixel(xPos + nxtPixel, yPos + row, color);
					}
				}
				if ( bitIndex == 0 ) {
					// Once we finish the byte we should move to the next one.
					int nextOffset = byteOffset + 1;
					// Past the end of charData the read fails silently and the previous byte value
					// is kept.
					try {
						bitValue = charData[byteOffset];
					} catch (Exception e) {
					}
					byteOffset = nextOffset;
					bitIndex = 7;
				} else {
					bitIndex--;
				}
			}
			// Once we finish the line we should go to the next byte.
			if ( bitIndex != 7 ) {
				int nextOffset = byteOffset + 1;
				try {
					bitValue = charData[byteOffset];
				} catch (Exception e ) {
				}
				byteOffset = nextOffset;
				bitIndex = 7;
			}
		}
		return charWidth;
	}
}
