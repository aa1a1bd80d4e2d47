package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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

    // The screens' rects {x, y, w, h}; the private arrays' values are copied.
    static final int[] NEW_GAME = {28, 144, 136, 30}; // MenuScreens.mainMenuRects[0]
    static final int[] CONTINUE = {28, 188, 136, 30}; // mainMenuRects[1]
    static final int[] HELP = {28, 232, 136, 30}; // mainMenuRects[2]
    static final int[] EXIT = {28, 320, 136, 30}; // mainMenuRects[4]
    static final int[] YES = {257, 156, 56, 38}; // mainMenuRects[5], the new-game question
    static final int[] NO = {327, 156, 56, 38}; // mainMenuRects[6]
    static final int[] OK = MenuScreens.bottomButtonRects[0];
    static final int[] BACK = MenuScreens.bottomButtonRects[1]; // also the story's skip
    static final int[] TANK_LEFT = {7, 85, 70, 90}; // tankArrowRects[0]
    static final int[] TANK_RIGHT = {562, 85, 70, 90}; // tankArrowRects[1]
    static final int[] LEFT = {7, 135, 70, 90}; // arrowRects[0]
    static final int[] RIGHT = {562, 135, 70, 90}; // arrowRects[1]
    static final int[] UP = {275, 10, 90, 52}; // verticalArrowRects[0]
    static final int[] DOWN = {275, 297, 90, 52}; // verticalArrowRects[1]
    static final int[] LIST_UP = {273, 60, 90, 48}; // listArrowRects[0]
    static final int[] LIST_DOWN = {273, 257, 90, 48}; // listArrowRects[1]
    static final int[] SLOT_LEFT = MenuScreens.dialogButtonRects[0];
    static final int[] SLOT_RIGHT = MenuScreens.dialogButtonRects[1];
    static final int[] DIALOG_YES = MenuScreens.dialogButtonRects[2];
    static final int[] DIALOG_NO = MenuScreens.dialogButtonRects[3];
    static final int[] FIRE = BattleController.hudRects[0];
    static final int[] PAGE = BattleController.hudRects[1]; // the card page button
    static final int[] CARD_0 = BattleController.hudRects[2]; // the first card slot
    static final int[] CARD_3 = BattleController.hudRects[5]; // the fourth card slot
    static final int[] PAUSE = BattleController.hudRects[6];
    static final int[] PAD_UP = BattleController.dirRects[0]; // the battle's arrow pad
    static final int[] PAD_RIGHT = BattleController.dirRects[3];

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

    /** A condition the game thread brings about. */
    interface Cond {
        boolean met() throws Exception;
    }

    /** Polls up to 30 s for the condition; says whether it holds. */
    static boolean poll(Cond c) throws Exception {
        for (int i = 0; !c.met() && i < 1500; i++) {
            Thread.sleep(20);
        }
        return c.met();
    }

    /** Polls up to 30 s for the condition and fails the test without it. */
    static void until(String what, Cond c) throws Exception {
        assertTrue(what, poll(c));
    }

    /**
     * Waits up to 30 s for the game to reach the scene, then two frames more: the scene change
     * ends by clearing the input, so a tap sent before that would be lost.
     */
    static void waitScene(int scene) throws Exception {
        poll(() -> GameCanvas.getCurrentScene() == scene);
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

    /** A private static field of a game class (BattleController.timeLeft...), opened for reading and writing. */
    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits for the story text's state: 2 while it types, 3 when it is done. */
    static void waitText(int state) throws Exception {
        poll(() -> MenuScreens.getTextState() == state);
        assertEquals("text state", state, MenuScreens.getTextState());
    }

    /** Skips the story text while it types. */
    static void skipText() throws Exception {
        waitText(2);
        tap(BACK);
    }

    /** Skips the story text that is typing (state 2), or confirms it when it is done (3). */
    static void readText() throws Exception {
        until("text", () -> MenuScreens.getTextState() == 2 || MenuScreens.getTextState() == 3);
        tap(MenuScreens.getTextState() == 3 ? OK : BACK);
    }

    /**
     * From the main menu, a new game through the story to the description (22) of mission 0.
     * overSave: a save exists and the question is answered yes; tankArrow: TANK_LEFT or TANK_RIGHT
     * to change the faction at the tank choice, null to keep the first.
     */
    static void newGameToMission0(boolean overSave, int[] tankArrow) throws Exception {
        waitScene(4);
        tap(NEW_GAME);
        if (overSave) {
            tap(YES);
        }
        waitScene(31);
        readText();
        waitScene(17);
        readText(); // the recruit text ends at the faction choice
        if (tankArrow != null) {
            tap(tankArrow);
        }
        tap(OK);
        readText(); // the gift text
        waitScene(18);
        readText(); // story 2
        tap(OK);
        waitScene(19);
        readText(); // story 3
        tap(OK); // mission 0
        waitScene(22);
        readText(); // story 4
    }

    /** Picks a row of the tank menu (32) and confirms it: 0 warehouse, 1 bank, 2 skill shop, 3 start battle. */
    static void tankMenu(int row) throws Exception {
        for (int i = 0; MenuScreens.selectedIndex != row && i < 4; i++) {
            tap(row == 3 ? UP : DOWN);
        }
        assertEquals(row, MenuScreens.selectedIndex);
        tap(OK);
    }

    static void waitInPlay() throws Exception {
        until("hero in play", () -> BattleController.playerTank != null && BattleController.playerTank.isSpawned());
    }

    /** Wins the running battle: the stage is cleared and the hero stands on the exit portal. */
    static void win() throws Exception {
        waitInPlay();
        BattleController.playerTank.place(Base.base.posX, Base.base.posY);
        BattleController.stageCleared = true;
        waitScene(15);
    }
}
