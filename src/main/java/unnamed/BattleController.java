/*
 * Runs one tank battle stage. loadStage or startCustomStage creates the hero and five enemy tanks
 * and loads their data. update is called each frame: it advances spawn animations, passes input
 * on, counts down the timer and detects a win or time-up; paint draws the map, spawn effects, HUD,
 * scrolling message and result banners. Almost all state is static and shared with the other game
 * classes. loadRoleData and loadImages must run before the hero is built and drawn, and reset
 * returns the stage state to its starting values between stages.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Battle state lives in static fields. The lazily created instance only owns flashList and is how
 * callers reach loadStage, startCustomStage, paint, paintPaused and reset.
 */
public final class BattleController {
    private static BattleController instance = null;
    /**
     * Countdown that update decrements once per 16 calls. At 300 a full stage lasts 4800 updates,
     * and the value left over earns 3 points each in updateScore.
     */
    private static short timeLeft = 300;
    private static byte tickCounter = 0;
    /**
     * Set to flashList[6] * 5 for story stages and 8 for custom stages. It is only shown on the
     * HUD here.
     */
    public static byte enemiesLeft = 0;
    public static byte[] playerSpawn = null;
    /**
     * Rows of {x, y}. At least five rows are needed because spawnOrder holds indexes 0 to 4.
     */
    public static byte[][] enemySpawns = null;
    public static Animation playerBornAnim = null;
    public static Animation[] enemyBornEffects = null;
    /**
     * spawnOrder, spawnCount and spawnLast form a draw-without-replacement pool: entries
     * 0..spawnCount-1 are still unused, and spawnCount always equals spawnLast + 1.
     */
    private static byte[] spawnOrder = {0, 1, 2, 3, 4};
    private static byte spawnCount = 5;
    private static byte spawnLast = 4;
    private static byte spawnX = 0;
    private static byte spawnY = 0;
    public static short[][] tankStats = null;
    public static HeroUnit playerTank = null;
    public static EnemyTank[] enemyTanks = null;
    /**
     * Stage record: [0] must equal the stage id, [1..5] are enemy record ids for the five slots,
     * and [6] is the enemy level and wave multiplier.
     */
    private short[] flashList = null;
    private static short[][] enemyData = null;
    private static short[][] effectData = null;
    public static Hashtable primaryTable = new Hashtable();
    public static Hashtable secondaryTable = new Hashtable();
    public static boolean stageCleared = false;
    private static boolean timeUp = false;
    public static boolean newRecord = false;
    /**
     * Starts true and is restored to true by reset. While it is true, updateScore adds a flat 1000
     * bonus.
     */
    public static boolean perfectBonus = true;
    public static short killCount = 0;
    /**
     * Filled by updateScore: 0 time left, 1 time score, 2 lives, 3 life score, 4 bonus flag, 5
     * bonus score, 6 stage score, 7 stars, 8 total of all mission scores, 9 gold reward.
     */
    private static int[] stats = new int[10];
    /**
     * Touch rectangles as {x, y, width, height}, one per direction. They are not read in this
     * class.
     */
    public static int[][] dirRects = {{66, 162, 56, 74}, {0, 240, 64, 50}, {77, 282, 38, 75}, {120, 240, 75, 50}};
    /**
     * {x, y, width, height}: [1] is where the card-change image is drawn, [2..5] are the four
     * skill icon slots, and [6] is the pause button hit area checked in update.
     */
    public static int[][] hudRects = {{559, 227, 75, 75}, {590, 164, 43, 43}, {532, 180, 38, 38}, {500, 236, 38, 38},
            {520, 296, 38, 38}, {585, 315, 38, 38}, {186, 308, 39, 39}};
    public static byte baseRow;
    public static byte baseColumn;
    /**
     * scrollOffset advances 10 per drawMessage call until it passes messageWidth + 310. messageId
     * indexes messages, and -1 means none.
     */
    private static short scrollOffset = 0;
    private static byte messageId = -1;
    private static int messageWidth = 0;
    private static boolean messageShowing = false;
    /**
     * Each row holds two cost variants and a description. drawMessage shows [1] when the hero's
     * tier is 2 and [0] otherwise, each followed by [2]. Row 8 ends by opening the recharge
     * dialog.
     */
    private static String[][] messages = {new String[]{"使用   大炮弹   消耗46金币", "使用   大炮弹   消耗23金币", "特大炮弹，威力巨大，横扫一切普通敌人"}, new String[]{"使用   冷冻弹   消耗26金币", "使用   冷冻弹   消耗13金币", "打击敌人的同时将其冷冻，有效打击高速敌人"}, new String[]{"使用   减速药丸   消耗20金币", "使用   减速药丸   消耗10金币", "打击敌人的同时减缓敌人的移动速度"}, new String[]{"使用   定时器   消耗200金币", "使用   定时器   消耗100金币", "所有敌人定身一段时间"}, new String[]{"使用   空中支援   消耗400金币", "使用   空中支援   消耗200金币", "呼叫总部空中支援，消灭当前屏幕内所有敌人"}, new String[]{"使用   能量护盾   消耗100金币", "使用   能量护盾   消耗50金币", "大幅抵消伤害技能"}, new String[]{"使用   超人斗篷   消耗200金币", "使用   超人斗篷   消耗100金币", "短暂无敌状态"}, new String[]{"使用   机能修复   消耗200金币", "使用   机能修复   消耗100金币", "恢复主战坦克生命"}, new String[]{"金钱过少,无法使用,请充值后再使用", "金钱过少,无法使用,请充值后再使用", ""}};
    public static boolean rechargeDialog = false;
    public static boolean airSupportActive = false;
    /**
     * Advanced 40 per update once the battle ends. drawBattleResult clamps it to 320 for the
     * slide-in.
     */
    private static int resultOffset = 0;
    private static Image titleImage = null;
    private static Image winImage = null;
    private static Image overImage = null;
    private static Image barImage = null;
    private static Image lifeLabel = null;
    private static Image enemyLabel = null;
    private static Image timeLabel = null;
    private static Image goldLabel = null;
    private static Image digitsImage = null;
    private static Image cardTimeBack = null;
    private static Image cardTimeFront = null;
    private static Image pauseButton = null;
    private static Image dirBack = null;
    private static Image dirButtonBack = null;
    private static Image dirButtonFront = null;
    private static Image fireBack = null;
    private static Image fireFront = null;
    private static Image skillIcons = null;
    private static Image skillIconMask = null;
    private static Image cardChange = null;
    public static Animation apEffect = null;
    /**
     * Y position of the HUD text. drawHud keeps it between -17 (bar slid up) and 10 (bar shown).
     */
    private static int barY = 10;
    /**
     * -1 highlights no button. 0 highlights the top button, 1 the bottom, 2 the left and 3 the
     * right, as drawn in drawHud.
     */
    public static byte activeDirection = -1;
    /**
     * First frame of the skill strip drawn in the four slots. It must stay within 0 to 4 because
     * the strip has eight frames.
     */
    public static int iconFrame = 0;
    /**
     * Rows of {x, y} for startCustomStage; at least five are needed.
     */
    public static byte[][] customSpawns = null;
    public static byte[][] customMap = null;

    public static BattleController getInstance() {
        if (instance == null) {
            instance = new BattleController();
        }
        return instance;
    }

    /**
     * With the pool order {0,1,2,3,4} and a random index of 1, the tank goes to enemySpawns[1],
     * the order becomes {0,4,2,3,1}, spawnCount becomes 4 and spawnLast becomes 3. The next draw
     * therefore picks only from the first four entries. After five placements both counters wrap
     * back, which reopens all five points.
     */
    public static void placeTankAtSpawn(EnemyTank tank) {
        // pick a random spawn point among the ones not used recently
        int index = spawnCount != 1 ? Display.randomInt(spawnCount) : 0;
        spawnX = enemySpawns[spawnOrder[index]][0];
        spawnY = enemySpawns[spawnOrder[index]][1];
        // The swap moves the used entry to position spawnLast, just past the shrinking pool. When
        // spawnCount is 1, both index and spawnLast are 0, so the swap changes nothing.
        byte swap = spawnOrder[spawnLast];
        spawnOrder[spawnLast] = spawnOrder[index];
        spawnOrder[index] = swap;
        tank.setPosition((int) spawnX, (int) spawnY);
        // Both counters drop together and wrap together (count 1 to 5, last 0 to 4), which keeps
        // spawnCount equal to spawnLast + 1.
        spawnCount = (byte) (spawnCount - 1);
        spawnCount = spawnCount <= 0 ? (byte) 5 : spawnCount;
        spawnLast = (byte) (spawnLast - 1);
        spawnLast = spawnLast < 0 ? (byte) 4 : spawnLast;
    }

    /**
     * Loads the table only once. copyPlayerData reads it, so this must run first.
     */
    public static void loadRoleData() {
        if (tankStats == null) {
            tankStats = Display.loadTable("/systemData/roleTankPro.dat");
        }
    }

    /**
     * Runs HitChecker.load first, then reads playerSpawn in createPlayer and enemySpawns in the
     * loop, so both must be non-null by then. Each enemy slot gets its own data record, a spawn
     * point, the stage level and a born effect, and is added to Base.units.
     */
    public final void loadStage(byte stage) {
        HitChecker.getInstance().load(stage);
        createPlayer();
        this.flashList = Display.loadRecord("/systemData/enemyTanksFlash.dat", stage);
        // A mismatched id is only logged, and loading goes on with the record as returned.
        if (stage != this.flashList[0]) {
            System.err.println("加载敌方坦克刷新列表ID错误!");
        }
        // For example, a multiplier of 3 gives 15 enemies to defeat.
        enemiesLeft = (byte) (this.flashList[6] * 5);
        enemyTanks = new EnemyTank[5];
        enemyBornEffects = new Animation[5];
        // The array is allocated only once and its rows are overwritten on each load. reset sets
        // it back to null.
        if (enemyData == null) {
            enemyData = new short[5][];
        }
        for (int i = 0; i < 5; i++) {
            enemyData[i] = Display.loadRecord("/systemData/enemyTanksPro.dat", this.flashList[i + 1]);
            enemyTanks[i] = new EnemyTank(i);
            enemyTanks[i].setPosition((int) enemySpawns[i][0], (int) enemySpawns[i][1]);
            enemyTanks[i].setLevel((byte) this.flashList[6]);
            enemyBornEffects[i] = Animation.load("tank-effect-born.ani", (byte) 0);
            Base.units.addElement(enemyTanks[i]);
        }
        // Resets the countdown to 300, then finds the base position for the new map.
        resetTimers();
        findBase();
    }

    /**
     * Takes the first map object whose type is 103 and whose side is 1. If there is none, baseRow
     * and baseColumn keep their previous values. Every element is cast to Tank, so mapObjects must
     * hold only Tanks.
     */
    private static void findBase() {
        for (int i = 0; i < Base.mapObjects.size(); i++) {
            Tank tank;
            if ((tank = (Tank) Base.mapObjects.elementAt(i)).getType() == 103 && tank.getSide() == 1) {
                baseRow = tank.getRow();
                baseColumn = tank.getColumn();
                return;
            }
        }
    }

    public final void paint(Graphics graphics) {
        HitChecker.getInstance().paint(graphics);
        // The born effect shows while the hero still has lives (0 counts) and has not yet spawned.
        // update switches the hero in when the effect reaches frame 12.
        if (playerTank.getLives() >= 0 && !playerTank.isSpawned()) {
            playerBornAnim.draw(graphics, playerTank.posX, playerTank.posY);
        }

        for (int i = 0; i < enemyTanks.length; i++) {
            if (enemyTanks[i].getHp() > 0 && !enemyTanks[i].isSpawned()) {
                enemyBornEffects[i].draw(graphics, enemyTanks[i].posX, enemyTanks[i].posY);
            }
        }
        // Countdown values 300, 299 and 298 pass the test, so the guide arrows over the hero and
        // the vehicle stay up for about 48 updates, and never on the win screen.
        if (timeLeft > 297 && GameCanvas.getCurrentScene() != 14) {
            StoryFlow.drawArrow(graphics, playerTank.getX() - 15, playerTank.getY() - 56);
            StoryFlow.drawArrow(graphics, Vehicle.vehicle.getX(), Vehicle.vehicle.getY() - 62);
        }
        drawHud(graphics);
        drawMessage(graphics);
        Shake.paint(graphics);
        // The recharge dialog is drawn after the HUD and message so it sits on top of them.
        if (rechargeDialog) {
            MenuScreens.drawDialog(graphics, 2, 330, 142);
        }
        // Time-up and scene 14 (the win scene) each draw the sliding banners; the flag picks the
        // image.
        if (timeUp) {
            drawBattleResult(graphics, false);
        }
        if (GameCanvas.getCurrentScene() == 14) {
            drawBattleResult(graphics, true);
        }
    }

    /**
     * Width is estimated at 12 px per character from the [0] and [2] strings. Lengths 10 and 8
     * give 216, so the scroll runs until the offset passes 526, which takes 53 frames at 10 px.
     */
    public static void showMessage(byte kind) {
        messageId = kind;
        scrollOffset = 0;
        messageWidth = (messages[messageId][0].length() + messages[messageId][2].length()) * 12;
        messageShowing = true;
    }

    /**
     * Called from paint and paintPaused, so the scroll advances once per paint.
     */
    private static void drawMessage(Graphics graphics) {
        if (!messageShowing) {
            return;
        }
        // scroll the message across the top bar
        if (scrollOffset < messageWidth + 310) {
            scrollOffset += 10;
            // The clip limits the text to the bar from x 30 to 376. The text starts at the right
            // edge (376 - offset) and moves left.
            graphics.setClip(30, barY - 10, 346, 27);
            Display.setTextColor(3407871, -1);
            if (HeroUnit.toTier(HeroUnit.getHeroId()) == 2) {
                Display.drawText(graphics, String.valueOf(messages[messageId][1]) + " " + messages[messageId][2], 376 - scrollOffset, barY - 2, 20);
            } else {
                Display.drawText(graphics, String.valueOf(messages[messageId][0]) + " " + messages[messageId][2], 376 - scrollOffset, barY - 2, 20);
            }
            graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            return;
        }
        // After row 8 has scrolled, it pauses the game and opens the recharge dialog, except in
        // story scenes 9 and 10. That early return leaves messageShowing set, so the next call
        // falls through here and clears it.
        if (messageId == 8) {
            if (StoryFlow.getScene() == 9 || StoryFlow.getScene() == 10) {
                messageId = (byte) -1;
                return;
            } else {
                rechargeDialog = true;
                GameCanvas.paused = true;
                MenuScreens.optionIndex = 1;
            }
        }
        messageId = (byte) -1;
        messageShowing = false;
        scrollOffset = 0;
    }

    /**
     * The title slides in from the left until its right edge reaches x 320, while the win or over
     * image slides in from the right to x screenWidth - 320. At resultOffset 120, for example, the
     * title's right edge is at x 120.
     */
    private static void drawBattleResult(Graphics graphics, boolean isWin) {
        Image image;
        int offset = resultOffset;
        int top = (Display.screenHeight - titleImage.getHeight()) >> 1;
        int slide = offset > 320 ? 320 : offset;

        if (isWin) {
            image = winImage;

        } else {
            image = overImage;

        }
        graphics.drawImage(titleImage, slide - titleImage.getWidth(), top, 20);
        graphics.drawImage(image, Display.screenWidth - slide, top, 20);
    }

    /**
     * The first branch runs while the battle is live. Once time is up or the win scene (14) is
     * active, only the banner slide advances.
     */
    public static void update() {
        if (!timeUp && GameCanvas.getCurrentScene() != 14) {
            // Checked before the paused test so the dialog still answers while the game is paused.
            // Button 2 only consumes the touch; button 3 closes the dialog and resumes.
            if (rechargeDialog) {
                if (HitTester.isHit(MenuScreens.dialogButtonRects[2])) {
                    HitTester.clear();
                } else if (HitTester.isHit(MenuScreens.dialogButtonRects[3])) {
                    rechargeDialog = false;
                    GameCanvas.paused = false;
                    HitTester.clear();
                }
            }
            if (GameCanvas.paused) {
                return;
            }
            // At frame 12 of the born effect, the hero switches to animation 2, is placed on its
            // position and becomes active. The enemies below follow the same step and also get
            // state 1.
            if (playerTank.getLives() >= 0 && !playerTank.isSpawned()) {
                playerBornAnim.update();
                if (playerBornAnim.isAtFrame(12)) {
                    playerTank.setAnimation(playerTank.getAnimation(2));
                    playerTank.place(playerTank.posX, playerTank.posY);
                    playerTank.setActive(true);
                }
            }
            playerTank.handleInput();
            SkillBar.getInstance().update();
            for (int i = 0; i < enemyTanks.length; i++) {
                if (enemyTanks[i].getHp() > 0 && !enemyTanks[i].isSpawned()) {
                    enemyBornEffects[i].update();
                    if (enemyBornEffects[i].isAtFrame(12)) {
                        enemyTanks[i].setState((byte) 1);
                        enemyTanks[i].setAnimation(enemyTanks[i].getAnimation(2));
                        enemyTanks[i].place(enemyTanks[i].posX, enemyTanks[i].posY);
                        enemyTanks[i].setActive(true);
                    }
                }
            }
            // The post-increment compares the old value, so 16 calls (old values 0 to 15) pass per
            // decrement. When 0 has already been reached, the next pass sets timeUp and moves to
            // scene 13.
            if (!stageCleared && tickCounter++ > 14) {
                if (timeLeft > 0) {
                    timeLeft = (short) (timeLeft - 1);
                    tickCounter = 0;
                } else {
                    timeUp = true;
                    GameCanvas.changeScene((byte) 13);
                }
            }
            HitChecker.getInstance().update();
            // A touch on the pause rectangle moves to scene 24 and pauses, so the following
            // updates return early.
            if (HitTester.isHit(hudRects[6])) {
                GameCanvas.changeScene((byte) 24);
                GameCanvas.paused = true;
            }
            // Clearing needs both stageCleared and the hero touching Base.base. State 14 then
            // routes update into the result branch, so updateScore runs only once per win.
            if (stageCleared && HitChecker.collides(playerTank, Base.base)) {
                GameCanvas.changeScene((byte) 14);
                updateScore();
            }
            return;
        }
        // The result branch. After 17 updates, resultOffset reaches 680 (over 640), is reset, and
        // the scene changes to 3 after time-up or to 15 after a win.
        resultOffset += 40;
        if (resultOffset > 640) {
            resultOffset = 0;
            if (timeUp) {
                timeUp = false;
                GameCanvas.changeScene((byte) 3);
            }
            if (stageCleared) {
                GameCanvas.changeScene((byte) 15);
            }
        }
    }

    /**
     * Returns stage state to its starting values and clears HitChecker and both tables. Images,
     * tankStats and effectData stay loaded.
     */
    public final void reset() {
        resetTimers();
        enemiesLeft = 0;
        playerSpawn = null;
        enemySpawns = null;
        if (playerBornAnim != null) {
            playerBornAnim.release();
        }
        playerBornAnim = null;
        // Every element is released, which relies on loadStage or startCustomStage having filled
        // all five slots.
        if (enemyBornEffects != null) {
            for (int i = 0; i < enemyBornEffects.length; i++) {
                enemyBornEffects[i].release();
                enemyBornEffects[i] = null;
            }
        }
        enemyBornEffects = null;
        // Restores the spawn pool to {0,1,2,3,4} with counters 5 and 4, the same starting state as
        // the field initialisers.
        for (int i = 0; i < spawnOrder.length; i++) {
            spawnOrder[i] = (byte) i;
        }
        spawnCount = 5;
        spawnLast = 4;
        spawnX = 0;
        spawnY = 0;
        playerTank = null;
        enemyTanks = null;
        this.flashList = null;
        enemyData = null;
        stageCleared = false;
        killCount = 0;
        perfectBonus = true;
        timeUp = false;
        resultOffset = 0;
        iconFrame = 0;
        barY = 10;
        messageShowing = false;
        scrollOffset = 0;
        messageId = -1;
        messageWidth = 0;
        customSpawns = null;
        customMap = null;
        HitChecker.getInstance().clear();
        primaryTable.clear();
        secondaryTable.clear();
    }

    public static void setTimeUp(boolean value) {
        timeUp = value;
    }

    /**
     * Places the hero singleton at playerSpawn, gives it as many lives as HeroUnit.getLevel()
     * returns, and adds it to Base.units next to the enemies.
     */
    private static void createPlayer() {
        playerTank = HeroUnit.getInstance();
        playerTank.setPosition((int) playerSpawn[0], (int) playerSpawn[1]);
        playerTank.setAnimation(HeroUnit.getStartAction());
        playerTank.setLives(HeroUnit.getLevel());
        playerBornAnim = Animation.load("tank-effect-born.ani", (byte) 0);
        Base.units.addElement(playerTank);
    }

    /**
     * Loads the effect table on the first call. A missing row is only logged, and the row is
     * returned as it is.
     */
    public static short[] getEffectData(int index) {
        if (effectData == null) {
            effectData = Display.loadTable("/systemData/effect.dat");
        }
        if (null == effectData[index]) {
            System.err.println("索引越界");
            new Exception("索引越界");
        }
        return effectData[index];
    }

    /**
     * Rows exist only between a stage load and reset, because reset sets enemyData to null.
     */
    public static short[] getEnemyData(int index) {
        if (null == enemyData[index]) {
            System.err.println("索引越界");
            new Exception("索引越界");
        }
        return enemyData[index];
    }

    /**
     * Returns a copy so callers can change their tank's values without touching the shared
     * tankStats table. loadRoleData must have run first.
     */
    public static short[] copyPlayerData(int index) {
        if (null == tankStats[index]) {
            new Exception("索引越界");
        }
        short[] copy = new short[tankStats[index].length];
        System.arraycopy(tankStats[index], 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Returns the live array, which updateScore overwrites on each win.
     */
    public static int[] getStats() {
        return stats;
    }

    /**
     * Example: 120 time left and 2 lives with the perfect bonus give 360 + 1000 + 1000 = 2360,
     * which earns 2 stars and 4720 / 100 = 47 gold.
     */
    public static void updateScore() {
        for (int i = 0; i < stats.length; i++) {
            stats[(short) i] = 0;
            newRecord = false;
        }
        short time = timeLeft;
        int timeScore = time * 3;
        byte lives = playerTank.getLives();
        int lifeScore = lives * 500;
        int bonusFlag = 0;
        int bonusScore = 0;
        int total = 0;
        byte stage = GameCanvas.sceneIndex;
        stats[0] = time;
        stats[1] = timeScore;
        stats[2] = lives;
        stats[3] = lifeScore;
        if (perfectBonus) {
            bonusFlag = 1;
            bonusScore = 1000;
        }
        stats[4] = bonusFlag;
        stats[5] = bonusScore;
        int score = timeScore + lifeScore + bonusScore;
        // A tie also replaces the stored score and counts as a new record. The score is stored as
        // a short.
        if (score >= GameCanvas.missionScore[stage]) {
            GameCanvas.missionScore[stage] = (short) score;
            newRecord = true;
        }
        int stars = score >= 0 && score < 1500 ? 1 : score >= 1500 && score < 2750 ? 2 : 3;
        // The stored star count is only replaced when the new count is at least as high, and never
        // in story scene 10.
        if (GameCanvas.getMissionState((int) stage) <= stars && StoryFlow.getScene() != 10) {
            GameCanvas.setMissionState(stage, (byte) stars);
        }
        stats[6] = score;
        stats[7] = stars;
        // The total includes the mission score just updated above.
        for (int i = 0; i < GameCanvas.missionScore.length; i++) {
            total += GameCanvas.missionScore[i];
        }
        // Slot 0 is zeroed only after the total has been summed, so stats[8] still includes it,
        // while GameCanvas.score is left unchanged in scene 10.
        if (StoryFlow.getScene() == 10) {
            GameCanvas.missionScore[0] = 0;
        }
        stats[8] = total;
        if (StoryFlow.getScene() != 10) {
            GameCanvas.score = total;
        }
        // The gold reward is 2% of the stage score, rounded down.
        int goldReward = (score << 1) / 100;
        GameCanvas.gold += goldReward;
        stats[9] = goldReward;
    }

    private static void resetTimers() {
        timeLeft = (short) 300;
        tickCounter = 0;
    }

    /**
     * Each image loads only while its field is null, so calling this again after releaseImages
     * reloads just what was dropped. It also prepares story scene 9 and the guide arrow.
     */
    public static void loadImages() {
        if (titleImage == null) {
            titleImage = Display.loadImage("/ui/zi_game.png");
        }
        if (winImage == null) {
            winImage = Display.loadImage("/ui/zi_win.png");
        }
        if (overImage == null) {
            overImage = Display.loadImage("/ui/zi_over.png");
        }
        if (barImage == null) {
            barImage = Display.loadImage("/ui/gameBar.png");
        }
        if (lifeLabel == null) {
            lifeLabel = Display.loadImage("/ui/zi_life.png");
        }
        if (enemyLabel == null) {
            enemyLabel = Display.loadImage("/ui/zi_enemy.png");
        }
        if (timeLabel == null) {
            timeLabel = Display.loadImage("/ui/zi_time.png");
        }
        if (goldLabel == null) {
            goldLabel = Display.loadImage("/ui/zi_gold.png");
        }
        if (digitsImage == null) {
            digitsImage = Display.loadImage("/ui/num_game.png");
        }
        if (cardTimeBack == null) {
            cardTimeBack = Display.loadImage("/ui/cardTime_back.png");
        }
        if (cardTimeFront == null) {
            cardTimeFront = Display.loadImage("/ui/cardTime_front.png");
        }
        if (pauseButton == null) {
            pauseButton = Display.loadImage("/ui/button_pause.png");
        }
        if (dirBack == null) {
            dirBack = Display.loadImage("/ui/dir_back.png");
        }
        if (dirButtonBack == null) {
            dirButtonBack = Display.loadImage("/ui/buttonDir_back.png");
        }
        if (dirButtonFront == null) {
            dirButtonFront = Display.loadImage("/ui/buttonDir_front.png");
        }
        if (fireBack == null) {
            fireBack = Display.loadImage("/ui/buttonFire_back.png");
        }
        if (fireFront == null) {
            fireFront = Display.loadImage("/ui/buttonFire_front.png");
        }
        if (skillIcons == null) {
            skillIcons = Display.loadImage("/ui/activeIcon.png");
        }
        if (skillIconMask == null) {
            skillIconMask = Display.loadImage("/ui/activeIcon_alpha.png");
        }
        if (cardChange == null) {
            cardChange = Display.loadImage("/ui/cardChange.png");
        }
        if (apEffect == null) {
            apEffect = Animation.load("tank-effect-ap.ani", (byte) 0);
        }
        StoryFlow.loadScene((byte) 9, false);
        if (StoryFlow.arrowImage == null) {
            StoryFlow.arrowImage = Display.loadImage("/imData/tank-ui-jiantou1.png");
        }
    }

    /**
     * Drops the HUD and banner images and releases the AP effect. The guide arrow and StoryFlow
     * data are not touched.
     */
    public static void releaseImages() {
        titleImage = null;
        winImage = null;
        overImage = null;
        barImage = null;
        lifeLabel = null;
        enemyLabel = null;
        timeLabel = null;
        goldLabel = null;
        digitsImage = null;
        cardTimeBack = null;
        cardTimeFront = null;
        pauseButton = null;
        dirBack = null;
        dirButtonBack = null;
        dirButtonFront = null;
        fireBack = null;
        fireFront = null;
        skillIcons = null;
        skillIconMask = null;
        cardChange = null;
        if (apEffect != null) {
            apEffect.release();
            apEffect = null;
        }
    }

    /**
     * Only in story scene 9, paints a fixed 79 by 26 rectangle in the back buffer with a solid
     * colour.
     */
    public static void clearHintArea() {
        Graphics graphics = MenuScreens.backBuffer.getGraphics();
        if (StoryFlow.getScene() == 9) {
            graphics.setColor(36010);
            graphics.fillRect(490, 504, 79, 26);
        }
    }

    /**
     * Draws the stage's static layer into the back buffer.
     */
    public static void drawBackdrop() {
        HitChecker.getInstance().drawMap(MenuScreens.backBuffer.getGraphics());
    }

    /**
     * The top bar moves 9 px per frame: from 10 to -17 takes three frames while the hero is in
     * rows 0 to 2, and the same back down once the hero leaves them.
     */
    private static void drawHud(Graphics graphics) {
        // slide the top bar out of the way while the hero is near the top
        if (playerTank.getRow() <= 2) {
            barY -= 9;
            if (barY < -17) {
                barY = -17;
            }
        } else {
            barY += 9;
            if (barY > 10) {
                barY = 10;
            }
        }
        int barTop = barY - 10;
        // The bar is its image followed by a mirrored copy placed right after it.
        graphics.drawImage(barImage, 5, barTop, 20);
        Display.drawRegionAnchored(graphics, barImage, 0, 0, barImage.getWidth(), barImage.getHeight(), 5 + barImage.getWidth(), barTop, Sprite.TRANS_MIRROR);
        // The counters are hidden while a message scrolls so the text has the bar to itself.
        if (!messageShowing) {
            int textY = barY;
            graphics.drawImage(lifeLabel, 30, textY, 20);
            Display.drawNumber(graphics, digitsImage, playerTank.getLives(), 90, textY + 1, 10, 10);
            graphics.drawImage(enemyLabel, 95, textY, 20);
            Display.drawNumber(graphics, digitsImage, enemiesLeft, 174, textY + 1, 10, 10);
            graphics.drawImage(timeLabel, 180, textY, 20);
            Display.drawNumber(graphics, digitsImage, timeLeft, 296, textY + 1, 10, 10);
            graphics.drawImage(goldLabel, 298, textY, 20);
            Display.drawNumber(graphics, digitsImage, GameCanvas.gold, 390, textY + 1, 10, 10);
        }

        // direction pad built from four transformed quarters at (40, 210)
        int width = dirBack.getWidth();
        int height = dirBack.getHeight();
        graphics.drawImage(dirBack, 40, 210, 20);
        Display.drawRegionAnchored(graphics, dirBack, 0, 0, width, height, width + 40, 210, Sprite.TRANS_MIRROR);
        Display.drawRegionAnchored(graphics, dirBack, 0, 0, width, height, 40, height + 210, Sprite.TRANS_MIRROR_ROT180);
        Display.drawRegionAnchored(graphics, dirBack, 0, 0, width, height, width + 40, height + 210, Sprite.TRANS_ROT180);

        int buttonWidth = dirButtonBack.getWidth();
        int buttonHeight = dirButtonBack.getHeight();
        // The arrow buttons are centred on the pad's four edge midpoints. The 90 and 270 degree
        // copies use halves of the height and width swapped, because rotation swaps the image's
        // dimensions.
        graphics.drawImage(dirButtonBack, width + 40 - (buttonWidth >> 1), 210 - (buttonHeight >> 1), 20);
        Display.drawRegionAnchored(graphics, dirButtonBack, 0, 0, buttonWidth, buttonHeight, 40 + (width << 1) - (buttonHeight >> 1), height + 210 - (buttonWidth >> 1), Sprite.TRANS_ROT90);
        Display.drawRegionAnchored(graphics, dirButtonBack, 0, 0, buttonWidth, buttonHeight, width + 40 - (buttonWidth >> 1), 210 + (height << 1) - (buttonHeight >> 1), Sprite.TRANS_ROT180);
        Display.drawRegionAnchored(graphics, dirButtonBack, 0, 0, buttonWidth, buttonHeight, 40 - (buttonHeight >> 1), height + 210 - (buttonWidth >> 1), Sprite.TRANS_ROT270);
        // The pressed front image is drawn over the matching arrow at the same position and
        // rotation.
        switch (activeDirection) {
            case 0:
                graphics.drawImage(dirButtonFront, width + 40 - (buttonWidth >> 1), 210 - (buttonHeight >> 1), 20);
                break;
            case 1:
                Display.drawRegionAnchored(graphics, dirButtonFront, 0, 0, buttonWidth, buttonHeight, width + 40 - (buttonWidth >> 1), 210 + (height << 1) - (buttonHeight >> 1), Sprite.TRANS_ROT180);
                break;
            case 2:
                Display.drawRegionAnchored(graphics, dirButtonFront, 0, 0, buttonWidth, buttonHeight, 40 - (buttonHeight >> 1), height + 210 - (buttonWidth >> 1), Sprite.TRANS_ROT270);
                break;
            case 3:
                Display.drawRegionAnchored(graphics, dirButtonFront, 0, 0, buttonWidth, buttonHeight, 40 + (width << 1) - (buttonHeight >> 1), height + 210 - (buttonWidth >> 1), Sprite.TRANS_ROT90);
                break;
            default:
                break;
        }

        // fire button at (515, 181)
        int fireWidth = fireBack.getWidth();
        int fireHeight = fireBack.getHeight();
        // The fire button is four mirrored quarters, like the pad, with the front image centred on
        // the point where the quarters meet.
        graphics.drawImage(fireBack, 515, 181, 20);
        Display.drawRegionAnchored(graphics, fireBack, 0, 0, fireWidth, fireHeight, fireWidth + 515, 181, Sprite.TRANS_MIRROR);
        Display.drawRegionAnchored(graphics, fireBack, 0, 0, fireWidth, fireHeight, 515, fireHeight + 181, Sprite.TRANS_MIRROR_ROT180);
        Display.drawRegionAnchored(graphics, fireBack, 0, 0, fireWidth, fireHeight, fireWidth + 515, fireHeight + 181, Sprite.TRANS_ROT180);
        graphics.drawImage(fireFront, fireWidth + 515 - (fireFront.getWidth() >> 1), fireHeight + 181 - (fireFront.getHeight() >> 1), 20);

        graphics.drawImage(cardChange, hudRects[1][0], hudRects[1][1], 20);

        // four skill icons out of an eight-frame strip, covered by the cooldown mask
        int iconWidth = skillIcons.getWidth() / 8;
        int iconHeight = skillIcons.getHeight();
        for (int slot = 0; slot < 4; slot++) {
            // The strip holds 8 icons and four are shown from iconFrame onward, so iconFrame must
            // stay within 0 to 4.
            Display.drawRegion(graphics, (slot + iconFrame) * iconWidth, 0, iconWidth, iconHeight, hudRects[slot + 2][0], hudRects[slot + 2][1], skillIcons);
        }
        if (SkillBar.getCooldown() > 0) {
            // The mask covers the same share of each icon as the cooldown left. A 38 px icon at
            // cooldown 30 of 60 gets a 19 px mask from the top.
            int maskHeight = iconHeight * SkillBar.getCooldown() / SkillBar.getCooldownMax();
            for (int slot = 0; slot < 4; slot++) {
                Display.drawRegion(graphics, 0, 0, iconWidth, maskHeight, hudRects[slot + 2][0], hudRects[slot + 2][1], skillIconMask);
            }
        }

        // The card timer bar is centred horizontally, 8 px above the bottom. The pause image is
        // drawn 60 px left of it and 24 px up, except in story scenes 9 and 10.
        int cardX = (Display.screenWidth - cardTimeBack.getWidth()) >> 1;
        int cardY = Display.screenHeight - cardTimeBack.getHeight() - 8;
        graphics.drawImage(cardTimeBack, cardX, cardY, 20);
        if (StoryFlow.getScene() != 9 && StoryFlow.getScene() != 10) {
            graphics.drawImage(pauseButton, cardX - 60, cardY - 24, 20);
        }
        if (SkillBar.getCardTime() > 0) {
            // The fill width is proportional to the card time left. A 200 px bar at 25 of 100
            // shows 50 px.
            Display.drawRegion(graphics, 0, 0, (cardTimeFront.getWidth() * SkillBar.getCardTime()) / SkillBar.getCardTimeMax(), cardTimeFront.getHeight(), cardX, cardY, cardTimeFront);
        }
    }

    /**
     * Loads map 100 and places enemies at customSpawns, which must be set first. All five slots
     * use enemy record 1 at level 1, with 8 enemies to defeat.
     */
    public final void startCustomStage() {
        HitChecker.getInstance().load((byte) 100);
        createPlayer();
        enemiesLeft = 8;
        enemyTanks = new EnemyTank[5];
        enemyBornEffects = new Animation[5];
        if (enemyData == null) {
            enemyData = new short[5][];
        }
        for (int i = 0; i < 5; i++) {
            enemyData[i] = Display.loadRecord("/systemData/enemyTanksPro.dat", 1);

            enemyTanks[i] = new EnemyTank(i);
            enemyTanks[i].setPosition((int) customSpawns[i][0], (int) customSpawns[i][1]);
            enemyTanks[i].setLevel((byte) 1);
            enemyBornEffects[i] = Animation.load("tank-effect-born.ani", (byte) 0);
            Base.units.addElement(enemyTanks[i]);
        }
        resetTimers();
        findBase();
    }

    /**
     * Same layers as paint, without the spawn effects or guide arrows, plus the current StoryFlow
     * step on top.
     */
    public final void paintPaused(Graphics graphics) {
        HitChecker.getInstance().paint(graphics);
        drawHud(graphics);
        drawMessage(graphics);
        Shake.paint(graphics);
        StoryFlow.drawStep(graphics);
        if (timeUp) {
            drawBattleResult(graphics, false);
        }
        if (GameCanvas.getCurrentScene() == 14) {
            drawBattleResult(graphics, true);
        }
    }

    /**
     * While the battle is live, only the story steps advance. After the end, the banners slide
     * until resultOffset passes 400 (11 updates). On time-up it also stores sceneIndex % 18 in
     * MenuScreens.selectedIndex and resets sceneIndex to 0.
     */
    public static void updatePaused() {
        if (!timeUp && GameCanvas.getCurrentScene() != 14) {
            if (GameCanvas.paused) {
                return;
            }
            StoryFlow.updateStep();
            return;
        }
        resultOffset += 40;
        if (resultOffset > 400) {
            if (timeUp) {
                timeUp = false;
                GameCanvas.changeScene((byte) 3);
                MenuScreens.selectedIndex = GameCanvas.sceneIndex % 18;
                GameCanvas.sceneIndex = 0;
            }
            if (stageCleared) {
                GameCanvas.changeScene((byte) 15);
            }
        }
    }
}
