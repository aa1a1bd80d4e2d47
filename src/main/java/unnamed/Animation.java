/*
 * Loads a strip of equal cells and its frame sequences from a text table, then steps through one
 * sequence and draws its current cell around an anchor point. load sets every field, so an
 * existing object passed as into is filled again in place. play picks a sequence, update advances
 * it, and draw turns the current frame into a cell of the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A strip of equal cells and the sequences that play them, read from /imData/<name>.ani:
 * the image path, then cellWidth,cellHeight,anchorX,anchorY, then one sequence a line.
 */
public final class Animation {
    /**
     * The position given to the most recent draw call.
     */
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

    /**
     * Row 0 holds the image path, row 1 the cell geometry, and each later row one sequence of cell
     * indices.
     */
    public static Animation load(String name, byte flags, Animation into) {
        String[][] rows = Display.loadStringTable("/imData/" + name);
        into.image = Display.loadImage(rows[0][0]);
        short[] cell = parse(rows[1]);
        into.cellWidth = cell[0];
        into.cellHeight = cell[1];
        into.anchorX = cell[2];
        into.anchorY = cell[3];
        into.sequences = new short[rows.length - 2][];
        for (int i = 2; i < rows.length; i++) {
            into.sequences[i - 2] = parse(rows[i]);
        }
        into.sequence = 0;
        into.frame = 0;
        // Flag 1 starts the animation mirrored; any other value draws it plain.
        into.mirrored = flags == 1;
        return into;
    }

    private static short[] parse(String[] fields) {
        short[] values = new short[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = Short.parseShort(fields[i]);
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
        // Past the last frame the sequence wraps to frame 0, so it loops until play is called
        // again.
        if (frame >= sequences[sequence].length) frame = 0;
    }

    public boolean isAtFrame(int n) {
        return frame == n;
    }

    public boolean isLastFrame() {
        return frame == sequences[sequence].length - 1;
    }

    public void draw(Graphics g, int x, int y) {
        this.x = x;
        this.y = y;
        int cell = sequences[sequence][frame];
        // Cells are numbered left to right, then row by row: a 120 px wide image with 40 px cells
        // has 3 columns, so cell 4 is read from (40, cellHeight).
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
