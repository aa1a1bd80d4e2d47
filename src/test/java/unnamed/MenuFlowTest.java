package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The menu screens and the story over them, played in one flow from a fresh game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuFlowTest extends GameTest {
    // Job 2: new game -> intro (31) -> recruit and faction choice (17) -> gift -> scene list (18).
    @Test
    public void a_newGameThroughStoryToSceneList() throws Exception {
        waitScene(4);
        tap(CONTINUE); // no save yet: the continue row does nothing
        assertEquals(4, GameCanvas.getCurrentScene());
        tap(NEW_GAME);
        waitScene(31);
        skipText();
        waitScene(17);
        skipText(); // the recruit text ends at the faction choice
        assertEquals(10, StoryFlow.step);
        tap(TANK_RIGHT);
        tap(OK);
        skipText(); // the gift text
        waitScene(18);
        assertEquals(3, HeroUnit.getHeroId());
        assertEquals(2, GameCanvas.getTankState(1));
        assertFalse(GameCanvas.isFirstGame);
        assertEquals(2, StoryFlow.getScene());
    }

    // Rule: the typed text wraps at the text box width by CharWidths and colours a $1...$ run.
    @Test
    public void b_typedTextWrapsAndColoursRuns() throws Exception {
        // Story 2 types "...实在是太可恶了！\n...光标至$1纽约$，...": 32 CJK characters of 12 px fill the
        // 386 px line, so "了！" wraps to line 1; line 2 has the red run at columns 17 and 18.
        waitText(3);
        Image screen = Image.createImage(640, 360);
        canvas.paint(screen.getGraphics());
        // The text box is drawn at (20, 200); text starts 10 px in, lines are 14 px apart.
        assertTrue(count(screen, 402, 212, 12, 0) > 0); // line 0 reaches its 32nd character
        assertTrue(count(screen, 30, 226, 24, 0) > 0); // "了！" starts line 1
        assertEquals(0, count(screen, 60, 226, 350, 0)); // and nothing follows it
        assertTrue(count(screen, 30, 240, 204, 2) > 0); // line 2 in the default colour
        assertEquals(0, count(screen, 30, 240, 204, 1));
        assertTrue(count(screen, 236, 240, 20, 1) > 0); // "纽约" in red
        assertEquals(0, count(screen, 236, 240, 20, 2));
        assertTrue(count(screen, 260, 240, 140, 2) > 0); // the default colour again after the run
        assertEquals(0, count(screen, 260, 240, 140, 1));
        tap(OK);
        assertEquals(3, StoryFlow.getScene());
    }

    /** Pixels in the band {x, y, w, 8}: kind 0 any lit, 1 red, 2 the default text colour 0x05789D. */
    static int count(Image img, int x, int y, int w, int kind) {
        int[] rgb = new int[w * 8];
        img.getRGB(rgb, 0, w, x, y, w, 8);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            int r = rgb[i] >> 16 & 255;
            int g = rgb[i] >> 8 & 255;
            int b = rgb[i] & 255;
            if (kind == 0 ? r + g + b > 90 : kind == 1 ? r > 90 && g < r / 3 && b < r / 3 : b > 60 && g > r + 30 && b > g) {
                n++;
            }
        }
        return n;
    }

    // Job 5: the scene list opens an open scene's mission list, not a locked one's.
    @Test
    public void c_sceneSelectOpenAndLocked() throws Exception {
        tap(RIGHT); // scene 1 is locked
        tap(OK);
        frames(3);
        assertEquals(18, GameCanvas.getCurrentScene());
        tap(LEFT);
        tap(OK);
        waitScene(19);
        assertEquals(0, GameCanvas.selectedScene);
    }

    // Job 6: mission select: locked does nothing, no missionInfo row -> tank menu (32), a row -> description (22).
    @Test
    public void d_missionSelect() throws Exception {
        waitText(3); // story 3, read to its end and confirmed
        tap(OK);
        assertEquals(4, StoryFlow.getScene());
        tap(RIGHT); // mission 1 is locked
        tap(OK);
        frames(3);
        assertEquals(19, GameCanvas.getCurrentScene());
        GameCanvas.missionState[1] = 0; // open, and missionInfo.dat has no row for it
        tap(OK);
        waitScene(32);
        tap(BACK);
        waitScene(19);
        tap(OK); // mission 0 has a row
        waitScene(22);
        assertEquals(0, GameCanvas.sceneCounter);
    }

    // Job 7: the mission description's buttons: back to the missions, go on to the tank menu.
    @Test
    public void e_missionDescription() throws Exception {
        skipText(); // story 4
        assertEquals(5, StoryFlow.getScene());
        tap(BACK);
        waitScene(19);
        tap(OK);
        waitScene(22);
        // The shop tour (5) leads into the battle tutorial, the battle tests' part: mark it done.
        StoryFlow.setScene((byte) 100);
        tap(OK);
        waitScene(32);
    }

    // Rule: winning the last mission of a group opens the next group's first mission and scene.
    @Test
    public void f_missionUnlockAtGroupEnd() throws Exception {
        tap(BACK);
        waitScene(19);
        GameCanvas.missionState[17] = 0; // played up to the group's last mission
        tap(LEFT);
        tap(OK);
        waitScene(32);
        tankMenu(3); // "start battle"
        waitScene(5);
        win(); // every enemy beaten: the hero drives into the exit portal
        assertTrue(GameCanvas.missionState[17] > 0);
        tap(OK);
        assertEquals(0, GameCanvas.missionState[18]);
        assertEquals(0, GameCanvas.sceneState[1]);
        assertEquals(18, GameCanvas.sceneCounter);
        if (GameCanvas.getCurrentScene() == 28) { // a lottery round for a high score
            tap(OK);
            tap(OK);
        }
        waitScene(19);
        tap(BACK);
        waitScene(18);
        tap(RIGHT); // scene 1 is open now
        tap(OK);
        waitScene(19);
        assertEquals(1, GameCanvas.selectedScene);
        tap(BACK);
        waitScene(18);
        tap(BACK);
        waitScene(4);
    }

    // Job 10: saveGame, then the startup load (GameCanvas.loadGame; no scene reloads a save
    // afterwards, so it is called as the load scene calls it) brings the progress back.
    @Test
    public void g_saveAndLoadRoundTrip() throws Exception {
        CardManager.activeCardList[0] = 5;
        CardManager.activeCardList[5] = 0;
        CardManager.passiveCardList[3][2] = 1;
        int gold = GameCanvas.gold;
        int score = GameCanvas.score;
        byte[] missions = GameCanvas.missionState.clone();
        byte[] scenes = GameCanvas.sceneState.clone();
        byte[] active = CardManager.activeCardList.clone();
        byte[] passive3 = CardManager.passiveCardList[3].clone();
        GameCanvas.saveGame();

        GameCanvas.gold = 1;
        GameCanvas.score = 1;
        Arrays.fill(GameCanvas.missionState, (byte) 1);
        Arrays.fill(GameCanvas.sceneState, (byte) 1);
        GameCanvas.setTankState(1, (byte) 0);
        HeroUnit.setLevel((byte) 1);
        HeroUnit.setHeroId((byte) 7);
        Arrays.fill(CardManager.activeCardList, (byte) 1);
        Arrays.fill(CardManager.passiveCardList[3], (byte) 1);
        Method load = GameCanvas.class.getDeclaredMethod("loadGame");
        load.setAccessible(true);
        load.invoke(null);

        assertEquals(gold, GameCanvas.gold);
        assertEquals(score, GameCanvas.score);
        assertArrayEquals(missions, GameCanvas.missionState);
        assertArrayEquals(scenes, GameCanvas.sceneState);
        assertEquals(2, GameCanvas.getTankState(1));
        assertEquals(2, HeroUnit.getLevel());
        assertEquals(3, HeroUnit.getHeroId());
        assertArrayEquals(active, CardManager.activeCardList);
        assertArrayEquals(passive3, CardManager.passiveCardList[3]);
    }

    // Rule: the save-load scene (34) counts to 64, then the load scene reads the save and opens
    // the main menu.
    @Test
    public void g_saveLoadSceneOpensMainMenu() throws Exception {
        int gold = GameCanvas.gold;
        GameCanvas.gold = 1;
        GameCanvas.changeScene((byte) 34);
        waitScene(3);
        waitScene(4);
        assertEquals(gold, GameCanvas.gold);
    }

    // Job 4: with a save, continue opens the scene list with the progress (scene 1 open).
    @Test
    public void h_continue() throws Exception {
        tap(CONTINUE);
        waitScene(18);
        tap(RIGHT);
        tap(OK);
        waitScene(19);
        tap(BACK);
        waitScene(18);
        tap(BACK);
        waitScene(4);
    }

    // Rule: a message may end on the '$' that closes a colour run.
    @Test
    public void h_typedTextEndsOnColourMarker() throws Exception {
        MenuScreens.initTextBox(20, 200, 400, 100);
        for (int i = 0; i < 9 && MenuScreens.getTextState() != 3; i++) {
            MenuScreens.drawTypedText("$1ab$");
        }
        assertEquals(3, MenuScreens.getTextState());
        MenuScreens.resetText(true);
    }

    // Job 8: the help screen's tabs switch both ways; back returns to the main menu.
    @Test
    public void i_helpTabs() throws Exception {
        tap(HELP);
        waitScene(10);
        assertEquals(0, MenuScreens.optionIndex);
        tap(RIGHT);
        assertEquals(1, MenuScreens.optionIndex);
        tap(RIGHT);
        assertEquals(0, MenuScreens.optionIndex);
        tap(LEFT);
        assertEquals(1, MenuScreens.optionIndex);
        tap(BACK);
        waitScene(4);
    }

    // Job 3: new game over a save asks first: no keeps the progress, yes starts over.
    @Test
    public void j_newGameOverSave() throws Exception {
        GameCanvas.gold = 1234;
        tap(NEW_GAME);
        tap(NO);
        tap(YES); // the question is closed, so this spot is nothing now
        frames(3);
        assertEquals(4, GameCanvas.getCurrentScene());
        assertEquals(1234, GameCanvas.gold);
        assertEquals(0, GameCanvas.sceneState[1]);
        tap(NEW_GAME);
        tap(YES);
        waitScene(31);
        assertTrue(GameCanvas.isFirstGame);
        assertEquals(3000, GameCanvas.gold);
        assertEquals(0, GameCanvas.score);
        assertEquals(-1, GameCanvas.missionState[18]);
        assertEquals(-1, GameCanvas.sceneState[1]);
        assertEquals(0, GameCanvas.getTankState(1));
        try {
            RecordStore.openRecordStore("save.dat", false);
            fail("the save is deleted");
        } catch (Exception expected) {
        }
        skipText(); // back to the menu through the story: intro, recruit, then back
        waitScene(17);
        skipText();
        tap(BACK);
        waitScene(4);
    }

    // Job 9: exit -> scene 12 -> destroyApp: the MIDlet is destroyed and the game loop runs no
    // more frames. Last: it ends the game.
    @Test
    public void z_exit() throws Exception {
        waitScene(4);
        tap(EXIT);
        assertEquals(12, GameCanvas.getCurrentScene());
        until("destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof base.MIDletLAN));
        int angle = GameCanvas.animAngle;
        frames(5);
        assertEquals(angle, GameCanvas.animAngle);
    }
}
