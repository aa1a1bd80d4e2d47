package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Touch and key input. The canvas reports events on the UI thread; update() latches them at the
 * start of each game frame, and the queries read what that frame saw.
 */
public final class HitTester {
    public static final int leftSoftKey = 1;
    public static final int rightSoftKey = 2;
    public static final int keyUp = 4;
    public static final int keyDown = 8;
    public static final int keyOk = 16;
    public static final int keyBack = 32;

    // A press held this many frames starts counting as held again.
    private static final int holdDelay = 5;

    // Written on the UI thread, taken by update().
    private static boolean pendingPress;
    private static boolean pendingRelease;
    private static boolean pointerDown;
    private static int pressX;
    private static int pressY;
    private static int pendingKeys;

    // The current frame's view.
    private static boolean down;
    private static int downX;
    private static int downY;
    private static int downFrames;
    private static boolean pressEdge;
    private static boolean liftEdge;
    private static int keys;

    /**
     * Soft keys -6/-7, arrows -1/-2 or 2/8, ok -5 or 5; back is the right soft key, the clear key
     * (-8) or 0 (the screens say "press 0 to return").
     */
    private static int toKey(int code) {
        switch (code) {
            case -6:
                return leftSoftKey;
            case -7:
                return rightSoftKey | keyBack;
            case -1:
            case Canvas.KEY_NUM2:
                return keyUp;
            case -2:
            case Canvas.KEY_NUM8:
                return keyDown;
            case -5:
            case Canvas.KEY_NUM5:
                return keyOk;
            case -8:
            case Canvas.KEY_NUM0:
                return keyBack;
            default:
                return 0;
        }
    }

    public static synchronized void onKeyPressed(int code) {
        pendingKeys |= toKey(code);
    }

    public static synchronized void onKeyReleased(int code) {
        // Only the frame a key goes down is used.
    }

    public static synchronized void onPointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pendingPress = true;
        pendingRelease = false;
        pointerDown = true;
    }

    public static synchronized void onPointerReleased(int x, int y) {
        // A release whose press was cleared is dropped.
        if (pointerDown) {
            pointerDown = false;
            pendingRelease = true;
        }
    }

    /**
     * Takes the events since the last frame. A release that came in the same frame as its press
     * is kept for the next frame, so every tap is seen down for one frame and then lifted.
     */
    public static synchronized void update() {
        keys = pendingKeys;
        pendingKeys = 0;
        pressEdge = false;
        liftEdge = false;
        if (pendingPress) {
            pendingPress = false;
            pressEdge = true;
            down = true;
            downX = pressX;
            downY = pressY;
            downFrames = 0;
        } else if (pendingRelease) {
            pendingRelease = false;
            liftEdge = true;
            down = false;
        } else if (down) {
            downFrames++;
        }
    }

    public static synchronized void clear() {
        pendingPress = false;
        pendingRelease = false;
        pointerDown = false;
        pendingKeys = 0;
        down = false;
        pressEdge = false;
        liftEdge = false;
        keys = 0;
    }

    private static boolean inside(int[] rect) {
        return downX >= rect[0] && downX < rect[0] + rect[2] && downY >= rect[1] && downY < rect[1] + rect[3];
    }

    /**
     * A press began in rect this frame (consume() does not affect it).
     */
    public static boolean isHit(int[] rect) {
        return down && downFrames == 0 && inside(rect);
    }

    public static boolean keyPressed(int key) {
        return (keys & key) != 0;
    }

    /**
     * The finger was lifted this frame and no one has consumed it.
     */
    public static boolean anyPressed() {
        return liftEdge;
    }

    public static void consume() {
        pressEdge = false;
        liftEdge = false;
    }

    /**
     * A press began in rect this frame and no one has consumed it.
     */
    public static boolean justPressed(int[] rect) {
        return pressEdge && inside(rect);
    }

    /**
     * Down in rect on the press's first frame, then again from holdDelay frames on.
     */
    public static boolean held(int[] rect) {
        return down && (downFrames == 0 || downFrames >= holdDelay) && inside(rect);
    }

    public static boolean repeat(int[] rect) {
        return down && inside(rect);
    }
}
