package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The active cards in a mission battle, and the battle tutorial of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTutorialTest extends GameTest {
    static int message() throws Exception {
        return field(BattleController.class, "messageId").getByte(null);
    }

    /** Holds rect until the condition holds (at most 30 s). */
    static void holdUntil(int[] rect, Cond c) throws Exception {
        canvas.pointerPressed(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        poll(c);
        canvas.pointerReleased(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        frames(2);
        assertTrue(c.met());
    }

    // Job A: the active cards in a mission battle: too little gold, then a card that is paid,
    // runs its effect and blocks the others while it cools down; the page button's second page.
    @Test
    public void a_activeCards() throws Exception {
        newGameToMission0(false, TANK_LEFT); // a tier 2 tank: the cards cost half
        assertEquals(2, HeroUnit.toTier(HeroUnit.getHeroId()));
        StoryFlow.setScene((byte) 100); // the tour and the tutorial are job B's
        tap(OK);
        waitScene(32);
        GameCanvas.gold = 10;
        tankMenu(3); // "start battle"
        waitScene(5);
        waitInPlay();

        tap(CARD_3); // card 3, the timer, costs 100
        assertEquals(8, message());
        assertEquals(10, GameCanvas.gold);
        assertEquals(0, SkillBar.getCooldown());
        // once the message has scrolled off
        until("recharge dialog", () -> BattleController.rechargeDialog);
        assertTrue(GameCanvas.paused);
        tap(DIALOG_YES); // yes: no payment exists
        assertTrue(BattleController.rechargeDialog);
        assertTrue(GameCanvas.paused);
        GameCanvas.gold = 3000;
        tap(DIALOG_NO); // no
        assertFalse(BattleController.rechargeDialog);
        assertFalse(GameCanvas.paused);

        tap(CARD_3);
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
            active += e.isSpawned() ? 1 : 0;
        }
        assertTrue(active > 0);
        tap(CARD_0); // card 0 while the cooldown runs: nothing
        assertEquals(2900, GameCanvas.gold);
        assertFalse(SkillBar.isRunning(0));
        frames(8);
        assertTrue(SkillBar.isRunning(3));
        for (int i = 0; i < 5; i++) {
            assertEquals(spots[2 * i], BattleController.enemyTanks[i].posX);
            assertEquals(spots[2 * i + 1], BattleController.enemyTanks[i].posY);
        }

        tap(PAGE); // the page button
        assertEquals(4, BattleController.iconFrame);
        until("cooldown", () -> SkillBar.getCooldown() == 0);
        short kills = BattleController.killCount;
        active = 0;
        for (int i = 0; i < 5; i++) {
            active += BattleController.enemyTanks[i].isSpawned() ? 1 : 0;
        }
        tap(CARD_0); // card 4, air support, costs 200
        assertEquals(2700, GameCanvas.gold);
        assertEquals(4, message());
        assertEquals(kills + active, BattleController.killCount);
        for (int i = 0; i < 5; i++) {
            assertFalse(BattleController.enemyTanks[i].isSpawned());
        }
        tap(PAGE);
        assertEquals(0, BattleController.iconFrame);

        tap(PAUSE); // pause, then leave the battle for the main menu
        waitScene(24);
        while (MenuScreens.selectedIndex != 2) {
            tap(LIST_UP);
        }
        tap(OK);
        waitScene(4);
    }

    // Job B: the battle tutorial's first steps, from a new game through the tank menu's tour.
    // Rule: a_ left its battle from the pause menu, and this battle must not start paused.
    @Test
    public void b_tutorialFirstSteps() throws Exception {
        newGameToMission0(true, null);
        tap(OK);
        waitScene(32);
        readText(); // the tour's first text: "start battle"
        assertEquals(9, StoryFlow.getScene());
        tap(OK);
        waitScene(5);
        assertEquals(0, StoryFlow.step);
        HeroUnit hero = BattleController.playerTank;
        until("hand-over", () -> StoryFlow.step > 0);
        assertTrue(hero.isSpawned()); // in play
        for (int text = 0; text < 5; text++) {
            until("dialogue " + text, () -> StoryFlow.step == 2);
            assertEquals(text, StoryFlow.nextStep);
            readText();
        }
        assertEquals(3, StoryFlow.step);
        // Drive up onto the first target (cell code 30).
        holdUntil(PAD_UP, () -> StoryFlow.step != 3);
        assertEquals(30, Direction.between(hero.getRow(), hero.getColumn()));
        assertEquals(5, StoryFlow.nextStep);
    }

    // Rule: a tutorial battle lost runs its result slide on the story's path; the next battle's
    // slide starts again from the edge.
    @Test
    public void c_tutorialLostNextSlideStartsAtEdge() throws Exception {
        BattleController.playerTank.setLives((byte) 0);
        BattleTest.shootHero();
        waitScene(13);
        waitScene(19);
        assertEquals(0, field(BattleController.class, "resultOffset").getInt(null));
    }
}
