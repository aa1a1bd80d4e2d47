package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The cards. Eight active skill cards are played in battle for gold; fourteen passive cards are
 * bought per tank in the shop (scene 21) and add to that tank's stats in every battle.
 * /systemData/cardInfo.dat: rows 0 to 7 are the active cards (cost, cooldown, card time, both in
 * frames); rows 8 to 21 the passive cards (level, icon, the stat columns 2 to 9 as in
 * roleTankPro.dat, price, name, description).
 */
public final class CardManager {
    private static CardManager instance = null;
    /**
     * The active card on each place of the HUD strip, saved with the game.
     */
    public static byte[] activeCardList = new byte[8];
    /**
     * The passive card levels of each tank, saved with the game; -1 = not owned.
     */
    public static byte[][] passiveCardList = new byte[10][14];
    private static String[][] cardInfo = null;
    // The tank whose cards are loaded.
    private static int tank = -1;
    // This battle's price of each active card.
    private static short[] costs = new short[8];

    public static CardManager getInstance() {
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    // At startup, before the save is read over the defaults.
    public static void loadCards() {
        resetCards();
        getInstance().loadCardInfo();
    }

    // A new game: the strip in its first order and no passive card owned.
    public static void resetCards() {
        for (int i = 0; i < activeCardList.length; i++) {
            activeCardList[i] = (byte) i;
        }
        for (int i = 0; i < passiveCardList.length; i++) {
            for (int j = 0; j < passiveCardList[i].length; j++) {
                passiveCardList[i][j] = -1;
            }
        }
    }

    // Forgets the loaded tank and its card data; loadTank reads them again.
    public static void reset() {
        tank = -1;
        cardInfo = null;
    }

    public static void loadTank(int id) {
        tank = id;
        if (cardInfo == null) {
            getInstance().loadCardInfo();
        }
    }

    public void loadCardInfo() {
        cardInfo = Display.loadStringTable("/systemData/cardInfo.dat");
    }

    // Before a battle: the prices for this tank (a tier 2 tank pays half) and a clear skill bar.
    public void prepareActiveCards() {
        loadTank(HeroUnit.getHeroId());
        boolean half = HeroUnit.toTier(HeroUnit.getHeroId()) == 2;
        for (int i = 0; i < costs.length; i++) {
            costs[i] = Short.parseShort(cardInfo[i][0]);
            if (half) {
                costs[i] /= 2;
            }
        }
        SkillBar.reset();
    }

    // After the stage is loaded and after prepareActiveCards (which loaded the hero's tank): each
    // owned passive card adds its values to the hero's stats.
    public void preparePassiveCards() {
        HeroUnit hero = BattleController.playerTank;
        for (int i = 0; i < 14; i++) {
            if (passiveCardList[tank][i] < 0) {
                continue;
            }
            for (int col = 2; col < 10; col++) {
                hero.addStat(col, getCardValue(i, col));
            }
        }
        // The hero was built with the old life and speed.
        hero.setHp(hero.getStat(2));
        hero.speed = (byte) hero.getStat(6);
    }

    // The card at place i of the HUD strip is tapped.
    public void playCard(int i) {
        if (SkillBar.getCooldown() > 0) {
            return;
        }
        int card = activeCardList[i];
        if (GameCanvas.gold < costs[card]) {
            BattleController.showMessage((byte) 8);
            return;
        }
        GameCanvas.gold -= costs[card];
        BattleController.showMessage((byte) card);
        HeroUnit hero = BattleController.playerTank;
        switch (card) {
            case 0:
                hero.requestFire(true);
                break;
            case 4:
                BattleController.airSupportActive = true;
                break;
            case 7:
                hero.setHp(hero.getStat(2));
                break;
        }
        SkillBar.start(card, Short.parseShort(cardInfo[card][1]), Short.parseShort(cardInfo[card][2]));
    }

    // Ends every running effect.
    public void refresh() {
        SkillBar.stop();
    }

    public void writeActiveCards(DataOutputStream out) throws IOException {
        out.write(activeCardList);
    }

    public void writePassiveCards(DataOutputStream out) throws IOException {
        for (int i = 0; i < passiveCardList.length; i++) {
            out.write(passiveCardList[i]);
        }
    }

    // Passive card i: col 0 level, 1 icon, 2 to 9 the stat added, 10 price.
    public static short getCardValue(int i, int col) {
        return Short.parseShort(cardInfo[8 + i][col]);
    }

    // Passive card i: col 0 name, 1 description.
    public static String getCardText(int i, int col) {
        return cardInfo[8 + i][11 + col];
    }
}
