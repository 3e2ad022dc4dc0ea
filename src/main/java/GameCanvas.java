/*
 * Runs the whole game on one full-screen canvas as a state machine keyed on the static scene
 * number. paint draws the current screen into an off-screen buffer and, for most screens, calls
 * handleInput, which acts on the single key code that keyPressed stored; drawScene draws the HUD,
 * overlays and text pages and moves on to the next scene when a page is done. setScene does each
 * screen's entry work (loading images, choosing music, resetting counters) before storing the id,
 * while pause and resume assign scene directly so the running level is kept. Flight state is
 * shared with Level, CharacterSprite and BackgroundRenderer through static fields, progress lives
 * in five record stores handled by loadData and saveData, and locked planes are unlocked through
 * an SMS form driven by commandAction.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements CommandListener for the SMS form built in updateSmsForm; game input arrives through
 * the key callbacks instead, and every game screen is painted on this one canvas.
 */
public class GameCanvas extends Canvas implements CommandListener {

    /**
     * Current screen id, read by paint and handleInput. The initializer value is replaced at once,
     * because the constructor calls setScene(121) for the logo trace. Assigning scene directly, as
     * pause and resume do, skips the entry work in setScene, and that is what keeps the running
     * Level intact across a pause.
     */
    public static int scene = 100;
    /**
     * Screen that help (105) goes back to on the right soft key: 102 when it was opened from the
     * title menu, 104 when it was opened from the in-flight menu.
     */
    public static byte returnScene = 98;
    /**
     * Last key code from keyPressed, 0 when nothing is pending. It is static and consumed only by
     * handleInput during paint, so a press acts on the next frame. Digits arrive as their
     * character codes (50 is the 2 key, 56 the 8 key), and each is paired with a negative device
     * code for the same action, for example -1 with 50 for up.
     */
    private static int keyCode = 0;
    /**
     * Cursor and scroll positions shared by screens: menuIndex serves the title and in-flight
     * menus, subMenuIndex the difficulty menu, and the scroll values hold the first visible line
     * of help, the armory list and the ending text. They are static, so each keeps its value after
     * its screen is left unless a handler resets it.
     */
    public static int menuIndex = 0, spareCounter = 0, subMenuIndex = 0, creditsIndex = 0, helpScroll = 0,
            armoryScroll = 0, endingScroll = 0;
    /**
     * planeIndex picks one of four planes (0..3) and indexes every per-plane array. slotCursor is
     * the weapon slot chosen in the edit overlay, kept in 1..3 because slot 0 holds the plane's
     * fixed weapon. slotMode is 0 while choosing and 1 while a delete waits for confirmation, and
     * it indexes confirmItems.
     */
    public static byte planeIndex = 0, blinkTimer = 0, slotCursor = 1, slotMode = 0;
    private GameMIDlet midlet;
    /**
     * Millisecond timestamp taken when the logo, title or goodbye screen starts; scenes 99 and 122
     * compare the current time against it with a 1500 ms limit.
     */
    public static long sceneStartTime = 0L;
    private long frameTime = 0L;
    /**
     * Everything is drawn into backBuffer through backGraphics, and paint copies the finished
     * buffer to the screen in a single drawImage at the end, so a half-drawn frame is never shown.
     * The buffer is fixed at screenWidth by screenHeight.
     */
    Image splashImage = null, logoImage = null, logoTextImage = null, backBuffer = null;
    Graphics backGraphics = null;
    Image backgroundImage = null, cutsceneImage = null;
    /**
     * Shared sprite sheets loaded from the packed archive. iconSheet holds 15-pixel-wide weapon
     * icons, one per weapon kind; numberSheet holds 6-pixel-wide HUD digits after a 6-pixel label
     * frame. They are static, so they persist from one flight to the next.
     */
    static Image iconSheet = null, numberSheet = null, hudIcons = null, statusSheet = null;
    /**
     * Preview sheets for plane select, filled from packed images 37 to 40 for planes 0 to 3 and
     * set to null again when flight starts.
     */
    static Image[] planeSheets = new Image[5];
    /**
     * Vertical shift that centres the 128-pixel logo area; at the default height of 160 it is (160
     * - 128) / 2 = 16.
     */
    int logoOffsetY;
    static byte stageIndex = 0, savedStageIndex = 0;
    public static byte savedPlane = 0;
    int savedDurability = 0;
    /**
     * Ship position in screen pixels, changed only by the direction keys in flight and passed to
     * Level.update each frame.
     */
    static int tempValue = 0, shipX = 10, shipY = 64;
    /**
     * Last movement direction, passed to the level for the ship sprite: 0 right, 1 left, 2 up, 3
     * down, as handleInput sets it. keyReleased puts it back to 0.
     */
    byte moveDir = 0x0, shootFlag = 0x0;
    /**
     * score is the running score and is reset to 0 on the title menu; savedScore, like
     * savedWeapons below, is copied back when the title menu resumes a saved run.
     */
    static int score = 0, savedScore = 0;
    int[] savedWeapons = { 0, 0, 0, 0 };
    int weaponIndex = 0;
    Font font;
    static int screenWidth = 128, screenHeight = 160;
    boolean canScrollDown = false, canScrollUp = false;
    static boolean spareFlag = false, fadeOut = false;
    boolean inputReady = false;
    /**
     * soundSupported gates every playMusic call; musicStarted is the flag flight checks to start a
     * changed track once.
     */
    static boolean musicStarted = true, soundSupported = true;
    /**
     * The running stage's renderer, the player's sprite and the level. Screens set them to null to
     * free memory, and entering flight recreates whichever of them is null.
     */
    BackgroundRenderer background = null;
    CharacterSprite player = null;
    Level level = null;
    /**
     * Entries of the title menu, built on entering scene 102 and set to null when a run starts;
     * its length drives both the menu layout and the wrap-around of menuIndex.
     */
    public static String[] menuItems = null;
    String pausedText = "游戏已暂停";
    /**
     * mainMenuItems is the in-flight menu of scene 104, and its order fixes the handler branches:
     * 0 weapon edit, 1 help, 2 resume, 3 quit. confirmItems is indexed by slotMode.
     */
    public static final String[] mainMenuItems = { "武器变更", "操作说明", "返回游戏", "离开战场" }, confirmItems = { "消除",
            "确定" };
    /**
     * Weapon names, indexed by the same numbers as weaponSlots and armory. They are built only on
     * entering the armory list (119) or the weapon edit overlay (116) and set to null on leaving
     * those screens, so no other screen may read them.
     */
    public static String[] armoryNames = null;
    /**
     * Weapons the player has unlocked: 34 entries, matching the 34 names. Each is an index into
     * armoryNames and weaponSlots, or -1 for empty. addArmory fills it from the front, so the
     * filled entries stay contiguous and armoryCount is the first free index. It is persisted as
     * record store 3.
     */
    public static int[] armory = new int[34];
    public final int[][] formationTable = { { 33, 28, 23, 18, 22, 24, 17, 20 }, { 22, 32, 27, 20, 24, 29, 16 },
            { 3, 7, 11, 15, 31, 26, 19 } };
    /**
     * One row per weapon index, listing in slot order the weapon kinds (1 to 4, 0 for an empty
     * slot) that make up that weapon. Rows 0 to 15 repeat a single kind one to four times; row 5,
     * for example, is two of kind 2. Rows 16 to 33 mix kinds. The armory list draws a row's icons
     * next to its name.
     */
    public final int[][] weaponSlots = { { 1, 0, 0, 0 }, { 1, 1, 0, 0 }, { 1, 1, 1, 0 }, { 1, 1, 1, 1 }, { 2, 0, 0, 0 },
            { 2, 2, 0, 0 }, { 2, 2, 2, 0 }, { 2, 2, 2, 2 }, { 3, 0, 0, 0 }, { 3, 3, 0, 0 }, { 3, 3, 3, 0 },
            { 3, 3, 3, 3 }, { 4, 0, 0, 0 }, { 4, 4, 0, 0 }, { 4, 4, 4, 0 }, { 4, 4, 4, 4 }, { 1, 2, 0, 0 },
            { 1, 2, 3, 0 }, { 1, 3, 2, 4 }, { 1, 3, 0, 0 }, { 1, 3, 2, 0 }, { 2, 3, 0, 0 }, { 2, 3, 4, 0 },
            { 2, 1, 3, 4 }, { 2, 4, 0, 0 }, { 2, 4, 3, 0 }, { 3, 2, 0, 0 }, { 3, 2, 1, 0 }, { 3, 2, 1, 4 },
            { 3, 4, 0, 0 }, { 3, 4, 1, 0 }, { 4, 2, 0, 0 }, { 4, 2, 3, 0 }, { 4, 2, 3, 1 } };
    /**
     * Best score per plane as rows of {plane index, score}, kept in descending score order by
     * sortScores and persisted in record store 1; the record screen draws the rows in this order.
     */
    int[][] scoreTable = new int[4][2];
    String[] chapterNames = { "第 一 关", "第 二 关", "第 三 关", "第 四 关", "第 五 关", "第 六 关", "第 七 关" };
    String[] creditLines = { "-发行-", "示例游戏工作室", "www.studio.example", " ", "-制作成员-", "苍空飞翼ZERO", "主由下列开发人",
            "员倾情奉献。", "游戏策划：李明", "美术设计：李明", "程式设计：王强", "音乐音效：赵刚", "游戏测试：陈亮" },
            endingLines = null;
    String[] missionNames = { "任务1", "任务2", "任务3", "任务4", "任务5", "任务6", "任务7", "任务8", "任务9" },
            missionBriefs = { " 基地上空预警。敌大型航空编队接近中，我新型战机立即出动拦截。",
                    " 塞拉娜荒原空战。帝国LX-101游隼极其护航编队接近中，立即出击。",
                    " 城市防卫战。西部商业都市出现敌人航空大队。城市防卫战斗开始。",
                    " 超兵器确认。敌人正在北萨伦斯沙漠试验新型机动兵器，突袭开始。",
                    " 回收部队拦截。本次作战目的是阻止前往北萨伦斯回收残骸的部队。",
                    " 激战联邦首都。帝国在我首都附近集结大批部队，不能让敌人得逞。",
                    " 帝国防卫线突破。地面上的成功使我们赢得反击的资本，目标宇宙。",
                    " 恐怖的威胁。我们矛头直指敌人心脏，但帝国的态度为何如此冷静……",
                    " 决战帝国主力。帝国航空部队主力迫近中，全体出击迎接最终决战。" },
            missionResults = { " 敌航空编队全歼，大型机BX-502空中霸王击破。",
                    " 敌航空编队击破，帝国新武器LX-101游隼击落成功。",
                    " 敌航空编队击破，西部商业都市防卫成功。", " 超兵器雷格萨斯试验型确认并成功击落。帝国的计划也将随之覆灭。",
                    " 敌回收部队成功阻截，雷格萨斯的一个碎片他们也没能带走。",
                    " 进攻我们首都得敌人已撤退，首都损失轻微，这次防卫很成功。", " 帝国宇宙防卫线已经突破，他们的大本营殖民卫星查雅就在眼前了。",
                    " 雷格萨斯完成型击毁，帝国的野心被再次阻止。", " 一切都结束了…………这次最终战役的胜利将为这场战争画上句号…………" };
    String defeatText = "阿拉斯加空域突袭失败，突袭部队全灭，机师生死不明.";
    String[] helpLines = { "-游戏简介-", "   游戏中方向键控", "制战机移动和各选", "项的选择，左键确", "定，右键取消。开", "始游戏后进入人物", "选择画面，速度是", "战机在游戏中的移", "动速度，耐久决定", "战机能承受攻击的", "次数。POWER是各", "架战机的装备的固", "定武器（游戏中是", "能变更的）。选择", "好机体点击确定进", "入游戏，游戏以传", "统的横版射击方式", "进行，被敌人击中", "或直接接触敌机都", "会降低自机耐久，", "耐久减到0游戏结", "束。进入战斗后数", "字5键持续射击和", "停止攻击，游戏中", "特殊武器冲击波用", "3键虚力，再次点", "击3发射。左软键", "弹出菜单，右软键", "暂停游戏。游戏中", "可拾取的道具包括", "红色的耐久恢复，", "黄色的加分物品已", "及编号为ABCD的", "四种武器。通过", "这四种武器的不同", "方式排列将组合产", "生出各类威力强劲", "的攻击方式。游戏", "中按左键可以暂停", "游戏弹出武器确认", "及武器消除菜单，", "可以选择消除以装", "备的武器。重而体", "验新的组合方式。", "另外游戏各关的任", "务中拾取全部的道", "具和尽量不被敌人", "击中并消灭全部敌", "人将获得很高评价", "，同时将揭示各种", "游戏秘密。游戏全", "部共八关，每通关", "一次将出现新的难", "度，最高级难度通", "关将进入最终隐藏", "战场。" };
    String[][] storyLines = new String[0][];
    String[] thanksLines = { "感谢使用示例游戏工作室", "产品，请访问:", "www.studio.example", "获得更多娱乐！" },
            planeNames = { "AX-16闪电", "TG-009红莲", "VB-610雷牙", "RX-78震翅" },
            planeSubtitles = { "虹希华", "七尾翔", "阿迪稀娜", "雷恩费林" },
            difficultyNames = null;
    /**
     * planeSpeed sets both the speed shown on plane select (planeSpeed + 1) and the flight step of
     * 2 + planeSpeed pixels per frame: 4 px for plane 0, 5 px for plane 3.
     */
    int[] planeDurability = { 40, 50, 60, 30 }, planeSpeed = { 2, 1, 0, 3 };
    String continuePrompt = "按任意键继续";
    /**
     * recordStore holds the store that openRecord opened until closeRecord releases it; the load
     * and save methods open and close it around each access.
     */
    int unusedIndex = 0, recordId = 0, saveSlot = 0;
    static int extraTimer = 0, unusedTimer = 0, chargeTimer = 0;
    /** Pickups taken in flight, counted by Level: score items and durability items. */
    static int coinsCollected = 0, healsCollected = 0;
    boolean titleVisible = true;
    /**
     * flashFrames counts the frames after fadeOut is set, and the circle wipe to the result screen
     * waits until it reaches 40. saveValid becomes 1 once saveData(0) has written a run, and the
     * title menu handler branches on it.
     */
    int sceneFrames = 0, enemyThresholds[] = { 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000 },
            flashFrames = 0, saveValid = 0;
    /**
     * Difficulty level, 1 to 3, chosen in scene 120 as subMenuIndex + 1 and raised after each
     * ending. Chapter 3 adds a ninth stage. The boss bar divides by it, so it must never be 0.
     */
    static int chapter = 1;
    /**
     * Highest difficulty cleared, stored as one byte in record store 2. At 0 the title's start
     * item runs the story straight away; at 1 or 2 it opens a difficulty menu with maxChapter + 1
     * entries.
     */
    int maxChapter = 0;
    Display display;
    /**
     * fadeValue is the grey level of the story text, 0 to 255 in steps of 17. 255 is exactly 15
     * steps, so the equality tests that reverse the fade are always met. cutsceneIndex serves both
     * as the story page and as the logo path segment.
     */
    int animTick = 0, fadeValue = 0, cutsceneIndex = 0, fadeHold = 0;
    boolean fadeUp = true;
    /**
     * cutscenePath holds the points the logo trace visits and logoPoint the moving point's current
     * position; both are used only during scene 121.
     */
    int[][] cutscenePath = null;
    int logoSlide = 0;
    int[] logoPoint = null;
    /**
     * Single background music player. currentTrack is the id now playing, or -1 when nothing has
     * started or the last start failed, which lets playMusic skip a request for the track already
     * playing.
     */
    private static Player bgmPlayer;
    static int musicTrack = 1;
    private static int currentTrack = -1;
    /**
     * selectedSlot has two uses: the weapon edit overlay uses it as a blink counter, and the
     * armory list stores in it the index of its last drawn entry. typedChars is how many
     * characters drawTypewriter has revealed; screens that use the typewriter reset it on entry.
     * circleRadiusX and circleRadiusY are the current half axes of the circle wipe.
     */
    int selectedSlot = 0, endingTimer = 0, tempListIndexB = 0, tempListIndexC = 0, waitFrames = 0, reserveTicks = 0,
            reserveCount = 0, reserveIndex = 0, reserveValue = 0, typedChars = 0, typeRow = 0, typeColumn = 0,
            circleRadiusX = 0, circleRadiusY = 0;
    public RecordStore recordStore = null;
    /**
     * Record store names by index: 0 the saved run, 1 the score table, 2 the highest chapter, 3
     * the armory, 4 the plane unlock bytes. Every store keeps its data in record id 1.
     */
    String[] recordNames = { "data1", "data2", "data3", "data4", "SMS5" };
    /**
     * Number of filled armory entries, which is also the index addArmory writes next.
     */
    static int armoryCount = 0;

    /**
     * Order matters here. The back buffer must exist before anything draws, the armory is loaded
     * before any screen can show it, and logoImage is loaded before setScene(121), which loads it
     * itself only when it is null. setScene(121) also builds the trace path, so the first paint
     * already has it. Font.getFont(0, 0, 8) is the small plain system font.
     */
    public GameCanvas(GameMIDlet midlet, Display display) {
        this.setFullScreenMode(true);
        this.display = display;
        this.logoOffsetY = (screenHeight - 128) / 2;
        this.backBuffer = Image.createImage(screenWidth, screenHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        this.loadData(3);
        this.midlet = midlet;
        this.font = Font.getFont(0, 0, 8);
        this.logoImage = loadImage("Logo.png");
        this.setScene(121);
    }

    /**
     * When the canvas is hidden in flight, the game goes straight to the paused screen by
     * assigning scene, so setScene's entry work does not run and the level is kept; the right soft
     * key resumes it.
     */
    public void hideNotify() {
        if (scene == 103)
            scene = 109;
    }

    /**
     * Loads a PNG from the /images resource folder. Any failure gives null instead of an
     * exception, so a file that cannot be read shows up later, where the image is drawn.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage("/images/" + name);
            return img;
        } catch (Exception e) {
            return img;
        }
    }

    /**
     * Draws one frame of the current scene into the back buffer, then copies it to g. Most scenes
     * also run handleInput here, so input, state changes and drawing all happen within the paint
     * call; in flight, input is handled before the level updates, so a move applies in the same
     * frame.
     */
    public void paint(Graphics g) {
        // Scene 115 is the only id that keeps the previous frame instead of starting from black.
        if (scene != 115) {
            this.backGraphics.setColor(0);
            this.backGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        switch (scene) {
        case 99: {
            this.frameTime = System.currentTimeMillis();
            // The lines are centred as a block: each takes the font height plus 8 pixels, and half
            // the block's height is taken off the screen middle.
            int totalHeight = (this.font.getHeight() + 8) * this.thanksLines.length;
            for (int i = 0; i < this.thanksLines.length; i++) {
                this.backGraphics.setColor(0xffffff);
                this.backGraphics.drawString(this.thanksLines[i], screenWidth / 2, screenHeight / 2 - totalHeight / 2
                        + (this.font.getHeight() + 8) * i, Graphics.TOP | Graphics.HCENTER);
            }
            // After 1.5 seconds on this screen the exit is handed to the MIDlet.
            if (this.frameTime - sceneStartTime >= 1500L) {
                this.midlet.exitGame();
            }
            break;
        }
        case 100:
            drawImageAt(this.backGraphics, this.backgroundImage, 0, 0);
            this.backGraphics.drawImage(this.logoTextImage, screenWidth / 2, screenHeight - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            // The prompt blinks: it is drawn while blinkTimer is 0 to 3, and at 4 the counter is
            // reset and the frame is left blank. After the first pass it therefore shows three
            // frames out of four.
            if (blinkTimer < 4) {
                this.backGraphics.setColor(0xffffff);
                this.backGraphics.drawString(this.continuePrompt, screenWidth / 2, 70, Graphics.TOP
                        | Graphics.HCENTER);
            } else {
                blinkTimer = 0;
            }
            ++blinkTimer;

            this.handleInput();
            break;
        case 101: {
            this.backGraphics.setColor(0);
            this.backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            // Dark-to-light red bands, 8, 6, 4 and 2 pixels tall, are mirrored at the top and
            // bottom edges; drawScene repeats the same bands for the briefing, result and defeat
            // pages.
            this.backGraphics.setColor(0x6a0000);
            this.backGraphics.fillRect(0, 0, screenWidth, 8);
            this.backGraphics.fillRect(0, screenHeight - 8, screenWidth, 8);
            this.backGraphics.setColor(0xa80000);
            this.backGraphics.fillRect(0, 8, screenWidth, 6);
            this.backGraphics.fillRect(0, screenHeight - 14, screenWidth, 6);
            this.backGraphics.setColor(0xea1f1c);
            this.backGraphics.fillRect(0, 14, screenWidth, 4);
            this.backGraphics.fillRect(0, screenHeight - 18, screenWidth, 4);
            this.backGraphics.setColor(0xde8585);
            this.backGraphics.fillRect(0, 18, screenWidth, 2);
            this.backGraphics.fillRect(0, screenHeight - 20, screenWidth, 2);
            this.backGraphics.setColor(0xffffff);
            drawText(this.backGraphics, this.planeNames[planeIndex], 12, 4);
            this.drawOutlinedText(this.backGraphics, this.planeSubtitles[planeIndex], screenWidth - 12, 124,
                    0xff0000, 0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
            this.drawOutlinedText(this.backGraphics, "耐久:", screenWidth / 2, 30, 0xff0000, 0xffffff,
                    Graphics.TOP | Graphics.LEFT);
            this.drawOutlinedText(this.backGraphics, "速度:", screenWidth / 2, 56, 0xff0000, 0xffffff,
                    Graphics.TOP | Graphics.LEFT);
            this.drawOutlinedText(this.backGraphics, "武器:", screenWidth / 2, 82, 0xff0000, 0xffffff,
                    Graphics.TOP | Graphics.LEFT);

            this.backGraphics.setColor(0xff);
            // Durability is read from CharacterSprite.baseDurability. The weapon icon is the
            // plane's own weapon kind, planeIndex + 1, cut from the 15-pixel icon strip at
            // planeIndex * 15.
            drawText(this.backGraphics, String.valueOf(CharacterSprite.baseDurability[planeIndex]), screenWidth * 3
                    / 4 + 4, 30);
            drawText(this.backGraphics, String.valueOf(this.planeSpeed[planeIndex] + 1), screenWidth * 3 / 4 + 4,
                    56);
            drawImageRegion(this.backGraphics, screenWidth * 3 / 4 + 4, 82, iconSheet, planeIndex * 15, 0, 15, 12);
            int baseX = 10;
            int baseY = 25;
            this.backGraphics.setColor(0x00ff00);
            // Green highlight behind the selected plane. Rows are 23 pixels apart from y 25, so
            // plane 2 is highlighted from y 25 - 2 + 46 = 69.
            this.backGraphics.fillRect(0, baseY - 2 + planeIndex * 23, 38, 15);
            // Each plane has its own sprite layout and a two-frame exhaust chosen by animTick
            // parity. animTick rises once per plane and once more after the loop, five per frame,
            // so each plane's parity flips every frame; plane 3 tests for odd instead of even.
            // handleInput sets animTick back to 0 after any key on this screen.
            for (int i = 0; i < 4; ++i) {
                switch (i) {
                case 0:
                    drawImageRegion(this.backGraphics, baseX, baseY + i * 23, planeSheets[i], 0, 0, 23, 12);
                    if (Math.abs(this.animTick % 2) == 0) {
                        drawImageRegion(this.backGraphics, baseX, baseY + 2 + i * 23, planeSheets[i], 51, 0, 7, 8);
                    } else {
                        drawImageRegion(this.backGraphics, baseX + 1, baseY + 3 + i * 23, planeSheets[i], 51, 9, 6,
                                6);
                    }
                    ++this.animTick;
                    break;
                case 1:
                    drawImageRegion(this.backGraphics, baseX, baseY + i * 23, planeSheets[i], 12, 0, 27, 9);
                    if (Math.abs(this.animTick % 2) == 0) {
                        drawImageRegion(this.backGraphics, baseX - 9, baseY + 1 + i * 23, planeSheets[i], 1, 13, 10,
                                6);
                    } else {
                        drawImageRegion(this.backGraphics, baseX - 7, baseY - 1 + i * 23, planeSheets[i], 0, 1, 12,
                                11);
                    }
                    ++this.animTick;
                    break;
                case 2:
                    drawImageRegion(this.backGraphics, baseX + 7, baseY + i * 23, planeSheets[i], 23, 0, 15, 10);
                    if (Math.abs(this.animTick % 2) == 0) {
                        drawImageRegion(this.backGraphics, baseX, baseY + i * 23, planeSheets[i], 15, 0, 7, 10);
                        drawImageRegion(this.backGraphics, baseX - 6, baseY + 1 + i * 23, planeSheets[i], 0, 0, 7,
                                8);
                    } else {
                        drawImageRegion(this.backGraphics, baseX, baseY + i * 23, planeSheets[i], 5, 0, 7, 10);
                        drawImageRegion(this.backGraphics, baseX - 5, baseY - 1 + i * 23, planeSheets[i], 0, 0, 6,
                                6);
                        drawImageRegion(this.backGraphics, baseX - 5, baseY + 5 + i * 23, planeSheets[i], 0, 0, 6,
                                6);
                    }
                    ++this.animTick;
                    break;
                case 3:
                    drawImageRegion(this.backGraphics, baseX, baseY + i * 23, planeSheets[i], 16, 15, 22, 10);
                    if (Math.abs(this.animTick % 2) == 1) {
                        drawImageRegion(this.backGraphics, baseX - 11, baseY + 3 + i * 23, planeSheets[i], 0, 7, 15,
                                6);
                    } else {
                        drawImageRegion(this.backGraphics, baseX - 11, baseY + 3 + i * 23, planeSheets[i], 0, 0, 15,
                                6);
                    }
                    ++this.animTick;
                    break;
                }
            }
            ++this.animTick;
            this.handleInput();
            break;
        }
        case 102:
            drawImageAt(this.backGraphics, this.backgroundImage, 0, 0);
            this.backGraphics.setColor(0xffffff);
            // Items sit font height + 4 apart, while the block is centred as if each took font
            // height + 8. The three round rectangles in dark red, grey and red, one pixel apart,
            // form the frame around it.
            for (byte i = 0; i < menuItems.length; i++) {
                int color;
                if (i == menuIndex) {
                    color = 0xff0000;
                } else {
                    color = 0xff;
                }
                this.drawOutlinedText(this.backGraphics, menuItems[i], screenWidth / 2, screenHeight / 2
                        - ((this.font.getHeight() + 8) * menuItems.length) / 2 + i * (this.font.getHeight() + 4) + 12,
                        0xffffff, color, Graphics.TOP | Graphics.HCENTER);

            }
            this.backGraphics.setColor(0x810000);
            this.backGraphics.drawRoundRect(screenWidth / 2 - 37, screenHeight / 2
                    - ((this.font.getHeight() + 8) * menuItems.length) / 2 - 7, 74, (this.font.getHeight() + 8)
                    * menuItems.length + 12, 20, 20);
            this.backGraphics.setColor(0xd0d0d0);
            this.backGraphics.drawRoundRect(screenWidth / 2 - 36, screenHeight / 2
                    - ((this.font.getHeight() + 8) * menuItems.length) / 2 - 6, 72, (this.font.getHeight() + 8)
                    * menuItems.length + 10, 20, 20);
            this.backGraphics.setColor(0xff0000);
            this.backGraphics.drawRoundRect(screenWidth / 2 - 35, screenHeight / 2
                    - ((this.font.getHeight() + 8) * menuItems.length) / 2 - 5, 70, (this.font.getHeight() + 8)
                    * menuItems.length + 8, 20, 20);

            this.handleInput();
            break;
        // Flight: input first, then background, level update, level drawing and the HUD.
        case 103:
            this.handleInput();
            this.background.render(this.backGraphics);
            this.level.update(shipX, shipY, planeIndex, this.moveDir, this.player);
            // Level clears musicStarted when it sets a new track (the boss's); flight starts it.
            if (!musicStarted) {
                musicStarted = true;
                this.playMusic(musicTrack);
            }
            this.level.render(this.backGraphics);
            this.drawScene(this.backGraphics, 0);
            // CharacterSprite.state 8 runs the circle wipe into the defeat screen. Otherwise, once
            // fadeOut is set, 40 more frames pass before the wipe into the result screen begins.
            // The wipe then runs to completion, because flashFrames stays at 40 until
            // drawCircleWipe resets it.
            if (CharacterSprite.state == 8) {
                this.drawCircleWipe(this.backGraphics, 110);
            } else if (fadeOut) {
                if (this.flashFrames == 40) {
                    this.drawCircleWipe(this.backGraphics, 111);
                } else {
                    ++this.flashFrames;
                }
            }
            ++this.sceneFrames;
            break;
        // The in-flight menu draws over a frozen level: level.update is not called here, so the
        // stage does not advance while the menu is open. The paused screen (109) and the weapon
        // edit overlay (116) work the same way.
        case 104:
            this.background.render(this.backGraphics);
            this.level.render(this.backGraphics);
            this.drawScene(this.backGraphics, 0);
            this.drawScene(this.backGraphics, 1);
            this.handleInput();
            break;
        case 105:
            this.drawScene(this.backGraphics, 7);
            this.handleInput();
            break;
        case 107:
            this.drawScene(this.backGraphics, 10);
            this.handleInput();
            break;
        case 108:
            this.drawScene(this.backGraphics, 9);
            this.handleInput();
            break;
        case 109:
            this.background.render(this.backGraphics);
            this.level.render(this.backGraphics);
            this.drawScene(this.backGraphics, 0);
            this.drawOutlinedText(this.backGraphics, this.pausedText, screenWidth / 2, screenHeight / 2, 0xffffff,
                    0xff0000, Graphics.TOP | Graphics.HCENTER);
            this.handleInput();
            break;
        case 110:
            this.drawScene(this.backGraphics, 6);
            this.handleInput();
            break;
        case 111:
            this.drawScene(this.backGraphics, 4);
            this.handleInput();
            break;
        case 112:
            this.drawScene(this.backGraphics, 11);
            this.handleInput();
            break;
        case 114:
            // Story page fade: the text brightens by 17 per frame for 15 frames, holds at white
            // for 20 frames, then dims by 17 per frame. fadeHold is cleared only while
            // brightening, so the dimming goes on without another hold; a page lasts about 50
            // frames.
            if (this.fadeValue == 0) {
                this.fadeUp = true;
            } else if (this.fadeValue == 255) {
                this.fadeUp = false;
            }
            if (this.fadeUp) {
                this.fadeHold = 0;
                this.fadeValue += 17;
            } else {
                if (this.fadeHold == 20) {
                    this.fadeValue -= 17;
                } else {
                    ++this.fadeHold;
                }
            }
            this.backGraphics.setColor(this.fadeValue, this.fadeValue, this.fadeValue);
            for (int i = 0; i < this.storyLines[this.cutsceneIndex].length; i++) {
                this.backGraphics.drawString(this.storyLines[this.cutsceneIndex][i], 8, screenHeight / 2
                        - ((this.font.getHeight() + 2) * this.storyLines[this.cutsceneIndex].length) / 2
                        + i * (this.font.getHeight() + 4), Graphics.TOP | Graphics.LEFT);
            }
            // The frame in which the text reaches 0 moves on to the next page, which then fades in
            // from black. After the last page the story is freed and plane select begins; any key
            // skips to the same end through handleInput.
            if (this.fadeValue == 0) {
                if (this.cutsceneIndex < this.storyLines.length - 1) {
                    ++this.cutsceneIndex;
                } else {
                    this.cutsceneIndex = 0;
                    this.fadeUp = true;
                    this.fadeValue = 0;
                    this.storyLines = null;
                    System.gc();
                    this.setScene(101);
                }
            }
            this.handleInput();
            break;
        case 116:
            this.background.render(this.backGraphics);
            this.level.render(this.backGraphics);
            this.drawScene(this.backGraphics, 0);
            this.drawScene(this.backGraphics, 2);
            this.handleInput();
            break;
        case 117:
            this.handleInput();
            this.drawScene(this.backGraphics, 3);
            break;
        case 118:
            this.drawScene(this.backGraphics, 5);
            this.handleInput();
            break;
        case 119:
            this.drawScene(this.backGraphics, 8);
            this.handleInput();
            break;
        case 120:
            drawImageAt(this.backGraphics, this.backgroundImage, 0, 0);
            // Difficulty entries are spaced font height + 8 apart. difficultyNames is set in
            // setScene(102) only when maxChapter is 1 or 2, and the title menu opens this screen
            // only when maxChapter is not 0.
            for (byte i = 0; i < this.difficultyNames.length; i++) {
                int color;
                if (i == subMenuIndex) {
                    color = 0xff0000;
                } else {
                    color = 0xff;
                }
                this.drawOutlinedText(this.backGraphics, this.difficultyNames[i], screenWidth / 2, screenHeight / 2
                        - ((this.font.getHeight() + 8) * this.difficultyNames.length) / 2 + i
                        * (this.font.getHeight() + 8),
                        0xffffff, color, Graphics.TOP | Graphics.HCENTER);
            }
            this.backGraphics.setColor(0x810000);
            this.backGraphics.drawRoundRect(screenWidth / 2 - 37, screenHeight / 2
                    - ((this.font.getHeight() + 8) * this.difficultyNames.length) / 2 - 10, 74,
                    (this.font.getHeight() + 8) * this.difficultyNames.length + 12, 20, 20);
            this.backGraphics.setColor(0xd0d0d0);
            this.backGraphics.drawRoundRect(screenWidth / 2 - 36, screenHeight / 2
                    - ((this.font.getHeight() + 8) * this.difficultyNames.length) / 2 - 9, 72,
                    (this.font.getHeight() + 8) * this.difficultyNames.length + 10, 20, 20);
            this.backGraphics.setColor(0xff0000);
            this.backGraphics.drawRoundRect(screenWidth / 2 - 35, screenHeight / 2
                    - ((this.font.getHeight() + 8) * this.difficultyNames.length) / 2 - 8, 70,
                    (this.font.getHeight() + 8) * this.difficultyNames.length + 8, 20, 20);

            this.handleInput();
            break;
        case 121:
            this.backGraphics.setColor(0xffffff);
            this.backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            // The tracing point moves toward the next path point by up to 4 pixels on each axis
            // per frame and snaps onto it once within 4, so each axis lands on the point exactly
            // and the equality test below can pass. On the first segment, from (15, 85) to (31,
            // 101) at the default height, both axes take four steps.
            if (Math.abs(this.logoPoint[0] - this.cutscenePath[this.cutsceneIndex + 1][0]) > 4) {
                if (this.logoPoint[0] > this.cutscenePath[this.cutsceneIndex + 1][0]) {
                    this.logoPoint[0] -= 4;
                } else {
                    this.logoPoint[0] += 4;
                }
            } else {
                this.logoPoint[0] = this.cutscenePath[this.cutsceneIndex + 1][0];
            }
            if (Math.abs(this.logoPoint[1] - this.cutscenePath[this.cutsceneIndex + 1][1]) > 4) {
                if (this.logoPoint[1] > this.cutscenePath[this.cutsceneIndex + 1][1]) {
                    this.logoPoint[1] -= 4;
                } else {
                    this.logoPoint[1] += 4;
                }
            } else {
                this.logoPoint[1] = this.cutscenePath[this.cutsceneIndex + 1][1];
            }
            this.backGraphics.setColor(0);
            // Before the last segment, the path passed so far is drawn as lines, plus a line from
            // the current path point to the moving point; on the last segment the left 36 by 40
            // pixels of the logo image are drawn instead. In both cases the 10 by 10 patch at (42,
            // 27) of the same image is drawn centred on the moving point.
            if (this.cutsceneIndex < this.cutscenePath.length - 2) {
                for (int i = 1; i < this.cutsceneIndex; i++) {
                    this.backGraphics.drawLine(this.cutscenePath[i - 1][0], this.cutscenePath[i - 1][1],
                            this.cutscenePath[i][0], this.cutscenePath[i][1]);
                }
                this.backGraphics.drawLine(this.cutscenePath[this.cutsceneIndex][0],
                        this.cutscenePath[this.cutsceneIndex][1], this.logoPoint[0], this.logoPoint[1]);
            } else {
                drawImageRegion(this.backGraphics, screenWidth / 2 - this.logoImage.getWidth() / 2, screenHeight
                        / 2 - this.logoImage.getHeight() / 2, this.logoImage, 0, 0, 36, 40);
            }
            drawImageRegion(this.backGraphics, this.logoPoint[0] - 5, this.logoPoint[1] - 5, this.logoImage, 42, 27,
                    10, 10);
            // Reaching a point advances to the next segment. After the final point, which is
            // placed relative to the screen centre instead of shifted like the others, the logo is
            // revealed 4 pixels wider per frame from 42 pixels to its full width; then the logo
            // data is freed and the title screen starts.
            if (this.logoPoint[0] == this.cutscenePath[this.cutsceneIndex + 1][0]
                    && this.logoPoint[1] == this.cutscenePath[this.cutsceneIndex + 1][1]) {
                if (this.cutsceneIndex < this.cutscenePath.length - 2) {
                    ++this.cutsceneIndex;
                } else {
                    drawImageRegion(this.backGraphics, screenWidth / 2 - this.logoImage.getWidth() / 2,
                            screenHeight / 2 - this.logoImage.getHeight() / 2, this.logoImage, 0, 0,
                            42 + this.logoSlide, 40);

                    if (this.logoSlide < this.logoImage.getWidth() - 42) {
                        this.logoSlide += 4;
                    } else {
                        this.backgroundImage = null;
                        this.logoImage = null;
                        this.logoPoint = null;
                        this.cutsceneIndex = 0;
                        this.logoSlide = 0;
                        this.setScene(100);
                    }
                }
            }
            break;
        case 122:
            // The logo text is held centred for 1.5 seconds; then the logo images are freed and
            // the title screen starts.
            this.backGraphics.drawImage(this.logoTextImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER
                    | Graphics.HCENTER);
            this.frameTime = System.currentTimeMillis();

            if (this.frameTime - sceneStartTime > 1500L) {
                this.logoImage = null;
                this.logoTextImage = null;
                System.gc();
                this.cutsceneIndex = 0;
                this.setScene(100);
            }
            break;
        default:
            break;
        }
        g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only records the key; nothing acts until handleInput runs on the next paint, and a second
     * press before then overwrites the first.
     */
    public void keyPressed(int keyCode) {
        GameCanvas.keyCode = keyCode;
    }

    /**
     * In flight, in the story and on the scrolling screens, releasing a key cancels it, so a held
     * direction key stops moving the ship or the text; on other screens the pending code is left
     * for handleInput.
     */
    public void keyReleased(int keyCode) {
        if (scene == 103 || scene == 107 || scene == 105 || scene == 119 || scene == 114) {
            this.moveDir = 0;
            GameCanvas.keyCode = 0;
        }
    }

    /**
     * Repeat events store the key again only in flight. There handleInput never clears direction
     * keys, so the ship keeps moving every frame until keyReleased clears the code.
     */
    public void keyRepeated(int keyCode) {
        if (scene == 103) {
            GameCanvas.keyCode = keyCode;
        }
    }

    /**
     * Cuts one image out of a packed archive. The index resource holds one (offset, length) pair
     * of ints per image, 8 bytes each, so image 39 skips 39 pairs, 312 bytes, before reading its
     * own. The data resource is then read past offset bytes into a throwaway array, and the next
     * length bytes are decoded as an image. Any failure prints the index and returns null.
     */
    public Image loadPackedImage(int index) {
        try {
            DataInputStream indexStream = new DataInputStream(this.getClass().getResourceAsStream(
                    "/images/image-Hard.txt"));
            for (int i = 0; i < index; ++i) {
                indexStream.readInt();
                indexStream.readInt();
            }
            int offset = indexStream.readInt();
            int length = indexStream.readInt();
            indexStream.close();
            DataInputStream dataStream = new DataInputStream(this.getClass().getResourceAsStream("/images/image.txt"));
            dataStream.readFully(new byte[offset]);
            byte[] thisImage = new byte[length];
            dataStream.readFully(thisImage);
            dataStream.close();
            System.gc();
            return Image.createImage(thisImage, 0, thisImage.length);
        } catch (Exception e) {
            System.out.println("loadimg=" + index);
            return null;
        }
    }

    /**
     * Draws the w by h window of image whose top-left is (srcX, srcY) at (x, y), by clipping to
     * the target rectangle and shifting the whole image. The clip is then reset to the full
     * screen, so a clip set by the caller does not survive this call. Example: the icon for weapon
     * kind 3 is the 15-pixel window at srcX (3 - 1) * 15 = 30.
     */
    public static void drawImageRegion(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the region mirrored left to right, one pixel column at a time. For column i the image
     * is shifted by 2i - (width - 1), so screen column x + i shows source column srcX + width - 1
     * - i. Exceptions are printed and swallowed.
     */
    public static void drawMirroredH(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        try {
            int columns = width - 1;
            int rows = height;
            for (int i = 0; i < columns; ++i) {
                g.setClip(x + i, y, 1, rows);
                g.drawImage(image, -columns + i * 2 + x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
                g.setClip(x, y, columns, rows);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same technique flipped top to bottom: screen row y + i shows source row srcY + height -
     * 1 - i.
     */
    public static void drawMirroredV(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        try {
            int columns = width;
            int rows = height - 1;
            for (int i = 0; i < rows; ++i) {
                g.setClip(x, y + i, columns, 1);
                g.drawImage(image, x - srcX, -rows + i * 2 + y - srcY, Graphics.LEFT | Graphics.TOP);
                g.setClip(x, y, columns, rows);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void drawImageAt(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    static void drawText(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws text with a one-pixel outline: four copies shifted by one pixel in borderColor, then
     * the text itself in fillColor on top. The Graphics colour is left at fillColor afterwards.
     */
    public void drawOutlinedText(Graphics g, String text, int x, int y, int borderColor, int fillColor, int anchor) {
        g.setColor(borderColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Performs the entry work for a scene and stores the id as the last step, so code inside the
     * cases still sees the previous scene. Ids without a case here simply switch. Code that
     * assigns scene directly, such as leaving pause, bypasses this work, so resources and counters
     * are not reset.
     */
    public void setScene(int sceneId) {
        switch (sceneId) {
        // Title screen: star music plays, and the background and logo text are loaded only when
        // the background is null, which it is after the logo trace; they stay loaded for the title
        // menu.
        case 100:
            musicTrack = 1;
            this.playMusic(musicTrack);
            sceneStartTime = System.currentTimeMillis();
            if (this.backgroundImage == null) {
                this.backgroundImage = loadImage("Game-Star.png");
                this.logoTextImage = loadImage("LogoZi.png");
            }
            menuIndex = 0;
            break;
        case 101:
            // Plane select: the flight sprites are released first to make room, then the sheets
            // for planes 2 and 3 are loaded. Planes 0 and 1 are loaded by the story (114) and
            // difficulty (120) scenes, the two ways into this one.
            this.player = null;
            CharacterSprite.spriteSheet = null;
            Level.heroSheet = null;
            System.gc();
            if (planeSheets[2] == null) {
                planeSheets[2] = this.loadPackedImage(39);
            }
            if (planeSheets[3] == null) {
                planeSheets[3] = this.loadPackedImage(40);
            }
            break;
        case 102:
            // Title menu: scores are reloaded, the armory is written back, and the unlocked
            // chapter is read only while it is 0. The per-run state in Level and CharacterSprite
            // is reset along with the score, and player and level are dropped so the next flight
            // builds new ones.
            stageIndex = 0;
            musicTrack = 1;
            this.playMusic(musicTrack);
            this.loadData(1);
            this.saveData(3);
            if (this.maxChapter == 0) {
                this.loadData(2);
            }
            menuItems = new String[] { "开始游戏", "武装列表", "机师战绩", "游戏帮助", "制作成员", "离开战场" };
            // With maxChapter 0, difficultyNames stays unset; the start item then goes to the
            // story instead of the difficulty menu.
            if (this.maxChapter == 1) {
                this.difficultyNames = new String[] { "初级", "中级" };
            } else if (this.maxChapter == 2) {
                this.difficultyNames = new String[] { "初级", "中级", "高级" };
            }
            if (this.backgroundImage == null) {
                this.backgroundImage = loadImage("Game-Star.png");
            }
            if (statusSheet == null) {
            }
            if (iconSheet == null) {
                iconSheet = this.loadPackedImage(10);
            }
            CharacterSprite.countdown = 9;
            CharacterSprite.effectMode = 0;
            CharacterSprite.fireShockwave = false;
            Level.charging = false;
            Level.weapons = new int[] { 0, 0, 0, 0 };
            score = 0;
            this.player = null;
            this.level = null;
            menuIndex = 0;
            break;
        case 103:
            // Entering flight frees the plane-select sheets and loads the HUD sheets once, guarded
            // by hudIcons. player, level and background are built only when null, so any that
            // still exist are kept. Slot 0 is forced to the plane's own weapon kind, planeIndex +
            // 1.
            planeSheets[0] = null;
            planeSheets[1] = null;
            planeSheets[2] = null;
            planeSheets[3] = null;
            planeSheets[4] = null;
            if (hudIcons == null) {
                statusSheet = this.loadPackedImage(0);
                hudIcons = this.loadPackedImage(41);
                numberSheet = this.loadPackedImage(1);
            }
            System.gc();
            if (this.player == null) {
                this.player = new CharacterSprite(planeIndex);
            }
            if (this.level == null) {
                this.level = new Level(stageIndex);
            }
            if (this.background == null) {
                this.background = new BackgroundRenderer(stageIndex);
            }
            Level.weapons[0] = planeIndex + 1;
            this.sceneFrames = 0;
            break;
        case 110: {
            // Defeat screen: the game-over track plays, and the typewriter and wait counters
            // restart for the defeat text.
            musicTrack = 4;
            this.playMusic(musicTrack);
            this.inputReady = false;
            // A clear fade still pending from the lost stage ends with the defeat.
            fadeOut = false;
            // The plane's row in the score table is updated only when this run beats it;
            // sortScores then moves the row up to its place and the table is saved. The search
            // stops at the first row for this plane. The quit and final-stage paths repeat the
            // same steps.
            int improved = 0;
            for (int i = 0; i < this.scoreTable.length; i++) {
                if (this.scoreTable[i][0] == planeIndex && score > this.scoreTable[i][1]) {
                    improved = 1;
                    this.scoreTable[i][1] = score;
                    this.sortScores(i);
                    break;
                }
            }
            if (improved == 1) {
                this.saveData(1);
            }
            this.selectedSlot = 0;
            this.endingTimer = 0;
            this.tempListIndexB = 0;
            this.tempListIndexC = 0;
            this.typedChars = 0;
            this.waitFrames = 0;
            this.cutsceneImage = this.loadPackedImage(34);
            break;
        }
        // Result screen: the level is released and dropped here, so the next stage builds a new
        // Level when flight starts again; the typewriter counters restart for the result text.
        case 111:
            this.inputReady = false;
            this.level.releaseResources();
            this.level = null;
            System.gc();
            fadeOut = false;
            this.selectedSlot = 0;
            this.endingTimer = 0;
            this.tempListIndexB = 0;
            this.tempListIndexC = 0;
            this.typedChars = 0;
            this.waitFrames = 0;
            break;
        case 112:
            // Ending: the win track plays, the counters restart and the ending text is built; the
            // text is freed again when the ending finishes.
            musicTrack = 5;
            this.playMusic(musicTrack);
            this.inputReady = false;
            this.selectedSlot = 0;
            this.endingTimer = 0;
            this.tempListIndexB = 0;
            this.tempListIndexC = 0;
            this.typedChars = 0;
            this.waitFrames = 0;
            this.endingLines = new String[] { "伴随着滚滚的浓烟", "和激烈的爆炸，超", "人型机动兵器雷格", "萨斯被摧毁了……", "战争可能因此而终", "结，也可能会继续", "相持下去，不过不", "管未来如何这场惊", "心动魄战斗都将会", "被人们所牢记—超", "兵器雷格萨斯和联", "邦新型战机的决战", "。但是随着时间的", "流逝像罗格这样一", "群优秀机师将悄悄", "的消失在人们的记", "忆中，慢慢的……", "埋没于……历史的", "长河中……           " };
            break;
        case 114:
            // Story: the title background is freed and the sheets for planes 0 and 1 are loaded
            // ahead of plane select.
            this.backgroundImage = null;
            if (planeSheets[0] == null) {
                planeSheets[0] = this.loadPackedImage(37);
            }
            if (planeSheets[1] == null) {
                planeSheets[1] = this.loadPackedImage(38);
            }
            System.gc();
            this.storyLines = new String[][] { { "有人类的地方就", "有战争人类的历", "史总是重复着战", "争与和平。             " },
                    { "20XX年地球联邦", "和新宇宙殖民地", "之间的战争愈演", "愈烈，                   " },
                    { "双方都投入巨资", "开发强力的作战", "兵器，训练优秀", "的操作机师，         " },
                    { "就在这样的战争", "中新的战机和他", "们机师的故事一", "个又一个的诞生", "并流传下去。                   " } };
            break;
        case 116:
            armoryNames = new String[] { "电磁机炮", "电磁机炮2", "电磁机炮3", "雷射机炮4", "光子炮", "光子炮2", "光子炮3",
                    "中子炮", "雷击炮", "雷击炮2", "雷击炮3", "雷神炮", "流星弹", "流星弹2", "流星弹3", "散射流星炮", "航空炸弹",
                    "航空炸弹改", "跟踪爆弹", "诱导爆弹", "诱导爆弹改", "电子盾", "电子盾改", "太阳剑", "巡航导弹", "巡航导弹改",
                    "机关枪", "机关枪改", "机关炮", "浮游机雷", "浮游机雷改", "冲击波", "冲击波改", "超冲击波" };
            break;
        case 117:
            // Briefing: the music is chosen by stage, and a stage that is not listed keeps the
            // current track; stage 3, for example, plays track 2. The background is rebuilt for
            // the stage every time, while the level is left for flight to create.
            if (this.player == null) {
                this.player = new CharacterSprite(planeIndex);
            }
            if (stageIndex == 0 || stageIndex == 4 || stageIndex == 6) {
                musicTrack = 0;
            } else if (stageIndex == 2 || stageIndex == 3) {
                musicTrack = 2;
            } else if (stageIndex == 1 || stageIndex == 5) {
                musicTrack = 3;
            } else if (stageIndex == 7) {
                musicTrack = 1;
            } else if (stageIndex == 8 || stageIndex == 9) {
                musicTrack = 5;
            }
            this.playMusic(musicTrack);
            System.gc();
            this.background = new BackgroundRenderer(stageIndex);
            if (this.level == null) {
            }
            this.selectedSlot = 0;
            this.endingTimer = 0;
            this.tempListIndexB = 0;
            this.tempListIndexC = 0;
            this.typedChars = 0;
            this.waitFrames = 0;
            this.inputReady = false;
            break;
        case 119:
            armoryNames = new String[] { "电磁机炮", "电磁机炮2", "电磁机炮3", "雷射机炮4", "光子炮", "光子炮2", "光子炮3",
                    "中子炮", "雷击炮", "雷击炮2", "雷击炮3", "雷神炮", "流星弹", "流星弹2", "流星弹3", "散射流星炮", "航空炸弹",
                    "航空炸弹改", "跟踪爆弹", "诱导爆弹", "诱导爆弹改", "电子盾", "电子盾改", "太阳剑", "巡航导弹", "巡航导弹改",
                    "机关枪", "机关枪改", "机关炮", "浮游机雷", "浮游机雷改", "冲击波", "冲击波改", "超冲击波" };
            this.selectedSlot = 0;
            this.endingTimer = 0;
            this.tempListIndexB = 0;
            this.tempListIndexC = 0;
            this.typedChars = 0;
            this.waitFrames = 0;
            break;
        case 120:
            if (planeSheets[0] == null) {
                // Difficulty menu: planes 0 and 1 are loaded here because plane select follows it.
                planeSheets[0] = this.loadPackedImage(37);
            }
            if (planeSheets[1] == null) {
                planeSheets[1] = this.loadPackedImage(38);
            }
            break;
        case 121:
            try {
                if (this.logoImage == null) {
                    this.logoImage = Image.createImage("/images/Logo.png");
                }
                // Trace points are given relative to the logo area and shifted down by
                // logoOffsetY; then all but the last are moved by (-20, -35). The last point stays
                // relative to the screen, just left of and below the centre, and is where the logo
                // reveal starts.
                this.cutscenePath = new int[][] { { 35, 104 + this.logoOffsetY }, { 51, 120 + this.logoOffsetY },
                        { 55, 120 + this.logoOffsetY }, { 70, 105 + this.logoOffsetY }, { 70, 97 + this.logoOffsetY },
                        { 54, 81 + this.logoOffsetY }, { 51, 81 + this.logoOffsetY }, { 35, 97 + this.logoOffsetY },
                        { 35, 99 + this.logoOffsetY }, { 52, 116 + this.logoOffsetY }, { 54, 116 + this.logoOffsetY },
                        { 66, 104 + this.logoOffsetY }, { 66, 100 + this.logoOffsetY }, { 54, 88 + this.logoOffsetY },
                        { 52, 88 + this.logoOffsetY }, { 42, 98 + this.logoOffsetY }, { 42, 100 + this.logoOffsetY },
                        { 52, 110 + this.logoOffsetY }, { 54, 110 + this.logoOffsetY }, { 64, 100 + this.logoOffsetY },
                        { screenWidth / 2 - 4, screenHeight / 2 + 12 } };

                for (int i = 0; i < this.cutscenePath.length - 1; i++) {
                    this.cutscenePath[i][0] -= 20;
                    this.cutscenePath[i][1] -= 35;
                }
                this.cutsceneIndex = 0;
                this.logoPoint = new int[] { this.cutscenePath[0][0], this.cutscenePath[0][1] };
            } catch (Exception e) {
                e.printStackTrace();
            }
            sceneStartTime = System.currentTimeMillis();
            break;
        case 122:
            sceneStartTime = System.currentTimeMillis();
            break;
        case 124:
            // Resets the SMS form to its first state.
            this.smsState = 0;
            break;
        default:
            break;
        }
        scene = sceneId;
    }

    /**
     * Acts on the pending key for the current scene and returns at once when no key is pending. A
     * handler clears keyCode when the press should act only once; direction keys in flight and on
     * the scrolling screens leave it set, so a held key repeats every frame until keyReleased
     * clears it.
     */
    public void handleInput() {
        if (keyCode == 0) {
            return;
        }
        switch (scene) {
        case 100:
            this.setScene(102);
            keyCode = 0;
            break;
        case 101:
            // Up and down cycle through the four planes with wrap-around, taking the count from
            // planeSubtitles.
            if (keyCode == -1 || keyCode == 50) {
                planeIndex = (byte) (planeIndex > 0 ? planeIndex - 1 : this.planeSubtitles.length - 1);
            } else if (keyCode == -2 || keyCode == 56) {
                planeIndex = (byte) (planeIndex < this.planeSubtitles.length - 1 ? planeIndex + 1 : 0);
            } else if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
                this.loadData(4);
                if (this.slotUnlocked[planeIndex] != 0x08) {
                    this.smsTarget = planeIndex;
                    this.smsState = 0;
                    this.updateSmsForm();
                    this.display.setCurrent(this.smsForm);
                } else {
                    this.setScene(117);
                }
            }
            this.animTick = 0;
            keyCode = 0;
            break;
        case 102:
            if (keyCode == -2 || keyCode == 56) {
                menuIndex = menuIndex < menuItems.length - 1 ? menuIndex + 1 : 0;
                keyCode = 0;
            } else if (keyCode == -1 || keyCode == 50) {
                menuIndex = menuIndex > 0 ? menuIndex - 1 : menuItems.length - 1;
                keyCode = 0;
            } else if (keyCode == -6 || keyCode == -5) {
                // Each item's action depends on saveValid. With no saved run (0) the items are
                // start, armory list, records, help, credits and exit. With a saved run, item 1
                // resumes it and items 2, 4 and 5 open the armory list, help and credits; item 3
                // has no action.
                if (menuIndex == 0) {
                    menuItems = null;
                    System.gc();
                    if (this.maxChapter == 0) {
                        this.logoTextImage = null;
                        this.backgroundImage = null;
                        System.gc();
                        this.setScene(114);
                    } else {
                        this.setScene(120);
                    }
                    menuIndex = 0;
                    keyCode = 0;
                } else if (menuIndex == 1) {
                    if (this.saveValid == 0) {
                        this.setScene(119);
                        menuIndex = 0;
                    } else {
                        this.logoTextImage = null;
                        this.backgroundImage = null;
                        System.gc();
                        // Resuming copies the saved plane, stage, durability, score and weapon
                        // slots back into the shared statics and goes to the briefing for the
                        // saved stage.
                        planeIndex = savedPlane;
                        stageIndex = savedStageIndex;
                        CharacterSprite.durability = this.savedDurability;
                        score = savedScore;
                        for (int i = 0; i < this.savedWeapons.length; i++) {
                            Level.weapons[i] = this.savedWeapons[i];
                        }
                        menuItems = null;
                        System.gc();
                        this.setScene(117);
                        menuIndex = 0;
                    }
                } else if (menuIndex == 2) {
                    if (this.saveValid == 0) {
                        returnScene = 102;
                        this.setScene(108);
                    } else {
                        this.setScene(119);
                    }
                } else if (menuIndex == 3) {
                    if (this.saveValid == 0) {
                        returnScene = 102;
                        this.setScene(105);
                    }
                } else if (menuIndex == 4) {
                    if (this.saveValid == 0) {
                        this.setScene(107);
                    } else {
                        returnScene = 102;
                        this.setScene(105);
                    }
                } else if (menuIndex == 5) {
                    if (this.saveValid == 0) {
                        // Exit stamps sceneStartTime itself and assigns scene, since setScene has
                        // no case for 99; the goodbye screen then ends the MIDlet after 1.5
                        // seconds.
                        sceneStartTime = System.currentTimeMillis();
                        scene = 99;
                        keyCode = 0;
                    } else {
                        this.setScene(107);
                    }
                }
                keyCode = 0;
            }
            break;
        case 103:
            if (keyCode == -2 || keyCode == 56) {
                // Each step is 2 + planeSpeed pixels. Down stops one step above screenHeight minus
                // the sprite height, up needs more than one step of room, left stops once x is 4
                // or less, and right stops at screenWidth - 35 = 93. The checks come before the
                // step, so with plane 3's 5-pixel step x can reach 0 from 5.
                if (shipY < screenHeight - CharacterSprite.getHeight() - (2 + this.planeSpeed[planeIndex])) {
                    this.moveDir = 3;
                    shipY += 2 + this.planeSpeed[planeIndex];
                }
            } else if (keyCode == -1 || keyCode == 50) {
                if (shipY > 2 + this.planeSpeed[planeIndex]) {
                    this.moveDir = 2;
                    shipY -= 2 + this.planeSpeed[planeIndex];
                }
            } else if (keyCode == -3 || keyCode == 52) {
                if (shipX > 4) {
                    this.moveDir = 1;
                    shipX -= 2 + this.planeSpeed[planeIndex];
                }
            } else if (keyCode == -4 || keyCode == 54) {
                if (shipX < screenWidth - 35) {
                    this.moveDir = 0;
                    shipX += 2 + this.planeSpeed[planeIndex];
                }
            } else if (keyCode == 51) {
                if (CharacterSprite.state < 7) {
                    if (Level.charging) {
                        if (chargeTimer < 20) {
                            return;
                        }
                        chargeTimer = 0;
                        CharacterSprite.fireShockwave = true;
                    }
                    Level.charging = !Level.charging;
                }
                keyCode = 0;
            } else if (keyCode == 53) {
                Level.firing = !Level.firing;
                keyCode = 0;
            } else if (keyCode == -7) {
                if (CharacterSprite.state != 8) {
                    scene = 109;
                }
                keyCode = 0;
            } else if (keyCode == -6 && CharacterSprite.state != 8) {
                if (!fadeOut) {
                    scene = 104;
                }
                keyCode = 0;
            }
            break;
        case 104:
            if (keyCode == -2 || keyCode == 56) {
                menuIndex = menuIndex < mainMenuItems.length - 1 ? menuIndex + 1 : 0;
                keyCode = 0;
            } else if (keyCode == -1 || keyCode == 50) {
                menuIndex = menuIndex > 0 ? menuIndex - 1 : mainMenuItems.length - 1;
                keyCode = 0;
            } else if (keyCode == -7) {
                scene = 103;
                menuIndex = 0;
                keyCode = 0;
            } else if (keyCode == -6 || keyCode == -5) {
                if (menuIndex == 0) {
                    this.setScene(116);
                    menuIndex = 0;
                } else if (menuIndex == 1) {
                    returnScene = 104;
                    this.setScene(105);
                } else if (menuIndex == 2) {
                    scene = 103;
                    menuIndex = 0;
                } else if (menuIndex == 3) {
                    // Quitting frees the stage images and sprite sheets, records the score the
                    // same way as defeat does and returns to the title menu.
                    this.background = null;
                    BackgroundRenderer.mainImage = null;
                    BackgroundRenderer.stripeImage = null;
                    this.level.releaseResources();
                    this.player = null;
                    CharacterSprite.spriteSheet = null;
                    Level.heroSheet = null;
                    System.gc();
                    int improved = 0;
                    for (int i = 0; i < this.scoreTable.length; i++) {
                        if (this.scoreTable[i][0] == planeIndex && score > this.scoreTable[i][1]) {
                            improved = 1;
                            this.scoreTable[i][1] = score;
                            this.sortScores(i);
                            break;
                        }
                    }
                    if (improved == 1) {
                        this.saveData(1);
                    }
                    this.setScene(102);
                }
                keyCode = 0;
            }
            break;
        case 105:
            // Scrolling uses the canScrollDown and canScrollUp values computed by the last
            // drawScene(7), so the text stops once its last line is visible. Direction keys are
            // not cleared here, so a held key scrolls one line per frame.
            if (keyCode == -2 || keyCode == 56) {
                if (helpScroll < this.helpLines.length - 1 && this.canScrollDown) {
                    ++helpScroll;
                }
            } else if (keyCode == -1 || keyCode == 50) {
                if (helpScroll > 0 && this.canScrollUp) {
                    --helpScroll;
                }
            } else if (keyCode == -7) {
                helpScroll = 0;
                scene = returnScene;
                keyCode = 0;
            }
            break;
        case 107:
            if (keyCode == -2 || keyCode == 56) {
                if (creditsIndex < this.creditLines.length - 1 && this.canScrollDown) {
                    ++creditsIndex;
                }
            } else if (keyCode == -1 || keyCode == 50) {
                if (creditsIndex > 0 && this.canScrollUp) {
                    --creditsIndex;
                }
            } else if (keyCode == -7) {
                creditsIndex = 0;
                scene = 102;
                keyCode = 0;
            }
            break;
        case 108:
            if (keyCode == -7) {
                scene = 102;
                keyCode = 0;
            }
            break;
        case 109:
            if (keyCode == -7) {
                scene = 103;
                keyCode = 0;
            }
            break;
        // Any key marks input as ready but leaves keyCode pending, because the defeat page reads
        // it to tell the left soft key (continue) from the right soft key (leave).
        case 110:
            this.inputReady = true;
            break;
        // The result, briefing and ending screens only need to know that a key arrived; drawScene
        // decides when to act on it.
        case 111:
        case 117:
            this.inputReady = true;
            keyCode = 0;
            break;
        case 112:
            this.inputReady = true;
            keyCode = 0;
            break;
        case 114:
            this.cutsceneIndex = 0;
            this.fadeUp = true;
            this.fadeValue = 0;
            this.storyLines = null;
            System.gc();
            this.setScene(101);
            keyCode = 0;
            break;
        case 116:
            // Left and right move the cursor over slots 1 to 3 with wrap-around, and only while
            // choosing; slot 0 holds the plane's fixed weapon and cannot be picked.
            if (keyCode == -3 || keyCode == 52) {
                if (slotMode == 0) {
                    slotCursor = (byte) (slotCursor > 1 ? slotCursor - 1 : 3);
                }
                keyCode = 0;
            } else if (keyCode == -4 || keyCode == 54) {
                if (slotMode == 0) {
                    slotCursor = (byte) (slotCursor < 3 ? slotCursor + 1 : 1);
                }
                keyCode = 0;
            } else if (keyCode == -6 || keyCode == -5) {
                // The first confirm asks for deletion only when slot 1 holds a weapon. The second
                // deletes the slot under the cursor and shifts the later slots left, so the filled
                // slots stay contiguous: with [1,3,2,4] and the cursor on 1 the result is
                // [1,2,4,0].
                if (slotMode == 0) {
                    if (Level.weapons[1] > 0) {
                        slotMode = 1;
                    }
                } else {
                    slotMode = 0;
                    if (slotCursor == 3) {
                        Level.weapons[slotCursor] = 0;
                    } else if (slotCursor == 2) {
                        if (Level.weapons[3] > 0) {
                            Level.weapons[2] = Level.weapons[3];
                            Level.weapons[3] = 0;
                        } else {
                            Level.weapons[2] = 0;
                        }
                    } else if (slotCursor == 1) {
                        if (Level.weapons[2] > 0) {
                            Level.weapons[1] = Level.weapons[2];
                            Level.weapons[2] = 0;
                        } else {
                            Level.weapons[1] = 0;
                        }
                        if (Level.weapons[3] > 0) {
                            Level.weapons[2] = Level.weapons[3];
                            Level.weapons[3] = 0;
                        } else {
                            Level.weapons[2] = 0;
                        }
                    }
                }
                keyCode = 0;
            } else if (keyCode == -7 || keyCode == -5) {
                if (slotMode == 0) {
                    armoryNames = null;
                    System.gc();
                    scene = 103;
                    slotMode = 0;
                    slotCursor = 1;
                } else {
                    slotMode = 0;
                }
                keyCode = 0;
            }
            break;
        case 118:
            this.setScene(117);
            keyCode = 0;
            break;
        case 119:
            // Scrolling stops at the last name, or once drawScene(8) has found the last filled
            // entry on screen.
            if (keyCode == -2 || keyCode == 56) {
                if (armoryScroll < armoryNames.length - 1 && this.canScrollDown) {
                    ++armoryScroll;
                }
            } else if (keyCode == -1 || keyCode == 50) {
                if (armoryScroll > 0 && this.canScrollUp) {
                    --armoryScroll;
                }
            } else if (keyCode == -7) {
                armoryNames = null;
                armoryScroll = 0;
                scene = 102;
                keyCode = 0;
            }
            break;
        case 120:
            // Up and down wrap through the unlocked difficulties. Confirm sets chapter to
            // subMenuIndex + 1; chapter 1 replays the story, while higher chapters go straight to
            // plane select.
            if (keyCode == -2 || keyCode == 56) {
                subMenuIndex = subMenuIndex < this.difficultyNames.length - 1 ? subMenuIndex + 1 : 0;
                keyCode = 0;
            } else if (keyCode == -1 || keyCode == 50) {
                subMenuIndex = subMenuIndex > 0 ? subMenuIndex - 1 : (byte) (this.difficultyNames.length - 1);
                keyCode = 0;
            } else if (keyCode == -6 || keyCode == -5) {
                chapter = subMenuIndex + 1;
                this.logoTextImage = null;
                this.backgroundImage = null;
                System.gc();
                if (chapter == 1) {
                    this.setScene(114);
                } else {
                    this.backgroundImage = null;
                    this.setScene(101);
                }
                keyCode = 0;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asking for the track already playing does nothing, so screens can call this freely. The old
     * player is stopped if started (400); stop leaves it prefetched (300), which the next check
     * closes before the new player is built. On failure currentTrack becomes -1, so the next
     * call tries again.
     */
    private void playMusic(int track) {
        if (currentTrack == track) {
            return;
        }
        if (soundSupported) {
            try {
                if (currentTrack != -1) {
                    if (bgmPlayer.getState() == 400) {
                        bgmPlayer.stop();
                    }

                    if (bgmPlayer.getState() == 300) {
                        bgmPlayer.close();
                    }

                }
                // Track ids map to MIDI resources under /Sound; the title uses 1, defeat 4 and the
                // ending 5. The player is realized and prefetched before start, and a loop count
                // of -1 repeats the track without end.
                switch (track) {
                case 0:
                    bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/bgm01.mid"),
                            "audio/midi");
                    break;
                case 1:
                    bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/star.mid"),
                            "audio/midi");
                    break;
                case 2:
                    bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/bgm02.mid"),
                            "audio/midi");
                    break;
                case 3:
                    bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/bgm03.mid"),
                            "audio/midi");
                    break;
                case 4:
                    bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/gameover.mid"),
                            "audio/midi");
                    break;
                case 5:
                    bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/WIN.mid"),
                            "audio/midi");
                    break;
                case 6:
                    bgmPlayer = Manager
                            .createPlayer(this.getClass().getResourceAsStream("/Sound/boss.mid"), "audio/midi");
                    break;
                default:
                    break;
                }
                bgmPlayer.realize();
                bgmPlayer.prefetch();
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.start();

                currentTrack = track;
            } catch (Exception e) {
                e.printStackTrace();
                currentTrack = -1;
            }
        }
    }

    /**
     * Draws the overlay or page named by sceneId: 0 the flight HUD, 1 the in-flight menu, 2 the
     * weapon edit overlay, 3, 4 and 6 the briefing, result and defeat pages, 7 help, 8 armory, 9
     * records, 10 credits and 11 the ending. The text pages also decide when to leave, so their
     * scene changes happen here.
     */
    void drawScene(Graphics g, int sceneId) {
        switch (sceneId) {
        case 0: {
            if (this.level.bossArrived) {
                // The bar grows with level.bossHealth against column 4 of the last map row times
                // chapter, scaled to screenWidth - 7 = 121 px. Multiplying first keeps integer
                // precision: damage 50 of 100 at chapter 1 gives 60 px.
                int barWidth = (screenWidth - 7) * this.level.bossHealth
                        / (this.level.mapData[this.level.mapData.length - 1][4] * chapter);
                g.setColor(0xffb400);
                g.fillRoundRect(0, screenHeight - 10, barWidth, 4, 10, 10);
                g.setColor(0);
                g.drawRoundRect(0, screenHeight - 10, screenWidth, 4, 10, 10);
            }
            // countdown is durability / 100 rounded up. The bar shows progress within the current
            // hundred in 4-px steps out of 40. At durability 250: countdown 3, 50 left, 20-px bar. At
            // 300: countdown 3, full bar.
            if (CharacterSprite.durability > 0) {
                if (CharacterSprite.durability % 100 == 0) {
                    CharacterSprite.countdown = CharacterSprite.durability / 100;
                } else {
                    CharacterSprite.countdown = CharacterSprite.durability / 100 + 1;
                }
                g.setColor(0xf9e000);
                g.fillRoundRect(16, 7, (CharacterSprite.durability - (CharacterSprite.countdown - 1) * 100) / 10 * 4, 2,
                        8, 8);
                g.setColor(0xff0000);
                g.drawRoundRect(16, 7, 40, 2, 8, 8);
            } else {
                CharacterSprite.countdown = 1;
            }

            // The label frame sits at srcX 0 of numberSheet, and digit d at srcX d * 6 + 6.
            drawImageRegion(g, 2, 4, numberSheet, 0, 0, 6, 7);
            // The number beside the bar is countdown - 1, so 2 for durability 250.
            char[] buffer = String.valueOf(CharacterSprite.countdown - 1).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                int digit = Integer.parseInt(String.valueOf(buffer[i]));
                drawImageRegion(g, 9 + i * 6, 4, numberSheet, digit * 6 + 6, 0, 6, 7);
            }

            // The score is drawn right-aligned with its last digit at x 54; for 1234 the digits
            // sit at 36, 42, 48 and 54.
            char[] scoreDigits = String.valueOf(score).toCharArray();
            for (int i = scoreDigits.length - 1; i >= 0; i--) {
                int digit = Integer.parseInt(String.valueOf(scoreDigits[i]));
                drawImageRegion(g, 60 - (scoreDigits.length - i) * 6, 0, numberSheet, digit * 6 + 6, 0, 6, 7);
            }
            // Icons of the filled weapon slots, 15 pixels apart from x 64.
            for (int i = 0; i < Level.weapons.length; i++) {
                if (Level.weapons[i] > 0) {
                    drawImageRegion(g, 64 + i * 15, 0, iconSheet, (Level.weapons[i] - 1) * 15, 0, 15, 12);
                }
            }
            break;
        }
        case 1:
            // In-flight menu rows sit font height + 8 apart inside the same three-line frame as
            // the title menu, with the pause text below the frame.
            for (byte i = 0; i < mainMenuItems.length; i++) {
                int color;
                if (i == menuIndex) {
                    color = 0xff0000;
                } else {
                    color = 0xff;
                }
                this.drawOutlinedText(
                        g,
                        mainMenuItems[i],
                        screenWidth / 2,
                        screenHeight / 2 - ((this.font.getHeight() + 8) * mainMenuItems.length) / 2 + i
                                * (this.font.getHeight() + 8), 0xffffff, color, Graphics.TOP
                                | Graphics.HCENTER);

            }
            g.setColor(0x810000);
            g.drawRoundRect(screenWidth / 2 - 37, screenHeight / 2
                    - ((this.font.getHeight() + 8) * mainMenuItems.length) / 2 - 10, 74, (this.font.getHeight() + 8)
                    * mainMenuItems.length + 12, 20, 20);
            g.setColor(0xd0d0d0);
            g.drawRoundRect(screenWidth / 2 - 36, screenHeight / 2
                    - ((this.font.getHeight() + 8) * mainMenuItems.length) / 2 - 9, 72, (this.font.getHeight() + 8)
                    * mainMenuItems.length + 10, 20, 20);
            g.setColor(0xff0000);
            g.drawRoundRect(screenWidth / 2 - 35, screenHeight / 2
                    - ((this.font.getHeight() + 8) * mainMenuItems.length) / 2 - 8, 70, (this.font.getHeight() + 8)
                    * mainMenuItems.length + 8, 20, 20);
            this.drawOutlinedText(g, this.pausedText, screenWidth / 2, screenHeight / 2
                    + ((this.font.getHeight() + 8) * mainMenuItems.length) / 2 + 9, 0xffffff, 0xff0000,
                    Graphics.TOP | Graphics.HCENTER);
            break;
        case 2: {
            // slots of the first weapon and its repeats decide the base attack
            int[] baseSlots = new int[] { Level.weapons[0], 0, 0, 0 };
            // baseSlots packs slot 0's weapon together with every later slot holding the same
            // weapon, so [2,1,2,0] gives [2,2,0,0]. findWeapon of it becomes level.baseWeapon, the base
            // attack.
            int count = 1;
            for (int i = 1; i < Level.weapons.length; i++) {
                if (Level.weapons[0] == Level.weapons[i]) {
                    baseSlots[count] = Level.weapons[0];
                    count++;
                }
            }
            this.level.baseWeapon = this.level.findWeapon(baseSlots);
            this.level.combo = 0;
            // look for a combination, trying the full sequence first, then shorter runs
            byte comboFound = this.level.findWeapon(Level.weapons);
            // A result above 15 names one of the mixed rows 16..33 of weaponSlots and counts as a
            // combination. Windows are tried longest and leftmost first, and the first match wins:
            // all four, first three, middle three, first two, middle two, last two. The matched
            // window is copied to comboWeapons.
            if (comboFound > 15) {
                this.level.combo = comboFound;
                for (int i = 0; i < Level.weapons.length; i++) {
                    Level.comboWeapons[i] = Level.weapons[i];
                }
            } else {
                int[] candidate = new int[] { Level.weapons[0], Level.weapons[1], Level.weapons[2],
                        Level.weapons[3] };
                comboFound = this.level.findWeapon(candidate);
                if (comboFound > 15) {
                    this.level.combo = comboFound;
                    for (int i = 0; i < Level.weapons.length; i++) {
                        Level.comboWeapons[i] = candidate[i];
                    }
                } else {
                    candidate = new int[] { Level.weapons[0], Level.weapons[1], Level.weapons[2], 0 };
                    comboFound = this.level.findWeapon(candidate);
                    if (comboFound > 15) {
                        this.level.combo = comboFound;
                        for (int i = 0; i < Level.weapons.length; i++) {
                            Level.comboWeapons[i] = candidate[i];
                        }
                    } else {
                        candidate = new int[] { Level.weapons[1], Level.weapons[2], Level.weapons[3], 0 };
                        comboFound = this.level.findWeapon(candidate);
                        if (comboFound > 15) {
                            this.level.combo = comboFound;
                            for (int i = 0; i < Level.weapons.length; i++) {
                                Level.comboWeapons[i] = candidate[i];
                            }
                        } else {
                            candidate = new int[] { Level.weapons[0], Level.weapons[1], 0, 0 };
                            comboFound = this.level.findWeapon(candidate);
                            if (comboFound > 15) {
                                this.level.combo = comboFound;
                                for (int i = 0; i < Level.weapons.length; i++) {
                                    Level.comboWeapons[i] = candidate[i];
                                }
                            } else {
                                candidate = new int[] { Level.weapons[1], Level.weapons[2], 0, 0 };
                                comboFound = this.level.findWeapon(candidate);
                                if (comboFound > 15) {
                                    this.level.combo = comboFound;
                                    for (int i = 0; i < Level.weapons.length; i++) {
                                        Level.comboWeapons[i] = candidate[i];
                                    }
                                } else {
                                    candidate = new int[] { Level.weapons[2], Level.weapons[3], 0, 0 };
                                    comboFound = this.level.findWeapon(candidate);
                                    if (comboFound > 15) {
                                        this.level.combo = comboFound;
                                        for (int i = 0; i < Level.weapons.length; i++) {
                                            Level.comboWeapons[i] = candidate[i];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The equipped slots are drawn in the top row at y 26, followed by the base attack row
            // at y 54 and the combination row at y 78.
            for (int i = 0; i < Level.weapons.length; i++) {
                if (Level.weapons[i] > 0) {
                    drawImageRegion(g, 6 + i * 15, 26, iconSheet, (Level.weapons[i] - 1) * 15, 0, 15, 12);
                }
                // For combo 26, 27 and 28 the combination takes the base row, and no separate
                // combination row is drawn.
                if (this.level.combo != 26 && this.level.combo != 27 && this.level.combo != 28) {
                    if (baseSlots[i] > 0) {
                        drawImageRegion(g, 72 + i * 15, 54, iconSheet, (baseSlots[i] - 1) * 15, 0, 15, 12);
                    }
                } else if (Level.comboWeapons[i] > 0) {
                    drawImageRegion(g, 72 + i * 15, 54, iconSheet, (Level.comboWeapons[i] - 1) * 15, 0, 15, 12);
                }
                if (Level.comboWeapons[i] > 0 && this.level.combo != 26 && this.level.combo != 27
                        && this.level.combo != 28) {
                    drawImageRegion(g, 72 + i * 15, 78, iconSheet, (Level.comboWeapons[i] - 1) * 15, 0, 15, 12);
                }
            }
            // After a delete the cursor moves left off empty slots, one slot per frame, until it
            // rests on a filled slot or on slot 1; with [1,2,0,0] a cursor on 3 reaches 1 in two
            // frames. The marker under the chosen slot is at x 25 + 15 * (slotCursor - 1).
            if ((Level.weapons[slotCursor] == 0) && slotCursor > 1) {
                --slotCursor;
            }
            g.setColor(0xff0000);
            g.fillRect(25 + 15 * (slotCursor - 1), 39, 7, 2);

            // The name beside the top row is the base weapon, or the combination itself for combos
            // 26 to 28; any other combination gets its own name in the lower row.
            if (this.level.combo != 26 && this.level.combo != 27 && this.level.combo != 28) {
                this.drawOutlinedText(g, armoryNames[this.level.baseWeapon], 6, 52, 0xffffff, 0xff, 0);
            } else {
                this.drawOutlinedText(g, armoryNames[this.level.combo], 6, 52, 0xffffff, 0xff, 0);
            }
            if (this.level.combo > 0 && this.level.combo != 26 && this.level.combo != 27
                    && this.level.combo != 28) {
                this.drawOutlinedText(g, armoryNames[this.level.combo], 6, 76, 0xffffff, 0xff, 0);
            }

            g.setColor(0xff0000);
            // While a delete waits for confirmation its label blinks: it is drawn while
            // selectedSlot is 0 to 3 and skipped at 4, which resets the count, so it shows four
            // frames out of five.
            if (slotMode == 1) {
                if (this.selectedSlot < 4) {
                    drawText(g, confirmItems[slotMode], 76, 26);
                    this.selectedSlot++;
                } else if (this.selectedSlot == 4) {
                    this.selectedSlot = 0;
                } else {
                    this.selectedSlot++;
                }
            } else {
                drawText(g, confirmItems[slotMode], 76, 26);
            }
            g.setColor(0x810000);
            g.drawRoundRect(screenWidth / 2 - 62, 18, 124, 88, 20, 20);
            g.setColor(0xd0d0d0);
            g.drawRoundRect(screenWidth / 2 - 61, 19, 122, 86, 20, 20);
            g.setColor(0xff0000);
            g.drawRoundRect(screenWidth / 2 - 60, 20, 120, 84, 20, 20);

            break;
        }
        case 3:
        case 4:
        case 6: {
            // Shared page for the briefing (3), result (4) and defeat (6) screens: the red bands
            // of plane select and a white three-line frame, with the text typed in by
            // drawTypewriter.
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0x6a0000);
            g.fillRect(0, 0, screenWidth, 8);
            g.fillRect(0, screenHeight - 8, screenWidth, 8);
            g.setColor(0xa80000);
            g.fillRect(0, 8, screenWidth, 6);
            g.fillRect(0, screenHeight - 14, screenWidth, 6);
            g.setColor(0xea1f1c);
            g.fillRect(0, 14, screenWidth, 4);
            g.fillRect(0, screenHeight - 18, screenWidth, 4);
            g.setColor(0xde8585);
            g.fillRect(0, 18, screenWidth, 2);
            g.fillRect(0, screenHeight - 20, screenWidth, 2);
            g.setColor(0xffffff);
            g.drawRoundRect(2, 22, 124, 102, 20, 20);
            g.setColor(0xffffff);
            g.drawRoundRect(3, 23, 122, 100, 20, 20);
            g.setColor(0xffffff);
            g.drawRoundRect(4, 24, 120, 98, 20, 20);
            int textLength = 0;
            if (sceneId == 3) {
                g.setColor(0xff0000);
                drawText(g, this.missionNames[stageIndex], 12, 26);
                this.drawTypewriter(g, this.missionBriefs[stageIndex], 6, 30 + this.font.getHeight(), 0xffffff, 0);
                textLength = this.missionBriefs[stageIndex].toCharArray().length;
            } else if (sceneId == 4) {
                this.drawTypewriter(g, this.missionResults[stageIndex], 6, 26, 0xffffff, 1);
                textLength = this.missionResults[stageIndex].toCharArray().length;
            } else if (sceneId == 6) {
                g.drawImage(this.cutsceneImage, screenWidth / 2, 26, Graphics.TOP | Graphics.HCENTER);
                this.drawTypewriter(g, this.defeatText, 6, 30 + this.cutsceneImage.getHeight(), 0xffffff, 0);
                textLength = this.defeatText.toCharArray().length;
                this.drawOutlinedText(g, "继续", 2, screenHeight - 2, 0, 0xffffff, Graphics.BOTTOM | Graphics.LEFT);
                this.drawOutlinedText(g, "离开", screenWidth - 2, screenHeight - 2, 0, 0xffffff, Graphics.BOTTOM
                        | Graphics.RIGHT);
            }
            // The briefing and result pages show the pilot's name and an animated plane drawn from
            // CharacterSprite.spriteSheet, with the same layouts as plane select.
            if (sceneId != 6) {
                this.drawOutlinedText(g, this.planeSubtitles[planeIndex], screenWidth - 12, 4, 0xff0000, 0xffffff,
                        Graphics.TOP | Graphics.RIGHT);
                int baseX = 18, baseY = 4;
                switch (planeIndex) {
                case 0:
                    drawImageRegion(g, baseX, baseY, CharacterSprite.spriteSheet, 0, 0, 23, 12);
                    if (Math.abs(this.animTick % 2) == 0) {
                        drawImageRegion(g, baseX, baseY + 2, CharacterSprite.spriteSheet, 51, 0, 7, 8);
                    } else {
                        drawImageRegion(g, baseX + 1, baseY + 3, CharacterSprite.spriteSheet, 51, 9, 6, 6);
                    }
                    ++this.animTick;
                    break;
                case 1:
                    drawImageRegion(g, baseX, baseY, CharacterSprite.spriteSheet, 12, 0, 27, 9);
                    if (Math.abs(this.animTick % 2) == 0) {
                        drawImageRegion(g, baseX - 9, baseY + 1, CharacterSprite.spriteSheet, 1, 13, 10, 6);
                    } else {
                        drawImageRegion(g, baseX - 7, baseY - 1, CharacterSprite.spriteSheet, 0, 1, 12, 11);
                    }
                    ++this.animTick;
                    break;
                case 2:
                    drawImageRegion(g, baseX + 7, baseY, CharacterSprite.spriteSheet, 23, 0, 15, 10);
                    if (Math.abs(this.animTick % 2) == 0) {
                        drawImageRegion(g, baseX, baseY, CharacterSprite.spriteSheet, 15, 0, 7, 10);
                        drawImageRegion(g, baseX - 6, baseY + 1, CharacterSprite.spriteSheet, 0, 0, 7, 8);
                    } else {
                        drawImageRegion(g, baseX, baseY, CharacterSprite.spriteSheet, 5, 0, 7, 10);
                        drawImageRegion(g, baseX - 5, baseY - 1, CharacterSprite.spriteSheet, 0, 0, 6, 6);
                        drawImageRegion(g, baseX - 5, baseY + 5, CharacterSprite.spriteSheet, 0, 0, 6, 6);
                    }
                    ++this.animTick;
                    break;
                case 3:
                    drawImageRegion(g, baseX, baseY, CharacterSprite.spriteSheet, 16, 15, 22, 10);
                    if (Math.abs(this.animTick % 2) == 1) {
                        drawImageRegion(g, baseX - 11, baseY + 3, CharacterSprite.spriteSheet, 0, 7, 15, 6);
                    } else {
                        drawImageRegion(g, baseX - 11, baseY + 3, CharacterSprite.spriteSheet, 0, 0, 15, 6);
                    }
                    ++this.animTick;
                    break;
                default:
                    break;
                }
            }
            // Nothing proceeds until every character is typed. waitFrames restarts here, so at least
            // two more frames pass before input counts.
            if (this.typedChars < textLength) {
                this.waitFrames = 0;
                break;
            }
            // The page acts once its text is complete, two frames have passed and a key has set
            // inputReady. The briefing starts flight. The result page ends the chapter after stage
            // 7, or stage 8 in chapter 3, saving any better score and starting the ending;
            // otherwise it moves to the next stage, dropping background and player so the briefing
            // rebuilds them.
            if (this.waitFrames >= 2 && this.inputReady) {
                if (sceneId == 3) {
                    this.setScene(103);
                } else if (sceneId == 4) {
                    int lastStage = 7;
                    if (chapter == 3) {
                        lastStage = 8;
                    }
                    if (stageIndex >= lastStage) {
                        int improved = 0;
                        for (int i = 0; i < this.scoreTable.length; i++) {
                            if (this.scoreTable[i][0] == planeIndex && score > this.scoreTable[i][1]) {
                                improved = 1;
                                this.scoreTable[i][1] = score;
                                this.sortScores(i);
                                break;
                            }
                        }
                        if (improved == 1) {
                            this.saveData(1);
                        }
                        this.setScene(112);
                    } else {
                        ++stageIndex;
                        this.background = null;
                        this.player = null;
                        this.setScene(117);
                    }
                    this.inputReady = false;
                } else if (sceneId == 6) {
                    if (keyCode == -6) {
                        this.player = null;
                        this.player = new CharacterSprite(planeIndex);
                        this.level = null;
                        keyCode = 0;
                        this.setScene(117);
                    } else if (keyCode == -7) {
                        this.background = null;
                        BackgroundRenderer.mainImage = null;
                        BackgroundRenderer.stripeImage = null;
                        this.level.releaseResources();
                        this.level = null;
                        this.player = null;
                        CharacterSprite.spriteSheet = null;
                        Level.heroSheet = null;
                        System.gc();
                        this.inputReady = false;
                        keyCode = 0;
                        this.setScene(102);
                    }
                }
                this.inputReady = false;
                break;
            }
            ++this.waitFrames;
            break;
        }
        case 7: {
            this.drawOutlinedText(g, "游戏说明", screenWidth / 2, 4, 0, 0xeafb28, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            int lastLine = 0;
            // A line is drawn while its top, 24 plus its row times (font height + 4), is above
            // screenHeight minus the font height. lastLine records the last line drawn, so
            // scrolling down stays allowed until the final line appears.
            for (int i = helpScroll; i < this.helpLines.length; i++) {
                if (24 + (this.font.getHeight() + 4) * (i - helpScroll) < screenHeight - this.font.getHeight()) {
                    g.drawString(this.helpLines[i], screenWidth / 2, 24 + (this.font.getHeight() + 4)
                            * (i - helpScroll), Graphics.TOP | Graphics.HCENTER);
                    lastLine = i;
                }
            }
            if (helpScroll > 0) {
                this.canScrollUp = true;
            } else {
                this.canScrollUp = false;
            }
            if (lastLine < this.helpLines.length - 1) {
                this.canScrollDown = true;
            } else {
                this.canScrollDown = false;
            }
            break;
        }
        case 8:
            this.drawOutlinedText(g, "武器库", screenWidth / 2, 4, 0xff0000, 0xffffff, Graphics.TOP
                    | Graphics.HCENTER);
            // Negative entries are empty and skipped. selectedSlot ends as the index of the last
            // drawn entry, and scrolling down stays possible until the last entry is drawn.
            for (int i = armoryScroll; i < armory.length; i++) {
                if (24 + (this.font.getHeight() + 6) * (i - armoryScroll) < screenHeight - 18
                        - this.font.getHeight()) {
                    System.out.println("wqk[" + i + "]=" + armory[i]);
                    if (armory[i] >= 0) {
                        this.drawOutlinedText(g, armoryNames[armory[i]], 4, 24 + (this.font.getHeight() + 6)
                                * (i - armoryScroll), 0xffffff, 0xff, 0);
                        this.selectedSlot = i;
                        // Next to each name, the icons of its weaponSlots row are drawn from
                        // mid-screen, one per non-zero slot.
                        for (int j = 0; j < this.weaponSlots[armory[i]].length; j++) {
                            if (this.weaponSlots[armory[i]][j] > 0) {
                                drawImageRegion(g, screenWidth / 2 + j * 15, 24 + (this.font.getHeight() + 6)
                                        * (i - armoryScroll), iconSheet, (this.weaponSlots[armory[i]][j] - 1)
                                        * 15, 0, 15, 12);
                            }
                        }
                    }
                }
            }
            if (armoryScroll > 0) {
                this.canScrollUp = true;
            } else {
                this.canScrollUp = false;
            }
            if (this.selectedSlot < armoryCount - 1) {
                this.canScrollDown = true;
            } else {
                this.canScrollDown = false;
            }
            break;
        case 9:
            this.drawOutlinedText(g, "战绩表", screenWidth / 2, 4, 0xff0000, 0xffffff, Graphics.TOP
                    | Graphics.HCENTER);
            // Four rows 28 pixels apart from y 22, in table order, each with the pilot name at the
            // left; the top row's score is red and the others white.
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffffff);
                }
                drawText(g, String.valueOf(this.scoreTable[i][1]), screenWidth / 2 + 8, 22 + i * 28);
                this.drawOutlinedText(g, this.planeSubtitles[this.scoreTable[i][0]], 2, 22 + i * 28, 0xff0000,
                        0xffffff, Graphics.TOP | Graphics.LEFT);
            }

            break;
        case 10: {
            this.drawOutlinedText(g, "幻想大陆", screenWidth / 2, 4, 0, 0xeafb28, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            int lastLine = 0;
            // Same line layout and scroll limits as help.
            for (int i = creditsIndex; i < this.creditLines.length; i++) {
                if (24 + (this.font.getHeight() + 4) * (i - creditsIndex) < screenHeight - this.font.getHeight()) {
                    g.drawString(this.creditLines[i], screenWidth / 2, 24
                            + (this.font.getHeight() + 4) * (i - creditsIndex), Graphics.TOP | Graphics.HCENTER);
                    lastLine = i;
                }
            }
            if (creditsIndex > 0) {
                this.canScrollUp = true;
            } else {
                this.canScrollUp = false;
            }
            if (lastLine < this.creditLines.length - 1) {
                this.canScrollDown = true;
            } else {
                this.canScrollDown = false;
            }
            break;
        }
        case 11: {
            // The stage background stays visible behind the red ending text.
            this.background.render(g);
            g.setColor(0xe4192c);
            int lastLine = 0;
            for (int i = endingScroll; i < this.endingLines.length; i++) {
                if (8 + (this.font.getHeight() + 4) * (i - endingScroll) < screenHeight - this.font.getHeight()) {
                    g.drawString(this.endingLines[i], screenWidth / 2, 8 + (this.font.getHeight() + 4)
                            * (i - endingScroll), Graphics.TOP | Graphics.HCENTER);

                    lastLine = i;
                }
            }
            // Auto-scroll moves one line every five frames (endingTimer 0..4) until the last
            // line is visible.
            if (lastLine < this.endingLines.length - 1) {
                if (this.endingTimer == 4) {
                    this.endingTimer = 0;
                    ++endingScroll;
                } else {
                    ++this.endingTimer;
                }
            }
            if (lastLine == this.endingLines.length - 1) {
                // The final page then holds until endingTimer reaches 15 or a key is pressed.
                if (this.endingTimer != 15 && !this.inputReady) {
                    ++this.endingTimer;
                    break;
                }

                // After chapter 3 everything returns to chapter 1 and the title menu. Otherwise
                // the next chapter starts from stage 0 with the briefing, and maxChapter is raised
                // to chapter - 1 and saved when that is higher: clearing chapter 1 sets it to 1,
                // so the difficulty menu then offers two entries.
                if (chapter == 3) {
                    this.endingTimer = 0;
                    endingScroll = 0;
                    chapter = 1;
                    stageIndex = 0;
                    this.endingLines = null;
                    this.background = null;
                    BackgroundRenderer.mainImage = null;
                    BackgroundRenderer.stripeImage = null;
                    this.player = null;
                    CharacterSprite.spriteSheet = null;
                    Level.heroSheet = null;
                    System.gc();
                    this.setScene(102);
                } else {
                    ++chapter;
                    stageIndex = 0;
                    endingScroll = 0;
                    if (this.maxChapter < chapter - 1) {
                        this.maxChapter = chapter - 1;
                        this.saveData(2);
                    }
                    this.inputReady = false;
                    this.endingLines = null;
                    this.background = null;
                    this.player = null;
                    System.gc();
                    this.setScene(117);
                }
                this.inputReady = false;
            }

            break;
        }
        default:
            break;
        }
    }

    /**
     * Draws the first typedChars characters of text on a grid of 14-pixel cells and reveals one
     * more per call. A row holds (screenWidth - x) / 14 characters, 8 when x is 6, so character 10
     * lands at row 1, column 2; rows are font height + 3 apart. typedChars must be reset before
     * new text is shown.
     */
    void drawTypewriter(Graphics g, String text, int x, int y, int color, int anchor) {
        char[] buffer = text.toCharArray();
        for (int i = 0; i < this.typedChars; i++) {
            this.typeRow = i / ((screenWidth - x) / 14);
            this.typeColumn = i - (screenWidth - x) / 14 * this.typeRow;
            int charX = x + this.typeColumn * 14;
            int charY = y + this.typeRow * (this.font.getHeight() + 3);
            g.setColor(color);
            g.drawChar(buffer[i], charX, charY, 0);
        }
        if (this.typedChars < buffer.length) {
            ++this.typedChars;
        }
    }

    /**
     * value counts tenths of a second, as the divisors 36000, 600 and 10 show, and each part is
     * padded to two digits. 37234 gives 1 hour, 2 minutes and 3 seconds, drawn as 01 : 02 : 03.
     */
    void drawTimer(Graphics g, int value, int x, int y) {
        int hours = value / 36000;
        int minutes = (value - hours * 36000) / 600;
        int seconds = (value - hours * 36000 - minutes * 600) / 10;
        String hourText;
        String minuteText;
        String secondText;
        if (hours < 10) {
            hourText = "0" + String.valueOf(hours);
        } else {
            hourText = String.valueOf(hours);
        }
        if (minutes < 10) {
            minuteText = "0" + String.valueOf(minutes);
        } else {
            minuteText = String.valueOf(minutes);
        }
        if (seconds < 10) {
            secondText = "0" + String.valueOf(seconds);
        } else {
            secondText = String.valueOf(seconds);
        }
        drawText(g, hourText + " : " + minuteText + " : " + secondText, x, y);
    }

    /**
     * Grows a black ellipse from the screen centre by 4 pixels of radius per frame. Once the
     * vertical radius reaches screenHeight / 2 + 30, 110 by default, the radii and the flash
     * counter are reset, any pending key is dropped and targetScene is entered; starting from 0
     * that takes 28 growing frames plus the one that switches.
     */
    void drawCircleWipe(Graphics g, int targetScene) {
        g.setColor(0);
        g.fillArc(screenWidth / 2 - this.circleRadiusX, screenHeight / 2 - this.circleRadiusY, this.circleRadiusX * 2,
                this.circleRadiusY * 2, 0, 360);
        if (this.circleRadiusY < screenHeight / 2 + 30) {
            this.circleRadiusX += 4;
            this.circleRadiusY += 4;
        } else {
            this.circleRadiusX = 0;
            this.circleRadiusY = 0;
            keyCode = 0;
            this.flashFrames = 0;
            this.setScene(targetScene);
        }
    }

    /**
     * Opens an existing store without creating it. On failure recordStore keeps its previous
     * value, which is null after a successful closeRecord, and loadData treats null as no saved
     * data.
     */
    private void openRecord(int index) {
        try {
            this.recordStore = RecordStore.openRecordStore(this.recordNames[index], false);
        } catch (Exception e) {
        }
    }

    /**
     * recordStore is set to null only when closing succeeds.
     */
    private void closeRecord() {
        if (this.recordStore == null) {
            return;
        }
        try {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
        } catch (Exception e) {
            System.out.println("close_catch");
        }

    }

    /**
     * Reads store index into the matching fields, always from record id 1. When the store does not
     * exist, scores, armory and unlock bytes get defaults (each plane with score 0, every armory
     * entry -1, every plane locked), and maxChapter keeps its value. Read errors are printed and
     * swallowed.
     */
    private void loadData(int index) {
        this.openRecord(index);
        byte[] buffer = null;
        if (this.recordStore == null) {
            if (index != 0) {
                if (index == 1) {
                    for (int i = 0; i < 4; i++) {
                        this.scoreTable[i][0] = i;
                        this.scoreTable[i][1] = 0;
                    }
                } else if (index == 3) {
                    for (int i = 0; i < armory.length; i++) {
                        armory[i] = -1;
                    }
                    armoryCount = 0;
                } else if (index == 4) {
                    for (int i = 0; i < this.slotUnlocked.length; i++)
                        this.slotUnlocked[i] = 0;
                }
            }
            return;
        }
        try {
            if (index != 0) {
                if (index == 1) {
                    buffer = this.recordStore.getRecord(1);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    for (int i = 0; i < 4; i++) {
                        this.scoreTable[i][0] = dataStream.readByte();
                        this.scoreTable[i][1] = dataStream.readInt();
                    }
                    byteStream.close();
                    dataStream.close();
                } else if (index == 2) {
                    // The highest chapter is the first byte of the record.
                    this.maxChapter = this.recordStore.getRecord(1)[0];
                } else if (index == 3) {
                    buffer = this.recordStore.getRecord(1);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    // armoryCount is recounted as the number of non-negative entries.
                    armoryCount = 0;
                    for (int i = 0; i < armory.length; i++) {
                        armory[i] = dataStream.readInt();
                        if (armory[i] >= 0) {
                            armoryCount++;
                        }
                    }
                } else if (index == 4) {
                    buffer = this.recordStore.getRecord(1);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    for (int i = 0; i < this.slotUnlocked.length; i++) {
                        this.slotUnlocked[i] = dataStream.readByte();
                    }
                }
            }
            this.closeRecord();
        } catch (Exception e) {
            System.out.println("read_catch");
            e.printStackTrace();
        }
    }

    /**
     * Writes the matching fields to record id 1 of store index. A store that does not exist yet is
     * first created with a one-byte placeholder record, so setRecord on id 1 has a record to
     * replace. Layouts: store 1 is four rows of a plane byte plus a score int, 20 bytes; store 2
     * is one byte; store 3 the 34 armory ints, 136 bytes; store 4 one byte per unlock slot, 10
     * bytes.
     */
    private void saveData(int index) {
        this.openRecord(index);
        byte[] buffer = null;

        try {
            if (this.recordStore == null) {
                this.recordStore = RecordStore.openRecordStore(this.recordNames[index], true);
                buffer = new byte[1];
                buffer[0] = 0;
                this.recordStore.addRecord(buffer, 0, buffer.length);
            }

            if (index == 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream outDataStream = new DataOutputStream(bos);
                // Saved run layout: byte stage, byte plane, int durability, int score, then the four
                // weapon slots as ints, 26 bytes in all. saveValid becomes 1.
                outDataStream.writeByte(stageIndex);
                outDataStream.writeByte(planeIndex);
                outDataStream.writeInt(CharacterSprite.durability);
                outDataStream.writeInt(score);
                for (int i = 0; i < Level.weapons.length; i++) {
                    outDataStream.writeInt(Level.weapons[i]);
                }
                outDataStream.close();
                this.recordStore.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
                this.saveValid = 1;
            } else if (index == 1) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream outDataStream = new DataOutputStream(bos);
                for (int i = 0; i < 4; i++) {
                    outDataStream.writeByte(this.scoreTable[i][0]);
                    outDataStream.writeInt(this.scoreTable[i][1]);
                }
                outDataStream.close();
                buffer = bos.toByteArray();
                this.recordStore.setRecord(1, buffer, 0, buffer.length);
            } else if (index == 2) {
                buffer = new byte[1];
                buffer[0] = (byte) this.maxChapter;
                this.recordStore.setRecord(1, buffer, 0, buffer.length);
            } else if (index == 3) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream outDataStream = new DataOutputStream(bos);
                for (int i = 0; i < armory.length; i++) {
                    outDataStream.writeInt(armory[i]);
                }
                outDataStream.close();
                buffer = bos.toByteArray();
                this.recordStore.setRecord(1, buffer, 0, buffer.length);
            } else if (index == 4) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream outDataStream = new DataOutputStream(bos);
                for (int i = 0; i < this.slotUnlocked.length; i++) {
                    outDataStream.writeByte(this.slotUnlocked[i]);
                }
                outDataStream.close();
                buffer = bos.toByteArray();
                this.recordStore.setRecord(1, buffer, 0, buffer.length);
            }

            this.closeRecord();

        } catch (Exception e) {
            System.out.println("write_catch");
            e.printStackTrace();
        }

    }

    /**
     * Moves the row at index upward while its score beats the row above, swapping plane and score
     * together. Example: scores 500, 300, 200, 100 with row 3 raised to 400 swap twice to give
     * 500, 400, 300, 200. Equal scores are not swapped.
     */
    void sortScores(int index) {
        if (index > 0) {
            if (this.scoreTable[index][1] > this.scoreTable[index - 1][1]) {
                int plane = this.scoreTable[index - 1][0];
                int points = this.scoreTable[index - 1][1];
                this.scoreTable[index - 1][0] = this.scoreTable[index][0];
                this.scoreTable[index - 1][1] = this.scoreTable[index][1];
                this.scoreTable[index][0] = plane;
                this.scoreTable[index][1] = points;
                this.sortScores(index - 1);
            }
        }
    }

    /**
     * Adds weapon unless it is already present. The scan stops at the first match or at the first
     * -1; on -1 the weapon is written at armoryCount, which is that same slot while the entries
     * stay contiguous. With a full armory nothing is added.
     */
    static void addArmory(int weapon) {
        for (int i = 0; i < armory.length; i++) {
            if (armory[i] != weapon) {
                if (armory[i] == -1) {
                    armory[armoryCount] = weapon;
                    armoryCount++;
                    break;
                }
            } else {
                break;
            }
        }
    }

    // //////////////////////////////////发送短信//////////////////////////////////////////////
    byte smsState;
    /**
     * Plane the SMS form unlocks, set when a locked plane is confirmed and set to -1 when the
     * player leaves the form. smsState, declared above, drives the form: 0 offer, -1 asking
     * whether to return to the title, 1 sending, 2 sent, -2 failed.
     */
    byte smsTarget = -1;
    Form smsForm;
    Command sendCommand, backCommand, yesCommand, noCommand, okCommand;
    /**
     * One byte per plane, 0x08 once unlocked, loaded from and saved to store 4; planeIndex only
     * reaches the first four entries.
     */
    byte[] slotUnlocked = new byte[10];

    /**
     * Sends one text message with a fixed payload to a fixed destination through the wireless
     * messaging API. Any error while opening or sending puts the form back in the offer state.
     * After a send and close, the target plane's byte is set to 0x08, store 4 is saved and the
     * success page is shown.
     */
    public boolean sendSms() {
        MessageConnection conn;
        String msg = "SMS_PAYLOAD_CODE";
        String destination = "000000000";
        boolean failed = true;
        try {
            String phoneNO = "sms://" + destination;
            conn = (MessageConnection) Connector.open(phoneNO);
            TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(phoneNO);
            textMessage.setPayloadText(msg);
            conn.send(textMessage);
        } catch (Throwable err) {
            this.smsState = 0;
            updateSmsForm();
            return false;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                return false;
            }
            this.smsState = 2;
            this.slotUnlocked[this.smsTarget] = (byte) 0x08;
            this.saveData(4);
            updateSmsForm();
            return !failed;
        }
        this.smsState = -2;
        updateSmsForm();
        return false;
    }

    /**
     * Builds the form and its five commands on first use, then rebuilds the form for smsState:
     * each state removes the commands it does not use, clears the items and adds its own text.
     * State 1 shows a waiting text and calls sendSms directly, which sets the next state and calls
     * back into this method.
     */
    public void updateSmsForm() {
        if (smsForm == null) {
            smsForm = new Form("SMS");
        }
        if (sendCommand == null)
            sendCommand = new Command("发送", Command.OK, 1);
        if (backCommand == null)
            backCommand = new Command("返回", Command.BACK, 1);
        if (yesCommand == null)
            yesCommand = new Command("是", Command.OK, 1);
        if (noCommand == null)
            noCommand = new Command("否", Command.BACK, 1);
        if (okCommand == null)
            okCommand = new Command("确认", Command.CANCEL, 1);

        switch (smsState) {
        case 0:
            this.smsForm.removeCommand(okCommand);
            this.smsForm.removeCommand(yesCommand);
            this.smsForm.removeCommand(noCommand);

            this.smsForm.deleteAll();
            this.smsForm.addCommand(sendCommand);
            this.smsForm.addCommand(backCommand);
            this.smsForm.setCommandListener(this);
            this.smsForm
                    .append("华丽的空中激战在等待你的参与，选择你喜欢的角色开始游戏吧。每个角色收费2元，一次性收费将可以永远使用。赶紧发送短信即可开始游戏。");
            break;
        case -1:
            this.smsForm.removeCommand(okCommand);
            this.smsForm.removeCommand(sendCommand);
            this.smsForm.removeCommand(backCommand);

            this.smsForm.deleteAll();
            this.smsForm.addCommand(yesCommand);
            this.smsForm.addCommand(noCommand);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("确定返回主菜单吗？");
            break;
        case 1:
            this.smsForm.removeCommand(okCommand);
            this.smsForm.removeCommand(yesCommand);
            this.smsForm.removeCommand(noCommand);
            this.smsForm.removeCommand(sendCommand);
            this.smsForm.removeCommand(backCommand);
            this.smsForm.deleteAll();
            this.smsForm.append("发送中请等待…………");
            this.sendSms();
            break;
        case 2:
            this.smsForm.removeCommand(sendCommand);
            this.smsForm.removeCommand(backCommand);
            this.smsForm.removeCommand(yesCommand);
            this.smsForm.removeCommand(noCommand);
            this.smsForm.deleteAll();
            this.smsForm.addCommand(okCommand);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("发送成功请继续游戏!任意键继续游戏");
            break;
        case -2:
            this.smsForm.removeCommand(sendCommand);
            this.smsForm.removeCommand(backCommand);
            this.smsForm.removeCommand(yesCommand);
            this.smsForm.removeCommand(noCommand);
            this.smsForm.deleteAll();
            this.smsForm.addCommand(okCommand);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("发送失败请稍候再试!任意键返回发送界面");
            break;
        default:
            break;
        }

    }

    /**
     * Moves the SMS form between states. Back or no toggles between the offer (0) and the leave
     * question (-1). Send or yes sends from the offer and, from the question, drops the run and
     * returns to the title menu on the canvas. OK after success starts the briefing for the now
     * unlocked plane, and OK after a failure goes back to the offer.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == this.backCommand || c == this.noCommand) {
            if (this.smsState == 0) {
                this.smsState = -1;
                this.updateSmsForm();
            } else if (this.smsState == -1) {
                this.smsState = 0;
                this.updateSmsForm();
            }
        } else if (c == this.sendCommand || c == this.yesCommand) {
            if (this.smsState == 0) {
                this.smsState = 1;
                this.updateSmsForm();
            } else if (this.smsState == -1) {
                this.smsTarget = -1;
                this.background = null;
                this.level = null;
                this.player = null;
                this.inputReady = false;
                this.setScene(102);
                display.setCurrent(this);
            }

        } else if (c == this.okCommand) {
            if (this.smsState == 2) {
                this.inputReady = false;
                this.setScene(117);
                display.setCurrent(this);
            } else if (this.smsState == -2) {
                this.smsState = 0;
                this.updateSmsForm();
            }
        }
    }

}
