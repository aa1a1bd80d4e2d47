package unnamed;

public final class CharWidths {
    // Widths at 12 px, filled by FontLoader: codes 32..126, and one width for every other character.
    static short[] asciiWidths;
    static short otherWidth;

    /**
     * The advance of c in pixels in a font of the given pixel size.
     */
    public static int charWidth(char c, int size) {
        int w = (c >= 32 && c <= 126) ? asciiWidths[c - 32] : otherWidth;
        return w * size / 12;
    }
}
