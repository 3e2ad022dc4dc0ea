/*
 * Runs a side-scrolling air-combat game for MIDP as a single canvas driven by the byte
 * currentState. Each paint call clears an off-screen 176×204 image, draws the current screen into
 * it, advances that screen's frame counters, calls handleKeyInput to act on the one key code
 * stored by keyPressed, and then copies the image to the display. setState does per-screen entry
 * work such as loading images, switching MIDI tracks and zeroing the shared animation counters
 * before it stores the new state; some transitions assign currentState directly and skip that
 * work. The saved run, the pilot ranking, the highest difficulty reached, unlocked weapons and
 * per-pilot unlock flags live in five record stores, each read and written as record 1. A Form
 * driven by smsState sends a text message to unlock a pilot before play.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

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
 * One canvas holds every screen. The handlers compare states and keys as literal numbers such as
 * 103 for play or -21 for back, so changing a constant here alone changes no behaviour. Run data
 * is split between fields here and static fields of Battle and PlayerShip (weaponSlots, power,
 * state) that this class reads and writes directly.
 */
public class AirCombatCanvas extends Canvas implements CommandListener {
   // Screen states
   public static final byte STATE_SMS = 124;
   public static final byte STATE_THANKS = 99;
   public static final byte STATE_INTRO_LOGO = 100;
   public static final byte STATE_WEAPON_SELECT = 101;
   public static final byte STATE_MAIN_MENU = 102;
   public static final byte STATE_PLAY = 103;
   public static final byte STATE_PAUSE = 104;
   public static final byte STATE_SUB_MENU = 105;
   public static final byte STATE_OPTIONS = 106;
   public static final byte STATE_HELP = 107;
   public static final byte STATE_CREDITS = 108;
   public static final byte STATE_PAUSE_DIALOG = 109;
   public static final byte STATE_GAME_OVER = 110;
   public static final byte STATE_MISSION_CLEAR = 111;
   public static final byte STATE_BASE_LOST = 118;
   public static final byte STATE_STAGE_CLEAR = 112;
   public static final byte STATE_WAIT = 113;
   public static final byte STATE_ENDING_TEXT = 114;
   public static final byte STATE_LOGO_FADE = 115;
   public static final byte STATE_INTRO_ANIM = 121;
   public static final byte STATE_SPLASH = 122;
   public static final byte STATE_BLANK = 123;
   public static final byte STATE_BRIEFING = 116;
   public static final byte STATE_SHOP = 117;
   public static final byte STATE_SCORE = 119;
   public static final byte STATE_DIFFICULTY = 120;
   /**
    * Starts at 100, but the constructor moves straight to 121 through setState. paint and
    * handleKeyInput both switch on this value every frame.
    */
   public static byte currentState = 100;
   /**
    * The state that the help, options and credits screens go back to with -21. Callers set it to
    * 102 or 104 before entering 105 or 106. The starting value 98 matches no case.
    */
   public static byte returnState = 98;
   // Key codes
   public static final byte KEY_LEFT = -1;
   public static final byte KEY_SOFT_LEFT = -6;
   public static final byte KEY_RIGHT = -2;
   public static final byte KEY_FIRE = -5;
   public static final byte KEY_FIRE_ALT = -20;
   public static final byte KEY_NUM2 = 50;
   public static final byte KEY_NUM3 = 51;
   public static final byte KEY_NUM4 = 52;
   public static final byte KEY_NUM5 = 53;
   public static final byte KEY_NUM6 = 54;
   public static final byte KEY_NUM8 = 56;
   public static final byte KEY_NUM9 = 57;
   public static final byte KEY_MENU_SOFT = -21;
   public static final byte KEY_PAUSE_SOFT = -22;
   /**
    * The last key code from keyPressed, or from keyRepeated during play. Zero means nothing is
    * pending. Each state's branch in handleKeyInput clears it once the key is consumed. A second
    * press before the next paint overwrites the first.
    */
   private static int pressedKey = 0;
   /**
    * Cursor shared by the main menu and the pause sub menu. Both handlers reset it to 0 when they
    * leave, so each menu opens on its first entry.
    */
   public static int menuIndex = 0;
   public static int selectedSlot = 0;
   public static int optionIndex = 0;
   public static int helpIndex = 0;
   /**
    * First visible line of each scrolling list: scrollOffset for drawScreen 10, helpScrollOffset
    * for 7, weaponScrollOffset for 8, and creditsOffset for the epilogue in 11.
    */
   public static int scrollOffset = 0;
   public static int helpScrollOffset = 0;
   public static int weaponScrollOffset = 0;
   public static int creditsOffset = 0;
   public static byte statsIndex = 0;
   public static byte selectedPilot = 0;
   /**
    * Frame counter on the title screen. The prompt is drawn while it is below 4, which hides the
    * prompt one frame in every four.
    */
   public static byte introFrame = 0;
   /**
    * Cursor for the weapon-change dialog, kept within 1–3 because slot 0 always holds the pilot's
    * base weapon. loadoutMode is 0 while browsing and 1 while asking to confirm a removal; it also
    * indexes confirmItems.
    */
   public static byte loadoutSlot = 1;
   public static byte loadoutMode = 0;
   private GameMIDlet midlet;
   /**
    * Timestamp in milliseconds, compared with 1500 by the thanks screen (99) and the splash screen
    * (122).
    */
   public static long stateStartTime = 0L;
   private long nowMillis = 0L;
   Image imgCredits = null;
   Image imgLogoBig = null;
   Image imgLogoSmall = null;
   Image imgExtra = null;
   Image imgBackground = null;
   Image imgStarBadge = null;
   Image imgGameOver = null;
   /**
    * Every screen draws into offGraphics, and paint copies the finished image to the real Graphics
    * with a single drawImage.
    */
   Image offscreenBuffer = null;
   Graphics offGraphics = null;
   static Image imgUi = null;
   static Image imgUi2 = null;
   /**
    * Portraits for pilots 0–3, plus index 4 for the commander used only by the ending dialogue.
    * Entering 117 sets all five to null, so the result screens reload the ones they draw.
    */
   static Image[] imgPilots = new Image[5];
   byte[] comboOrder = new byte[]{1, 3, 2, 0};
   static byte stageIndex = 0;
   static byte maxStage = 0;
   public static byte savedPilot = 0;
   int savedBonus = 0;
   static int scoreBonus = 0;
   /**
    * Ship position. handleKeyInput moves it during play and drawScreen 3 sets it when the briefing
    * ship has slid into place. It is passed to battle.update every play frame.
    */
   static int playerX = 10;
   static int playerY = 100;
   /**
    * Direction code passed to battle.update: 0 for the +X key or no key, 1 for −X, 2 for −Y, 3 for
    * +Y. keyReleased resets it to 0 during play.
    */
   byte playerDir = 0;
   byte shotCount = 0;
   /**
    * Run score. The HUD draws it and the ranking update compares it; entering 102 sets it to 0 and
    * Continue restores savedScore.
    */
   static int score = 0;
   static int savedScore = 0;
   int[] savedLoadout = new int[]{0, 0, 0, 0};
   int lastKey = 0;
   static int startDifficulty = 2;
   int fireTick = 0;
   Font smallFont;
   /**
    * Fixed layout size. It matches the off-screen buffer, and drawImageClip resets the clip to
    * this rectangle after every sprite.
    */
   static int screenWidth = 176;
   static int screenHeight = 204;
   /**
    * Set by the scrolling screens (drawScreen 7, 8 and 10) as they draw, and read by
    * handleKeyInput on a later frame. Scrolling therefore follows whatever the last drawn frame
    * showed.
    */
   boolean canScrollDown = false;
   boolean canScrollUp = false;
   static boolean debugGlow = false;
   static int spareCounterZ = 0;
   static int spareCounterY = 0;
   static boolean flagA = true;
   static boolean flagB = true;
   static boolean soundOn = true;
   static boolean flagD = true;
   static boolean flagE = false;
   static boolean flagF = false;
   /**
    * While true in play, bossTimer counts 40 frames before the circle wipe to 111 starts, and the
    * -21 sub-menu key is ignored. Entering 111 clears it.
    */
   static boolean bossWarning = false;
   /**
    * Set by a key press on 111 or 117 once holdTimer reaches 20. drawScreen 3, 4 and 11 read it to
    * start their closing animation; most state entries reset it.
    */
   boolean missionClearPending = false;
   static int spareIndex = 0;
   static boolean inputLocked = true;
   boolean flagG = false;
   boolean flagH = false;
   boolean flagI = false;
   boolean flagJ = false;
   /**
    * Gates playMusic. The options screen turns it off and stops the player. soundOn is a separate
    * field that the code shown never reads.
    */
   static boolean soundEnabled = true;
   static boolean flagK = false;
   /**
    * Stage background, player sprites and battle logic. Entering 117 builds battlefield and keeps
    * an existing battle. Returning to the menu or retrying sets these fields to null so they are
    * rebuilt.
    */
   StageBackground battlefield = null;
   PlayerShip assets = null;
   Battle battle = null;
   /**
    * Entering 102 replaces this with a 7-entry list without a save or an 8-entry list with
    * Continue. The main-menu handler branches on hasSave so each index reaches the same screen in
    * both layouts.
    */
   public static String[] menuItems = new String[]{
      "\u5f00\u59cb\u6e38\u620f",
      "\u7ee7\u7eed\u6e38\u620f",
      "\u6b66\u88c5\u5217\u8868",
      "\u673a\u5e08\u6218\u7ee9",
      "\u6e38\u620f\u8bbe\u7f6e",
      "\u6e38\u620f\u8bf4\u660e",
      "\u5236\u4f5c\u6210\u5458",
      "\u79bb\u5f00\u6218\u573a"
   };
   String pausedText = "\u6e38\u620f\u5df2\u6682\u505c";
   /**
    * Order must match the pause handler's menuIndex cases 0–3: weapon change, help, resume, quit.
    */
   public static final String[] subMenuItems = new String[]{"\u6b66\u5668\u53d8\u66f4", "\u64cd\u4f5c\u8bf4\u660e", "\u8fd4\u56de\u6e38\u620f", "\u79bb\u5f00\u6218\u573a"};
   public static final String[] confirmItems = new String[]{"\u6d88\u9664\u6b66\u5668", "\u662f\u5426\u6d88\u9664"};
   /**
    * Weapon names indexed by weapon id (0–33). The same id indexes weaponLevels and is the value
    * stored in comboTable and unlockedWeapons.
    */
   public static final String[] weaponNames = new String[]{
      "\u7535\u78c1\u673a\u70ae", "\u7535\u78c1\u673a\u70ae2", "\u7535\u78c1\u673a\u70ae3", "\u96f7\u5c04\u673a\u70ae4", "\u5149\u5b50\u70ae",
      "\u5149\u5b50\u70ae2", "\u5149\u5b50\u70ae3", "\u4e2d\u5b50\u70ae", "\u96f7\u51fb\u70ae", "\u96f7\u51fb\u70ae2",
      "\u96f7\u51fb\u70ae3", "\u96f7\u795e\u70ae", "\u6d41\u661f\u5f39", "\u6d41\u661f\u5f392", "\u6d41\u661f\u5f393",
      "\u6563\u5c04\u6d41\u661f\u70ae", "\u822a\u7a7a\u70b8\u5f39", "\u822a\u7a7a\u70b8\u5f39\u6539", "\u8ddf\u8e2a\u7206\u5f39", "\u8bf1\u5bfc\u7206\u5f39",
      "\u8bf1\u5bfc\u7206\u5f39\u6539", "\u7535\u5b50\u76fe", "\u7535\u5b50\u76fe\u6539", "\u592a\u9633\u5251", "\u5de1\u822a\u5bfc\u5f39",
      "\u5de1\u822a\u5bfc\u5f39\u6539", "\u673a\u5173\u67aa", "\u673a\u5173\u67aa\u6539", "\u673a\u5173\u70ae", "\u6d6e\u6e38\u673a\u96f7",
      "\u6d6e\u6e38\u673a\u96f7\u6539", "\u51b2\u51fb\u6ce2", "\u51b2\u51fb\u6ce2\u6539", "\u8d85\u51b2\u51fb\u6ce2"
   };
   /**
    * Unlocked weapon ids, packed from the front, with -1 for an empty entry. The constructor loads
    * it from store 3, addUnlockedWeapon fills it, and saveRecord(3) writes it as 34 ints.
    */
   public static int[] unlockedWeapons = new int[34];
   /**
    * Reward pools per grade tier 0–2, as weapon ids. The results screen shows
    * comboTable[difficultyTier][randomIndex] and unlocks it. Row lengths are 8, 7 and 7, and
    * randomIndex is drawn against the row length.
    */
   public final int[][] comboTable = new int[][]{{33, 28, 23, 18, 22, 24, 17, 20}, {22, 32, 27, 20, 24, 29, 16}, {3, 7, 11, 15, 31, 26, 19}};
   /**
    * Four slot icons per weapon id: values 1–4 pick a weapon-type icon and 0 draws nothing. Rows
    * 0–15 repeat one type, and rows 16–33 mix types.
    */
   public final int[][] weaponLevels = new int[][]{
      {1, 0, 0, 0},
      {1, 1, 0, 0},
      {1, 1, 1, 0},
      {1, 1, 1, 1},
      {2, 0, 0, 0},
      {2, 2, 0, 0},
      {2, 2, 2, 0},
      {2, 2, 2, 2},
      {3, 0, 0, 0},
      {3, 3, 0, 0},
      {3, 3, 3, 0},
      {3, 3, 3, 3},
      {4, 0, 0, 0},
      {4, 4, 0, 0},
      {4, 4, 4, 0},
      {4, 4, 4, 4},
      {1, 2, 0, 0},
      {1, 2, 3, 0},
      {1, 3, 2, 4},
      {1, 3, 0, 0},
      {1, 3, 2, 0},
      {2, 3, 0, 0},
      {2, 3, 4, 0},
      {2, 1, 3, 4},
      {2, 4, 0, 0},
      {2, 4, 3, 0},
      {3, 2, 0, 0},
      {3, 2, 1, 0},
      {3, 2, 1, 4},
      {3, 4, 0, 0},
      {3, 4, 1, 0},
      {4, 2, 0, 0},
      {4, 2, 3, 0},
      {4, 2, 3, 1}
   };
   /**
    * Four rows of {pilot id, best score}. With no store 1, row i holds pilot i with 0. Updates
    * replace a pilot's own row and bubbleRankUp keeps scores in descending order, so each pilot
    * appears exactly once.
    */
   int[][] ranking = new int[4][2];
   public static final String[] soundItems = new String[]{"\u58f0\u97f3  \u5f00", "\u58f0\u97f3  \u5173"};
   String[] stageNames = new String[]{"\u7b2c \u4e00 \u5173", "\u7b2c \u4e8c \u5173", "\u7b2c \u4e09 \u5173", "\u7b2c \u56db \u5173",
      "\u7b2c \u4e94 \u5173", "\u7b2c \u516d \u5173", "\u7b2c \u4e03 \u5173"};
   String[] creditItems = new String[]{
      "-\u53d1\u884c-", "\u661f\u6cb3\u4e92\u5a31\u5de5\u4f5c\u5ba4", "www.publisher.example", " ", "-\u5236\u4f5c\u6210\u5458-",
      "\u82cd\u7a7a\u98de\u7ffcZERO", "\u4e3b\u7531\u4e0b\u5217\u5f00\u53d1\u4eba", "\u5458\u503e\u60c5\u5949\u732e\u3002",
      "\u6e38\u620f\u7b56\u5212\uff1a\u674e\u660e", "\u7f8e\u672f\u8bbe\u8ba1\uff1a\u674e\u660e",
      "\u7a0b\u5f0f\u8bbe\u8ba1\uff1a\u738b\u5f3a", "\u97f3\u4e50\u97f3\u6548\uff1a\u5f20\u4f1f",
      "\u6e38\u620f\u6d4b\u8bd5\uff1a\u5218\u6d0b", "\u5ba2\u670d:000-0000000"
   };
   /**
    * Epilogue lines that drawScreen 11 scrolls only when progress is 3.
    */
   String[] endingLines = new String[]{
      "\u4f34\u968f\u7740\u6eda\u6eda\u7684\u6d53\u70df", "\u548c\u6fc0\u70c8\u7684\u7206\u70b8\uff0c\u8d85", "\u4eba\u578b\u673a\u52a8\u5175\u5668\u96f7\u683c",
      "\u8428\u65af\u88ab\u6467\u6bc1\u4e86\u2026\u2026", "\u6218\u4e89\u53ef\u80fd\u56e0\u6b64\u800c\u7ec8", "\u7ed3\uff0c\u4e5f\u53ef\u80fd\u4f1a\u7ee7\u7eed",
      "\u76f8\u6301\u4e0b\u53bb\uff0c\u4e0d\u8fc7\u4e0d", "\u7ba1\u672a\u6765\u5982\u4f55\u8fd9\u573a\u60ca", "\u5fc3\u52a8\u9b44\u6218\u6597\u90fd\u5c06\u4f1a",
      "\u88ab\u4eba\u4eec\u6240\u7262\u8bb0\u2014\u8d85", "\u5175\u5668\u96f7\u683c\u8428\u65af\u548c\u8054", "\u90a6\u65b0\u578b\u6218\u673a\u7684\u51b3\u6218",
      "\u3002\u4f46\u662f\u968f\u7740\u65f6\u95f4\u7684", "\u6d41\u901d\u50cf\u7f57\u683c\u8fd9\u6837\u4e00", "\u7fa4\u4f18\u79c0\u673a\u5e08\u5c06\u6084\u6084",
      "\u7684\u6d88\u5931\u5728\u4eba\u4eec\u7684\u8bb0", "\u5fc6\u4e2d\uff0c\u6162\u6162\u7684\u2026\u2026", "\u57cb\u6ca1\u4e8e\u2026\u2026\u5386\u53f2\u7684",
      "\u957f\u6cb3\u4e2d\u2026\u2026           "
   };
   /**
    * Indexed by stageIndex. Nine entries cover stages 0–8; stage 8 is reached only at progress 3.
    */
   String[] missionNames = new String[]{"\u4efb\u52a11", "\u4efb\u52a12", "\u4efb\u52a13", "\u4efb\u52a14", "\u4efb\u52a15", "\u4efb\u52a16",
      "\u4efb\u52a17", "\u4efb\u52a18", "\u4efb\u52a19"};
   String[] briefings = new String[]{
      " \u57fa\u5730\u4e0a\u7a7a\u9884\u8b66\u3002\u654c\u5927\u578b\u822a\u7a7a\u7f16\u961f\u63a5\u8fd1\u4e2d\uff0c\u6211\u65b0\u578b\u6218\u673a\u7acb\u5373\u51fa\u52a8\u62e6\u622a\u3002",
      " \u585e\u62c9\u5a1c\u8352\u539f\u7a7a\u6218\u3002\u5e1d\u56fd\u65b0\u6b66\u5668LX-101\u6e38\u96bc\u6781\u5176\u62a4\u822a\u7f16\u961f\u63a5\u8fd1\u4e2d\uff0c\u6218\u6597\u90e8\u961f\u7acb\u5373\u51fa\u51fb\u3002",
      " \u57ce\u5e02\u9632\u536b\u6218\u3002\u897f\u90e8\u5546\u4e1a\u90fd\u5e02\u51fa\u73b0\u654c\u4eba\u822a\u7a7a\u5927\u961f\u53ca\u91cd\u578b\u673aT-01\u3002\u57ce\u5e02\u9632\u536b\u6218\u6597\u5f00\u59cb\u3002",
      " \u8d85\u5175\u5668\u786e\u8ba4\u3002\u654c\u4eba\u6b63\u5728\u5317\u8428\u4f26\u65af\u6c99\u6f20\u8bd5\u9a8c\u65b0\u578b\u8d85\u673a\u52a8\u5175\u5668\u5df2\u7ecf\u786e\u8ba4\uff0c\u7a81\u88ad\u5f00\u59cb\u3002",
      " \u56de\u6536\u90e8\u961f\u62e6\u622a\u3002\u672c\u6b21\u4f5c\u6218\u76ee\u7684\u662f\u963b\u6b62\u654c\u5e1d\u56fd\u524d\u5f80\u5317\u8428\u4f26\u65af\u56de\u6536\u96f7\u683c\u8428\u65af\u6b8b\u9ab8\u7684\u90e8\u961f\u3002",
      " \u6fc0\u6218\u8054\u90a6\u9996\u90fd\u3002\u5e1d\u56fd\u607c\u7f9e\u6210\u6012\u5728\u6211\u9996\u90fd\u9644\u8fd1\u96c6\u7ed3\u4e86\u5927\u6279\u90e8\u961f\uff0c\u7edd\u4e0d\u80fd\u8ba9\u654c\u4eba\u5f97\u901e\u3002",
      " \u5e1d\u56fd\u9632\u536b\u7ebf\u7a81\u7834\u3002\u5730\u9762\u4e0a\u7684\u6210\u529f\u4f5c\u6218\u4f7f\u6211\u4eec\u8d62\u5f97\u4e86\u53cd\u51fb\u7684\u8d44\u672c\uff0c\u4e0b\u4e2a\u76ee\u6807\u662f\u5b87\u5b99\u3002",
      " \u6050\u6016\u7684\u5a01\u80c1\u3002\u6211\u4eec\u7684\u77db\u5934\u5df2\u7ecf\u76f4\u6307\u654c\u4eba\u7684\u5fc3\u810f\uff0c\u4f46\u662f\u5e1d\u56fd\u7684\u6001\u5ea6\u4e3a\u4f55\u8fd8\u5982\u6b64\u51b7\u9759\u2026\u2026",
      " \u51b3\u6218\u5e1d\u56fd\u4e3b\u529b\u3002\u5e1d\u56fd\u822a\u7a7a\u90e8\u961f\u4e3b\u529b\u51fa\u73b0\u8feb\u8fd1\u4e2d\uff0c\u6218\u6597\u90e8\u961f\u5168\u4f53\u51fa\u51fb\u8fce\u63a5\u6700\u7ec8\u51b3\u6218\u3002"
   };
   /**
    * Typed out by drawScreen 4 for the stage just cleared, indexed by stageIndex.
    */
   String[] successTexts = new String[]{
      " \u654c\u822a\u7a7a\u7f16\u961f\u5168\u6b7c\uff0c\u5927\u578b\u673aBX-502\u7a7a\u4e2d\u9738\u738b\u51fb\u7834\u3002",
      " \u654c\u822a\u7a7a\u7f16\u961f\u51fb\u7834\uff0c\u5e1d\u56fd\u65b0\u6b66\u5668LX-101\u6e38\u96bc\u51fb\u843d\u6210\u529f\u3002",
      " \u654c\u822a\u7a7a\u7f16\u961f\u51fb\u7834\uff0c\u897f\u90e8\u5546\u4e1a\u90fd\u5e02\u9632\u536b\u6210\u529f\u3002",
      " \u8d85\u5175\u5668\u96f7\u683c\u8428\u65af\u8bd5\u9a8c\u578b\u786e\u8ba4\u5e76\u6210\u529f\u51fb\u843d\u3002\u5e1d\u56fd\u7684\u8ba1\u5212\u4e5f\u5c06\u968f\u4e4b\u8986\u706d\u3002",
      " \u654c\u56de\u6536\u90e8\u961f\u6210\u529f\u963b\u622a\uff0c\u96f7\u683c\u8428\u65af\u7684\u4e00\u4e2a\u788e\u7247\u4ed6\u4eec\u4e5f\u6ca1\u80fd\u5e26\u8d70\u3002",
      " \u8fdb\u653b\u6211\u4eec\u9996\u90fd\u5f97\u654c\u4eba\u5df2\u64a4\u9000\uff0c\u9996\u90fd\u635f\u5931\u8f7b\u5fae\uff0c\u8fd9\u6b21\u9632\u536b\u5f88\u6210\u529f\u3002",
      " \u5e1d\u56fd\u5b87\u5b99\u9632\u536b\u7ebf\u5df2\u7ecf\u7a81\u7834\uff0c\u4ed6\u4eec\u7684\u5927\u672c\u8425\u6b96\u6c11\u536b\u661f\u67e5\u96c5\u5c31\u5728\u773c\u524d\u4e86\u3002",
      " \u96f7\u683c\u8428\u65af\u5b8c\u6210\u578b\u51fb\u6bc1\uff0c\u5e1d\u56fd\u7684\u91ce\u5fc3\u88ab\u518d\u6b21\u963b\u6b62\u3002",
      " \u4e00\u5207\u90fd\u7ed3\u675f\u4e86\u2026\u2026\u2026\u2026\u8fd9\u6b21\u6700\u7ec8\u6218\u5f79\u7684\u80dc\u5229\u5c06\u4e3a\u8fd9\u573a\u6218\u4e89\u753b\u4e0a\u53e5\u53f7\u2026\u2026\u2026\u2026"
   };
   /**
    * One ending conversation per pilot. drawScreen 11 shows line blinkCount with the commander
    * portrait for even lines and the pilot for odd lines.
    */
   String[] endingTextA = new String[]{
      " \u4f60\u4eec\u8f9b\u82e6\u4e86\uff0c\u5e94\u8be5\u5728\u8bd5\u4f5c\u9636\u6bb5\u5c31\u88ab\u6467\u6bc1\u7684\u96f7\u683c\u8428\u65af\u7adf\u7136\u51fa\u73b0\u4e86\u5b8c\u6210\u578b\u3002\u7684\u786e\u4ee4\u6211\u4eec\u59cb\u6599\u672a\u53ca\u3002",
      " \u867d\u7136\u6210\u529f\u7684\u51fb\u6bc1\u4e86\u96f7\u683c\u8428\u65af\uff0c\u4f46\u4ed6\u7684\u5a01\u529b\u8fd8\u662f\u8ba9\u5f88\u591a\u540c\u4f34\u5931\u53bb\u4e86\u751f\u547d\u3002",
      " \u5bf9\u4e0d\u8d77\uff0c\u5e0c\u534e\uff0c\u8fd9\u662f\u6211\u4eec\u5bf9\u654c\u4eba\u7684\u60c5\u62a5\u4e0d\u8db3\u5bfc\u81f4\u7684\u3002",
      " \u4e0d\uff0c\u8fd9\u4e0d\u662f\u8c01\u7684\u9519\uff0c\u4e3a\u4e86\u8ba9\u6218\u4e89\u5c31\u6b64\u7ed3\u675f\u4ed6\u4eec\u5bf9\u81ea\u5df1\u7684\u727a\u7272\u662f\u4e0d\u4f1a\u6709\u6028\u8a00\u7684\u3002",
      " \u5e0c\u534e\u2026\u2026\u2026\u2026",
      " \u4e2d\u6821\uff0c\u6211\u53bb\u68c0\u4fee\u6211\u7684\u95ea\u7535\u5148\u544a\u8f9e\u4e86\u3002"
   };
   String[] endingTextB = new String[]{
      " \u4e00\u5207\u8fd8\u987a\u5229\u5427\u3002\u6ca1\u60f3\u5230\u5728\u8bd5\u4f5c\u9636\u6bb5\u88ab\u6467\u6bc1\u7684\u96f7\u683c\u8428\u65af\u7adf\u7136\u51fa\u73b0\u4e86\u5b8c\u6210\u578b\u3002\u5b9e\u5728\u662f\u4ee4\u6211\u4eec\u9519\u624b\u4e0d\u6025\u3002",
      " \u96f7\u683c\u8428\u65af\u7684\u5a01\u529b\u7684\u786e\u5f3a\u5927\uff0c\u4f46\u6709\u6211\u7684T-009\u7ea2\u83b2\u5728\u5b8c\u5168\u6ca1\u95ee\u9898\u3002",
      " \u55ef\uff0c\u6b63\u662f\u56e0\u4e3a\u6709\u4f60\u8fd9\u6837\u4f18\u79c0\u7684\u673a\u5e08\u5728\u6211\u4eec\u624d\u80fd\u591f\u5e94\u4ed8\u8fd9\u79cd\u7a81\u53d1\u60c5\u51b5\u3002",
      " \u653e\u5fc3\u5427\uff0c\u80dc\u5229\u5973\u795e\u6c38\u8fdc\u662f\u7ad9\u5728\u6211\u4eec\u8fd9\u8fb9\u7684\u3002",
      " \u6211\u4e00\u76f4\u575a\u4fe1\u8fd9\u4e00\u70b9\u3002\u5bf9\u4e86\uff0c\u771f\u7684\u4e0d\u7528\u62c5\u67b6\u5417\u3002",
      " \u5443\uff0c\u6211\u81ea\u5df1\u8d70\u53bb\u533b\u9662\u5c31\u53ef\u4ee5\u4e86\u2026\u2026"
   };
   String[] endingTextC = new String[]{
      " \u4f60\u4eec\u90fd\u6ca1\u4e8b\u5427\uff0c\u96f7\u683c\u8428\u65af\u7684\u5a01\u529b\u4ee4\u6211\u4eec\u7684\u635f\u5931\u5f88\u5927\u3002",
      " \u8fd8\u597d\u5566\uff0c\u5927\u5bb6\u9f50\u5fc3\u5408\u529b\u7684\u8bdd\u4e00\u5207\u90fd\u53ef\u4ee5\u89e3\u51b3\u7684\u3002",
      " \u5475\u5475\uff0c\u4f60\u8fd8\u548c\u4ee5\u524d\u4e00\u6837\u4e50\u89c2\u5462\u3002",
      " \u771f\u5e0c\u671b\u6709\u4e00\u5929\u80fd\u548c\u6cd5\u9732\u827e\u96f7\u4e2d\u6821\u7684\u98de\u7ffcZERO\u4e00\u8d77\u5e76\u80a9\u4f5c\u6218\u5462\u3002",
      " \u5047\u5982\u5f62\u5f0f\u5141\u8bb8\u7684\u8bdd\u6211\u4e5f\u5f88\u60f3\u548c\u4f60\u4eec\u4e00\u8d77\u91cd\u4e0a\u84dd\u5929\u3002",
      " \u771f\u7684\u5f88\u671f\u5f85\u5462\u3002"
   };
   String[] endingTextD = new String[]{
      " \u4f60\u6ca1\u4e8b\u5427\uff0c\u6ca1\u60f3\u5e1d\u56fd\u62e5\u6709\u96f7\u683c\u8428\u65af\u7684\u5b8c\u6210\u578b\uff0c\u96be\u602a\u4ed6\u4eec\u5b8c\u5168\u4e0d\u7406\u4f1a\u548c\u8c08\u7684\u8981\u6c42\u3002",
      " \u55ef\uff0c\u4e0d\u8fc7\u6211\u4eec\u7684\u65b0\u578b\u673a\u5a01\u529b\u4e5f\u4e0d\u8f93\u7ed9\u4ed6\u4eec\uff0c\u518d\u52a0\u4e0a\u90a3\u822c\u4f18\u79c0\u7684\u673a\u5e08\u3002",
      " \u8ba9\u4f60\u4eb2\u81ea\u4e0a\u6218\u573a\u8eab\u5904\u9669\u5883\u53bb\u5e26\u9886\u4ed6\u4eec\uff0c\u6211\u771f\u662f\u60ed\u6127\u3002",
      " \u4f60\u53bb\u4e86\u4e0d\u662f\u66f4\u5371\u9669\u5417\uff0c\u518d\u8bf4\u8fd9\u4e5f\u662f\u6ca1\u6709\u529e\u6cd5\u7684\u4e8b\u3002",
      " \u771f\u7684\u8f9b\u82e6\u4f60\u4e86\uff0c\u96f7\u6069\u3002",
      " \u5475\u5475\uff0c\u521a\u521a\u5728\u673a\u5e93\u770b\u5230\u4f60\u7684\u98de\u7ffcZERO\u5feb\u751f\u9508\u4e86\u54e6\u3002"
   };
   /**
    * Indexed by selectedPilot. Each inner array has six lines, and blinkCount steps through them.
    */
   String[][] endingTables = new String[][]{endingTextA, endingTextB, endingTextC, endingTextD};
   /**
    * Typed out by drawScreen 6 when the mission fails.
    */
   String killedText = "\u963f\u62c9\u65af\u52a0\u7a7a\u57df\u7a81\u88ad\u5931\u8d25\uff0c\u7a81\u88ad\u90e8\u961f\u5168\u706d\uff0c\u673a\u5e08\u751f\u6b7b\u4e0d\u660e.";
   /**
    * Pre-split into short lines because drawString does not wrap. drawScreen 7 draws them (font
    * height + 4) px apart from y 49.
    */
   String[] helpLines = new String[]{
      "-\u6e38\u620f\u7b80\u4ecb-",
      "   \u6e38\u620f\u4e2d\u65b9\u5411\u952e\u63a7",
      "\u5236\u6218\u673a\u79fb\u52a8\u548c\u5404\u9009",
      "\u9879\u7684\u9009\u62e9\uff0c\u53f3\u952e\u786e",
      "\u5b9a\uff0c\u5de6\u952e\u53d6\u6d88\u3002\u5f00",
      "\u59cb\u6e38\u620f\u540e\u8fdb\u5165\u4eba\u7269",
      "\u9009\u62e9\u753b\u9762\uff0c\u901f\u5ea6\u662f",
      "\u6218\u673a\u5728\u6e38\u620f\u4e2d\u7684\u79fb",
      "\u52a8\u901f\u5ea6\uff0c\u8010\u4e45\u51b3\u5b9a",
      "\u6218\u673a\u80fd\u627f\u53d7\u653b\u51fb\u7684",
      "\u6b21\u6570\u3002POWER\u662f\u5404",
      "\u67b6\u6218\u673a\u7684\u88c5\u5907\u7684\u56fa",
      "\u5b9a\u6b66\u5668\uff08\u6e38\u620f\u4e2d\u662f",
      "\u80fd\u53d8\u66f4\u7684\uff09\u3002\u9009\u62e9",
      "\u597d\u673a\u4f53\u70b9\u51fb\u786e\u5b9a\u8fdb",
      "\u5165\u6e38\u620f\uff0c\u6e38\u620f\u4ee5\u4f20",
      "\u7edf\u7684\u6a2a\u7248\u5c04\u51fb\u65b9\u5f0f",
      "\u8fdb\u884c\uff0c\u88ab\u654c\u4eba\u51fb\u4e2d",
      "\u6216\u76f4\u63a5\u63a5\u89e6\u654c\u673a\u90fd",
      "\u4f1a\u964d\u4f4e\u81ea\u673a\u8010\u4e45\uff0c",
      "\u8010\u4e45\u51cf\u52300\u6e38\u620f\u7ed3",
      "\u675f\u3002\u8fdb\u5165\u6218\u6597\u540e\u6570",
      "\u5b575\u952e\u6301\u7eed\u5c04\u51fb\u548c",
      "\u505c\u6b62\u653b\u51fb\uff0c\u6e38\u620f\u4e2d",
      "\u7279\u6b8a\u6b66\u5668\u51b2\u51fb\u6ce2\u7528",
      "3\u952e\u865a\u529b\uff0c\u518d\u6b21\u70b9",
      "\u51fb3\u53d1\u5c04(\u5728\u6709\u51b2\u51fb",
      "\u6ce2\u65f6\u53ef\u7528)\u5de6\u8f6f\u952e",
      "\u5f39\u51fa\u83dc\u5355\uff0c\u53f3\u8f6f\u952e",
      "\u6682\u505c\u6e38\u620f\u3002\u6e38\u620f\u4e2d",
      "\u53ef\u62fe\u53d6\u7684\u9053\u5177\u5305\u62ec",
      "\u7ea2\u8272\u7684\u8010\u4e45\u6062\u590d\uff0c",
      "\u9ec4\u8272\u7684\u52a0\u5206\u7269\u54c1\u5df2",
      "\u53ca\u7f16\u53f7\u4e3aABCD\u7684",
      "\u56db\u79cd\u6b66\u5668\u3002\u901a\u8fc7",
      "\u8fd9\u56db\u79cd\u6b66\u5668\u7684\u4e0d\u540c",
      "\u65b9\u5f0f\u6392\u5217\u5c06\u7ec4\u5408\u4ea7",
      "\u751f\u51fa\u5404\u7c7b\u5a01\u529b\u5f3a\u52b2",
      "\u7684\u653b\u51fb\u65b9\u5f0f\u3002\u6e38\u620f",
      "\u4e2d\u6309\u5de6\u952e\u53ef\u4ee5\u6682\u505c",
      "\u6e38\u620f\u5f39\u51fa\u6b66\u5668\u786e\u8ba4",
      "\u53ca\u6b66\u5668\u6d88\u9664\u83dc\u5355\uff0c",
      "\u53ef\u4ee5\u9009\u62e9\u6d88\u9664\u4ee5\u88c5",
      "\u5907\u7684\u6b66\u5668\u3002\u91cd\u800c\u4f53",
      "\u9a8c\u65b0\u7684\u7ec4\u5408\u65b9\u5f0f\u3002",
      "\u53e6\u5916\u6e38\u620f\u5404\u5173\u7684\u4efb",
      "\u52a1\u4e2d\u62fe\u53d6\u5168\u90e8\u7684\u9053",
      "\u5177\u548c\u5c3d\u91cf\u4e0d\u88ab\u654c\u4eba",
      "\u51fb\u4e2d\u5e76\u6d88\u706d\u5168\u90e8\u654c",
      "\u4eba\u5c06\u83b7\u5f97\u5f88\u9ad8\u8bc4\u4ef7",
      "\uff0c\u540c\u65f6\u5c06\u63ed\u793a\u5404\u79cd",
      "\u6e38\u620f\u79d8\u5bc6\u3002\u6e38\u620f\u5168",
      "\u90e8\u5171\u516b\u5173\uff0c\u6bcf\u901a\u5173",
      "\u4e00\u6b21\u5c06\u51fa\u73b0\u65b0\u7684\u96be",
      "\u5ea6\uff0c\u6700\u9ad8\u7ea7\u96be\u5ea6\u901a",
      "\u5173\u5c06\u8fdb\u5165\u6700\u7ec8\u9690\u85cf",
      "\u6218\u573a\u3002"
   };
   /**
    * Four pages for state 114. Each page fades in, holds, then fades out before the next page.
    */
   String[][] introLines = new String[][]{
      {"\u6709\u4eba\u7c7b\u7684\u5730\u65b9\u5c31\u6709", "\u6218\u4e89\u4eba\u7c7b\u7684\u5386\u53f2\u603b", "\u662f\u91cd\u590d\u7740\u6218\u4e89\u4e0e\u548c",
         "\u5e73\u3002             "},
      {"20XX\u5e74\u5730\u7403\u8054\u90a6\u548c", "\u65b0\u5b87\u5b99\u6b96\u6c11\u5730\u4e4b\u95f4",
         "\u7684\u6218\u4e89\u6108\u6f14\u6108\u70c8,"},
      {"\u53cc\u65b9\u90fd\u6295\u5165\u5de8\u8d44\u5f00", "\u53d1\u5f3a\u529b\u7684\u4f5c\u6218\u5175\u5668",
         "\uff0c\u8bad\u7ec3\u4f18\u79c0\u7684\u64cd\u4f5c", "\u673a\u5e08\uff0c            "},
      {"\u5c31\u5728\u8fd9\u6837\u7684\u6218\u4e89\u4e2d", "\u65b0\u7684\u6218\u673a\u548c\u4ed6\u4eec\u673a",
         "\u5e08\u7684\u6545\u4e8b\u4e00\u4e2a\u53c8\u4e00", "\u4e2a\u7684\u8bde\u751f\u5e76\u6d41\u4f20\u4e0b",
         "\u53bb\u3002 "}
   };
   /**
    * Shown centred for 1.5 s before exitGame is called.
    */
   String[] thanksLines = new String[]{"\u611f\u8c22\u4f7f\u7528\u661f\u6cb3\u4e92\u5a31", "\u4ea7\u54c1\uff0c\u8bf7\u8bbf\u95ee:",
      "www.publisher.example", "\u83b7\u5f97\u66f4\u591a\u5a31\u4e50\uff01"};
   String[] pilotAliases = new String[]{"AX-16\u95ea\u7535", "TG-009\u7ea2\u83b2", "VB-610\u96f7\u7259", "RX-78\u9707\u7fc5"};
   String[] pilotNames = new String[]{"\u8679\u5e0c\u534e", "\u4e03\u5c3e\u7fd4", "\u963f\u8fea\u7a00\u5a1c", "\u96f7\u6069\u8d39\u6797"};
   String[] helpItems = null;
   /**
    * Indexed by pilot. The select screen draws a durability bar value/10*8 px wide (40 gives 32
    * px) and speed as that many 9-px pips. A handled move key shifts the ship by 2*speed px, so
    * pilot 3 at speed 4 moves 8 px.
    */
   int[] durabilityValues = new int[]{40, 50, 60, 30};
   int[] speedValues = new int[]{3, 2, 1, 4};
   String pressAnyKeyText = "\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
   int spareCountAx = 0;
   int spareCountAG = 0;
   int spareCountAL = 0;
   /**
    * Kill and pickup totals drawn on the results screen.
    */
   static int killCount = 0;
   static int pickupCount = 0;
   /**
    * The shockwave key fires only when this is at least 20, and firing resets it to 0.
    */
   static int coinCounter = 0;
   boolean flagL = true;
   /**
    * Play frames counted by paint. Entering 103 through setState zeroes it, but resuming from a
    * pause assigns currentState directly, so pauses do not reset it. drawElapsedTime treats 10
    * ticks as one second.
    */
   int elapsedTicks = 0;
   /**
    * Per-stage tick budget. Ticks over the limit decide the grade on entering 118.
    */
   int[] stageTimeLimits = new int[]{6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000};
   /**
    * Frames waited after bossWarning before the wipe to 111. drawStateTransition resets it.
    */
   int bossTimer = 0;
   /**
    * 1 when store 0 exists or a run was saved, else 0. It selects the menu layout and the meaning
    * of each menu index.
    */
   int hasSave = 0;
   /**
    * Difficulty 1–3, set from the difficulty menu and incremented after each ending dialogue. At
    * 3, stage 8 is added and the scrolling epilogue replaces the dialogue.
    */
   static int progress = 1;
   /**
    * Highest difficulty cleared, kept in store 2. At 0, Start goes straight to the intro text; 1
    * or 2 opens a difficulty menu with 2 or 3 entries.
    */
   int highestStage = 0;
   Display display;
   /**
    * Frame counter for the ship and shot animations on the select and briefing screens. The select
    * screen wraps it at 9.
    */
   int blinkTick = 0;
   /**
    * State 114's fade: fadeLevel is the grey level 0–255, fadeUp is the direction, fadeHold counts
    * hold frames at full brightness, and sequenceIndex is the current page. The logo and intro
    * animations reuse sequenceIndex as their step counter.
    */
   int fadeLevel = 0;
   int sequenceIndex = 0;
   int fadeHold = 0;
   boolean fadeUp = true;
   /**
    * Intro animation data: introPath lists the points the ship visits, shipPos is its current
    * position, and endSlide is how far the logo reveal has widened past 42 px.
    */
   int[][] introPath = null;
   int endSlide = 0;
   int[] shipPos = null;
   /**
    * Track number for playMusic, 0–6. The play state asks for it every frame.
    */
   static int musicTrack = 1;
   private static Player player;
   /**
    * Track the player was last started with, or -1 when none is loaded. playMusic compares against
    * it so repeated calls with the same track do nothing.
    */
   private static int currentTrack = -1;
   /**
    * Counters shared by the result and dialogue screens and zeroed when those states are entered.
    * hitFlash is the panel opening step 0–9, blinkCount is a blink phase or a line index, slideY
    * is the ship slide, shakeOffset is the backdrop slide, and holdTimer counts frames after the
    * text finishes.
    */
   int hitFlash = 0;
   int blinkCount = 0;
   int slideY = 0;
   int shakeOffset = 0;
   int holdTimer = 0;
   /**
    * Grade 0–4, shown as A–E on the results screen. Tiers 0–2 also award a weapon.
    */
   int difficultyTier = 0;
   int randomIndex = 0;
   /**
    * Sprite frame phases for the kill icon (four steps) and the pickup icon (three steps) on the
    * results screen.
    */
   int animPhaseA = 0;
   int animPhaseB = 0;
   /**
    * Number of characters drawTypewriterText reveals. It grows by one per call until the text is
    * complete, which is how the screens detect the end of the text.
    */
   int charsShown = 0;
   int lineIndex = 0;
   int columnIndex = 0;
   /**
    * Half-sizes of the black circle in drawStateTransition. Both grow together.
    */
   int circleRadius = 0;
   int circleHeight = 0;
   /**
    * Open store between openStore and closeStore; it is null when nothing is open.
    */
   public RecordStore recordStore = null;
   /**
    * Store index 0 is the saved run, 1 the ranking, 2 the highest difficulty, 3 unlocked weapons
    * and 4 the pilot unlock flags. The index passed to loadRecord and saveRecord selects both the
    * name and the byte layout.
    */
   String[] recordStoreNames = new String[]{"data1", "data2", "data3", "data4", "SMS5"};
   /**
    * Count of non-negative entries in unlockedWeapons. addUnlockedWeapon uses it as the next write
    * position.
    */
   static int unlockCount = 0;
   /**
    * Form phase: -2 send failed, -1 confirm return to menu, 0 purchase offer, 1 sending, 2 sent.
    * refreshSmsForm rebuilds the form for the current phase, and commandAction moves between
    * phases.
    */
   byte smsState;
   /**
    * Pilot being unlocked, copied from selectedPilot when the form opens. It is -1 after the
    * player backs out to the menu.
    */
   byte smsPilotIndex = -1;
   /**
    * One byte per pilot from store 4. Value 8 marks the pilot as unlocked; anything else makes
    * selection open the SMS form.
    */
   byte[] unlockedFlags = new byte[4];
   Form smsForm;
   Command cmdSendSms;
   Command cmdBack;
   Command cmdYes;
   Command cmdNo;
   Command cmdConfirm;

   /**
    * Order matters: the weapon list is loaded before the first main-menu entry calls
    * saveRecord(3). Without that load, the zero-filled int array would be written as 34 copies of
    * weapon 0.
    */
   public AirCombatCanvas(GameMIDlet midlet, Display display) {
      this.setFullScreenMode(true);
      this.display = display;
      this.loadRecord(3);
      this.midlet = midlet;
      // Face system, plain style, small size. Many layouts depend on its height.
      this.smallFont = Font.getFont(0, 0, 8);
      // Allocated once at 176×204. paint draws only into this image.
      this.offscreenBuffer = Image.createImage(screenWidth, screenHeight);
      this.offGraphics = this.offscreenBuffer.getGraphics();
      // Starts at the line-drawing intro animation; 121 leads on to the title.
      this.setState((byte)121);
   }

   /**
    * Backgrounding during play switches straight to the pause dialog 109, which stays frozen until
    * -22 is pressed. Other states keep running when shown again.
    */
   public void hideNotify() {
      if (currentState == 103) {
         currentState = 109;
      }
   }

   /**
    * Draws into the off-screen buffer and runs the current state's input handling inside the same
    * call, then blits. Game logic therefore advances once per paint.
    */
   public void paint(Graphics graphics) {
      // State 115 skips the clear so each logo step adds shapes on top of the previous frames.
      if (currentState != 115) {
         this.offGraphics.setColor(0);
         this.offGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      }

      switch (currentState) {
         case STATE_THANKS:
            this.nowMillis = System.currentTimeMillis();
            // Height of all lines at (font height + 8) px each. Subtracting half of it from
            // mid-screen centres the block vertically.
            int blockHeight = (this.smallFont.getHeight() + 8) * this.thanksLines.length;

            for (int i = 0; i < this.thanksLines.length; i++) {
               this.offGraphics.setColor(16777215);
               this.offGraphics.drawString(this.thanksLines[i], screenWidth / 2, screenHeight / 2 - blockHeight / 2 + (this.smallFont.getHeight() + 8) * i, 16 | 1);
            }

            // Exits 1500 ms after stateStartTime, which the exit menu items set just before
            // entering 99.
            if (this.nowMillis - stateStartTime >= 1500L) {
               this.midlet.exitGame();
            }
            break;
         case STATE_INTRO_LOGO:
            drawImageAt(this.offGraphics, this.imgBackground, 0, 0);
            this.offGraphics.drawImage(this.imgLogoSmall, screenWidth / 2, screenHeight - 10, 3);
            // introFrame runs 1, 2, 3, 4. At 4 the prompt is skipped and the counter restarts, so
            // the prompt blinks.
            if (introFrame < 4) {
               this.offGraphics.setColor(16777215);
               this.offGraphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth / 2, 106, 16 | 1);
            } else {
               introFrame = 0;
            }

            introFrame++;
            this.handleKeyInput();
            break;
         case STATE_WEAPON_SELECT:
            // Card layout hangs off the portrait height: rows start at 32 + portrait height, and
            // the stat boxes start right of the portrait width.
            drawImageClip(this.offGraphics, 0, 32 + imgPilots[selectedPilot].getHeight(), imgUi, 0, 23, 176, 7);
            drawImageClip(this.offGraphics, 0, 56 + imgPilots[selectedPilot].getHeight(), imgUi, 0, 23, 176, 7);
            drawImageClip(this.offGraphics, 21 + selectedPilot * 34, 39 + imgPilots[selectedPilot].getHeight(), imgUi, 0, 40, 18, 17);
            drawImageClip(this.offGraphics, 39 + selectedPilot * 34, 39 + imgPilots[selectedPilot].getHeight(), imgUi, 0, 40, 14, 17);
            this.offGraphics.setColor(0);
            drawImageAt(this.offGraphics, imgPilots[selectedPilot], 17, 32);
            this.offGraphics.setColor(16777215);
            drawTextAt(this.offGraphics, this.pilotAliases[selectedPilot], 21 + imgPilots[selectedPilot].getWidth(), 31);
            drawImageClip(this.offGraphics, 17 + imgPilots[selectedPilot].getWidth(), 51, imgUi2, 0, 61, 78, 20);
            drawImageClip(this.offGraphics, 23 + imgPilots[selectedPilot].getWidth(), 72, imgUi2, 0, 61, 78, 20);
            drawImageClip(this.offGraphics, 23 + imgPilots[selectedPilot].getWidth(), 55, imgUi2, 18, 0, 17, 8);
            drawImageClip(this.offGraphics, 29 + imgPilots[selectedPilot].getWidth(), 76, imgUi2, 36, 0, 17, 8);

            // One 9-px pip per speed point; pilot 3 with speed 4 gets 4 pips.
            for (int i = 0; i < this.speedValues[selectedPilot]; i++) {
               drawImageClip(this.offGraphics, 43 + imgPilots[selectedPilot].getWidth() + i * 9, 58, imgUi2, 17, 8, 9, 4);
            }

            // Durability bar width is value/10*8 px: 40, 50, 60 and 30 give 32, 40, 48 and 24 px.
            drawImageClip(this.offGraphics, 49 + imgPilots[selectedPilot].getWidth(), 79, imgUi2, 11, 28, this.durabilityValues[selectedPilot] / 10 * 8, 4);
            this.offGraphics.setColor(255);

            // Five 2-px dividers 34 px apart frame the four pilot cells. The cursor at 484 sits
            // under cell selectedPilot at x 33 + 34*pilot.
            for (int i = 0; i < 5; i++) {
               this.offGraphics.fillRect(19 + i * 34, 39 + imgPilots[selectedPilot].getHeight(), 2, 17);
            }

            drawImageClip(this.offGraphics, 33 + selectedPilot * 34, 63 + imgPilots[selectedPilot].getHeight(), imgUi2, 18, 12, 7, 4);
            drawImageClip(this.offGraphics, 25, 39 + imgPilots[selectedPilot].getHeight() + 2, this.assets.shipImage, 0, 32, 23, 12);
            drawImageClip(this.offGraphics, 57, 39 + imgPilots[selectedPilot].getHeight() + 4, this.assets.shipImage, 0, 23, 27, 9);
            drawImageClip(this.offGraphics, 94, 39 + imgPilots[selectedPilot].getHeight() + 3, this.assets.shipImage, 8, 0, 7, 10);
            drawImageClip(this.offGraphics, 101, 39 + imgPilots[selectedPilot].getHeight() + 3, this.assets.shipImage, 16, 0, 15, 10);
            drawImageClip(this.offGraphics, 128, 39 + imgPilots[selectedPilot].getHeight() + 3, this.assets.shipImage, 0, 59, 22, 10);
            // Demo of the selected ship firing. The shot's x is shipX + 22 + blinkTick*12, so it
            // moves 12 px per frame until blinkTick wraps at 9.
            int shipX = 70;
            int shipY = 119;
            switch (selectedPilot) {
               case 0:
                  drawImageClip(this.offGraphics, shipX, shipY, this.assets.shipImage, 0, 32, 23, 12);
                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(this.offGraphics, shipX, shipY + 2, this.assets.shipImage, 36, 19, 7, 8);
                  } else {
                     drawImageClip(this.offGraphics, shipX + 1, shipY + 3, this.assets.shipImage, 30, 20, 6, 6);
                  }

                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY + 3, Battle.shotImage, 0, 79, 24, 5);
                  } else {
                     drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY + 3, Battle.shotImage, 0, 83, 24, 5);
                  }

                  this.blinkTick++;
                  break;
               case 1:
                  drawImageClip(this.offGraphics, shipX, shipY, this.assets.shipImage, 0, 23, 27, 9);
                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(this.offGraphics, shipX - 9, shipY + 1, this.assets.shipImage, 31, 27, 10, 6);
                  } else {
                     drawImageClip(this.offGraphics, shipX - 7, shipY - 1, this.assets.shipImage, 31, 0, 12, 11);
                  }

                  drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY + 3, Battle.shotImage, 0, 58, 32, 3);
                  this.blinkTick++;
                  break;
               case 2:
                  drawImageClip(this.offGraphics, shipX + 7, shipY, this.assets.shipImage, 16, 0, 15, 10);
                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(this.offGraphics, shipX, shipY, this.assets.shipImage, 8, 0, 7, 10);
                     drawImageClip(this.offGraphics, shipX - 6, shipY + 1, this.assets.shipImage, 36, 19, 7, 8);
                  } else {
                     drawImageClip(this.offGraphics, shipX, shipY, this.assets.shipImage, 0, 0, 7, 10);
                     drawImageClip(this.offGraphics, shipX - 5, shipY - 1, this.assets.shipImage, 30, 20, 6, 6);
                     drawImageClip(this.offGraphics, shipX - 5, shipY + 5, this.assets.shipImage, 30, 20, 6, 6);
                  }

                  // Pilot 2's shot cycles through four sprite frames on blinkTick % 4; the fourth
                  // reuses the second frame mirrored with drawTileHorizontal.
                  if (Math.abs(this.blinkTick % 4) == 0) {
                     drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY, Battle.shotImage, 29, 49, 12, 9);
                  } else if (Math.abs(this.blinkTick % 4) == 1) {
                     drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY, Battle.shotImage, 45, 37, 10, 10);
                  } else if (Math.abs(this.blinkTick % 4) == 2) {
                     drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY, Battle.shotImage, 46, 47, 9, 12);
                  } else if (Math.abs(this.blinkTick % 4) == 3) {
                     drawTileHorizontal(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY, Battle.shotImage, 45, 37, 10, 10);
                  }

                  this.blinkTick++;
                  break;
               case 3:
                  drawImageClip(this.offGraphics, shipX, shipY, this.assets.shipImage, 0, 59, 22, 10);
                  if (Math.abs(this.blinkTick % 2) == 1) {
                     drawImageClip(this.offGraphics, shipX - 11, shipY + 3, this.assets.shipImage, 24, 63, 15, 6);
                  } else {
                     drawImageClip(this.offGraphics, shipX - 11, shipY + 3, this.assets.shipImage, 24, 56, 15, 6);
                  }

                  drawImageClip(this.offGraphics, shipX + 22 + this.blinkTick * 12, shipY + 1, Battle.shotImage, 55, 50, 13, 9);
                  this.blinkTick++;
                  break;
               default:
                  break;
            }

            // The pilot's base weapon type (1–4) goes into slot 0 of the loadout while browsing,
            // so the HUD and the weapon dialog start from it.
            Battle.weaponSlots[0] = selectedPilot + 1;
            drawImageClip(this.offGraphics, 68 + imgPilots[selectedPilot].getWidth(), 96, imgUi, 18 + selectedPilot * 15, 40, 15, 12);
            // Weapon icon sparkle in four phases on blinkTick % 4; phase 0 draws the plain icon
            // only.
            if (Math.abs(this.blinkTick % 4) == 1) {
               drawImageClip(this.offGraphics, 68 + imgPilots[selectedPilot].getWidth() + 15, 96, imgUi, 173, 40, 3, 12);
               drawImageClip(this.offGraphics, 68 + imgPilots[selectedPilot].getWidth() + 5, 99, imgUi, 163, 43, 6, 6);
            } else if (Math.abs(this.blinkTick % 4) == 2) {
               drawImageClip(this.offGraphics, 68 + imgPilots[selectedPilot].getWidth() + 5, 99, imgUi, 156, 43, 6, 6);
            } else if (Math.abs(this.blinkTick % 4) == 3) {
               drawImageClip(this.offGraphics, 68 + imgPilots[selectedPilot].getWidth() + 15, 96, imgUi, 173, 40, 3, 12);
            }

            // Side frame pieces repeat three times, 61 px apart. The right side uses the same
            // pieces mirrored.
            for (int i = 0; i < 3; i++) {
               drawImageClip(this.offGraphics, 0, 29 + i * 61, imgUi2, 0, 0, 17, 28);
               drawImageClip(this.offGraphics, 0, 57 + i * 61, imgUi2, 0, 28, 11, 33);
               drawTileHorizontal(this.offGraphics, screenWidth - 17, 29 + i * 61, imgUi2, 0, 0, 17, 28);
               drawTileHorizontal(this.offGraphics, screenWidth - 11, 57 + i * 61, imgUi2, 0, 28, 11, 33);
            }

            for (int i = 0; i < 22; i++) {
               drawImageClip(this.offGraphics, i * 8, 9, imgUi2, 66, 36, 8, 20);
               drawImageClip(this.offGraphics, i * 8, 176, imgUi2, 54, 8, 8, 20);
            }

            this.drawOutlinedText(this.offGraphics, "\u6218\u6597\u673a\u5e08\uff1a", 12, 9, 16711680, 16777215, 0);
            this.drawOutlinedText(this.offGraphics, this.pilotNames[selectedPilot], screenWidth - 12, 177, 16711680, 16777215, 8 | 16);
            // Wraps the demo counter so the shot restarts from the ship after nine frames.
            if (this.blinkTick == 9) {
               this.blinkTick = 0;
            }

            this.handleKeyInput();
            break;
         case STATE_MAIN_MENU:
            // Images are loaded lazily because the title, select and difficulty paths set these
            // fields to null to free memory.
            if (this.imgBackground == null) {
               this.imgBackground = loadImage("Game-Star.png");
            }

            if (this.imgStarBadge == null) {
               this.imgStarBadge = loadImage("Game-Star-1.png");
            }

            if (this.imgLogoSmall == null) {
               this.imgLogoSmall = loadImage("LogoZi.png");
            }

            drawImageAt(this.offGraphics, this.imgBackground, 0, 0);
            // The badge follows menuIndex at one font height per entry, offset from the same top
            // as the item list.
            drawImageAt(
               this.offGraphics,
               this.imgStarBadge,
               screenWidth / 2 - 35,
               screenHeight / 2 - (this.smallFont.getHeight() + 4) * menuItems.length / 2 + menuIndex * this.smallFont.getHeight() - 3 + 3 + 14
            );
            this.offGraphics.setColor(1048320);

            // Items are centred at half width and spaced one font height apart, starting at
            // height/2 − (h+4)*n/2 + 14. With a 12-px font and 8 items the first item is at 102 −
            // 64 + 14 = 52.
            for (byte i = 0; i < menuItems.length; i++) {
               this.offGraphics
                  .drawString(
                     menuItems[i],
                     screenWidth / 2,
                     screenHeight / 2 - (this.smallFont.getHeight() + 4) * menuItems.length / 2 + i * this.smallFont.getHeight() + 14,
                     1 | 16
                  );
            }

            // Three round rectangles 1 px apart, each 2 px smaller, draw a layered frame.
            this.offGraphics.setColor(8454144);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 37 - 7, screenHeight / 2 - (this.smallFont.getHeight() + 8) * menuItems.length / 2 - 10, 88, (this.smallFont.getHeight() + 8) * menuItems.length + 17, 20, 20
               );
            this.offGraphics.setColor(13684944);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 36 - 7, screenHeight / 2 - (this.smallFont.getHeight() + 8) * menuItems.length / 2 - 9, 86, (this.smallFont.getHeight() + 8) * menuItems.length + 15, 20, 20
               );
            this.offGraphics.setColor(16711680);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 35 - 7, screenHeight / 2 - (this.smallFont.getHeight() + 8) * menuItems.length / 2 - 8, 84, (this.smallFont.getHeight() + 8) * menuItems.length + 13, 20, 20
               );
            this.handleKeyInput();
            break;
         case STATE_PLAY:
            // Input is handled before the battle update so this frame's move is already in playerX
            // and playerY when battle.update receives them.
            this.handleKeyInput();
            this.playMusic(musicTrack);
            this.battlefield.draw(this.offGraphics);
            this.battle.update(playerX, playerY, selectedPilot, this.playerDir, this.assets);
            this.battle.draw(this.offGraphics);
            this.drawScreen(this.offGraphics, 0);
            // PlayerShip.state 8 starts the wipe to game over. drawStateTransition is called each
            // frame until the circle covers the screen, and only then changes state.
            if (PlayerShip.state == 8) {
               this.drawStateTransition(this.offGraphics, (byte)110);
            } else if (bossWarning) {
               if (this.bossTimer == 40) {
                  this.drawStateTransition(this.offGraphics, (byte)111);
               } else {
                  this.bossTimer++;
               }
            }

            this.elapsedTicks++;
            break;
         // Pause draws the battle without calling battle.update, so the scene is frozen behind the
         // menu.
         case STATE_PAUSE:
            if (this.imgStarBadge == null) {
               this.imgStarBadge = loadImage("Game-Star-1.png");
            }

            this.battlefield.draw(this.offGraphics);
            this.battle.draw(this.offGraphics);
            this.drawScreen(this.offGraphics, 0);
            this.drawScreen(this.offGraphics, 1);
            this.handleKeyInput();
            break;
         case STATE_SUB_MENU:
            this.drawScreen(this.offGraphics, 7);
            this.handleKeyInput();
            break;
         case STATE_OPTIONS:
            drawImageAt(this.offGraphics, this.imgBackground, 0, 0);
            // Badge y tracks optionIndex at (font height + 8) px per entry, with the same top as
            // the entries.
            drawImageAt(
               this.offGraphics,
               this.imgStarBadge,
               screenWidth / 2 - 35,
               screenHeight / 2 - (this.smallFont.getHeight() + 8) * soundItems.length / 2 + optionIndex * (this.smallFont.getHeight() + 8) - 3
            );

            for (byte i = 0; i < soundItems.length; i++) {
               this.drawOutlinedText(
                  this.offGraphics,
                  soundItems[i],
                  screenWidth / 2,
                  screenHeight / 2 - (this.smallFont.getHeight() + 8) * soundItems.length / 2 + i * (this.smallFont.getHeight() + 8),
                  16777215,
                  255,
                  1 | 16
               );
            }

            this.offGraphics.setColor(8454144);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 37, screenHeight / 2 - (this.smallFont.getHeight() + 8) * soundItems.length / 2 - 10, 74, (this.smallFont.getHeight() + 8) * soundItems.length + 12, 20, 20
               );
            this.offGraphics.setColor(13684944);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 36, screenHeight / 2 - (this.smallFont.getHeight() + 8) * soundItems.length / 2 - 9, 72, (this.smallFont.getHeight() + 8) * soundItems.length + 10, 20, 20
               );
            this.offGraphics.setColor(16711680);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 35, screenHeight / 2 - (this.smallFont.getHeight() + 8) * soundItems.length / 2 - 8, 70, (this.smallFont.getHeight() + 8) * soundItems.length + 8, 20, 20
               );
            this.handleKeyInput();
            break;
         case STATE_HELP:
            this.drawScreen(this.offGraphics, 10);
            this.handleKeyInput();
            break;
         case STATE_CREDITS:
            this.drawScreen(this.offGraphics, 9);
            this.handleKeyInput();
            break;
         // Frozen battle with the pause text centred; only -22 leaves.
         case STATE_PAUSE_DIALOG:
            this.battlefield.draw(this.offGraphics);
            this.battle.draw(this.offGraphics);
            this.drawScreen(this.offGraphics, 0);
            this.drawOutlinedText(this.offGraphics, this.pausedText, screenWidth / 2, screenHeight / 2, 16777215, 16711680, 1 | 16);
            this.handleKeyInput();
            break;
         case STATE_GAME_OVER:
            this.drawScreen(this.offGraphics, 6);
            this.handleKeyInput();
            break;
         case STATE_MISSION_CLEAR:
            this.drawScreen(this.offGraphics, 4);
            this.handleKeyInput();
            break;
         case STATE_STAGE_CLEAR:
            this.drawScreen(this.offGraphics, 11);
            this.handleKeyInput();
            break;
         case STATE_WAIT:
            this.handleKeyInput();
            break;
         case STATE_ENDING_TEXT:
            // The direction flips at the ends: rising from 0, falling from 255.
            if (this.fadeLevel == 0) {
               this.fadeUp = true;
            } else if (this.fadeLevel == 255) {
               this.fadeUp = false;
            }

            // Rising adds 17 per frame, reaching 255 in 15 frames. At 255 it holds for 20 frames
            // counted by fadeHold, then falls 17 per frame back to 0.
            if (this.fadeUp) {
               this.fadeHold = 0;
               this.fadeLevel += 17;
            } else if (this.fadeHold == 20) {
               this.fadeLevel -= 17;
            } else {
               this.fadeHold++;
            }

            this.offGraphics.setColor(this.fadeLevel, this.fadeLevel, this.fadeLevel);

            // Page lines are (font height + 2) px apart, centred vertically as a block at x 28, in
            // the current grey level.
            for (int i = 0; i < this.introLines[this.sequenceIndex].length; i++) {
               this.offGraphics.drawString(this.introLines[this.sequenceIndex][i], 28, screenHeight / 2 - (this.smallFont.getHeight() + 2) * this.introLines[this.sequenceIndex].length / 2 + i * (this.smallFont.getHeight() + 2), 0);
            }

            // When a fade-out reaches 0, the next page starts. After the last page, the fade
            // fields are reset and the pilot select screen opens. At the first frame fadeLevel is
            // already 17, so this does not fire.
            if (this.fadeLevel == 0) {
               if (this.sequenceIndex < this.introLines.length - 1) {
                  this.sequenceIndex++;
               } else {
                  this.sequenceIndex = 0;
                  this.fadeUp = true;
                  this.fadeLevel = 0;
                  this.setState((byte)101);
               }
            }

            this.handleKeyInput();
            break;
         case STATE_LOGO_FADE:
            // Step 0 paints the whole screen white. Later steps draw on top without clearing.
            if (this.sequenceIndex == 0) {
               this.offGraphics.setColor(16777215);
               this.offGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            }

            // Steps 0–5 grow the left bar from the left edge by (176/2 − 10)/6 = 13 px per step,
            // reaching 78 px, with a black band under it.
            if (this.sequenceIndex < 6) {
               this.offGraphics.setColor(0);
               this.offGraphics.fillRect(0, screenHeight / 2 - 6, (screenWidth / 2 - 10) / 6 * (this.sequenceIndex + 1) + 7, screenHeight / 2 + 6);
               this.offGraphics.setColor(16753152);
               this.offGraphics.fillRect(0, screenHeight / 2 - 10, (screenWidth / 2 - 10) / 6 * (this.sequenceIndex + 1), 4);
               this.sequenceIndex++;
            } else if (this.sequenceIndex < 7) {
               this.offGraphics.setColor(0);

               for (int i = 0; i < 20; i++) {
                  this.offGraphics.fillRect(screenWidth / 2 - 10 + i, screenHeight / 2 - 6 + i / 2, 1, screenHeight / 2 + 6 - i / 2);
               }

               this.offGraphics.setColor(16753152);
               this.offGraphics.fillRect(0, screenHeight / 2 - 10, screenWidth / 2 - 10, 4);

               for (int i = 0; i < 4; i++) {
                  this.offGraphics.drawLine(screenWidth / 2 - 10, screenHeight / 2 - 10 + i, screenWidth / 2 + 10, screenHeight / 2 + 4 + i);
               }

               this.sequenceIndex++;
            } else if (this.sequenceIndex < 13) {
               this.offGraphics.setColor(0);
               this.offGraphics.fillRect(screenWidth / 2 + 10, screenHeight / 2 + 8, (screenWidth / 2 - 10) / 6 * (this.sequenceIndex - 7 + 1) + 7, screenHeight / 2 - 8);
               this.offGraphics.setColor(16753152);
               this.offGraphics.fillRect(screenWidth / 2 + 10, screenHeight / 2 + 4, (screenWidth / 2 - 10) / 6 * (this.sequenceIndex - 7 + 1), 4);
               this.sequenceIndex++;
            } else if (this.sequenceIndex < 19) {
               if ((this.sequenceIndex - 13) % 2 == 0) {
                  this.offGraphics.setColor(16777215);
               } else {
                  this.offGraphics.setColor(15605796);
               }

               this.offGraphics
                  .fillArc(
                     screenWidth / 2 - (this.sequenceIndex - 12) * 5,
                     screenHeight / 2 - (this.sequenceIndex - 12) * 5,
                     (this.sequenceIndex - 12) * 10,
                     (this.sequenceIndex - 12) * 10,
                     0,
                     360
                  );
               this.sequenceIndex++;
            } else {
               // Steps 19–38 show both logos for 20 frames. The logo images are then released and
               // the title opens.
               if (this.sequenceIndex < 39) {
                  this.offGraphics.drawImage(this.imgLogoBig, screenWidth / 2, screenHeight / 2, 1 | 2);
                  this.offGraphics
                     .drawImage(this.imgLogoSmall, screenWidth / 2, screenHeight - this.imgLogoSmall.getHeight() - 10, 1 | 16);
                  this.sequenceIndex++;
                  break;
               }

               this.imgLogoBig = null;
               this.imgLogoSmall = null;
               this.sequenceIndex = 0;
               this.setState((byte)100);
            }
            break;
         // The weapon-change dialog over the frozen battle, with the HUD still visible.
         case STATE_BRIEFING:
            this.battlefield.draw(this.offGraphics);
            this.battle.draw(this.offGraphics);
            this.drawScreen(this.offGraphics, 0);
            this.drawScreen(this.offGraphics, 2);
            this.handleKeyInput();
            break;
         case STATE_SHOP:
            this.battlefield.draw(this.offGraphics);
            // The briefing runs battle.update every frame but does not draw the battle; the black
            // briefing panel covers it until the backdrop slides away.
            this.battle.update(playerX, playerY, selectedPilot, this.playerDir, this.assets);
            this.drawScreen(this.offGraphics, 0);
            this.drawScreen(this.offGraphics, 3);
            this.handleKeyInput();
            break;
         case STATE_BASE_LOST:
            this.drawScreen(this.offGraphics, 5);
            this.handleKeyInput();
            break;
         case STATE_SCORE:
            this.drawScreen(this.offGraphics, 8);
            this.handleKeyInput();
            break;
         // Difficulty menu. helpItems is set on entering 102 when highestStage is 1 or 2, and the
         // menu handler comes here only when highestStage is not 0.
         case STATE_DIFFICULTY:
            drawImageAt(this.offGraphics, this.imgBackground, 0, 0);
            drawImageAt(
               this.offGraphics,
               this.imgStarBadge,
               screenWidth / 2 - 35,
               screenHeight / 2 - (this.smallFont.getHeight() + 8) * this.helpItems.length / 2 + helpIndex * (this.smallFont.getHeight() + 8) - 3
            );

            for (byte i = 0; i < this.helpItems.length; i++) {
               this.drawOutlinedText(
                  this.offGraphics,
                  this.helpItems[i],
                  screenWidth / 2,
                  screenHeight / 2 - (this.smallFont.getHeight() + 8) * this.helpItems.length / 2 + i * (this.smallFont.getHeight() + 8),
                  16777215,
                  255,
                  1 | 16
               );
            }

            this.offGraphics.setColor(8454144);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 37,
                  screenHeight / 2 - (this.smallFont.getHeight() + 8) * this.helpItems.length / 2 - 10,
                  74,
                  (this.smallFont.getHeight() + 8) * this.helpItems.length + 12,
                  20,
                  20
               );
            this.offGraphics.setColor(13684944);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 36,
                  screenHeight / 2 - (this.smallFont.getHeight() + 8) * this.helpItems.length / 2 - 9,
                  72,
                  (this.smallFont.getHeight() + 8) * this.helpItems.length + 10,
                  20,
                  20
               );
            this.offGraphics.setColor(16711680);
            this.offGraphics
               .drawRoundRect(
                  screenWidth / 2 - 35,
                  screenHeight / 2 - (this.smallFont.getHeight() + 8) * this.helpItems.length / 2 - 8,
                  70,
                  (this.smallFont.getHeight() + 8) * this.helpItems.length + 8,
                  20,
                  20
               );
            this.handleKeyInput();
            break;
         case STATE_INTRO_ANIM:
            this.offGraphics.setColor(16777215);
            this.offGraphics.fillRect(0, 0, screenWidth, screenHeight);
            // Each axis moves 4 px per frame toward the next path point, then snaps exactly onto
            // it once within 4 px, so the equality test at the end of the step can succeed.
            if (Math.abs(this.shipPos[0] - this.introPath[this.sequenceIndex + 1][0]) > 4) {
               if (this.shipPos[0] > this.introPath[this.sequenceIndex + 1][0]) {
                  this.shipPos[0] -= 4;
               } else {
                  this.shipPos[0] += 4;
               }
            } else {
               this.shipPos[0] = this.introPath[this.sequenceIndex + 1][0];
            }

            if (Math.abs(this.shipPos[1] - this.introPath[this.sequenceIndex + 1][1]) > 4) {
               if (this.shipPos[1] > this.introPath[this.sequenceIndex + 1][1]) {
                  this.shipPos[1] -= 4;
               } else {
                  this.shipPos[1] += 4;
               }
            } else {
               this.shipPos[1] = this.introPath[this.sequenceIndex + 1][1];
            }

            this.offGraphics.setColor(0);
            // While legs remain, the trail between earlier points is drawn plus a live segment
            // from the current point to the ship. On the final leg the logo's left 36 px replace
            // the trail.
            if (this.sequenceIndex < this.introPath.length - 2) {
               for (int i = 1; i < this.sequenceIndex; i++) {
                  this.offGraphics.drawLine(this.introPath[i - 1][0], this.introPath[i - 1][1], this.introPath[i][0], this.introPath[i][1]);
               }

               this.offGraphics.drawLine(this.introPath[this.sequenceIndex][0], this.introPath[this.sequenceIndex][1], this.shipPos[0], this.shipPos[1]);
            } else {
               drawImageClip(this.offGraphics, screenWidth / 2 - this.imgLogoBig.getWidth() / 2, screenHeight / 2 - this.imgLogoBig.getHeight() / 2, this.imgLogoBig, 0, 0, 36, 40);
            }

            // The ship marker is a 10×10 piece of the logo image centred on shipPos.
            drawImageClip(this.offGraphics, this.shipPos[0] - 5, this.shipPos[1] - 5, this.imgLogoBig, 42, 27, 10, 10);
            // On reaching a point, the ship advances to the next leg. At the last point the logo
            // reveal widens 4 px per frame from 42 px to the full width, and then the intro data
            // is released and the title opens.
            if (this.shipPos[0] == this.introPath[this.sequenceIndex + 1][0] && this.shipPos[1] == this.introPath[this.sequenceIndex + 1][1]) {
               if (this.sequenceIndex < this.introPath.length - 2) {
                  this.sequenceIndex++;
               } else {
                  drawImageClip(this.offGraphics, screenWidth / 2 - this.imgLogoBig.getWidth() / 2, screenHeight / 2 - this.imgLogoBig.getHeight() / 2, this.imgLogoBig, 0, 0, 42 + this.endSlide, 40);
                  if (this.endSlide < this.imgLogoBig.getWidth() - 42) {
                     this.endSlide += 4;
                  } else {
                     this.imgBackground = null;
                     this.introPath = null;
                     this.shipPos = null;
                     this.imgLogoBig = null;
                     this.sequenceIndex = 0;
                     this.endSlide = 0;
                     this.setState((byte)100);
                  }
               }
            }
            break;
         // Shows the small logo centred on white for 1.5 s, then starts the logo animation 115.
         case STATE_SPLASH:
            this.offGraphics.setColor(16777215);
            this.offGraphics.fillRect(0, 0, screenWidth, screenHeight);
            this.nowMillis = System.currentTimeMillis();
            this.offGraphics.drawImage(this.imgLogoSmall, screenWidth / 2, screenHeight / 2, 1 | 2);
            this.nowMillis = System.currentTimeMillis();
            if (this.nowMillis - stateStartTime > 1500L) {
               this.imgLogoSmall = null;
               this.setState((byte)115);
            }
            break;
         default:
            break;
      }

      // Anchor 0 is treated as top-left in MIDP.
      graphics.drawImage(this.offscreenBuffer, 0, 0, 0);
   }

   /**
    * Only records the key. handleKeyInput acts on it during the next paint.
    */
   public void keyPressed(int keyCode) {
      pressedKey = keyCode;
   }

   /**
    * In game over the key is kept after release, so one press of -21 or -22 keeps drawScreen 6
    * folding its panels over several frames until it acts.
    */
   public void keyReleased(int keyCode) {
      if (currentState != 110) {
         pressedKey = 0;
      }

      if (currentState == 103) {
         this.playerDir = 0;
      }
   }

   /**
    * Only play refreshes the key on repeat. Menus step once per press because their handlers clear
    * pressedKey.
    */
   public void keyRepeated(int keyCode) {
      if (currentState == 103) {
         pressedKey = keyCode;
      }
   }

   public void commandAction(Command command, Displayable displayable) {
      // Back/No work only in phase 0 or -1: from the offer they ask whether to leave, and from the
      // question they return to the offer.
      if ((command == this.cmdBack || command == this.cmdNo) && (this.smsState == 0 || this.smsState == -1)) {
         if (this.smsState == 0) {
            this.smsState = -1;
            this.refreshSmsForm();
         } else if (this.smsState == -1) {
            this.smsState = 0;
            this.refreshSmsForm();
         }
      } else if ((command == this.cmdSendSms || command == this.cmdYes) && (this.smsState == 0 || this.smsState == -1)) {
         if (this.smsState == 0) {
            this.smsState = 1;
            this.refreshSmsForm();
         } else if (this.smsState == -1) {
            this.smsPilotIndex = -1;
            this.battlefield = null;
            this.battle = null;
            this.assets = null;
            this.missionClearPending = false;
            this.setState((byte)102);
            this.display.setCurrent(this);
         }
      } else if (command == this.cmdConfirm && this.smsState == 2) {
         this.missionClearPending = false;
         this.setState((byte)117);
         this.display.setCurrent(this);
      } else if (command == this.cmdConfirm && this.smsState == -2) {
         this.smsState = 0;
         this.refreshSmsForm();
      }
   }

   /**
    * Looks under /images/. Any failure yields null instead of an exception.
    */
   public static Image loadImage(String name) {
      try {
         return Image.createImage(new StringBuffer().append("/images/").append(name).toString());
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Draws the sprite-sheet region (srcX, srcY, width, height) at (x, y) by clipping to the target
    * rectangle and offsetting the whole sheet. For region (0,32,23,12) at (70,119), the sheet is
    * drawn at (70,87) and clipped to 70–92 × 119–130.
    */
   public static void drawImageClip(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 0);
      // Resets the clip to the full screen, which also drops any clip the caller had set.
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   // Draws a region mirrored left-to-right, one pixel column at a time.
   public static void drawTileHorizontal(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      try {
         int columns = width - 1;
         int rows = height;

         // Destination column i shows source column srcX + width − 1 − i. Only width − 1 columns
         // are drawn; with width 17, column 0 shows srcX + 16 and column 15 shows srcX + 1.
         for (int i = 0; i < columns; i++) {
            g.setClip(x + i, y, 1, rows);
            g.drawImage(image, -columns + i * 2 + x - srcX, y - srcY, 0);
            g.setClip(x, y, columns, rows);
         }

         g.setClip(0, 0, screenWidth, screenHeight);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Draws a region mirrored top-to-bottom, one pixel row at a time.
   public static void drawTileVertical(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      try {
         int columns = width;
         int rows = height - 1;

         // Destination row i shows source row srcY + height − 1 − i, and only height − 1 rows are
         // drawn.
         for (int i = 0; i < rows; i++) {
            g.setClip(x, y + i, columns, 1);
            g.drawImage(image, x - srcX, -rows + i * 2 + y - srcY, 0);
            g.setClip(x, y, columns, rows);
         }

         g.setClip(0, 0, screenWidth, screenHeight);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   static void drawImageAt(Graphics g, Image image, int x, int y) {
      g.drawImage(image, x, y, 0);
   }

   static void drawTextAt(Graphics g, String text, int x, int y) {
      g.drawString(text, x, y, 0);
   }

   /**
    * Four copies offset by 1 px left, right, up and down in the outline colour, then the text
    * itself on top.
    */
   public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
      g.setColor(outlineColor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.setColor(textColor);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Runs entry work for the target state, then stores it. Paths that assign currentState directly
    * skip all of this, including counter resets and music changes.
    */
   public void setState(byte state) {
      switch (state) {
         // The title restarts track 1 and reloads the title images if the select path freed them.
         case STATE_INTRO_LOGO:
            musicTrack = 1;
            this.playMusic(musicTrack);
            stateStartTime = System.currentTimeMillis();
            if (this.imgBackground == null) {
               this.imgBackground = loadImage("Game-Star.png");
               this.imgStarBadge = loadImage("Game-Star-1.png");
               this.imgLogoSmall = loadImage("LogoZi.png");
            }

            menuIndex = 0;
            break;
         // Sets the background to null to free memory, then loads the shot sprites and portraits
         // that the select card draws. Each portrait loads only if missing.
         case STATE_WEAPON_SELECT:
            this.imgBackground = null;
            Battle.shotImage = loadImage("atk04.png");
            if (this.assets == null) {
               this.assets = new PlayerShip();
            }

            if (imgPilots[0] == null) {
               imgPilots[0] = loadImage("PLAY1.png");
            }

            if (imgPilots[1] == null) {
               imgPilots[1] = loadImage("PLAY2.png");
            }

            if (imgPilots[2] == null) {
               imgPilots[2] = loadImage("PLAY3.png");
            }

            if (imgPilots[3] == null) {
               imgPilots[3] = loadImage("PLAY4.png");
            }
            break;
         case STATE_MAIN_MENU:
            musicTrack = 1;
            this.playMusic(musicTrack);
            // Reads the saved run and ranking on each menu entry. It also writes the weapon list
            // so weapons unlocked during the run are kept.
            this.loadRecord(0);
            this.loadRecord(1);
            this.saveRecord(3);
            // Store 2 is read only while the value in memory is 0, so a value raised during play
            // is not replaced by the stored one.
            if (this.highestStage == 0) {
               this.loadRecord(2);
            }

            if (this.hasSave == 0) {
               menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u6b66\u88c5\u5217\u8868", "\u673a\u5e08\u6218\u7ee9",
                  "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5236\u4f5c\u6210\u5458",
                  "\u79bb\u5f00\u6218\u573a"};
            } else {
               menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6b66\u88c5\u5217\u8868",
                  "\u673a\u5e08\u6218\u7ee9", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                  "\u5236\u4f5c\u6210\u5458", "\u79bb\u5f00\u6218\u573a"};
            }

            // Difficulty entries follow highestStage: 1 offers two levels and 2 offers three.
            if (this.highestStage == 1) {
               this.helpItems = new String[]{"\u521d\u7ea7", "\u4e2d\u7ea7"};
            } else if (this.highestStage == 2) {
               this.helpItems = new String[]{"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7"};
            }

            if (this.imgBackground == null) {
               this.imgBackground = loadImage("Game-Star.png");
            }

            if (imgUi2 == null) {
               imgUi2 = loadImage("ui2.png");
            }

            if (imgUi == null) {
               imgUi = loadImage("ui.png");
            }

            // Resets run state for a fresh start: weapon slots empty, score 0, no charge, and
            // battle and sprites set to null.
            PlayerShip.powerLevel = 9;
            PlayerShip.tickCount = 0;
            PlayerShip.shockwaveFired = false;
            Battle.charging = false;
            Battle.weaponSlots = new int[]{0, 0, 0, 0};
            score = 0;
            this.assets = null;
            this.battle = null;
            menuIndex = 0;
            stageIndex = 0;
            break;
         // Only the frame count is reset here; resuming play from pause or the weapon dialog
         // assigns the state directly and keeps it.
         case STATE_PLAY:
            this.elapsedTicks = 0;
            break;
         case STATE_CREDITS:
            if (this.assets == null) {
               this.assets = new PlayerShip();
            }
            break;
         case STATE_GAME_OVER:
            musicTrack = 4;
            this.playMusic(musicTrack);
            this.missionClearPending = false;
            boolean rankChanged = false;

            // Finds this pilot's ranking row and replaces its score only if the new score is
            // higher, then moves the row up. The store is written only on a change.
            for (int i = 0; i < this.ranking.length; i++) {
               if (this.ranking[i][0] == selectedPilot && score > this.ranking[i][1]) {
                  rankChanged = true;
                  this.ranking[i][1] = score;
                  this.bubbleRankUp(i);
                  break;
               }
            }

            if (rankChanged) {
               this.saveRecord(1);
            }

            // Counters for drawScreen 6 start at zero so the panels open from closed and the text
            // is typed from the first character.
            this.hitFlash = 0;
            this.blinkCount = 0;
            this.slideY = 0;
            this.shakeOffset = 0;
            this.charsShown = 0;
            this.holdTimer = 0;
            this.imgGameOver = loadImage("Game-over.png");
            break;
         case STATE_MISSION_CLEAR:
            this.missionClearPending = false;
            this.battle = null;
            bossWarning = false;
            this.hitFlash = 0;
            this.blinkCount = 0;
            this.slideY = 0;
            this.shakeOffset = 0;
            this.charsShown = 0;
            this.holdTimer = 0;
            // Entering 117 set all portraits to null, so the result screen reloads this pilot's
            // portrait.
            imgPilots[selectedPilot] = loadImage(new StringBuffer().append("PLAY").append(selectedPilot + 1).append(".png").toString());
            break;
         case STATE_STAGE_CLEAR:
            musicTrack = 5;
            this.playMusic(musicTrack);
            this.missionClearPending = false;
            this.hitFlash = 0;
            this.blinkCount = 0;
            this.slideY = 0;
            this.shakeOffset = 0;
            this.charsShown = 0;
            this.holdTimer = 0;
            // The ending dialogue alternates between this pilot's portrait and the commander's at
            // index 4.
            imgPilots[selectedPilot] = loadImage(new StringBuffer().append("PLAY").append(selectedPilot + 1).append(".png").toString());
            imgPilots[4] = loadImage("PLAY5.png");
            break;
         case STATE_LOGO_FADE:
            this.imgLogoBig = loadImage("logo3.png");
            this.imgLogoSmall = loadImage("logo4.png");
            break;
         // Track per stage: stages 0, 4 and 6 use track 0; 2 and 3 use 2; 1 and 5 use 3; 7 uses 1;
         // 8 and 9 use 5.
         case STATE_SHOP:
            if (stageIndex != 0 && stageIndex != 4 && stageIndex != 6) {
               if (stageIndex == 2 || stageIndex == 3) {
                  musicTrack = 2;
               } else if (stageIndex == 1 || stageIndex == 5) {
                  musicTrack = 3;
               } else if (stageIndex == 7) {
                  musicTrack = 1;
               } else if (stageIndex == 8 || stageIndex == 9) {
                  musicTrack = 5;
               }
            } else {
               musicTrack = 0;
            }

            this.playMusic(musicTrack);
            // Portraits are released before the stage background is built.
            imgPilots[0] = null;
            imgPilots[1] = null;
            imgPilots[2] = null;
            imgPilots[3] = null;
            imgPilots[4] = null;
            // A new background per stage. The battle object is kept if one exists, so its state
            // carries into the next stage.
            this.battlefield = new StageBackground(stageIndex);
            if (this.battle == null) {
               this.battle = new Battle();
            }

            if (this.battle == null) {
               this.battle = new Battle();
            }

            this.hitFlash = 0;
            this.blinkCount = 0;
            this.slideY = 0;
            this.shakeOffset = 0;
            this.charsShown = 0;
            this.holdTimer = 0;
            this.missionClearPending = false;
            break;
         case STATE_BASE_LOST:
            this.hitFlash = 0;
            this.blinkCount = 0;
            this.slideY = 0;
            this.shakeOffset = 0;
            this.charsShown = 0;
            this.holdTimer = 0;
            // Grade from ticks over the stage limit: below 0 is 0 (A), then one tier per 1000
            // ticks, and 3000 or more is 4 (E). For stage 0 with limit 6000 and 6500 ticks the
            // overrun is 500, so the tier is 1 (B).
            if (this.elapsedTicks - this.stageTimeLimits[stageIndex] < 0) {
               this.difficultyTier = 0;
            } else if (this.elapsedTicks - this.stageTimeLimits[stageIndex] < 1000) {
               this.difficultyTier = 1;
            } else if (this.elapsedTicks - this.stageTimeLimits[stageIndex] < 2000) {
               this.difficultyTier = 2;
            } else if (this.elapsedTicks - this.stageTimeLimits[stageIndex] < 3000) {
               this.difficultyTier = 3;
            } else {
               this.difficultyTier = 4;
            }

            if (this.difficultyTier < 3) {
               // The remainder keeps nextInt's sign, so abs gives 0 to length − 1. Row 0 of
               // comboTable yields 0–7.
               this.randomIndex = Math.abs(new Random().nextInt() % this.comboTable[this.difficultyTier].length);
            }

            // Sprites for the results screen, loaded once and kept in Battle's static fields.
            if (Battle.itemImage == null) {
               Battle.itemImage = loadImage("itme.png");
            }

            if (Battle.clockImage == null) {
               Battle.clockImage = loadImage("NEW01.png");
            }
            break;
         case STATE_SCORE:
            this.hitFlash = 0;
            this.blinkCount = 0;
            this.slideY = 0;
            this.shakeOffset = 0;
            this.charsShown = 0;
            this.holdTimer = 0;
            break;
         case STATE_INTRO_ANIM:
            try {
               if (this.imgLogoBig == null) {
                  this.imgLogoBig = Image.createImage("/images/Logo.png");
               }

               // Twenty-one points trace the logo outline. The final point, (84,114), is near the
               // centre where the logo appears.
               this.introPath = new int[][]{{35, 104}, {51, 120}, {55, 120}, {70, 105}, {70, 97}, {54, 81}, {51, 81}, {35, 97},
                  {35, 99}, {52, 116}, {54, 116}, {66, 104}, {66, 100}, {54, 88}, {52, 88}, {42, 98},
                  {42, 100}, {52, 110}, {54, 110}, {64, 100}, {screenWidth / 2 - 4, screenHeight / 2 + 12}};
               this.sequenceIndex = 0;
               this.shipPos = new int[]{this.introPath[0][0], this.introPath[0][1]};
            } catch (Exception e) {
               e.printStackTrace();
            }

            stateStartTime = System.currentTimeMillis();
            break;
         case STATE_SPLASH:
            stateStartTime = System.currentTimeMillis();
            break;
         case STATE_SMS:
            this.smsState = 0;
            break;
         default:
            break;
      }

      // Stored last, so the entry work above runs while currentState still holds the previous
      // state.
      currentState = state;
   }

   /**
    * Keys across menus: -6/56 next, -1/50 previous, -22/-20 (and 53 in some menus) select, -21
    * back. Branches that clear pressedKey act once per press; those that leave it set repeat every
    * frame while the key is held.
    */
   public void handleKeyInput() {
      if (pressedKey != 0) {
         switch (currentState) {
            case STATE_INTRO_LOGO:
               this.setState((byte)102);
               pressedKey = 0;
               break;
            case STATE_WEAPON_SELECT:
               // -2/52 and -5/54 step through the four pilots, wrapping at both ends.
               if (pressedKey == -2 || pressedKey == 52) {
                  selectedPilot = selectedPilot > 0 ? --selectedPilot : (byte)(this.pilotNames.length - 1);
               } else if (pressedKey == -5 || pressedKey == 54) {
                  selectedPilot = selectedPilot < this.pilotNames.length - 1 ? ++selectedPilot : (byte)0;
               } else if (pressedKey == -22 || pressedKey == 53 || pressedKey == -20) {
                  this.loadRecord(4);
                  if (this.unlockedFlags[selectedPilot] != 8) {
                     this.smsPilotIndex = selectedPilot;
                     this.smsState = 0;
                     this.refreshSmsForm();
                     this.display.setCurrent(this.smsForm);
                  } else {
                     this.setState((byte)117);
                  }
               }

               // Restarts the demo shot from the ship for the newly shown pilot.
               this.blinkTick = 0;
               pressedKey = 0;
               break;
            case STATE_MAIN_MENU:
               if (pressedKey == -6 || pressedKey == 56) {
                  // Menu cursor wraps: from the last entry back to 0, and from 0 to the last.
                  menuIndex = menuIndex < menuItems.length - 1 ? ++menuIndex : 0;
                  pressedKey = 0;
               } else if (pressedKey == -1 || pressedKey == 50) {
                  menuIndex = menuIndex > 0 ? --menuIndex : menuItems.length - 1;
                  pressedKey = 0;
               } else if (pressedKey == -22 || pressedKey == -20 || pressedKey == 53) {
                  if (menuIndex == 0) {
                     // A first-time player goes through the intro text 114 and then pilot select.
                     // Otherwise the difficulty menu sets progress first. The title images are
                     // released in both cases before gameplay loads its own.
                     if (this.highestStage == 0) {
                        this.imgBackground = null;
                        this.imgStarBadge = null;
                        this.imgLogoSmall = null;
                        System.gc();
                        this.setState((byte)114);
                     } else {
                        this.setState((byte)120);
                     }

                     menuIndex = 0;
                  } else if (menuIndex == 1) {
                     if (this.hasSave == 0) {
                        this.setState((byte)119);
                     } else {
                        this.imgBackground = null;
                        this.imgStarBadge = null;
                        this.imgLogoSmall = null;
                        System.gc();
                        selectedPilot = savedPilot;
                        stageIndex = maxStage;
                        PlayerShip.power = this.savedBonus;
                        score = savedScore;

                        // The slot array was recreated with four entries on entering 102, matching
                        // savedLoadout's length.
                        for (int i = 0; i < this.savedLoadout.length; i++) {
                           Battle.weaponSlots[i] = this.savedLoadout[i];
                        }

                        if (this.assets == null) {
                           this.assets = new PlayerShip();
                        }

                        this.setState((byte)117);
                        menuIndex = 0;
                     }
                  } else if (menuIndex == 2) {
                     if (this.hasSave == 0) {
                        returnState = 102;
                        this.setState((byte)108);
                     } else {
                        this.setState((byte)119);
                     }
                  } else if (menuIndex == 3) {
                     if (this.hasSave == 1) {
                        returnState = 102;
                        this.setState((byte)108);
                     } else {
                        this.setState((byte)106);
                        returnState = 102;
                     }
                  } else if (menuIndex == 4) {
                     if (this.hasSave == 0) {
                        returnState = 102;
                        this.setState((byte)105);
                     } else {
                        this.setState((byte)106);
                        returnState = 102;
                     }
                  } else if (menuIndex == 5) {
                     if (this.hasSave == 0) {
                        this.setState((byte)107);
                     } else {
                        returnState = 102;
                        this.setState((byte)105);
                     }
                  } else if (menuIndex == 6) {
                     // The exit entries set the timestamp and state 99 directly, so the thanks
                     // screen counts its 1.5 s from this press.
                     if (this.hasSave == 0) {
                        stateStartTime = System.currentTimeMillis();
                        currentState = 99;
                        statsIndex = 0;
                        pressedKey = 0;
                     } else {
                        this.setState((byte)107);
                     }
                  } else if (menuIndex == 7) {
                     stateStartTime = System.currentTimeMillis();
                     currentState = 99;
                     statsIndex = 0;
                     pressedKey = 0;
                  }

                  pressedKey = 0;
               }
               break;
            case STATE_PLAY:
               // Movement checks the bound before stepping by 2*speed, so the ship can end up to
               // one step past it. Y stays roughly within 27–175 and X within 4–141. These
               // branches keep pressedKey, so a held key moves every frame.
               if (pressedKey == -6 || pressedKey == 56) {
                  if (playerY < screenHeight - 29) {
                     this.playerDir = 3;
                     playerY += 2 * this.speedValues[selectedPilot];
                  }
               } else if (pressedKey == -1 || pressedKey == 50) {
                  if (playerY > 27) {
                     this.playerDir = 2;
                     playerY -= 2 * this.speedValues[selectedPilot];
                  }
               } else if (pressedKey == -2 || pressedKey == 52) {
                  if (playerX > 4) {
                     this.playerDir = 1;
                     playerX -= 2 * this.speedValues[selectedPilot];
                  }
               } else if (pressedKey == -5 || pressedKey == 54) {
                  if (playerX < screenWidth - 35) {
                     this.playerDir = 0;
                     playerX += 2 * this.speedValues[selectedPilot];
                  }
               } else if (pressedKey == 51) {
                  // Key 51 works only while PlayerShip.state is below 7. The first press starts
                  // charging; the next fires the shockwave and stops charging.
                  if (PlayerShip.state < 7) {
                     if (Battle.charging) {
                        // Returning here leaves pressedKey set, so the press is retried each frame
                        // until the counter reaches 20 or the key is released.
                        if (coinCounter < 20) {
                           return;
                        }

                        coinCounter = 0;
                        PlayerShip.shockwaveFired = true;
                     }

                     Battle.charging = !Battle.charging;
                  }

                  pressedKey = 0;
               } else if (pressedKey == 53) {
                  Battle.firing = !Battle.firing;
                  pressedKey = 0;
               } else if (pressedKey == -22) {
                  if (PlayerShip.state != 8) {
                     currentState = 109;
                  }

                  pressedKey = 0;
               } else if (pressedKey == -21 && PlayerShip.state != 8) {
                  if (!bossWarning) {
                     currentState = 104;
                  }

                  pressedKey = 0;
               }
               break;
            case STATE_PAUSE:
               if (pressedKey == -6 || pressedKey == 56) {
                  menuIndex = menuIndex < subMenuItems.length - 1 ? ++menuIndex : 0;
                  pressedKey = 0;
               } else if (pressedKey == -1 || pressedKey == 50) {
                  menuIndex = menuIndex > 0 ? --menuIndex : subMenuItems.length - 1;
                  pressedKey = 0;
               } else if (pressedKey == -21) {
                  currentState = 103;
                  menuIndex = 0;
                  pressedKey = 0;
               } else if (pressedKey == -22 || pressedKey == -20) {
                  // Weapon change opens the loadout dialog, help returns to the pause menu, resume
                  // goes back to play, and quit records the score in the ranking before the main
                  // menu.
                  if (menuIndex == 0) {
                     this.setState((byte)116);
                     menuIndex = 0;
                  } else if (menuIndex == 1) {
                     returnState = 104;
                     this.setState((byte)105);
                  } else if (menuIndex == 2) {
                     currentState = 103;
                     menuIndex = 0;
                  } else if (menuIndex == 3) {
                     boolean rankChanged = false;

                     for (int i = 0; i < this.ranking.length; i++) {
                        if (this.ranking[i][0] == selectedPilot && score > this.ranking[i][1]) {
                           rankChanged = true;
                           this.ranking[i][1] = score;
                           this.bubbleRankUp(i);
                           break;
                        }
                     }

                     if (rankChanged) {
                        this.saveRecord(1);
                     }

                     this.setState((byte)102);
                  }

                  pressedKey = 0;
               }
               break;
            case STATE_SUB_MENU:
               if (pressedKey == -6 || pressedKey == 56) {
                  // Scroll limits come from the flags drawScreen 7 set on the previous frame.
                  // These branches keep pressedKey, so holding a key scrolls one line per frame.
                  if (helpScrollOffset < this.helpLines.length - 1 && this.canScrollDown) {
                     helpScrollOffset++;
                  }
               } else if (pressedKey == -1 || pressedKey == 50) {
                  if (helpScrollOffset > 0 && this.canScrollUp) {
                     helpScrollOffset--;
                  }
               } else if (pressedKey == -21) {
                  helpScrollOffset = 0;
                  currentState = returnState;
                  pressedKey = 0;
               }
               break;
            case STATE_OPTIONS:
               if (pressedKey == -6 || pressedKey == 56) {
                  optionIndex = optionIndex < soundItems.length - 1 ? ++optionIndex : 0;
                  pressedKey = 0;
               } else if (pressedKey == -1 || pressedKey == 50) {
                  optionIndex = optionIndex > 0 ? --optionIndex : soundItems.length - 1;
                  pressedKey = 0;
               } else if (pressedKey == -22 || pressedKey == -20) {
                  // Turning sound off stops a started player (400 = STARTED), releases a
                  // prefetched one (300 = PREFETCHED) and sets currentTrack to -1. A later
                  // playMusic call then recreates the player. Exceptions here are ignored.
                  if (optionIndex == 0) {
                     soundEnabled = true;
                     // Turning sound on replays the current track straight away.
                     this.playMusic(musicTrack);
                  } else {
                     soundEnabled = false;

                     try {
                        if (player.getState() == 400) {
                           player.stop();
                        }

                        if (player.getState() == 300) {
                           player.deallocate();
                        }

                        currentTrack = -1;
                     } catch (Exception e) {
                     }
                  }

                  currentState = returnState;
                  pressedKey = 0;
               } else if (pressedKey == -21) {
                  currentState = returnState;
                  pressedKey = 0;
               }
               break;
            // This state scrolls through the credits list drawn by drawScreen 10. Back always
            // returns to the main menu.
            case STATE_HELP:
               if (pressedKey == -6 || pressedKey == 56) {
                  if (scrollOffset < this.creditItems.length - 1 && this.canScrollDown) {
                     scrollOffset++;
                  }
               } else if (pressedKey == -1 || pressedKey == 50) {
                  if (scrollOffset > 0 && this.canScrollUp) {
                     scrollOffset--;
                  }
               } else if (pressedKey == -21) {
                  scrollOffset = 0;
                  currentState = 102;
                  pressedKey = 0;
               }
               break;
            case STATE_CREDITS:
               if (pressedKey == -21) {
                  currentState = 102;
                  pressedKey = 0;
               }
               break;
            case STATE_PAUSE_DIALOG:
               if (pressedKey == -22) {
                  currentState = 103;
                  pressedKey = 0;
               }
               break;
            case STATE_MISSION_CLEAR:
            case STATE_SHOP:
               // Keys are ignored until holdTimer reaches 20 after the text finishes. The press
               // then sets missionClearPending, and drawScreen does the actual exit.
               if (pressedKey != 0 && this.holdTimer >= 20) {
                  this.missionClearPending = true;
               }

               pressedKey = 0;
               break;
            case STATE_STAGE_CLEAR:
               // Only the scrolling epilogue at progress 3 takes a key here, and only once the
               // last ending line would fit above the bottom border at the current offset. It then
               // resets the epilogue and returns to the main menu.
               if (progress == 3 && pressedKey != 0
                  && 40 + (this.smallFont.getHeight() + 4) * (this.endingLines.length - 1 - creditsOffset) < screenHeight - 18 - this.smallFont.getHeight()) {
                  this.spareCountAx = 0;
                  this.spareCountAG = 0;
                  this.spareCountAL = 0;
                  this.flagL = true;
                  creditsOffset = 0;
                  musicTrack = 1;
                  this.setState((byte)102);
                  pressedKey = 0;
               }
               break;
            // Any key skips the intro pages and opens pilot select with the fade state reset.
            case STATE_ENDING_TEXT:
               this.sequenceIndex = 0;
               this.fadeUp = true;
               this.fadeLevel = 0;
               this.setState((byte)101);
               pressedKey = 0;
               break;
            case STATE_BRIEFING:
               // Left and right move the cursor over slots 1–3, wrapping, but only while browsing.
               if (pressedKey == -2 || pressedKey == 52) {
                  if (loadoutMode == 0) {
                     loadoutSlot = loadoutSlot > 1 ? --loadoutSlot : (byte)3;
                  }

                  pressedKey = 0;
               } else if (pressedKey == -5 || pressedKey == 54) {
                  if (loadoutMode == 0) {
                     loadoutSlot = loadoutSlot < 3 ? ++loadoutSlot : (byte)1;
                  }

                  pressedKey = 0;
               } else if (pressedKey == -21 || pressedKey == -20) {
                  if (loadoutMode == 0) {
                     if (Battle.weaponSlots[1] > 0) {
                        loadoutMode = 1;
                     }
                  } else {
                     loadoutMode = 0;
                     // Remove the selected weapon and shift the following ones forward
                     if (loadoutSlot == 3) {
                        Battle.weaponSlots[loadoutSlot] = 0;
                     } else if (loadoutSlot == 2) {
                        if (Battle.weaponSlots[3] > 0) {
                           Battle.weaponSlots[2] = Battle.weaponSlots[3];
                           Battle.weaponSlots[3] = 0;
                        } else {
                           Battle.weaponSlots[2] = 0;
                        }
                     } else if (loadoutSlot == 1) {
                        // Removing slot 1 from [1,2,3,4] copies 3 into slot 1 and clears slot 2,
                        // then moves 4 up, giving [1,3,4,0]. Later weapons stay packed with no
                        // gaps.
                        if (Battle.weaponSlots[2] > 0) {
                           Battle.weaponSlots[1] = Battle.weaponSlots[2];
                           Battle.weaponSlots[2] = 0;
                        } else {
                           Battle.weaponSlots[1] = 0;
                        }

                        if (Battle.weaponSlots[3] > 0) {
                           Battle.weaponSlots[2] = Battle.weaponSlots[3];
                           Battle.weaponSlots[3] = 0;
                        } else {
                           Battle.weaponSlots[2] = 0;
                        }
                     }
                  }

                  pressedKey = 0;
               } else if (pressedKey == -22 || pressedKey == -20) {
                  if (loadoutMode == 0) {
                     currentState = 103;
                     loadoutMode = 0;
                     loadoutSlot = 1;
                  } else {
                     loadoutMode = 0;
                  }

                  pressedKey = 0;
               }
               break;
            // Any key on the results screen opens the next stage's briefing.
            case STATE_BASE_LOST:
               this.setState((byte)117);
               pressedKey = 0;
               break;
            case STATE_SCORE:
               if (pressedKey == -6 || pressedKey == 56) {
                  // The limit comes from drawScreen 8's flag, which depends on how many weapons
                  // are unlocked.
                  if (weaponScrollOffset < weaponNames.length - 1 && this.canScrollDown) {
                     weaponScrollOffset++;
                  }
               } else if (pressedKey == -1 || pressedKey == 50) {
                  if (weaponScrollOffset > 0 && this.canScrollUp) {
                     weaponScrollOffset--;
                  }
               } else if (pressedKey == -21) {
                  weaponScrollOffset = 0;
                  currentState = 102;
                  pressedKey = 0;
               }
               break;
            case STATE_DIFFICULTY:
               if (pressedKey == -6 || pressedKey == 56) {
                  helpIndex = helpIndex < this.helpItems.length - 1 ? ++helpIndex : 0;
                  pressedKey = 0;
               } else if (pressedKey == -1 || pressedKey == 50) {
                  helpIndex = helpIndex > 0 ? --helpIndex : this.helpItems.length - 1;
                  pressedKey = 0;
               } else if (pressedKey == -22 || pressedKey == -20) {
                  // progress becomes 1–3. Level 1 plays the intro pages first; higher levels go
                  // straight to pilot select.
                  progress = helpIndex + 1;
                  this.imgBackground = null;
                  this.imgStarBadge = null;
                  this.imgLogoSmall = null;
                  System.gc();
                  if (progress == 1) {
                     this.setState((byte)114);
                  } else {
                     this.setState((byte)101);
                  }

                  pressedKey = 0;
               }
               break;
            default:
               break;
         }
      }
   }

   public static void emptyStaticHook() {
   }

   public void emptyHook() {
   }

   public void emptySecondHook() {
   }

   /**
    * Ignores repeated requests for the playing track and does nothing while sound is off.
    * Otherwise it stops, then closes the old player; stop leaves it PREFETCHED, so both checks run
    * in turn.
    */
   private void playMusic(int track) {
      if (currentTrack != track) {
         if (soundEnabled) {
            try {
               if (currentTrack != -1) {
                  if (player.getState() == 400) {
                     player.stop();
                  }

                  if (player.getState() == 300) {
                     player.close();
                  }
               }

               // Tracks: 0 bgm01, 1 star, 2 bgm02, 3 bgm03, 4 game over, 5 win, 6 boss. Any other
               // value leaves the old player in place, which was just closed.
               switch (track) {
                  case 0:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/bgm01.mid"), "audio/midi");
                     break;
                  case 1:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/star.mid"), "audio/midi");
                     break;
                  case 2:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/bgm02.mid"), "audio/midi");
                     break;
                  case 3:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/bgm03.mid"), "audio/midi");
                     break;
                  case 4:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/gameover.mid"), "audio/midi");
                     break;
                  case 5:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/WIN.mid"), "audio/midi");
                     break;
                  case 6:
                     player = Manager.createPlayer(this.getClass().getResourceAsStream("/Sound/boss.mid"), "audio/midi");
                     break;
                  default:
                     break;
               }

               player.realize();
               player.prefetch();
               // -1 loops the track forever until it is stopped.
               player.setLoopCount(-1);
               player.start();
               currentTrack = track;
            } catch (Exception e) {
               e.printStackTrace();
               // After a failure the track is marked as not loaded, so the next call with any
               // track tries again.
               currentTrack = -1;
            }
         }
      }
   }

   void onReset() {
   }

   /**
    * Screen ids: 0 HUD, 1 pause menu, 2 weapon dialog, 3 briefing, 4 mission done, 5 stage
    * results, 6 mission failed, 7 help text, 8 weapon list, 9 ranking, 10 credits list, 11 ending.
    */
   void drawScreen(Graphics g, int screen) {
      switch (screen) {
         case 0: {
            // In-game HUD
            g.setColor(0);
            g.fillRect(0, screenHeight - 17, screenWidth, 17);
            drawImageClip(g, 0, 0, imgUi, 0, 0, imgUi.getWidth(), 23);
            if (this.battle.bossActive) {
               g.setColor(16757760);
               g.fillRect(2, screenHeight - 10, screenWidth, 4);
               g.setColor(0);
               // Share of the stage still ahead, from the last wave's distance marker. With marker
               // 1000 and distance 250, 176*750/1000 = 132 px of black cover the right side and
               // leave 44 px of orange.
               int remaining = screenWidth
                  * (this.battle.waves[stageIndex][this.battle.waves[stageIndex].length - 1][4] - this.battle.distance)
                  / this.battle.waves[stageIndex][this.battle.waves[stageIndex].length - 1][4];
               g.fillRect(screenWidth - remaining, screenHeight - 10, remaining, 4);
            }

            if (this.battle.warning) {
               // Draws the warning three frames in every four.
               if (this.blinkCount < 3) {
                  drawImageClip(g, 142, screenHeight - 10, imgUi, 18, 52, 30, 5);
                  this.blinkCount++;
               } else {
                  this.blinkCount = 0;
               }
            }

            // Power maps to a level and a bar. 250 gives level 3 with (250 − 200)/10 = 5 segments.
            // 300 gives level 3 with 10 segments, because an exact multiple of 100 stays on the
            // lower level. No power means level 1.
            if (PlayerShip.power > 0) {
               if (PlayerShip.power % 100 == 0) {
                  PlayerShip.powerLevel = PlayerShip.power / 100;
               } else {
                  PlayerShip.powerLevel = PlayerShip.power / 100 + 1;
               }

               for (int i = 0; i < (PlayerShip.power - (PlayerShip.powerLevel - 1) * 100) / 10; i++) {
                  drawImageClip(g, 2 + i * 4, 0, imgUi, 0, 40, 4, 17);
               }
            } else {
               PlayerShip.powerLevel = 1;
            }

            drawImageClip(g, 0, screenHeight - 17, imgUi, 0, 23, imgUi.getWidth(), 17);
            switch (selectedPilot) {
               case 0:
                  drawImageClip(g, 1, 2, this.assets.shipImage, 0, 32, 23, 12);
                  break;
               case 1:
                  drawImageClip(g, 1, 4, this.assets.shipImage, 0, 23, 27, 9);
                  break;
               case 2:
                  drawImageClip(g, 1, 3, this.assets.shipImage, 8, 0, 7, 10);
                  drawImageClip(g, 8, 3, this.assets.shipImage, 16, 0, 15, 10);
                  break;
               case 3:
                  drawImageClip(g, 1, 3, this.assets.shipImage, 0, 59, 22, 10);
                  break;
               default:
                  break;
            }

            drawImageClip(g, 27, 5, imgUi, 79, 41, 6, 6);
            // Draws level − 1 using the digit strip in imgUi, where digit d is at x 85 + 6*d.
            char[] levelDigits = String.valueOf(PlayerShip.powerLevel - 1).toCharArray();

            for (int i = 0; i < levelDigits.length; i++) {
               int digit = Integer.parseInt(String.valueOf(levelDigits[i]));
               drawImageClip(g, 33 + i * 6, 5, imgUi, digit * 6 + 85, 41, 6, 6);
            }

            char[] scoreDigits = String.valueOf(score).toCharArray();

            // Right-aligned score: the last digit is at x 169 and each earlier digit 6 px further
            // left.
            for (int i = scoreDigits.length - 1; i >= 0; i--) {
               int digit = Integer.parseInt(String.valueOf(scoreDigits[i]));
               drawImageClip(g, 175 - (scoreDigits.length - i) * 6, 8, imgUi, digit * 6 + 85, 41, 6, 6);
            }

            // Slot icons are 15 px apart; icon type t is at x 18 + (t − 1)*15 in imgUi.
            for (int i = 0; i < Battle.weaponSlots.length; i++) {
               if (Battle.weaponSlots[i] > 0) {
                  drawImageClip(g, 46 + i * 15, 0, imgUi, 18 + (Battle.weaponSlots[i] - 1) * 15, 40, 15, 12);
               }
            }
            break;
         }
         case 1: {
            // Badge y steps (font height + 8) px per menuIndex, in line with the item rows below.
            drawImageAt(
               g,
               this.imgStarBadge,
               screenWidth / 2 - 35,
               screenHeight / 2 - (this.smallFont.getHeight() + 8) * subMenuItems.length / 2 + menuIndex * (this.smallFont.getHeight() + 8) - 3 + 3
            );
            g.setColor(16711680);

            for (byte i = 0; i < subMenuItems.length; i++) {
               g.drawString(
                  subMenuItems[i],
                  screenWidth / 2,
                  screenHeight / 2 - (this.smallFont.getHeight() + 8) * subMenuItems.length / 2 + i * (this.smallFont.getHeight() + 8),
                  1 | 16
               );
            }

            g.setColor(8454144);
            g.drawRoundRect(
               screenWidth / 2 - 37,
               screenHeight / 2 - (this.smallFont.getHeight() + 8) * subMenuItems.length / 2 - 10,
               74,
               (this.smallFont.getHeight() + 8) * subMenuItems.length + 17,
               20,
               20
            );
            g.setColor(13684944);
            g.drawRoundRect(
               screenWidth / 2 - 36,
               screenHeight / 2 - (this.smallFont.getHeight() + 8) * subMenuItems.length / 2 - 9,
               72,
               (this.smallFont.getHeight() + 8) * subMenuItems.length + 15,
               20,
               20
            );
            g.setColor(16711680);
            g.drawRoundRect(
               screenWidth / 2 - 35,
               screenHeight / 2 - (this.smallFont.getHeight() + 8) * subMenuItems.length / 2 - 8,
               70,
               (this.smallFont.getHeight() + 8) * subMenuItems.length + 13,
               20,
               20
            );
            g.setColor(16711680);
            g.drawString(this.pausedText, screenWidth / 2, screenHeight - 20, 1 | 32);
            break;
         }
         case 2: {
            // Weapon change dialog: current loadout and the combos it forms
            int[] sameTypes = new int[]{Battle.weaponSlots[0], 0, 0, 0};
            int count = 1;

            for (int i = 1; i < Battle.weaponSlots.length; i++) {
               if (Battle.weaponSlots[0] == Battle.weaponSlots[i]) {
                  sameTypes[count] = Battle.weaponSlots[0];
                  count++;
               }
            }

            this.battle.weaponType = this.battle.matchCombo(sameTypes);
            this.battle.comboType = 0;
            // Looks for a combo, counted as any match above 15, in this order: all slots, a copy
            // of all slots, slots 0–2, slots 1–3, slots 0–1, slots 1–2, slots 2–3. The first hit
            // sets comboType and is copied into comboSlots.
            byte combo = this.battle.matchCombo(Battle.weaponSlots);
            if (combo > 15) {
               this.battle.comboType = combo;

               for (int i = 0; i < Battle.weaponSlots.length; i++) {
                  Battle.comboSlots[i] = Battle.weaponSlots[i];
               }
            } else {
               int[] candidate = new int[]{Battle.weaponSlots[0], Battle.weaponSlots[1], Battle.weaponSlots[2], Battle.weaponSlots[3]};
               combo = this.battle.matchCombo(candidate);
               if (combo > 15) {
                  this.battle.comboType = combo;

                  for (int i = 0; i < Battle.weaponSlots.length; i++) {
                     Battle.comboSlots[i] = candidate[i];
                  }
               } else {
                  candidate = new int[]{Battle.weaponSlots[0], Battle.weaponSlots[1], Battle.weaponSlots[2], 0};
                  combo = this.battle.matchCombo(candidate);
                  if (combo > 15) {
                     this.battle.comboType = combo;

                     for (int i = 0; i < Battle.weaponSlots.length; i++) {
                        Battle.comboSlots[i] = candidate[i];
                     }
                  } else {
                     candidate = new int[]{Battle.weaponSlots[1], Battle.weaponSlots[2], Battle.weaponSlots[3], 0};
                     combo = this.battle.matchCombo(candidate);
                     if (combo > 15) {
                        this.battle.comboType = combo;

                        for (int i = 0; i < Battle.weaponSlots.length; i++) {
                           Battle.comboSlots[i] = candidate[i];
                        }
                     } else {
                        candidate = new int[]{Battle.weaponSlots[0], Battle.weaponSlots[1], 0, 0};
                        combo = this.battle.matchCombo(candidate);
                        if (combo > 15) {
                           this.battle.comboType = combo;

                           for (int i = 0; i < Battle.weaponSlots.length; i++) {
                              Battle.comboSlots[i] = candidate[i];
                           }
                        } else {
                           candidate = new int[]{Battle.weaponSlots[1], Battle.weaponSlots[2], 0, 0};
                           combo = this.battle.matchCombo(candidate);
                           if (combo > 15) {
                              this.battle.comboType = combo;

                              for (int i = 0; i < Battle.weaponSlots.length; i++) {
                                 Battle.comboSlots[i] = candidate[i];
                              }
                           } else {
                              candidate = new int[]{Battle.weaponSlots[2], Battle.weaponSlots[3], 0, 0};
                              combo = this.battle.matchCombo(candidate);
                              if (combo > 15) {
                                 this.battle.comboType = combo;

                                 for (int i = 0; i < Battle.weaponSlots.length; i++) {
                                    Battle.comboSlots[i] = candidate[i];
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            for (int i = 0; i < Battle.weaponSlots.length; i++) {
               if (Battle.weaponSlots[i] > 0) {
                  drawImageClip(g, 30 + i * 15, 66, imgUi, 18 + (Battle.weaponSlots[i] - 1) * 15, 40, 15, 12);
               }

               // Combos 26–28 replace the second row with their own slots and hide the third row.
               // Other loadouts show the base weapon in the second row and any combo in the third.
               if (this.battle.comboType != 26
                  && this.battle.comboType != 27
                  && this.battle.comboType != 28) {
                  if (sameTypes[i] > 0) {
                     drawImageClip(g, 96 + i * 15, 94, imgUi, 18 + (sameTypes[i] - 1) * 15, 40, 15, 12);
                  }
               } else if (Battle.comboSlots[i] > 0) {
                  drawImageClip(g, 96 + i * 15, 94, imgUi, 18 + (Battle.comboSlots[i] - 1) * 15, 40, 15, 12);
               }

               if (Battle.comboSlots[i] > 0
                  && this.battle.comboType != 26
                  && this.battle.comboType != 27
                  && this.battle.comboType != 28) {
                  drawImageClip(g, 96 + i * 15, 118, imgUi, 18 + (Battle.comboSlots[i] - 1) * 15, 40, 15, 12);
               }
            }

            // After a removal empties the cursor's slot, the cursor steps back one slot. It does
            // not go below 1.
            if (Battle.weaponSlots[loadoutSlot] == 0 && loadoutSlot > 1) {
               loadoutSlot--;
            }

            // The cursor is drawn only when there is a removable weapon in slot 1.
            if (Battle.weaponSlots[1] > 0) {
               drawImageClip(g, 49 + 15 * (loadoutSlot - 1), 79, imgUi2, 18, 12, 7, 4);
            }

            if (this.battle.comboType != 26
               && this.battle.comboType != 27
               && this.battle.comboType != 28) {
               this.drawOutlinedText(g, weaponNames[this.battle.weaponType], 30, 92, 16777215, 255, 0);
            } else {
               this.drawOutlinedText(g, weaponNames[this.battle.comboType], 30, 92, 16777215, 255, 0);
            }

            if (this.battle.comboType > 0
               && this.battle.comboType != 26
               && this.battle.comboType != 27
               && this.battle.comboType != 28) {
               this.drawOutlinedText(g, weaponNames[this.battle.comboType], 30, 116, 16777215, 255, 0);
            }

            g.setColor(16711680);
            // In confirm mode the prompt shows four frames in every five.
            if (loadoutMode == 1) {
               if (this.hitFlash < 4) {
                  drawTextAt(g, confirmItems[loadoutMode], 100, 66);
                  this.hitFlash++;
               } else if (this.hitFlash == 4) {
                  this.hitFlash = 0;
               } else {
                  this.hitFlash++;
               }
            } else {
               drawTextAt(g, confirmItems[loadoutMode], 100, 66);
            }

            g.setColor(8454144);
            g.drawRoundRect(screenWidth / 2 - 68, 58, 136, 88, 20, 20);
            g.setColor(13684944);
            g.drawRoundRect(screenWidth / 2 - 67, 59, 134, 86, 20, 20);
            g.setColor(16711680);
            g.drawRoundRect(screenWidth / 2 - 66, 60, 132, 84, 20, 20);
            break;
         }
         case 3: {
            // Mission briefing
            if (this.hitFlash > 0) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               drawImageClip(g, 0, screenHeight / 3 * 2 - 10 + 5 * this.hitFlash - 3, imgUi, 0, 23, imgUi.getWidth(), 7);
               drawImageClip(g, 0, screenHeight / 3 * 2 - 10 - 7 * this.hitFlash - 3, imgUi, 0, 34, imgUi.getWidth(), 6);
            } else {
               g.setColor(0);
               // With the panel closed after the text ends, the black backdrop slides left 10 px
               // per frame and uncovers the stage drawn beneath it.
               g.fillRect(0 - this.shakeOffset, 0, screenWidth, screenHeight);
               if (this.charsShown == this.briefings[stageIndex].toCharArray().length) {
                  this.shakeOffset += 10;
               }
            }

            String pilotLabel = "\u6218\u6597\u673a\u5e08\uff1a";
            if (this.hitFlash >= 7) {
               for (int i = 0; i < 22; i++) {
                  drawImageClip(g, i * 8, 9, imgUi2, 66, 36, 8, 20);
                  drawImageClip(g, i * 8, 176, imgUi2, 54, 8, 8, 20);
               }
            }

            if (this.hitFlash >= 9) {
               this.drawOutlinedText(g, pilotLabel, 12, 9, 16711680, 16777215, 0);
               this.drawOutlinedText(g, this.pilotNames[selectedPilot], screenWidth - 12, 182, 16711680, 16777215, 8 | 16);
               // The alias blinks on even steps for four frames. Then the mission name and the
               // typed briefing appear, 11 characters per line from x 12.
               if (this.blinkCount < 4) {
                  if (Math.abs(this.blinkCount % 2) == 0) {
                     g.setColor(16777215);
                     drawTextAt(g, this.pilotAliases[selectedPilot], screenWidth / 2 - 10, 43);
                  }

                  this.blinkCount++;
               } else {
                  g.setColor(16777215);
                  drawTextAt(g, this.pilotAliases[selectedPilot], screenWidth / 2 - 10, 43);
                  g.setColor(16711680);
                  drawTextAt(g, this.missionNames[stageIndex], 12, 72);
                  this.drawTypewriterText(g, this.briefings[stageIndex], 12, 93 + this.smallFont.getHeight() - 19, 16777215, 0);
               }
            }

            int shipX = 30;
            int shipY = 50;
            switch (selectedPilot) {
               case 0:
                  drawImageClip(g, shipX, shipY + this.slideY, this.assets.shipImage, 0, 32, 23, 12);
                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(g, shipX, shipY + 2 + this.slideY, this.assets.shipImage, 36, 19, 7, 8);
                  } else {
                     drawImageClip(g, shipX + 1, shipY + 3 + this.slideY, this.assets.shipImage, 30, 20, 6, 6);
                  }

                  this.blinkTick++;
                  break;
               case 1:
                  drawImageClip(g, shipX, shipY + this.slideY, this.assets.shipImage, 0, 23, 27, 9);
                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(g, shipX - 9, shipY + 1 + this.slideY, this.assets.shipImage, 31, 27, 10, 6);
                  } else {
                     drawImageClip(g, shipX - 7, shipY - 1 + this.slideY, this.assets.shipImage, 31, 0, 12, 11);
                  }

                  this.blinkTick++;
                  break;
               case 2:
                  drawImageClip(g, shipX + 7, shipY + this.slideY, this.assets.shipImage, 16, 0, 15, 10);
                  if (Math.abs(this.blinkTick % 2) == 0) {
                     drawImageClip(g, shipX, shipY + this.slideY, this.assets.shipImage, 8, 0, 7, 10);
                     drawImageClip(g, shipX - 6, shipY + 1 + this.slideY, this.assets.shipImage, 36, 19, 7, 8);
                  } else {
                     drawImageClip(g, shipX, shipY + this.slideY, this.assets.shipImage, 0, 0, 7, 10);
                     drawImageClip(g, shipX - 5, shipY - 1 + this.slideY, this.assets.shipImage, 30, 20, 6, 6);
                     drawImageClip(g, shipX - 5, shipY + 5 + this.slideY, this.assets.shipImage, 30, 20, 6, 6);
                  }

                  this.blinkTick++;
                  break;
               case 3:
                  drawImageClip(g, shipX, shipY + this.slideY, this.assets.shipImage, 0, 59, 22, 10);
                  if (Math.abs(this.blinkTick % 2) == 1) {
                     drawImageClip(g, shipX - 11, shipY + 3 + this.slideY, this.assets.shipImage, 24, 63, 15, 6);
                  } else {
                     drawImageClip(g, shipX - 11, shipY + 3 + this.slideY, this.assets.shipImage, 24, 56, 15, 6);
                  }

                  this.blinkTick++;
                  break;
               default:
                  break;
            }

            // After the text, the hold and a key press, the ship slides down 2 px per frame from y
            // 50 until it reaches mid-screen (102) after 26 frames. Play then starts with the ship
            // at that spot.
            if (this.charsShown >= this.briefings[stageIndex].toCharArray().length
               && this.holdTimer >= 20
               && this.holdTimer >= 20
               && this.missionClearPending) {
               if (shipY + this.slideY < screenHeight / 2) {
                  this.slideY += 2;
               } else {
                  this.missionClearPending = false;
                  this.setState((byte)103);
                  playerX = shipX;
                  playerY = shipY + this.slideY;
               }
            }

            // hitFlash opens to 9 while the text is unfinished. After the text, holdTimer counts
            // 20 frames, and a key then folds the panels back frame by frame.
            if (this.hitFlash < 9 && this.charsShown < this.briefings[stageIndex].toCharArray().length) {
               this.hitFlash++;
            } else if (this.charsShown == this.briefings[stageIndex].toCharArray().length) {
               if (this.holdTimer >= 20) {
                  if (this.hitFlash > 0 && this.missionClearPending) {
                     this.hitFlash--;
                  }
               } else {
                  this.holdTimer++;
               }
            }
            break;
         }
         case 4: {
            // Mission accomplished
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Same bar motion as the briefing without the 3-px lift: 171 and 63 when fully open.
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 + 5 * this.hitFlash, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 - 7 * this.hitFlash, imgUi, 0, 34, imgUi.getWidth(), 6);
            String pilotLabel = "\u6218\u6597\u673a\u5e08\uff1a";
            String resultLabel = "\u4efb\u52a1\u5b8c\u6210";
            if (this.hitFlash >= 7) {
               for (int i = 0; i < 22; i++) {
                  drawImageClip(g, i * 8, 9, imgUi2, 66, 36, 8, 20);
                  drawImageClip(g, i * 8, 176, imgUi2, 54, 8, 8, 20);
               }
            }

            if (this.hitFlash >= 9) {
               this.drawOutlinedText(g, pilotLabel, 12, 9, 16711680, 16777215, 0);
               this.drawOutlinedText(g, this.pilotNames[selectedPilot], screenWidth - 12, 182, 16711680, 16777215, 8 | 16);
               drawImageAt(g, imgPilots[selectedPilot], 0, 29);
               g.setColor(16206600);
               drawTextAt(g, resultLabel, screenWidth / 2 + 10, 72);
               // Success text typed from x 44, nine characters per line ((176 − 44)/14).
               this.drawTypewriterText(g, this.successTexts[stageIndex], 44, 95 + this.smallFont.getHeight() - 14, 16777215, 1);
            }

            if (this.hitFlash < 9 && this.charsShown < this.successTexts[stageIndex].toCharArray().length) {
               this.hitFlash++;
            } else if (this.charsShown == this.successTexts[stageIndex].toCharArray().length) {
               // Exit runs only after the hold and a key. The panels fold to 0 first, then the
               // next stage is chosen.
               if (this.holdTimer >= 20 && this.missionClearPending) {
                  if (this.hitFlash > 0) {
                     this.hitFlash--;
                  } else {
                     // Stage 7 is the last stage below difficulty 3, and stage 8 at 3.
                     int lastStage = 7;
                     if (progress == 3) {
                        lastStage = 8;
                     }

                     if (stageIndex < lastStage) {
                        stageIndex++;
                        // The run is saved only when the new stage passes the stage read from
                        // store 0 on entering the menu. The weapon list is saved with it.
                        if (stageIndex > maxStage) {
                           this.saveRecord(0);
                           this.saveRecord(3);
                        }

                        this.missionClearPending = false;
                        this.setState((byte)118);
                     } else {
                        // After the last stage, records the ranking and opens the ending (112)
                        // instead of the results.
                        boolean rankChanged = false;

                        for (int i = 0; i < this.ranking.length; i++) {
                           if (this.ranking[i][0] == selectedPilot && score > this.ranking[i][1]) {
                              rankChanged = true;
                              this.ranking[i][1] = score;
                              this.bubbleRankUp(i);
                              break;
                           }
                        }

                        if (rankChanged) {
                           this.saveRecord(1);
                        }

                        this.missionClearPending = false;
                        this.setState((byte)112);
                     }
                  }
               } else {
                  this.holdTimer++;
               }
            }
            break;
         }
         case 5: {
            // Stage results
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Bars move 5 px per step each way, reaching 171 and 81 when open.
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 + 5 * this.hitFlash, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 - 5 * this.hitFlash, imgUi, 0, 34, imgUi.getWidth(), 6);
            String gradeLabel = "\u603b\u4f53\u8bc4\u4ef7\uff1a";
            String newWeaponLabel = "\u65b0\u5175\u5668\u62a5\u544a\uff1a";
            String nextStageText = "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u4e0b\u4e00\u5173";
            if (this.hitFlash >= 5) {
               for (int i = 0; i < 22; i++) {
                  drawImageClip(g, i * 8, 9, imgUi2, 66, 36, 8, 20);
                  drawImageClip(g, i * 8, 176, imgUi2, 54, 8, 8, 20);
               }
            }

            if (this.hitFlash >= 7) {
               g.setColor(16491300);
               g.fillRect(0, 90, screenWidth, 2);
               g.setColor(15006252);
               g.fillRect(0, 92, screenWidth, this.smallFont.getHeight() + 3);
               g.setColor(16491300);
               g.fillRect(0, 95 + this.smallFont.getHeight(), screenWidth, 2);
               drawImageAt(g, imgPilots[selectedPilot], 0, 29);
               int centerX = screenWidth / 2;
               int killY = 33;
               drawImageClip(g, centerX - 7, killY, Battle.itemImage, 0, 0, 17, 17);
               // The kill icon cycles four frames, with phase 0 showing only the base sprite. The
               // pickup icon below it cycles three frames.
               if (this.animPhaseA == 0) {
                  this.animPhaseA++;
               } else if (this.animPhaseA == 1) {
                  drawImageClip(g, centerX + 2 - 7, killY + 9, Battle.itemImage, 17, 0, 7, 8);
                  this.animPhaseA++;
               } else if (this.animPhaseA == 2) {
                  drawImageClip(g, centerX + 1 - 7, killY + 5, Battle.itemImage, 24, 0, 5, 8);
                  this.animPhaseA++;
               } else if (this.animPhaseA == 3) {
                  drawImageClip(g, centerX + 1 - 7, killY + 1, Battle.itemImage, 17, 8, 7, 8);
                  this.animPhaseA = 0;
               }

               String equals = "=";
               drawTextAt(g, equals, centerX + 22 - 7, killY + (8 - this.smallFont.getHeight() / 2));
               drawTextAt(g, String.valueOf(killCount), centerX + 22 + this.smallFont.stringWidth(equals) + 5 - 7, killY + (8 - this.smallFont.getHeight() / 2));
               int pickupX = screenWidth / 2 + 3;
               int pickupY = killY + 20;
               if (this.animPhaseB == 0) {
                  drawImageClip(g, pickupX - 7, pickupY, Battle.itemImage, 0, 16, 11, 11);
                  this.animPhaseB++;
               } else if (this.animPhaseB == 1) {
                  drawImageClip(g, pickupX - 7, pickupY, Battle.itemImage, 11, 16, 11, 11);
                  this.animPhaseB++;
               } else if (this.animPhaseB == 2) {
                  drawImageClip(g, pickupX - 7, pickupY, Battle.itemImage, 22, 16, 11, 11);
                  this.animPhaseB = 0;
               }

               drawTextAt(g, equals, centerX + 22 - 7, pickupY + (5 - this.smallFont.getHeight() / 2));
               drawTextAt(g, String.valueOf(pickupCount), centerX + 22 + this.smallFont.stringWidth(equals) + 5 - 7, pickupY + (5 - this.smallFont.getHeight() / 2));
               drawImageAt(g, Battle.clockImage, pickupX - 7, pickupY + 16);
               drawTextAt(g, equals, centerX + 22 - 7, pickupY + 16 + (5 - this.smallFont.getHeight() / 2));
               // Play time from elapsedTicks at 10 ticks per second.
               this.drawElapsedTime(g, this.elapsedTicks, centerX + 22 + this.smallFont.stringWidth(equals) + 5 - 7, pickupY + 16 + (5 - this.smallFont.getHeight() / 2));
               g.setColor(0);
               drawTextAt(g, gradeLabel, screenWidth / 2 - 13, 93);
               String[] grades = new String[]{"A", "B", "C", "D", "E"};
               g.setColor(16711680);
               // Tier 0–4 maps to A–E.
               drawTextAt(g, grades[this.difficultyTier], screenWidth / 2 + this.smallFont.stringWidth(gradeLabel) + 10 - 20, 94);
               g.setColor(65280);
               drawTextAt(g, newWeaponLabel, 35, 121 + this.smallFont.getHeight() - 22);
               if (this.difficultyTier < 3) {
                  // Called every frame while the screen shows; addUnlockedWeapon skips ids already
                  // present, so the weapon is added once. It is written to store 3 on a later
                  // save.
                  addUnlockedWeapon(this.comboTable[this.difficultyTier][this.randomIndex]);
                  this.drawOutlinedText(
                     g, weaponNames[this.comboTable[this.difficultyTier][this.randomIndex]], 24, 40 + imgPilots[selectedPilot].getHeight(), 16777215, 255, 0
                  );

                  // Draws the reward's slot icons 15 px apart beside its name, skipping zero
                  // entries.
                  for (int i = 0; i < this.weaponLevels[this.comboTable[this.difficultyTier][this.randomIndex]].length; i++) {
                     if (this.weaponLevels[this.comboTable[this.difficultyTier][this.randomIndex]][i] > 0) {
                        drawImageClip(
                           g,
                           screenWidth / 2 + 8 + i * 15,
                           40 + imgPilots[selectedPilot].getHeight(),
                           imgUi,
                           18 + (this.weaponLevels[this.comboTable[this.difficultyTier][this.randomIndex]][i] - 1) * 15,
                           40,
                           15,
                           12
                        );
                     }
                  }
               }

               // The next-stage prompt shows two frames in every five.
               if (this.blinkCount < 2) {
                  g.setColor(16777215);
                  g.drawString(nextStageText, screenWidth / 2, screenHeight - 4 - this.smallFont.getHeight(), 16 | 1);
               }

               if (this.blinkCount < 4) {
                  this.blinkCount++;
               } else {
                  this.blinkCount = 0;
               }
            }

            if (this.hitFlash < 9) {
               this.hitFlash++;
            }
            break;
         }
         case 6: {
            // Mission failed
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 + 5 * this.hitFlash, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 - 5 * this.hitFlash, imgUi, 0, 34, imgUi.getWidth(), 6);
            String pilotLabel = "\u6218\u6597\u673a\u5e08\uff1a";
            String resultLabel = "\u4efb\u52a1\u5931\u8d25";
            if (this.hitFlash >= 7) {
               for (int i = 0; i < 22; i++) {
                  drawImageClip(g, i * 8, 9, imgUi2, 66, 36, 8, 20);
                  drawImageClip(g, i * 8, 176, imgUi2, 54, 8, 8, 20);
               }
            }

            if (this.hitFlash >= 9) {
               this.drawOutlinedText(g, pilotLabel, 12, 9, 16711680, 16777215, 0);
               this.drawOutlinedText(g, this.pilotNames[selectedPilot], screenWidth - 12, 180, 16711680, 16777215, 8 | 16);
               // Centres the game-over image vertically between y 29 and the upper bar; when fully
               // open that centre is 55.
               drawImageAt(g, this.imgGameOver, screenWidth / 2 - this.imgGameOver.getWidth() / 2, (screenHeight / 3 * 2 - 10 - 5 * this.hitFlash - 29) / 2 - this.imgGameOver.getHeight() / 2 + 29);
               g.setColor(16206600);
               g.drawString(resultLabel, screenWidth / 2, 89, 16 | 1);
               this.drawTypewriterText(g, this.killedText, 12, 95 + this.smallFont.getHeight(), 16777215, 0);
            }

            // Panels open while the text types. After it completes, only the held -21 or -22 key
            // drives the fold and the exit.
            if (this.hitFlash < 9 && this.charsShown < this.killedText.toCharArray().length) {
               this.hitFlash++;
            } else if (this.charsShown == this.killedText.toCharArray().length) {
               // The retry and leave labels appear only while fully open and disappear as soon as
               // folding starts.
               if (this.hitFlash == 9) {
                  this.drawOutlinedText(g, "\u7ee7\u7eed", 2, screenHeight - 25, 0, 16777215, 4 | 32);
                  this.drawOutlinedText(g, "\u79bb\u5f00", screenWidth - 2, screenHeight - 25, 0, 16777215, 8 | 32);
               }

               if (pressedKey == -21) {
                  if (this.hitFlash > 0) {
                     this.hitFlash--;
                  } else {
                     // Retry keeps the stage and score, rebuilds the player sprites, drops the
                     // battle and reopens this stage's briefing.
                     this.assets = null;
                     this.assets = new PlayerShip();
                     this.battle = null;
                     pressedKey = 0;
                     this.setState((byte)117);
                  }
               } else if (pressedKey == -22) {
                  if (this.hitFlash > 0) {
                     this.hitFlash--;
                  } else {
                     this.battlefield = null;
                     this.battle = null;
                     this.assets = null;
                     this.missionClearPending = false;
                     pressedKey = 0;
                     this.setState((byte)102);
                  }
               }
            }
            break;
         }
         case 7: {
            // Help text
            String title = "\u6e38\u620f\u8bf4\u660e";
            drawImageClip(g, 0, 0, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, 33, imgUi, 0, 34, imgUi.getWidth(), 6);

            for (int i = 0; i < 22; i++) {
               drawImageClip(g, i * 8, 7, imgUi2, 70, 10, 8, 26);
               drawImageClip(g, i * 8, screenHeight - 8, imgUi2, 35, 9, 8, 8);
            }

            this.drawOutlinedText(g, title, screenWidth / 2, 7 + (13 - this.smallFont.getHeight() / 2), 0, 15399720, 16 | 1);

            for (int i = 0; i < 4; i++) {
               drawImageClip(g, 0, i * 61, imgUi2, 0, 0, 17, 28);
               drawImageClip(g, 0, 28 + i * 61, imgUi2, 0, 28, 11, 33);
               drawTileHorizontal(g, screenWidth - 17, i * 61, imgUi2, 0, 0, 17, 28);
               drawTileHorizontal(g, screenWidth - 11, 28 + i * 61, imgUi2, 0, 28, 11, 33);
            }

            g.setColor(16777215);
            int lastShown = 0;

            // Draws lines from the scroll offset while they fit above screenHeight − 18 − font
            // height. lastShown records the last visible line for the down arrow.
            for (int i = helpScrollOffset; i < this.helpLines.length; i++) {
               if (49 + (this.smallFont.getHeight() + 4) * (i - helpScrollOffset)
                  < screenHeight - 18 - this.smallFont.getHeight()) {
                  g.drawString(
                     this.helpLines[i],
                     screenWidth / 2,
                     49 + (this.smallFont.getHeight() + 4) * (i - helpScrollOffset),
                     16 | 1
                  );
                  lastShown = i;
               }
            }

            // The up arrow and canScrollUp depend on the offset; the down arrow and canScrollDown
            // depend on whether the last line is visible.
            if (helpScrollOffset > 0) {
               this.canScrollUp = true;
               drawImageClip(g, screenWidth / 2 - 3, 42, imgUi2, 18, 12, 7, 4);
            } else {
               this.canScrollUp = false;
            }

            if (lastShown < this.helpLines.length - 1) {
               this.canScrollDown = true;
               drawImageClip(g, screenWidth / 2 - 3, screenHeight - 15, imgUi2, 18, 17, 7, 4);
            } else {
               this.canScrollDown = false;
            }
            break;
         }
         case 8: {
            // Unlocked weapon list
            String title = "\u6b66\u5668\u5e93";
            drawImageClip(g, 0, 0, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, 33, imgUi, 0, 34, imgUi.getWidth(), 6);

            for (int i = 0; i < 22; i++) {
               drawImageClip(g, i * 8, 7, imgUi2, 62, 10, 8, 26);
               drawImageClip(g, i * 8, screenHeight - 8, imgUi2, 27, 9, 8, 8);
            }

            this.drawOutlinedText(g, title, screenWidth / 2, 7 + (13 - this.smallFont.getHeight() / 2), 16711680, 16777215, 16 | 1);

            for (int i = 0; i < 4; i++) {
               drawImageClip(g, 0, i * 61, imgUi2, 0, 0, 17, 28);
               drawImageClip(g, 0, 28 + i * 61, imgUi2, 0, 28, 11, 33);
               drawTileHorizontal(g, screenWidth - 17, i * 61, imgUi2, 0, 0, 17, 28);
               drawTileHorizontal(g, screenWidth - 11, 28 + i * 61, imgUi2, 0, 28, 11, 33);
            }

            // Rows are (font height + 6) px apart. Empty entries (-1) skip the name and icons but
            // still get the underline.
            for (int i = weaponScrollOffset; i < unlockedWeapons.length; i++) {
               if (49 + (this.smallFont.getHeight() + 6) * (i - weaponScrollOffset)
                  < screenHeight - 18 - this.smallFont.getHeight()) {
                  if (unlockedWeapons[i] >= 0) {
                     this.drawOutlinedText(
                        g,
                        weaponNames[unlockedWeapons[i]],
                        24,
                        49 + (this.smallFont.getHeight() + 6) * (i - weaponScrollOffset),
                        16777215,
                        255,
                        0
                     );
                     // hitFlash is reused here as the index of the last visible unlocked entry.
                     // Since entries are packed, comparing it with unlockCount − 1 tells whether
                     // more lie below.
                     this.hitFlash = i;

                     for (int j = 0; j < this.weaponLevels[unlockedWeapons[i]].length; j++) {
                        if (this.weaponLevels[unlockedWeapons[i]][j] > 0) {
                           drawImageClip(
                              g,
                              screenWidth / 2 + 8 + j * 15,
                              49 + (this.smallFont.getHeight() + 6) * (i - weaponScrollOffset),
                              imgUi,
                              18 + (this.weaponLevels[unlockedWeapons[i]][j] - 1) * 15,
                              40,
                              15,
                              12
                           );
                        }
                     }
                  }

                  drawImageClip(
                     g,
                     screenWidth / 2 + 12,
                     49 + (this.smallFont.getHeight() + 6) * (i - weaponScrollOffset) + this.smallFont.getHeight(),
                     imgUi2,
                     11,
                     46,
                     54,
                     4
                  );
               }
            }

            if (weaponScrollOffset > 0) {
               this.canScrollUp = true;
               drawImageClip(g, screenWidth / 2 - 3, 42, imgUi2, 18, 12, 7, 4);
            } else {
               this.canScrollUp = false;
            }

            if (this.hitFlash < unlockCount - 1) {
               this.canScrollDown = true;
               drawImageClip(g, screenWidth / 2 - 3, screenHeight - 15, imgUi2, 18, 17, 7, 4);
            } else {
               this.canScrollDown = false;
            }
            break;
         }
         case 9: {
            // Pilot ranking
            String title = "\u6218\u7ee9\u8868";
            drawImageClip(g, 0, 0, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, 33, imgUi, 0, 34, imgUi.getWidth(), 6);

            for (int i = 0; i < 22; i++) {
               drawImageClip(g, i * 8, 7, imgUi2, 62, 10, 8, 26);
               drawImageClip(g, i * 8, screenHeight - 8, imgUi2, 27, 9, 8, 8);
            }

            this.drawOutlinedText(g, title, screenWidth / 2, 7 + (13 - this.smallFont.getHeight() / 2), 16711680, 16777215, 16 | 1);

            for (int i = 0; i < 4; i++) {
               drawImageClip(g, 0, i * 61, imgUi2, 0, 0, 17, 28);
               drawImageClip(g, 0, 28 + i * 61, imgUi2, 0, 28, 11, 33);
               drawTileHorizontal(g, screenWidth - 17, i * 61, imgUi2, 0, 0, 17, 28);
               drawTileHorizontal(g, screenWidth - 11, 28 + i * 61, imgUi2, 0, 28, 11, 33);
            }

            // Five row frames 28 px apart, with four filled from the ranking and the top row in
            // red.
            for (int i = 0; i < 5; i++) {
               drawImageClip(g, 20, 46 + i * 28, imgUi2, 0, 61, imgUi2.getWidth(), 20);
               drawImageClip(g, screenWidth / 2 + 12, 62 + i * 28, imgUi2, 11, 46, 54, 4);
               if (i < 4) {
                  if (i == 0) {
                     g.setColor(16711680);
                  } else {
                     g.setColor(16777215);
                  }

                  drawTextAt(g, String.valueOf(this.ranking[i][1]), screenWidth / 2 + 18, 60 + i * 28 - this.smallFont.getHeight());
                  // The middle glyphs come from the same digit strip as the HUD: 85 is 0, and 91,
                  // 97, 103 and 109 are 1–4 for pilots 0–3.
                  drawImageClip(g, 56, 53 + i * 28, imgUi, 145, 41, 6, 7);
                  drawImageClip(g, 62, 53 + i * 28, imgUi, 85, 41, 6, 7);
                  switch (this.ranking[i][0]) {
                     case 0:
                        drawImageClip(g, 24, 48 + i * 28, this.assets.shipImage, 0, 32, 23, 12);
                        drawImageClip(g, 68, 53 + i * 28, imgUi, 91, 41, 6, 7);
                        break;
                     case 1:
                        drawImageClip(g, 24, 50 + i * 28, this.assets.shipImage, 0, 23, 27, 9);
                        drawImageClip(g, 68, 53 + i * 28, imgUi, 97, 41, 6, 7);
                        break;
                     case 2:
                        drawImageClip(g, 24, 49 + i * 28, this.assets.shipImage, 8, 0, 7, 10);
                        drawImageClip(g, 31, 49 + i * 28, this.assets.shipImage, 16, 0, 15, 10);
                        drawImageClip(g, 68, 53 + i * 28, imgUi, 103, 41, 6, 7);
                        break;
                     case 3:
                        drawImageClip(g, 24, 49 + i * 28, this.assets.shipImage, 0, 59, 22, 10);
                        drawImageClip(g, 68, 53 + i * 28, imgUi, 109, 41, 6, 7);
                        break;
                     default:
                        break;
                  }
               }
            }
            break;
         }
         case 10: {
            // Staff credits
            String title = "\u5236\u4f5c\u6210\u5458";
            drawImageClip(g, 0, 0, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, 33, imgUi, 0, 34, imgUi.getWidth(), 6);

            for (int i = 0; i < 22; i++) {
               drawImageClip(g, i * 8, 7, imgUi2, 70, 10, 8, 26);
               drawImageClip(g, i * 8, screenHeight - 8, imgUi2, 35, 9, 8, 8);
            }

            this.drawOutlinedText(g, title, screenWidth / 2, 7 + (13 - this.smallFont.getHeight() / 2), 0, 15399720, 16 | 1);

            for (int i = 0; i < 4; i++) {
               drawImageClip(g, 0, i * 61, imgUi2, 0, 0, 17, 28);
               drawImageClip(g, 0, 28 + i * 61, imgUi2, 0, 28, 11, 33);
               drawTileHorizontal(g, screenWidth - 17, i * 61, imgUi2, 0, 0, 17, 28);
               drawTileHorizontal(g, screenWidth - 11, 28 + i * 61, imgUi2, 0, 28, 11, 33);
            }

            g.setColor(16777215);
            int lastShown = 0;

            // Same fit test and arrow logic as the help text, over creditItems with scrollOffset.
            for (int i = scrollOffset; i < this.creditItems.length; i++) {
               if (49 + (this.smallFont.getHeight() + 4) * (i - scrollOffset)
                  < screenHeight - 18 - this.smallFont.getHeight()) {
                  g.drawString(
                     this.creditItems[i],
                     screenWidth / 2,
                     49 + (this.smallFont.getHeight() + 4) * (i - scrollOffset),
                     16 | 1
                  );
                  lastShown = i;
               }
            }

            if (scrollOffset > 0) {
               this.canScrollUp = true;
               drawImageClip(g, screenWidth / 2 - 3, 42, imgUi2, 18, 12, 7, 4);
            } else {
               this.canScrollUp = false;
            }

            if (lastShown < this.creditItems.length - 1) {
               this.canScrollDown = true;
               drawImageClip(g, screenWidth / 2 - 3, screenHeight - 15, imgUi2, 18, 17, 7, 4);
            } else {
               this.canScrollDown = false;
            }
            break;
         }
         case 11: {
            // Ending: scrolling epilogue on the hardest level, otherwise the closing dialogue
            if (progress == 3) {
               this.battlefield.draw(g);

               for (int i = 0; i < 22; i++) {
                  drawImageClip(g, i * 8, 7, imgUi2, 62, 10, 8, 26);
                  drawImageClip(g, i * 8, screenHeight - 8, imgUi2, 27, 9, 8, 8);
               }

               for (int i = 0; i < 4; i++) {
                  drawImageClip(g, 0, i * 61, imgUi2, 0, 0, 17, 28);
                  drawImageClip(g, 0, 28 + i * 61, imgUi2, 0, 28, 11, 33);
                  drawTileHorizontal(g, screenWidth - 17, i * 61, imgUi2, 0, 0, 17, 28);
                  drawTileHorizontal(g, screenWidth - 11, 28 + i * 61, imgUi2, 0, 28, 11, 33);
               }

               g.setColor(16659413);
               int lastShown = 0;

               for (int i = creditsOffset; i < this.endingLines.length; i++) {
                  if (40 + (this.smallFont.getHeight() + 4) * (i - creditsOffset)
                     < screenHeight - 18 - this.smallFont.getHeight()) {
                     g.drawString(
                        this.endingLines[i],
                        screenWidth / 2,
                        40 + (this.smallFont.getHeight() + 4) * (i - creditsOffset),
                        16 | 1
                     );
                     lastShown = i;
                  }
               }

               // The epilogue scrolls one line every five frames (blinkCount 0–4) until the last
               // line is visible.
               if (lastShown < this.endingLines.length - 1) {
                  if (this.blinkCount == 4) {
                     this.blinkCount = 0;
                     creditsOffset++;
                  } else {
                     this.blinkCount++;
                  }
               }

               // Once the last line is visible, waits 15 frames, then resets difficulty to 1 and
               // the stage to 0 and returns to the main menu.
               if (lastShown == this.endingLines.length - 1) {
                  if (this.blinkCount == 15) {
                     this.blinkCount = 0;
                     creditsOffset = 0;
                     progress = 1;
                     stageIndex = 0;
                     this.setState((byte)102);
                     break;
                  }

                  this.blinkCount++;
               }
               break;
            }

            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 + 5 * this.hitFlash, imgUi, 0, 23, imgUi.getWidth(), 7);
            drawImageClip(g, 0, screenHeight / 3 * 2 - 10 - 7 * this.hitFlash, imgUi, 0, 34, imgUi.getWidth(), 6);
            String pilotLabel = "\u6218\u6597\u673a\u5e08\uff1a";
            String commanderLabel = "\u7a7a\u519b\u4e2d\u6821\uff1a";
            if (this.hitFlash >= 7) {
               for (int i = 0; i < 22; i++) {
                  drawImageClip(g, i * 8, 9, imgUi2, 66, 36, 8, 20);
                  drawImageClip(g, i * 8, 179, imgUi2, 54, 8, 8, 20);
               }
            }

            if (this.hitFlash >= 9) {
               // blinkCount is the dialogue line here. Even lines show the commander and odd lines
               // the selected pilot.
               if (this.blinkCount % 2 == 0) {
                  this.drawOutlinedText(g, commanderLabel, 12, 9, 16711680, 16777215, 0);
                  this.drawOutlinedText(g, "\u6cd5\u9732\u827e\u96f7", screenWidth - 12, screenHeight - 11, 16711680, 16777215, 8 | 16);
                  drawImageAt(g, imgPilots[4], 6, 33);
               } else {
                  this.drawOutlinedText(g, pilotLabel, 12, 9, 16711680, 16777215, 0);
                  this.drawOutlinedText(g, this.pilotNames[selectedPilot], screenWidth - 12, screenHeight - 11, 16711680, 16777215, 8 | 16);
                  drawImageAt(g, imgPilots[selectedPilot], 0, 29);
               }

               this.drawTypewriterText(g, this.endingTables[selectedPilot][this.blinkCount], 44, 99 + this.smallFont.getHeight() - 12, 16777215, 1);
            }

            // Each line is typed, then held 20 frames, then the next starts from its first
            // character. The panels open only during the first line.
            if (this.hitFlash < 9 && this.charsShown < this.endingTables[selectedPilot][this.blinkCount].toCharArray().length) {
               this.hitFlash++;
            } else if (this.charsShown == this.endingTables[selectedPilot][this.blinkCount].toCharArray().length) {
               if (this.blinkCount < this.endingTables[selectedPilot].length - 1) {
                  if (this.holdTimer >= 20) {
                     this.holdTimer = 0;
                     this.blinkCount++;
                     this.charsShown = 0;
                  } else {
                     this.holdTimer++;
                  }
               } else if (this.holdTimer >= 20) {
                  if (this.hitFlash > 0 && this.missionClearPending) {
                     this.hitFlash--;
                  } else {
                     // Raises the difficulty and restarts at stage 0. highestStage is raised and
                     // saved when exceeded: finishing difficulty 1 sets it to 1, which gives a
                     // two-entry difficulty menu.
                     progress++;
                     stageIndex = 0;
                     if (this.highestStage < progress - 1) {
                        this.highestStage = progress - 1;
                        this.saveRecord(2);
                     }

                     this.missionClearPending = false;
                     this.setState((byte)117);
                  }
               } else {
                  this.holdTimer++;
               }
            }
            break;
         }
         default:
            break;
      }
   }

   // Draws the first charsShown characters in a grid and reveals one more per call.
   void drawTypewriterText(Graphics g, String text, int x, int y, int color, int unused) {
      char[] chars = text.toCharArray();

      for (int i = 0; i < this.charsShown; i++) {
         this.lineIndex = i / ((screenWidth - x) / 14);
         this.columnIndex = i - (screenWidth - x) / 14 * this.lineIndex;
         int charX = x + this.columnIndex * 14;
         int charY = y + this.lineIndex * this.smallFont.getHeight();
         g.setColor(color);
         g.drawChar(chars[i], charX, charY, 0);
      }

      // Reveals one more character per call, so the text grows by one character per frame.
      if (this.charsShown < chars.length) {
         this.charsShown++;
      }
   }

   void drawElapsedTime(Graphics g, int ticks, int x, int y) {
      // 36000 ticks per hour and 600 per minute, i.e. 10 ticks per second. 6500 ticks gives 0 h,
      // 10 min, 50 s, drawn as 00 : 10 : 50.
      int hours = ticks / 36000;
      int minutes = (ticks - hours * 36000) / 600;
      int seconds = (ticks - hours * 36000 - minutes * 600) / 10;
      String hourText;
      if (hours < 10) {
         hourText = new StringBuffer().append("0").append(String.valueOf(hours)).toString();
      } else {
         hourText = String.valueOf(hours);
      }

      String minuteText;
      if (minutes < 10) {
         minuteText = new StringBuffer().append("0").append(String.valueOf(minutes)).toString();
      } else {
         minuteText = String.valueOf(minutes);
      }

      String secondText;
      if (seconds < 10) {
         secondText = new StringBuffer().append("0").append(String.valueOf(seconds)).toString();
      } else {
         secondText = String.valueOf(seconds);
      }

      drawTextAt(
         g,
         new StringBuffer().append(hourText).append(" : ").append(minuteText).append(" : ").append(secondText).toString(),
         x,
         y
      );
   }

   // Grows a black circle over the screen, then switches to the given state.
   void drawStateTransition(Graphics g, byte nextState) {
      g.setColor(0);
      g.fillArc(screenWidth / 2 - this.circleRadius, screenHeight / 2 - this.circleHeight, this.circleRadius * 2, this.circleHeight * 2, 0, 360);
      // Both half-sizes grow 4 px per frame until the height reaches 132 (102 + 30), which takes
      // 33 frames. The fields are then reset and the key, boss timer and state change are applied.
      if (this.circleHeight < screenHeight / 2 + 30) {
         this.circleRadius += 4;
         this.circleHeight += 4;
      } else {
         this.circleRadius = 0;
         this.circleHeight = 0;
         pressedKey = 0;
         this.bossTimer = 0;
         this.setState(nextState);
      }
   }

   /**
    * Opens an existing store only. On failure the field keeps its old value, which is null after
    * closeStore.
    */
   private void openStore(int index) {
      try {
         this.recordStore = RecordStore.openRecordStore(this.recordStoreNames[index], false);
      } catch (Exception e) {
      }
   }

   /**
    * Sets the field to null only after a successful close; loadRecord and saveRecord test it to
    * see whether the store exists.
    */
   private void closeStore() {
      if (this.recordStore != null) {
         try {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
         } catch (Exception e) {
            System.out.println("close_catch");
         }
      }
   }

   /**
    * A missing store loads defaults: no save for 0, pilot i with score 0 for 1, no weapons for 3,
    * no unlocks for 4. Store 2 has no default and leaves highestStage unchanged.
    */
   private void loadRecord(int index) {
      this.openStore(index);
      if (this.recordStore == null) {
         if (index == 0) {
            this.hasSave = 0;
         } else if (index == 1) {
            for (int i = 0; i < 4; i++) {
               this.ranking[i][0] = i;
               this.ranking[i][1] = 0;
            }
         } else if (index == 3) {
            for (int i = 0; i < unlockedWeapons.length; i++) {
               unlockedWeapons[i] = -1;
            }

            unlockCount = 0;
         } else if (index == 4) {
            for (int i = 0; i < this.unlockedFlags.length; i++) {
               this.unlockedFlags[i] = 0;
            }
         }
      } else {
         try {
            if (index == 0) {
               this.hasSave = 1;
               byte[] record = this.recordStore.getRecord(1);
               ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
               DataInputStream in = new DataInputStream(byteIn);
               // Record layout for store 0: stage byte, pilot byte, power int, score int, then
               // four slot ints (26 bytes).
               maxStage = in.readByte();
               savedPilot = in.readByte();
               this.savedBonus = in.readInt();
               savedScore = in.readInt();

               for (int i = 0; i < Battle.weaponSlots.length; i++) {
                  this.savedLoadout[i] = in.readInt();
               }

               byteIn.close();
               in.close();
            } else if (index == 1) {
               byte[] record = this.recordStore.getRecord(1);
               ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
               DataInputStream in = new DataInputStream(byteIn);

               for (int i = 0; i < 4; i++) {
                  // Store 1 is four pairs of pilot byte and score int (20 bytes), in rank order.
                  this.ranking[i][0] = in.readByte();
                  this.ranking[i][1] = in.readInt();
               }

               byteIn.close();
               in.close();
            } else if (index == 2) {
               // Store 2 is one byte, read signed.
               this.highestStage = this.recordStore.getRecord(1)[0];
            } else if (index == 3) {
               byte[] record = this.recordStore.getRecord(1);
               ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
               DataInputStream in = new DataInputStream(byteIn);
               unlockCount = 0;

               // Store 3 is 34 ints. unlockCount counts the non-negative ones so addUnlockedWeapon
               // appends after them.
               for (int i = 0; i < unlockedWeapons.length; i++) {
                  unlockedWeapons[i] = in.readInt();
                  if (unlockedWeapons[i] >= 0) {
                     unlockCount++;
                  }
               }
            } else if (index == 4) {
               byte[] record = this.recordStore.getRecord(1);
               ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
               DataInputStream in = new DataInputStream(byteIn);

               for (int i = 0; i < this.unlockedFlags.length; i++) {
                  this.unlockedFlags[i] = in.readByte();
               }
            }

            // Closed only after a successful read. A read failure is printed and leaves the store
            // open in the field.
            this.closeStore();
         } catch (Exception e) {
            System.out.println("read_catch");
            e.printStackTrace();
         }
      }
   }

   private void saveRecord(int index) {
      this.openStore(index);

      try {
         // A new store gets a 1-byte placeholder so record 1 exists, because setRecord below needs
         // an existing record ID.
         if (this.recordStore == null) {
            this.recordStore = RecordStore.openRecordStore(this.recordStoreNames[index], true);
            byte[] placeholder = new byte[]{0};
            this.recordStore.addRecord(placeholder, 0, placeholder.length);
         }

         // Writes the current stage rather than maxStage, so Continue resumes at the stage that
         // was just reached.
         if (index == 0) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            out.writeByte(stageIndex);
            out.writeByte(selectedPilot);
            out.writeInt(PlayerShip.power);
            out.writeInt(score);

            for (int i = 0; i < Battle.weaponSlots.length; i++) {
               out.writeInt(Battle.weaponSlots[i]);
            }

            out.close();
            this.recordStore.setRecord(1, byteOut.toByteArray(), 0, byteOut.toByteArray().length);
            this.hasSave = 1;
         } else if (index == 1) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            for (int i = 0; i < 4; i++) {
               out.writeByte(this.ranking[i][0]);
               out.writeInt(this.ranking[i][1]);
            }

            out.close();
            byte[] data = byteOut.toByteArray();
            this.recordStore.setRecord(1, data, 0, data.length);
         } else if (index == 2) {
            byte[] data = new byte[1];
            data[0] = (byte)this.highestStage;
            this.recordStore.setRecord(1, data, 0, data.length);
         } else if (index == 3) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            for (int i = 0; i < unlockedWeapons.length; i++) {
               out.writeInt(unlockedWeapons[i]);
            }

            out.close();
            byte[] data = byteOut.toByteArray();
            this.recordStore.setRecord(1, data, 0, data.length);
         } else if (index == 4) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            for (int i = 0; i < this.unlockedFlags.length; i++) {
               out.writeByte(this.unlockedFlags[i]);
            }

            out.close();
            byte[] data = byteOut.toByteArray();
            this.recordStore.setRecord(1, data, 0, data.length);
         }

         this.closeStore();
      } catch (Exception e) {
         System.out.println("write_catch");
         e.printStackTrace();
      }
   }

   /**
    * Swaps the row upward while its score is higher than the row above, recursing one level each
    * time. Moving 300 into [500, 200, 100] at index 2 gives [500, 300, 200, 100]; equal scores
    * stay in place.
    */
   void bubbleRankUp(int index) {
      if (index > 0) {
         if (this.ranking[index][1] > this.ranking[index - 1][1]) {
            int pilot = this.ranking[index - 1][0];
            int points = this.ranking[index - 1][1];
            this.ranking[index - 1][0] = this.ranking[index][0];
            this.ranking[index - 1][1] = this.ranking[index][1];
            this.ranking[index][0] = pilot;
            this.ranking[index][1] = points;
            this.bubbleRankUp(index - 1);
         }
      }
   }

   /**
    * Scans from the front: a match means the weapon is already listed. The first -1 gets the new
    * id. With all 34 entries used, nothing changes.
    */
   static void addUnlockedWeapon(int weapon) {
      for (int i = 0; i < unlockedWeapons.length; i++) {
         if (unlockedWeapons[i] == weapon) {
            return;
         }

         if (unlockedWeapons[i] == -1) {
            // Writes at unlockCount, which equals i while entries are packed from the front
            // without gaps.
            unlockedWeapons[unlockCount] = weapon;
            unlockCount++;
            return;
         }
      }
   }

   public boolean sendUnlockSms() {
      String payload = "SMS_SERVICE_CODE";
      String number = "5550100";
      MessageConnection connection;

      // Sends a fixed text to a fixed address through the Wireless Messaging API. This runs inside
      // commandAction, so the form shows the sending phase until the send returns.
      try {
         String address = new StringBuffer().append("sms://").append(number).toString();
         connection = (MessageConnection)Connector.open(address);
         TextMessage message = (TextMessage)connection.newMessage("text");
         message.setAddress(address);
         message.setPayloadText(payload);
         connection.send(message);
      } catch (Throwable t) {
         this.smsState = 0;
         this.refreshSmsForm();
         return false;
      }

      if (connection != null) {
         try {
            connection.close();
         } catch (Exception e) {
            return false;
         }

         // After sending and closing, marks the pilot unlocked with 8, saves store 4 and shows the
         // success phase.
         this.smsState = 2;
         this.unlockedFlags[this.smsPilotIndex] = 8;
         this.saveRecord(4);
         this.refreshSmsForm();
         // Returns false on every path; refreshSmsForm ignores the result.
         return false;
      }

      this.smsState = -2;
      this.refreshSmsForm();
      return false;
   }

   /**
    * Creates the form and its five commands once (types 4 OK, 2 BACK, 3 CANCEL). Each phase then
    * removes the commands it does not use, clears the text and adds its own commands and message.
    */
   public void refreshSmsForm() {
      if (this.smsForm == null) {
         this.smsForm = new Form("SMS");
      }

      if (this.cmdSendSms == null) {
         this.cmdSendSms = new Command("\u53d1\u9001", 4, 1);
      }

      if (this.cmdBack == null) {
         this.cmdBack = new Command("\u8fd4\u56de", 2, 1);
      }

      if (this.cmdYes == null) {
         this.cmdYes = new Command("\u662f", 4, 1);
      }

      if (this.cmdNo == null) {
         this.cmdNo = new Command("\u5426", 2, 1);
      }

      if (this.cmdConfirm == null) {
         this.cmdConfirm = new Command("\u786e\u8ba4", 3, 1);
      }

      switch (this.smsState) {
         // Send failed: only Confirm, which returns to the offer.
         case -2:
            this.smsForm.removeCommand(this.cmdSendSms);
            this.smsForm.removeCommand(this.cmdBack);
            this.smsForm.removeCommand(this.cmdYes);
            this.smsForm.removeCommand(this.cmdNo);
            this.smsForm.deleteAll();
            this.smsForm.addCommand(this.cmdConfirm);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("\u53d1\u9001\u5931\u8d25\u8bf7\u7a0d\u5019\u518d\u8bd5!\u4efb\u610f\u952e\u8fd4\u56de\u53d1\u9001\u754c\u9762");
            break;
         // Leave question: Yes returns to the main menu, No returns to the offer.
         case -1:
            this.smsForm.removeCommand(this.cmdConfirm);
            this.smsForm.removeCommand(this.cmdSendSms);
            this.smsForm.removeCommand(this.cmdBack);
            this.smsForm.deleteAll();
            this.smsForm.addCommand(this.cmdYes);
            this.smsForm.addCommand(this.cmdNo);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f");
            break;
         // Offer: Send starts phase 1, Back asks whether to leave.
         case 0:
            this.smsForm.removeCommand(this.cmdConfirm);
            this.smsForm.removeCommand(this.cmdYes);
            this.smsForm.removeCommand(this.cmdNo);
            this.smsForm.deleteAll();
            this.smsForm.addCommand(this.cmdSendSms);
            this.smsForm.addCommand(this.cmdBack);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("\u534e\u4e3d\u7684\u7a7a\u4e2d\u6fc0\u6218\u5728\u7b49\u5f85\u4f60\u7684\u53c2\u4e0e\uff0c\u9009\u62e9\u4f60\u559c\u6b22\u7684\u89d2\u8272\u5f00\u59cb\u6e38\u620f\u5427\u3002\u6bcf\u4e2a\u89d2\u8272\u6536\u8d392\u5143\uff0c\u4e00\u6b21\u6027\u6536\u8d39\u5c06\u53ef\u4ee5\u6c38\u8fdc\u4f7f\u7528\u3002\u8d76\u7d27\u53d1\u9001\u77ed\u4fe1\u5373\u53ef\u5f00\u59cb\u6e38\u620f\u3002");
            break;
         // Sending: no commands and a waiting message. The send runs here and calls this method
         // again with the resulting phase.
         case 1:
            this.smsForm.removeCommand(this.cmdConfirm);
            this.smsForm.removeCommand(this.cmdYes);
            this.smsForm.removeCommand(this.cmdNo);
            this.smsForm.removeCommand(this.cmdSendSms);
            this.smsForm.removeCommand(this.cmdBack);
            this.smsForm.deleteAll();
            this.smsForm.append("\u53d1\u9001\u4e2d\u8bf7\u7b49\u5f85\u2026\u2026\u2026\u2026");
            this.sendUnlockSms();
            break;
         // Sent: Confirm opens the briefing for the unlocked pilot.
         case 2:
            this.smsForm.removeCommand(this.cmdSendSms);
            this.smsForm.removeCommand(this.cmdBack);
            this.smsForm.removeCommand(this.cmdYes);
            this.smsForm.removeCommand(this.cmdNo);
            this.smsForm.deleteAll();
            this.smsForm.addCommand(this.cmdConfirm);
            this.smsForm.setCommandListener(this);
            this.smsForm.append("\u53d1\u9001\u6210\u529f\u8bf7\u7ee7\u7eed\u6e38\u620f!\u4efb\u610f\u952e\u7ee7\u7eed\u6e38\u620f");
            break;
         default:
            break;
      }
   }
}
