package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window and plays it by pointer events on its canvas.
 * Surefire gives each test class a JVM of its own, so each class starts from a fresh game.
 */
public abstract class GameTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360", "base.MIDletLAN"});
        for (int i = 0; canvas == null && i < 200; i++) {
            Thread.sleep(20);
            if (MIDletBridge.getCurrentMIDlet() != null) {
                canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
        waitScene(4);
    }

    /**
     * Waits up to 30 s for the game to reach the scene, then two frames more: the scene change
     * ends by clearing the input, so a tap sent before that would be lost.
     */
    static void waitScene(int scene) throws InterruptedException {
        for (int i = 0; GameCanvas.getCurrentScene() != scene && i < 1500; i++) {
            Thread.sleep(20);
        }
        assertEquals("scene", scene, GameCanvas.getCurrentScene());
        frames(2);
    }

    /** Lets about n game frames (80 ms each) pass. */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * 90L);
    }

    /** A tap in the middle of rect {x, y, w, h}: down for two frames, then lifted. */
    static void tap(int[] rect) throws InterruptedException {
        hold(rect, 2);
    }

    static void hold(int[] rect, int n) throws InterruptedException {
        int x = rect[0] + rect[2] / 2;
        int y = rect[1] + rect[3] / 2;
        canvas.pointerPressed(x, y);
        frames(n);
        canvas.pointerReleased(x, y);
        frames(2);
    }
}
