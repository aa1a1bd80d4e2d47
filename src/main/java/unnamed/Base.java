package unnamed;

import java.util.Vector;

/**
 * A map object that stands on one cell (the exit portal, a landmark), and the battle's lists.
 */
public class Base extends Tank {
    /** Every unit in play: the hero and the enemy tanks. */
    public static Vector units = new Vector();
    /** The map's objects (Tank): the player's base, the exit portal, the landmarks. */
    public static Vector mapObjects = new Vector();
    /** The exit portal: the hero leaves through it once the stage is cleared. */
    public static Base base = null;

    /** Types: 101 the player's base, 102 the exit portal, 103 a landmark; all on side 1. */
    public Base(int type, int row, int column) {
        this.type = (byte) type;
        side = 1;
        setPosition(column, row);
    }
}
