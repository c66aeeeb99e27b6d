/*
 * Rasterises two TrueType fonts into Java source files, each holding per-glyph widths and one
 * packed bitmap written as a hex string. main loads both fonts from the font folder, then
 * writeEcho writes one class per pixel height for the characters ' ' to '~', and writeTimex writes
 * one class per font holding a chain of character-range properties. Both paths size the font with
 * sized or sizedNumerals, draw every character through render into a Glyph, and serialise the
 * result with hex, literal and widths. Output paths are relative, so the tool must run from the
 * project root, and existing files are overwritten.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the bitmap font tables of the display renderers (support/rflkt/render/rflkt_echo and
 * support/rflkt/render/timex) by rasterising free fonts at the pixel heights the classes are named
 * after: Liberation Sans for the HelveticaNeueNN tables, Liberation Sans Narrow (a condensed
 * grotesk) for the M054 tables. Glyphs are drawn without anti-aliasing, one bit per pixel, most
 * significant bit first, each row starting on a new byte.
 *
 * usage: java tools/FontTables.java [FONT_DIR]   (run from the project root; FONT_DIR defaults to
 *        /usr/share/fonts/truetype/liberation)
 */
public class FontTables {

    /**
     * Resolved against the working directory; no folders are created, so Files.write fails if
     * rflkt_echo or timex is missing under it.
     */
    static final String SRC = "src/main/java/com/ralrevio/support/rflkt/render/";

    /**
     * Set only by main; the methods below take fonts as arguments and never read it.
     */
    static File fontDir;

    public static void main(String[] args) throws Exception {
        fontDir = new File(args.length > 0 ? args[0] : "/usr/share/fonts/truetype/liberation");
        // Font.createFont throws if a font file is missing or unreadable, which ends the run
        // before any table is written.
        Font sans = Font.createFont(Font.TRUETYPE_FONT, new File(fontDir, "LiberationSans-Regular.ttf"));
        Font narrow = Font.createFont(Font.TRUETYPE_FONT, new File(fontDir, "LiberationSansNarrow-Regular.ttf"));

        // Each height gives its own class, e.g. 19 gives HelveticaNeue19.java.
        for (int height : new int[]{10, 19, 26, 33, 48}) {
            writeEcho(sans, height);
        }

        // writeTimex chooses numeral sizing only when the class name contains "Numerals", so these
        // two full-ASCII fonts use sized and the last three use sizedNumerals.
        writeTimex(narrow, "M054_10px_v6", "GUI_FontAkzidenzGroteskBQCnd10v6", 10, new char[][]{{' ', '~'}});
        writeTimex(narrow, "M054_12px_v8", "GUI_FontAkzidenzGroteskBQCnd12v8", 12, new char[][]{{' ', '~'}});
        writeTimex(narrow, "M054_14px_Numerals_v4", "GUI_FontAkzidenzGroteskBQCnd14Numerals", 14, NUMERAL_RANGES);
        writeTimex(narrow, "M054_26px_Numerals_v10", "GUI_FontAkzidenzGroteskBQCnd26Numerals", 26, NUMERAL_RANGES);
        writeTimex(narrow, "M054_39px_Numerals_v2", "GUI_FontTOD39", 39, new char[][]{{' ', ' '}, {'0', ':'}});
    }

    /** Space, minus and point, digits and colon. */
    static final char[][] NUMERAL_RANGES = {{' ', ' '}, {'-', '.'}, {'0', ':'}};

    /**
     * One rendered character; width is its advance width, at least 1, and also the pixel width of
     * its bitmap.
     */
    static final class Glyph {
        int width;
        byte[] bits; // height rows of ceil(width / 8) bytes
    }

    /**
     * The largest size of the font whose ascent plus descent fits the height.
     */
    static Font sized(Font font, int height) {
        // The 1x1 image only supplies a Graphics2D for measuring; nothing is drawn on it.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
        // Steps down in quarter points from the pixel height, so the first size that fits is the
        // largest on that grid, e.g. height 10 tries 10, 9.75, 9.5 and so on.
        float size = height;
        while (size > 1) {
            Font f = font.deriveFont(size);
            FontMetrics fm = g.getFontMetrics(f);
            if (fm.getAscent() + fm.getDescent() <= height) {
                return f;
            }
            size -= 0.25f;
        }
        // Reached only when no size above 1 fits, and then the result may still be taller than the
        // height.
        return font.deriveFont(1f);
    }

    /**
     * The largest size of the font whose digits fit the height, for fonts of numerals only (no
     * descenders), so the digits fill the glyph height.
     */
    static Font sizedNumerals(Font font, int height) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
        // Starts at twice the height because the digits' visual bounds cover only part of the
        // nominal font size.
        float size = 2 * height;
        while (size > 1) {
            Font f = font.deriveFont(size);
            java.awt.geom.Rectangle2D bounds = f.createGlyphVector(g.getFontRenderContext(), "0123456789").getVisualBounds();
            // Leaves two spare rows, e.g. for height 14 the digits may be at most 12 pixels tall.
            if (bounds.getHeight() <= height - 2) {
                return f;
            }
            size -= 0.25f;
        }
        return font.deriveFont(1f);
    }

    /**
     * The baseline that puts the lowest point of the digits on the last row.
     */
    static int numeralsBaseline(Font font, int height) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
        java.awt.geom.Rectangle2D bounds = font.createGlyphVector(g.getFontRenderContext(), "0123456789").getVisualBounds();
        // getMaxY is how far the lowest digit pixel lies below the baseline; e.g. height 26 and
        // maxY 1.3 round to a baseline of 25.
        return height - (int) Math.round(bounds.getMaxY());
    }

    /**
     * Uses the ascent as baseline, so the font's ascent fills the top rows; writeEcho relies on
     * this, its font having been sized so ascent plus descent fit the height.
     */
    static Glyph render(Font font, int height, char c) {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        return render(font, height, c, probe.createGraphics().getFontMetrics(font).getAscent());
    }

    /**
     * Draws one character white on black in an image of its advance width and the given height,
     * then turns each pixel at or above 128 into a set bit; ink outside that box is clipped away.
     */
    static Glyph render(Font font, int height, char c, int baseline) {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        // BufferedImage throws on a zero width, so a character with no advance still gets a
        // one-pixel column.
        int width = Math.max(1, fm.charWidth(c));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        // With both kinds of anti-aliasing off the pixels come out as 0 or 255, so the threshold
        // at 128 separates them exactly.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(java.awt.Color.WHITE);
        g.drawString(String.valueOf(c), 0, baseline);
        // Rounds up, e.g. width 11 needs 2 bytes a row and the last 5 bits of the second byte stay
        // zero.
        int bytesPerRow = (width + 7) / 8;
        Glyph glyph = new Glyph();
        glyph.width = width;
        glyph.bits = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((img.getRaster().getSample(x, y, 0) & 0xFF) >= 128) {
                    // Bit x of row y lands in byte y * bytesPerRow + x / 8, most significant bit
                    // first, e.g. x = 10 sets 0x20 in the row's second byte.
                    glyph.bits[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return glyph;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two uppercase hex digits per byte, so the string is always twice as long as the
            // array; b & 0xFF passes the unsigned value 0 to 255.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** A long hex string as concatenated literals of 100 characters a line. */
    static String literal(String hex, String indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 100) {
            if (i > 0) sb.append("\n").append(indent).append("+ ");
            sb.append('"').append(hex, i, Math.min(hex.length(), i + 100)).append('"');
        }
        // Empty input still yields a valid literal, "", so the generated field compiles.
        return sb.length() == 0 ? "\"\"" : sb.toString();
    }

    static String widths(List<Glyph> glyphs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < glyphs.size(); i++) {
            // Starts a new, indented line after every 24 widths to keep the generated array
            // readable.
            if (i > 0) sb.append(i % 24 == 0 ? ",\n            " : ", ");
            sb.append(glyphs.get(i).width);
        }
        return sb.toString();
    }

    /**
     * Glyphs are concatenated in character order with no offsets written, so a glyph's position in
     * DATA follows only from the widths before it and the height (height times ceil(width / 8)
     * bytes each).
     */
    static void writeEcho(Font base, int height) throws Exception {
        Font font = sized(base, height);
        List<Glyph> glyphs = new ArrayList<>();
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        int fixedWidth = 0;
        for (char c = ' '; c <= '~'; c++) {
            Glyph glyph = render(font, height, c);
            glyphs.add(glyph);
            data.write(glyph.bits);
            // The widest digit becomes the font's fixed width, the first FontInfo argument in the
            // generated class.
            if (c >= '0' && c <= '9') fixedWidth = Math.max(fixedWidth, glyph.width);
        }
        // The renderer reads one entry past the last row of a glyph
        data.write(0);
        String name = "HelveticaNeue" + height;
        String src = "package com.ralrevio.support.rflkt.render.rflkt_echo;\n\n"
                + "/**\n"
                + " * A " + height + " pixel high proportional sans-serif font, characters ' ' to '~'. Generated by\n"
                + " * tools/FontTables.java from Liberation Sans (SIL Open Font License).\n"
                + " */\n"
                + "class " + name + " {\n\n"
                + "    private static final int[] WIDTHS = {\n            " + widths(glyphs) + "\n    };\n\n"
                + "    private static final String DATA =\n            " + literal(hex(data.toByteArray()), "            ") + ";\n\n"
                + "    static final FontInfo sFontInfo = new FontInfo(" + fixedWidth + ", " + height + ", ' ', '~',\n"
                + "            FontCharInfo.fromWidths(WIDTHS, " + height + "), FontCharInfo.toData(DATA));\n"
                + "}\n";
        // Replaces any existing file of that name.
        Files.write(new File(SRC + "rflkt_echo/" + name + ".java").toPath(), src.getBytes(StandardCharsets.UTF_8));
    }

    static void writeTimex(Font base, String className, String fieldName, int height, char[][] ranges) throws Exception {
        // The sizing and baseline choice rests only on the class name, not on the ranges passed
        // in.
        final boolean numerals = className.contains("Numerals");
        Font font = numerals ? sizedNumerals(base, height) : sized(base, height);
        // Numeral fonts put the lowest point of the digits on the last row; the others use the
        // ascent as baseline, as render(font, height, c) does.
        final int baseline = numerals ? numeralsBaseline(font, height)
                : new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics().getFontMetrics(font).getAscent();
        StringBuilder props = new StringBuilder();
        StringBuilder fields = new StringBuilder();
        // Ranges are linked first to last, so the last range is built first
        String next = "null";
        // For NUMERAL_RANGES this builds PROP_30_3A with next null, then PROP_2D_2E pointing to
        // it, then PROP_20_20 pointing to PROP_2D_2E.
        for (int r = ranges.length - 1; r >= 0; r--) {
            char first = ranges[r][0];
            char last = ranges[r][1];
            List<Glyph> glyphs = new ArrayList<>();
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            for (char c = first; c <= last; c++) {
                Glyph glyph = render(font, height, c, baseline);
                glyphs.add(glyph);
                data.write(glyph.bits);
            }
            // Names come from the hex code points of the range ends, e.g. '0' to ':' gives _30_3A,
            // so ranges with different ends never clash.
            String suffix = "_" + Integer.toHexString(first).toUpperCase() + "_" + Integer.toHexString(last).toUpperCase();
            fields.append("    private static final int[] WIDTHS").append(suffix).append(" = {\n            ")
                    .append(widths(glyphs)).append("\n    };\n\n")
                    .append("    private static final String DATA").append(suffix).append(" =\n            ")
                    .append(literal(hex(data.toByteArray()), "            ")).append(";\n\n");
            String propName = "PROP" + suffix;
            // Properties are emitted in build order, so each is declared after the one it points
            // to; static fields initialise in textual order, so the reference is already set when
            // a later property's constructor runs.
            props.append("    private static final M054_defines.GUI_FONT_PROP ").append(propName)
                    .append(" = new M054_defines.GUI_FONT_PROP(\n            ")
                    .append(charLiteral(first)).append(", ").append(charLiteral(last)).append(", ").append(height)
                    .append(", WIDTHS").append(suffix).append(", DATA").append(suffix).append(", ").append(next).append(");\n\n");
            next = propName;
        }
        // fields precede props in the class body, so every WIDTHS and DATA field is initialised
        // before the properties that read them.
        String src = "package com.ralrevio.support.rflkt.render.timex;\n\n"
                + "/**\n"
                + " * A " + height + " pixel high condensed sans-serif font for the M054 display, characters "
                + describe(ranges) + ".\n"
                + " * Generated by tools/FontTables.java from Liberation Sans Narrow (SIL Open Font License).\n"
                + " */\n"
                + "class " + className + " {\n\n"
                + fields
                + props
                + "    static final M054_defines.GUI_FONT " + fieldName + " = new M054_defines.GUI_FONT(" + height + ", " + next + ");\n"
                + "}\n";
        Files.write(new File(SRC + "timex/" + className + ".java").toPath(), src.getBytes(StandardCharsets.UTF_8));
    }

    static String charLiteral(char c) {
        // Only quote and backslash need escaping; every range end used here is printable ASCII.
        return c == '\'' ? "'\\''" : c == '\\' ? "'\\\\'" : "'" + c + "'";
    }

    /**
     * e.g. NUMERAL_RANGES gives ' ', '-' to '.', '0' to ':'; a one-character range is printed
     * once.
     */
    static String describe(char[][] ranges) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ranges.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(charLiteral(ranges[i][0]));
            if (ranges[i][1] != ranges[i][0]) sb.append(" to ").append(charLiteral(ranges[i][1]));
        }
        return sb.toString();
    }
}
