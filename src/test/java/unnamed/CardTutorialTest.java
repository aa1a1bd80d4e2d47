package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The active cards in a mission battle, and the battle tutorial of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTutorialTest extends GameTest {
    static final int[] NEW_GAME = {28, 144, 136, 30}; // MenuScreens.mainMenuRects[0]
    static final int[] YES = {257, 156, 56, 38}; // mainMenuRects[5]
    static final int[] TANK_LEFT = {7, 85, 70, 90}; // tankArrowRects[0]
    static final int[] MENU_UP = {275, 10, 90, 52}; // verticalArrowRects[0]
    static final int[] LIST_UP = {273, 60, 90, 48}; // listArrowRects[0]
    static final int[] CONFIRM = MenuScreens.bottomButtonRects[0];
    static final int[] BACK = MenuScreens.bottomButtonRects[1]; // also the story's skip
    static final int[][] PAD = BattleController.spawnBoxes; // 0 up, 1 left, 2 down, 3 right
    static final int[][] HUD = BattleController.hudRects; // 0 fire, 1 page, 2..5 cards, 6 pause

    static void waitFor(String what, Cond c, int frames) throws Exception {
        for (int i = 0; !c.ok() && i < frames * 4; i++) {
            Thread.sleep(20);
        }
        assertTrue(what, c.ok());
    }

    interface Cond {
        boolean ok() throws Exception;
    }

    /** Skips the story text that is typing (state 2), or confirms it when it is done (3). */
    static void readText() throws Exception {
        waitFor("text", () -> MenuScreens.getTextState() == 2 || MenuScreens.getTextState() == 3, 100);
        tap(MenuScreens.getTextState() == 3 ? CONFIRM : BACK);
    }

    static int message() throws Exception {
        Field f = BattleController.class.getDeclaredField("messageId");
        f.setAccessible(true);
        return f.getByte(null);
    }

    /** Holds rect until the condition holds (at most n frames). */
    static void holdUntil(int[] rect, Cond c, int n) throws Exception {
        canvas.pointerPressed(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        for (int i = 0; !c.ok() && i < n * 4; i++) {
            Thread.sleep(20);
        }
        canvas.pointerReleased(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        frames(2);
        assertTrue(c.ok());
    }

    /** A new game through the story to the description (22) of mission 0, with the given tank faction. */
    static void newGameToMission0(boolean overSave, boolean faction2) throws Exception {
        waitScene(4);
        tap(NEW_GAME);
        if (overSave) {
            tap(YES);
        }
        waitScene(31);
        readText();
        waitScene(17);
        readText(); // the recruit text ends at the faction choice
        if (faction2) {
            tap(TANK_LEFT);
        }
        tap(CONFIRM);
        readText(); // the gift text
        waitScene(18);
        readText(); // story 2
        tap(CONFIRM);
        waitScene(19);
        readText(); // story 3
        tap(CONFIRM); // mission 0
        waitScene(22);
        readText(); // story 4
    }

    // Job A: the active cards in a mission battle: too little gold, then a card that is paid,
    // runs its effect and blocks the others while it cools down; the page button's second page.
    @Test
    public void a_activeCards() throws Exception {
        newGameToMission0(false, true); // a tier 2 tank: the cards cost half
        assertEquals(2, HeroUnit.toTier(HeroUnit.getHeroId()));
        StoryFlow.setScene((byte) 100); // the tour and the tutorial are job B's
        tap(CONFIRM);
        waitScene(32);
        GameCanvas.gold = 10;
        while (MenuScreens.selectedIndex != 3) {
            tap(MENU_UP); // to "start battle"
        }
        tap(CONFIRM);
        waitScene(5);
        HeroUnit hero = BattleController.playerTank;
        waitFor("hero born", hero::isDead, 100);

        tap(HUD[5]); // card 3, the timer, costs 100
        assertEquals(8, message());
        assertEquals(10, GameCanvas.gold);
        assertEquals(0, SkillBar.getCooldown());
        // once the message has scrolled off
        waitFor("recharge dialog", () -> BattleController.rechargeDialog, 100);
        assertTrue(GameCanvas.paused);
        tap(MenuScreens.dialogButtonRects[2]); // yes: no payment exists
        assertTrue(BattleController.rechargeDialog);
        assertTrue(GameCanvas.paused);
        GameCanvas.gold = 3000;
        tap(MenuScreens.dialogButtonRects[3]); // no
        assertFalse(BattleController.rechargeDialog);
        assertFalse(GameCanvas.paused);

        tap(HUD[5]);
        assertEquals(3, message());
        assertEquals(2900, GameCanvas.gold);
        assertTrue(SkillBar.isRunning(3));
        assertTrue(SkillBar.getCardTime() > 0);
        int[] spots = new int[10];
        int active = 0;
        for (int i = 0; i < 5; i++) {
            EnemyTank e = BattleController.enemyTanks[i];
            spots[2 * i] = e.posX;
            spots[2 * i + 1] = e.posY;
            active += e.isDead() ? 1 : 0;
        }
        assertTrue(active > 0);
        tap(HUD[2]); // card 0 while the cooldown runs: nothing
        assertEquals(2900, GameCanvas.gold);
        assertFalse(SkillBar.isRunning(0));
        frames(8);
        assertTrue(SkillBar.isRunning(3));
        for (int i = 0; i < 5; i++) {
            assertEquals(spots[2 * i], BattleController.enemyTanks[i].posX);
            assertEquals(spots[2 * i + 1], BattleController.enemyTanks[i].posY);
        }

        tap(HUD[1]); // the page button
        assertEquals(4, BattleController.iconFrame);
        waitFor("cooldown", () -> SkillBar.getCooldown() == 0, 100);
        short kills = BattleController.killCount;
        active = 0;
        for (int i = 0; i < 5; i++) {
            active += BattleController.enemyTanks[i].isDead() ? 1 : 0;
        }
        tap(HUD[2]); // card 4, air support, costs 200
        assertEquals(2700, GameCanvas.gold);
        assertEquals(4, message());
        assertEquals(kills + active, BattleController.killCount);
        for (int i = 0; i < 5; i++) {
            assertFalse(BattleController.enemyTanks[i].isDead());
        }
        tap(HUD[1]);
        assertEquals(0, BattleController.iconFrame);

        tap(HUD[6]); // pause, then leave the battle for the main menu
        waitScene(24);
        while (MenuScreens.selectedIndex != 2) {
            tap(LIST_UP);
        }
        tap(CONFIRM);
        waitScene(4);
    }

    // Job B: the battle tutorial's first steps, from a new game through the tank menu's tour.
    // Rule: a_ left its battle from the pause menu, and this battle must not start paused.
    @Test
    public void b_tutorialFirstSteps() throws Exception {
        newGameToMission0(true, false);
        tap(CONFIRM);
        waitScene(32);
        readText(); // the tour's first text: "start battle"
        assertEquals(9, StoryFlow.getScene());
        tap(CONFIRM);
        waitScene(5);
        assertEquals(0, StoryFlow.step);
        HeroUnit hero = BattleController.playerTank;
        waitFor("hand-over", () -> StoryFlow.step > 0, 50);
        assertTrue(hero.isDead()); // in play
        for (int text = 0; text < 5; text++) {
            waitFor("dialogue " + text, () -> StoryFlow.step == 2, 50);
            assertEquals(text, StoryFlow.nextStep);
            readText();
        }
        assertEquals(3, StoryFlow.step);
        // Drive up onto the first target (cell code 30).
        holdUntil(PAD[0], () -> StoryFlow.step != 3, 80);
        assertEquals(30, Direction.between(hero.getRow(), hero.getColumn()));
        assertEquals(5, StoryFlow.nextStep);
    }
}
