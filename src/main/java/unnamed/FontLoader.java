package unnamed;

import java.io.IOException;

public final class FontLoader {
    public static boolean loaded = false;

    /**
     * Reads the width table: line 1 the widths of codes 32..126, line 2 the width of every other
     * character.
     */
    public static void load(String path) throws IOException {
        String[][] table = Display.readTable(path);
        CharWidths.asciiWidths = new short[table[0].length];
        for (int i = 0; i < table[0].length; i++) {
            CharWidths.asciiWidths[i] = Short.parseShort(table[0][i]);
        }
        CharWidths.otherWidth = Short.parseShort(table[1][0]);
        loaded = true;
    }
}
