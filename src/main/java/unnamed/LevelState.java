package unnamed;

/**
 * A tally kept for the level being played: the frames the hero spent blowing up in it. A
 * finished mission advances to the next level, which starts with a clean tally.
 */
public final class LevelState {
    private static short ticks = 0;

    public static void tick(short frames) {
        ticks += frames;
    }

    public static void advance() {
        ticks = 0;
    }
}
