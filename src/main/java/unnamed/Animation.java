package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A strip of equal cells and the sequences that play them, read from /imData/<name>.ani:
 * the image path, then cellWidth,cellHeight,anchorX,anchorY, then one sequence a line.
 */
public final class Animation {
    public int x, y;
    private Image image = null;
    private int cellWidth, cellHeight, anchorX, anchorY;
    private short[][] sequences = null;
    private int sequence = 0;
    private int frame = 0;
    private boolean mirrored = false;

    public static Animation load(String name, byte flags) {
        return load(name, flags, new Animation());
    }

    public static Animation load(String name, byte flags, Animation into) {
        try {
            InputStream in = Animation.class.getResourceAsStream("/imData/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String[] lines = split(new String(out.toByteArray(), "UTF-8").trim(), '\n');
            into.image = Image.createImage(lines[0].trim());
            short[] cell = parse(lines[1]);
            into.cellWidth = cell[0];
            into.cellHeight = cell[1];
            into.anchorX = cell[2];
            into.anchorY = cell[3];
            into.sequences = new short[lines.length - 2][];
            for (int i = 2; i < lines.length; i++) {
                into.sequences[i - 2] = parse(lines[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        into.sequence = 0;
        into.frame = 0;
        into.mirrored = flags == 1;
        return into;
    }

    private static String[] split(String s, char sep) {
        int count = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == sep) count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = s.indexOf(sep, start);
            if (end < 0) end = s.length();
            parts[i] = s.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    private static short[] parse(String line) {
        String[] parts = split(line.trim(), ',');
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Short.parseShort(parts[i]);
        }
        return values;
    }

    /** Starts sequence seq from its first frame; subType 1 draws it mirrored. */
    public void play(int seq, int subType) {
        sequence = seq;
        frame = 0;
        mirrored = subType == 1;
    }

    public void update() {
        frame++;
        if (frame >= sequences[sequence].length) frame = 0;
    }

    public boolean isAtFrame(int n) {
        return frame == n;
    }

    public boolean isLastFrame() {
        return frame == sequences[sequence].length - 1;
    }

    public int getSequence() {
        return sequence;
    }

    public void draw(Graphics g, int x, int y) {
        this.x = x;
        this.y = y;
        int cell = sequences[sequence][frame];
        int columns = image.getWidth() / cellWidth;
        int sx = (cell % columns) * cellWidth;
        int sy = (cell / columns) * cellHeight;
        // A mirrored frame keeps its anchor on the same spot of the picture.
        int dx = mirrored ? x - (cellWidth - anchorX) : x - anchorX;
        g.drawRegion(image, sx, sy, cellWidth, cellHeight, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                dx, y - anchorY, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        image = null;
    }
}
