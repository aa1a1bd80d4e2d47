package unnamed;

/**
 * Stage scripts. The program ships no script data, so a script never runs or waits.
 */
public final class ScriptEngine {
    public static boolean scriptActive = false;
    public static boolean scriptWaiting = false;

    // With no script data there is nothing to load: this only resets both flags.
    public static void loadScripts() {
        scriptActive = false;
        scriptWaiting = false;
    }
}
