package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display {
    public static int screenWidth;
    public static int screenHeight;
    // The medium system font is 12 px, the size the Font12 widths describe.
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // One map cell in pixels.
    public static int scaleX = 40;
    public static int scaleY = 40;

    private static Random random = new Random();
    private static int textColor = 0;
    private static int outlineColor = -1;
    private static Hashtable records = new Hashtable();

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a text table: one row a line, fields separated by ','.
     */
    static String[][] readTable(String path) throws IOException {
        InputStreamReader reader = new InputStreamReader(Display.class.getResourceAsStream(path), "UTF-8");
        StringBuffer text = new StringBuffer();
        char[] buffer = new char[512];
        int n;
        while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
            text.append(buffer, 0, n);
        }
        reader.close();
        String all = text.toString();
        Vector rows = new Vector();
        int start = 0;
        int end;
        while (start < all.length()) {
            end = all.indexOf('\n', start);
            if (end == -1) {
                end = all.length();
            }
            if (end > start) {
                rows.addElement(split(all.substring(start, end)));
            }
            start = end + 1;
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        int comma;
        while ((comma = line.indexOf(',', start)) != -1) {
            fields.addElement(line.substring(start, comma));
            start = comma + 1;
        }
        fields.addElement(line.substring(start));
        String[] out = new String[fields.size()];
        fields.copyInto(out);
        return out;
    }

    public static String[][] loadStringTable(String path) {
        try {
            return readTable(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static short[][] loadTable(String path) {
        String[][] strings = loadStringTable(path);
        short[][] table = new short[strings.length][];
        for (int i = 0; i < strings.length; i++) {
            table[i] = new short[strings[i].length];
            for (int j = 0; j < strings[i].length; j++) {
                table[i][j] = Short.parseShort(strings[i][j]);
            }
        }
        return table;
    }

    /**
     * Row id of the table; the table is read once and kept.
     */
    public static short[] loadRecord(String path, int id) {
        short[][] table = (short[][]) records.get(path);
        if (table == null) {
            table = loadTable(path);
            records.put(path, table);
        }
        return table[id];
    }

    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    public static void setTextColor(int color, int outline) {
        textColor = color;
        outlineColor = outline;
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    public static void drawText(Graphics g, char c, int x, int y, int anchor) {
        drawText(g, String.valueOf(c), x, y, anchor);
    }

    /**
     * Splits text from index start into lines of at most width pixels, measured with the Font12
     * widths (CJK 12 px). Lines break between any two characters.
     */
    public static String[] wrapText(String text, int width, int start) {
        Vector lines = new Vector();
        int lineStart = start;
        int lineWidth = 0;
        for (int i = start; i < text.length(); i++) {
            int w = CharWidths.charWidth(text.charAt(i), 12);
            if (lineWidth + w > width && i > lineStart) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (lineStart < text.length()) {
            lines.addElement(text.substring(lineStart));
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /**
     * Draws value with the digit strip (0..9 left to right, each w x h). x is the right edge of
     * the number: the callers place it after a label or at the end of a field (gold at 630 ends
     * its 548..630 box; mission numbers of two digits shift right by 5 to stay centred).
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int w, int h) {
        do {
            x -= w;
            drawRegion(g, value % 10 * w, 0, w, h, x, y, digits);
            value /= 10;
        } while (value > 0);
    }

    /**
     * Blits the w x h region at (sx, sy) of img to (dx, dy) through the clip.
     */
    public static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, Image img) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(dx, dy, w, h);
        g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawRegionAnchored(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform) {
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }
}
