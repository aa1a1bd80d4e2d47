package unnamed;

/**
 * The battle's card timers: one cooldown shared by every active card (the HUD masks all four
 * icons with it) and the card time of the timed effect that is running (the bar under the HUD).
 * Counted in frames by update().
 */
public final class SkillBar {
    private static SkillBar instance = null;
    /**
     * Cards played since it was last zeroed. The tutorial zeroes it before it asks for the timer
     * card, and getReadyCount() reports it.
     */
    public static int cardsPlayed = 0;
    private static short cooldown = 0;
    private static short cooldownMax = 1;
    private static short cardTime = 0;
    private static short cardTimeMax = 1;
    // The active card whose timed effect runs, -1 for none.
    private static int runningCard = -1;

    public static SkillBar getInstance() {
        if (instance == null) {
            instance = new SkillBar();
        }
        return instance;
    }

    // Once a frame in battle.
    public void update() {
        if (cooldown > 0) {
            cooldown--;
        }
        if (cardTime > 0) {
            cardTime--;
            if (cardTime == 0) {
                runningCard = -1;
            }
        }
    }

    public static short getCooldown() { return cooldown; }
    public static short getCooldownMax() { return cooldownMax; }
    public static short getCardTime() { return cardTime; }
    public static short getCardTimeMax() { return cardTimeMax; }
    public static int getReadyCount() { return cardsPlayed; }

    public static boolean isRunning(int card) {
        return cardTime > 0 && runningCard == card;
    }

    /**
     * A card was played: the cooldown starts, and a timed card (time > 0) replaces the running
     * effect.
     */
    static void start(int card, short cooldownFrames, short time) {
        cooldown = cooldownMax = cooldownFrames;
        if (time > 0) {
            cardTime = cardTimeMax = time;
            runningCard = card;
        }
        cardsPlayed++;
    }

    // Ends the running effect.
    static void stop() {
        cardTime = 0;
        runningCard = -1;
    }

    // A new battle: no cooldown, no effect, no cards played.
    static void reset() {
        stop();
        cooldown = 0;
        cardsPlayed = 0;
    }
}
