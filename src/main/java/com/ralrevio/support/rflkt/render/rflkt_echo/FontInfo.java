/*
 * Holds one font's fixed width, height, character range, per-character info and data as final
 * fields set once in the constructor. fromDisplayFont maps a display font number to one of five
 * shared prebuilt instances.
 */
package com.ralrevio.support.rflkt.render.rflkt_echo;

class FontInfo {

    public final int      fixedWidth;
    public final int      height;
    public final char     startChar;
    public final char     endChar;
    public final FontCharInfo[] charInfo;
	public final int[] data;

    /**
     * The arrays are stored as passed, and the getters return them as stored, so every holder of
     * an instance sees the same array contents.
     */
    public FontInfo(final int fixedWidth, final int height, final char startChar, final char endChar, final FontCharInfo[] charInfo, final int[] data) {
        this.fixedWidth    = fixedWidth;
        this.height        = height;
        this.startChar     = startChar;
        this.endChar       = endChar;
        this.charInfo      = charInfo;
		this.data          = data;
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public int getHeight() {
        return height;
    }

    public char getStartChar() {
        return startChar;
    }

    public char getEndChar() {
        return endChar;
    }

    public FontCharInfo[] getCharInfo() {
        return charInfo;
    }

	public int[] getData() {
		return data;
	}

	/**
	 * Font numbers 0 through 4 pick the sFontInfo of HelveticaNeue10, 19, 26, 33 and 48 in that
	 * order. Any other number leaves ret null, so callers must handle a null result.
	 */
	public static FontInfo fromDisplayFont(final int font) {
		FontInfo ret = null;
		switch (font) {
			case 0:
				ret = HelveticaNeue10.sFontInfo;
				break;
			case 1:
				ret = HelveticaNeue19.sFontInfo;
				break;
			case 2:
				ret = HelveticaNeue26.sFontInfo;
				break;
			case 3:
				ret = HelveticaNeue33.sFontInfo;
				break;
			case 4:
				ret = HelveticaNeue48.sFontInfo;
				break;

		}
		return ret;
	}
}
