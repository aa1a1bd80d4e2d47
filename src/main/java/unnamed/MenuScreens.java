/*
 * Paints and runs the menu-side screens of the game, each picked by the scene number that
 * GameCanvas reports. initScreen paints a screen's fixed layout once into the shared off-screen
 * backBuffer. After that, a per-frame draw method copies backBuffer and adds blinking selection
 * corners, dialogs and StoryFlow overlays, and a handle method moves selectedIndex, switches
 * subState or calls GameCanvas.changeScene. releaseScreenResources resets that shared cursor state
 * and drops the images of the screen being left. loadCommonImages must run before any screen is
 * painted, because it creates backBuffer and the frame, corner and button images every layout
 * uses. The end of the file holds a character-at-a-time text box that keeps its own state fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreens {
  /**
   * Screen-sized off-screen image, created once by loadCommonImages. initScreen paints each
   * screen's static layout here. Some handlers repaint parts of it in place (drawTankInfo,
   * drawStatPanel, drawDetailPanelAt, drawExchangeText) so the change shows on the next frame's
   * copy.
   */
  public static Image backBuffer = null;

  /**
   * Images shared by many screens, loaded by loadCommonImages. releaseScreenResources never clears
   * any of the images in this group, so they stay loaded for the whole run.
   */
  private static Image selectButtonBg = null;
  private static Image cornerGreen = null;
  private static Image cornerRed = null;
  private static Image cornerBlack = null;
  private static Image cornerYellow = null;
  private static Image chooseIcon = null;
  private static Image yellowButton = null;
  private static Image redButton = null;
  private static Image markIcon = null;
  private static Image groupIcon = null;

  /**
   * Two background halves drawn side by side. drawMainMenu nulls both once they are in backBuffer,
   * so loadMainImages reloads them on every visit to the main menu.
   */
  private static Image[] mainBgs = new Image[2];
  private static Image mainTitle = null;
  private static Image continueIcon = null;
  private static Image factionTitle = null;
  private static Image explainTips = null;
  /**
   * Three preview images loaded by loadFactionImages from tank ids 0, 3 and 6, indexed by the 0 to
   * 2 cursor of the choice screen.
   */
  private static Image[] tankThumbs = new Image[3];

  private static Image sceneTitle = null;
  private static Image sceneButtonBg = null;
  private static Image sceneImage = null;
  private static Image sceneNames = null;
  private static Image lockIcon = null;

  private static Image missionTitle = null;
  private static Image missionButtonBg = null;
  private static Image missionNumbers = null;
  private static Image starSolid = null;
  private static Image starHollow = null;
  private static Image smallLock = null;

  private static Image titlesImage = null;
  private static Image tankImage = null;
  private static Image tankNames = null;
  private static Image tankNameBg = null;

  private static Image wallBg = null;
  private static Image propertyBack = null;
  private static Image propertyFront = null;
  private static Image goldIcon = null;
  private static Image priceTitle = null;
  /**
   * One icon per tank id 0 to 9. loadPropertyImages reloads all ten on every store visit, with no
   * null check.
   */
  private static Image[] tankIcons = new Image[10];
  private static Image unknownTank = null;
  private static Image deployTitle = null;
  private static Image buyTitle = null;
  private static Image numberUi = null;
  private static Image yesNoLarge = null;
  private static Image noGoldTitle = null;
  private static Image unlockTitle = null;
  private static Image doneTitle = null;

  private static Image equipTitle = null;
  /**
   * Five slot images for the exchange screen, loaded as libao1 to libao5 and cleared when that
   * screen is left.
   */
  private static Image[] giftImages = new Image[5];
  private static Image giftTitle = null;
  private static Image passiveIcon = null;
  private static Image skillTitle = null;
  private static Image wrongIcon = null;

  private static Image gameListTitle = null;
  private static Image winListTitle = null;
  private static Image statNumbers = null;
  private static Image redCheck = null;
  private static Image greenCheck = null;
  private static Image newRecordTitle = null;
  private static Image largeStarSolid = null;
  private static Image largeStarHollow = null;

  private static Image lotteryTitle = null;
  private static Image lotteryBg2 = null;
  private static Image lotteryBg1 = null;
  private static Image lotteryIcon1 = null;
  private static Image lotteryIcon2 = null;
  private static Image rewardTitle = null;

  private static Image pauseTitle = null;
  private static Image continueTitle = null;
  private static Image helpTitle = null;
  private static Image exitTitle = null;

  private static Image listTitle = null;
  private static Image listBar = null;

  /**
   * Cursor shared by every screen, with a different wrap range on each: 0 to 2, 0 to 3, 0 to 4, 0
   * to 9, 0 to 13 or 0 to 17. releaseScreenResources sets it back to 0, except on the main menu,
   * where initScreen may set it to 1.
   */
  public static int selectedIndex = 0;

  /**
   * Second cursor. On the help screen it is the tab (0 or 1). In the store and shop dialogs it is
   * set to 0 or 1 whenever a dialog opens or closes.
   */
  public static int optionIndex = 0;

  /**
   * Mode within the current screen. 0 is plain browsing, and higher values open the confirm,
   * no-gold, deploy, unlock, reveal or new-game prompts that each screen defines in its own
   * switch.
   */
  private static int subState = 0;

  /**
   * Tank id that the last store purchase unlocked. drawDialog type 4 uses it for the right-hand
   * half of the unlock report.
   */
  private static int selectedItem = 0;

  /**
   * Touch areas for the main menu. Entries 0 to 4 are the five rows, 44 px apart, matching the
   * rows drawMainMenu paints. Entries 5 and 6 are the two keys of the new-game prompt, 70 px
   * apart.
   */
  private static int[][] mainMenuRects = {
          {28, 144, 136, 30},
          {28, 188, 136, 30},
          {28, 232, 136, 30},
          {28, 276, 136, 30},
          {28, 320, 136, 30},
          {257, 156, 56, 38},
          {327, 156, 56, 38}
  };

  /**
   * Index 0 is the left action button that drawButton paints at 30, 315. Index 1 is the right-hand
   * button at 554, 315, which every screen uses to go back.
   */
  public static int[][] bottomButtonRects = {
          {9, 310, 100, 42},
          {531, 310, 100, 42}
  };

  /**
   * Left and right arrow areas for the upper layouts (tank choice and exchange). arrowRects covers
   * the same columns 50 px lower.
   */
  private static int[][] tankArrowRects = {
          {7, 85, 70, 90},
          {562, 85, 70, 90}
  };

  private static int[][] arrowRects = {
          {7, 135, 70, 90},
          {562, 135, 70, 90}
  };

  /**
   * Up and down areas centered horizontally, used by the four-row vertical tank menu.
   */
  private static int[][] verticalArrowRects = {
          {275, 10, 90, 52},
          {275, 297, 90, 52}
  };

  /**
   * Entries 0 and 1 are the left and right arrows of the tank store. Entries 2 and 3 are the yes
   * and no buttons of the dialogs that drawDialog centers on screen.
   */
  public static int[][] dialogButtonRects = {
          {10, 180, 70, 90},
          {560, 180, 70, 90},
          {158, 186, 90, 60},
          {390, 186, 90, 60}
  };

  /**
   * Up and down areas used by the pause menu's three-row cursor.
   */
  private static int[][] listArrowRects = {
          {273, 60, 90, 48},
          {273, 257, 90, 48}
  };

  /**
   * Two halves of the story backdrop. initScreen case 31 loads them, paints them into backBuffer
   * and clears them at once.
   */
  private static Image[] storyBgs = new Image[2];

  /**
   * Pixel offset shared by every scrolling text block. A negative value makes text start below its
   * box. The tank store's unlock report also uses it as a frame counter, so anything that scrolls
   * there must leave it at 0 on exit.
   */
  private static int scrollOffset = 0;

  /**
   * Lines of the second help tab, drawn 12 px apart inside a clip. An empty entry leaves a blank
   * line between groups.
   */
  private static final String[] controlHelpLines = {
          "\u83dc\u5355\u754c\u9762:",
          "\u65b9\u5411\u7bad\u5934\u4e0a:\u4e0a\u79fb\u9009\u62e9\u6846",
          "\u65b9\u5411\u7bad\u5934\u4e0b:\u4e0b\u79fb\u9009\u62e9\u6846",
          "\u65b9\u5411\u7bad\u5934\u5de6:\u5de6\u79fb\u9009\u62e9\u6846",
          "\u65b9\u5411\u7bad\u5934\u53f3:\u53f3\u79fb\u9009\u62e9\u6846",
          "\u786e\u8ba4\u952e:\u786e\u5b9a",
          "\u8fd4\u56de\u952e:\u8fd4\u56de",
          "",
          "\u5546\u5e97\u754c\u9762:",
          "\u65b9\u5411\u7bad\u5934\u5de6:\u5de6\u79fb\u9009\u62e9\u6846",
          "\u65b9\u5411\u7bad\u5934\u53f3:\u53f3\u79fb\u9009\u62e9\u6846",
          "\u786e\u8ba4\u952e:\u786e\u5b9a",
          "\u8fd4\u56de\u952e:\u8fd4\u56de",
          "",
          "\u6218\u6597\u754c\u9762:",
          "\u65b9\u5411\u7bad\u5934\u4e0a:\u5411\u4e0a\u79fb\u52a8",
          "\u65b9\u5411\u7bad\u5934\u4e0b:\u5411\u4e0b\u79fb\u52a8",
          "\u65b9\u5411\u7bad\u5934\u5de6:\u5411\u5de6\u79fb\u52a8",
          "\u65b9\u5411\u7bad\u5934\u53f3:\u5411\u53f3\u79fb\u52a8",
          "\u5706\u5708\u952e:\u653b\u51fb",
          "\u7ffb\u9875\u952e:\u6280\u80fd\u7ffb\u9875",
          "\u6280\u80fd\u56fe\u6807:\u4e3b\u52a8\u6280\u80fd",
          "\u9f7f\u8f6e\u952e:\u4e2d\u65ad\u83dc\u5355"
  };

  /**
   * One description per choice on the tank-choice screen, picked by selectedIndex 0 to 2 in
   * drawTankInfo.
   */
  private static final String[] tankDescriptions = {
          "\u5df4\u8499\u7279\u65cf\u559c\u6b22\u901f\u6218\u901f\u51b3\uff0c\u9ad8\u673a\u52a8\u6027\u662f\u4ed6\u4eec\u8ffd\u6c42\u7684\u76ee\u6807\uff0c\u5176\u901f\u5ea6\u4e0a\u7684\u4f18\u52bf\u65e0\u4eba\u80fd\u654c\u3002",
          "\u7d22\u62c9\u5766\u65cf\u7684\u5408\u91d1\u6280\u672f\u4e3a\u5b87\u5b99\u6700\u5148\u8fdb\uff0c\u5176\u88c5\u7532\u575a\u97e7\u975e\u5e38\uff0c\u80fd\u591f\u6709\u6548\u9632\u5fa1\u654c\u4eba\u7684\u653b\u51fb\uff01",
          "\u6770\u8bfa\u4e01\u65cf\u64c5\u957f\u9ad8\u79d1\u6280\u6570\u5b57\u5316\u7684\u4f5c\u6218\u65b9\u5f0f\uff0c\u4ed6\u4eec\u638c\u63e1\u7740\u5b87\u5b99\u6700\u5148\u8fdb\u7684\u79d1\u6280\uff0c\u56e0\u6b64\u4f7f\u7528\u6280\u80fd\u53ef\u4eab\u53d7\u534a\u4ef7\u4f18\u60e0\u3002"
  };

  /**
   * Entries 0 to 2 follow the tank-choice cursor. Entry 3 is the prefix that drawTankInfo joins in
   * front of the chosen entry.
   */
  private static final String[] factionNames = {
          "\u5df4\u8499\u7279", "\u7d22\u62c9\u5766", "\u6770\u8bfa\u4e01", "\u6d3e\u7cfb:"
  };

  /**
   * Text most recently handed to a wrapping and scrolling routine. Each of those routines sets it
   * before measuring it.
   */
  private static String currentText = null;

  /**
   * One description per exchange slot 0 to 4, chosen by selectedIndex in drawExchangeText.
   */
  private static final String[] exchangeDescs = {
          "\u4e3a\u65b9\u4fbf\u82f1\u96c4\u4f7f\u7528\u6280\u80fd\u5361\u53ca\u88c5\u5907\u5766\u514b\uff0c\u5b87\u5b99\u8054\u76df\u94f6\u884c\u7279\u5f00\u901a\u8d27\u5e01\u5151\u6362\u4e1a\u52a1\u3002\u5f53\u524d\u6c47\u7387\u4e3a5\u5143=\u91d1\u5e01500\uff0c\u5f53\u7136\uff0c\u60a8\u6240\u5151\u6362\u7684\u91d1\u989d\u8d8a\u591a\uff0c\u4f18\u60e0\u8d8a\u5927\u54e6\uff01",
          "\u7279\u522b\u4f18\u60e0\uff01\u51e1\u5728\u5b87\u5b99\u8054\u76df\u94f6\u884c\u4e00\u6b21\u6027\u5151\u636210\u5143\uff0c\u5373\u53ef\u514d\u8d39\u8d60\u9001\u91d1\u5e01200\uff011000+200=1200\u91d1\u5e01\uff01\u53ea\u898110\u5143\u5c31\u53ef\u5151\u6362\u52301200\u91d1\u5e01\u54df\uff01",
          "\u8d85\u503c\u56de\u9988\uff01\u4e3a\u6ee1\u8db3\u82f1\u96c4\u7684\u6218\u6597\u9700\u8981\uff0c\u5b87\u5b99\u8054\u76df\u94f6\u884c\u7279\u63a8\u51fa20\u5143\u8d85\u503c\u5151\u6362\u5957\u9910\uff013000\u91d1\u5e01\u53ea\u898120\u5143\u54e6\uff0c\u5148\u5230\u5148\u5f97\uff0c\u8fc7\u65f6\u4e0d\u5019\uff01",
          "\u514d\u8d39\u5927\u793c\uff01\u51e1\u5728\u672c\u94f6\u884c\u5151\u6362\u8d27\u5e01\u81f320\u5143\uff0c\u5373\u53ef\u514d\u8d39\u83b7\u8d60\u751f\u547d\u4e0a\u9650+1\uff0c\u9002\u7528\u4e8e\u82f1\u96c4\u62e5\u6709\u7684\u6240\u6709\u5766\u514b\u54e6\uff01",
          "\u5929\u4e0b\u65e0\u654c\uff01\u5f53\u82f1\u96c4\u96c6\u9f50\u4ed3\u5e93\u4e2d\u7684\u6240\u6709\u5766\u514b\u65f6\uff0c\u5373\u53ef\u514d\u8d39\u83b7\u8d60\u8054\u76df\u5b9e\u9a8c\u5ba4\u7279\u522b\u7814\u5236\u7684\u7a76\u6781\u88c5\u7532\u8f66T-Rex\uff01\u80fd\u591f\u62e5\u6709\u4e00\u8f86T-Rex\uff0c\u4e00\u76f4\u90fd\u662f\u8054\u76df\u4e2d\u6bcf\u4e2a\u58eb\u5b98\u7684\u68a6\u60f3\uff0c\u5b83\u662f\u519b\u4eba\u7684\u6700\u9ad8\u8363\u8000\uff01\u5b83\u662f\u6700\u9ad8\u519b\u4e8b\u79d1\u6280\u7684\u7ed3\u6676\uff01\u6218\u65e0\u4e0d\u80dc\uff0c\u653b\u65e0\u4e0d\u514b\uff01"
  };

  /**
   * Entries 2 and 3 are picked with optionIndex + 2 in exchange subState 1. Entry 4 is the button
   * text of subStates 2 to 4.
   */
  private static String[] rechargeLabels = {
          "\u5145\u503c",
          "\u7535\u4fe1\u79ef\u5206\u5151\u6362",
          "\u9009\u62e9\u5145\u503c\uff0c\u5151\u6362\u6e38\u620f\u5e01\u3002",
          "\u4f7f\u7528\u7535\u4fe1\u79ef\u5206\uff0c\u5feb\u901f\u5151\u6362\u6e38\u620f\u5e01\u3002",
          "\u786e\u5b9a",
          "\u53d6\u6d88"
  };

  /**
   * Shown only for exchange slots 0 to 2. Slots 3 and 4 have no rate line, and their text moves up
   * to fill the gap.
   */
  private static String[] exchangeRates = {
          "5\u5143 = \u91d1\u5e01500",
          "10\u5143 = \u91d1\u5e011200",
          "20\u5143 = \u91d1\u5e013000"
  };

  /**
   * drawCredits centers the first and last entries and left-aligns the rest. Empty entries add
   * vertical space.
   */
  private static final String[] creditLines = {
          "\u673a\u68b0\u90e8\u961f\uff0d\u75af\u72c2\u5766\u514b",
          "",
          "\u7b56\u3000\u5212\uff1a",
          "\u6210\u5458\u4e00",
          "\u6210\u5458\u4e8c",
          "\u6210\u5458\u4e09",
          "",
          "\u7a0b\u3000\u5e8f\uff1a",
          "\u6210\u5458\u56db",
          "\u6210\u5458\u4e94",
          "",
          "\u7f8e\u3000\u672f\uff1a",
          "\u6210\u5458\u516d",
          "\u6210\u5458\u4e03",
          "\u6210\u5458\u516b",
          "\u6210\u5458\u4e5d",
          "\u6210\u5458\u5341",
          "",
          "\u6d4b\u3000\u8bd5\uff1a",
          "\u6210\u5458\u5341\u4e00",
          "",
          "\u9e23\u3000\u8c22\uff1a",
          "\u6210\u5458\u5341\u4e8c",
          "\u6210\u5458\u5341\u4e09",
          "\u6210\u5458\u5341\u56db",
          "",
          "",
          "",
          "\u793a\u4f8b\u56e2\u961f"
  };

  /**
   * Hints for store slots that are still hidden. drawTankStore indexes them with selectedIndex -
   * 3, so slot 3 uses entry 0 and slot 9 uses entry 6.
   */
  private static final String[] unlockHints = {
          "\u8bf7\u5148\u8d2d\u4e70\u53f2\u745e\u514b",
          "\u8bf7\u5148\u8d2d\u4e70\u7c73\u72c4\u4e9a",
          "\u8bf7\u5148\u8d2d\u4e70\u4e9a\u5df4\u987f",
          "\u8bf7\u5148\u8d2d\u4e70\u585e\u8def\u5c14",
          "\u8bf7\u5148\u8d2d\u4e70\u5e15\u6c83\u65af",
          "\u8bf7\u5148\u8d2d\u4e70\u52a0\u767e\u5217",
          "\u96c6\u9f50\u6240\u6709\u5766\u514b\u540e\u514d\u8d39\u83b7\u5f97"
  };

  /**
   * Labels for the five stat bars drawn by drawStatPanel, in the same order as its bars.
   */
  private static final String[] statLabels = {
          "\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u901f\u5ea6", "\u66b4\u51fb"
  };

  /**
   * Extra pixels between typed lines, making a row pitch of 12 + 2 = 14 px. The clear in
   * drawTypedText's case 1 also sizes its area from this value.
   */
  private static byte textLineGap = 2;

  /**
   * Index of the next character that drawTypedText will handle in the message it is given.
   */
  private static int charIndex = 0;

  /**
   * Current line within the text box. Reaching 4 ends the page.
   */
  private static int lineIndex = 0;

  /**
   * Pen x inside the text box, measured from the left margin and grown by each drawn character's
   * width.
   */
  private static int columnX = 0;

  /**
   * Typing phase. 1 means the box must be cleared, 2 means one character is typed per call, 0
   * means a page is full, and 3 means the whole message is done. drawTextBuffer shows one button
   * while the value is 1 or 2 and another otherwise.
   */
  private static byte textState = 0;

  /**
   * Palette for colored runs. The digit after a '$' marker selects an entry.
   */
  private static final int[] textColors = {
          0, 16711680, 16777215, 65280, 255
  };

  /**
   * Active palette entry. -1 means the base color is in use.
   */
  private static byte colorIndex = -1;

  /**
   * Off-screen image that drawTypedText paints into and drawTextBuffer copies to the screen. It is
   * created once and dropped by resetText(true).
   */
  private static Image textBufferImage = null;

  /**
   * Placement and size of the text box, set by initTextBox and used by drawTypedText and
   * drawTextBuffer.
   */
  private static int bufferX;

  private static int bufferY;

  private static int bufferWidth;

  private static int bufferHeight;

  /**
   * Paints the layout of the newly entered scene into backBuffer and loads what it needs. Cases
   * that test for null keep images across visits. Cases that load without a test reload on every
   * entry. A scene number with no case paints nothing.
   */
  public static void initScreen() {
    switch (GameCanvas.getCurrentScene()) {
      case 4:
        // When a saved game exists, the cursor starts on the second row instead of the first.
        if (!GameCanvas.isFirstGame) selectedIndex = 1;
        loadMainImages();
        drawMainMenu();
        return;
      case 5:
        // Coming back from scene 24, the pause screen that case 24 paints, the hit state is reset
        // before the battle backdrop is redrawn.
        if (GameCanvas.getPreviousScene() == 24) HitChecker.reset();
        BattleController.loadImages();
        BattleController.drawBackdrop();
        return;
      case 8:
        // Loaded only if missing. releaseScreenResources case 8 clears both images when this list
        // screen is left.
        if (listTitle == null) listTitle = Display.loadImage("/ui/list.png");
        if (listBar == null) listBar = Display.loadImage("/ui/zi_list.png");
        drawListScreen();
        return;
      case 10:
        Graphics graphics;
        // Layout shared by most screens: background fill, a bevelled rule at y 54, a darker body
        // up to y 306, a second rule, the corner frame and a title. Kind 10 of drawTitleBanner
        // loads its own image.
        GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
        drawHorizontalRule(graphics, 54);
        graphics.setColor(2761764);
        graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
        drawHorizontalRule(graphics, 306);
        drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
        drawTitleBanner(graphics, 10);
        drawButton(graphics, 554, 315, 1);
        // The mark is drawn at the left and mirrored at the right. Because minus binds tighter
        // than the shift, y is (screenHeight - iconHeight) / 2; for a 360-px screen and a 40-px
        // icon that is 160.
        graphics.drawImage(markIcon, 20, Display.screenHeight - markIcon.getHeight() >> 1, 20);
        Display.drawRegionAnchored(
                graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, Display.screenHeight - markIcon.getHeight() >> 1, Sprite.TRANS_MIRROR);
        return;
      case 15:
        // Loaded without null tests, so they reload on each entry. releaseScreenResources case 15
        // clears all of them except gameListTitle.
        redCheck = Display.loadImage("/ui/hongduihao.png");
        greenCheck = Display.loadImage("/ui/lvduihao.png");
        winListTitle = Display.loadImage("/ui/zi_winList.png");
        statNumbers = Display.loadImage("/ui/num_ui.png");
        largeStarSolid = Display.loadImage("/ui/star_large_solid.png");
        largeStarHollow = Display.loadImage("/ui/star_large_hollow.png");
        newRecordTitle = Display.loadImage("/ui/zi_xinjilu.png");
        if (gameListTitle == null) gameListTitle = Display.loadImage("/ui/zi_gameList.png");
        // StoryFlow gets the overlay number that drawResultScreen later draws with (10), so the
        // two must stay in step.
        StoryFlow.loadScene((byte) 10, true);
        drawResultPanel();
        return;
      case 17:
        loadFactionImages();
        GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
        drawHorizontalRule(graphics, 54);
        graphics.setColor(2761764);
        graphics.fillRect(5, 59, Display.screenWidth - 10, 130);
        drawHorizontalRule(graphics, 189);
        drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
        drawTitleBanner(graphics, 0);
        // Centers a 280-px panel: (screenWidth - 280) >> 1. The black fill is inset 5 px inside
        // the frame drawn around it.
        int panelX = Display.screenWidth - 280 >> 1;
        graphics.setColor(0);
        graphics.fillRect(panelX + 5, 72, 270, 105);
        drawBlackFrame(graphics, panelX, 67, 280, 115);
        graphics.drawImage(groupIcon, Display.screenWidth >> 1, 84, 17);
        graphics.drawImage(markIcon, 20, 96, 20);
        Display.drawRegionAnchored(
                graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, 96, Sprite.TRANS_MIRROR);
        // drawTankInfo paints the lower half for the current selectedIndex. handleTankChoiceInput
        // calls it again on each change.
        drawTankInfo();
        return;
      case 18:
        sceneButtonBg = Display.loadImage("/ui/bg_sceneButton.png");
        sceneImage = Display.loadImage("/ui/scene.png");
        sceneNames = Display.loadImage("/ui/sceneNames.png");
        lockIcon = Display.loadImage("/ui/lock.png");
        sceneTitle = Display.loadImage("/ui/zi_scene.png");
        StoryFlow.loadScene((byte) 2, true);
        GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
        drawHorizontalRule(graphics, 54);
        graphics.setColor(2761764);
        graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
        drawHorizontalRule(graphics, 306);
        drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
        drawTitleBanner(graphics, 1);
        // Five scene buttons. Three sit on the top row, slotStep (button width + 30) apart,
        // starting at x 145. Two sit on the lower row, shifted left by half a button so that each
        // falls between two of the upper buttons.
        int slotStep = sceneButtonBg.getWidth() + 30;
        int slotStepV = sceneButtonBg.getHeight() + 30;
        int halfSlot = sceneButtonBg.getWidth() >> 1;
        int sceneW = sceneImage.getWidth();
        // sceneImage and sceneNames are sheets of five equal horizontal strips, one per scene, so
        // strip i starts at i * rowH or i * nameRowH.
        int rowH = sceneImage.getHeight() / 5;
        int nameW = sceneNames.getWidth();
        int nameRowH = sceneNames.getHeight() / 5;
        Display.drawRegion(graphics, 0, 0, sceneW, rowH, 155, 80, sceneImage);
        // A sceneState of -1 marks a locked scene. handleSceneInput lets the player in only when
        // the value is 0 or more.
        if (GameCanvas.sceneState[0] == -1) graphics.drawImage(lockIcon, 182, 104, 0);
        graphics.drawImage(sceneButtonBg, 145, 72, 0);
        Display.drawRegion(graphics, 0, 0, nameW, nameRowH, 181, 152, sceneNames);

        Display.drawRegion(graphics, 0, rowH, sceneW, rowH, slotStep + 145 + 10, 80, sceneImage);
        if (GameCanvas.sceneState[1] == -1) graphics.drawImage(lockIcon, slotStep + 145 + 10 + 27, 104, 0);
        graphics.drawImage(sceneButtonBg, slotStep + 145, 72, 0);
        Display.drawRegion(graphics, 0, nameRowH, nameW, nameRowH, slotStep + 145 + 36, 153, sceneNames);

        Display.drawRegion(graphics, 0, rowH << 1, sceneW, rowH, 145 + (slotStep << 1) + 10, 80, sceneImage);
        if (GameCanvas.sceneState[2] == -1) graphics.drawImage(lockIcon, 145 + (slotStep << 1) + 10 + 27, 104, 0);
        graphics.drawImage(sceneButtonBg, 145 + (slotStep << 1), 72, 0);
        Display.drawRegion(graphics, 0, nameRowH << 1, nameW, nameRowH, 145 + (slotStep << 1) + 32, 153, sceneNames);

        // The lower row's y is slotStepV (button height + 30) below the top row. The small x
        // offsets of -6, -7 and -17 line the art up with its button image.
        Display.drawRegion(graphics, 0, rowH * 3, sceneW, rowH, 145 - halfSlot + slotStep - 6, slotStepV + 72 + 8, sceneImage);
        if (GameCanvas.sceneState[3] == -1) graphics.drawImage(lockIcon, 145 - halfSlot + slotStep + 27 - 7, slotStepV + 72 + 8 + 24, 0);
        graphics.drawImage(sceneButtonBg, 145 - halfSlot + slotStep - 17, slotStepV + 72, 0);
        Display.drawRegion(graphics, 0, nameRowH * 3, nameW, nameRowH, 145 - halfSlot + slotStep + 18, slotStepV + 72 + 81, sceneNames);

        Display.drawRegion(graphics, 0, rowH << 2, sceneW, rowH, 145 - halfSlot + (slotStep << 1) - 7, slotStepV + 72 + 8, sceneImage);
        if (GameCanvas.sceneState[4] == -1) graphics.drawImage(lockIcon, 145 - halfSlot + (slotStep << 1) + 27 - 7, slotStepV + 72 + 8 + 24, 0);
        graphics.drawImage(sceneButtonBg, 145 - halfSlot + (slotStep << 1) - 17, slotStepV + 72, 0);
        Display.drawRegion(graphics, 0, nameRowH << 2, nameW, nameRowH, 145 - halfSlot + (slotStep << 1) + 18, slotStepV + 72 + 81, sceneNames);

        graphics.drawImage(markIcon, 20, Display.screenHeight - markIcon.getHeight() >> 1, 20);
        Display.drawRegionAnchored(
                graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, Display.screenHeight - markIcon.getHeight() >> 1, Sprite.TRANS_MIRROR);

        drawButton(graphics, 30, 315, 0);

        drawButton(graphics, 554, 315, 1);

        // Starts the scene cursor of GameCanvas at the first scene each time this screen opens.
        GameCanvas.selectedScene = 0;
        return;
      case 19:
        missionButtonBg = Display.loadImage("/ui/bg_missionButton.png");
        smallLock = Display.loadImage("/ui/lock_small.png");
        missionNumbers = Display.loadImage("/ui/num_mission.png");
        starSolid = Display.loadImage("/ui/star_small_solid.png");
        starHollow = Display.loadImage("/ui/star_small_hollow.png");
        missionTitle = Display.loadImage("/ui/zi_mission.png");
        // Overlay number 3 matches the StoryFlow.drawScene call in drawMissionSelect.
        StoryFlow.loadScene((byte) 3, true);
        drawMissionList();
        // Clears the mission index before drawMissionList and the cursor are used.
        GameCanvas.sceneIndex = 0;
        return;
      case 20:
        loadPropertyImages();
        drawPropertyScreen();
        return;
      case 21:
        // The file name comes from the current hero id. releaseScreenResources clears tankImage
        // when scenes 21 and 32 are left, so a new hero's image loads on the next entry.
        if (tankImage == null)
          tankImage = Display.loadImage(new StringBuffer().append("/ui/tank_").append(HeroUnit.getHeroId()).append(".png").toString());
        if (goldIcon == null) goldIcon = Display.loadImage("/ui/zi_jinbi.png");
        if (numberUi == null) numberUi = Display.loadImage("/ui/num_ui.png");
        if (passiveIcon == null) passiveIcon = Display.loadImage("/ui/passiveIcon.png");
        if (skillTitle == null) skillTitle = Display.loadImage("/ui/zi_jineng.png");
        if (tankNames == null) tankNames = Display.loadImage("/ui/tankNames.png");
        if (titlesImage == null) titlesImage = Display.loadImage("/ui/titles3.png");
        if (priceTitle == null) priceTitle = Display.loadImage("/ui/zi_jiage.png");
        if (noGoldTitle == null) noGoldTitle = Display.loadImage("/ui/zi_nogold.png");
        if (wrongIcon == null) wrongIcon = Display.loadImage("/ui/wrong.png");
        if (equipTitle == null) equipTitle = Display.loadImage("/ui/zi_equip.png");
        if (yesNoLarge == null) yesNoLarge = Display.loadImage("/ui/zi_yesno_large.png");
        if (buyTitle == null) buyTitle = Display.loadImage("/ui/zi_goumai.png");
        // Overlay number 8 matches drawEquipShop and the StoryFlow.setScene call made before this
        // screen is entered.
        StoryFlow.loadScene((byte) 8, true);
        drawEquipShopScreen();
        return;
      case 22:
        drawMissionInfoPanel();
        return;
      case 24:
        if (pauseTitle == null) pauseTitle = Display.loadImage("/ui/zi_pause.png");
        if (continueTitle == null) continueTitle = Display.loadImage("/ui/zi_continue.png");
        if (helpTitle == null) helpTitle = Display.loadImage("/ui/zi_help.png");
        if (exitTitle == null) exitTitle = Display.loadImage("/ui/zi_exit.png");
        if (markIcon == null) markIcon = Display.loadImage("/ui/mark.png");
        drawPauseScreen();
        return;
      case 28:
        if (lotteryBg2 == null) lotteryBg2 = Display.loadImage("/ui/bg_choujiang2.png");
        if (lotteryBg1 == null) lotteryBg1 = Display.loadImage("/ui/bg_choujiang1.png");
        if (lotteryIcon1 == null) lotteryIcon1 = Display.loadImage("/ui/tubiao_choujiang1.png");
        if (lotteryIcon2 == null) lotteryIcon2 = Display.loadImage("/ui/tubiao_choujiang2.png");
        if (statNumbers == null) statNumbers = Display.loadImage("/ui/num_ui.png");
        if (rewardTitle == null) rewardTitle = Display.loadImage("/ui/zi_meiyuan.png");
        if (lotteryTitle == null) lotteryTitle = Display.loadImage("/ui/zi_choujiang.png");
        StoryFlow.loadScene((byte) 11, true);
        GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
        drawHorizontalRule(graphics, 54);
        graphics.setColor(2761764);
        graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
        drawHorizontalRule(graphics, 306);
        drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
        drawTitleBanner(graphics, 7);
        drawLotteryCards(graphics, 102, 80);
        graphics.drawImage(markIcon, 20, Display.screenHeight - markIcon.getHeight() >> 1, 20);
        Display.drawRegionAnchored(
                graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, Display.screenHeight - markIcon.getHeight() >> 1, Sprite.TRANS_MIRROR);
        return;
      case 31:
        // Both halves are reloaded only when the first is missing. Since they are nulled right
        // after painting, that happens on every entry to scene 31.
        if (null == storyBgs[0]) {
          int count = storyBgs.length;
          for (int idx = 0; idx < count; ++idx) {
            storyBgs[idx] = Display.loadImage(new StringBuffer().append("/ui/bg_story").append(idx).append(".png").toString());
          }
        }
        StoryFlow.loadScene((byte) 0, true);
        GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 0);
        graphics.drawImage(storyBgs[0], 0, 0, 20);
        // The second half is placed right after the width of the first, which gives one continuous
        // backdrop.
        graphics.drawImage(storyBgs[1], storyBgs[0].getWidth(), 0, 20);
        // The images are not needed again because backBuffer now holds the backdrop.
        storyBgs[0] = null;
        storyBgs[1] = null;
        return;
      case 32:
        if (titlesImage == null) titlesImage = Display.loadImage("/ui/titles3.png");
        if (tankImage == null)
          tankImage = Display.loadImage(new StringBuffer().append("/ui/tank_").append(HeroUnit.getHeroId()).append(".png").toString());
        if (tankNames == null) tankNames = Display.loadImage("/ui/tankNames.png");
        if (tankNameBg == null) tankNameBg = Display.loadImage("/ui/bg_tankName.png");
        StoryFlow.loadScene((byte) 5, true);
        drawTankMenu();
        return;
      case 33:
        loadGiftImages();
        GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
        drawHorizontalRule(graphics, 54);
        graphics.setColor(2761764);
        graphics.fillRect(5, 59, Display.screenWidth - 10, 130);
        drawHorizontalRule(graphics, 189);
        drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
        drawTitleBanner(graphics, 4);
        // The five slot images use hand-placed positions. drawGiftScreen's frame offsets of 0, 88,
        // 188, 282 and 390 from x 76 follow these positions.
        graphics.drawImage(giftImages[0], 90, 90, 0);
        graphics.drawImage(giftImages[1], 170, 80, 0);
        graphics.drawImage(giftImages[2], 270, 70, 0);
        graphics.drawImage(giftImages[3], 360, 95, 0);
        graphics.drawImage(giftImages[4], 470, 70, 0);
        // giftTitle is a sheet of five strips; strip i starts at i * (height / 5) and sits under
        // slot i at y 160.
        Display.drawRegion(graphics, 0, 0, giftTitle.getWidth(), giftTitle.getHeight() / 5, 90, 160, giftTitle);
        Display.drawRegion(graphics, 0, giftTitle.getHeight() / 5, giftTitle.getWidth(), giftTitle.getHeight() / 5, 170, 160, giftTitle);
        Display.drawRegion(graphics, 0, 2 * (giftTitle.getHeight() / 5), giftTitle.getWidth(), giftTitle.getHeight() / 5, 270, 160, giftTitle);
        Display.drawRegion(graphics, 0, 3 * (giftTitle.getHeight() / 5), giftTitle.getWidth(), giftTitle.getHeight() / 5, 364, 160, giftTitle);
        Display.drawRegion(graphics, 0, 4 * (giftTitle.getHeight() / 5), giftTitle.getWidth(), giftTitle.getHeight() / 5, 475, 160, giftTitle);
        // Paints the panel of the slot currently selected. handleExchangeInput repaints it when
        // the cursor moves.
        drawExchangeText();
        graphics.drawImage(markIcon, 20, 96, 20);
        Display.drawRegionAnchored(graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, 96, Sprite.TRANS_MIRROR);
        drawButton(graphics, 30, 315, 5);
        drawButton(graphics, 554, 315, 1);
    }
  }

  /**
   * Resets every cursor and mode field, then drops the images of the screen named by
   * getPreviousScene. Depending on that, it must run once the scene number has already moved on.
   * It ends by asking for garbage collection, except on the early return below.
   */
  public static void releaseScreenResources() {
    selectedIndex = 0;
    optionIndex = 0;
    subState = 0;
    selectedItem = 0;
    scrollOffset = 0;
    byte previous = GameCanvas.getPreviousScene();
    switch (previous) {
      case 4:
        // Leaving the main menu for scenes 8 or 10 keeps mainTitle, because those screens lead
        // back to the menu. The method then returns early and skips System.gc.
        if (GameCanvas.getCurrentScene() != 8 && GameCanvas.getCurrentScene() != 10) {
          int length = mainBgs.length;
          for (int idx = 0; idx < length; ++idx) {
            mainBgs[idx] = null;
          }
          mainTitle = null;
          break;
        }
        return;
      case 8:
        listTitle = null;
        listBar = null;
        break;
      case 15:
        redCheck = null;
        largeStarSolid = null;
        greenCheck = null;
        winListTitle = null;
        statNumbers = null;
        largeStarHollow = null;
        newRecordTitle = null;
        break;
      case 17: {
        int length = tankThumbs.length;
        for (int idx = 0; idx < length; ++idx) {
          tankThumbs[idx] = null;
        }
        factionTitle = null;
        break;
      }
      case 18:
        sceneButtonBg = null;
        sceneImage = null;
        sceneNames = null;
        lockIcon = null;
        // The other background that StoryFlow keeps for this screen is cleared here as well.
        StoryFlow.mainBgOther = null;
        break;
      case 19:
        missionButtonBg = null;
        missionNumbers = null;
        starSolid = null;
        starHollow = null;
        smallLock = null;
        break;
      case 20: {
        wallBg = null;
        propertyBack = null;
        propertyFront = null;
        goldIcon = null;
        priceTitle = null;
        // All ten tank icons are dropped, since loadPropertyImages reloads them without a null
        // check.
        int length = tankIcons.length;
        for (int idx = 0; idx < length; ++idx) {
          tankIcons[idx] = null;
        }
        unknownTank = null;
        deployTitle = null;
        buyTitle = null;
        tankNames = null;
        numberUi = null;
        yesNoLarge = null;
        lockIcon = null;
        unlockTitle = null;
        doneTitle = null;
        break;
      }
      case 21:
        tankImage = null;
        goldIcon = null;
        numberUi = null;
        skillTitle = null;
        passiveIcon = null;
        goldIcon = null;
        passiveIcon = null;
        skillTitle = null;
        tankNames = null;
        wrongIcon = null;
        yesNoLarge = null;
        buyTitle = null;
        equipTitle = null;
        break;
      case 24:
        // Leaving the pause screen drops only mainTitle. The pause images themselves stay loaded.
        mainTitle = null;
        break;
      case 28:
        lotteryBg2 = null;
        lotteryBg1 = null;
        lotteryIcon1 = null;
        lotteryIcon2 = null;
        statNumbers = null;
        rewardTitle = null;
        break;
      case 31: {
        int length = storyBgs.length;
        for (int idx = 0; idx < length; ++idx) {
          storyBgs[idx] = null;
        }
        break;
      }
      case 32:
        titlesImage = null;
        tankImage = null;
        tankNames = null;
        break;
      case 33:
        for (int i = 0; i < MenuScreens.giftImages.length; i++)
          MenuScreens.giftImages[i] = null;
        MenuScreens.giftTitle = null;
        break;
    }
    // Asks the VM to reclaim the images just released before the next screen loads its own.
    System.gc();
  }

  /**
   * Safe to call repeatedly: each image loads only when missing. The three corner images are
   * loaded together behind the test on cornerGreen.
   */
  public static void loadCommonImages() {
    // backBuffer matches the screen size at the moment it is first created.
    if (backBuffer == null) backBuffer = Image.createImage(Display.screenWidth, Display.screenHeight);
    if (selectButtonBg == null) selectButtonBg = Display.loadImage("/ui/bg_selectButton.png");
    if (cornerGreen == null) {
      cornerGreen = Display.loadImage("/ui/cornerGreen.png");
      cornerRed = Display.loadImage("/ui/cornerRed.png");
      cornerBlack = Display.loadImage("/ui/cornerBlack.png");
    }
    if (chooseIcon == null) chooseIcon = Display.loadImage("/ui/choose.png");
    if (markIcon == null) markIcon = Display.loadImage("/ui/mark.png");
    if (groupIcon == null) groupIcon = Display.loadImage("/ui/group.png");
    if (yellowButton == null) yellowButton = Display.loadImage("/ui/button_yellow.png");
    if (redButton == null) redButton = Display.loadImage("/ui/button_red.png");
    if (noGoldTitle == null) noGoldTitle = Display.loadImage("/ui/zi_nogold.png");
    if (cornerYellow == null) cornerYellow = Display.loadImage("/ui/cornerYellow.png");
  }

  public static void drawIntro(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    // Draws the intro overlay of StoryFlow on top of the backdrop that initScreen case 31 painted.
    StoryFlow.drawScene(graphics, (byte) 0);
  }

  public static void updateIntro() {
    if (StoryFlow.updateIntro()) return;
  }

  /**
   * Background files are numbered from 1, so index 0 loads bg_main1.
   */
  private static void loadMainImages() {
    int length = mainBgs.length;
    for (int idx = 0; idx < length; ++idx) {
      if (null == mainBgs[idx])
        mainBgs[idx] = Display.loadImage(new StringBuffer().append("/ui/bg_main").append(idx + 1).append(".png").toString());
    }
    if (mainTitle == null) mainTitle = Display.loadImage("/ui/str_main.png");
    if (continueIcon == null) continueIcon = Display.loadImage("/ui/continue.png");
  }

  /**
   * Paints the backgrounds, then five row buttons spaced by the button image's height, starting at
   * y 138. Each row's text is strip row of mainTitle, a sheet of five strips.
   */
  private static void drawMainMenu() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 0);
    graphics.drawImage(mainBgs[0], 0, 0, 0);
    graphics.drawImage(mainBgs[1], mainBgs[0].getWidth(), 0, 0);
    int height = selectButtonBg.getHeight();
    int width = mainTitle.getWidth();
    int rowH = mainTitle.getHeight() / 5;
    for (int row = 0; row < 5; ++row) {
      graphics.drawImage(selectButtonBg, 0, 138 + row * height, 0);
      // On the first game, row 1 shows continueIcon in place of its strip. handleMainInput
      // likewise does nothing for row 1 until a save exists.
      if (GameCanvas.isFirstGame && row == 1)
        graphics.drawImage(continueIcon, 35, 147 + row * (rowH + 15), 20);
      else
        Display.drawRegion(graphics, 0, row * rowH, width, rowH, 35, 147 + row * (rowH + 15), mainTitle);
    }
    // Once painted into backBuffer, the backgrounds are dropped, which is why loadMainImages must
    // run before each repaint.
    mainBgs[0] = null;
    mainBgs[1] = null;
  }

  /**
   * Copies the menu and, in subState 1, draws the centered new-game prompt. Its two keys sit 69 px
   * apart, close to the 70-px gap between mainMenuRects entries 5 and 6.
   */
  public static void drawOptionOverlay(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    if (subState == 1) {
      int centerY = (Display.screenHeight >> 1) - 15;
      graphics.setColor(0);
      graphics.fillRect((Display.screenWidth >> 1) - 95, (Display.screenHeight >> 1) - 57, 190, 80);
      drawBlackFrame(graphics, (Display.screenWidth >> 1) - 100, (Display.screenHeight >> 1) - 62, 200, 90);
      Display.setTextColor(16776960, -1);
      Display.drawText(graphics, "\u662f\u5426\u5f00\u542f\u65b0\u6218\u5f79", Display.screenWidth >> 1, centerY - 30, 17);
      drawKeyIcon(graphics, "\u662f", (Display.screenWidth >> 1) - 50, centerY, 31, 24, 0, -1);
      drawKeyIcon(graphics, "\u5426", (Display.screenWidth >> 1) - 50 + 69, centerY, 31, 24, 0, -1);
    }
  }

  /**
   * subState 0 routes the five rows. subState 1 answers the new-game prompt. Only one area is
   * acted on per call, and the earlier tests win.
   */
  public static void handleMainInput() {
    switch (subState) {
      case 0:
        if (HitTester.isHit(mainMenuRects[0])) {
          // With a save present, row 0 asks for confirmation before starting over. Otherwise it
          // goes straight on: to scene 31 while StoryFlow is at step 0, or to scene 17 after that.
          if (!GameCanvas.isFirstGame) {
            subState = 1;
            return;
          }
          if (StoryFlow.getScene() == 0) {
            GameCanvas.changeScene((byte) 31);
            return;
          }
          GameCanvas.changeScene((byte) 17);
          return;
        }
        // Row 1 opens the scene picker only when a save exists. On the first game it breaks out
        // with no action.
        if (HitTester.isHit(mainMenuRects[1])) {
          if (!GameCanvas.isFirstGame) {
            GameCanvas.changeScene((byte) 18);
            return;
          }
          break;
        }
        if (HitTester.isHit(mainMenuRects[2])) {
          GameCanvas.changeScene((byte) 10);
          return;
        }
        // A hit on row 3 falls through with no action. Row 4 alone opens scene 12.
        if (!HitTester.isHit(mainMenuRects[3]) && HitTester.isHit(mainMenuRects[4])) {
          GameCanvas.changeScene((byte) 12);
          return;
        }
        break;
      case 1:
        // Yes calls newGame and then uses the same routing as a first game. No simply closes the
        // prompt.
        if (HitTester.isHit(mainMenuRects[5])) {
          GameCanvas.newGame();
          if (StoryFlow.getScene() == 0) {
            GameCanvas.changeScene((byte) 31);
          } else {
            GameCanvas.changeScene((byte) 17);
          }
          subState = 0;
          return;
        }
        if (HitTester.isHit(mainMenuRects[6]))
          subState = 0;
        break;
    }
  }

  /**
   * Shows two tabs, chosen by optionIndex, and blinks a frame over the active one at x 214 + 132 *
   * optionIndex. Both tabs move scrollOffset on every frame they are drawn, so the text keeps
   * scrolling while the screen is open.
   */
  public static void drawHelpScreen(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    Display.setTextColor(16776960, -1);
    Display.drawText(graphics, "\u6e38\u620f\u7b80\u4ecb", (Display.screenWidth >> 1) - 66, 72, 17);
    Display.drawText(graphics, "\u64cd\u4f5c\u8bf4\u660e", (Display.screenWidth >> 1) + 66, 72, 17);
    // Blink rule used on every screen: the frame shows while animAngle % 10 is 0 to 4 and hides
    // for 5 to 9.
    if (GameCanvas.animAngle % 10 < 5) {
      drawYellowFrame(graphics, 214 + 132 * optionIndex, 66, 80, 30);
    }
    Display.setTextColor(16776960, -1);
    if (optionIndex == 0) {
      int textW;
      // Allows 12 px per character. If screenWidth were 640, textW would be 480 and lineCount 40.
      int lineCount = (textW = Display.screenWidth - 160) / 12;
      int pages;
      // Ceiling of 292 / lineCount. With lineCount 40 this gives 8 lines, which is not above 20,
      // so the offset stays 0 and the text does not scroll.
      if ((pages = (292 % lineCount == 0) ? 292 / lineCount : 292 / lineCount + 1) > 20) {
        // Past the limit the offset jumps to -20, so the text restarts 20 px below its start
        // position.
        if (scrollOffset++ > pages * 20 - 400 + 20)
          scrollOffset = -20;
      } else {
        scrollOffset = 0;
      }
      String[] ss = Display.wrapText("\u4e16\u754c\u9884\u8a002012\u662f\u5730\u7403\u6bc1\u706d\u4e4b\u65e5,\u4f46\u4eba\u4eec\u8fce\u6765\u7684\u4e0d\u662f\u6bc1\u5929\u706d\u5730\u7684\u5929\u707e,\u800c\u662f\u4ece\u9065\u8fdc\u7684\u514b\u91cc\u5c3c\u6b27\u661f\u7403\u6765\u5230\u5730\u7403\u7684\u90aa\u6076\u9ad8\u7ea7\u5916\u661f\u751f\u7269\u2014\u8428\u6885\u6d1b\u65cf,\u539f\u6765\u8fd9\u4e2a\u6c11\u65cf\u5929\u6027\u6b8b\u66b4\u597d\u6218,\u88ab\u5176\u5b83\u4e09\u5927\u79cd\u65cf\u8054\u5408\u538b\u5236,\u4ee5\u81f3\u9003\u4ea1\u81f3\u6b64,\u90aa\u6076\u7684\u8428\u6885\u6d1b\u65cf\u4eba\u5c06\u62e5\u6709\u4e30\u5bcc\u8d44\u6e90\u7684\u5730\u7403\u89c6\u4e3a\u5b83\u4eec\u8d56\u4ee5\u751f\u5b58\u91cd\u65b0\u53d1\u5c55\u7684\u65b0\u7684\u5c45\u4f4f\u4e4b\u6240,\u5e76\u5f00\u59cb\u901a\u8fc7\u4ed6\u4eec\u62e5\u6709\u7740\u5927\u89c4\u6a21\u6740\u4f24\u6027\u6b66\u5668\u7684\u6218\u8f66\u6765\u8086\u610f\u4fb5\u5360\u5730\u7403\u7684\u9886\u571f,\u5730\u7403\u4eba\u867d\u7136\u594b\u529b\u62b5\u6297,\u5374\u4e0d\u662f\u5916\u661f\u7269\u79cd\u7684\u5bf9\u624b,\u5c31\u5728\u8fd9\u751f\u6b7b\u5b58\u4ea1\u4e4b\u9645,\u514b\u91cc\u5c3c\u6b27\u661f\u7403\u7684\u5176\u5b83\u4e09\u5927\u79cd\u65cf,\u52e4\u52b3\u5584\u6218\u7684\u5df4\u8499\u7279\u65cf,\u5d07\u5c1a\u81ea\u7531\u548c\u5e73\u7684\u7d22\u62c9\u5766\u65cf,\u4ee5\u53ca\u62e5\u6709\u65e0\u9650\u667a\u6167\u7684\u6770\u8bfa\u4e01\u65cf\u8ffd\u8e2a\u81f3\u6b64,\u4e3a\u4e86\u4eba\u7c7b\u7684\u548c\u5e73,\u4e09\u5927\u79cd\u65cf\u51b3\u5b9a\u8054\u5408\u4eba\u7c7b,\u4e0e\u8428\u6885\u6d1b\u65cf\u5728\u5730\u7403\u7684\u6218\u573a\u5c55\u5f00\u4e86\u4f60\u6b7b\u6211\u6d3b\u7684\u6597\u4e89\u2026\u2026", textW, 0);
      for (int idx = 0; idx < ss.length; ++idx) {
        Display.drawText(graphics, ss[idx], 80, 120 + idx * 12 - scrollOffset, 20);
      }
    } else {
      int textX = (Display.screenWidth >> 1) - 58;
      graphics.setClip(textX, 100, 370, 200);
      int length = controlHelpLines.length;
      for (int idx = 0; idx < length; ++idx) {
        Display.drawText(graphics, controlHelpLines[idx], textX, 140 + idx * 12 - scrollOffset, 20);
      }
      // The control list scrolls 1 px per frame and restarts at 0 once the offset passes its
      // height of 23 lines * 12 px, which is 276.
      scrollOffset = (++scrollOffset > controlHelpLines.length * 12) ? 0 : scrollOffset;
      graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }
  }

  /**
   * Either arrow flips between the two tabs and restarts their scrolling. Back returns to
   * whichever scene opened help.
   */
  public static void handleHelpInput() {
    if (HitTester.isHit(arrowRects[0])) {
      optionIndex = --optionIndex < 0 ? 1 : optionIndex;
      scrollOffset = 0;
    } else if (HitTester.isHit(arrowRects[1])) {
      optionIndex = ++optionIndex > 1 ? 0 : optionIndex;
      scrollOffset = 0;
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      // optionIndex and scrollOffset are cleared after the scene change so the next visit opens on
      // the first tab.
      GameCanvas.changeScene(GameCanvas.getPreviousScene());
      optionIndex = 0;
      scrollOffset = 0;
    }
  }

  private static void loadFactionImages() {
    int length = tankThumbs.length;
    for (int idx = 0; idx < length; ++idx) {
      // The thumbnails are tank ids 0, 3 and 6 (idx * 3), one per choice on the faction screen.
      tankThumbs[idx] = Display.loadImage(new StringBuffer().append("/ui/tank_").append(idx * 3).append(".png").toString());
    }
    // Title and tip images are kept across visits. The thumbnails above are reloaded each time.
    if (factionTitle == null) factionTitle = Display.loadImage("/ui/zi_paixi.png");
    if (explainTips == null) explainTips = Display.loadImage("/ui/explainTips.png");
    StoryFlow.loadScene((byte) 1, true);
  }

  /**
   * The blinking frame steps 69 px per choice from screenWidth / 2 - 104. The StoryFlow overlay is
   * drawn last so it covers the menu.
   */
  public static void drawFactionScreen(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    if (GameCanvas.animAngle % 10 < 5) {
      drawYellowFrame(graphics, (Display.screenWidth >> 1) - 104 + selectedIndex * 69, (Display.screenHeight >> 1) - 96, 72, 80);
    }
    StoryFlow.drawScene(graphics, (byte) 1);
  }

  /**
   * Skipped whenever StoryFlow's recruit step consumes the frame. The arrows wrap over 0 to 2 and
   * repaint the info panel in backBuffer at once.
   */
  public static void handleTankChoiceInput() {
    if (StoryFlow.updateRecruit()) return;
    if (HitTester.isHit(tankArrowRects[0])) {
      selectedIndex = --selectedIndex < 0 ? 2 : selectedIndex;
      drawTankInfo();
    } else if (HitTester.isHit(tankArrowRects[1])) {
      selectedIndex = ++selectedIndex > 2 ? 0 : selectedIndex;
      drawTankInfo();
    } else if (HitTester.isHit(bottomButtonRects[0])) {
      // Confirm maps the cursor to a tank id for the hero, records the choice, clears the
      // first-game flag and saves. The next step is then left to StoryFlow.resetStep, with no
      // scene change here.
      HeroUnit.setHeroId(GameCanvas.getTankId(selectedIndex));
      GameCanvas.selectTank(selectedIndex);
      GameCanvas.isFirstGame = false;
      GameCanvas.saveGame();
      StoryFlow.resetStep(0, 2);
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 4);
    }
  }

  /**
   * Repaints the lower panel of the choice screen: the label, the scrolling description and the
   * thumbnail. It runs only on entry and on each cursor move, so its scroll step advances once per
   * call.
   */
  private static void drawTankInfo() {
    Graphics graphics;
    (graphics = backBuffer.getGraphics()).setColor(4472895);
    graphics.fillRect(8, 194, Display.screenWidth - 16, 150);
    drawPanelFrame(graphics, 216, 204, 364, 84);
    Display.setTextColor(-1, -1);
    Display.drawText(graphics, new StringBuffer().append(factionNames[3]).
                    append(factionNames[selectedIndex]).toString(), 230, 230,
            20);
    int pages;
    // Estimates lines at 28 characters each, rounding up. A 60-character text gives 2 + 1 = 3
    // lines, well under 11, so it does not scroll.
    if ((pages = ((currentText = tankDescriptions[selectedIndex]).length() %
            28 == 0) ? currentText.length() / 28 : currentText.length() / 28 + 1) >
            11) {
      if (scrollOffset++ > pages * 20 - 225 + 20) scrollOffset = -20;
    } else {
      scrollOffset = 0;
    }
    // The clip keeps wrapped lines inside the panel. It is reset to the full screen before the
    // thumbnail and buttons are drawn.
    graphics.setClip(230, 254, 336, 225);
    Display.setTextColor(16776960, -1);
    String[] ss = Display.wrapText(currentText, 336, 0);
    for (int idx = 0; idx < ss.length; ++idx) {
      Display.drawText(graphics, ss[idx], 230, 254 + idx * 12 - scrollOffset, 20);
    }
    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    graphics.drawImage(tankThumbs[selectedIndex], 50, 190, 20);
    drawButton(graphics, 30, 315, 0);
    drawButton(graphics, 554, 315, 1);
  }

  /**
   * Indices 0 to 2 frame the top row at 143 + 126 * i. Indices 3 and 4 subtract 317 and use y 198,
   * giving x 204 and 330 for the lower pair.
   */
  public static void drawSceneSelect(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    if (GameCanvas.animAngle % 10 < 5) {
      if (selectedIndex < 3) {
        drawYellowFrame(graphics, 143 + selectedIndex * 126, 71, 100, 100);
      } else {
        drawYellowFrame(graphics, 143 + selectedIndex * 126 - 317, 198, 100, 100);
      }
    }
    StoryFlow.drawScene(graphics, (byte) 2);
  }

  /**
   * The cursor wraps over the five scenes. Confirm stores the choice in GameCanvas.selectedScene
   * and opens the mission list only when that scene's state is 0 or more.
   */
  public static void handleSceneInput() {
    if (StoryFlow.updateAlienIntro()) return;
    if (HitTester.isHit(arrowRects[0])) {
      selectedIndex = --selectedIndex < 0 ? 4 : selectedIndex;
    } else if (HitTester.isHit(arrowRects[1])) {
      selectedIndex = ++selectedIndex > 4 ? 0 : selectedIndex;
    } else if (HitTester.isHit(bottomButtonRects[0])) {
      GameCanvas.selectedScene = (byte) selectedIndex;
      if (GameCanvas.sceneState[GameCanvas.selectedScene] >= 0) {
        GameCanvas.changeScene((byte) 19);
      } else {
        System.out.println("********\u5927\u5173\u672a\u5f00\u542f********");
      }
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 4);
    }
  }

  /**
   * Each group holds 18 missions in three rows of six. The global id is the index + 18 *
   * selectedScene, and a state below 0 shows a lock instead of the number and stars.
   */
  private static void drawMissionList() {
    // The background and frame match the shared body layout. Each tile is the button image plus a
    // lock, or the mission number and its stars.
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
    drawHorizontalRule(graphics, 54);
    graphics.setColor(2761764);
    graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
    drawHorizontalRule(graphics, 306);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    drawTitleBanner(graphics, 2);
    int rowH = missionButtonBg.getHeight() + 12;
    int extraX = 0;
    int slotW = missionButtonBg.getWidth();
    for (int idx = 0; idx < 6; ++idx) {
      graphics.drawImage(missionButtonBg, 66 + idx * (slotW + 16), 76, 0);
      if (GameCanvas.getMissionState(idx + 18 * GameCanvas.selectedScene) <
              0) {
        graphics.drawImage(smallLock, 106 + idx * (slotW + 16) - 11, 93,
                0);
      } else {
        Display.drawNumber(graphics, missionNumbers, idx + 1, 106 +
                idx * (slotW + 16), 96, 10, 10);
        drawStars(graphics, GameCanvas.getMissionState(idx + 18 *
                GameCanvas.selectedScene), 70 + idx * (slotW + 16), rowH + 76 - 33, starSolid, starHollow);
      }
    }
    for (int idx = 6; idx < 12; ++idx) {
      // From the tenth tile on (idx 9 to 11) the number is drawn 5 px further right. The third row
      // always uses this shift.
      if (idx > 8) extraX = 5;
      graphics.drawImage(missionButtonBg, 66 + (idx - 6) * (slotW + 16), rowH + 76, 0);
      if (GameCanvas.getMissionState(idx + 18 * GameCanvas.selectedScene) < 0) {
        graphics.drawImage(smallLock, 106 + (idx - 6) * (slotW + 16) - 11, rowH + 76 + 20 - 3, 0);
      } else {
        Display.drawNumber(graphics, missionNumbers, idx + 1, 106 +
                (idx - 6) * (slotW + 16) + extraX, rowH + 76 + 20, 10, 10);
        drawStars(
                graphics, GameCanvas.getMissionState(idx + 18 * GameCanvas.selectedScene), 70 + (idx - 6) * (slotW + 16), 76 + (rowH << 1) - 33, starSolid, starHollow);
      }
    }
    for (int idx = 12; idx < 18; ++idx) {
      graphics.drawImage(missionButtonBg, 66 + (idx - 12) * (slotW + 16), 76 + (rowH << 1), 0);
      if (GameCanvas.getMissionState(idx + 18 * GameCanvas.selectedScene) < 0) {
        graphics.drawImage(smallLock, 106 + (idx - 12) * (slotW + 16) - 11, 76 + (rowH << 1) + 20 - 3, 0);
      } else {
        Display.drawNumber(graphics, missionNumbers, idx + 1, 106 +
                (idx - 12) * (slotW + 16) + 5, 76 + (rowH << 1) + 20, 10,
                10);
        drawStars(
                graphics, GameCanvas.getMissionState(idx + 18 * GameCanvas.selectedScene), 70 + (idx - 12) * (slotW + 16), 76 + rowH * 3 - 33, starSolid, starHollow);
      }
    }
    graphics.drawImage(markIcon, 20, Display.screenHeight - markIcon.getHeight() >> 1, 20);
    Display.drawRegionAnchored(
            graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, Display.screenHeight - markIcon.getHeight() >> 1, Sprite.TRANS_MIRROR);
    drawButton(graphics, 30, 315, 0);
    drawButton(graphics, 554, 315, 1);
  }

  /**
   * Tiles are 87 px apart across and 76 px down. For i = 7 the frame is at 66 + 1 * 87 = 153 and
   * 74 + 1 * 76 = 150.
   */
  public static void drawMissionSelect(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    if (GameCanvas.animAngle % 10 < 5) {
      drawYellowFrame(graphics, 66 + selectedIndex % 6 * 87, 74 + selectedIndex / 6 * 76, 70, 70);
    }
    StoryFlow.drawScene(graphics, (byte) 3);
  }

  /**
   * The cursor wraps over the 18 missions of the chosen scene. Confirm needs a state of 0 or more
   * for the global id selectedIndex + 18 * selectedScene.
   */
  public static void handleMissionInput() {
    if (StoryFlow.updateControls()) return;
    if (HitTester.isHit(arrowRects[0])) {
      selectedIndex = --selectedIndex < 0 ? 17 : selectedIndex;
    } else if (HitTester.isHit(arrowRects[1])) {
      selectedIndex = ++selectedIndex > 17 ? 0 : selectedIndex;
    } else if (HitTester.isHit(bottomButtonRects[0])) {
      GameCanvas.sceneIndex = (byte) selectedIndex;
      if (GameCanvas.getMissionState(selectedIndex + 18 *
              GameCanvas.selectedScene) >= 0) {
        // When findMissionIndex finds the global id, that mission's index goes to sceneCounter and
        // the info panel (22) opens. Otherwise the tank menu (32) opens directly.
        if (GameCanvas.findMissionIndex((short) (GameCanvas.sceneIndex + 18 * GameCanvas.selectedScene)) >= 0) {
          GameCanvas.sceneCounter = GameCanvas.sceneIndex;
          System.out.println(new StringBuffer().append("count_select: ").append(selectedIndex).toString());
          System.out.println(new StringBuffer().append("nextMission: ").append(GameCanvas.sceneCounter).toString());
          GameCanvas.changeScene((byte) 22);
        } else {
          GameCanvas.changeScene((byte) 32);
        }
      } else {
        System.out.println("********\u5c0f\u5173\u672a\u5f00\u542f********");
      }
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 18);
    }
  }

  /**
   * Left column: hero image, name and faction emblem. Middle: four option rows from titlesImage, a
   * sheet of four strips, with rows rowH + 40 apart. Right: two rotated marks that point at the up
   * and down touch areas.
   */
  private static void drawTankMenu() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
    drawVerticalRule(graphics, 200);
    graphics.setColor(2761764);
    graphics.fillRect(205, 5, 235, Display.screenHeight - 5);
    drawVerticalRule(graphics, 435);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    graphics.drawImage(tankImage, 22, 140, 0);
    graphics.drawImage(tankNameBg, 16, 68, 20);
    drawTankNameLabel(graphics, HeroUnit.getHeroId(), 48, 78);
    graphics.setColor(0);
    graphics.fillRect(484, 44, 100, 100);
    drawBlackFrame(graphics, 480, 40, 114, 116);
    drawGroupFrame(
            graphics, HeroUnit.toTier(HeroUnit.getHeroId()), 502, 60);
    int width = titlesImage.getWidth();
    int rowH = titlesImage.getHeight() >> 2;
    int width1 = selectButtonBg.getWidth();
    int startX = Display.screenWidth - width1 >> 1;
    for (int idx = 0; idx < 4; ++idx) {
      graphics.drawImage(selectButtonBg, startX, 65 + (rowH + 40) * idx, 20);
      Display.drawRegion(graphics, 0, rowH * idx, width, rowH, startX + 37, 76 + (rowH + 40) * idx, titlesImage);
    }
    Display.drawRegionAnchored(graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), 284, 16, Sprite.TRANS_ROT90);
    Display.drawRegionAnchored(graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), 284, Display.screenHeight - 60, Sprite.TRANS_ROT270);
    drawButton(graphics, 30, 315, 0);
    drawButton(graphics, 554, 315, 1);
  }

  /**
   * Rows are 63 px apart from y 60, matching the drawn spacing of rowH + 40 when a strip is 23 px
   * tall.
   */
  public static void drawTankMenuScreen(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    if (GameCanvas.animAngle % 10 < 5) {
      drawYellowFrame(graphics, 220, 60 + selectedIndex * 63, 200, 50);
    }
    StoryFlow.drawScene(graphics, (byte) 5);
  }

  /**
   * When StoryFlow is at scene 9 and step 0, only the left button works, and it goes straight to
   * scene 3. Otherwise the up and down areas wrap over the four rows.
   */
  public static void handleTankMenuInput() {
    if (StoryFlow.updateTankMenu()) return;
    if (StoryFlow.getScene() == 9 && StoryFlow.nextStep == 0) {
      if (HitTester.isHit(bottomButtonRects[0])) {
        GameCanvas.changeScene((byte) 3);
      }
    } else if (HitTester.isHit(verticalArrowRects[0])) {
      selectedIndex = --selectedIndex < 0 ? 3 : selectedIndex;
    } else if (HitTester.isHit(verticalArrowRects[1])) {
      selectedIndex = ++selectedIndex > 3 ? 0 : selectedIndex;
    } else if (HitTester.isHit(bottomButtonRects[0])) {
      switch (selectedIndex) {
        case 0:
          // Row 0 opens the tank store with StoryFlow at step 6. Row 2 reloads the CardManager
          // state for the current hero before opening the equipment shop. Row 1 does nothing.
          StoryFlow.setScene((byte) 6);
          GameCanvas.changeScene((byte) 20);
          break;
        case 1:
          break;
        case 2:
          StoryFlow.setScene((byte) 8);
          CardManager.reset();
          CardManager.loadTank(HeroUnit.getHeroId());
          GameCanvas.changeScene((byte) 21);
          break;
        case 3:
          // Converts the local mission index into a global id before scene 3 starts. For
          // selectedScene 2 and index 4 it becomes 40. handleMissionComplete then reads sceneIndex
          // as global.
          GameCanvas.sceneIndex += (byte) (18 * GameCanvas.selectedScene);
          GameCanvas.changeScene((byte) 3);
      }
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 19);
    }
  }

  /**
   * Everything except the tank icons keeps a null test, so those images survive revisits until
   * releaseScreenResources case 20 runs.
   */
  private static void loadPropertyImages() {
    if (wallBg == null) wallBg = Display.loadImage("/ui/bg_wall.png");
    if (propertyBack == null) propertyBack = Display.loadImage("/ui/property_back.png");
    if (propertyFront == null) propertyFront = Display.loadImage("/ui/property_front.png");
    if (goldIcon == null) goldIcon = Display.loadImage("/ui/zi_jinbi.png");
    if (priceTitle == null) priceTitle = Display.loadImage("/ui/zi_jiage.png");
    if (titlesImage == null) titlesImage = Display.loadImage("/ui/titles3.png");
    int length = tankIcons.length;
    for (int idx = 0; idx < length; ++idx) {
      tankIcons[idx] = Display.loadImage(new StringBuffer().append("/ui/tank_").append(idx).append(".png").toString());
    }
    if (unknownTank == null) unknownTank = Display.loadImage("/ui/tank_unkown.png");
    if (deployTitle == null) deployTitle = Display.loadImage("/ui/zi_chuzhan.png");
    if (buyTitle == null) buyTitle = Display.loadImage("/ui/zi_goumai.png");
    if (numberUi == null) numberUi = Display.loadImage("/ui/num_ui.png");
    if (tankNames == null) tankNames = Display.loadImage("/ui/tankNames.png");
    if (noGoldTitle == null) noGoldTitle = Display.loadImage("/ui/zi_nogold.png");
    if (lockIcon == null) lockIcon = Display.loadImage("/ui/lock.png");
    if (unlockTitle == null) unlockTitle = Display.loadImage("/ui/zi_unlock.png");
    if (yesNoLarge == null) yesNoLarge = Display.loadImage("/ui/zi_yesno_large.png");
    if (doneTitle == null) doneTitle = Display.loadImage("/ui/zi_done.png");
    StoryFlow.loadScene((byte) 6, true);
  }

  /**
   * The wall image is drawn at x 8 and again mirrored right after it, filling the bottom. Stat
   * panels and the gold figure are then painted from the current selection.
   */
  private static void drawPropertyScreen() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4342338);
    drawTitleBanner(graphics, 3);
    int width = wallBg.getWidth();
    int height = wallBg.getHeight();
    graphics.drawImage(wallBg, 8, Display.screenHeight - height, 0);
    Display.drawRegionAnchored(graphics, wallBg, 0, 0, width, height, width + 8, Display.screenHeight - height, Sprite.TRANS_MIRROR);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    graphics.drawImage(goldIcon, 505, 94, 0);
    graphics.drawImage(markIcon, 20, 190, 20);
    Display.drawRegionAnchored(
            graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, 190, Sprite.TRANS_MIRROR);
    for (int idx = 0; idx < 3; ++idx) {
      drawStatPanel(idx);
    }
    drawButton(graphics, 554, 315, 1);
  }

  /**
   * Slot state 0 hides the tank and blinks a hint. State 1 shows it locked, with a buy button and
   * a price. State 2 shows it owned, with a deploy button. Then any dialog for subState is drawn,
   * and the StoryFlow overlay last.
   */
  public static void drawTankStore(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    drawTankNameLabel(graphics, GameCanvas.getTankId(selectedIndex), 128, 200);
    byte state;
    switch (state = GameCanvas.getTankState(selectedIndex)) {
      case 0:
        graphics.drawImage(unknownTank, 244, 208, 20);
        if (GameCanvas.animAngle % 20 < 10) {
          Display.setTextColor(16711680, -1);

          Display.drawText(graphics, unlockHints[selectedIndex - 3], Display.screenWidth >> 1, 296, 17);
        }
        break;
      case 1:
        graphics.drawImage(tankIcons[GameCanvas.getTankId(selectedIndex)], 230, 205, 20);
        graphics.drawImage(lockIcon, 305, 250, 20);
        drawButton(graphics, 30, 315, 2);
        break;
      case 2:
        graphics.drawImage(tankIcons[GameCanvas.getTankId(selectedIndex)], 230, 205, 20);
        drawButton(graphics, 30, 315, 4);
        break;
    }
    if (state == 1 && selectedIndex != 9) {
      graphics.drawImage(priceTitle, 133, 233, 0);
      // The price is column 15 of the tank's row in BattleController.tankStats.
      // handleTankStoreInput charges the same value.
      Display.drawNumber(graphics, numberUi, BattleController.tankStats[GameCanvas.getTankId(selectedIndex)][15], 227, 235, 10, 10);
    }
    graphics.setColor(0);
    // Shows the 1-based slot number out of 10.
    graphics.drawString(new StringBuffer().append(selectedIndex + 1).
                    append("/10").toString(), Display.screenWidth >> 1, 330,
            17);
    switch (subState) {
      case 1:
        drawDialog(graphics, 0, 330, 142);
        break;
      case 2:
      case 3:
        drawDialog(graphics, subState, 330, 142);
        break;
      case 4:
        drawDialog(graphics, subState, 420, 240);
    }
    StoryFlow.drawScene(graphics, (byte) 6);
  }

  /**
   * subState 0 browses and opens dialogs. 1 confirms a purchase. 2 reports too little gold. 3
   * confirms deployment. 4 shows the unlock report for a fixed number of frames.
   */
  public static void handleTankStoreInput() {
    if (StoryFlow.updateTankStore()) return;
    switch (subState) {
      case 0:
        if (HitTester.isHit(dialogButtonRects[0])) {
          // The cursor wraps over GameCanvas.tankCount slots, and the stat panel in backBuffer is
          // repainted for the new slot.
          selectedIndex = --selectedIndex < 0 ? GameCanvas.tankCount - 1 : selectedIndex;
          drawStatPanel(0);
        } else if (HitTester.isHit(dialogButtonRects[1])) {
          selectedIndex = ++selectedIndex > GameCanvas.tankCount - 1 ? 0 : selectedIndex;
          drawStatPanel(0);
        } else if (HitTester.isHit(bottomButtonRects[0])) {
          // Confirm opens the buy dialog for a slot in state 1 and the deploy dialog for one in
          // state 2. A hidden slot (state 0) ignores it.
          if (GameCanvas.getTankState(selectedIndex) == 1) {
            subState = 1;
            return;
          }
          if (GameCanvas.getTankState(selectedIndex) == 2) {
            subState = 3;
            return;
          }
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          GameCanvas.changeScene((byte) 32);
        }
        break;
      case 1:
        if (HitTester.isHit(dialogButtonRects[2])) {
          // With enough gold, the price is deducted and the slot marked owned. Otherwise the
          // no-gold dialog opens with optionIndex 1.
          if (GameCanvas.gold >= BattleController.tankStats[GameCanvas.getTankId(selectedIndex)][15]) {
            GameCanvas.gold -= BattleController.tankStats[GameCanvas.getTankId(selectedIndex)][15];
            GameCanvas.setTankState(selectedIndex, (byte) 2);
            // Buying all of slots 6-8 unlocks slot 9; otherwise a bought tank unlocks the one three slots on
            int bought;
            byte unlocked;
            // Example: buying slot 2 while slot 5 is still state 0 or below sets slot 5 to 1 and
            // stores its tank id in selectedItem for the report dialog.
            if ((bought = selectedIndex) != 9 && GameCanvas.getTankState(6) == 2 && GameCanvas.getTankState(7) == 2 && GameCanvas.getTankState(8) == 2) {
              GameCanvas.setTankState(9, (byte) 1);
              unlocked = 9;
              selectedItem = unlocked;
            } else if (bought <= 5 && GameCanvas.getTankState(bought + 3) <= 0) {
              GameCanvas.setTankState(bought + 3, (byte) 1);
              selectedItem = unlocked = GameCanvas.getTankId(bought + 3);
            } else {
              unlocked = -1;
            }
            // A positive unlocked id opens the report (subState 4). Otherwise the store goes back
            // to browsing.
            if (unlocked > 0) {
              subState = 4;
            } else {
              subState = 0;
              optionIndex = 0;
            }
            // Repaints only the gold readout, which now shows the reduced balance.
            drawStatPanel(1);
          } else {
            subState = 2;
            optionIndex = 1;
          }
        } else if (HitTester.isHit(dialogButtonRects[3])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          subState = 0;
          optionIndex = 0;
        }
        break;
      case 2:
        if (HitTester.isHit(dialogButtonRects[2])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(dialogButtonRects[3])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          subState = 0;
          optionIndex = 0;
        }
        break;
      case 3:
        if (HitTester.isHit(dialogButtonRects[2])) {
          // Deploying makes the chosen tank the hero and returns to the tank menu.
          HeroUnit.setHeroId(GameCanvas.getTankId(selectedIndex));
          GameCanvas.changeScene((byte) 32);
        } else if (HitTester.isHit(dialogButtonRects[3])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          subState = 0;
          optionIndex = 0;
        }
        break;
      case 4:
        // scrollOffset counts calls: values 0 to 13 pass, and the 15th call sees 14 and closes the
        // report. The offset goes back to 0 so text screens start clean.
        if (scrollOffset++ > 13) {
          subState = 0;
          optionIndex = 0;
          scrollOffset = 0;
        }
        break;
    }
  }

  /**
   * Panel 0 repaints the emblem and five stat bars for the tank in the current slot. Panel 1
   * repaints the gold figure. Other values draw nothing.
   */
  private static void drawStatPanel(int panel) {
    Graphics graphics = backBuffer.getGraphics();
    switch (panel) {
      case 0:
        graphics.setColor(0);
        graphics.fillRect(44, 30, 100, 100);
        drawBlackFrame(graphics, 40, 26, 108, 108);
        drawGroupFrame(graphics, HeroUnit.toTier(
                GameCanvas.getTankId(selectedIndex)), 59, 40);
        byte tank = GameCanvas.getTankId(selectedIndex);
        int height = propertyFront.getHeight();
        int width = propertyFront.getWidth();
        Display.setTextColor(16776960, -1);
        Display.drawText(graphics, statLabels[0], 190, 81, 20);
        // Each bar shows the front image cropped to stat * width / max, with maxima of 300, 300,
        // 240, 10 and 60. A life of 150 on a 120-px bar gives 60 px.
        int lifeW = BattleController.tankStats[tank][2] * width / 300;
        graphics.drawImage(propertyBack, 222, 84, 0);
        Display.drawRegion(graphics, 0, 0, lifeW, height, 222, 84, propertyFront);
        Display.drawText(graphics, statLabels[1], 190, 99, 0);
        int attackW = BattleController.tankStats[tank][4] * width / 300;
        graphics.drawImage(propertyBack, 222, 102, 0);
        Display.drawRegion(graphics, 0, 0, attackW, height, 222, 102, propertyFront);
        Display.drawText(graphics, statLabels[2], 190, 117, 0);
        int defenseW = BattleController.tankStats[tank][5] * width / 240;
        graphics.drawImage(propertyBack, 222, 120, 0);
        Display.drawRegion(graphics, 0, 0, defenseW, height, 222, 120, propertyFront);
        Display.drawText(graphics, statLabels[3], 336, 81, 0);
        int speedW = BattleController.tankStats[tank][6] * width / 10;
        graphics.drawImage(propertyBack, 368, 84, 0);
        Display.drawRegion(graphics, 0, 0, speedW, height, 368, 84, propertyFront);
        Display.drawText(graphics, statLabels[4], 336, 99, 0);
        int critW = BattleController.tankStats[tank][9] * width / 60;
        graphics.drawImage(propertyBack, 368, 102, 0);
        Display.drawRegion(graphics, 0, 0, critW, height, 368, 102, propertyFront);
        break;
      case 1:
        graphics.setColor(4342338);
        // Clears the old number with the background fill before drawing, so a shorter new value
        // leaves no digits behind.
        graphics.fillRect(548, 95, 82, 15);
        Display.drawNumber(graphics, numberUi, GameCanvas.gold, 630, 95, 10, 10);
    }
  }

  /**
   * Paints the hero image and name, a divider at x 280, the description panel and the card grids
   * from drawDetailPanelAt, and then the two buttons.
   */
  private static void drawEquipShopScreen() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
    drawHorizontalRule(graphics, 54);
    graphics.setColor(2761764);
    graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
    drawHorizontalRule(graphics, 306);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    drawTitleBanner(graphics, 5);
    drawTankNameLabel(graphics, HeroUnit.getHeroId(), 86, 210);
    graphics.drawImage(tankImage, 58, 74, 20);
    graphics.setColor(4472895);
    graphics.drawLine(280, 94, 280, 258);
    for (int idx = 0; idx < 2; ++idx) {
      drawDetailPanelAt(idx);
    }
    graphics.drawImage(markIcon, 20, Display.screenHeight - markIcon.getHeight() >> 1, 20);
    Display.drawRegionAnchored(
            graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), Display.screenWidth - markIcon.getWidth() - 20, Display.screenHeight - markIcon.getHeight() >> 1, Sprite.TRANS_MIRROR);
    drawButton(graphics, 30, 315, 2);
    drawButton(graphics, 554, 315, 1);
  }

  /**
   * In subState 0 the frame follows a 7-column grid of 38-px cells. Index 9, for example, frames
   * 305 + 2 * 38 = 381 and 102 + 38 = 140. subStates 1 and 2 show the buy and no-gold dialogs.
   */
  public static void drawEquipShop(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    switch (subState) {
      case 0:
        if (GameCanvas.animAngle % 10 < 5) {
          drawYellowFrame(graphics, 305 + selectedIndex % 7 * 38, 102 + selectedIndex / 7 * 38, 36, 36);
        }
        break;
      case 1:
        drawDialog(graphics, 1, 330, 142);
        break;
      case 2:
        drawDialog(graphics, 2, 330, 142);
    }
    StoryFlow.drawScene(graphics, (byte) 8);
  }

  /**
   * Cards 0 to 13 wrap. Confirm opens the buy dialog only for a card whose entry in the hero's
   * passiveCardList is below 0; an owned card ignores it.
   */
  public static void handleEquipInput() {
    if (StoryFlow.updateEquipShop()) return;
    switch (subState) {
      case 0:
        if (HitTester.isHit(arrowRects[0])) {
          selectedIndex = --selectedIndex < 0 ? 13 : selectedIndex;
          drawDetailPanelAt(0);
        } else if (HitTester.isHit(arrowRects[1])) {
          selectedIndex = ++selectedIndex > 13 ? 0 : selectedIndex;
          drawDetailPanelAt(0);
        } else if (HitTester.isHit(bottomButtonRects[0])) {
          if (CardManager.passiveCardList[HeroUnit.getHeroId()][selectedIndex] >= 0)
            return;
          subState = 1;
          optionIndex = 1;
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          GameCanvas.changeScene((byte) 32);
        }
        break;
      case 1:
        if (HitTester.isHit(dialogButtonRects[2])) {
          // Price is card value 10. On purchase, the hero's list entry is set to card value 0,
          // which makes it 0 or more and marks the card as owned.
          if (GameCanvas.gold < CardManager.getCardValue(selectedIndex, (byte) 10)) {
            subState = 2;
            optionIndex = 1;
            return;
          }
          GameCanvas.gold -= CardManager.getCardValue(selectedIndex, (byte) 10);
          CardManager.passiveCardList[HeroUnit.getHeroId()][selectedIndex] = (byte) CardManager.getCardValue(selectedIndex, (byte) 0);
          // Repaints both grids and the gold figure so the purchase shows on the next frame.
          drawDetailPanelAt(1);
          subState = 0;
          optionIndex = 0;
          return;
        }
        if (HitTester.isHit(dialogButtonRects[3])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          subState = 0;
          optionIndex = 0;
        }
        break;
      case 2:
        if (HitTester.isHit(dialogButtonRects[2])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(dialogButtonRects[3])) {
          subState = 0;
          optionIndex = 0;
        } else if (HitTester.isHit(bottomButtonRects[1])) {
          subState = 0;
          optionIndex = 0;
        }
    }
  }

  /**
   * Panel 0 repaints the price, name and wrapped description for the selected card. Panel 1
   * repaints the card grid, the owned grid and the gold readout.
   */
  private static void drawDetailPanelAt(int panel) {
    Graphics graphics;
    (graphics = backBuffer.getGraphics()).setFont(Display.font);
    switch (panel) {
      case 0:
        graphics.setColor(2761764);
        graphics.fillRect(16, 247, 262, 56);
        Display.drawText(graphics, "\u4ef7\u683c: ", 120, 247, 20);
        Display.drawNumber(graphics, numberUi, CardManager.getCardValue(
                selectedIndex, (byte) 10), 204, 247, 10, 10);
        Display.drawText(graphics, "\u540d\u79f0: ", 16, 247, 20);
        Display.drawText(graphics, CardManager.getCardText(
                selectedIndex, 0), 50, 247, 20);
        Display.drawText(graphics, "\u8bf4\u660e: ", 16, 261, 20);
        // The description wraps at 240 px and its lines are 14 px apart, starting at y 261.
        String[] ss = Display.wrapText(CardManager.getCardText(
                selectedIndex, 1), 240, 0);
        for (int idx = 0; idx < ss.length; ++idx) {
          Display.drawText(graphics, ss[idx], 50, 261 + idx * 14, 20);
        }
        break;
      case 1:
        graphics.setColor(16476168);
        for (int idx = 0; idx < 14; ++idx) {
          // Card value 1 picks a 30-px column of the passiveIcon sheet. The grid lays out 7 per
          // row, with rows 38 px apart.
          Display.drawRegion(graphics, CardManager.getCardValue(idx, (byte) 1) * 30, 0, 30, 30, 308 + 38 * (idx % 7), 105 + 38 * (idx / 7), passiveIcon);
          graphics.drawRect(308 + 38 * (idx % 7), 105 + 38 * (idx / 7), 30, 30);
          graphics.drawRect(308 + 38 * (idx % 7) + 1, 105 + 38 * (idx / 7) + 1, 28, 28);
          // Cards the hero already owns get the wrongIcon mark in the upper grid.
          if (CardManager.passiveCardList[HeroUnit.getHeroId()][idx] >= 0)
            graphics.drawImage(wrongIcon, 308 + 38 * (idx % 7), 105 + 38 * (idx / 7) + 1, 20);
        }
        graphics.drawImage(skillTitle, 308, 190, 20);
        for (int idx = 0; idx < 14; ++idx) {
          // The lower grid shows owned cards with their icon and unowned ones as gray squares.
          if (CardManager.passiveCardList[HeroUnit.getHeroId()][idx] >= 0) {
            Display.drawRegion(graphics, CardManager.getCardValue(idx, (byte) 1) * 30, 0, 30, 30, 308 + 38 * (idx % 7), 220 + 38 * (idx / 7), passiveIcon);
          } else {
            graphics.setColor(3421236);
            graphics.fillRect(308 + 38 * (idx % 7), 220 + 38 * (idx / 7), 30, 30);
          }
          graphics.setColor(444414);
          graphics.drawRect(308 + 38 * (idx % 7), 220 + 38 * (idx / 7), 30, 30);
          graphics.drawRect(308 + 38 * (idx % 7) + 1, 220 + 38 * (idx / 7) + 1, 28, 28);
        }
        graphics.setColor(2761764);
        graphics.fillRect(470, 70, 164, 26);
        graphics.drawImage(goldIcon, 470, 70, 20);
        Display.drawNumber(graphics, numberUi, GameCanvas.gold, 615, 71, 10, 10);
    }
  }

  /**
   * The slot images reload on each visit. The title sheets are kept if already present.
   */
  private static void loadGiftImages() {
    for (int idx = 0; idx < giftImages.length; ++idx) {
      giftImages[idx] = Display.loadImage(new StringBuffer().append("/ui/libao").append(idx + 1).append(".png").toString());
    }
    if (giftTitle == null) giftTitle = Display.loadImage("/ui/zi8.png");
    if (titlesImage == null) titlesImage = Display.loadImage("/ui/titles3.png");
    if (explainTips == null) explainTips = Display.loadImage("/ui/explainTips.png");
    StoryFlow.loadScene((byte) 7, true);
  }

  /**
   * The frame uses a hand-set offset for each slot, plus 76. subState picks the line of text drawn
   * in the middle. Every case is followed by the StoryFlow overlay.
   */
  public static void drawGiftScreen(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    if (GameCanvas.animAngle % 10 < 5) {
      int x = 0;
      switch (selectedIndex) {
        case 0:
          x = 0;
          break;
        case 1:
          x = 88;
          break;
        case 2:
          x = 188;
          break;
        case 3:
          x = 282;
          break;
        case 4:
          x = 390;
          break;
      }
      drawYellowFrame(graphics, x + 76, 76, 80, 80);
    }
    switch (subState) {
      case 0:
        Display.setTextColor(16776960, -1);
        if (GameCanvas.animAngle % 16 < 8) {
          Display.drawText(graphics, "\u6309\u786e\u5b9a\u952e\u5151\u6362,\u63090\u952e\u8fd4\u56de", Display.screenWidth >> 1, Display.screenHeight - 38, 17);
        }
        break;
      case 1:
        Display.drawText(graphics, rechargeLabels[optionIndex + 2], Display.screenWidth >> 1, 240, 17);
        break;
      case 2:
        graphics.setFont(Display.font);
        graphics.setColor(0);
        Display.drawText(graphics, "\u793c\u5305\u5df2\u83b7\u53d6", 180, 200, 20);
        Display.drawText(graphics, rechargeLabels[4], 228, 305, 17);
        break;
      case 3:
        graphics.setFont(Display.font);
        graphics.setColor(0);
        Display.drawText(graphics, "\u672a\u8fbe\u5230\u6d88\u8d39\u989d\u5ea6", 180, 200, 20);
        Display.drawText(graphics, rechargeLabels[4], 228, 305, 17);
        break;
      case 4:
        graphics.setFont(Display.font);
        graphics.setColor(0);
        Display.drawText(graphics, "\u529f\u80fd\u672a\u5f00\u542f", Display.screenWidth >> 1, 240, 17);
        Display.drawText(graphics, rechargeLabels[4], 228, 305, 17);
        break;
    }
    StoryFlow.drawScene(graphics, (byte) 7);
  }

  /**
   * subState 0 is driven by touch areas, and subStates 1 to 4 by key presses.
   */
  public static void handleExchangeInput() {
    if (StoryFlow.updateExchange()) return;
    switch (subState) {
      case 0:
        if (HitTester.isHit(tankArrowRects[0])) {
          selectedIndex = --selectedIndex < 0 ? 4 : selectedIndex;
          drawExchangeText();
        } else if (HitTester.isHit(tankArrowRects[1])) {
          selectedIndex = ++selectedIndex > 4 ? 0 : selectedIndex;
          drawExchangeText();
        } else if (!HitTester.isHit(bottomButtonRects[0])) {
          if (HitTester.isHit(bottomButtonRects[1])) {
            byte previous;
            // When this screen was opened from the battle (scene 5), the battle flags are cleared
            // and its backdrop repainted before going back.
            if ((previous = GameCanvas.getPreviousScene()) == 5) {
              BattleController.airSupportActive = false;
              GameCanvas.inBackground = false;
              HitChecker.reset();
              BattleController.drawBackdrop();
            }
            GameCanvas.changeScene(previous);
          }
        }
        break;
      case 1:
        if (HitTester.keyPressed(HitTester.keyUp)) {
          optionIndex = --optionIndex < 0 ? 1 : optionIndex;
        } else if (HitTester.keyPressed(HitTester.keyDown)) {
          optionIndex = ++optionIndex > 1 ? 0 : optionIndex;
        } else if (HitTester.keyPressed(HitTester.keyOk)) {
          subState = 0;
        } else if (HitTester.keyPressed(HitTester.keyBack)) {
          subState = 0;
        }
        break;
      case 2:
        if (HitTester.keyPressed(HitTester.keyOk)) {
          // Confirming in subState 2 raises the hero's level by one and flags Billing to save.
          HeroUnit.setLevel((byte) (HeroUnit.getLevel() + 1));
          Billing.pendingSave = true;
          subState = 0;
        }
        break;
      case 3:
        if (HitTester.keyPressed(HitTester.keyOk)) {
          subState = 0;
        }
        break;
      case 4:
        if (HitTester.keyPressed(HitTester.keyOk)) {
          subState = 0;
        }
        break;
    }
  }

  /**
   * Repaints the description panel of the current exchange slot. Slots 0 to 2 add a rate line and
   * start their text at y 255. Slots 3 and 4 start at y 236.
   */
  private static void drawExchangeText() {
    Graphics graphics;
    drawPanelFrame((graphics = backBuffer.getGraphics()), 100, 214, 440, 72);
    if (selectedIndex < 3) {
      Display.setTextColor(-1, -1);
      Display.drawText(graphics, new StringBuffer().append("\u5f53\u524d\u6c47\u7387:  ").append(
              exchangeRates[selectedIndex]).toString(), 110, 235, 0);
    }
    currentText = exchangeDescs[selectedIndex];
    int textY = 255;
    if (selectedIndex == 3 || selectedIndex == 4)
      textY = 236;
    int pages;
    // Estimates lines at 35 characters, adding 2 when the length is not an exact multiple. Only
    // more than 5 lines scroll.
    if ((pages = currentText.length() % 35 == 0 ? currentText.length() / 35 : currentText.length() / 35 + 2) > 5) {
      if (scrollOffset++ > pages * 20 - 100 + 20)
        scrollOffset = -20;
    } else {
      scrollOffset = 0;
    }
    graphics.setClip(110, textY, 430, 100);
    Display.setTextColor(16776960, -1);
    String[] ss = Display.wrapText(currentText, 420, 0);
    for (int idx = 0; idx < ss.length; ++idx) {
      Display.drawText(graphics, ss[idx], 110, textY + idx * 12 - scrollOffset, 20);
    }
    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
  }

  /**
   * Lays out six label strips from winListTitle and places each stat 10 px below the one before,
   * on the strip height.
   */
  private static void drawResultPanel() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
    drawHorizontalRule(graphics, 54);
    graphics.setColor(2761764);
    graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
    drawHorizontalRule(graphics, 306);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    drawTitleBanner(graphics, 6);
    for (int idx = 0; idx < 6; ++idx) {
      Display.drawRegion(graphics, 0, idx * winListTitle.getHeight() / 6, winListTitle.getWidth(), winListTitle.getHeight() / 6, 230, 90 + idx * (winListTitle.getHeight() / 6 + 10), winListTitle);
    }
    int rowH = winListTitle.getHeight() / 6 + 10;
    Display.drawNumber(
            graphics, statNumbers, BattleController.getStats()[0], 370, 90, 10, 10);
    Display.drawNumber(
            graphics, statNumbers, BattleController.getStats()[2], 370, rowH + 90, 10, 10);
    // The check is green when stat 4 is positive and red otherwise.
    Image image = redCheck;
    if (BattleController.getStats()[4] > 0) image = greenCheck;
    graphics.drawImage(image, 357, 90 + (rowH << 1), 0);
    Display.drawNumber(
            graphics, statNumbers, BattleController.getStats()[6], 380, 90 + rowH * 3, 10, 10);
    // At StoryFlow scene 10 the fifth row shows stat 8. Otherwise it shows GameCanvas.score.
    if (StoryFlow.getScene() == 10) {
      Display.drawNumber(
              graphics, statNumbers, BattleController.getStats()[8], 380, 90 + (rowH << 2), 10, 10);
    } else {
      Display.drawNumber(
              graphics, statNumbers, GameCanvas.score, 380, 90 + (rowH << 2), 10, 10);
    }
    Display.drawNumber(
            graphics, statNumbers, BattleController.getStats()[9], 380, 90 + rowH * 5, 10, 10);
    // Stat 7 is the star count that drawStars fills in, out of three.
    drawStars(
            graphics, (byte) BattleController.getStats()[7], 267, 90 + rowH * 6 + 10, largeStarSolid, largeStarHollow);
    // A new record marks both the fourth and the fifth rows.
    if (BattleController.newRecord) {
      graphics.drawImage(newRecordTitle, 400, 90 + rowH * 3 - 6, 0);
      graphics.drawImage(newRecordTitle, 400, 90 + (rowH << 2) - 6, 0);
    }
    drawButton(graphics, 30, 315, 0);
  }

  public static void drawResultScreen(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 0);
    Display.setTextColor(16776960, -1);
    if (GameCanvas.animAngle % 16 < 8) {
      Display.drawText(graphics, "\u6309\u786e\u5b9a\u952e\u524d\u8fdb", Display.screenWidth >> 1, Display.screenHeight - 38, 17);
    }
    StoryFlow.drawScene(graphics, (byte) 10);
  }

  /**
   * Confirm unlocks the next mission, then saves and goes to scene 3, or opens the lottery (28).
   * sceneIndex is read as a global id here.
   */
  public static void handleMissionComplete() {
    if (StoryFlow.updateResults()) return;
    if (HitTester.isHit(bottomButtonRects[0])) {
      System.out.println(new StringBuffer().append("curMission: ").append(GameCanvas.sceneIndex).toString());
      // The final mission has no next one to unlock and sets audioEnabled instead.
      if (GameCanvas.sceneIndex == GameCanvas.missionState.length - 1) {
        GameCanvas.audioEnabled = true;
      } else {
        byte nextMission;
        if (GameCanvas.getMissionState((int) (nextMission = (byte) (GameCanvas.sceneIndex + 1))) < 0) {
          GameCanvas.setMissionState(nextMission, (byte) 0);
          GameCanvas.sceneCounter = nextMission;
          // For example, finishing global 17 in scene 0 gives next 18, and 18 / 18 is 1, not 0, so
          // scene 1 is opened. Within a scene, the scene's state records the next local index.
          if (nextMission / 18 == GameCanvas.selectedScene) {
            GameCanvas.sceneState[GameCanvas.selectedScene] = (byte) (nextMission % 18);
          } else {
            GameCanvas.sceneState[GameCanvas.selectedScene + 1] = 0;
          }
        }
      }
      // The lottery opens when stat 6 is 2750 or more, or when StoryFlow is at scene 11. Otherwise
      // the game saves at once.
      if (BattleController.getStats()[6] < 2750 && StoryFlow.getScene() != 11) {
        GameCanvas.saveGame();
        System.out.println("======save======");
        GameCanvas.changeScene((byte) 3);
      } else {
        GameCanvas.changeScene((byte) 28);
      }
      LevelState.advance();
    }
  }

  /**
   * After the reveal, the chosen card shows its reward, or a no-win message when the reward is 0
   * or less. The reward is read back from BattleController.killCount, where handleLotteryInput
   * stored it.
   */
  public static void drawLottery(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 0);
    if (subState > 0) {
      graphics.drawImage(lotteryBg1, 102 + selectedIndex % 5 * 94, 80 + selectedIndex / 5 * 118, 0);
      int left = 102 + selectedIndex % 5 * 94;
      int y = 80 + selectedIndex / 5 * 118;
      short reward = BattleController.killCount;
      if (reward > 0) {
        graphics.drawImage(rewardTitle, left + 5, y + 62, 0);
        Display.drawNumber(
                graphics, statNumbers, reward, left + 57, y + 65, 10, 10);
        // The number of coin icons grows with the reward, and 250 uses the second icon. Any other
        // value shows only the number.
        switch (reward) {
          case 100:
            graphics.drawImage(lotteryIcon1, left + 17, y + 32, 0);
            break;
          case 150:
            graphics.drawImage(lotteryIcon1, left + 13, y + 30, 0);
            graphics.drawImage(lotteryIcon1, left + 23, y + 40, 0);
            break;
          case 200:
            graphics.drawImage(lotteryIcon1, left + 20 + 5, y + 15 + 2, 0);
            graphics.drawImage(lotteryIcon1, left + 10 + 5, y + 22 + 2, 0);
            graphics.drawImage(lotteryIcon1, left + 5 + 5, y + 29 + 2, 0);
            graphics.drawImage(lotteryIcon1, left + 10 + 5, y + 34 + 2, 0);
            graphics.drawImage(lotteryIcon1, left + 20 + 5, y + 43 + 2, 0);
            break;
          case 250:
            graphics.drawImage(lotteryIcon2, left + 18, y + 34, 0);
            break;
        }
      } else {
        Display.setTextColor(16711680, 16711935);
        Display.drawText(graphics, "\u672a\u4e2d\u5956", left + 10, y + 40, 0);
      }
    }
    switch (subState) {
      case 0:
        if (GameCanvas.animAngle % 10 < 5) {
          drawYellowFrame(graphics, 102 + selectedIndex % 5 * 94, 80 + selectedIndex / 5 * 118, 61, 88);
        }
        drawButton(graphics, 30, 315, 6);
        break;
      case 1:
        drawButton(graphics, 30, 315, 0);
        Display.setTextColor(16776960, -1);
        if (GameCanvas.animAngle % 16 < 8) {
          Display.drawText(graphics, "\u6309\u786e\u5b9a\u952e\u524d\u8fdb", Display.screenWidth >> 1, Display.screenHeight - 38, 17);
        }
        break;
    }
    StoryFlow.drawScene(graphics, (byte) 11);
  }

  /**
   * subState 0 picks one of ten cards, in two rows of five. A confirm rolls the reward, adds it to
   * gold and reveals the card. subState 1 then saves and leaves.
   */
  public static void handleLotteryInput() {
    if (StoryFlow.updateCardSelect()) return;
    switch (subState) {
      case 0:
        if (HitTester.isHit(arrowRects[0])) {
          selectedIndex = --selectedIndex < 0 ? 9 : selectedIndex;
        } else if (HitTester.isHit(arrowRects[1])) {
          selectedIndex = ++selectedIndex > 9 ? 0 : selectedIndex;
        } else if (HitTester.isHit(bottomButtonRects[0])) {
          int roll;
          int reward;
          // A roll of 5 or less gives 250, up to 15 gives 200, up to 60 gives 150, and anything
          // else 100. A roll of 12, for example, pays 200.
          if ((roll = Display.randomInt(100)) <= 5) {
            reward = 250;
          } else if (roll <= 15) {
            reward = 200;
          } else if (roll <= 60) {
            reward = 150;
          } else {
            reward = 100;
          }
          BattleController.killCount = (short) reward;
          GameCanvas.gold += BattleController.killCount;
          subState = 1;
        }
        break;
      case 1:
        if (HitTester.isHit(bottomButtonRects[0])) {
          GameCanvas.saveGame();
          System.out.println("======save======");
          GameCanvas.changeScene((byte) 3);
        }
        break;
    }
  }

  /**
   * Paints three option rows from the pause titles and two rotated marks above and below them.
   */
  private static void drawPauseScreen() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
    drawHorizontalRule(graphics, 54);
    graphics.setColor(2761764);
    graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
    drawHorizontalRule(graphics, 306);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    drawTitleBanner(graphics, 9);
    // The three rows are 50 px apart, matching drawPauseMenu's 106 + 50 * index.
    for (int idx = 0; idx < 3; ++idx) {
      graphics.drawImage(selectButtonBg, Display.screenWidth >> 1, 110 + idx * 50, 17);
      Image title;
      switch (idx) {
        case 0:
          title = continueTitle;
          break;
        case 1:
          title = helpTitle;
          break;
        default:
          title = exitTitle;
      }
      graphics.drawImage(title, Display.screenWidth >> 1, 120 + idx * 50, 17);
    }
    Display.drawRegionAnchored(graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), 284, 60, Sprite.TRANS_ROT90);
    Display.drawRegionAnchored(graphics, markIcon, 0, 0, markIcon.getWidth(), markIcon.getHeight(), 284, Display.screenHeight - 100, Sprite.TRANS_ROT270);
    drawButton(graphics, 30, 315, 0);
    drawButton(graphics, 554, 315, 1);
  }

  /**
   * The frame uses the 50-px row pitch of drawPauseScreen, with no StoryFlow overlay.
   */
  public static void drawPauseMenu(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 0);
    if (GameCanvas.animAngle % 10 < 5) {
      drawYellowFrame(graphics, 220, 106 + selectedIndex * 50, 200, 50);
    }
  }

  /**
   * Up and down wrap over the three rows. The right button always resumes the battle and clears
   * GameCanvas.inBackground.
   */
  public static void handlePauseInput() {
    if (HitTester.isHit(listArrowRects[0])) {
      selectedIndex = --selectedIndex < 0 ? 2 : selectedIndex;
    } else if (HitTester.isHit(listArrowRects[1])) {
      selectedIndex = ++selectedIndex > 2 ? 0 : selectedIndex;
    } else if (HitTester.isHit(bottomButtonRects[0])) {
      // Choice 0 resumes the battle (5), choice 1 opens help (10), and choice 2 goes to scene
      // 3. The background flag is cleared on both the resume and scene-3 paths.
      switch (selectedIndex) {
        case 0:
          GameCanvas.changeScene((byte) 5);
          GameCanvas.inBackground = false;
          break;
        case 1:
          GameCanvas.changeScene((byte) 10);
          break;
        case 2:
          GameCanvas.changeScene((byte) 3);
          GameCanvas.inBackground = false;
      }
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 5);
      GameCanvas.inBackground = false;
    }
  }

  /**
   * Paints the mission text in a black body with a bottom bar. The text comes from getMissionName
   * for the global id sceneIndex + 18 * selectedScene.
   */
  private static void drawMissionInfoPanel() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 0);
    drawHorizontalRule(graphics, 306);
    graphics.setColor(4472895);
    graphics.fillRect(5, 311, Display.screenWidth - 10, 46);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    Display.setTextColor(16776960, -1);
    Display.drawText(graphics, "\u5c0f\u5173\u5361\u8bf4\u660e", Display.screenWidth >> 1, 30, 17);
    currentText = GameCanvas.getMissionName((short) (GameCanvas.sceneIndex + 18 * GameCanvas.selectedScene));
    int textW;
    int lineCount = (textW = Display.screenWidth - 100) / 12;
    int pages;
    // As in drawHelpScreen, but adding 2 lines when the division is not exact. Only more than 20
    // lines scroll.
    if ((pages = (currentText.length() % lineCount == 0) ? currentText.length() / lineCount : currentText.length() / lineCount + 2) > 20) {
      if (scrollOffset++ > pages * 20 - 400 + 20)
        scrollOffset = -20;
    } else {
      scrollOffset = 0;
    }
    graphics.setClip(50, 80, textW, 400);
    Display.setTextColor(16776960, -1);
    String[] ss = Display.wrapText(currentText, textW, 0);
    for (int idx = 0; idx < ss.length; ++idx) {
      Display.drawText(graphics, ss[idx], 50, 80 + idx * 12 - scrollOffset, 20);
    }
    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    drawButton(graphics, 30, 315, 0);
    drawButton(graphics, 554, 315, 1);
    // Loads StoryFlow scene 4 after painting. drawMissionInfo hides the prompt while that scene is
    // active.
    StoryFlow.loadScene((byte) 4, true);
  }

  public static void drawMissionInfo(Graphics graphics) {
    graphics.drawImage(backBuffer, 0, 0, 20);
    StoryFlow.drawScene(graphics, (byte) 4);
    if (StoryFlow.getScene() != 4) {
      Display.setTextColor(16776960, -1);
      if (GameCanvas.animAngle % 16 < 8) {
        Display.drawText(graphics, "\u6309\u786e\u5b9a\u952e\u524d\u8fdb", Display.screenWidth >> 1, Display.screenHeight - 38, 17);
      }
    }
  }

  /**
   * Skipped while StoryFlow's level-info step uses the frame. Left goes on to the tank menu and
   * right back to the mission list.
   */
  public static void handleMissionInfoInput() {
    if (StoryFlow.updateLevelInfo()) return;
    if (HitTester.isHit(bottomButtonRects[0])) {
      GameCanvas.changeScene((byte) 32);
    } else if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 19);
    }
  }

  /**
   * Draws a boxed header with three column labels from listBar, a sheet of three strips, placed
   * 166 px apart.
   */
  private static void drawListScreen() {
    Graphics graphics;
    GameCanvas.fillScreen(graphics = backBuffer.getGraphics(), 4472895);
    drawHorizontalRule(graphics, 54);
    graphics.setColor(2761764);
    graphics.fillRect(5, 59, Display.screenWidth - 10, 247);
    drawHorizontalRule(graphics, 306);
    drawFrameBox(graphics, 0, 0, Display.screenWidth, Display.screenHeight);
    drawTitleBanner(graphics, 8);
    graphics.setColor(6512219);
    graphics.drawRect(110, 78, Display.screenWidth - 220, 23);
    graphics.setColor(0);
    graphics.fillRect(111, 79, Display.screenWidth - 222, 21);
    for (int idx = 0; idx < 3; ++idx) {
      Display.drawRegion(graphics, 0, listBar.getHeight() / 3 * idx, listBar.getWidth(), listBar.getHeight() / 3, 138 + idx * 166, 82, listBar);
    }
    drawButton(graphics, 554, 315, 1);
  }

  public static void drawListOverlay(Graphics graphics) {
    // The whole list layout is repainted into backBuffer on every frame before the copy.
    drawListScreen();
    graphics.drawImage(backBuffer, 0, 0, 20);
  }

  public static void handleListInput() {
    if (HitTester.isHit(bottomButtonRects[1])) {
      GameCanvas.changeScene((byte) 4);
    }
  }

  /**
   * Lines are 14 px apart and start 60 px above the bottom. They rise 2 px per frame inside a clip
   * that leaves 40 px at the top and 80 px at the bottom.
   */
  public static void drawCredits(Graphics graphics) {
    Display.setTextColor(16776960, -1);
    int startX = (Display.screenWidth >> 1) - 25;
    int startY = Display.screenHeight - 60;
    graphics.setClip(0, 40, Display.screenWidth, Display.screenHeight - 120);
    int length = creditLines.length;
    for (int idx = 0; idx < length; ++idx) {
      if (idx != 0 && idx != length - 1) {
        Display.drawText(graphics, creditLines[idx], startX, startY + idx * 14 - scrollOffset, 20);
      } else {
        Display.drawText(graphics, creditLines[idx], Display.screenWidth >> 1, startY + idx * 14 - scrollOffset, 17);
      }
    }
    // Ends after the last line has passed: with 29 lines the limit is 406 + startY - 60. Scene 3
    // is then entered.
    if ((scrollOffset += 2) > creditLines.length * 14 + startY - 60)
      GameCanvas.changeScene((byte) 3);
    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
  }

  public static void idleUpdate() {
  }

  private static void drawLotteryCards(Graphics graphics, int x, int y) {
    for (int col = 0; col < 5; ++col) {
      for (int row = 0; row < 2; ++row) {
        // The cells use the image size plus 33 and 30 px gaps from a fixed origin of 102, 80.
        // drawLottery places its cells at a fixed 94 and 118 px pitch, so the two line up only
        // while the image keeps its size.
        graphics.drawImage(lotteryBg2, 102 + col * (lotteryBg2.getWidth() + 33), 80 + row * (lotteryBg2.getHeight() + 30), 0);
      }
    }
  }

  /**
   * Centers a black box: x = (screenWidth - width) >> 1, which is 155 for width 330 on a 640-px
   * screen. Types 0 to 3 get yes and no buttons 50 px above the bottom edge. Type 4 does not.
   */
  public static void drawDialog(Graphics graphics, int type, int width, int height) {
    int x = Display.screenWidth - width >> 1;
    int y = Display.screenHeight - height >> 1;
    graphics.setColor(0);
    graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
    drawBlackFrame(graphics, x, y, width, height);
    switch (type) {
      case 0:
        graphics.drawImage(yesNoLarge, x + 70, y + 46, 20);
        graphics.drawImage(buyTitle, x + 70 + yesNoLarge.getWidth(), y + 46, 20);
        // The tank name is placed after the yes/no and buy images.
        drawTankNameLabel(graphics, GameCanvas.getTankId(selectedIndex), x + 160, y + 44);
        break;
      case 1:
        graphics.drawImage(yesNoLarge, x + 100, y + 46, 20);
        graphics.drawImage(buyTitle, x + 100 + yesNoLarge.getWidth(), y + 46, 20);
        graphics.drawImage(equipTitle, x + 100 + yesNoLarge.getWidth() + buyTitle.getWidth(), y + 46, 20);
        break;
      case 2:
        graphics.drawImage(noGoldTitle, Display.screenWidth - noGoldTitle.getWidth() >> 1, y + 46, 20);
        break;
      case 3:
        drawTankNameLabel(graphics, GameCanvas.getTankId(selectedIndex), x + 70, y + 44);
        graphics.drawImage(yesNoLarge, x + 196, y + 46, 20);
        graphics.drawImage(deployTitle, x + 196 + yesNoLarge.getWidth(), y + 46, 20);
        break;
      case 4:
        // Type 4 puts the bought tank on the left and the unlocked one (selectedItem) on the
        // right. It returns before the buttons because handleTankStoreInput closes it by counting
        // frames.
        drawTankNameLabel(graphics, GameCanvas.getTankId(selectedIndex), x + 58, y + 35);
        graphics.drawImage(tankIcons[GameCanvas.getTankId(selectedIndex)], x + 25, y + 64, 20);
        graphics.drawImage(buyTitle, x + 74, y + 200, 20);
        graphics.drawImage(doneTitle, x + 74 + buyTitle.getWidth(), y + 200, 20);
        drawTankNameLabel(graphics, selectedItem, x + 254, y + 35);
        graphics.drawImage(tankIcons[selectedItem], x + 224, y + 64, 20);
        graphics.drawImage(doneTitle, x + 270, y + 200, 20);
        graphics.drawImage(unlockTitle, x + 270 + doneTitle.getWidth(), y + 200, 20);
        return;
    }
    drawButton(graphics, x + 20, y + height - 50, 7);
    drawButton(graphics, x + width - 76, y + height - 50, 8);
  }

  /**
   * tankNames holds tankCount equal strips. The argument goes through getTankId, and the result
   * picks the strip.
   */
  private static void drawTankNameLabel(Graphics graphics, int tank, int x, int y) {
    Display.drawRegion(graphics, 0, tankNames.getHeight() / GameCanvas.tankCount * GameCanvas.getTankId(tank), tankNames.getWidth(), tankNames.getHeight() / GameCanvas.tankCount, x, y, tankNames);
  }

  /**
   * Always draws three stars, stepping by the star width + 5. The first `stars` are solid and the
   * rest hollow, so 0 gives three hollow stars and 3 or more gives three solid ones.
   */
  private static void drawStars(Graphics graphics, byte stars, int x, int y, Image solid, Image hollow) {
    int step = solid.getWidth() + 5;
    for (int idx = 0; idx < 3; ++idx) {
      if (idx < stars) {
        graphics.drawImage(solid, x + idx * step, y, 20);
      } else {
        graphics.drawImage(hollow, x + idx * step, y, 20);
      }
    }
  }

  /**
   * groupIcon is split into three equal columns. A group of 3 or more draws nothing.
   */
  private static void drawGroupFrame(Graphics graphics, int group, int x, int y) {
    if (group < 3) {
      Display.drawRegion(graphics, group * (groupIcon.getWidth() / 3), 0, groupIcon.getWidth() / 3, groupIcon.getHeight(), x, y, groupIcon);
    }
  }

  /**
   * Kinds 0 to 8 pick a label and a yellow or red background. The text starts 16 px in, or 23 px
   * for the one-character yes/no kinds 7 and 8, so that they sit centered.
   */
  private static void drawButton(Graphics graphics, int x, int y, int kind) {
    String label = null;
    Image image = null;
    switch (kind) {
      case 0:
        label = "\u786e\u5b9a";
        image = yellowButton;
        break;
      case 1:
        label = "\u8fd4\u56de";
        image = yellowButton;
        break;
      case 2:
        label = "\u8d2d\u4e70";
        image = redButton;
        break;
      case 3:
        label = "\u8df3\u8fc7";
        image = yellowButton;
        break;
      case 4:
        label = "\u51fa\u6218";
        image = redButton;
        break;
      case 5:
        label = "\u5151\u6362";
        image = redButton;
        break;
      case 6:
        label = "\u9009\u62e9";
        image = redButton;
        break;
      case 7:
        label = "\u662f";
        image = yellowButton;
        break;
      case 8:
        label = "\u5426";
        image = yellowButton;
        break;
    }
    int textOffset;
    if (kind < 7) {
      textOffset = 16;
    } else {
      textOffset = 23;
    }
    graphics.drawImage(image, x, y, 20);
    Display.setTextColor(16776960, -1);
    Display.drawText(graphics, label, x + textOffset, y + 8, 20);
  }

  /**
   * Kinds 0 to 2 pair chooseIcon with a title. startX is screenWidth / 2 - titleWidth - 4, so the
   * title starts 4 px right of center and the icon ends before it. Kinds 3 to 5 take strips 0, 1
   * and 2 of the four-strip titlesImage. The other kinds center a single image.
   */
  private static void drawTitleBanner(Graphics graphics, int kind) {
    int x = 0;
    switch (kind) {
      case 0:
        int startX = (Display.screenWidth >> 1) - factionTitle.getWidth() - 4;
        graphics.drawImage(chooseIcon, startX, 20, 20);
        graphics.drawImage(factionTitle, startX + factionTitle.getWidth() + 8, 20, 20);
        break;
      case 1:
        startX = (Display.screenWidth >> 1) - sceneTitle.getWidth() - 4;
        graphics.drawImage(chooseIcon, startX, 20, 20);
        graphics.drawImage(sceneTitle, startX + sceneTitle.getWidth() + 8, 20, 20);
        break;
      case 2:
        startX = (Display.screenWidth >> 1) - missionTitle.getWidth() - 4;
        graphics.drawImage(chooseIcon, startX, 20, 20);
        graphics.drawImage(missionTitle, startX + missionTitle.getWidth() + 8, 20, 20);
        break;
      case 3:
        startX = Display.screenWidth - titlesImage.getWidth() >> 1;
        Display.drawRegion(graphics, 0, 0, titlesImage.getWidth(), titlesImage.getHeight() >> 2, startX, 20, titlesImage);
        break;
      case 4:
        startX = Display.screenWidth - titlesImage.getWidth() >> 1;
        Display.drawRegion(graphics, 0, titlesImage.getHeight() >> 2, titlesImage.getWidth(), titlesImage.getHeight() >> 2, startX, 20, titlesImage);
        break;
      case 5:
        startX = Display.screenWidth - titlesImage.getWidth() >> 1;
        Display.drawRegion(graphics, 0, titlesImage.getHeight() >> 1, titlesImage.getWidth(), titlesImage.getHeight() >> 2, startX, 20, titlesImage);
        break;
      case 6:
        startX = Display.screenWidth - gameListTitle.getWidth() >> 1;
        graphics.drawImage(gameListTitle, startX, 20, 20);
        break;
      case 7:
        startX = Display.screenWidth - lotteryTitle.getWidth() >> 1;
        graphics.drawImage(lotteryTitle, startX, 20, 20);
        break;
      case 8:
        startX = Display.screenWidth - listTitle.getWidth() >> 1;
        graphics.drawImage(listTitle, startX, 20, 20);
        break;
      case 9:
        startX = Display.screenWidth - pauseTitle.getWidth() >> 1;
        graphics.drawImage(pauseTitle, startX, 20, 20);
        break;
      case 10:
        // helpTitle is loaded here because help (scene 10) may be reached before the pause
        // screen has loaded it.
        if (helpTitle == null) helpTitle = Display.loadImage("/ui/zi_help.png");
        startX = Display.screenWidth - helpTitle.getWidth() >> 1;
        graphics.drawImage(helpTitle, startX, 20, 20);
        break;
    }
  }

  /**
   * Five 1-px lines form a bevel from y 5 to screenHeight - 5. drawHorizontalRule uses the same
   * color order across the width.
   */
  private static void drawVerticalRule(Graphics graphics, int x) {
    graphics.setColor(0);
    graphics.drawLine(x, 5, x, Display.screenHeight - 5);
    graphics.setColor(2829348);
    graphics.drawLine(x + 1, 5, x + 1, Display.screenHeight - 5);
    graphics.setColor(6382172);
    graphics.drawLine(x + 2, 5, x + 2, Display.screenHeight - 5);
    graphics.setColor(5197385);
    graphics.drawLine(x + 3, 5, x + 3, Display.screenHeight - 5);
    graphics.setColor(0);
    graphics.drawLine(x + 4, 5, x + 4, Display.screenHeight - 5);
  }

  public static void drawHorizontalRule(Graphics graphics, int y) {
    graphics.setColor(0);
    graphics.drawLine(5, y, Display.screenWidth - 5, y);
    graphics.setColor(2829348);
    graphics.drawLine(5, y + 1, Display.screenWidth - 5, y + 1);
    graphics.setColor(6382172);
    graphics.drawLine(5, y + 2, Display.screenWidth - 5, y + 2);
    graphics.setColor(5197385);
    graphics.drawLine(5, y + 3, Display.screenWidth - 5, y + 3);
    graphics.setColor(0);
    graphics.drawLine(5, y + 4, Display.screenWidth - 5, y + 4);
  }

  /**
   * The body starts 13 px below y, leaving room for the explainTips tab drawn at y, and has four
   * inset outlines.
   */
  private static void drawPanelFrame(Graphics graphics, int x, int y, int w,
                                     int h) {
    graphics.setColor(0);
    graphics.fillRect(x, y + 13, w, h);
    graphics.setColor(6910324);
    graphics.drawRect(x + 1, y + 13 + 1, w - 3, h - 3);
    graphics.setColor(11317683);
    graphics.drawRect(x + 2, y + 13 + 2, w - 5, h - 5);
    graphics.setColor(8358280);
    graphics.drawRect(x + 3, y + 13 + 3, w - 7, h - 7);
    graphics.setColor(5792610);
    graphics.drawRect(x + 4, y + 13 + 4, w - 9, h - 9);
    graphics.drawImage(explainTips, x, y, 20);
    Display.drawText(graphics, "\u8bf4\u660e", x + 20, y + 2, 20);
  }

  /**
   * The two outer outlines and the edge strips use the full screen size. w and h place the right
   * and bottom corners. Green corners go on the left and red on the right, and the bottom pair are
   * flipped copies of the top pair.
   */
  public static void drawFrameBox(Graphics graphics, int x, int y, int w,
                                  int h) {
    int width = cornerGreen.getWidth();
    int height = cornerGreen.getHeight();
    graphics.setColor(0);
    graphics.drawRect(0, 2, Display.screenWidth, Display.screenHeight - 4);
    graphics.drawRect(7, 8, Display.screenWidth - 14, Display.screenHeight - 17);
    graphics.drawImage(cornerGreen, 0, 0, 0);
    graphics.drawImage(cornerRed, w + 0 - width, 0, 0);
    Display.drawRegionAnchored(graphics, cornerGreen, 0, 0, width, height, 0, h + 0 - height,
            Sprite.TRANS_MIRROR_ROT180);
    Display.drawRegionAnchored(graphics, cornerRed, 0, 0, width, height,
            w + 0 - width, h + 0 - height, Sprite.TRANS_MIRROR_ROT180);
    graphics.setColor(6710886);
    // The edge strips fill only the space between the corners, so their length is w or h minus
    // twice the corner size.
    graphics.fillRect(width + 0, 3, w - (width << 1), 5);
    graphics.fillRect(width + 0, h + 0 - 8, w - (width << 1), 5);
    graphics.fillRect(1, height + 0, 6, h - (height << 1));
    graphics.fillRect(w + 0 - 6, height + 0, 5, h - (height << 1));
  }

  /**
   * One corner image is drawn in four orientations, plus 7-px strips between the corners. Callers
   * fill the inside themselves.
   */
  private static void drawBlackFrame(Graphics graphics, int x, int y, int w,
                                     int h) {
    int width = cornerBlack.getWidth();
    int height = cornerBlack.getHeight();
    graphics.drawImage(cornerBlack, x, y, 0);
    Display.drawRegionAnchored(graphics, cornerBlack, 0, 0, width, height,
            x + w - width, y, Sprite.TRANS_MIRROR);
    Display.drawRegionAnchored(graphics, cornerBlack, 0, 0, width, height, x,
            y + h - height, Sprite.TRANS_MIRROR_ROT180);
    Display.drawRegionAnchored(graphics, cornerBlack, 0, 0, width, height,
            x + w - width, y + h - height, Sprite.TRANS_ROT180);
    graphics.setColor(6710886);
    graphics.fillRect(x + width, y + 4, w - (width << 1), 7);
    graphics.fillRect(x + width, y + h - 11, w - (width << 1), 7);
    graphics.fillRect(x + 3, y + height, 7, h - (height << 1));
    graphics.fillRect(x + w - 10, y + height, 7, h - (height << 1));
  }

  /**
   * Only the four corners are drawn, so the selection marker leaves the content underneath
   * visible.
   */
  private static void drawYellowFrame(Graphics graphics, int x, int y, int w,
                                      int h) {
    int width = cornerYellow.getWidth();
    int height = cornerYellow.getHeight();
    graphics.drawImage(cornerYellow, x, y, 20);
    Display.drawRegionAnchored(graphics, cornerYellow, 0, 0, width, height,
            x + w - width, y, Sprite.TRANS_MIRROR);
    Display.drawRegionAnchored(graphics, cornerYellow, 0, 0, width, height, x,
            y + h - height, Sprite.TRANS_MIRROR_ROT180);
    Display.drawRegionAnchored(graphics, cornerYellow, 0, 0, width, height,
            x + w - width, y + h - height, Sprite.TRANS_ROT180);
  }

  /**
   * Always a 31 by 24 box with four outlines. The label is centered assuming 12 px per character,
   * so one character starts at x + 9.
   */
  private static void drawKeyIcon(Graphics graphics, String label, int x, int y,
                                  int w, int h, int style, int textColor) {
    graphics.setColor(0);
    graphics.drawRect(x, y, 31, 24);
    graphics.setColor(6579300);
    graphics.drawRect(x + 1, y + 1, 29, 22);
    graphics.setColor(3421236);
    graphics.drawRect(x + 2, y + 2, 27, 20);
    graphics.setColor(8750469);
    graphics.drawRect(x + 3, y + 3, 25, 18);
    graphics.setColor(0);
    graphics.fillRect(x + 4, y + 4, 24, 17);
    graphics.setColor(-1);
    Display.drawText(graphics, label, x + (31 - label.length() * 12 >> 1), y + 6, 0);
  }

  /**
   * The buffer always sits at x 20 with a 400 by 100 size, and only y comes from the caller. The
   * image is created once and cleared for each new message.
   */
  public static void initTextBox(int x, int y, int w, int h) {
    bufferX = 20;
    bufferY = y;
    bufferWidth = 400;
    bufferHeight = 100;
    if (textBufferImage == null) {
      textBufferImage = Image.createImage(bufferWidth, bufferHeight);
    }
    textBufferImage.getGraphics().setColor(0);
    textBufferImage.getGraphics().fillRect(0, 0, bufferWidth, bufferHeight);
    // State 1 makes the next drawTypedText call clear the text area before typing begins.
    textState = 1;
  }

  /**
   * Copies the buffer and frames it 4 px outside. While typing (state 1 or 2) it shows kind 3 at
   * the right; otherwise it shows kind 0 at the left.
   */
  public static void drawTextBuffer(Graphics graphics) {
    graphics.drawImage(textBufferImage, bufferX, bufferY, 20);
    drawBlackFrame(graphics, bufferX - 4, bufferY - 4, bufferWidth + 8,
            bufferHeight + 8);
    if (textState != 1 && textState != 2) {
      drawButton(graphics, 30, 315, 0);
    } else {
      drawButton(graphics, 554, 315, 3);
    }
  }

  /**
   * Handles at most one character per call, so a message is typed out frame by frame. Callers must
   * pass the same text each time, because the position fields refer to it.
   */
  public static void drawTypedText(String text) {
    Image buffer = textBufferImage;
    int baseColor = 358557;
    int maxLines = 4;
    // Gives 386 px of usable line width, leaving the 10-px margin plus 4 px.
    int maxWidth = bufferWidth - 14;
    int marginX = 10;
    int marginY = 10;
    Graphics graphics = buffer.getGraphics();
    // Finding the end of the text on entry marks the message as finished (state 3) and resets the
    // position and color.
    if (charIndex == text.length()) {
      charIndex = 0;
      lineIndex = 0;
      columnX = 0;
      colorIndex = -1;
      textState = 3;
    }
    switch (textState) {
      case 1:
        if (charIndex == text.length()) {
          charIndex = 0;
          lineIndex = 0;
          columnX = 0;
          textState = 3;
        } else {
          graphics.setColor(0);
          // Clears four lines plus three gaps, 64 + 6 = 70 px tall, so the previous page
          // disappears before typing.
          graphics.fillRect(marginX, marginY, maxWidth, 64 + textLineGap * 3);
          textState = 2;
        }
        break;
      case 2:
        char ch;
        int charWidth = CharWidths.charWidth(ch = text.charAt(charIndex), 12);
        // '$' followed by a digit starts a color run; the next '$' ends it
        if (ch == '$') {
          if (colorIndex == -1) {
            // The digit after '$' becomes a palette index by subtracting 48, so "$2" selects
            // textColors[2].
            colorIndex = (byte) (text.charAt(++charIndex) - 48);
          } else {
            colorIndex = -1;
          }
          // This skips over the marker. An opening "$n" consumes two characters and a closing '$'
          // consumes one, so the character measured here is the first visible one after the
          // marker.
          // A closing '$' may end the message: the next call finishes it.
          if (++charIndex == text.length()) {
            break;
          }
          charWidth = CharWidths.charWidth(ch = text.charAt(charIndex), 12);
        }
        // A newline moves to the next line without drawing anything.
        if (ch == '\n') {
          columnX = 0;
          lineIndex++;
          charIndex++;
        } else if (columnX + charWidth >= maxWidth) {
          // Punctuation may overhang the line end instead of starting the next line
          if (ch == '\uff0c' || ch == '\uff01' || ch == '\u3002' || ch == '\u2026' || ch == '\uff5e'
                  || ch == '\uff0f' || ch == '\u300a' || ch == '\u300b' || ch == '\uff1f'
                  || ch == '\u3001' || ch == '\uff1b' || ch == '\uff1a' || ch == '\uff08'
                  || ch == '\uff09' || ch == '\uff3b' || ch == '\uff3d' || ch == '\u3000'
                  || ch == '\u201c' || ch == '\u201d'
                  || ch == ',' || ch == '!' || ch == ':' || ch == '.' || ch == '/' || ch == '?'
                  || ch == ';' || ch == '~' || ch == '(' || ch == ')' || ch == '[' || ch == ']'
                  || ch == '<' || ch == '>' || ch == ' ' || ch == '-' || ch == '@' || ch == '"'
                  || ch == '_') {
            Display.setTextColor(baseColor, -1);
            Display.drawText(graphics, ch, marginX + columnX, marginY + lineIndex * (12 + textLineGap), 20);
            if (++charIndex == text.length()) {
              charIndex = 0;
              lineIndex = 0;
              columnX = 0;
              textState = 3;
              break;
            }
            // A newline right after an overhanging mark is skipped so that the wrap does not leave
            // an empty line.
            if (text.charAt(charIndex) == '\n') {
              charIndex++;
            }
          }
          // Any character that does not fit and is not punctuation is left for the next call,
          // which draws it at the start of the new line.
          columnX = 0;
          lineIndex++;
        } else {
          // Inside a colored run the palette entry is used; otherwise the base color.
          if (colorIndex != -1) {
            Display.setTextColor(textColors[colorIndex], -1);
          } else {
            Display.setTextColor(baseColor, -1);
          }
          Display.drawText(graphics, ch, marginX + columnX, marginY + lineIndex * (12 + textLineGap), 20);
          charIndex++;
          columnX += charWidth;
        }
        // After the fourth line the page is full: state 0 holds typing until state 1 is set again,
        // which clears the box for the next page.
        if (lineIndex == maxLines) {
          lineIndex = 0;
          textState = 0;
        }
        break;
    }
  }

  /**
   * Rewinds the typing position and color to the start. With true it also drops the buffer image
   * and its placement, so initTextBox must run again before drawing.
   */
  public static void resetText(boolean clearBuffer) {
    charIndex = 0;
    lineIndex = 0;
    columnX = 0;
    colorIndex = -1;
    textState = 0;
    if (!clearBuffer)
      return;
    textBufferImage = null;
    bufferX = 0;
    bufferY = 0;
    bufferWidth = 0;
    bufferHeight = 0;
  }

  public static void startTyping(byte type) {
    // Sets state 1, so the next drawTypedText call clears the box and starts a page.
    textState = 1;
  }

  /**
   * Callers read this to tell typing (1 or 2), a full page (0) and a finished message (3) apart.
   */
  public static byte getTextState() {
    return textState;
  }
}
