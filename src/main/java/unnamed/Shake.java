package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short shake of the battle field (HitChecker.paint shifts it) with a red frame, when the hero
 * or the player's base is hit.
 */
public final class Shake {
    private static int frames = 0;

    static void start() {
        frames = 6;
    }

    /** The sideways shift of the field this frame. */
    static int offset() {
        return frames == 0 ? 0 : (frames & 1) == 0 ? 4 : -4;
    }

    public static void paint(Graphics g) {
        if (frames == 0) {
            return;
        }
        frames--;
        g.setColor(0xFF0000);
        g.drawRect(0, 0, Display.screenWidth - 1, Display.screenHeight - 1);
        g.drawRect(1, 1, Display.screenWidth - 3, Display.screenHeight - 3);
    }
}
