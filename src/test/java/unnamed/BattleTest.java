package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The battle (scenes 5, 13, 14, 24) on mission 0, played in one flow from a fresh game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameTest {
    /** BattleController.timeLeft is private: the clock is read and set by reflection. */
    static int timeLeft() throws Exception {
        return field(BattleController.class, "timeLeft").getShort(null);
    }

    static void setTimeLeft(int t) throws Exception {
        field(BattleController.class, "timeLeft").setShort(null, (short) t);
    }

    /** From the mission list (19): mission 0 -> tank menu -> "start battle" -> loading -> in play. */
    static void startBattle() throws Exception {
        waitScene(19);
        while (MenuScreens.selectedIndex != 0) {
            tap(LEFT);
        }
        tap(OK);
        waitScene(22);
        tap(OK);
        waitScene(32);
        tankMenu(3);
        waitScene(5);
        waitInPlay();
    }

    /** An enemy shell from just above the hero, strong enough to take all its hp. */
    static void shootHero() {
        HeroUnit hero = BattleController.playerTank;
        EnemyTank gunner = new EnemyTank(0);
        gunner.attack = 10000;
        gunner.mode = 1;
        gunner.place(hero.posX, hero.posY - 40);
        new Companion(0).launch(gunner);
    }

    static boolean heroShellFlying() {
        for (int i = 0; i < HitChecker.getInstance().shots.size(); i++) {
            if (((Companion) HitChecker.getInstance().shots.elementAt(i)).owner == BattleController.playerTank) {
                return true;
            }
        }
        return false;
    }

    // Job 1: move by holding an arrow, shoot with fire, kill, then the portal wins: 14, the slide, 15.
    // Rule: the score of that win (time*3 + lives*500 + 1000 perfect), its stars, gold and record.
    @Test
    public void a_winThroughPortal() throws Exception {
        // new game -> story -> scene list -> mission list -> mission 0, as MenuFlowTest plays it
        newGameToMission0(false, TANK_RIGHT);
        // The shop tour (5) leads into the battle tutorial: mark it done, so this is a normal mission.
        StoryFlow.setScene((byte) 100);
        tap(OK);
        waitScene(32);
        tankMenu(3);
        waitScene(5);
        waitInPlay();
        HeroUnit hero = BattleController.playerTank;
        assertEquals(5, BattleController.enemiesLeft);

        int y = hero.posY;
        hold(PAD_UP, 8);
        assertTrue("moved up", hero.posY < y);
        assertEquals(0, hero.mode);

        // a frozen enemy two cells ahead: the fire button's shells take its hp until it dies
        until("enemies born", () -> BattleController.enemyTanks[0].isSpawned());
        EnemyTank enemy = BattleController.enemyTanks[0];
        enemy.frozen = 1000;
        enemy.place(hero.posX, hero.posY - 80);
        canvas.pointerPressed(FIRE[0] + 30, FIRE[1] + 30);
        until("a shell flies", () -> heroShellFlying());
        canvas.pointerReleased(FIRE[0] + 30, FIRE[1] + 30);
        until("enemy hit", () -> enemy.getHp() < enemy.maxHp);
        for (int i = 0; i < 8 && enemy.getHp() > 0; i++) {
            tap(FIRE);
            frames(2);
        }
        assertEquals(0, enemy.getHp());
        assertEquals(4, BattleController.enemiesLeft);
        assertEquals(1, BattleController.killCount);

        // enemies left: the portal does nothing yet
        hero.place(Base.base.posX - 40, Base.base.posY);
        hold(PAD_RIGHT, 4);
        assertEquals(5, GameCanvas.getCurrentScene());
        hero.place(Base.base.posX - 40, Base.base.posY);
        // the rest die by the game's own path (air support destroys every enemy in play)
        BattleController.airSupportActive = true;
        until("stage cleared", () -> BattleController.stageCleared);
        assertEquals(0, BattleController.enemiesLeft);

        int gold = GameCanvas.gold;
        int x = PAD_RIGHT[0] + PAD_RIGHT[2] / 2;
        int yy = PAD_RIGHT[1] + PAD_RIGHT[3] / 2;
        canvas.pointerPressed(x, yy);
        until("portal touched", () -> GameCanvas.getCurrentScene() == 14);
        canvas.pointerReleased(x, yy);
        // updateScore runs just after the change to 14, in the same frame; stats[9] is the last it sets
        until("score counted", () -> BattleController.getStats()[9] != 0);
        int t = timeLeft();
        int lives = hero.getLives();
        assertEquals(2, lives);
        assertTrue(BattleController.perfectBonus);
        int[] stats = BattleController.getStats();
        int score = t * 3 + lives * 500 + 1000;
        assertEquals(score, stats[6]);
        assertEquals(3, stats[7]); // 2750 and up
        assertEquals(score * 2 / 100, stats[9]);
        assertEquals(gold + score * 2 / 100, GameCanvas.gold);
        assertTrue(BattleController.newRecord);
        assertEquals(score, GameCanvas.missionScore[0]);
        assertEquals(3, GameCanvas.missionState[0]);
        assertEquals(score, GameCanvas.score);
        frames(8);
        assertEquals("the result slides in", 14, GameCanvas.getCurrentScene());
        waitScene(15);
    }

    static void score(int t, int lives, boolean perfect) throws Exception {
        setTimeLeft(t);
        BattleController.playerTank.setLives((byte) lives);
        BattleController.perfectBonus = perfect;
        BattleController.updateScore();
    }

    // Rule: updateScore's stars by the thresholds (under 1500: 1, under 2750: 2, else 3), gold 2 %,
    // the best score kept, the record flag and the stars only raised. Called as the win calls it,
    // while the results (15) sit still.
    @Test
    public void b_scoreStarsGold() throws Exception {
        int best = GameCanvas.missionScore[0];
        int gold = GameCanvas.gold;
        score(100, 0, false); // 300
        int[] stats = BattleController.getStats();
        assertEquals(300, stats[6]);
        assertEquals(1, stats[7]);
        assertEquals(6, stats[9]);
        assertEquals(gold + 6, GameCanvas.gold);
        assertFalse(BattleController.newRecord);
        assertEquals(best, GameCanvas.missionScore[0]);
        assertEquals(3, GameCanvas.missionState[0]);
        assertEquals(0, stats[4]);
        assertEquals(0, stats[5]);

        score(200, 1, true); // 600 + 500 + 1000
        assertEquals(2100, stats[6]);
        assertEquals(2, stats[7]);
        assertEquals(42, stats[9]);
        assertEquals(gold + 6 + 42, GameCanvas.gold);
        assertEquals(3, GameCanvas.missionState[0]);

        score(300, 3, true); // 900 + 1500 + 1000
        assertEquals(3400, stats[6]);
        assertEquals(3, stats[7]);
        assertTrue(BattleController.newRecord);
        assertEquals(3400, GameCanvas.missionScore[0]);
        assertEquals(3400, GameCanvas.score);

        tap(OK); // 3400: the lottery first
        waitScene(28);
        tap(OK);
        tap(OK);
        waitScene(19);
    }

    // Job 3: pause -> 24; help and back; continue -> 5 where it stood; exit -> main menu, and the
    // next battle starts clean.
    @Test
    public void c_pauseContinueHelpExit() throws Exception {
        startBattle();
        HeroUnit hero = BattleController.playerTank;
        EnemyTank[] enemies = BattleController.enemyTanks;
        tap(PAUSE);
        assertEquals(24, GameCanvas.getCurrentScene());
        assertTrue(GameCanvas.paused);
        int t = timeLeft();
        int hx = hero.posX;
        int hy = hero.posY;
        int ex = enemies[2].posX;
        int ey = enemies[2].posY;
        frames(20);
        assertEquals(t, timeLeft());
        assertEquals(ex, enemies[2].posX);
        assertEquals(ey, enemies[2].posY);

        tap(LIST_DOWN);
        tap(OK);
        waitScene(10);
        tap(BACK);
        waitScene(24);
        assertTrue(GameCanvas.paused);

        tap(OK); // continue
        assertEquals(5, GameCanvas.getCurrentScene());
        assertFalse(GameCanvas.paused);
        assertTrue(timeLeft() >= t - 1);
        assertEquals(hx, hero.posX);
        assertEquals(hy, hero.posY);
        assertSame(hero, BattleController.playerTank);
        assertSame(enemies, BattleController.enemyTanks);
        until("the clock runs again", () -> timeLeft() < t);

        tap(PAUSE);
        waitScene(24);
        tap(LIST_DOWN);
        tap(LIST_DOWN);
        tap(OK); // exit
        waitScene(4);
        assertEquals(0, Base.units.size());
        assertFalse(GameCanvas.paused);
        tap(CONTINUE);
        waitScene(18);
        tap(OK);
        startBattle();
        assertNotSame(hero, HeroUnit.instance);
        assertSame(HeroUnit.instance, BattleController.playerTank);
        assertEquals(6, Base.units.size());
        assertTrue(Base.units.contains(HeroUnit.instance));
        for (int i = 0; i < 5; i++) {
            assertTrue(Base.units.contains(BattleController.enemyTanks[i]));
            assertFalse(Base.units.contains(enemies[i]));
        }
        assertEquals(5, BattleController.enemiesLeft);
        assertFalse(BattleController.stageCleared);
        assertTrue(timeLeft() > 290);
    }

    // Job 2: hit to 0 with lives left, the hero is born again at its spawn, whole, one life fewer;
    // time out -> 13 -> loading -> 19; hit to 0 with no lives left -> 13.
    @Test
    public void d_lostByTimeAndLives() throws Exception {
        HeroUnit hero = BattleController.playerTank;
        hold(PAD_UP, 6);
        int lives = hero.getLives();
        shootHero();
        until("hero down", () -> !hero.isSpawned());
        until("hero back at its spawn", () -> hero.getHp() == hero.getStat(2));
        assertEquals(lives - 1, hero.getLives());
        assertEquals(BattleController.playerSpawn[0] * 40 + 20, hero.posX);
        assertEquals(BattleController.playerSpawn[1] * 40 + 20, hero.posY);
        assertFalse(BattleController.playerBornAnim.isAtFrame(12));
        until("born again", () -> hero.isSpawned());
        assertTrue(BattleController.playerBornAnim.isAtFrame(12));
        assertEquals(2, hero.animId); // handed over idle, facing down
        assertEquals(1, hero.mode);
        assertFalse(BattleController.perfectBonus);
        assertEquals(5, GameCanvas.getCurrentScene());

        setTimeLeft(0);
        waitScene(13);
        waitScene(3);
        waitScene(19);

        startBattle();
        // mid-battle: no battle is lost while the start's guide arrows show (timeLeft > 297)
        setTimeLeft(200);
        BattleController.playerTank.setLives((byte) 0);
        shootHero();
        waitScene(13);
        waitScene(19);
    }

    // Rule: placeTankAtSpawn uses each of the five spawns once before any repeats: two rounds of
    // five enemy deaths (air support) send the slots' next tanks to all five spawns each time.
    @Test
    public void e_spawnRotation() throws Exception {
        startBattle();
        Set<Integer> spawns = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            spawns.add(BattleController.enemySpawns[i][0] * 100 + BattleController.enemySpawns[i][1]);
        }
        assertEquals(5, spawns.size());
        BattleController.enemiesLeft = 15;
        for (int round = 1; round <= 2; round++) {
            until("all enemies in play", () -> {
                for (int i = 0; i < 5; i++) {
                    if (!BattleController.enemyTanks[i].isSpawned()) {
                        return false;
                    }
                }
                return true;
            });
            for (int i = 0; i < 5; i++) {
                BattleController.enemyTanks[i].setLevel((byte) 2);
            }
            BattleController.airSupportActive = true;
            int left = 15 - round * 5;
            until("five killed", () -> BattleController.enemiesLeft == left);
            Set<Integer> used = new HashSet<>();
            for (int i = 0; i < 5; i++) {
                EnemyTank e = BattleController.enemyTanks[i];
                used.add(e.posX / 40 * 100 + e.posY / 40);
            }
            assertEquals(spawns, used);
        }
    }
}
