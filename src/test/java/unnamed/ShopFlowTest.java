package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus around a battle: the tank menu (32), the warehouse (20), the skill shop (21), the
 * results (15) and the lottery (28). The methods flow into each other in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopFlowTest extends GameTest {
    static int subState() throws Exception {
        return field(MenuScreens.class, "subState").getInt(null);
    }

    static void waitSubState(int n) throws Exception {
        poll(() -> subState() == n);
        assertEquals("subState", n, subState());
    }

    /** Skips the story text that a screen shows on its first visit. */
    static void skipVisitText() throws Exception {
        skipText();
        assertEquals(100, StoryFlow.getScene());
    }

    /** Moves the warehouse cursor to a slot the short way round. */
    static void slot(int s) throws Exception {
        for (int i = 0; MenuScreens.selectedIndex != s && i < 6; i++) {
            tap((s - MenuScreens.selectedIndex + 10) % 10 <= 5 ? SLOT_RIGHT : SLOT_LEFT);
        }
        assertEquals(s, MenuScreens.selectedIndex);
    }

    /** Confirms the selected slot and says yes in its dialog. */
    static void buy() throws Exception {
        tap(OK);
        assertEquals(1, subState());
        tap(DIALOG_YES);
    }

    /** Wins the running battle, with or without the perfect bonus. */
    static void win(boolean perfect) throws Exception {
        waitInPlay();
        BattleController.perfectBonus = perfect;
        win();
    }

    /** The gold stored in the save record, -1 when there is no save. */
    static int savedGold() throws Exception {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("save.dat", false);
        } catch (RecordStoreNotFoundException e) {
            return -1;
        }
        try {
            if (rs.getNumRecords() == 0) {
                return -1;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            in.readUTF();
            in.readBoolean();
            in.readInt();
            return in.readInt();
        } finally {
            rs.closeRecordStore();
        }
    }

    // Job 1: each row of the tank menu before a battle.
    @Test
    public void a_tankMenuRows() throws Exception {
        // A player past the tutorial (as the tank choice and the story tour leave it).
        HeroUnit.setHeroId(GameCanvas.getTankId(0));
        GameCanvas.selectTank(0);
        GameCanvas.isFirstGame = false;
        StoryFlow.setScene((byte) 100);
        tap(CONTINUE);
        waitScene(18);
        tap(OK);
        waitScene(19);
        tap(OK);
        waitScene(22);
        tap(OK);
        waitScene(32);

        tankMenu(1); // the bank: nothing happens
        frames(3);
        assertEquals(32, GameCanvas.getCurrentScene());
        assertEquals(1, MenuScreens.selectedIndex);

        tap(UP);
        tankMenu(0);
        waitScene(20);
        skipVisitText();
        tap(BACK);
        waitScene(32);

        tankMenu(2);
        waitScene(21);
        skipVisitText();
        tap(BACK);
        waitScene(32);

        tankMenu(3);
        waitScene(3);
        waitScene(5);
        assertEquals(3, GameCanvas.getPreviousScene());
    }

    // Job 4: the results of a won battle open the next mission and save the game.
    @Test
    public void b_resultsOpenNextMissionAndSave() throws Exception {
        win(false);
        assertTrue(BattleController.getStats()[6] < 2750);
        assertEquals(-1, GameCanvas.missionState[1]);
        assertEquals(-1, savedGold());
        tap(OK);
        waitScene(3);
        waitScene(19);
        assertEquals(0, GameCanvas.missionState[1]);
        assertEquals(1, GameCanvas.sceneState[0]);
        assertEquals(GameCanvas.gold, savedGold());
    }

    // Job 5: a high score leads to the lottery, which gives gold, saves and goes on.
    @Test
    public void c_lotteryGivesGoldAndSaves() throws Exception {
        assertEquals(1, MenuScreens.selectedIndex); // the mission just opened
        tap(OK);
        waitScene(32);
        tankMenu(3);
        waitScene(5);
        win(true);
        assertTrue(BattleController.getStats()[6] >= 2750);
        tap(OK);
        waitScene(28);
        assertEquals(0, GameCanvas.missionState[2]);
        int gold = GameCanvas.gold;
        tap(OK);
        int reward = BattleController.killCount;
        assertTrue("reward " + reward, reward == 100 || reward == 150 || reward == 200 || reward == 250);
        assertEquals(gold + reward, GameCanvas.gold);
        assertTrue(savedGold() != GameCanvas.gold);
        tap(OK);
        waitScene(3);
        waitScene(19);
        assertEquals(GameCanvas.gold, savedGold());
    }

    // Job 2: the warehouse buys a tank, refuses without gold, and deploys an owned tank.
    @Test
    public void d_warehouseBuyAndDeploy() throws Exception {
        tap(OK);
        waitScene(32);
        tankMenu(0);
        waitScene(20);
        slot(2); // tank 6, the tier 2 starter
        int gold = GameCanvas.gold;
        buy();
        assertEquals(gold - BattleController.tankStats[6][15], GameCanvas.gold);
        assertEquals(2, GameCanvas.getTankState(2));
        waitSubState(0);

        slot(1);
        GameCanvas.gold = 10;
        buy();
        assertEquals(2, subState()); // the no-gold dialog
        assertEquals(1, GameCanvas.getTankState(1));
        assertEquals(10, GameCanvas.gold);
        tap(DIALOG_YES);
        assertEquals(0, subState());
        GameCanvas.gold = gold;

        slot(2);
        tap(OK);
        assertEquals(3, subState());
        tap(DIALOG_YES);
        waitScene(32);
        assertEquals(6, HeroUnit.getHeroId());
    }

    // Rules: a tank unlocks the next tier's tank of its faction; tank 9 opens with slots 6..8 owned.
    @Test
    public void e_warehouseUnlockRules() throws Exception {
        GameCanvas.gold = 30000;
        GameCanvas.setTankState(6, (byte) 2);
        GameCanvas.setTankState(7, (byte) 1);
        GameCanvas.setTankState(8, (byte) 1);
        tankMenu(0);
        waitScene(20);

        slot(1);
        assertEquals(0, GameCanvas.getTankState(4));
        buy();
        assertEquals(1, GameCanvas.getTankState(4));
        assertEquals(4, subState()); // the unlock notice
        waitSubState(0);

        slot(9);
        tap(OK); // still unknown: no dialog
        assertEquals(0, subState());

        slot(7);
        buy();
        assertEquals(0, GameCanvas.getTankState(9)); // slot 8 is not owned yet
        assertEquals(0, subState());

        slot(8);
        buy();
        assertEquals(1, GameCanvas.getTankState(9));
        assertEquals(4, subState());
        waitSubState(0);

        slot(9);
        int gold = GameCanvas.gold;
        buy();
        assertEquals(2, GameCanvas.getTankState(9));
        assertEquals(gold, GameCanvas.gold);
        tap(BACK);
        waitScene(32);
    }

    // Job 3: the skill shop sells a passive card for the deployed tank, and not without gold.
    @Test
    public void f_skillShopBuysPassiveCard() throws Exception {
        GameCanvas.gold = 3000;
        tankMenu(2);
        waitScene(21);
        tap(OK);
        tap(DIALOG_YES);
        assertEquals(3000 - CardManager.getCardValue(0, 10), GameCanvas.gold);
        assertEquals(CardManager.getCardValue(0, 0), CardManager.passiveCardList[6][0]);

        tap(RIGHT);
        GameCanvas.gold = 10;
        tap(OK);
        tap(DIALOG_YES);
        assertEquals(2, subState()); // the no-gold dialog
        assertEquals(-1, CardManager.passiveCardList[6][1]);
        assertEquals(10, GameCanvas.gold);
        GameCanvas.gold = 3000;
        tap(DIALOG_YES);
        tap(BACK);
        waitScene(32);
    }

    // Rule: a tier 2 tank pays half of an active card's cost in battle.
    @Test
    public void g_tier2TankPaysHalfForCards() throws Exception {
        tankMenu(3);
        waitScene(5);
        waitInPlay();
        assertEquals(2, HeroUnit.toTier(HeroUnit.getHeroId()));
        int gold = GameCanvas.gold;
        tap(CARD_0); // card 0, the big shell
        int cost = Integer.parseInt(Display.loadStringTable("/systemData/cardInfo.dat")[0][0]);
        assertEquals(cost / 2, gold - GameCanvas.gold);
    }
}
