/*
 * Runs the game's frame loop and its full-screen drawing as a state machine keyed on the static
 * currentScene byte, which picks both the update handler run() calls each frame and the branch
 * paint() draws. changeScene is the single way to move between scenes: it records the previous
 * scene, releases story and menu resources, initialises the next screen and clears input. Loading
 * scene 3 advances one step per frame through loadStage and picks its step sequence by the scene
 * that came before it. Progress lives in static fields shared with other classes and is saved to,
 * and read back from, record 1 of the "save.dat" record store in one fixed field order.
 */
package unnamed;

import base.MIDletLAN;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Serves two threads: the MIDP event thread calls paint and the key, pointer and show/hide
 * callbacks, while the thread made in start() runs run(); both read the same static scene fields
 * without locking.
 */
public final class GameCanvas extends Canvas implements Runnable { // 游戏画布
	private static MIDletLAN midlet= null; //基础类
	private static Thread gameThread = null; // 游戏线程
	/**
	 * Holds the frame's start timestamp until serviceRepaints returns, then is overwritten with
	 * the frame's elapsed milliseconds for the sleep calculation.
	 */
	private static long lastFrameTime = 0L; // 上一帧时间
	private static long lastUpdateTime = 0L; // 上次画面更新时间
	private long animStartTime = 0L; // 动画开始时间
	private long frameStartTime = 0L; // 帧开始时间
	private byte sceneStep = 0; // 场景步骤
	private long pauseTime = 0L; // 暂停时间
	private long idleTime = 0L; // 闲时间

	public static boolean paused = false; // 暂停标志

	/**
	 * Only read in this class; while false, key and pointer events never reach HitTester.
	 */
	private static boolean inputEnabled = true; // 输入标志
	private static byte currentScene = 0; // 当前场景
	private static byte previousScene = 0; // 上一个场景
	public static int animAngle = 0; // 动画角度
	public static boolean inBackground = false; // 后台标志
	public static boolean isFirstGame = true; // 新游戏标志

	private Image logoImage = null; // Logo图片

	public static int score = 0; // 游戏分数
	public static int gold = 3000; // 游戏中玩家拥有的金币
	/**
	 * Rows are in grid order, not ID order, so a row index and its tank ID differ: row 1 holds
	 * tank ID 3, row 3 holds tank ID 1. newGame sets every state to 0, and selectTank writes 1 and
	 * 2.
	 */
	private static byte[][] tankBuyState = { // 坦克购买状态 {坦克ID, 状态}
			{0, 0}, {3, 0}, {6, 0}, 
			{1, 0}, {4, 0}, {7, 0}, 
			{2, 0}, {5, 0}, {8, 0}, 
			{9, 0}
	}; 										
	/**
	 * Derived from the table, so it is 10 here.
	 */
	public static final byte tankCount = (byte) tankBuyState.length; // 坦克类型数量
	public static boolean audioEnabled;	

	public static byte sceneCounter = 0; // 剧情场景计数器
	public static byte selectedScene = 0; // 选中的场景大关
	public static byte sceneIndex = 0; // 关卡索引

	/**
	 * Both state arrays are written raw by saveGame and read back with exactly these lengths by
	 * loadGame, so resizing either one shifts every later field in an existing save.
	 */
	public static byte[] sceneState = new byte[5]; // 场景大关数组状态
	public static byte[] missionState = new byte[90]; // 每关状态
	/**
	 * Saved as 90 shorts, so it takes 180 bytes of the record.
	 */
	public static short[] missionScore = new short[90]; // 关卡分数
	private byte logoIndex = 0; // LOGO索引
	/**
	 * Starts at 0, so the first logo-scene frame already counts as timed out and loads the first
	 * logo at once.
	 */
	private long[] logoStartTime = new long[1]; // Logo开始时间
	/**
	 * Doubles as the percentage drawn in scene 3; it steps 0, 10, ... 90, then 92, 94, 96, 98,
	 * 100.
	 */
	private static short loadStage = 0; // 加载阶段
	/**
	 * Stays null until startup load step 92, so findMissionIndex and getMissionName must not run
	 * before then.
	 */
	private static String[][] missionInfo = null; // 关卡信息
	public static Hashtable imageCache = new Hashtable(); // 图片缓存字典
	public static Hashtable dataCache = new Hashtable(); // 数据缓存字典
	/**
	 * Counts frames in scene 34 and is drawn there as the percentage; it reaches at most 64 on
	 * screen, because on the 65th frame it is reset and the scene changes before repainting.
	 */
	private static int loadDataCounter = 0; // 加载数据计数器
	private static int loadPhase = 0; // 加载阶段

	/**
	 * Fixes the logical screen at 640x360 before anything draws, loads the font once (guarded by
	 * FontLoader.loaded), only prints a font I/O failure and carries on, and enters logo scene 2
	 * before start() runs the loop.
	 */
	public GameCanvas(MIDletLAN midlet) { // 构造函数
		this.setFullScreenMode(true); // 设置全屏模式
		GameCanvas.midlet = midlet; // 设置游戏主类
		Display.screenWidth = 640; // 设置屏幕宽度
		Display.screenHeight = 360; // 设置屏幕高度
		try{
			if(!FontLoader.loaded)
				FontLoader.load("/systemData/Font12.dat");
		} catch (IOException e) {
			e.printStackTrace();
		}
		changeScene((byte) 2); // 切换到LOGO场景
	}

  // 重置场景状态
  private static void resetSceneState() {
    if (isFirstGame) {
      int indexer = missionState.length;

      for (int i = 0; i < indexer; ++i)
        missionState[i] = -1;

      missionState[0] = 0;
      indexer = sceneState.length;

      for (int i = 0; i < indexer; ++i)
        sceneState[i] = -1;

      sceneState[0] = 0;
    }

  }
  // 设置特定关卡状态
  public static void setMissionState(int missionIndex, byte missionStateValue) {
    if (missionIndex >= missionState.length) {
      new Exception("\u5173\u5361ID\u8d8a\u754c");
    }

    missionState[missionIndex] = missionStateValue;
  }
  // 获取特定关卡状态
  public static byte getMissionState(int missionIndex) {
    if (missionIndex >= missionState.length) {
      new Exception("\u5173\u5361ID\u8d8a\u754c");
    }

    return missionState[missionIndex];
  }
  // 切换场景
  public static void changeScene(byte sceneId) {
    // previousScene must be saved before currentScene is overwritten, because scene 3 chooses its
    // load sequence from it.
    previousScene = currentScene; // 保存当前场景为上一个场景
    currentScene = sceneId; // 设置当前场景为指定场景
    animAngle = 0; // 重置动画角度
    StoryFlow.releaseAssets(); //释放剧情动画资源
    MenuScreens.releaseScreenResources(); // 释放当前屏幕资源
    MenuScreens.initScreen(); // 初始化新屏幕
    HitTester.clear(); // 重置输入状态
  }
  // 获取当前场景
  public static byte getCurrentScene() {
    return currentScene;
  }
  // 获取上一个场景
  public static byte getPreviousScene() {
    return previousScene;
  }
  // 设置坦克状态
  public static void setTankState(int tankIndex, byte tankStateValue) {
    tankBuyState[tankIndex][1] = tankStateValue;
  }
   // 获取坦克状态
  public static byte getTankState(int tankIndex) {
    return tankBuyState[tankIndex][1];
  }
  // 获取坦克ID
  public static byte getTankId(int tankIndex) {
    return tankBuyState[tankIndex][0];
  }
  // 选择坦克
  public static void selectTank(int tankIndex){
	  for(int i = 0; i <3 ; i++){
		  if(i == tankIndex)
			  tankBuyState[i][1] = 2;
		  else
			  tankBuyState[i][1] = 1;
	  }
	  tankBuyState[tankIndex+3][1] = 1;
  }

  protected final void keyPressed(int keyCode) {	//按键按下响应
	  // Key code -10 is dropped before the input flag is even checked, in both key callbacks.
	  if(-10 == keyCode)
		  return;
	  if (inputEnabled) //如果输入允许
		  HitTester.onKeyPressed(keyCode); //响应按键按下
  }

  protected final void keyReleased(int keyCode) {	//按键释放响应
	  if(-10 == keyCode)
		  return;
	  if (inputEnabled) //如果输入允许
		  HitTester.onKeyReleased(keyCode); //响应按键释放
  }

  protected final void pointerPressed(int x, int y) { //指针按下事件
	  if (inputEnabled) //如果输入允许
		  HitTester.onPointerPressed(x, y); // 响应指针按下
  }
  protected final void pointerReleased(int x, int y) {	//指针释放事件
     if (inputEnabled) //如果输入允许
       HitTester.onPointerReleased(x, y); // 响应指针释放
  }

  /**
   * Going to the background during scene 5 switches to pause menu 24, except while the story scene
   * is 9 or 10; showNotify does not switch back, so the player resumes from the pause menu.
   */
  public final void hideNotify() {	//屏幕隐藏时调用
	  inBackground = true;  //进入后台
	  if((currentScene == 5)
			  && StoryFlow.getScene()!=9
			  && StoryFlow.getScene()!=10)	//如果在游戏场景且不在剧情动画场景
		  changeScene((byte) 24); //切换到暂停菜单
	  HitTester.clear(); //清空按键
  }

  protected final void showNotify() {	//屏幕显示时调用
	  inBackground = false; //退出后台
	  HitTester.clear(); //清空按键
  }

  /**
   * setClip replaces any clip left by earlier drawing, so the fill always covers the whole logical
   * screen.
   */
  public static void fillScreen(Graphics g, int color) { //填充屏幕
    g.setClip(0, 0, Display.screenWidth, Display.screenHeight); //设置裁剪区域
    g.setColor(color); //设置颜色
    g.fillRect(0, 0, Display.screenWidth, Display.screenHeight); //填充矩形
  }

   // 绘制画布
  protected final void paint(Graphics g) {
    fillScreen(g, 0); //清屏,涂黑
    g.setFont(Display.font); //设置字体
    switch(currentScene)
    {
	    case -1: //声音设置场景
	    {
	      g.setColor(0); //设置颜色
	      g.fillRect(0, 0, Display.screenWidth, Display.screenHeight); //涂黑背景
	      Display.setTextColor(2474941, -1); //设置文字颜色
	      // Anchor 17 equals Graphics.HCENTER|Graphics.TOP (1+16).
	      Display.drawText(g, "是否开启声音？", Display.screenWidth >> 1, (Display.screenHeight >> 1) - 20, 17); //绘制提示
	      Display.drawText(g, "是", 0, Display.screenHeight - 12 - 2, 0); //绘制左按钮
	      Display.drawText(g, "否", Display.screenWidth - 12, Display.screenHeight - 12 - 2, 0); //绘制右按钮
	    }
	    break;

	    case 1:
	      break;

	    case 2: //企业LOGO场景
	    {
	      fillScreen(g, 16777215); //白色背景
	      if (logoImage != null) {
	        g.drawImage(logoImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.VCENTER|Graphics.HCENTER); //绘制LOGO
	      }

	    }
	    break;

	    case 3: //加载场景
	    {
	      Display.setTextColor(358557, -1); //设置文字颜色
	      // The escaped prefix is followed by loadStage and a percent sign, so the shown number is
	      // the current load step.
	      Display.drawText(g, new StringBuffer("\u8bfb\u53d6\u4e2d......").append
	    		  (loadStage).append("%").toString(), Display.screenWidth >> 1, Display.screenHeight - 38, 17 //绘制进度
	    		  );
	    }
	    break;

	    case 4: //主菜单场景
	    {
	      MenuScreens.drawOptionOverlay(g); //绘制主菜单
	    }
	    break;

	    // Scenes 5, 13 and 14 share battle drawing; while the story scene is 9, paintPaused is
	    // drawn instead, matching the split in run().
	    case 5: //游戏场景
	    case 13:
	    case 14:
	    {
	      if (StoryFlow.getScene() == 9) { //如果是演示
	        BattleController.getInstance().paintPaused(g); //绘制演示
	      }
	      else {
	        BattleController.getInstance().paint(g); //绘制游戏
	      }
	    }
	    break;

	    case 7:
	      break;

	    case 8:// 坦克介绍
	      MenuScreens.drawListOverlay(g);
	      break;

	    case 9:
	      break;

	    case 10:// 兵种介绍
	    	MenuScreens.drawHelpScreen(g);
	    	break;

	    case 15:// 关于
	    	MenuScreens.drawResultScreen(g);
	    	break;

	    case 16:	//结束菜单
	    	MenuScreens.drawCredits(g);
	    	break;

	    case 17:
	    	MenuScreens.drawFactionScreen(g);
	    	break;

	    case 18: //道具菜单场景
	    	MenuScreens.drawSceneSelect(g);
	    	break;

	    case 19://关卡选择
	    	MenuScreens.drawMissionSelect(g);
	    	break;

	    case 20://道具列表
	    	MenuScreens.drawTankStore(g);
	    	break;

	    case 21://选项菜单
	    	MenuScreens.drawEquipShop(g);
	    	break;

	    case 22:
	    	MenuScreens.drawMissionInfo(g);
	    	break;

	    case 24: //暂停菜单场景
	    	MenuScreens.drawPauseMenu(g);
	    	break;

	    case 28:
	    	MenuScreens.drawLottery(g);
	    	break;

	    case 29:
	      break;

	    case 30:
	      break;

	    case 31: //商店场景
	    	MenuScreens.drawIntro(g);
	    	break;
	    	
	    case 32: //赌博商店场景
	    	MenuScreens.drawTankMenuScreen(g);
	    	break;
	    	
	    case 33://赌博菜单场景
	    	MenuScreens.drawGiftScreen(g);
	    	break;

	    case 34: //存档加载场景
	    {
	      Display.setTextColor(358557, -1); //设置文字颜色
	      Display.drawText(g, new StringBuffer("\u8bfb\u53d6\u4e2d......").append
	    		  (loadDataCounter).append("%").toString(), Display.screenWidth >> 1, Display.screenHeight - 38, 17 //绘制进度
	    		  );
	    }
	    break;

	    default:
	      break;
    }
  }

  /**
   * Deletes the whole save store; a failure (for example when no store exists yet) is only
   * printed. It then resets the in-memory fields, and nothing reaches storage until saveGame runs.
   */
  public static void newGame() {
    try {
    	RecordStore.deleteRecordStore("save.dat"); //删除记录
    }
    catch (Exception ex4) {
    	ex4.printStackTrace();
    }
    // Must be set before resetSceneState, which does nothing while isFirstGame is false.
    isFirstGame = true; //是新游戏
    score = 0; // 重置所有数据
    gold = 3000;
    
    int indexer = tankBuyState.length; //坦克数量
    for (int i = 0; i < indexer; ++i)
      tankBuyState[i][1] = 0; //重置坦克状态
    sceneCounter = 0; //重置剧情场景计数器

    resetSceneState(); //重置场景状态

    indexer = missionScore.length; //关卡数量
    for (int j = 0; j < indexer; ++j)
      missionScore[j] = 0; // 重置关卡分数

    CardManager.resetCards(); // 卡片初始化
    StoryFlow.reset(); //重置剧情场景
  }

  /**
   * The write order is the record format and must mirror loadGame field for field: "start",
   * boolean, two ints, a short, two hero bytes, 20 tank bytes, 5 scene bytes, 90 mission bytes, 90
   * shorts, card data, story data, then "end".
   */
  public static void saveGame() {
    ByteArrayOutputStream bout = null; //内存输出流
    DataOutputStream dout = null; //数据输出流
    RecordStore rs = null; //记录存储
    byte[] record = null; //记录数据
    try {
      rs = RecordStore.openRecordStore("save.dat", true); //打开记录存储
      bout = new ByteArrayOutputStream(); //内存输出流
      dout = new DataOutputStream(bout); //数据输出流
      dout.writeUTF("start"); // 特殊标志
      dout.writeBoolean(isFirstGame); //写入新游戏标志
      dout.writeInt(score); //写入分数
      dout.writeInt(gold); //写入金币
      // writeShort keeps only the low 16 bits; loadGame reads them back as a signed short in
      // -32768..32767.
      dout.writeShort(Billing.spentAmount); //写入玩家消费金额

      dout.writeByte(HeroUnit.getLevel()); //写入坦克生命上限
      dout.writeByte(HeroUnit.getHeroId()); //写入当前使用的坦克ID

      int indexer = tankBuyState.length;
      for (int i = 0; i < indexer; ++i)
        dout.write(tankBuyState[i]); //写入坦克状态

      dout.write(sceneState); //写入场景大关

      dout.write(missionState); //写入关卡状态

      indexer = missionScore.length;
      for (int i = 0; i < indexer; ++i)
        dout.writeShort(missionScore[i]); //写入关卡分数

      // loadGame reads activeCardList one byte per entry and passiveCardList row by row, so these
      // writers must produce exactly that layout for the two sides to line up.
      CardManager.getInstance().writeActiveCards(dout);

      CardManager.getInstance().writePassiveCards(dout); //写入卡片数据
      StoryFlow.save(dout); //写入剧情数据

      dout.writeUTF("end"); //结束标志

      record = bout.toByteArray(); //获取数据
      // Only record 1 is used: the first save adds it (record IDs in a new store start at 1), and
      // later saves replace it.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(record, 0, record.length); //添加记录
 System.out.println("rs.getNumRecords()=="+rs.getNumRecords());
      }
      else {
      rs.setRecord(1, record, 0, record.length); //设置记录
 System.out.println("存档替换!rs.getNumRecords()=="+rs.getNumRecords());
      }

      bout.close(); //关闭输出流
      dout.close();
    }
    catch (Exception ex) {
    ex.printStackTrace();
    }
    finally {
      // A failed write must not leave the store open: newGame could not delete it.
      try {
        if (rs != null) rs.closeRecordStore(); //关闭记录存储
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    //输出存档数据
    System.out.println("==save done!==");
    System.out.println("isFirstGame=="+isFirstGame);
    System.out.println("score=="+score);
    System.out.println("Gold=="+gold);
    System.out.println("玩家消费金额=="+Billing.spentAmount);
    System.out.println("坦克的生命上限=="+HeroUnit.getLevel());
    System.out.println("当前使用的坦克ID=="+HeroUnit.getHeroId());
    System.out.println("--tankBuyState--");
    for(int i=0;i<tankBuyState.length;i++){
    	for(int j=0;j<tankBuyState[i].length;j++){
    		System.out.print("**"+tankBuyState[i][j]);
    	}
    	System.out.println();
    }
    System.out.println("--sceneState--");
    for(int i=0;i<sceneState.length;i++){
		System.out.print("**"+sceneState[i]);
    }
    System.out.println();
    System.out.println("--missionState--");
    for(int i=0;i<missionState.length;i++){
		System.out.print("**"+missionState[i]);
    }
    System.out.println();
    System.out.println("--MaxMission--");
    System.out.println("--missionScore--");
    for(int i=0;i<missionScore.length;i++){
		System.out.print("**"+missionScore[i]);
    }
    System.out.println();
    System.out.println("--activeCardList--");
    for(int i=0;i<CardManager.activeCardList.length;i++){
		System.out.print("**"+CardManager.activeCardList[i]);
    }
    System.out.println();
    System.out.println("--passiveCardList--");
    for(int i=0;i<CardManager.passiveCardList.length;i++){
		for(int j=0;j<CardManager.passiveCardList[i].length;j++){
			System.out.print("**"+CardManager.passiveCardList[i][j]);
		}
		System.out.println();
	}
  }
  /**
   * 读取游戏数据
   */
  private static void loadGame() {
    ByteArrayInputStream bin = null;
    DataInputStream din = null;
    RecordStore rs = null;
    byte[] record = null;

    try {
    	rs = RecordStore.openRecordStore("save.dat", false);
System.out.println("rs.getNumRecords()=="+rs.getNumRecords());
      if (rs.getNumRecords() == 0) {
        rs.closeRecordStore();
    System.out.println("==no save!==");
        return;
      }

      record = rs.getRecord(1);

      bin = new ByteArrayInputStream(record);
      din = new DataInputStream(bin);
      record = null;

      // A record that does not begin with "start" is ignored before any field changes.
      if (!din.readUTF().equals("start")) {
        return;
      }

      isFirstGame=din.readBoolean(); // 读取新游戏标志
      score=( din.readInt());
      gold=( din.readInt());
      Billing.spentAmount=din.readShort();

      HeroUnit.setLevel(din.readByte()); // 读取坦克生命上限
      HeroUnit.setHeroId(din.readByte()); // 读取当前使用的坦克ID

      int indexer = tankBuyState.length;
      // Each read fills a whole row, ID and state, in the order saveGame wrote them.
      for (int i = 0; i < indexer; ++i)
        din.read(tankBuyState[i]); //读取坦克状态

     din.read(sceneState); //读取场景大关

      din.read(missionState);

      indexer = missionScore.length;
      for (int i = 0; i < indexer; ++i)
        missionScore[i] = din.readShort(); //读取关卡分数

      indexer = CardManager.activeCardList.length;
      for (int i = 0; i < indexer; ++i)
        CardManager.activeCardList[i] = din.readByte(); // 读取主动卡片列表

      indexer = CardManager.passiveCardList.length;
      for (int i = 0; i < indexer; ++i)
        din.read(CardManager.passiveCardList[i]); // 读取被动卡片列表

      // StoryFlow.load must consume exactly what StoryFlow.save wrote, or the "end" check reads
      // misaligned bytes.
      StoryFlow.load(din);

      // The end marker is only logged; a mismatch does not undo the values already read.
      if (din.readUTF().equals("end")) {
        // 加载完成
        System.out.println("loadComplete!");
      }
      din.close();
      bin.close();
      rs.closeRecordStore();
    }
    catch (Exception ex) {
    // An exception partway through leaves the fields read so far changed and the rest as they
    // were.
    ex.printStackTrace();
    }
    //读档后显示储存数据
    System.out.println("==load done!==");
    System.out.println("isFirstGame=="+isFirstGame);
    System.out.println("score=="+score);
    System.out.println("Gold=="+gold);
    System.out.println("玩家消费金额=="+Billing.spentAmount);
    System.out.println("坦克的生命上限=="+HeroUnit.getLevel());
    System.out.println("当前使用的坦克ID=="+HeroUnit.getHeroId());
    System.out.println("--tankBuyState--");
    for(int i=0;i<tankBuyState.length;i++){
    	for(int j=0;j<tankBuyState[i].length;j++){
    		System.out.print("**"+tankBuyState[i][j]);
    	}
    	System.out.println();
    }
    System.out.println("--sceneState--");
    for(int i=0;i<sceneState.length;i++){
		System.out.print("**"+sceneState[i]);
    }
    System.out.println();
    System.out.println("--missionState--");
    for(int i=0;i<missionState.length;i++){
		System.out.print("**"+missionState[i]);
    }
    System.out.println();
    System.out.println("--missionScore--");
    for(int i=0;i<missionScore.length;i++){
		System.out.print("**"+missionScore[i]);
    }
    System.out.println();
    System.out.println("--activeCardList--");
    for(int i=0;i<CardManager.activeCardList.length;i++){
		System.out.print("**"+CardManager.activeCardList[i]);
    }
    System.out.println();
    System.out.println("--passiveCardList--");
    for(int i=0;i<CardManager.passiveCardList.length;i++){
		for(int j=0;j<CardManager.passiveCardList[i].length;j++){
			System.out.print("**"+CardManager.passiveCardList[i][j]);
		}
		System.out.println();
	}
  }
  /**
   * 根据关卡ID查找在表格中的索引值,找不到返回-1
   */
  public static short findMissionIndex(short missionId) {
    for (short i = 0; i < missionInfo.length; i++) {
      if (Integer.parseInt(missionInfo[i][0]) == missionId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 根据关卡ID获取关卡名称,找不到返回空串
   */
  public static String getMissionName(short missionId) {
    String missionName = "";

    for (short i = 0; i < missionInfo.length; i++) {
      if (Integer.parseInt(missionInfo[i][0]) == missionId) {
        missionName = missionInfo[i][1];
        break;
      }
    }

    return missionName;
  }

  /**
   * After stop() the field is null, so a new Thread is made; calling start twice with no stop
   * between calls start on the same Thread, which throws IllegalThreadStateException.
   */
  public final void start() {
    if (gameThread == null)
      gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Loops while this thread is still gameThread, so stop(), or a new thread replacing it, ends it
   * after the current frame. Each frame updates input, runs the scene's logic, repaints
   * synchronously, then sleeps out the rest of an 80 ms frame (about 12.5 frames per second).
   */
  public final void run() {
	  while (Thread.currentThread() == gameThread) {	//运行时
		  frameStartTime=lastFrameTime=System.currentTimeMillis();	//记录帧开始时间
	    // Polled before the scene logic, so keyPressed checks in the handlers see this frame's
	    // input.
	    HitTester.update();  // 更新输入
	    switch (currentScene) {// 根据当前场景来执行不同的逻辑

	      // Either soft key leads to logo scene 2; this code sets no sound flag for either choice.
	      case -1 : // 声音选择场景，玩家通过按键选择是否开启游戏声音
	      {
	        if (HitTester.keyPressed(HitTester.leftSoftKey)) {
	          changeScene((byte) 2);
	          break;
	        }
	        if (HitTester.keyPressed(HitTester.rightSoftKey)) {
	          changeScene((byte) 2);
	        }

	      }
	      break;

	      case 2 : { // 公司标志场景
	        // Index 0 and 1 give 1000 ms, index 2 gives 3000 ms. Trace: the first frame loads
	        // logo_0 and sets the index to 1; 1000 ms later logo_1 loads and the index becomes 2;
	        // 3000 ms after that the scene changes to 3. So logo_0 shows for 1 s and logo_1 for 3
	        // s.
	        int duration = (logoIndex == 0) ? 1000 : (logoIndex == 1) ? 1000 : 3000;

	        boolean timeOut = logoStartTime[0] + duration <= System.
	                           currentTimeMillis();
	        if (timeOut) {
	          logoStartTime[0] = 0L;
	        }

	        if (timeOut) {
	          if (logoIndex < 2) {
	            logoStartTime[0] = System.currentTimeMillis();
	            logoImage = Display.loadImage("/ui/logo_" + logoIndex + ".png");
	            ++logoIndex;
	          }
	          else {
	            logoImage = null;
	            // Resetting the index lets a later visit to scene 2 replay both logos.
	            logoIndex = 0;
	            changeScene((byte) 3);
	          }
	        }
	      }
	      break;

	      case 3 : { //加载场景 根据前一个场景分步加载

	        // The step sequence depends on where loading was entered from; any other previous
	        // scene runs no step, and scene 3 stays as it is.
	        switch (previousScene) {
	          case 2 :
	          case 34 :
	          {
	            switch (loadStage) {
	              case 0: {
	                CardManager.getInstance(); //卡片初始化
	                CardManager.loadCards();
	                // The save is read before step 90's resetSceneState, which is what lets a
	                // loaded isFirstGame decide whether states are reset.
	                loadGame(); //读取存档
	                loadStage = 10;
	              }
	              break;
	              case 10:
	                loadStage = 20;
	                break;
	              case 20:
	                loadStage = 30;break;
	              case 30:
	                loadStage = 40;break;
	              case 40:
	                loadStage = 50;break;
	              case 50:
	                loadStage = 60;break;
	              case 60:
	                loadStage = 70;break;
	              case 70: {
	                MenuScreens.loadCommonImages();
	                loadStage = 80;
	              }
	              break;
	              case 80:
	                BattleController.getInstance();
	                BattleController.loadRoleData();
	                loadStage = 90;
	                break;
	              case 90:
	                resetSceneState(); //重置场景状态
	                loadStage = 92;
	                break;
	              case 92:
	                missionInfo = Display.loadStringTable("/systemData/missionInfo.dat"); //关卡信息
	                loadStage = 94;
	                break;
	              case 94:
	                loadStage = 96;break;
	              case 96:
	                loadStage = 98;break;
	              case 98:
	                loadStage = 100;break;
	              case 100:
	                changeScene((byte) 4); //切换到主菜单
	                // Reset so that the next visit to scene 3 starts at step 0.
	                loadStage = 0;
	                break;
	              default:
	                break;
	            }
	          }
	          break;
	          case 13:
	          case 15:
	          case 16:
	          case 24:
	          case 28: {
	            // Used when leaving battle, result or pause screens: script flags and battle
	            // tables are cleared and scripts reloaded before the card info and battle reset.
	            switch (loadStage) {
	              case 0: {
	                ScriptEngine.scriptActive = false;
	                ScriptEngine.scriptWaiting = false;
	                BattleController.primaryTable.clear(); //清除关卡物品缓存
	                BattleController.secondaryTable.clear(); //清除关卡数据缓存
	                ScriptEngine.loadScripts(); //关卡脚本
	                loadStage = 10;
	              }
	              break;
	              case 10:
	                loadStage = 20;
	                break;
	              case 20:
	                loadStage = 30;
	                break;
	              case 30: {
	                CardManager.getInstance().loadCardInfo(); //卡片信息读取
	                loadStage = 40;
	              }
	              break;
	              case 40: {
	                sceneIndex = 0;
	                BattleController.getInstance().reset(); // 重置关卡数据
	                loadStage = 50;
	              }
	              break;
	              case 50: {
	                BattleController.airSupportActive=false;
	                inBackground = false;
	                BattleController.releaseImages();
	                loadStage = 60;
	              }
	              break;
	              case 60: {
	                MenuScreens.loadCommonImages();
	                loadStage = 70;
	              }
	              break;
	              case 70:
	                loadStage = 80;
	                break;
	              case 80:
	                loadStage = 90;
	                break;
	              case 90:
	                loadStage = 92;
	                break;
	              case 92:
	                loadStage = 94;
	                break;
	              case 94:
	                loadStage = 96;
	                break;
	              case 96:
	                loadStage = 98;
	                break;
	              case 98:
	                loadStage = 100;
	                break;
	              case 100: {
	                System.gc(); //垃圾回收
	                // Returning from pause menu 24 goes to the main menu; every other source goes
	                // to mission select 19, where the cursor starts at sceneCounter % 18
	                // (sceneCounter 20 gives 2) unless the story scene is 5.
	                if(previousScene != 24) {	//如果不是暂停菜单
		                changeScene((byte) 19); //切换到关卡选择
		                if(StoryFlow.getScene() != 5)
		                	MenuScreens.selectedIndex=sceneCounter%18; // 18为关卡选择的选项数
	                }
	                else
	                	changeScene((byte) 4);
	                loadStage = 0;
	              }
	              break;
	              default:
	                break;
	            }
	          }
	          break;

	          case 21 :
	          case 32: { //进入关卡前的加载
	            // Loading before a battle: caches are emptied at step 0, the stage is built at
	            // step 90 (a custom stage when the story scene is 9, otherwise stage sceneIndex),
	            // and cards are prepared only after the stage exists.
	            switch (loadStage) {
	              case 0: {
	                imageCache.clear(); //清除图片缓存
	                dataCache.clear(); //清除数据缓存
	                loadStage = 10;
	              }
	              break;
	              case 10:
	                loadStage = 20;
	                break;
	              case 20:
	                loadStage = 30;
	                break;
	              case 30:
	                loadStage = 40;
	                break;
	              case 40:
	                loadStage = 50;
	                break;
	              case 50:
	                loadStage = 60;
	                break;
	              case 60:
	                loadStage = 70;
	                break;
	              case 70:
	                loadStage = 80;
	                break;
	              case 80:
	                loadStage = 90;
	                break;
	              case 90: {
	                if (StoryFlow.getScene() == 9) {
	                  BattleController.getInstance().startCustomStage();
	                }
	                else {
	                  BattleController.getInstance().loadStage(sceneIndex);
	                }
	                loadStage = 92;
	              }
	              break;
	              case 92: {
	                CardManager.getInstance().prepareActiveCards();
	                CardManager.getInstance().preparePassiveCards();
	                loadStage = 94;
	              }
	              break;
	              case 94:
	                loadStage = 96;
	                break;
	              case 96:
	                loadStage = 98;
	                break;
	              case 98:
	                loadStage = 100;
	                break;
	              case 100: {
	                System.gc();
	                changeScene((byte) 5);
	                loadStage = 0;
	              }
	              break;
	              default:
	                break;
	            }
	          }
	          break;
	          default:
	            break;
	        }

	      }
	      break;

	      case 4: {//主菜单逻辑
	        MenuScreens.handleMainInput();
	      }
	      break;

	      case 5:  // 游戏逻辑
	      case 13:
	      case 14: {
	        // The story-scene 9 split matches paint, so the paused update and paintPaused always
	        // go together.
	        if (StoryFlow.getScene() == 9) {
	          BattleController.getInstance();
	          BattleController.updatePaused();
	        }
	        else {
	          BattleController.getInstance();
	          BattleController.update();
	        }
	      }
	      break;

	      case 8: // 坦克介绍逻辑
	    	  MenuScreens.handleListInput();
	    	  break;

	      case 10: // 兵种介绍逻辑
	    	  MenuScreens.handleHelpInput();
	    	  break;

	      case 11:
	      {
	        if (HitTester.keyPressed(HitTester.keyBack)) {
	          changeScene((byte) 4);
	        }
	      }
	      break;

	      case 12: // 退出游戏
	        // Exit is handed to the MIDlet from the game thread.
	        midlet.destroyApp(true);
	        break;

	      case 15:
	        MenuScreens.handleMissionComplete();
	        break;

	      case 16:
	    	  MenuScreens.idleUpdate();
	        break;

	      case 17: //难度菜单场景
	        MenuScreens.handleTankChoiceInput();
	        break;

	      case 18:
	        MenuScreens.handleSceneInput();
	        break;

	      case 19: //关卡选择场景
	        MenuScreens.handleMissionInput();
	        break;

	      case 20: //道具列表场景
	      	MenuScreens.handleTankStoreInput();
	      	break;

	      case 21:
	      	MenuScreens.handleEquipInput();
	      	break;

	      case 22:
	      	MenuScreens.handleMissionInfoInput();
	      	break;

	      case 24: // 游戏暂停逻辑
	    	  MenuScreens.handlePauseInput();
	        break;

	      case 28:
	    	  MenuScreens.handleLotteryInput();
	        break;

	      case 31: //游戏中商店
	    	  MenuScreens.updateIntro();
	    	  break;

	      case 32:
	    	  MenuScreens.handleTankMenuInput();
	    	  break;

	      case 33:
	    	  MenuScreens.handleExchangeInput();
	    	  break;

	      case 34: //存档加载场景逻辑
	      {
	        System.out.println("loadDataCount: " + loadDataCounter);

	        // 读取计数器累加，超过64则切换到加载场景
	        if (++loadDataCounter > 64) {
	          loadStage = 0;
	          loadDataCounter = 0;
	          loadPhase = 0;
	          changeScene((byte) 3);
	        }
	      }
	      break;

	      default:
	        break;
	    }

	    // 重绘并等待绘制完成
	    repaint();
	    // serviceRepaints blocks until paint returns, so drawing counts toward the 80 ms frame and
	    // paint sees the state this frame just set.
	    serviceRepaints();

	    animAngle=animAngle++ > 360 ? 0 : animAngle;	//更新动画角度

	    lastFrameTime=System.currentTimeMillis()-lastFrameTime;	//计算本帧经过时间

	    // A 30 ms frame sleeps 50 ms; a frame of 80 ms or more does not sleep at all.
	    if(80L > lastFrameTime)	//如果小于帧时间
	    	try {
	    		Thread.sleep(80L - lastFrameTime);	//帧时间内未使用的睡眠
	    	}
	    	catch (Exception ex) {
	    		ex.printStackTrace();
	    	}
	  }
  }

  /**
   * Only clears the field; run() notices at its next loop check, so the frame in progress finishes
   * first.
   */
  public final synchronized void stop() {
    gameThread = null;
  }
}
