package unnamed;

/**
 * The four facings (0 up, 1 down, 2 left, 3 right) and the map cells.
 */
public final class Direction {
    static final int[] dx = {0, 0, -1, 1};
    static final int[] dy = {-1, 1, 0, 0};

    /** The cell code at (row, column) of the stage's map. */
    public static int between(int row, int column) {
        return HitChecker.getInstance().cells[row][column];
    }
}
