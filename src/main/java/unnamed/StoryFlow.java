/*
 * Runs the game's guided story and tutorial as a static state machine. sceneId picks the active
 * scene, step is the position inside it, and nextStep is either the index into texts during the
 * battle tutorial or a value telling a scene's slide-in which step to resume at. Most scenes slide
 * the instructor image in, type a text into a MenuScreens text box, wait for a bottom button and
 * then call setScene for the next scene. Every update method except updateStep returns false when
 * its guard fails and true once it has handled the frame. loadScene and releaseAssets manage the
 * images and animations, and save and load persist the scene, nextStep and the done flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so the class keeps no per-instance state. Scenes chain as 0, 1, 2, 3, 4,
 * 5, then 9 for the battle, then 10, then 11, and back to 5 at its step 2, which ends at 100.
 * Scene 1 reaches scene 2 only through its step 2. Leaving scene 0 also switches GameCanvas to
 * scene 17, and leaving scene 1 switches it to 18. Scenes 6, 7 and 8 are one-time notes whose
 * update methods test only their done flag, not sceneId, and finish by setting scene 100.
 */
public final class StoryFlow {
    // 场景6、7、8的教程是否已完成
    private static boolean[] flags = new boolean[]{false, false, false};

    // 当前剧情场景ID
    private static byte sceneId = 0;

    // 当前步骤索引
    public static int step = 0;

    // 下一步骤索引
    public static int nextStep = 0;

    // 女孩图像左移偏移量（用于滑入动画）
    private static int scrollOffset = 0;

    // 女孩（教官）立绘图像
    public static Image girlImage = null;

    // 方向箭头图像
    public static Image arrowImage = null;

    // Second main background; MenuScreens scene 18 drops it.
    public static Image mainBgOther = null;

    // 箭头与目标动画
    private static Animation arrowAnim = null;
    /**
     * Loaded together with arrowAnim by loadScene only when enterChoose is false. It is advanced
     * one frame on each draw call, so its speed follows how often drawStep runs.
     */
    private static Animation targetAnim = null;

    // 开始界面动画相关变量
    private static int lineX, lineY;
    /**
     * Diameter of the inner ring in scene 0's scan effect. It grows by 30 on every drawScene call
     * in that scene.
     */
    private static int circleSmall;
    /**
     * Diameter of the outer ring. It grows by speed - 30, which is 20 at the default speed, only
     * after circleSmall has passed 200. Worked example: circleSmall passes 200 on the seventh
     * frame (210). circleLarge then needs 34 more frames to exceed 660 (34 × 20 = 680), and both
     * rings restart at 0.
     */
    private static int circleLarge = 0;
    /**
     * Which screen edge the scan line's end point is travelling along: 0 moves right, 1 moves
     * down, 2 moves left, 3 moves up, then back to 0.
     */
    private static int phase = 0;
    /**
     * Pixels per frame for the scan line's end point. It also sets the outer ring's growth through
     * speed - 30, so values of 30 or less would stop that ring from growing.
     */
    private static byte speed = 50;

    // 剧情文本内容（每页为一个条目）
    private static final String[] texts = new String[]{
            "嗨~欢迎来到美国的纽约！",// 0
            "你的战车在这里哦！",// 1
            "这里是我们的基地，基地是非常重要的存在！如果基地被毁，则宣布该战役失败！",// 2
            "还记得怎样操控坦克吗？\n点击屏幕$1左下端$的$1四方向键$，可以控制坦克的$1移动$。",// 3
            "移动到指定位置试试看。\n点击屏幕$1左下端$的$1上方向键$。",// 4
            "就是这样，现在试着$1向右$移动看看。",// 5
            "继续移动到标识来熟悉操作。",// 6
            "不好了！敌人的侦查小队已经潜入纽约，赶快消灭他们！\n点击屏幕$1右下角$的$1圆圈键$开炮。",// 7
            "地图上很多建筑都是可以被摧毁的，比如这个箱子，尝试攻击一下吧。",// 8
            "糟糕了！$1基地$的存亡关乎到战斗的胜利与否！决不能让敌人将它摧毁。\n危急时刻，要迅速使用$1技能卡$来保护自己！\n点击屏幕$1右下方$，技能快捷键中的$1画红框的图标$，使用$1空中支援$。",// 9
            "$1名胜建筑$是每个地区的地标，是人类文明的标志。\n该建筑若被好好保护，战斗胜利后将有可能得到$1额外的奖励$哦！",// 10
            "危险！这样下去建筑物会被摧毁的！\n快！点击屏幕$1右下方$，技能快捷键中的$1画红框的图标$，使用定时器阻止他们的计划！",// 11
            "看到屏幕上的计时器了么？\n当$1指针归零$的时候，对敌人的定身效果就会在$1一段时间$后消失！所以要抓紧时间哦！赶快过去消灭它们！",// 12
            "糟糕！敌人的增援到了！\n快！点击屏幕$1右下方$的$1技能栏中的快捷键$，就可以释放不同的技能来武装自己或攻击敌人！\n$1技能栏$是可以$1翻页$的哦！点击$1技能栏$最上方的$1双箭头图标$就可以$1翻页$啦！",// 13
            "太棒了！真不愧是老大亲自招来的精英！\n每次战斗胜利后，你可以经由此$1传送门$离开本战场。"
    };

    /**
     * Restores the scene and done flags to a fresh game and rewinds the scene 0 scan effect. It
     * leaves step, nextStep, scrollOffset and the loaded images unchanged, so a setScene call is
     * still needed before an update runs.
     */
    public static void reset() {
        sceneId = 0;
        for (int i = 0; i < flags.length; ++i) {
            flags[i] = false;
        }
        lineX = 0;
        lineY = 0;
        circleSmall = 0;
        circleLarge = 0;
        phase = 0;
        speed = 50;
    }


    /**
     * Loads assets for a scene only when areaId matches the current sceneId. For scenes 6 to 8 it
     * also skips loading once that scene's note is done. The instructor image is always loaded if
     * missing. The arrow image and both animations are loaded only when enterChoose is false. The
     * null checks make repeated calls cheap and keep existing objects.
     */
    public static void loadScene(byte areaId, boolean enterChoose) {
        if (areaId != StoryFlow.sceneId) {
            return;
        }
        switch (StoryFlow.sceneId) {
            case 6:
            case 7:
            case 8: {
                if (StoryFlow.isDone(StoryFlow.sceneId)) {
                    return;
                }
                break;
            }
        }
        if (StoryFlow.girlImage == null) {
            StoryFlow.girlImage = Display.loadImage("/ui/girl2.png");
        }
        if (!enterChoose) {
            if (StoryFlow.arrowImage == null) {
                // The int literal is concatenated into the path, giving
                // "/imData/tank-ui-jiantou1.png".
                StoryFlow.arrowImage = Display.loadImage("/imData/" + "tank-ui-jiantou" + 1 + ".png");
            }
            if (StoryFlow.arrowAnim == null) {
                StoryFlow.arrowAnim = Animation.load("tank-ui-jiantou.ani", (byte) 0);
            }
            if (StoryFlow.targetAnim == null) {
                StoryFlow.targetAnim = Animation.load("target.ani", (byte) 0);
            }
        }
    }

    /**
     * Does nothing while GameCanvas is on scene 5; in every other scene it drops all four assets.
     * The update methods read girlImage.getWidth() in their step 0, so loadScene must bring
     * girlImage back before the next scene's update runs, or that call throws
     * NullPointerException. mainBgOther is not touched here.
     */
    public static void releaseAssets() {
        if (GameCanvas.getCurrentScene() == 5) return;
        StoryFlow.girlImage = null;
        StoryFlow.arrowImage = null;
        if (StoryFlow.arrowAnim != null) {
            // Each animation gets release() before its reference is cleared, so its resources are
            // freed and not just left unreachable.
            StoryFlow.arrowAnim.release();
        }
        StoryFlow.arrowAnim = null;
        if (StoryFlow.targetAnim != null) {
            StoryFlow.targetAnim.release();
        }
        StoryFlow.targetAnim = null;
    }

    /**
     * tutIdx must be 6, 7 or 8, which map to flags[0], flags[1] and flags[2]. For example, 7 sets
     * flags[1]. Any other value throws ArrayIndexOutOfBoundsException.
     */
    private static void markDone(byte tutIdx) {
        flags[tutIdx - 6] = true;
    }

    /**
     * Uses the same 6-to-8 index rule as markDone. updateTankStore, updateExchange and
     * updateEquipShop pass 6, 7 and 8 directly.
     */
    private static boolean isDone(byte tutIdx) {
        return flags[tutIdx - 6];
    }

    /**
     * Zeroes step, nextStep and scrollOffset, so the new scene starts with its slide-in at step 0
     * with the instructor fully off screen. A caller that needs a different nextStep must assign
     * it after this call, as updateCardSelect does with 2.
     */
    public static void setScene(byte id) {
        StoryFlow.sceneId = id;
        StoryFlow.step = 0;
        StoryFlow.nextStep = 0;
        StoryFlow.scrollOffset = 0;
    }


    public static byte getScene() {
        return StoryFlow.sceneId;
    }

    /**
     * With step 0 and nextStep 2, scene 1's slide-in ends on step 2 (the gift text). Scene 5's
     * slide-in ends on step 2 with selectedIndex 0.
     */
    public static void resetStep(int x, int y) {
        StoryFlow.step = 0;
        StoryFlow.nextStep = 2;
    }


    /**
     * Writes a five-byte record: sceneId, nextStep, then the three done flags in index order. load
     * reads the same fields in the same order, so the two methods must be changed together.
     * writeByte keeps only the low 8 bits of nextStep.
     */
    public static void save(DataOutputStream output) {
        try {
            output.writeByte(StoryFlow.sceneId);
            output.writeByte(StoryFlow.nextStep);
            int i;
            for (i = 0; i < 3; ++i) {
                output.writeBoolean(flags[i]);
            }
        } catch (IOException e) {
        }
    }

    /**
     * readByte sign-extends, so a stored nextStep round-trips only when it lies between 0 and 127.
     * step is not read and keeps its current value.
     */
    public static void load(DataInputStream input) {
        try {
            sceneId = input.readByte();
            nextStep = input.readByte();
            for (int i = 0; i < 3; ++i) {
                flags[i] = input.readBoolean();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Bobs the arrow by 4 pixels. The image is drawn 4 pixels lower while animAngle mod 12 is 0 to
     * 5, and at y for 6 to 11. Anchor 20 is TOP | LEFT in MIDP Graphics, so (x, y) is the image's
     * top-left corner.
     */
    public static void drawArrow(Graphics g, int x, int y) {
        int offsetY = 0;
        if (GameCanvas.animAngle % 12 < 6) {
            offsetY += 4;
        }

        g.drawImage(arrowImage, x, y + offsetY, 20);
    }

    /**
     * Advances the target animation before drawing it and shifts it 29 pixels below the given
     * point.
     */
    private static void drawTargetAnim(Graphics g, int x, int y) {
        targetAnim.update();
        targetAnim.draw(g, x, y + 29);
    }

    /**
     * Like drawTargetAnim, this advances the animation once per draw call, with no vertical
     * offset.
     */
    private static void drawArrowAnim(Graphics g, int x, int y) {
        arrowAnim.update();
        arrowAnim.draw(g, x, y);
    }

    // 绘制剧情对话界面（场景0另有扫描动画）
    public static void drawScene(Graphics g, byte sceneType) {
        // Draws only for the scene the caller names, so one call per scene type shows at most one
        // dialogue.
        if (sceneId != sceneType) return;
        // No dialogue is drawn when GameCanvas came from its scene 5.
        if (GameCanvas.getPreviousScene() == 5) return;

        // The notes for scenes 6 to 8 are hidden once their done flag is set, matching the guards
        // in their update methods.
        if ((sceneId == 6 || sceneId == 7 || sceneId == 8) && isDone(sceneId)) {
            return;
        }
        // Also hidden on GameCanvas scene 33 when it was entered from scene 20 or 21.
        if (GameCanvas.getCurrentScene() == 33 &&
                (GameCanvas.getPreviousScene() == 20 || GameCanvas.getPreviousScene() == 21)) {
            return;
        }

        // Step 10 is where scene 1 hands control to faction selection, so the dialogue is not
        // drawn there.
        if (step == 10) return;
        // Scene 0 adds a scan effect: two rings and a sweeping line from a centre 3 pixels right
        // of screen centre and 38 pixels below it.
        if (sceneId == 0) {
            g.setColor(0x4BF5FF);
            // drawArc takes a bounding box, so subtracting half the diameter from the centre keeps
            // the ring centred as circleSmall grows.
            g.drawArc((Display.screenWidth >> 1) + 3 - circleSmall / 2,
                    (Display.screenHeight >> 1) + 3 - circleSmall / 2 + 35,
                    circleSmall, circleSmall, 0, 360);
            g.drawArc((Display.screenWidth >> 1) + 3 - circleLarge / 2,
                    (Display.screenHeight >> 1) + 3 - circleLarge / 2 + 35,
                    circleLarge, circleLarge, 0, 360);
            g.setColor(0x119989);
            // The line runs from the ring centre to the moving point (lineX, lineY), which circles
            // the screen edges.
            g.drawLine((Display.screenWidth >> 1) + 3, (Display.screenHeight >> 1) + 3 + 35, lineX, lineY);
            g.setColor(0x8CAA);
            g.fillRect(490, 504, 79, 26);

            // Ring growth runs inside drawing, so the effect speed depends on how often drawScene
            // is called.
            circleSmall += 30;
            if (circleSmall > 200) circleLarge += speed - 30;
            if (circleLarge > 660) {
                circleSmall = 0;
                circleLarge = 0;
            }

            // Each phase moves the point until it reaches or passes an edge. It can overshoot by
            // up to speed - 1 because the test comes before the add. With screenWidth 640 and
            // speed 50, lineX goes 0, 50, … 600, 650 and then phase becomes 1. Phase 2 steps 650
            // back down to exactly 0 in 13 moves.
            switch (phase) {
                case 0:
                    if (lineX < Display.screenWidth) lineX += speed;
                    else phase = 1;
                    break;
                case 1:
                    if (lineY < Display.screenHeight) lineY += speed;
                    else phase = 2;
                    break;
                case 2:
                    if (lineX > 0) lineX -= speed;
                    else phase = 3;
                    break;
                case 3:
                    if (lineY > 0) lineY -= speed;
                    else phase = 0;
                    break;
            }
        }

        // x is screenWidth - scrollOffset, so when the slide-in clamps scrollOffset to width + 6
        // the image sits with a 6-pixel gap from the right edge. y places its bottom 54 pixels
        // above the screen bottom.
        g.drawImage(girlImage,
                Display.screenWidth - scrollOffset,
                Display.screenHeight - girlImage.getHeight() - 54, 20);
        // Dialogue chrome: a rule at y 306, a dark 40-pixel bar inset 5 pixels on each side, and a
        // frame around the whole screen.
        MenuScreens.drawHorizontalRule(g, 306);
        g.setColor(0x44403F);
        g.fillRect(5, 311, Display.screenWidth - 10, 40);
        MenuScreens.drawFrameBox(g, 0, 0, Display.screenWidth, Display.screenHeight);
        // The typed text appears only once the slide-in has set up the text box and moved past
        // step 0.
        if (step > 0) {
            MenuScreens.drawTextBuffer(g);
        }
    }


    // 绘制战斗教程（sceneId == 9）的提示
    public static void drawStep(Graphics g) {
        // Draws only in battle scene 9, and its cases mirror the steps of updateStep.
        if (sceneId != 9) return;
        switch (step) {
            case 0:
                // While the player tank is not yet in play and its hp is not negative, its spawn
                // effect is drawn at the tank's position.
                if (BattleController.playerTank.getHp() >= 0 &&
                        !BattleController.playerTank.isSpawned()) {
                    BattleController.playerBornAnim.draw(g, BattleController.playerTank.posX,
                            BattleController.playerTank.posY);
                }
                break;
            // Steps 1 and 2 are the slide-in and text phases. nextStep was already advanced when
            // the previous text closed, so each case here draws the hint that goes with text
            // nextStep.
            case 1:
            case 2:
                switch (nextStep) {
                    case 1:
                        // Arrows over tanks are shifted 15 pixels left and 54 to 60 pixels up so
                        // they sit above the sprite.
                        drawArrow(g,
                                BattleController.playerTank.getX() - 15,
                                BattleController.playerTank.getY() - 54);
                        break;
                    case 2:
                        drawArrow(g, Vehicle.vehicle.getX(), Vehicle.vehicle.getY() - 60);
                        break;
                    case 3:
                        drawArrowAnim(g, BattleController.playerTank.getX(), BattleController.playerTank.getY());
                        break;
                    case 4:
                        // customMap rows hold a row and a column. Multiplying the column by scaleX
                        // and the row by scaleY turns the map cell into screen pixels.
                        drawTargetAnim(g,
                                BattleController.customMap[0][1] * Display.scaleX,
                                BattleController.customMap[0][0] * Display.scaleY);
                        drawArrowAnim(g, BattleController.playerTank.getX(), BattleController.playerTank.getY());
                        break;
                    case 5:
                        drawTargetAnim(g,
                                BattleController.customMap[1][1] * Display.scaleX,
                                BattleController.customMap[1][0] * Display.scaleY);
                        drawArrowAnim(g, BattleController.playerTank.getX(), BattleController.playerTank.getY());
                        break;
                    case 6:
                        drawTargetAnim(g,
                                BattleController.customMap[2][1] * Display.scaleX,
                                BattleController.customMap[2][0] * Display.scaleY);
                        drawArrowAnim(g, BattleController.playerTank.getX(), BattleController.playerTank.getY());
                        break;
                    case 7:
                        drawArrow(g,
                                BattleController.enemyTanks[0].getX() - 15,
                                BattleController.enemyTanks[0].getY() - 58);
                        break;
                    case 8:
                        // A fixed screen position, not tied to any object.
                        drawArrow(g, 320, 34);
                        break;
                    case 10:
                        // The base's grid column and row are scaled to pixels, then shifted 16
                        // right and 80 up.
                        drawArrow(g,
                                BattleController.baseColumn * Display.scaleX + 16,
                                BattleController.baseRow * Display.scaleY - 80);
                        break;
                    case 11:
                        drawArrow(g,
                                BattleController.enemyTanks[3].getX() - 15,
                                BattleController.enemyTanks[3].getY() - 58);
                        drawArrow(g,
                                BattleController.enemyTanks[4].getX() - 15,
                                BattleController.enemyTanks[4].getY() - 58);
                        break;
                    case 14:
                        drawArrow(g, Base.base.getX() - 15, Base.base.getY() - 40);
                        break;
                }

                // The instructor image is left out while texts 10 and 11 are involved, so it does
                // not cover those hints.
                if (nextStep != 10 && nextStep != 11) {
                    g.drawImage(girlImage, Display.screenWidth - scrollOffset,
                            Display.screenHeight - girlImage.getHeight() - 54, 20);
                }
                MenuScreens.drawHorizontalRule(g, 306);
                g.setColor(0x44403F);
                g.fillRect(5, 311, Display.screenWidth - 10, 40);
                MenuScreens.drawFrameBox(g, 0, 0, Display.screenWidth, Display.screenHeight);
                // During step 1 only the chrome is drawn. The text buffer appears at step 2, after
                // initTextBox.
                if (step > 1) {
                    MenuScreens.drawTextBuffer(g);
                }
                break;
            // Steps 3 and 4 show a target marker at map entries 0 and 1 plus the player's arrow
            // animation. Steps 5 and 6 show only the targets at entries 2 and 3.
            case 3:
                drawTargetAnim(g,
                        BattleController.customMap[0][1] * Display.scaleX,
                        BattleController.customMap[0][0] * Display.scaleY);
                drawArrowAnim(g, BattleController.playerTank.getX(), BattleController.playerTank.getY());
                break;
            case 4:
                drawTargetAnim(g,
                        BattleController.customMap[1][1] * Display.scaleX,
                        BattleController.customMap[1][0] * Display.scaleY);
                drawArrowAnim(g, BattleController.playerTank.getX(), BattleController.playerTank.getY());
                break;
            case 5:
                drawTargetAnim(g,
                        BattleController.customMap[2][1] * Display.scaleX,
                        BattleController.customMap[2][0] * Display.scaleY);
                break;
            case 6:
                drawTargetAnim(g,
                        BattleController.customMap[3][1] * Display.scaleX,
                        BattleController.customMap[3][0] * Display.scaleY);
                break;
            case 7:
                // Enemy 0's spawn effect is drawn only while it is alive and not yet in play.
                if (BattleController.enemyTanks[0].getHp() <= 0 ||
                        BattleController.enemyTanks[0].isSpawned()) {
                    return;
                }
                BattleController.enemyBornEffects[0].draw(g, BattleController.enemyTanks[0].posX,
                        BattleController.enemyTanks[0].posY);
                break;
            case 8:
                break;
            case 9:
                // Enemies 1 and 2 each draw their own spawn effect until they enter play, matching
                // step 9 in updateStep.
                for (int i = 1; i < 3; ++i) {
                    if (BattleController.enemyTanks[i].getHp() <= 0 ||
                            BattleController.enemyTanks[i].isSpawned()) {
                        continue;
                    }
                    BattleController.enemyBornEffects[i].draw(g, BattleController.enemyTanks[i].posX,
                            BattleController.enemyTanks[i].posY);
                }
                break;
            case 10:
                // Blinks a three-pixel-thick red square at (530, 178), 42 pixels wide. It is
                // visible while animAngle mod 16 is below 8.
                if (GameCanvas.animAngle % 16 < 8) {
                    g.setColor(0xff0000);
                    g.drawRect(532, 180, 38, 38);
                    g.drawRect(531, 179, 40, 40);
                    g.drawRect(530, 178, 42, 42);
                }
                break;
            case 11:
                // Same spawn-effect drawing for enemies 3 and 4, matching step 11.
                for (int i = 3; i < 5; ++i) {
                    if (BattleController.enemyTanks[i].getHp() <= 0 ||
                            BattleController.enemyTanks[i].isSpawned()) {
                        continue;
                    }
                    BattleController.enemyBornEffects[i].draw(g, BattleController.enemyTanks[i].posX,
                            BattleController.enemyTanks[i].posY);
                }
                break;
            case 12:
                // Same blinking frame, placed at (583, 313).
                if (GameCanvas.animAngle % 16 < 8) {
                    g.setColor(0xff0000);
                    g.drawRect(585, 315, 38, 38);
                    g.drawRect(584, 314, 40, 40);
                    g.drawRect(583, 313, 42, 42);
                }
                break;
            case 14:
                // Spawn effects for enemies 0 to 2 after step 13 has moved them to their new spawn
                // points.
                for (int i = 0; i < 3; ++i) {
                    if (BattleController.enemyTanks[i].getHp() <= 0 ||
                            BattleController.enemyTanks[i].isSpawned()) {
                        continue;
                    }
                    BattleController.enemyBornEffects[i].draw(g, BattleController.enemyTanks[i].posX,
                            BattleController.enemyTanks[i].posY);
                }
                break;
            case 16:
                // After the last text, the arrow points at the base the player must reach.
                drawArrow(g, Base.base.getX() - 15, Base.base.getY() - 40);
                break;
        }
    }


    // 推进战斗教程的步骤
    public static boolean updateStep() {
        // Advances the battle tutorial one frame and always returns true. It does not test
        // sceneId. Step 1 is the slide-in, step 2 types texts[nextStep], and the other steps wait
        // for a game event and then return to step 1 for the next text. Worked chain: texts 0 to 3
        // each return to step 1. Text 4 leads to steps 3, 4, 5 and 6 (reach map spots 30 to 33),
        // then step 7 spawns enemy 0. Text 7 returns to step 1. Text 8 leads to step 8 (destroy
        // enemy 0), then step 9 spawns two enemies.
        switch (step) {
            case 0:
                if (BattleController.playerTank.getHp() < 0 ||
                        BattleController.playerTank.isSpawned()) {
                    break;
                }
                BattleController.playerBornAnim.update();
                // Frame 12 of the spawn effect is the hand-over. The tank gets animation 2, is
                // placed again at its own posX/posY and is activated. A tank with hp below 0, or
                // one already in play, holds this step.
                if (!BattleController.playerBornAnim.isAtFrame(12)) {
                    break;
                }
                BattleController.playerTank.setAnimation(BattleController.playerTank.getAnimation(2));
                BattleController.playerTank.place(BattleController.playerTank.posX,
                        BattleController.playerTank.posY);
                BattleController.playerTank.setActive(true);
                step = 1;
                break;
            // scrollOffset grows by (width + 6) >> 2, since + binds tighter than >>. With width
            // 150, 156 >> 2 = 39 per frame, which reaches 156 in 4 frames. With width 152, 39 × 4
            // = 156 falls short of 158, so a fifth frame clamps it. Once the image is already in,
            // a return to step 1 clamps and reopens the text box in a single frame.
            case 1:
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    step = 2;
                }
                break;
            case 2:
                // nextStep indexes texts, so it must stay between 0 and 14 whenever step is 2.
                MenuScreens.drawTypedText(texts[nextStep]);
                // Button 0 starts typing in text state 0 and closes the text in state 3. Button 1
                // closes it only in state 2. Both closing paths run the same transitions.
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0) {
                        MenuScreens.startTyping((byte) 1);
                    } else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(false);
                        System.out.println("curStep: " + step);
                        System.out.println("nextStep: " + nextStep);
                        // Maps the text just closed to the next step. Texts 4, 5 and 6 open the
                        // movement steps 3 to 5. Texts 8, 9, 11 and 13 release enemies with
                        // setAction(1) and open the steps that wait for them. Text 14 opens step
                        // 16, the walk to the base.
                        switch (nextStep) {
                            case 0:
                            case 1:
                            case 2:
                                arrowAnim.play(0, 0);
                                step = 1;
                                break;
                            case 3:
                                arrowAnim.play(1, 0);
                                step = 1;
                                break;
                            case 4:
                                step = 3;
                                break;
                            case 5:
                                step = 4;
                                break;
                            case 6:
                                step = 5;
                                break;
                            case 7:
                                step = 1;
                                break;
                            case 8:
                                BattleController.enemyTanks[0].setAction((byte) 1);
                                step = 8;
                                break;
                            case 9:
                                BattleController.enemyTanks[1].setAction((byte) 1);
                                BattleController.enemyTanks[2].setAction((byte) 1);
                                // Sets the icon frame for the skill prompt, and text 11 sets it
                                // back to 0.
                                BattleController.iconFrame = 4;
                                step = 10;
                                break;
                            case 10:
                                step = 1;
                                break;
                            case 11:
                                BattleController.enemyTanks[3].setAction((byte) 1);
                                BattleController.enemyTanks[4].setAction((byte) 1);
                                // Clears the played-card count before step 12 waits for the card
                                // prompt.
                                SkillBar.cardsPlayed = 0;
                                BattleController.iconFrame = 0;
                                step = 12;
                                break;
                            case 12:
                                step = 13;
                                break;
                            case 13:
                                BattleController.enemyTanks[0].setAction((byte) 1);
                                BattleController.enemyTanks[1].setAction((byte) 1);
                                BattleController.enemyTanks[2].setAction((byte) 1);
                                step = 15;
                                break;
                            case 14:
                                step = 16;
                                break;
                        }
                        // Incremented after the switch, so the switch sees the index of the text
                        // just shown, while drawStep and the next step 2 see the following one.
                        ++nextStep;
                        // Clears pending touches and the held direction so the tap that closed the
                        // text does not also move the tank.
                        HitTester.clear();
                        BattleController.activeDirection = -1;
                        // Puts the tank back into an idle animation that depends on its mode and
                        // sets action 0, so it stops whatever it was doing when the text opened.
                        switch (BattleController.playerTank.mode) {
                            case 0: {
                                BattleController.playerTank.setAnim((byte) 0, (byte) 0);
                                break;
                            }
                            case 1: {
                                BattleController.playerTank.setAnim((byte) 2, (byte) 0);
                                break;
                            }
                            case 2: {
                                BattleController.playerTank.setAnim((byte) 1, (byte) 0);
                                break;
                            }
                            case 3: {
                                BattleController.playerTank.setAnim((byte) 1, (byte) 1);
                                break;
                            }
                        }
                        BattleController.playerTank.setAction((byte) 0);
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1])) {
                    if (MenuScreens.getTextState() == 2) {
                        MenuScreens.resetText(false);
                        switch (nextStep) {
                            case 0:
                            case 1:
                            case 2:
                                arrowAnim.play(0, 0);
                                step = 1;
                                break;
                            case 3:
                                arrowAnim.play(1, 0);
                                step = 1;
                                break;
                            case 4:
                                step = 3;
                                break;
                            case 5:
                                step = 4;
                                break;
                            case 6:
                                step = 5;
                                break;
                            case 7:
                                step = 1;
                                break;
                            case 8:
                                BattleController.enemyTanks[0].setAction((byte) 1);
                                step = 8;
                                break;
                            case 9:
                                BattleController.enemyTanks[1].setAction((byte) 1);
                                BattleController.enemyTanks[2].setAction((byte) 1);
                                BattleController.iconFrame = 4;
                                step = 10;
                                break;
                            case 10:
                                step = 1;
                                break;
                            case 11:
                                BattleController.enemyTanks[3].setAction((byte) 1);
                                BattleController.enemyTanks[4].setAction((byte) 1);
                                SkillBar.cardsPlayed = 0;
                                BattleController.iconFrame = 0;
                                step = 12;
                                break;
                            case 12:
                                step = 13;
                                break;
                            case 13:
                                BattleController.enemyTanks[0].setAction((byte) 1);
                                BattleController.enemyTanks[1].setAction((byte) 1);
                                BattleController.enemyTanks[2].setAction((byte) 1);
                                step = 15;
                                break;
                            case 14:
                                step = 16;
                                break;
                        }
                        ++nextStep;
                        HitTester.clear();
                        BattleController.activeDirection = -1;
                        switch (BattleController.playerTank.mode) {
                            case 0: {
                                BattleController.playerTank.setAnim((byte) 0, (byte) 0);
                                break;
                            }
                            case 1: {
                                BattleController.playerTank.setAnim((byte) 2, (byte) 0);
                                break;
                            }
                            case 2: {
                                BattleController.playerTank.setAnim((byte) 1, (byte) 0);
                                break;
                            }
                            case 3: {
                                BattleController.playerTank.setAnim((byte) 1, (byte) 1);
                                break;
                            }
                        }
                        BattleController.playerTank.setAction((byte) 0);
                    }
                }
                break;
            // Steps 3 to 6 let the player drive and leave once Direction.between gives 30, 31, 32
            // or 33 for the tank's cell. Step 3 also switches arrowAnim to sequence 2.
            case 3:
                BattleController.playerTank.handleMoveInput();
                if (Direction.between(BattleController.playerTank.getRow(),
                        BattleController.playerTank.getColumn()) == 30) {
                    arrowAnim.play(2, 0);
                    step = 1;
                    break;
                }
                break;
            case 4:
                BattleController.playerTank.handleMoveInput();
                if (Direction.between(BattleController.playerTank.getRow(),
                        BattleController.playerTank.getColumn()) == 31) {
                    step = 1;
                    break;
                }
                break;
            case 5:
                BattleController.playerTank.handleMoveInput();
                if (Direction.between(BattleController.playerTank.getRow(),
                        BattleController.playerTank.getColumn()) == 32) {
                    // Steps 5 and 6 stop the tank on arrival. Step 5 goes straight on to step 6
                    // with no text in between.
                    BattleController.playerTank.setAction((byte) 0);
                    step = 6;
                    break;
                }
                break;
            case 6:
                BattleController.playerTank.handleMoveInput();
                if (Direction.between(BattleController.playerTank.getRow(),
                        BattleController.playerTank.getColumn()) == 33) {
                    BattleController.playerTank.setAction((byte) 0);
                    step = 7;
                    break;
                }
                break;
            // Enemy 0 enters play with the same frame-12 handover as the player in step 0, then
            // gets state 1, animation (4, 1) and speed 3 before the next text.
            case 7:
                if (BattleController.enemyTanks[0].getHp() < 0 ||
                        BattleController.enemyTanks[0].isSpawned()) {
                    break;
                }
                BattleController.enemyBornEffects[0].update();
                if (!BattleController.enemyBornEffects[0].isAtFrame(12)) {
                    break;
                }
                BattleController.enemyTanks[0].setAnimation(BattleController.enemyTanks[0].getAnimation(2));
                BattleController.enemyTanks[0].setState((byte) 1);
                BattleController.enemyTanks[0].place(BattleController.enemyTanks[0].posX,
                        BattleController.enemyTanks[0].posY);
                BattleController.enemyTanks[0].setAnim((byte) 4, (byte) 1);
                BattleController.enemyTanks[0].setSpeed((byte) 3);
                BattleController.enemyTanks[0].setAction((byte) 0);
                BattleController.enemyTanks[0].setActive(true);
                step = 1;
                break;
            // Player input is movement and fire only. The step holds until enemy 0's hp is exactly
            // 0.
            case 8:
                BattleController.playerTank.handleMoveAndFireInput();
                if (BattleController.enemyTanks[0].getHp() != 0) break;
                step = 9;
                break;
            case 9:
                // Enemies 1 and 2 each finish their own spawn effect independently. The step ends
                // only when both are in play.
                for (int i = 1; i < 3; ++i) {
                    if (BattleController.enemyTanks[i].getHp() >= 0 &&
                            !BattleController.enemyTanks[i].isSpawned()) {
                        BattleController.enemyBornEffects[i].update();
                        if (BattleController.enemyBornEffects[i].isAtFrame(12)) {
                            BattleController.enemyTanks[i].setAnimation(BattleController.enemyTanks[i].getAnimation(2));
                            BattleController.enemyTanks[i].setState((byte) 1);
                            BattleController.enemyTanks[i].place(BattleController.enemyTanks[i].posX,
                                    BattleController.enemyTanks[i].posY);
                            BattleController.enemyTanks[i].setAnim((byte) 4, (byte) 0);
                            BattleController.enemyTanks[i].setSpeed((byte) 2);
                            BattleController.enemyTanks[i].setAction((byte) 0);
                            BattleController.enemyTanks[i].setActive(true);
                        }
                    }
                }
                // Goes back to text only when both enemies report isSpawned.
                if (!BattleController.enemyTanks[1].isSpawned() ||
                        !BattleController.enemyTanks[2].isSpawned()) {
                    break;
                }
                step = 1;
                break;
            // Chain continued: text 9 leads to step 10, where the skill slot clears enemies 1 and
            // 2. Step 11 spawns enemies 3 and 4, and texts 10 and 11 then lead to step 12, which
            // waits for a ready skill. Text 12 leads to step 13, where the player destroys 3 and
            // 4. Steps 14 and 15 spawn and defeat 0 to 2, and text 14 leads to step 16 at the
            // base.
            case 10:
                // Only the slot-2 input is handled. The step ends when neither enemy 1 nor enemy 2
                // still reports isSpawned.
                BattleController.playerTank.handleSlot2Input();
                if (BattleController.enemyTanks[1].isSpawned() ||
                        BattleController.enemyTanks[2].isSpawned()) {
                    break;
                }
                step = 11;
                break;
            case 11:
                // Enemies 3 and 4 finish their spawn effects one by one, with animation (4, 0) and
                // speed 2. They take their places without the place call made in steps 7 and 9.
                for (int i = 3; i < 5; ++i) {
                    if (BattleController.enemyTanks[i].getHp() >= 0 &&
                            !BattleController.enemyTanks[i].isSpawned()) {
                        BattleController.enemyBornEffects[i].update();
                        if (BattleController.enemyBornEffects[i].isAtFrame(12)) {
                            BattleController.enemyTanks[i].setAnimation(BattleController.enemyTanks[i].getAnimation(2));
                            BattleController.enemyTanks[i].setState((byte) 1);
                            BattleController.enemyTanks[i].setAnim((byte) 4, (byte) 0);
                            BattleController.enemyTanks[i].setSpeed((byte) 2);
                            BattleController.enemyTanks[i].setAction((byte) 0);
                            BattleController.enemyTanks[i].setActive(true);
                        }
                    }
                }
                if (!BattleController.enemyTanks[3].isSpawned() ||
                        !BattleController.enemyTanks[4].isSpawned()) {
                    break;
                }
                step = 1;
                break;
            case 12:
                // Only the slot-5 input is handled. The step waits until SkillBar reports at least
                // one ready entry.
                BattleController.playerTank.handleSlot5Input();
                if (SkillBar.getReadyCount() <= 0) {
                    break;
                }
                step = 1;
                break;
            case 13:
                BattleController.playerTank.handleMoveAndFireInput();
                // Once enemies 3 and 4 are out of play, enemies 0 to 2 are moved to spawn entries
                // 5, 6 and 7 and given state 1, so step 14 can replay their spawn effects there.
                if (BattleController.enemyTanks[3].isSpawned() ||
                        BattleController.enemyTanks[4].isSpawned()) {
                    break;
                }
                for (int i = 0; i < 3; ++i) {
                    BattleController.enemyTanks[i].setPosition((int) BattleController.customSpawns[i + 5][0],
                            (int) BattleController.customSpawns[i + 5][1]);
                    BattleController.enemyTanks[i].setState((byte) 1);
                }
                step = 14;
                break;
            case 14:
                // Respawns enemies 0 to 2 with the frame-12 handover, skipping any with hp 0 or
                // below. The step continues to the next text only when all three are in play.
                for (int i = 0; i < 3; ++i) {
                    if (BattleController.enemyTanks[i].getHp() <= 0 ||
                            BattleController.enemyTanks[i].isSpawned()) {
                        continue;
                    }
                    BattleController.enemyBornEffects[i].update();
                    if (!BattleController.enemyBornEffects[i].isAtFrame(12)) {
                        continue;
                    }
                    BattleController.enemyTanks[i].setAnimation(BattleController.enemyTanks[i].getAnimation(2));
                    BattleController.enemyTanks[i].setAction((byte) 0);
                    BattleController.enemyTanks[i].setActive(true);
                }
                if (!BattleController.enemyTanks[0].isSpawned() ||
                        !BattleController.enemyTanks[1].isSpawned() ||
                        !BattleController.enemyTanks[2].isSpawned()) {
                    break;
                }
                step = 1;
                break;
            case 15:
                // Full player input is handled here. The step waits until all three respawned
                // enemies are out of play.
                BattleController.playerTank.handleInput();
                if (BattleController.enemyTanks[0].isSpawned() ||
                        BattleController.enemyTanks[1].isSpawned() ||
                        BattleController.enemyTanks[2].isSpawned()) {
                    break;
                }
                // step 16 checks stageCleared before the base collision can end the tutorial.
                BattleController.stageCleared = true;
                step = 1;
                break;
            case 16:
                BattleController.playerTank.handleInput();
                // changeScene(14) runs first. setScene(10) then zeroes step and nextStep, so
                // updateResults takes over, and the score update runs last.
                if (BattleController.stageCleared &&
                        HitChecker.collides(BattleController.playerTank, Base.base)) {
                    GameCanvas.changeScene((byte) 14);
                    setScene((byte) 10);
                    BattleController.updateScore();
                    break;
                }
                break;
            default:
                break;
        }
        // The skill bar is frozen while a text is on screen (step 2). HitChecker updates on every
        // frame.
        if (step != 2) {
            SkillBar.getInstance().update();
        }
        HitChecker.getInstance().update();
        return true;
    }

    // 更新开头剧情场景（sceneId == 0）
    public static boolean updateIntro() {
        // Runs only in scene 0, whose single text leads to scene 1 and GameCanvas scene 17.
        if (sceneId != 0) return false;
        switch (step) {
            case 0: // 入场滑动动画
                // Uses the same quarter-width slide-in as the battle tutorial's step 1.
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    step = 1;
                }
                break;
            case 1: // 文本框显示剧情
                MenuScreens.drawTypedText("嗨~你好！欢迎来到宇宙联盟！\n我是这里的中控电脑兼指挥官露菲娜·赛莉耶特！\n2012年根据古代玛雅预言，地球将要遭受天谴之灾。\n然而，迎接我们的却是源自克里尼欧的萨梅洛族。他们为侵占地球而来，并且拥有着许多超级危险的杀伤性武器，地球根本无法与其对抗。\n幸好此时，与萨姆洛同星的其他三个种族为制裁其违反宇宙和平协定的行径而先后来到地球，成立宇宙联盟，帮助地球抵御敌人。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        StoryFlow.setScene((byte) 1);
                        GameCanvas.changeScene((byte) 17); // 跳转至招募场景
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.setScene((byte) 1);
                    GameCanvas.changeScene((byte) 17);
                }
                break;
        }
        return true;
    }

    // 更新招募场景（sceneId == 1）
    public static boolean updateRecruit() {
        // Step 10 returns false, so once the intro text is closed this method stops handling scene
        // 1 and faction selection takes over.
        if (sceneId != 1 || step == 10) return false;
        switch (step) {
            case 0: // 入场滑动动画
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    // nextStep 2, set by resetStep, skips the intro text and opens the gift text.
                    // Any other value opens step 1.
                    if (nextStep == 2) step = nextStep;
                    else step = 1;
                }
                break;
            case 1: // 第一条剧情文本
                MenuScreens.drawTypedText("啊哈~我从老大那里听说了你在军事学院百科不挂，决定优待你上前线！\n现在巴蒙特、索拉坦与杰诺丁所提供的军备已运至仓库，他们的特点各有千秋，记得留意详细介绍哦~\n好了，现在是你做决定的时候了！请选择适合自己的坦克派系。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        // Only the button-1 path also calls resetText before step 10.
                        scrollOffset = 0;
                        step = 10; // 进入派系选择
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(false);
                    scrollOffset = 0;
                    step = 10;
                }
                break;
            case 2: // 特殊分支提示（赠送坦克）
                MenuScreens.drawTypedText("啦啦啦~你居然跟我的喜好一样啊~果然我的眼光是不会错！\n呐，就送给你一辆该种族的坦克作为加入我们宇宙联盟的欢迎礼品吧！");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        // The gift text ends by moving to scene 2, saving the game, and switching
                        // GameCanvas to scene 18.
                        MenuScreens.resetText(true);
                        StoryFlow.setScene((byte) 2);
                        GameCanvas.saveGame();
                        GameCanvas.changeScene((byte) 18); // 跳转至外星人介绍
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.setScene((byte) 2);
                    GameCanvas.saveGame();
                    GameCanvas.changeScene((byte) 18);
                }
                break;
        }
        return true;
    }

    // 更新外星人介绍场景（sceneId == 2）
    public static boolean updateAlienIntro() {
        // Scene 2 only. Its text moves on to scene 3 without changing the GameCanvas scene.
        if (sceneId != 2) return false;
        switch (step) {
            case 0: // 入场滑动动画
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    step = 1;
                }
                break;
            case 1: // 显示文字介绍
                MenuScreens.drawTypedText("哎呀！不好啦！那些外星猴子居然在纽约空降了一个小队！实在是太可恶了！\n点击屏幕左右两端方向箭头移动光标至$1纽约$，点击确认键进入该场景。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        StoryFlow.setScene((byte) 3);
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.setScene((byte) 3);
                }
                break;
        }
        return true;
    }

    // 更新操作说明场景（sceneId == 3）
    public static boolean updateControls() {
        // Scene 3 only. Closing the text drops the assets before setScene(4), so scene 4's
        // slide-in needs girlImage loaded again.
        if (sceneId != 3) return false;
        switch (step) {
            case 0: // 入场动画
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    step = 1;
                }
                break;
            case 1: // 操作说明文字
                MenuScreens.drawTypedText("点击屏幕左右两端方向箭头移动光标，点击确认键进入光标所在关卡。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        StoryFlow.releaseAssets();
                        StoryFlow.setScene((byte) 4);
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.setScene((byte) 4);
                }
                break;
        }
        return true;
    }

    public static boolean updateLevelInfo() {
        // Scene 4 only. Its text leads to scene 5 after releasing the assets.
        if (sceneId != 4) return false;
        switch (step) {
            case 0:
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    step = 1;
                }
                break;
            case 1:
                MenuScreens.drawTypedText("有一些关卡会显示如上面一样的$1关卡信息$，里面有可能会有关于本关卡的重要提示哦！记得要仔细阅读！\n本关为新手教程，因是特殊关卡，故所得成绩不计入总分之中。实际第一关与本关并非同一关卡，特此提示。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        StoryFlow.releaseAssets();
                        StoryFlow.setScene((byte) 5);
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.setScene((byte) 5);
                }
                break;
        }
        return true;
    }

    public static boolean updateTankMenu() {
        // Scene 5 tours the menu. nextStep picks which text follows the slide-in, and
        // selectedIndex moves the menu highlight to match.
        if (sceneId != 5) return false;
        switch (step) {
            case 0:
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset >= girlImage.getWidth() + 6) {
                    scrollOffset = girlImage.getWidth() + 6;
                    MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                    // With nextStep 0 the tour opens step 1 and index 3; 2, 3 and 4 open the
                    // same-numbered steps with indexes 0, 1 and 2. Any other value leaves step at
                    // 0, so the clamped slide-in repeats every frame.
                    switch (nextStep) {
                        case 0:
                            step = 1;
                            MenuScreens.selectedIndex = 3;
                            break;
                        case 2:
                            step = 2;
                            MenuScreens.selectedIndex = 0;
                            break;
                        case 3:
                            step = 3;
                            MenuScreens.selectedIndex = 1;
                            break;
                        case 4:
                            step = 4;
                            MenuScreens.selectedIndex = 2;
                            break;
                    }
                }
                break;
            case 1:
                MenuScreens.drawTypedText("对了，忘记告诉你，点击$1开始战斗$，我会把你瞬间移动到战场的！\n还愣着干什么！快去消灭他们！");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        // The battle tutorial starts without a GameCanvas scene change here, and
                        // the assets are kept for drawStep.
                        MenuScreens.resetText(true);
                        // Ends the tank menu's first text by starting the battle tutorial, scene 9.
                        StoryFlow.setScene((byte) 9);
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.setScene((byte) 9);
                }
                break;
            case 2:
                MenuScreens.drawTypedText("坦克仓库中搜罗了各族最先进的坦克供你挑选。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        // step 0 with nextStep 3 reruns the slide-in. scrollOffset is still at its
                        // limit, so the next frame opens step 3 with selectedIndex 1.
                        step = 0;
                        nextStep = 3;
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    step = 0;
                    nextStep = 3;
                }
                break;
            case 3:
                MenuScreens.drawTypedText("这里是宇宙银行设在地球的分部，在此可以将地球货币兑换宇宙通用的金币。");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        step = 0;
                        nextStep = 4;
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    step = 0;
                    nextStep = 4;
                }
                break;
            case 4:
                MenuScreens.drawTypedText("技能整备是宇宙最先进科技的聚集地，在这里你可以为你的座驾锦上添花！\n这些在你今后的战斗中至关重要，所以有空记得去逛逛哟~");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0)
                        MenuScreens.startTyping((byte) 1);
                    else if (MenuScreens.getTextState() == 3) {
                        MenuScreens.resetText(true);
                        // The last tour text drops the assets and sets scene 100, which no
                        // sceneId-gated update here accepts.
                        StoryFlow.releaseAssets();
                        StoryFlow.setScene((byte) 100);
                    }
                } else if (HitTester.isHit(MenuScreens.bottomButtonRects[1]) &&
                        MenuScreens.getTextState() == 2) {
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.setScene((byte) 100);
                }
                break;
        }
        return true;
    }

    public static boolean updateTankStore() {
        // Guarded only by the done flag, not by sceneId, so it handles any frame it is called on
        // until its text is closed once.
        if (StoryFlow.isDone((byte) 6)) {
            return false;
        }
        switch (step) {
            case 0: {
                StoryFlow.scrollOffset += StoryFlow.girlImage.getWidth() + 6 >> 2;
                // Returns true while the image is still sliding, so the text step never runs in
                // the same frame.
                if (StoryFlow.scrollOffset < StoryFlow.girlImage.getWidth() + 6) {
                    return true;
                }
                StoryFlow.scrollOffset = StoryFlow.girlImage.getWidth() + 6;
                MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                StoryFlow.step = 1;
                return true;
            }
            case 1: {
                MenuScreens.drawTypedText("这里有来自宇宙联盟科技研究所的最新型坦克，你可以随时来挑选自己心仪的座驾~\n所有种族的初级坦克，购买是不受限制的。\n但是若想要买更好的坦克，则需要$1先入手与他同种族的上一级坦克$哟~\n特别提示！驾驶$1杰诺丁$出产的坦克，若在战斗中使用技能$1半价$优惠！");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0) {
                        MenuScreens.startTyping((byte) 1);
                        break;
                    }
                    if (MenuScreens.getTextState() != 3) break;
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    // markDone runs before setScene, so from the next call on the guard returns
                    // false for good. save keeps that across sessions.
                    StoryFlow.markDone((byte) 6);
                    StoryFlow.setScene((byte) 100);
                    break;
                }
                if (!HitTester.isHit(MenuScreens.bottomButtonRects[1]) || MenuScreens.getTextState() != 2) break;
                MenuScreens.resetText(true);
                StoryFlow.releaseAssets();
                StoryFlow.markDone((byte) 6);
                StoryFlow.setScene((byte) 100);
            }
        }
        return true;
    }

    public static boolean updateExchange() {
        // Like updateTankStore, but it also stays inactive when GameCanvas came from scene 5, 20
        // or 21.
        if (StoryFlow.isDone((byte) 7)) {
            return false;
        }
        if (GameCanvas.getPreviousScene() == 5 || GameCanvas.getPreviousScene() == 21 || GameCanvas.getPreviousScene() == 20) {
            return false;
        }
        switch (step) {
            case 0: {
                StoryFlow.scrollOffset += StoryFlow.girlImage.getWidth() + 6 >> 2;
                if (StoryFlow.scrollOffset < StoryFlow.girlImage.getWidth() + 6) {
                    return true;
                }
                StoryFlow.scrollOffset = StoryFlow.girlImage.getWidth() + 6;
                MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                StoryFlow.step = 1;
                return true;
            }
            case 1: {
                MenuScreens.drawTypedText("哎？军费不足了么？\n在这里你可以随意兑换宇宙通用的金币哦~$1兑换的越多优惠越多$！\n当你所兑换的货币达到20元，就可以$1永久增加生命上限一次$哦！\n当你收集齐全坦克仓库中的所有战车时，就可以$1免费兑换$究极战车T-REX！\n注意！$1每个兑换活动，仅能参加一次$哟！");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0) {
                        MenuScreens.startTyping((byte) 1);
                        break;
                    }
                    if (MenuScreens.getTextState() != 3) break;
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.markDone((byte) 7);
                    StoryFlow.setScene((byte) 100);
                    break;
                }
                if (!HitTester.isHit(MenuScreens.bottomButtonRects[1]) || MenuScreens.getTextState() != 2) break;
                MenuScreens.resetText(true);
                StoryFlow.releaseAssets();
                StoryFlow.markDone((byte) 7);
                StoryFlow.setScene((byte) 100);
            }
        }
        return true;
    }

    public static boolean updateEquipShop() {
        // Same one-time pattern, using done flag 8 (flags[2]).
        if (StoryFlow.isDone((byte) 8)) {
            return false;
        }
        switch (step) {
            case 0: {
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset < girlImage.getWidth() + 6) {
                    return true;
                }
                scrollOffset = girlImage.getWidth() + 6;
                MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                step = 1;
                return true;
            }
            case 1: {
                MenuScreens.drawTypedText("这里是杰诺丁研究室的直属商店，售卖的全都是高科技的坦克装备，装载后可以有效的强化战车的攻击、防御等各项属性，令你的座驾如虎添翼！\n每辆坦克都配备有14个升级端口，你可以在此购买装备装载在端口上，以升级你的座驾。\n需要注意的是，每个技能只能装配一次哦~");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0) {
                        MenuScreens.startTyping((byte) 1);
                        break;
                    }
                    if (MenuScreens.getTextState() != 3) break;
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.markDone((byte) 8);
                    StoryFlow.setScene((byte) 100);
                    break;
                }
                if (!HitTester.isHit(MenuScreens.bottomButtonRects[1]) || MenuScreens.getTextState() != 2) break;
                MenuScreens.resetText(true);
                StoryFlow.releaseAssets();
                StoryFlow.markDone((byte) 8);
                StoryFlow.setScene((byte) 100);
            }
        }
        return true;
    }

    public static boolean updateResults() {
        // Scene 10 is entered from battle step 16. Its text leads to scene 11 after releasing the
        // assets.
        if (sceneId != 10) {
            return false;
        }
        switch (step) {
            case 0: {
                scrollOffset += girlImage.getWidth() + 6 >> 2;
                if (scrollOffset < girlImage.getWidth() + 6) {
                    return true;
                }
                scrollOffset = girlImage.getWidth() + 6;
                MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                step = 1;
                return true;
            }
            case 1: {
                MenuScreens.drawTypedText("每一次战役结束后，系统都会统计出分数作为评定标准。\n若达到$12750$分，就可以得到一次$1额外的奖励$机会哟~\n作为你第一次上前线的奖励，特别给你一次$1额外奖励$的机会吧！");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0) {
                        MenuScreens.startTyping((byte) 1);
                        break;
                    }
                    if (MenuScreens.getTextState() != 3) break;
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.setScene((byte) 11);
                    break;
                }
                if (!HitTester.isHit(MenuScreens.bottomButtonRects[1]) || MenuScreens.getTextState() != 2) break;
                MenuScreens.resetText(true);
                StoryFlow.releaseAssets();
                StoryFlow.setScene((byte) 11);
            }
        }
        return true;
    }

    /**
     * Runs only in scene 11. It returns to scene 5, continuing at the tank menu's step 2.
     */
    public static boolean updateCardSelect() {
        if (sceneId != 11) {
            return false;
        }
        switch (step) {
            case 0: {
                StoryFlow.scrollOffset += StoryFlow.girlImage.getWidth() + 6 >> 2;
                if (StoryFlow.scrollOffset < StoryFlow.girlImage.getWidth() + 6) {
                    return true;
                }
                StoryFlow.scrollOffset = StoryFlow.girlImage.getWidth() + 6;
                MenuScreens.initTextBox(20, Display.screenHeight - 160, 400, 100);
                StoryFlow.step = 1;
                return true;
            }
            case 1: {
                MenuScreens.drawTypedText("点击屏幕两端的箭头，可控制光标的移动，点击屏幕左下角的确认键，选中当前光标所在的纸牌，即可得到该纸牌所对应的奖励！一切都靠运气哦~");
                if (HitTester.isHit(MenuScreens.bottomButtonRects[0])) {
                    if (MenuScreens.getTextState() == 0) {
                        MenuScreens.startTyping((byte) 1);
                        break;
                    }
                    if (MenuScreens.getTextState() != 3) break;
                    MenuScreens.resetText(true);
                    StoryFlow.releaseAssets();
                    StoryFlow.setScene((byte) 5);
                    // setScene zeroes nextStep, so this assignment must come after it. The tank menu's
                    // step 0 then reads nextStep 2, picks its step 2 and sets selectedIndex to 0,
                    // which resumes the tank menu tour at the tank warehouse text instead of at its
                    // start.
                    nextStep = 2;
                    break;
                }
                if (!HitTester.isHit(MenuScreens.bottomButtonRects[1]) || MenuScreens.getTextState() != 2) break;
                MenuScreens.resetText(true);
                StoryFlow.releaseAssets();
                // Same order as the button-0 path: setScene first, then nextStep 2.
                StoryFlow.setScene((byte) 5);
                nextStep = 2;
            }
        }
        return true;
    }
}
