/*
 * Runs a four-seat mahjong game on one background thread that draws onto a SurfaceView. It waits
 * until the view reports a size, builds resources while a splash animates, restores saved state,
 * and then loops about every 50 ms, running processGame and doDraw under the SurfaceHolder lock.
 * Play is an integer gameStatus state machine: process methods advance it on a gameSpeed timer or
 * on flags set by touch handlers, and changeStatusTo methods switch state and queue a save. Touch,
 * key and pause entry points take the same holder lock. Layout rectangles for tiles and buttons
 * are rebuilt from the canvas size and held in static maps shared by drawing and hit testing.
 */
package com.garritix.mahjong;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.garritix.mahjong.engine.GuangDongMahjong;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import com.garritix.mahjong.thread.ChangeHeadThread;
import com.garritix.mahjong.thread.SaveThread;
import com.garritix.mahjong.thread.SoundThread;
import com.garritix.mahjong.thread.StartupThread;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import play.games.mahjong.pp3a.MahjongChina;
import play.games.mahjong.pp3a.R;


/**
 * Implements PropertiesEnable. writeToProperties and readFromProperties store the thread's
 * settings and status under the getPrefix key prefix and then hand off to the engine, which is how
 * saveState and loadState persist a hand.
 */
public class MahjongThread extends Thread implements PropertiesEnable {

    /**
     * Written without the prefix into every saved property set, and sent as the v parameter of the
     * share request.
     */
    public static final String VERSION="8.24";

    /**
     * Random long chosen once in the constructor. It identifies this run in the share request that
     * showShare builds.
     */
    private String sessionId;
    //当前定义的screen宽度和高度
    public static final int designCanvasWidth=480;
    /**
     * Together with the width above, the 480 by 320 layout that setSurfaceSize divides the live
     * canvas by. Most design coordinates in this class assume this size before scaling.
     */
    public static final int designCanvasHeight=320;
    public static final boolean CUSTOM = false;
    public static final boolean DEBUG_DOWN = false;
    public static final boolean DEBUG = false;
    public static final String ERRLOG_FILENAME="err.log";
    public static final String DEBUG_HOST = "http://192.168.1.66/api/post";
    public static final String LIVE_HOST = "http://api.game-backend.example/api/post";
    public static final boolean PAID = false;

    private static final boolean IGNORE_DELAY = false;
    /**
     * Lower clamp for the speed seek bar. Any progress at or below 200 is stored as 200, so timed
     * states never advance faster than once every 200 ms.
     */
    private static final int MIN_SPEED=200;
    /**
     * Milliseconds that timed states in processGame wait between steps until the settings change
     * it. The settings reset button also restores 500.
     */
    protected static final int DEFAULT_GAME_SPEED=500;
    /**
     * Upper bound on the scale factor computed in setSurfaceSize. On very large screens the layout
     * stops growing at 1.7 times the design size.
     */
    public static final float MAX_RATE=1.7f;

    /**
     * Compared against the time since lastChangeTime in processGame. The settings seek bar keeps
     * it between 200 and 2000 ms.
     */
    private int gameSpeed=DEFAULT_GAME_SPEED;

    /**
     * Locale-dependent label of the MENU_AD item. setMenuAdString chooses it and
     * setMenuAdTextToMenuItem pushes it into the menu list.
     */
    private static String MENU_AD_TEXT;

    private static final int INIT_AD_HEIGHT = 50;
    /**
     * Pixel height reserved for the ad strip. The constructor multiplies the 50 px base by display
     * density (density 2.0 gives 100), and run subtracts it from mCanvasHeight once before layout.
     */
    private static int AD_HEIGHT = INIT_AD_HEIGHT;
    /**
     * Ad targets per locale. getAdUrl picks one with the same language order as the menu label and
     * hands it to the activity when the MENU_AD item is tapped.
     */
    public static String AD_URL_ZH_CN="http://ad-link.example/photos";
    public static String AD_URL_ZH_TW="http://ad-link.example/photos";
    public static String AD_URL_EN="http://ad-link.example/photos";
    public static String AD_URL_JA="http://ad-link.example/photos";

    //menu ad text
    public static String AD_ZH_CN="美女写真集";
    /**
     * Per-locale MENU_AD labels, chosen in setMenuAdString in the order Japanese, traditional
     * Chinese, Chinese, then English.
     */
    public static String AD_ZH_TW="靚女寫真集";
    public static String AD_EN="Sexy Photos";
    public static String AD_JA="写真集";
    public static final int START_MENU_TOP = 100;

    /**
     * Design size of one main-menu button. changeMenuSize scales both values and lays the buttons
     * out in two columns.
     */
    public static final int MENU_ITEM_WIDTH = 170;
    public static final int MENU_ITEM_HEIGHT = 50;

    /**
     * Menu ids stored in MainMenuItem.menuId and compared against moveMenu and clickMenu.
     * MENU_NONE means that no item is hovered or waiting to be handled.
     */
    public static final int MENU_NONE = 0;
    public static final int MENU_START = 1;
    public static final int MENU_SETTING = 2;
    public static final int MENU_HELP = 3;
    public static final int MENU_EXIT = 4;
    public static final int MENU_CONTINUE = 5;
    public static final int MENU_RESET = 6;
    public static final int MENU_CLEAR_SCORE = 7;
    public static final int MENU_CHANGE_HEAD = 8;
    public static final int MENU_AD = 9;

    /**
     * Design position of the continue button (button 5) on the result screen. initButton scales it
     * with getScaledLiveWidth and getScaledLiveHeight.
     */
    private static final int CONTINUE_BTN_LEFT = 280;
    private static final int CONTINUE_BTN_TOP = 227;

    /**
     * Design position of the share button (button 12), laid out the same way as the continue
     * button on the result screen.
     */
    private static final int SHARE_BTN_LEFT= 100;
    private static final int SHARE_BTN_TOP = 227;

    /**
     * Design font size used for every main-menu label in drawMenus.
     */
    private static final int MENU_FONT = 30;

    // fonts
    private static final int FONT_SIZE_CHI_BUTTON = 25;
    /**
     * Design font size of the chi, pong, gang and hu labels in drawFloat. The ignore label is
     * switched to 20 right before it is drawn.
     */
    private static final int DEFAULT_FLOAT_FONT_SIZE = 25;

    //自风牌
    public static final int FENG_WIDTH = 50;
    public static final int FENG_HEIGHT = 50;
    //discard trail
    private static final int TRAIL_LIMIT = 5;
    /**
     * Width step between the two point faces drawn side by side in drawPoint and drawRandPoint.
     */
    public static final int POINT_WIDTH = 25;
    public static final int POINT_HEIGHT = 25;
    // hu cards
    private static final int HU_BOX_LEFT = 45;
    /**
     * Together with HU_BOX_LEFT, the design origin of the winner's tile row on the result screen.
     * drawHu starts the row 27 design px left of HU_BOX_LEFT and steps 25 per tile.
     */
    private static final int HU_BOX_TOP = 47;
    private static final int PAI_IN_HAND_TOP = 45;
    private static final int PAI_IN_HAND_LEFT = 100;
    //最后一张牌的间隔
    private static final int LAST_PAI_DIST = 3;
    //牌在初始化时的位置
    private static final int PAI_START_LEFT = 0;
    /**
     * Design origin of the text block on the result screen. The hu title and the winner's name go
     * at HU_LEFT_LINE, HU_TOP_LINE, and the score and fan lines follow below.
     */
    private static final int HU_TOP_LINE = 107;
    private static final int HU_LEFT_LINE = 65;
    /**
     * Design top-left of the enlarged last-discard tile for the left seat. changePaiSize scales it
     * into leftRectForOutPai.
     */
    private static final int OUTPAI_LEFT_LEFT = 65;
    private static final int OUTPAI_LEFT_TOP = 65;

    /**
     * Same for the top seat, scaled into topRectForOutPai.
     */
    private static final int OUTPAI_TOP_LEFT=165;
    private static final int OUTPAI_TOP_TOP=65;

    /**
     * For the bottom seat these are distances from the right and bottom canvas edges, so the tile
     * keeps its place as the canvas grows. At 480 by 270 and scale 1 the tile lands at (268, 115).
     */
    private static final int OUTPAI_BOTTOM_LEFT_DIST=212;
    private static final int OUTPAI_BOTTOM_TOP_DIST=155;

    /**
     * Right-seat discard position, also measured from the right and bottom edges. At 480 by 270
     * and scale 1 it lands at (360, 15).
     */
    private static final int OUTPAI_RIGHT_LEFT_DIST=120;
    private static final int OUTPAI_RIGHT_TOP_DIST=255;

    //牌在桌上的间距
    public static final int PAI_ON_TABLE_LEFT_X=57;
    /**
     * Design offsets for where each seat's discards start, read by getFirstPaiOnTable. The top and
     * right seats measure from the far canvas edge.
     */
    public static final int PAI_ON_TABLE_LEFT_Y=58;
    public static final int PAI_ON_TABLE_RIGHT_MIN_Y=58;
    public static final int PAI_ON_TABLE_LEFT_DIST=3;
    public static final int PAI_ON_TABLE_RIGHT_DIST=3;
    public static final int PAI_ON_TABLE_RIGHT_X_DIST=85;
    public static final int PAI_ON_TABLE_TOP_DIST=1;
    public static final int PAI_ON_TABLE_BOTTOM_DIST=1;
    public static final int PAI_ON_TABLE_LEFT_DIST_X=1;
    public static final int PAI_ON_TABLE_RIGHT_DIST_X=1;
    public static final int PAI_ON_TABLE_TOP_DIST_Y=4;
    public static final int PAI_ON_TABLE_BOTTOM_DIST_Y=4;
    public static final int PAI_ON_TABLE_TOP_Y=70;
    public static final int PAI_ON_TABLE_TOP_MIN_X=108;
    public static final int PAI_ON_TABLE_BOTTOM_X=108;
    public static final int PAI_ON_TABLE_BOTTOM_Y_DIST=103;

    private static final int LEFT_HU_X = 3;
    /**
     * Hu anchors per seat. changePaiSize copies them unscaled into player.huX and player.huY.
     */
    private static final int LEFT_HU_Y = 160;

    private static final int RIGHT_HU_X = 433;
    private static final int RIGHT_HU_Y = 160;

    private static final int TOP_HU_X = 211;
    private static final int TOP_HU_Y = 40;

    private static final int BOTTOM_HU_X = 211;
    private static final int BOTTOM_HU_Y = 310;

    //菜单
    public ArrayList<MainMenuItem> menus;
    /**
     * Set to 8 by initMenu. changeMenuSize puts items 0 to 3 in the left column and items 4 to 7
     * in the right.
     */
    public int menuSize = 0;
    public static Rect MENU_RECT=null;
    /**
     * Top-left 50 by 50 px hit area for the pause icon drawn at (0, 0). touchExitButton tests it
     * before any other touch handling.
     */
    private static Rect EXIT_RECT;
    /**
     * Id of the menu item under the finger, set on press by setTouchMenu. drawMenus draws that
     * item pressed, with a white shadow.
     */
    public int moveMenu;
    /**
     * Menu action that processTouchClick records on tap and processMenu consumes on the next
     * frame.
     */
    public int clickMenu;
    /**
     * Status saved by backMainMenu when the in-game menu opens. Continue, toggleMainMenu and
     * unpause copy it back into gameStatus.
     */
    public int oldGameStatus;

    private static final int HU_FILL_BOX_YELLOW = 0x7F0C47B1;

    private static final int FOCUS_LIGHT_BLUE_MOVEOVER = 0xFF2981E3;
    private static final int FOCUS_LIGHT_YELLOW_MOVEOVER = 0xFFF7E0AE;

    private static final int CHOICE_FILL = 0xD22C3B1E;

    private static final int MENU_NEW_RED_COLOR = 0xFFCA0505;

    //不能点击的颜色
    private static final int SHADOW_COLOR = 0xFFCCCCCC;

    private static final int SHADOW_COLOR_MOVEOVER = 0xFFFFFFFF;

    private static final int SHADOW_COLOR_DARK = 0xFF444444;

    //the current pai when need machine dealing
    private PaiInfo currentPai;

    /**
     * Anchors for the zhuang label at each seat. changeCenterSize derives them from the feng tile
     * positions and the measured label width, and drawBack draws them.
     */
    private int zhuangRightY;
    private int zhuangLeftY;
    private int zhuangLeftX;
    private int zhuangTopX;
    private int zhuangTopY;
    private int zhuangBottomX;
    private int zhuangBottomY;

    private int arrowLeft;
    private int arrowTop;

    /**
     * Top-left of the two point faces. changeCenterSize sets it so that a 50 by 25 block is
     * centred on the canvas.
     */
    private int centerLeft;
    private int centerTop;

    private int zhuangRightX;

    /**
     * Design size of each row in the vertical action menu that calcFloatRect builds beside the
     * last discard.
     */
    private static final int FLOAT_ITEM_HEIGHT = 40;
    private static final int FLOAT_ITEM_WIDTH = 120;
    private static final int FOCUS_LIGHT_BLUE = 0xFF2981E3;

    private static final int MENU_TEXT_TOP_DIST = 40;
    /**
     * Choice-box geometry. initButton recomputes the width from the measured labels and centres
     * the left edge on the canvas.
     */
    private static int CHOICE_BOX_HEIGHT = 40;
    private static int CHOICE_BOX_WIDTH = 400;
    private static int CHOICE_BOX_TOP = 200;

    private static int CHOICE_BOX_LEFT = 60;
    private static int FENG_QUAN_WIDTH = 90;

    /**
     * Wall-stack layout values. changeCenterSize replaces these design numbers with scaled ones
     * and derives the start positions that drawReady uses.
     */
    private int READY_LEFT_DIST_FOR_HEIGHT = 10;
    private static int READY_RIGHT_START_TOP =56;
    private static int READY_LEFT_START_TOP = 56;
    private int READY_BOTTOM_HEIGHT_DIST = 75;

    private int READY_TOP_START_TOP = 40;
    private int READY_LEFT_START_LEFT = 28;

    private static int READY_TOP_START_LEFT = 67;
    private static int READY_BOTTOM_START_LEFT = 67;

    private static int CENTER_LEFT = 108;
    private static int CENTER_TOP = 70;
    private static int CENTER_RIGHT_DIST = 85;
    private static int CENTER_BOTTOM_DIST = 103;

    private static final int DISABLE_GRAY = 0xFF8C9094;
    /**
     * Canvas size shared by all layout code. run subtracts AD_HEIGHT from the height once, so
     * drawing code sees only the area above the ad strip.
     */
    public static int mCanvasHeight = 0;
    public static int mCanvasWidth = 0;
    private static final int FOCUS_LIGHT_YELLOW = 0xFFF9E2B0;
    private static final int ITEM_LABEL_YELLOW = 0xFFD5C17A;

    private static final int IGNORE_CHANGE_PAINT = 0;
    private static final int FRAME_YELLOW = 0xFF856743;

    /**
     * run polls this under the class lock. While it is false the thread only sleeps; the first
     * true value starts resource loading.
     */
    public static Boolean updatedSize = false;

    /**
     * Scale factors set by setSurfaceSize. All of them except LIVE_RATE end up equal, which keeps
     * the layout proportional.
     */
    public static float FONT_RATE = 1.0F;

    public static float LIVE_RATE = 1.0F;

    public static float WIDTH_RATE = 1.0F;

    public static float HEIGHT_RATE = 1.0F;

    /**
     * False only when the scale is exactly 1.0.
     */
    public static boolean NEED_SCALE = true;

    /**
     * Availability per button index. BUTTON_TEXT gives the mapping: 0 chi, 1 pong, 2 gang, 3 hu, 4
     * ignore or cancel, 5 continue, 9 and 11 the chi and gang pick screens, 10 out, 12 share.
     */
    public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();

    /**
     * Hit and draw rectangles keyed by the same indices. The map is static, so every draw method
     * and touch handler works on the same Rect object for an index.
     */
    public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();

    /**
     * Label for each button index, filled from string resources in initButton. Indices 9 and 11
     * reuse the chi and gang labels.
     */
    public static final HashMap<Integer, String> BUTTON_TEXT = new HashMap<Integer, String>();

    /**
     * Each entry is {x, y, rotation in degrees, rotated Bitmap}. The splash fills it with 7
     * entries and the menu with 8, and drawRandomPai reads indices 0 to splashStep.
     */
    public static final ArrayList<Object[]> RANDOM_XY = new ArrayList<Object[]>();

    /**
     * Sound toggle area, a 64 px square that changeCenterSize places next to the top feng tile.
     * drawBack draws the icon there and onSingleTapUp tests it.
     */
    private static final Rect SOUND_TURN_RECT = new Rect();

    /**
     * Titles already logged by error_log_once or debug_log_once. Both methods share the set, so
     * each title is logged at most once per process.
     */
    private static final HashSet<String> onceMap = new HashSet<String>();

    /**
     * Decoded head and body pictures keyed by player index 0 to 3. readHead and readBody fill them
     * lazily, and replaceHeadBodyCache swaps entries under the holder lock.
     */
    public HashMap<Integer, Bitmap> headCache = new HashMap<Integer, Bitmap>();
    public HashMap<Integer, Bitmap> bodyCache = new HashMap<Integer, Bitmap>();

    private static final int CHI_UP_DIST = 20;

    /**
     * Top-left positions of the enlarged last-discard tile for each seat. changePaiSize recomputes
     * them and drawCurrentPai reads them.
     */
    private Rect bottomRectForOutPai;

    private Paint fanPaint;
    private Paint highlightPaint;

    private Rect leftRectForOutPai;
    private Rect rightRectForOutPai;
    private Rect topRectForOutPai;

    private Paint backPaint;

    private Paint maskPaint;

    private Paint blackMaskPaint;

    /**
     * Anchor rectangles for the vertical action menu, one per seat of the last discarder.
     * changePaiSize sets them, and bottomRectForFloat is the same object as leftRectForFloat.
     */
    private Rect rightRectForFloat;
    private Rect leftRectForFloat;
    private Rect topRectForFloat;
    private Rect bottomRectForFloat;

    private Paint huPaint;
    private Paint zhuangPaint;
    private Paint hintPaint;// 箭头

    private Paint normalFontPaint;

    private Paint smallFontPaint;

    private Paint cancelPaint;
    private Paint redRectPaint;
    private Paint outPaint;
    private Paint chiPaint;
    private Paint floatPaint;

    /**
     * Created in run once the canvas size is known. Most init and draw methods read it, so none of
     * them can run earlier.
     */
    private ResourcePool resPool;

    private GradientDrawable ltGr;
    private GradientDrawable rtGr;
    private GradientDrawable lbGr;
    private GradientDrawable rbGr;

    private Paint grayPaint;
    private Paint freePaint;

    private Paint splashPaint;

    /**
     * Index of the last RANDOM_XY entry that drawRandomPai paints. It grows by one per splash
     * frame and wraps to 0.
     */
    private int splashStep;

    /**
     * Feng tile positions per seat, set in changeCenterSize so that the four tiles form a cross
     * around the canvas centre.
     */
    private int fengLeftX;
    private int fengLeftY;
    private int fengBottomX;
    private int fengBottomY;
    private int fengRightY;
    private int fengRightX;
    private int fengTopX;
    private int fengTopY;
    /**
     * Anchor of the right-aligned feng quan text in drawBack: the right canvas edge, one line
     * below the top.
     */
    private int fengQuanLeft;
    private int fengQuanTop;
    public StartupThread startupThread;
    /**
     * True when the settings file could not be read at construction. initMenu then puts MENU_START
     * instead of MENU_CONTINUE in slot 0.
     */
    private boolean isFirstRun;
    /**
     * Cleared after the first page load in showUrl, whose WebViewClient loads that first page a
     * second time.
     */
    private boolean firstLoadWeb=true;
    private boolean loadAd;
    private Typeface mFace;

    public MahjongView mahjongView;
    /**
     * Set when loadState applies a settings file. When it stays false, run applies the default
     * sound setting itself.
     */
    private boolean isLoadStateFile;

    private AudioManager audioManager;
    private int trailCount=0;
    /**
     * Cleared through setValidFlag. The frame loop checks it every frame and calls safeExit when
     * it is false.
     */
    private boolean valid_flag=true;
    /**
     * The frame loop in run only runs while this is true. safeExit clears it.
     */
    public boolean running=false;
    /**
     * Null until the splash ends, so saveState and loadState do nothing before then.
     */
    private SaveThread saveThread=null;
    private boolean soundEnabled = DEFAULT_SOUND_ENABLED;
    public static final boolean DEFAULT_SOUND_ENABLED = true;
    private boolean vibrateEnabled = DEFAULT_VIBRATE_ENABLED;
    public static final boolean DEFAULT_VIBRATE_ENABLED = true;
    public static final boolean DEFAULT_PLAY_WITH_HEADER_ENABLED = true;
    public static final String SETTINGS_FILENAME = "settings.ini";
    public static final String SDCARD_MJ = "/sdcard/mj";
    private boolean playWithHeaderEnabled = DEFAULT_PLAY_WITH_HEADER_ENABLED;
    private int vibrateTime = DEFAULT_VIBRATE_TIME;
    /**
     * Scratch map that saveState clears and refills. The save thread receives a copy, so later
     * edits do not reach a save already queued. loadState also merges file properties into it.
     */
    private static final HashMap settings=new HashMap<Object, Object>();
    private Vibrator vibrator;
    /**
     * Time of the last state step. It is null until the first processGame call, which sets it, so
     * the first elapsed value is 0.
     */
    private Long lastChangeTime=null;
    /**
     * Written into the properties. Only safeExit sets it to true, just before its final save.
     */
    private boolean safeQuit=false;

    /**
     * Set at the end of initData. The splash loop in run waits for it.
     */
    public boolean startup=false;

    public MahjongEngine engine;
    private SurfaceHolder mSurfaceHolder;
    public Context mContext;
    private SoundThread soundThread;

    /**
     * Current state number that processGame and doDraw switch on: 1 menu, 2 shuffle, 3 deal, 4
     * arrange, 5 and 7 out, 6 choice, 8 get next, 9 chi pick, 11 gang pick, 12 result, 16 in-game
     * menu, as set by the changeStatusTo and process methods.
     */
    public int gameStatus;

    private boolean isMoveOverExitIcon=false;
    /**
     * buttonMoveover is the button index under the finger, drawn highlighted. buttonClick is the
     * index tapped and waiting for processChoice or processHu. -1 means none.
     */
    private int buttonMoveover=-1;
    private int buttonClick=-1;

    /**
     * Press flags shift button bitmaps down as feedback. Click flags are set on tap and consumed
     * by processChi or processGang. clearButtonStatus resets all of them.
     */
    private boolean pressOutButton=false;
    private boolean pressGang=false;
    private boolean pressCancel=false;
    private boolean pressChi=false;
    private boolean clickChiButton=false;
    private boolean clickGangButton=false;
    private boolean clickCancelButton=false;
    private boolean directionInc=true;
    /**
     * Set by setSurfaceSize. The splash loop in run also waits for it.
     */
    private boolean changedSize=false;

    /**
     * Records the holder and context and reads device facts. Resources, engine and layout wait for
     * run, because the canvas size is not known yet. The head thread is started here and given
     * this instance.
     */
    public MahjongThread(SurfaceHolder surfaceHolder, Context context,
                         MahjongView mahjongViewObj) {
        this.mahjongView = mahjongViewObj;
        // GET_INFO_ALL is passed as the thread's mode, and the thread starts at once.
        ChangeHeadThread changeHeadThread = new ChangeHeadThread(this, ChangeHeadThread.GET_INFO_ALL);
        changeHeadThread.start();
        mSurfaceHolder = surfaceHolder;
        mContext = context;
        gameStatus = 0;
        Random rand = new Random();
        sessionId = String.valueOf(rand.nextLong());
        setMenuAdString();
        try {
            // A missing or unreadable settings file marks a first run. If the check throws,
            // isFirstRun stays false.
            isFirstRun=!mContext.getFileStreamPath(SETTINGS_FILENAME).canRead();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float den=dm.density;
        // A density of 0 or below keeps the 50 px default; density 1.5 gives 75.
        if (den > 0.0F) {
            AD_HEIGHT = (int) (INIT_AD_HEIGHT * den);
        }
        Utils.debug_log("get height", "density:" + den + " height:" + AD_HEIGHT);
    }

    public static final int DEFAULT_VIBRATE_TIME = 500;

    private static final String HELP_URL = "http://www.help-site.example/help00.html";

    /**
     * Synchronized. The frame loop reads valid_flag once per frame and leaves through safeExit
     * when it is false.
     */
    public synchronized void setValidFlag(boolean validFlag) {
        try {
            valid_flag = validFlag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the resource pool, since initButton, Fan.initFanName and the engine all read resPool.
     * The engine must exist before initMenu and initPai. startup is set last, so the splash loop
     * in run only ends after every step has succeeded; an exception leaves startup false.
     */
    public void initData() throws Exception {
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        initButton();
        Fan.initFanName(resPool);
        engine = new MahjongEngine();
        engine.startEngine(resPool);
        initMenu();
        initPai();
        initHead();
        // Menu rectangles need a known canvas. run calls changeMenuSize again after the splash in
        // any case.
        if (mCanvasWidth > 0 && mCanvasHeight > 0) {
            changeMenuSize();
        }
        startup = true;
    }

    /**
     * Checks the app's private file of that name. A missing file counts as not readable.
     */
    private boolean isReadable(String filename) {
        File f = mContext.getFileStreamPath(filename);
        Utils.debug_log("check read", "f:" + f.getAbsolutePath());
        return f.canRead();
    }

    // regenerate all head/body images when any saved file is missing
    private void initHead() {
        try {
            // Checks head0 to head3 and body0 to body3 and stops at the first missing file. For
            // example, a missing body2.jpg ends the loop at i = 2, and all four pairs are
            // rewritten, including files that did exist.
            boolean foundAll = true;
            for (int i = 0; i < 4; i++) {
                String filename = "head" + i + ".jpg";
                if (!isReadable(filename)) {
                    Utils.debug_log("is not readable", "filename:" + filename);
                    foundAll = false;
                    break;
                }
                filename = "body" + i + ".jpg";
                if (!isReadable(filename)) {
                    Utils.debug_log("is not readable", "filename:" + filename);
                    foundAll = false;
                    break;
                }
            }
            if (!foundAll) {
                resetAllHeadBody(headCache, bodyCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the pairs in index order 0 to 3. A failure at index i stops there, leaves the
     * earlier pairs already rewritten, and propagates to the caller.
     */
    public void resetAllHeadBody(HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache)
            throws Exception {
        for (int i = 0; i < 4; i++) {
            writeHeadBody(i, headCache, bodyCache);
        }
    }

    // only replaces entries that are already cached
    public void replaceHeadBodyCache(HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache) {
        // Both maps must be non-empty, otherwise nothing is replaced. The swap runs under the
        // holder lock, so a frame never draws a mix of old and new pictures.
        if (!headCache.isEmpty() && !bodyCache.isEmpty()) {
            synchronized (mSurfaceHolder) {
                for (Map.Entry<Integer, Bitmap> entry : headCache.entrySet()) {
                    if (this.headCache.containsKey(entry.getKey())) {
                        this.headCache.put(entry.getKey(), entry.getValue());
                    }
                }
                for (Map.Entry<Integer, Bitmap> entry : bodyCache.entrySet()) {
                    if (this.bodyCache.containsKey(entry.getKey())) {
                        this.bodyCache.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Looks in the cache first, then in the saved head file. Any failure opening the file falls
     * back to the bundled drawable scaled to the design head size. The fallback is cached too, so
     * later frames do not retry the file.
     */
    private Bitmap readHead(int i) {
        Bitmap rlt = headCache.get(i);
        if (rlt == null) {
            String filename = "head" + i + ".jpg";
            try {
                FileInputStream in = mContext.openFileInput(filename);
                Bitmap bm = BitmapFactory.decodeStream(in);
                headCache.put(i, bm);
                rlt = bm;
            } catch (Exception e) {
                rlt = resPool.getScaleBitmapById(getHeadResIdByIndex(i), ResourcePool.DESIGN_HEAD_WIDTH, ResourcePool.DESIGN_HEAD_HEIGHT);
                headCache.put(i, rlt);
                e.printStackTrace();
            }
        }
        return rlt;
    }

    /**
     * Same three-step lookup as readHead, for the body file, falling back to the bundled body
     * drawable at the design body size.
     */
    private Bitmap readBody(int i) {
        Bitmap rlt = bodyCache.get(i);
        if (rlt == null) {
            String filename = "body" + i + ".jpg";
            try {
                FileInputStream in = mContext.openFileInput(filename);
                Bitmap bm = BitmapFactory.decodeStream(in);
                bodyCache.put(i, bm);
                rlt = bm;
            } catch (Exception e) {
                rlt = resPool.getScaleBitmapById(getBodyResIdByIndex(i), ResourcePool.DESIGN_BODY_WIDTH, ResourcePool.DESIGN_BODY_HEIGHT);
                bodyCache.put(i, rlt);
                e.printStackTrace();
            }
        }
        return rlt;
    }

    /**
     * Indices 1 to 3 map to head2 to head4. Index 0 and any other value give head1.
     */
    private int getHeadResIdByIndex(int i) {
        int resId = R.drawable.head1;
        switch (i) {
            case 1:
                resId = R.drawable.head2;
                break;
            case 2:
                resId = R.drawable.head3;
                break;
            case 3:
                resId = R.drawable.head4;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Same mapping for bodies: 1 to 3 give body2 to body4, anything else body1.
     */
    private int getBodyResIdByIndex(int i) {
        int resId = R.drawable.body1;
        switch (i) {
            case 1:
                resId = R.drawable.body2;
                break;
            case 2:
                resId = R.drawable.body3;
                break;
            case 3:
                resId = R.drawable.body4;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Decodes the bundled drawable, scales it to the design size, caches it in the given map and
     * writes it as JPEG at quality 70 to a private file, the head first and then the body. The
     * cache is updated before the write, so a failed write still leaves the picture usable in
     * memory.
     */
    private void writeHeadBody(int i, HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache)
            throws IOException {
        String filename = "head" + i + ".jpg";
        FileOutputStream outStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        Bitmap tmp = BitmapFactory.decodeResource(mContext.getResources(), getHeadResIdByIndex(i));
        Bitmap headBm = Utils.createScaledBitmap(tmp, ResourcePool.DESIGN_HEAD_WIDTH, ResourcePool.DESIGN_HEAD_HEIGHT, true);
        headCache.put(i, headBm);
        headBm.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
        outStream.close();
        filename = "body" + i + ".jpg";
        outStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        Bitmap bodyBm = Utils.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                getBodyResIdByIndex(i)), ResourcePool.DESIGN_BODY_WIDTH, ResourcePool.DESIGN_BODY_HEIGHT, true);
        bodyCache.put(i, bodyBm);
        bodyBm.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
        outStream.close();
    }

	/**
	 * Builds the label, availability and rectangle for every button index. It reads resPool and
	 * mCanvasWidth, so it must run after run has set both. Rectangles 0 to 4, laid out here as a
	 * horizontal row, are later moved into a column by calcFloatRect.
	 */
	private void initButton() {
		// Starts with no hover, no click and no pressed flags.
		clearButtonStatus();

		// Unscaled, matching the pause bitmap that drawExitButton draws at (0, 0).
		EXIT_RECT = Utils.newRect(0, 0, 50, 50);

		String cont = resPool.getStringById(R.string.btncontinue);
		String chi = resPool.getStringById(R.string.chi);
		String pong = resPool.getStringById(R.string.pong);
		String gang = resPool.getStringById(R.string.gang);
		String hu = resPool.getStringById(R.string.hu);

		// Indices follow the order used everywhere else: 0 chi, 1 pong, 2 gang, 3 hu, 5 continue.
		// Indices 9 and 11 reuse the chi and gang labels for the pick screens.
		BUTTON_TEXT.put(5, cont);
		BUTTON_TEXT.put(0, chi);
		BUTTON_TEXT.put(1, pong);
		BUTTON_TEXT.put(2, gang);
		BUTTON_TEXT.put(3, hu);
		
		BUTTON_TEXT.put(9, chi);
		BUTTON_TEXT.put(11, gang);

		BUTTON_TEXT.put(4, resPool.getStringById(R.string.ignore));
		BUTTON_TEXT.put(10, resPool.getStringById(R.string.out));
		
		BUTTON_TEXT.put(12, resPool.getStringById(R.string.btnshare));

		// Every button starts disabled. resetButtonStatus, generateChiRect and generateGangRect
		// enable buttons when a hint appears.
		BUTTON_AVAILABLE.put(0, false);
		BUTTON_AVAILABLE.put(1, false);
		BUTTON_AVAILABLE.put(2, false);
		BUTTON_AVAILABLE.put(3, false);
		BUTTON_AVAILABLE.put(4, false);
		BUTTON_AVAILABLE.put(5, false);
		BUTTON_AVAILABLE.put(9, false);
		BUTTON_AVAILABLE.put(11, false);
		BUTTON_AVAILABLE.put(10, false);
		BUTTON_AVAILABLE.put(12, false);

		Paint p = new Paint();
		p.setColor(0xFFF9E2B0);
		p.setTypeface(mFace);
		p.setAntiAlias(true);
		p.setTextSize(Utils.getScaledFontSize(25));
		p.setTextAlign(Align.LEFT);
		int i = (int) p.measureText(cont);
		
		// The continue and share buttons use live-scaled positions and the big button size, which
		// is the size drawBigButton draws.
		Rect rect = Utils.newRectWithScale(Utils.getScaledLiveWidth(CONTINUE_BTN_LEFT), Utils.getScaledLiveHeight(CONTINUE_BTN_TOP), ResourcePool.BTN_BIG_WIDTH, ResourcePool.BTN_BIG_HEIGHT);
		BUTTON_RECT.put(5, rect);
		
		rect = Utils.newRectWithScale(Utils.getScaledLiveWidth(SHARE_BTN_LEFT), Utils.getScaledLiveHeight(SHARE_BTN_TOP), ResourcePool.BTN_BIG_WIDTH, ResourcePool.BTN_BIG_HEIGHT);
		BUTTON_RECT.put(12, rect);
		
		p.setTextAlign(Align.LEFT);
		p.setTextSize(Utils.getScaledFontSize(30));
		p.setAntiAlias(true);
		p.setTypeface(mFace);
		
		// re size the choice dialog
		CHOICE_BOX_WIDTH = (int)(p.measureText(pong) + p.measureText(chi) + p.measureText(gang) 
				+ p.measureText(hu) + p.measureText(ResourcePool.BTN_CLOSE) + 90f);
		// The box width is the sum of the five labels measured at the 30 px choice font, plus 90
		// px of padding. The left edge centres the box: a 480 px canvas and a 300 px box give a
		// left edge of 90.
		CHOICE_BOX_LEFT = (mCanvasWidth - CHOICE_BOX_WIDTH) / 2;
		
		// Each button starts 5 px after the running x, and the next one begins 15 scaled px plus
		// the label width later. Example with left 90, scale 1 and a 30 px chi label: i starts at
		// 95, chi gets x 100, and pong starts at 145.
		i = CHOICE_BOX_LEFT;
		i = i + Utils.getScaledWidth(5);
		
		int w = (int) p.measureText(chi);

		BUTTON_RECT.put(0, Utils
				.newRectWithScale(i + 5, CHOICE_BOX_TOP, w + 5, CHOICE_BOX_HEIGHT));
		i = i + Utils.getScaledWidth(15) + w;
		
		w = (int) p.measureText(pong);
		BUTTON_RECT.put(1, Utils
				.newRectWithScale(i + 5, CHOICE_BOX_TOP, w + 5, CHOICE_BOX_HEIGHT));
		i = i + Utils.getScaledWidth(15) + w;
		
		w = (int) p.measureText(gang);
		BUTTON_RECT.put(2, Utils
				.newRectWithScale(i + 5, CHOICE_BOX_TOP, w + 5, CHOICE_BOX_HEIGHT));
		i = i + Utils.getScaledWidth(15) + w;
		
		w = (int) p.measureText(hu);
		BUTTON_RECT.put(3, Utils
				.newRectWithScale(i + 5, CHOICE_BOX_TOP, w + 5, CHOICE_BOX_HEIGHT));
		
		i = i + Utils.getScaledWidth(15) + w;
		// The ignore button sits directly after hu, 2 px lower and 30 design px wide.
		BUTTON_RECT.put(4, Utils
				.newRectWithScale(i, CHOICE_BOX_TOP + 2, 30, CHOICE_BOX_HEIGHT - 2));

		// ready on table collision rects
		BUTTON_RECT.put(9, new Rect());
		BUTTON_RECT.put(11, new Rect());
		
		// Button bitmaps are built last, after the labels and rectangles exist.
		resPool.createButtonBitmaps();
	}

	/**
	 * Loads the custom typeface only when Utils.isCustomFonts is true; otherwise mFace stays null
	 * and paints use the default typeface. Also fills ResourcePool's shared strings, which
	 * changeCenterSize measures, so this must run before layout.
	 */
	private void initText() {
		if (Utils.isCustomFonts()) {
			mFace = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/smallfonts.ttf");
		}
		
		ResourcePool.ZHUANG = resPool.getStringById(R.string.zhuang);
		ResourcePool.ZHUANG_ABBR = resPool.getStringById(R.string.zhuang_abbr);
		ResourcePool.STR_FAN = resPool.getStringById(R.string.fan);
	}

	/**
	 * The item order fixes the layout. changeMenuSize puts the first four items in the left column
	 * and the last four in the right, and addContinueMenu later swaps only slot 0.
	 */
	private void initMenu() throws Exception {

		menuSize = 8;
		menus = new ArrayList<MainMenuItem>(menuSize);

		// Slot 0 is MENU_START on a first run and MENU_CONTINUE otherwise.
		if (isFirstRun) {
			menus.add(new MainMenuItem(MENU_START, resPool
					.getStringById(R.string.startgame)));
		} else {
			menus.add(new MainMenuItem(MENU_CONTINUE, resPool
					.getStringById(R.string.continuegame)));
		}
		menus.add(new MainMenuItem(MENU_RESET, resPool
				.getStringById(R.string.resetgame)));

		menus.add(new MainMenuItem(MENU_CLEAR_SCORE, resPool
				.getStringById(R.string.clearscore)));

		menus.add(new MainMenuItem(MENU_CHANGE_HEAD, resPool
				.getStringById(R.string.change_head)));
		menus.add(new MainMenuItem(MENU_AD, MENU_AD_TEXT));
		

		menus.add(new MainMenuItem(MENU_SETTING, resPool
				.getStringById(R.string.settings)));

		menus.add(new MainMenuItem(MENU_HELP, resPool
				.getStringById(R.string.help)));

		menus.add(new MainMenuItem(MENU_EXIT, resPool
				.getStringById(R.string.exit)));
	}

	/**
	 * Traditional Chinese is tested before plain Chinese so that the broader check does not catch
	 * it. An empty choice keeps the previous label.
	 */
	public static void setMenuAdString() {
		String at = "";
		if(Utils.isJa()) {
			at = AD_JA;
		} else if(Utils.isZhTw()) {
			at = AD_ZH_TW;
		} else if(Utils.isZh()) {
			at = AD_ZH_CN;
		}else {
			at = AD_EN;
		}
		
		if (Utils.isNotEmpty(at)) {
			MENU_AD_TEXT = at;
		}
	}

	public void setMenuAdTextToMenuItem() {
		Utils.debug_log("setMenuAdTextToMenuItem", "start set menu ad text");
		setMenuAdString();
		Utils.debug_log("setMenuAdTextToMenuItem", "set menu ad text:" + MENU_AD_TEXT);
		
		// Does nothing until initMenu has built the list.
		if (this.menus != null) {
			// Only the first MENU_AD item is updated.
			for (MainMenuItem item: this.menus) {
				if (item.menuId == MENU_AD) {
					item.text = MENU_AD_TEXT;
					Utils.debug_log("setMenuAdTextToMenuItem", "found menu item ");
					break;
				}
			}
		}
	}

	/**
	 * Runs after the engine exists. For every tile index 0 to MAX_PAI_SIZE - 1 it attaches three
	 * bitmaps and a sound id from resPool to the engine's PaiInfo, and clears the scrolling flag
	 * so that no tile starts selected.
	 */
	private void initPai() throws Exception {
		Utils.debug_log("initPai", "start...........");
		PaiInfo p = null;
		// Each bitmap result must hold at least three bitmaps.
		for (int i = 0; i < MahjongEngine.MAX_PAI_SIZE; i++) {
			p = engine.pai[i];
			p.scrolling = false;
			
			Bitmap[] result = resPool.getMahjonggBitmapById(i);
			Bitmap bmFrontBig = result[0];
			Bitmap bmFrontDownBig = result[1];
			Bitmap bmFrontRightBig = result[2];
			
			int soundId = resPool.getMahjonggSoundIdById(i);
			p.setPaiMedia(bmFrontBig, bmFrontDownBig, bmFrontRightBig, soundId);
		}
		
		Utils.debug_log("initPai", "end...........");
	}

	public void setRunning(boolean b) {
		running = b;
	}

	/**
	 * Ignores its parameters and reads the static canvas size. Example: an 800 by 430 canvas gives
	 * a width rate of 1.667 and a height rate of 1.344; LIVE_RATE becomes 1.344, which is below
	 * the 1.7 cap, and every rate is set to it. A 1280 by 670 canvas gives a live rate of 2.094,
	 * which is capped to 1.7 while LIVE_RATE keeps 2.094.
	 */
	public void setSurfaceSize(int width, int height) {
		Utils.debug_log("setSurfaceSize", "startup:" + startup + " width:"
				+ width + " height:" + height);		
		WIDTH_RATE = mCanvasWidth / (float) designCanvasWidth;
		HEIGHT_RATE = mCanvasHeight / (float) designCanvasHeight;
		LIVE_RATE = Math.min(WIDTH_RATE, HEIGHT_RATE);
		WIDTH_RATE = Math.min(MAX_RATE, LIVE_RATE);
		FONT_RATE = WIDTH_RATE;
		HEIGHT_RATE = WIDTH_RATE;
		NEED_SCALE = !(WIDTH_RATE == 1.0f);
		Utils.debug_log("scale flag", "NEED_SCALE:" + NEED_SCALE + " WIDTH_RATE:" + WIDTH_RATE + " HEIGHT_RATE:" + HEIGHT_RATE);
		// Releases the splash loop in run, which also waits for startup and for two seconds to
		// pass.
		changedSize = true;
	}	

	/**
	 * Derives the centre layout from the current canvas size using unscaled 50 px tiles. On a 480
	 * by 270 canvas the point faces sit at (215, 122), the top and bottom feng tiles at (215, 60)
	 * and (215, 160), and the left and right ones at (165, 110) and (265, 110), so the four form a
	 * cross with tiles 100 px apart. Needs initPaint and initText to have run.
	 */
	private void changeCenterSize() {
		// center size position
		centerTop = (mCanvasHeight - 25) / 2;
		centerLeft = (mCanvasWidth - 50) / 2;

		fengTopY = (mCanvasHeight - 50 - 100) / 2;
		fengTopX = (mCanvasWidth - 50) / 2;
		zhuangTopY = fengTopY - 5;
		zhuangTopX = fengTopX + 11;

		fengBottomY = fengTopY + 50 + 50;
		fengBottomX = (mCanvasWidth - 50) / 2;
		zhuangBottomY = fengBottomY + 50 + 16;
		zhuangBottomX = fengBottomX + 11;

		fengLeftY = (mCanvasHeight - 50) / 2;
		fengLeftX = (mCanvasWidth - 50 - 100) / 2;
		zhuangLeftY = fengLeftY + 19;

		fengRightY = (mCanvasHeight - 50) / 2;
		fengRightX = fengLeftX + 50 + 50;

		// Sound toggle box: a 64 px square whose top is 18 px above the bottom of the top feng
		// tile and whose left edge is 13 px right of it. With the example above it spans (278, 42)
		// to (342, 106).
		SOUND_TURN_RECT.top = fengTopY + 50 - 68;
		SOUND_TURN_RECT.left = fengTopX + 50 + 13;
		SOUND_TURN_RECT.bottom = SOUND_TURN_RECT.top + 64;
		SOUND_TURN_RECT.right = SOUND_TURN_RECT.left + 64;

		zhuangPaint = new Paint();
		zhuangPaint.setAntiAlias(true);
		zhuangPaint.setTextSize(Utils.getScaledFontSize(18));
		zhuangPaint.setShadowLayer(1, 2, 2, Color.DKGRAY);
		zhuangPaint.setColor(Color.RED);
		zhuangPaint.setTypeface(mFace);
		zhuangPaint.setTextAlign(Align.CENTER);

		fanPaint = new Paint();
		fanPaint.setAntiAlias(true);
		fanPaint.setTextSize(Utils.getScaledFontSize(16));
		fanPaint.setShadowLayer(1, 2, 2, Color.DKGRAY);
		fanPaint.setColor(Color.RED);
		fanPaint.setTypeface(mFace);
		fanPaint.setTextAlign(Align.LEFT);		
		
		// The zhuang label is centre-aligned, so its anchor sits half the label width outside the
		// left and right feng tiles.
		int zhuangWidth = (int) zhuangPaint.measureText(ResourcePool.ZHUANG);
		zhuangLeftX = fengLeftX - zhuangWidth / 2 - 1;
		zhuangRightY = fengRightY + 19;
		zhuangRightX = fengRightX + 50 + zhuangWidth / 2 + 1;

		// With the width forced to 0, the right-aligned feng quan text ends at the canvas's right
		// edge, one line height plus 5 px below the top.
		fengQuanTop = (int) (normalFontPaint.getTextSize() + 5);
		FENG_QUAN_WIDTH = 0;
		fengQuanLeft = mCanvasWidth - FENG_QUAN_WIDTH;

		arrowLeft = (mCanvasWidth - PaiInfo.BITMAP_ARROW_WIDTH) / 2;
		arrowTop = (mCanvasHeight - PaiInfo.BITMAP_ARROW_HEIGHT) / 2;

		// position of the ready on table pai
		READY_LEFT_DIST_FOR_HEIGHT = Utils.getScaledHeight(READY_LEFT_DIST_FOR_HEIGHT);
		READY_LEFT_START_LEFT = Utils.getScaledHeight(READY_LEFT_START_LEFT);

		READY_TOP_START_TOP = Utils.getScaledHeight(READY_TOP_START_TOP);
		// Centres a row of MAX_PAI_SIZE_LINE / 2 stacks of the top wall bitmap. The bottom wall
		// uses the same left edge.
		READY_TOP_START_LEFT = (int)((mCanvasWidth - PaiInfo.BITMAP_READYTOP_WIDTH * MahjongEngine.MAX_PAI_SIZE_LINE / 2f) / 2f);
		READY_BOTTOM_HEIGHT_DIST = Utils.getScaledHeight(READY_BOTTOM_HEIGHT_DIST);
		READY_BOTTOM_START_LEFT = READY_TOP_START_LEFT;
		
		final int maxPaiLine = 17;
		// Centres 17 stacks vertically. With a 10 px step on a 270 px canvas the first stack is at
		// (270 - 170) / 2 = 50. The right wall uses the same top.
		READY_LEFT_START_TOP = (mCanvasHeight - READY_LEFT_DIST_FOR_HEIGHT * maxPaiLine) / 2;
		READY_RIGHT_START_TOP = READY_LEFT_START_TOP;
	}

	/**
	 * Creates the shared paints once, with scaled font sizes. changeCenterSize reads
	 * normalFontPaint's text size, so this must run first.
	 */
	private void initPaint() {
		
		normalFontPaint = new Paint();
		normalFontPaint.setAntiAlias(true);
		normalFontPaint.setTextSize(Utils.getScaledFontSize(25));
		normalFontPaint.setShadowLayer(2, 2, 2, Color.DKGRAY);
		normalFontPaint.setColor(Color.WHITE);
		normalFontPaint.setTypeface(mFace);

		smallFontPaint = new Paint();
		smallFontPaint.setAntiAlias(true);
		smallFontPaint.setTextSize(Utils.getScaledFontSize(15));
		smallFontPaint.setColor(Color.WHITE);
		smallFontPaint.setTypeface(mFace);

		blackMaskPaint = new Paint();
		blackMaskPaint.setColor(Color.BLACK);
		blackMaskPaint.setAlpha(200);

		maskPaint = new Paint();
		maskPaint.setColor(Color.DKGRAY);
		maskPaint.setAlpha(160);

		hintPaint = new Paint();
		hintPaint.setColor(Color.LTGRAY);
		hintPaint.setAntiAlias(true);
		hintPaint.setTextSize(Utils.getScaledFontSize(30));
		hintPaint.setShadowLayer(3, 1, 1, Color.WHITE);

		splashPaint = new Paint();
		splashPaint.setAntiAlias(true);
		splashPaint.setColor(Color.WHITE);
		splashPaint.setTextSize(Utils.getScaledFontSize(30));
		splashPaint.setTextAlign(Align.LEFT);
		splashPaint.setTypeface(mFace);

		chiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		chiPaint.setColor(0xFF2981E3);
		chiPaint.setTextSize(Utils.getScaledFontSize(FONT_SIZE_CHI_BUTTON));
		chiPaint.setTextAlign(Align.LEFT);
		chiPaint.setTypeface(mFace);

		outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outPaint.setFakeBoldText(true);
		outPaint.setTextAlign(Align.LEFT);
		outPaint.setTextSize(Utils.getScaledFontSize(25));
		outPaint.setTypeface(mFace);
		outPaint.setFakeBoldText(true);
		outPaint.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
		outPaint.setColor(0xFF2981E3);

		cancelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cancelPaint.setTextAlign(Align.LEFT);
		cancelPaint.setTextSize(Utils.getScaledFontSize(20));
		cancelPaint.setTypeface(mFace);
		cancelPaint.setFakeBoldText(true);
		cancelPaint.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
		cancelPaint.setColor(0xFF2981E3);

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Raises contrast by 0.3 for highlighted tiles such as the current selection and the last
		// discard.
		highlightPaint.setColorFilter(setContrast(.3f));

		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns this into a grey-scale filter.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		grayPaint.setColorFilter(f);
		
		redRectPaint = new Paint();
		redRectPaint.setStyle(Paint.Style.STROKE);
		redRectPaint.setColor(Color.RED);

		floatPaint = new Paint();
		huPaint = new Paint();
		
		freePaint = new Paint();
		freePaint.setFakeBoldText(true);
		freePaint.setTextSize(Utils.getScaledFontSize(25));
		freePaint.setColor(Color.RED);
		freePaint.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
		
		backPaint = new Paint();
		backPaint.setColor(0xFF72583F);
	}

	/**
	 * Re-lays out a single seat after a draw or discard, using the human layout for engine.me and
	 * the opponent layout for the others.
	 */
	private void changePaiOnHandSizeFor(int loc) {
		Player player = engine.players[loc];
		if (player.isMe) {
			changePaiOnHandForMe();
		} else {
			changePaiOnHand(player);
		}
	}

	/**
	 * Full relayout after the deal, after arranging, or after loading a saved state: hand
	 * rectangles for every seat, the start of each seat's discards, the hu anchors, the enlarged
	 * last-discard positions and the action-menu anchors. It ends with calcFloatRect, which needs
	 * the button rectangles from initButton.
	 */
	private void changePaiSize() {
		if (engine.me != null) {
			changePaiOnHandForMe();
		}

		Player player;
		int left, top;
		int x, y;
		int[] xy;
		int playerSize = engine.playerSize;
		for (int i = 0; i < playerSize; i++) {
			player = engine.players[i];
			// Resets the discard cursor to the first slot before calcPaiXYOnTable places the
			// existing discards.
			xy = getFirstPaiOnTable(i);
			player.firstPaiOnTableLeft = xy[0];
			player.firstPaiOnTableTop = xy[1];
			player.lastPaiOnTableLeft = player.firstPaiOnTableLeft;
			player.lastPaiOnTableTop = player.firstPaiOnTableTop;
			player.calcPaiXYOnTable();

			x = 0;
			y = 0;
			switch (player.location) {
			case MahjongEngine.LOC_BOTTOM:
				x = BOTTOM_HU_X;
				y = BOTTOM_HU_Y;
				break;

			case MahjongEngine.LOC_LEFT:
				x = LEFT_HU_X;
				y = LEFT_HU_Y;
				break;

			case MahjongEngine.LOC_TOP:
				x = TOP_HU_X;
				y = TOP_HU_Y;
				break;

			case MahjongEngine.LOC_RIGHT:
				x = RIGHT_HU_X;
				y = RIGHT_HU_Y;
				break;

			default:
				break;
			}

			player.huX = x;
			player.huY = y;

			// The human seat was already laid out before this loop.
			if (!player.isMe) {
				changePaiOnHand(player);
			}
		}
		
		left = Utils.getScaledWidth(OUTPAI_TOP_LEFT);
		top = Utils.getScaledHeight(OUTPAI_TOP_TOP);
		topRectForOutPai = Utils.newRect(left, top, PaiInfo.BIG_WIDTH, PaiInfo.BIG_HEIGHT);
		
		left = mCanvasWidth - Utils.getScaledWidth(OUTPAI_BOTTOM_LEFT_DIST);
		top = mCanvasHeight - Utils.getScaledHeight(OUTPAI_BOTTOM_TOP_DIST);
		bottomRectForOutPai = Utils.newRect(left, top, PaiInfo.BIG_WIDTH, PaiInfo.BIG_HEIGHT);
		
		left = Utils.getScaledWidth(OUTPAI_LEFT_LEFT);
		top = Utils.getScaledHeight(OUTPAI_LEFT_TOP);
		leftRectForOutPai = Utils.newRect(left, top, PaiInfo.BIG_WIDTH, PaiInfo.BIG_HEIGHT);
		
		left = mCanvasWidth - Utils.getScaledWidth(OUTPAI_RIGHT_LEFT_DIST);
		top = mCanvasHeight - Utils.getScaledHeight(OUTPAI_RIGHT_TOP_DIST);
		rightRectForOutPai = Utils.newRect(left, top, PaiInfo.BIG_WIDTH, PaiInfo.BIG_HEIGHT);
		
		// Action-menu anchors sit just right of the enlarged discard. The left and top boxes are
		// 178 design px wide (10 × 17 + 8) and 200 high; the right box is 120 wide.
		topRectForFloat = Utils.newRectWithScale(Utils.getScaledWidth(OUTPAI_TOP_LEFT) + Utils.getScaledWidth(PaiInfo.BIG_WIDTH), Utils.getScaledHeight(OUTPAI_TOP_TOP), 10 * 17 + 8, 200);
		
		leftRectForFloat = Utils.newRectWithScale(Utils.getScaledWidth(OUTPAI_LEFT_LEFT) + Utils.getScaledWidth(PaiInfo.BIG_WIDTH), Utils.getScaledHeight(OUTPAI_LEFT_TOP), 10 * 17 + 8, 200);
		
		rightRectForFloat = Utils.newRectWithScale(mCanvasWidth - Utils.getScaledWidth(240), mCanvasHeight - Utils.getScaledHeight(OUTPAI_RIGHT_TOP_DIST), 8 * 15, 200);

		// The bottom seat reuses the left seat's Rect object, so after a discard by the human seat
		// the action menu appears at the left anchor.
		bottomRectForFloat = leftRectForFloat;
		
		calcFloatRect();
	}

    /**
     * putDownPai uses this at the result screen for the top and right seats, laying their hands
     * out face up after the melds. outLen counts non-null entries in paiOutHand and
     * paiGangInvisible, so the hand starts after them. For the top seat with 3 meld tiles, the
     * first hand tile sits at left plus 3 tile widths. Other seats fall through the switch and
     * keep their rectangles.
     */
    private void changePaiOnHandForDown(Player player) {
        ArrayList<PaiInfo> paiInHand = player.paiInHand;

        int paiSize = paiInHand.size();

        int outLen = 0;
        for (PaiInfo p : player.paiOutHand) {
            if (p != null) outLen++;
        }
        for (PaiInfo p : player.paiGangInvisible) {
            if (p != null) outLen++;
        }

        for (int j = 0; j < paiSize; j++) {
            PaiInfo p = paiInHand.get(j);
            Rect bmRect = p.currentRect;
            switch (player.location) {
                case MahjongEngine.LOC_TOP:
                    // Top-seat tiles are placed 6 scaled px narrower than the bitmap, so
                    // neighbours overlap.
                    int bmWidth = PaiInfo.BITMAP_TOPBACK_WIDTH - Utils.getScaledWidth(6);
                    int bmHeight = PaiInfo.BITMAP_TOPBACK_HEIGHT;

                    // When melds are present, the row moves right by a further 2 px per meld tile
                    // plus 5 scaled px.
                    int left = Utils.getScaledWidth(100);
                    // if has any pai out, need leave space
                    if (outLen > 0) left += outLen * 2 + Utils.getScaledWidth(5);

                    int x = left + (outLen + j) * bmWidth;
                    int y = Utils.getScaledHeight(2);
                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;
                    break;
                case MahjongEngine.LOC_RIGHT:
                    bmWidth = PaiInfo.BITMAP_RIGHT_WIDTH;
                    bmHeight = PaiInfo.BITMAP_RIGHT_HEIGHT;

                    x = mCanvasWidth - bmWidth - Utils.getScaledWidth(6);

                    // Right-seat version: the column moves by 2 px per meld tile minus 3 scaled
                    // px, then steps 13 scaled px down per tile.
                    int top = Utils.getScaledHeight(45);
                    // if has any pai out, need leave space
                    if (outLen > 0) top += outLen * 2 - Utils.getScaledHeight(3);

                    y = top + (outLen + j) * Utils.getScaledHeight(13);
                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;
            }
            if (bmRect != null) {
                p.origRect = new Rect(bmRect);
            }
        }
    }

    /**
     * Lays out an opponent seat along its edge: melds first, then concealed gang tiles, then the
     * hand. Each null entry in a list leaves a 2 px gap between groups. Left and right seats run
     * downward in 13 scaled px steps and the top seat runs rightward. It finishes by having the
     * player recalculate its discard positions.
     */
    private void changePaiOnHand(Player player) {
        int leftHeight = Utils.getScaledHeight(13);
        int x = 0, y = 0;
        switch (player.location) {
            case MahjongEngine.LOC_LEFT:
                x = Utils.getScaledWidth(2);
                // Centres a column as long as a full hand would be.
                y = (mCanvasHeight - leftHeight * MahjongEngine.MAX_COUNT_PAI_IN_HAND) / 2;
                break;
            case MahjongEngine.LOC_TOP:
                // The top seat centres a row of back bitmaps as long as a full hand.
                x = (mCanvasWidth - PaiInfo.BITMAP_TOPBACK_WIDTH * MahjongEngine.MAX_COUNT_PAI_IN_HAND) / 2;
                y = Utils.getScaledHeight(2);
                break;
            case MahjongEngine.LOC_RIGHT:
                x = mCanvasWidth - Utils.getScaledWidth(22);
                y = (mCanvasHeight - leftHeight * MahjongEngine.MAX_COUNT_PAI_IN_HAND) / 2;
                break;
        }

        // this paint is for pai out hand
        ArrayList<PaiInfo> paiOutHand = player.paiOutHand;
        int size = paiOutHand.size();
        for (int i = 0; i < size; i++) {
            PaiInfo p = paiOutHand.get(i);
            if (p == null) {
                switch (player.location) {
                    case MahjongEngine.LOC_LEFT:
                        y += Utils.getScaledHeight(2);
                        break;
                    case MahjongEngine.LOC_TOP:
                        x += Utils.getScaledWidth(2);
                        break;
                    case MahjongEngine.LOC_RIGHT:
                        y += Utils.getScaledHeight(2);
                        break;
                }
                continue;
            }

            int bmWidth = 0;
            int bmHeight = 0;
            switch (player.location) {
                case MahjongEngine.LOC_LEFT:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
                case MahjongEngine.LOC_TOP:
                    bmWidth = 16;
                    bmHeight = 22;
                    break;
                case MahjongEngine.LOC_RIGHT:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
            }
            // Meld tiles use design sizes of 20 by 17 on the sides and 16 by 22 on top, scaled by
            // newRectWithScale.
            Rect bmRect = Utils.newRectWithScale(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            p.origRect = new Rect(bmRect);
            switch (player.location) {
                case MahjongEngine.LOC_LEFT:
                    y += leftHeight;
                    break;
                case MahjongEngine.LOC_TOP:
                    x += Utils.getScaledWidth(bmWidth);
                    break;
                case MahjongEngine.LOC_RIGHT:
                    y += leftHeight;
                    break;
            }
        }

        //this paint is for pai out to gang
        ArrayList<PaiInfo> paiGangInvisible = player.paiGangInvisible;
        int gangSize = paiGangInvisible.size();
        for (int i = 0; i < gangSize; i++) {
            PaiInfo p = paiGangInvisible.get(i);
            if (p == null) {
                switch (player.location) {
                    case MahjongEngine.LOC_LEFT:
                        y += Utils.getScaledHeight(2);
                        break;
                    case MahjongEngine.LOC_TOP:
                        x += Utils.getScaledWidth(2);
                        break;
                    case MahjongEngine.LOC_RIGHT:
                        y += Utils.getScaledHeight(2);
                        break;
                }
                continue;
            }

            int bmWidth = 0;
            int bmHeight = 0;
            switch (player.location) {
                case MahjongEngine.LOC_LEFT:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
                case MahjongEngine.LOC_TOP:
                    bmWidth = 16;
                    bmHeight = 22;
                    break;
                case MahjongEngine.LOC_RIGHT:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
            }
            Rect bmRect = Utils.newRectWithScale(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            p.origRect = new Rect(bmRect);
            switch (player.location) {
                case MahjongEngine.LOC_LEFT:
                    // Concealed gang tiles on the sides step only 10 scaled px, so they overlap
                    // more than meld tiles do.
                    y += Utils.getScaledHeight(10);
                    break;
                case MahjongEngine.LOC_TOP:
                    x += Utils.getScaledWidth(bmWidth);
                    break;
                case MahjongEngine.LOC_RIGHT:
                    y += Utils.getScaledHeight(10);
                    break;
            }
        }

        // Gap before the hand: side seats move up 5 scaled px when a concealed gang exists and
        // down 1 otherwise, and the top seat moves right 1.
        switch (player.location) {
            case MahjongEngine.LOC_LEFT:
            case MahjongEngine.LOC_RIGHT:
                // this paint is for pai in hand
                if (gangSize > 0) {
                    y -= Utils.getScaledHeight(5);
                } else {
                    y += Utils.getScaledHeight(1);
                }
                break;
            case MahjongEngine.LOC_TOP:
                x += Utils.getScaledWidth(1);
                break;
        }
        // The right seat's hand is placed in a fixed column whatever the meld x.
        if (player.location == MahjongEngine.LOC_RIGHT) {
            x = mCanvasWidth - Utils.getScaledWidth(PaiInfo.BITMAP_RIGHT_WIDTH + 2);
        }

        ArrayList<PaiInfo> paiInHand = player.paiInHand;
        int paiSize = paiInHand.size();
        for (int j = 0; j < paiSize; j++) {
            PaiInfo p = paiInHand.get(j);
            Rect bmRect = p.currentRect;
            switch (player.location) {
                case MahjongEngine.LOC_LEFT:
                    int bmWidth = PaiInfo.BITMAP_LEFT_WIDTH;
                    int bmHeight = PaiInfo.BITMAP_LEFT_HEIGHT;

                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;

                    y += leftHeight;
                    break;
                case MahjongEngine.LOC_TOP:
                    bmWidth = PaiInfo.BITMAP_TOPBACK_WIDTH;
                    bmHeight = PaiInfo.BITMAP_TOPBACK_HEIGHT;

                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;

                    x += bmWidth;
                    break;
                case MahjongEngine.LOC_RIGHT:
                    bmWidth = PaiInfo.BITMAP_RIGHT_WIDTH;
                    bmHeight = PaiInfo.BITMAP_RIGHT_HEIGHT;

                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;

                    y += leftHeight;
                    break;
            }
            if (bmRect != null) {
                p.origRect = new Rect(bmRect);
            }
        }

        // recalculate position of pais on table
        player.recalcPaiXYOnTable();
    }

    /**
     * Lays out the human seat along the bottom: meld and concealed gang tiles 25 scaled px apart,
     * then the hand at full front width. The starting x centres a row of MAX_COUNT_PAI_IN_HAND
     * tiles of the current front width. Each tile's origRect is copied so that resetPai and
     * findCurrentPai can restore positions after a tile pops up.
     */
    private void changePaiOnHandForMe() {
        Player player = engine.me;

        int frontWidth = getFrontWidth(player.paiInHand);
        int x = (mCanvasWidth - frontWidth * MahjongEngine.MAX_COUNT_PAI_IN_HAND - Utils.getScaledWidth(3)) / 2;
        int y = mCanvasHeight - Utils.getScaledHeight(49);

        // this paint is for pai out hand
        ArrayList<PaiInfo> paiOutHand = player.paiOutHand;
        int size = paiOutHand.size();
        for (int i = 0; i < size; i++) {
            PaiInfo p = paiOutHand.get(i);
            if (p == null) {
                x += Utils.getScaledWidth(2);
                continue;
            }

            // Meld rectangles are 26 wide but step 25, so neighbours overlap by one scaled pixel.
            int bmWidth = Utils.getScaledWidth(26);
            int bmHeight = Utils.getScaledHeight(35);
            Rect bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            p.origRect = new Rect(bmRect);

            x += Utils.getScaledWidth(25);
        }

        //this paint is for pai out to gang
        ArrayList<PaiInfo> paiGangInvisible = player.paiGangInvisible;
        int gangSize = paiGangInvisible.size();
        for (int i = 0; i < gangSize; i++) {
            PaiInfo p = paiGangInvisible.get(i);
            if (p == null) {
                x += Utils.getScaledWidth(2);
                continue;
            }

            int bmWidth = Utils.getScaledWidth(26);
            int bmHeight = Utils.getScaledHeight(35);
            Rect bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            p.origRect = new Rect(bmRect);

            x += Utils.getScaledWidth(25);
        }

        // this paint is for pai in hand
        if (x != 0) {
            // Leaves a 4 scaled px gap between the melds and the hand.
            x += Utils.getScaledWidth(4);
        }

        ArrayList<PaiInfo> paiInHand = player.paiInHand;
        int paiSize = paiInHand.size();

        // When the human player has just drawn, the last tile is the drawn one and gets an extra 3
        // scaled px gap.
        boolean isCurrentPlayer = player.equals(engine.lastGetNextPlayer);

        int lastPaiIndex = paiSize - 1;

        for (int i = 0; i < paiSize; i++) {
            PaiInfo p = paiInHand.get(i);

            if (i == lastPaiIndex && isCurrentPlayer) {
                x += Utils.getScaledWidth(3);
            }

            Bitmap bmFront = p.bmFront;
            // Hand tiles use the bitmap's own pixel size, with no further scaling.
            int bmWidth = bmFront.getWidth();
            int bmHeight = bmFront.getHeight();

            Rect currentRect = p.currentRect;
            Rect bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            p.origRect = new Rect(bmRect);

            x += bmWidth;
        }

        // recalculate position of pais on table
        player.recalcPaiXYOnTable();
    }

    /**
     * Uses the first in-hand tile's front bitmap width for every tile; returns
     * PaiInfo.NORMAL_WIDTH when the hand is empty.
     */
    private int getFrontWidth(ArrayList<PaiInfo> paiInHand) {
        int result = PaiInfo.NORMAL_WIDTH;
        int paiSize = paiInHand.size();
        if (paiSize > 0) {
            PaiInfo p = paiInHand.get(0);
            Bitmap bmFront = p.bmFront;
            result = bmFront.getWidth();
        }
        return result;
    }

    /**
     * get left & top pos for first pai
     */
    private int[] getFirstPaiOnTable(int loc) {
        // Top and right seats start from their far end. At 480 by 270 and scale 1 the starts are
        // bottom (108, 167), left (57, 58), top (372, 70) and right (395, 212).
        int[] result = new int[2];
        switch (loc) {
            case MahjongEngine.LOC_BOTTOM: // me
                result[0] = Utils.getScaledWidth(PAI_ON_TABLE_BOTTOM_X);
                result[1] = mCanvasHeight - Utils.getScaledHeight(PAI_ON_TABLE_BOTTOM_Y_DIST);
                break;
            case MahjongEngine.LOC_LEFT:
                result[0] = Utils.getScaledWidth(PAI_ON_TABLE_LEFT_X);
                result[1] = Utils.getScaledHeight(PAI_ON_TABLE_LEFT_Y);
                break;
            case MahjongEngine.LOC_TOP:
                int leftMax = mCanvasWidth - Utils.getScaledWidth(PAI_ON_TABLE_TOP_MIN_X);
                result[0] = leftMax;
                result[1] = Utils.getScaledHeight(PAI_ON_TABLE_TOP_Y);
                break;
            case MahjongEngine.LOC_RIGHT:
                result[0] = mCanvasWidth - Utils.getScaledWidth(PAI_ON_TABLE_RIGHT_X_DIST);

                int bottomMax = mCanvasHeight - Utils.getScaledHeight(PAI_ON_TABLE_RIGHT_MIN_Y) ;
                result[1] = bottomMax;
                break;
        }
        return result;
    }

    /**
     * Places the eight menu buttons in two centred columns of menuSize / 2 rows each. At scale 1
     * on a 480 by 270 canvas each button is 170 by 50, rows start at y 35 and step 50, the left
     * column starts at x 35 and the right column at 275. Existing Rects are updated in place, and
     * a new one is created only where an item has none.
     */
    private void changeMenuSize() {
        int wBm = Utils.getScaledWidth(MENU_ITEM_WIDTH);
        int hBm = Utils.getScaledHeight(MENU_ITEM_HEIGHT);

        int halfMenuSize = menuSize / 2;

        int startTop = (mCanvasHeight - hBm * halfMenuSize ) / 2;
        int startLeft = (mCanvasWidth / 2 - wBm) / 2;
        Utils.debug_log("changeMenuSize", "mCanvasHeight: " + mCanvasHeight + " mCanvasWidth:" + mCanvasWidth + " startTop:" + startTop + " startLeft:" + startLeft);
        for(int i = 0 ; i < halfMenuSize ; i ++) {
            MainMenuItem item = menus.get(i);
            Rect rectMenu = item.rectMenu;
            if(rectMenu == null) {
                rectMenu = new Rect();
            }

            rectMenu.left = startLeft;
            rectMenu.top = i * hBm + startTop;
            rectMenu.right = rectMenu.left + wBm;
            rectMenu.bottom = rectMenu.top + hBm;

            item.rectMenu = rectMenu;
        }

        startTop = (mCanvasHeight - hBm * halfMenuSize) / 2;
        startLeft = mCanvasWidth / 2 + (mCanvasWidth / 2 - wBm) / 2;
        for(int i = halfMenuSize ; i < menuSize ; i ++) {
            MainMenuItem item = menus.get(i);
            Rect rectMenu = item.rectMenu;
            if(rectMenu == null) {
                rectMenu = new Rect();
            }

            rectMenu.left = startLeft;
            rectMenu.top = (i - halfMenuSize) * hBm + startTop;
            rectMenu.right = rectMenu.left + wBm;
            rectMenu.bottom = rectMenu.top + hBm;

            item.rectMenu = rectMenu;
        }

        Utils.debug_log("change menu size", "menu: " + menuSize);
    }

    /**
     * Works in two phases. First it polls every 500 ms until the view reports a size, then loads
     * resources, shows the splash and restores state. Second comes the frame loop. An exception in
     * the first phase is logged and the frame loop still starts.
     */
    @Override
    public void run() {
        try {
            while (true) {
                boolean sizeReady;
                synchronized (MahjongThread.class) {
                    // updatedSize is a Boolean, so a null value counts as not ready.
                    sizeReady = updatedSize != null && updatedSize;
                }

                if (sizeReady) {
                    // Reserves the ad strip once. drawBackground adds it back when it fills the
                    // background.
                    mCanvasHeight -= AD_HEIGHT;

                    setSurfaceSize(mCanvasWidth, mCanvasHeight);

                    // init resources
                    resPool = new ResourcePool();
                    resPool.res = mContext.getResources();
                    PaiInfo.initPaiIndexMap();
                    PaiInfo.initMedia(resPool);
                    createRandomPaiForSplash();
                    initText();
                    initPaint();

                    // Started only after the resource pool, text and paints exist.
                    startupThread.start();

                    int minSecond = 2000;
                    long startTime = System.currentTimeMillis();
                    // draw splash until startup finished, size changed and minimum time passed
                    while (true) {
                        // The same condition that ends the loop is passed to stepSplash, so the
                        // last frame drawn already shows the loaded text.
                        long currTime = System.currentTimeMillis();
                        try {
                            sleep(500);
                            stepSplash(startup && changedSize && currTime - startTime >= minSecond);
                        } catch (InterruptedException e) {
                            Utils.error_log("step splash", e);
                        }

                        if (startup && changedSize && currTime - startTime >= minSecond) {
                            break;
                        }
                    }

                    // The save and sound threads start only after the splash, so saveState does
                    // nothing and playSound must not be reached before this point.
                    saveThread = new SaveThread(mContext);
                    saveThread.start();
                    Utils.saveThread = this.saveThread;

                    soundThread = new SoundThread(mContext);
                    soundThread.start();

                    // Layout needs the paints and text from above. changeStatusToMenu then builds
                    // the menu's random tiles.
                    changeCenterSize();
                    changeMenuSize();
                    changeStatusToMenu();

                    // Read under the holder's lock, which touches, keys and pause() take too, so
                    // none of them meets or saves a hand that is only half read.
                    synchronized (mSurfaceHolder) {
                        loadState();
                    }

                    // readFromProperties already applies the stored sound flag. Without a state
                    // file the default is applied here, which starts background sound.
                    if (!isLoadStateFile) {
                        setSoundEnabled(soundEnabled);
                    }

                    // Writes the current state at once, so a fresh install has a settings file
                    // before the first frame.
                    saveState(true);
                    // Draws the full splash one last time, with every tile, before the menu takes
                    // over.
                    finishStepSlash();
                    break;
                }

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            Utils.error_log("init before main loop", e);
        }

        // About 20 frames a second: each pass sleeps 50 ms, then runs one logic step and one draw
        // under the holder lock.
        while (running) {
            if (isNotValidFlag()) {
                safeExit();
                break;
            }

            Canvas canvas = null;
            try {
                sleep(50);
                // lockCanvas can return null; the finally block posts only a canvas that was
                // actually obtained.
                canvas = mSurfaceHolder.lockCanvas(null);

                synchronized (mSurfaceHolder) {
                    processGame();
                    doDraw(canvas);
                }
            } catch (Exception e) {
                StringBuffer buf = new StringBuffer();
                StackTraceElement[] stackTrace = e.getStackTrace();
                if (stackTrace.length > 0) {
                    buf.append(stackTrace[0].getFileName()).append(stackTrace[0].getLineNumber());
                }

                // The title includes the first stack frame's file and line and the current status,
                // so each distinct failure point is logged once instead of on every frame.
                error_log_once("main loop:" + buf.toString() + " game status:" + gameStatus, e);
            } finally {
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        // Reached once running turns false. Stops background sound.
        SoundThread.stopBackSound();
        Utils.debug_log("MahjongThread.run", "thread exit");
    }

    private void fillBack() {
        Canvas canvas = null;
        try {
            canvas = mSurfaceHolder.lockCanvas(null);
            synchronized (mSurfaceHolder) {
                // set total back
                canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight + AD_HEIGHT, backPaint);
            }
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void resize() {
        // nothing to do
    }

    private void testDebug() {
    }

    private boolean isNotValidFlag() {
        return !valid_flag;
    }

    /**
     * One splash frame: the background, the loading or loaded text, and one more random tile than
     * the frame before.
     */
    private void stepSplash(boolean finished) {
        Canvas canvas = null;
        try {
            canvas = mSurfaceHolder.lockCanvas(null);
            synchronized (mSurfaceHolder) {
                drawSplash(canvas, finished);
                drawRandomPai(canvas);
            }
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Sets splashStep to the last index so drawRandomPai paints every tile; drawRandomPai then
     * wraps splashStep back to 0.
     */
    private void finishStepSlash() {
        Canvas canvas = null;
        try {
            splashStep = RANDOM_XY.size() - 1;
            canvas = mSurfaceHolder.lockCanvas(null);
            synchronized (mSurfaceHolder) {
                drawSplash(canvas, true);
                drawRandomPai(canvas);
            }
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Paints entries 0 to splashStep and then advances splashStep, wrapping to 0 at the list size.
     * With 7 entries the frames show 1, 2 and so on up to 7 tiles, then start again at 1.
     * splashStep must be below the list size on entry.
     */
    private void drawRandomPai(Canvas canvas) {
        for (int i = 0; i <= splashStep; i++) {
            Object[] xyr = RANDOM_XY.get(i);
            int x = (Integer) xyr[0];
            int y = (Integer) xyr[1];
            Bitmap bm = (Bitmap) xyr[3];
            Utils.drawBitmap(canvas, bm, x, y, null);
        }

        splashStep++;

        if (splashStep >= RANDOM_XY.size()) {
            splashStep = 0;
        }
    }

    /**
     * Seven tiles in a horizontal band centred on a 78 px strip, at x = 3, 61, 119 and so on in 58
     * px steps. They use tile ids 0, 4, 8 up to 24, each taken from the second bitmap and rotated
     * by a random angle from 0 to 359.
     */
    private void createRandomPaiForSplash() {
        RANDOM_XY.clear();

        Random rand = new Random();

        Matrix matrix = new Matrix();

        int y = (mCanvasHeight - 78) / 2;

        for (int i = 0; i < 7; i++) {
            int x = i * 58 + 3;
            int index = i;
            int r = rand.nextInt(360);
            Bitmap[] bm = resPool.getMahjonggBitmapById(index * 4);
            matrix.setRotate(r);
            Bitmap bm1 = Bitmap.createBitmap(bm[1], 0, 0, bm[1].getWidth(), bm[1].getHeight(), matrix, true);
            RANDOM_XY.add(new Object[]{x, y, r, bm1});
        }
        splashStep = 0;
    }

    /**
     * Logs a title once per process and drops repeated failures with the same title.
     */
    private void error_log_once(String title, Throwable e) {
        if(!onceMap.contains(title)) {
            Utils.error_log(title, e);
            onceMap.add(title);
        }
    }

    /**
     * Each of these state switches also queues a save through saveState(false).
     */
    private void changeStatusToOut() {
        gameStatus = 7;
        saveState(false);
    }

    /**
     * Moves the action menu next to the player who discarded last before switching to the choice
     * state.
     */
    private void changeStatusToChoice() {
        gameStatus = 6;
        calcFloatRect();
        saveState(false);
    }

    /**
     * Stacks buttons 0 to 4 in one column at the last discarder's anchor: chi at the anchor top,
     * then pong, gang, hu and ignore, each 40 scaled px below the one before and 120 wide. At
     * scale 1 with an anchor top of 65 the rows begin at 65, 105, 145, 185 and 225. A null
     * lastOutPlayer uses the left anchor. The shared Rects are changed in place, replacing the
     * horizontal row from initButton.
     */
    public void calcFloatRect() {
        Rect r = getRectByOutLocation(engine.lastOutPlayer);
        int left = r.left;
        int top = r.top;
        Rect chiRect = BUTTON_RECT.get(0);
        chiRect.left = left;
        chiRect.top = top;
        chiRect.right = chiRect.left + Utils.getScaledWidth(FLOAT_ITEM_WIDTH);
        chiRect.bottom = chiRect.top + Utils.getScaledHeight(FLOAT_ITEM_HEIGHT);

        Rect pongRect = BUTTON_RECT.get(1);
        pongRect.left = left;
        pongRect.top = Utils.getScaledHeight(FLOAT_ITEM_HEIGHT) * 1 + top;
        pongRect.right = pongRect.left + Utils.getScaledWidth(FLOAT_ITEM_WIDTH);
        pongRect.bottom = pongRect.top + Utils.getScaledHeight(FLOAT_ITEM_HEIGHT);

        Rect gangRect = BUTTON_RECT.get(2);
        gangRect.left = left;
        gangRect.top = Utils.getScaledHeight(FLOAT_ITEM_HEIGHT) * 2 + top;
        gangRect.right = gangRect.left + Utils.getScaledWidth(FLOAT_ITEM_WIDTH);
        gangRect.bottom = gangRect.top + Utils.getScaledHeight(FLOAT_ITEM_HEIGHT);

        Rect huRect = BUTTON_RECT.get(3);
        huRect.left = left;
        huRect.top = Utils.getScaledHeight(FLOAT_ITEM_HEIGHT) * 3 + top;
        huRect.right = huRect.left + Utils.getScaledWidth(FLOAT_ITEM_WIDTH);
        huRect.bottom = huRect.top + Utils.getScaledHeight(FLOAT_ITEM_HEIGHT);

        Rect cancelRect = BUTTON_RECT.get(4);
        cancelRect.left = left;
        cancelRect.top = Utils.getScaledHeight(FLOAT_ITEM_HEIGHT) * 4 + top;
        cancelRect.right = cancelRect.left + Utils.getScaledWidth(FLOAT_ITEM_WIDTH);
        cancelRect.bottom = cancelRect.top + Utils.getScaledHeight(FLOAT_ITEM_HEIGHT);
    }

	/**
	 * One logic step per frame. Timed states 2 to 8 advance only after gameSpeed ms since
	 * lastChangeTime; with 500 ms and 50 ms frames a shuffle shows for about ten frames. The menu,
	 * pick screens, result screen and in-game menu react to touch flags on every frame.
	 */
	private void processGame() throws Exception {
		long nowTime = System.currentTimeMillis();
		if (lastChangeTime == null) {
			lastChangeTime = nowTime;
		}
		long inc = nowTime - lastChangeTime;
		switch (gameStatus) {
			case 0 :
				// Status 0 goes straight to the menu.
				changeStatusToMenu();	
				Utils.debug_log("processGame", "change gameStatus:" + gameStatus);
				lastChangeTime = System.currentTimeMillis();
				break;
			case 1 :
				processMenu();
				break;
			case 2 :
				if (inc >= gameSpeed) {
					// Shuffle here, then deal after another gameSpeed. The deal needs a full
					// relayout because every hand has changed.
					engine.shufflePai();
					gameStatus = 3;
					Utils.debug_log("processGame", "SHUFFLE gameStatus:" + gameStatus);
					lastChangeTime = System.currentTimeMillis();
				}
				break;
			case 3 :
				if (inc >= gameSpeed) {
					engine.dealPai();
					changePaiSize();
					gameStatus = 4;
					Utils.debug_log("processGame", "DEAL gameStatus:" + gameStatus);
					lastChangeTime = System.currentTimeMillis();
				}
				break;
			case 4 :
				if (inc >= gameSpeed) {
					processArrange();
				}
				break;
			case 5 :
			case 7 :
				if (inc >= gameSpeed) {
					processOut();
				}
				break;
			case 6 :
				if (inc >= gameSpeed) {
					processChoice();
				}
				break;
			case 9 :
				processChi();
				break;
			case 11 :
				processGang();
				break;
			case 8 :
				if (inc >= gameSpeed) {
					processGetNext();	
				}
				break;	
			case 12 :
				processHu();
				break;
			case 16 :
				processExit();
				break;
			default :
				break;
		}
	}

	/**
	 * Waits on the gang pick screen for a tap. Gang with a selected group performs the concealed
	 * gang, and its return value picks the next state: 7 discard, 6 another hint. Cancel clears
	 * the choice and passes the turn. lastChangeTime is refreshed on every frame here, so the next
	 * timed state waits a full gameSpeed after leaving.
	 */
	private void processGang() {
		Player p = engine.lastHintPlayer;
		if (p.choiceGangInvisibleArray != null && clickGangButton) {
			//用户点击了杠
			clearButtonStatus();
			playSound(R.raw.gang);
			int status = engine.gangInvisible(p);
			if (status == 7) {
				changePaiOnHandForMe();
				changeStatusToOut();	
			}
			else if (status == 6) {
				changePaiOnHandForMe();
				resetButtonStatus();
				changeStatusToChoice();
			}
			clickGangButton = false;
		}
		else if (clickCancelButton) {
			p.clearChoice();
			changeStatusToGetNext();
			clickCancelButton = false;
		}
		lastChangeTime = System.currentTimeMillis();
	}

	/**
	 * 吃的选择界面中，等待用户点击吃或取消
	 */
	private void processChi() {
		// Follows the same pattern as processGang for the chi pick screen. Chi with a selected
		// combination calls engine.chi and follows its status; cancel clears the choice and moves
		// to the next player.
		Player p = engine.lastHintPlayer;
		if (p.choiceChiArray != null && clickChiButton) {
			//用户点击了吃
			clearButtonStatus();
			playSound(R.raw.chi);
			int status = engine.chi(p);
			if (status == 7) {
				changePaiOnHandForMe();
				changeStatusToOut();	
			}
			else if (status == 6) {
				changePaiOnHandForMe();
				resetButtonStatus();
				changeStatusToChoice();
			}
			clickChiButton = false;
		}
		else if (clickCancelButton) {
			p.clearChoice();
			changeStatusToGetNext();
			clickCancelButton = false;
		}
		lastChangeTime = System.currentTimeMillis();
	}

	/**
	 * The in-game menu handles taps exactly like the main menu.
	 */
	private void processExit() {
		processMenu();		
	}

	private int customOut(Player player, int index) {
		int debugPai = GuangDongMahjong.DEBUG_HU_BIG_4_1;
		int out = engine.findPaiInHand(player, new int[]{debugPai});
		if (out >= 0) {
			return out;
		}
		return index;
	}

	/**
	 * Only AI turns act here; the human discards through processTouchClick. processHuForAI returns
	 * 7 when the AI should discard, which it does at nextGetOutIndex, and 11 after a gang, when
	 * the hand is re-laid and the state stays for another try. Any other value is treated as hu
	 * for the current player. The timer is refreshed even when an exception escapes.
	 */
	private void processOut() throws Exception {
		Player player = engine.currentPlayer;
		if (player.isAI) {
			try {
				int status = engine.processHuForAI();
				if (status == 7) {
					int out = player.nextGetOutIndex();
					getOut(player, out);
				}
				else if (status == 11) {
					changePaiOnHand(engine.currentPlayer);
				}
				else {
					changeStatusToHu(player);
				} 
			} 
			finally {
				lastChangeTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Draws a tile for the player that engine.nextPlayer chose and re-lays only that seat. If the
	 * draw gives a hint the choice screen opens; otherwise the player must discard.
	 */
	private void processGetNext() {
		try {
			engine.playGetNext();
			
			//只需要刷新摸牌的人
			changePaiOnHandSizeFor(engine.currentPlayer.index);
			Utils.debug_log("processGame", "PLAY_GET_NEXT paiReadyIndex:" + engine.paiReadyIndex + " gameStatus:" + gameStatus);			
			
			boolean hint = engine.checkHintForCurrentPlayer();
			if (hint) {
				resetButtonStatus();
				changeStatusToChoice();	
			}
			else {
				//必须出牌
				changeStatusToOut();	
			}
		}
		finally {
			lastChangeTime = System.currentTimeMillis();
		}
	}

	/**
	 * Records the discarder before playOut, plays the tile's sound and re-lays the discarder's
	 * seat. Then either the wall is exhausted, or existsHint finds a player who can claim the tile
	 * and the choice screen opens, or play passes to the next player.
	 */
	private void getOut(Player player, int index) throws Exception {
		Player outPlayer = engine.currentPlayer;
		engine.lastOutPlayer = outPlayer;
		PaiInfo p = engine.playOut(index);
		playSound(p);
		//只需要刷新出牌的人
		changePaiOnHandSizeFor(player.index);
		
		// Once the front passes the kong replacements' end of the wall, no tile is left to draw,
		// so the hand ends with no winner.
		if (engine.paiReadyIndex > engine.gangReadyIndex) {
			//流局了
			changeStatusToHu(null);
		}
		else {
			long t = System.currentTimeMillis();
			Player hintPlayer = engine.existsHint(p, outPlayer);
			Utils.debug_log("getOut", "PLAY_OUT existsHint time: " + (System.currentTimeMillis() - t));
			if (hintPlayer != null) {
				resetButtonStatus();
				changeStatusToChoice();
			}
			else {
				changeStatusToGetNext();
			}
		}
	}

	/**
	 * Result screen. Button 5 (continue) starts the next hand and keeps the scores. Button 12
	 * (share) only clears the flags, because showShare already ran when the share button was
	 * pressed.
	 */
	private void processHu() {
		if (buttonClick == 5) {
			changeStatusToNewGame(false, false);
			clearButtonStatus();
		}
		else if (buttonClick == 12) {
			clearButtonStatus();
		}
	}

	/**
	 * Eight random tiles as the menu backdrop: four down the left at x 10 and four down the right
	 * at 140 px from the right edge, at rows 0, H/4, H/2 and 3H/4. Tile ids and angles are random,
	 * so a tile can repeat.
	 */
	private void initMenuRandomXY() {
		RANDOM_XY.clear();
		Random rand = new Random();
		Matrix matrix = new Matrix();
		for (int i = 0; i < 8; i++) {
			int index = rand.nextInt(MahjongEngine.MAX_PAI_SIZE);
			int r = rand.nextInt(360);
			Bitmap[] bm = resPool.getMahjonggBitmapById(index);
			int x, y;
			matrix.setRotate(r);
			Bitmap bm1 = Bitmap.createBitmap(bm[1], 0, 0, bm[1].getWidth(), bm[1].getHeight(), matrix, true);
			if (i > 3) {
				//右侧
				x = mCanvasWidth - 140;
				y = (i - 4) * mCanvasHeight / 4;
			}
			else {
				//左侧
				x = 10;
				y = i * mCanvasHeight / 4;
			}
			
			RANDOM_XY.add(new Object[]{x, y, r, bm1});
		}
	}

	/**
	 * Runs after the deal: arranges every hand and re-lays the table. If the human seat has a
	 * hint, the choice screen opens with the current player as hint owner. Otherwise the current
	 * player's hints are cleared and the AI hu check picks the next state as in processOut. On
	 * status 11 the state stays 4, so arranging repeats after the next gameSpeed.
	 */
	private void processArrange() {
		engine.arrangePai();
		changePaiSize();
		if (engine.isHintForMe()) {
			engine.lastHintPlayer = engine.currentPlayer;
			resetButtonStatus();
			changeStatusToChoice();
		}
		else {
			//AI判断是否可以胡
			engine.currentPlayer.setHintTypes(null);
			int status = engine.processHuForAI();
			if (status == 7) {
				changeStatusToOut();				
			}
			else if (status == 11) {
				changePaiOnHand(engine.currentPlayer);
			}
			else {
				changeStatusToHu(engine.currentPlayer);
			}
		}
		Utils.debug_log("processGame", "ARRANGE gameStatus:" + gameStatus);
		lastChangeTime = System.currentTimeMillis();
	}

	/**
	 * 重置 buttonMoveover buttonClick 状态，并按提示设置可用按钮
	 */
	private void resetButtonStatus() {
		clearButtonStatus();
		// Only a human hint changes availability. For an AI hint the map keeps its previous
		// values, and drawFloat never shows them because it draws only for the human seat.
		if (engine.lastHintPlayer == null || !engine.lastHintPlayer.isMe) {
			return;
		}
		BUTTON_AVAILABLE.put(0, engine.lastHintPlayer.hintType[Player.CHI_ENABLE]);
		BUTTON_AVAILABLE.put(1, engine.lastHintPlayer.hintType[Player.PONG_ENABLE]);
		BUTTON_AVAILABLE.put(2, engine.lastHintPlayer.hintType[Player.GANG_ENABLE]);
		BUTTON_AVAILABLE.put(3, engine.lastHintPlayer.hintType[Player.HU_ENABLE]);	
		// Ignore is always offered with a human hint.
		BUTTON_AVAILABLE.put(4, true);
	}

	/**
	 * Clears touch state only. BUTTON_AVAILABLE and the rectangles are left as they are.
	 */
	private void clearButtonStatus() {
		buttonClick = -1;
		buttonMoveover = -1;
		clickChiButton = false;
		clickGangButton = false;
		clickCancelButton = false;
		pressOutButton = false;
		pressGang = false;
		pressCancel = false;
		pressChi = false;
	}

	/**
	 * Ends a hand; a null winner means the wall ran out. For a winner whose hand was not full, the
	 * hu came from a discard, so dian is set to the last discarder; a full hand leaves dian
	 * unchanged. generateFan scores the hand, putDownPai turns the top and right hands face up,
	 * and the device vibrates if enabled, even with no winner.
	 */
	private void changeStatusToHu(Player winPlayer) {
		MahjongThread.this.trackPage("/changeStatusToHu");
		
		if (winPlayer != null) {
			playSound(R.raw.hu);
		}		
		if (winPlayer != null) {
			if (!winPlayer.isFullPai) {
				engine.dian = engine.lastOutPlayer;
			}	
			engine.generateFan(winPlayer);				
		}
		putDownPai();
		if (winPlayer != null) {
			playSound(R.raw.money);
		}
		if (vibrateEnabled) {
			vibrator.vibrate(vibrateTime);
		}
		gameStatus = 12;
		saveState(false);
	}

	//test
	private void demoHuData(Player winPlayer) {		
		if (winPlayer == null) {
			engine.hu = null;
			engine.clearLastScore();
		}
		else {
			engine.hu = winPlayer;
			engine.hu.setLastScore(100);
			//固定的番型说明
			engine.hu.lastFan = 0;
			engine.hu.lastFanList = new ArrayList<Fan>();
			engine.hu.lastFanList.add(new Fan(1, "鸡胡", 0));
			engine.hu.isHu = true;
			for (int i = 0; i < engine.playerSize; i++) {
				Player p = engine.players[i];
				if (!p.equals(winPlayer)) {
					p.setLastScore(-100);
				}
			}
		}		
	}

	/**
	 * Places the gang button 2 scaled px right of and 60 above the leftmost tile of the selected
	 * group. If the button would pass the right edge it is pulled in to end 5 scaled px short of
	 * it. The cancel button, index 4, goes 48 scaled px above the gang button with the same left
	 * edge, replacing its position from calcFloatRect.
	 */
	private void generateGangRect() {
		if (engine.lastHintPlayer == null || engine.lastHintPlayer.choiceGangInvisibleArray == null) {
			return;
		}
		int[] choiceArray = engine.lastHintPlayer.choiceGangInvisibleArray;
		//按钮放在选中牌组最左边那张牌的上方
		PaiInfo leftPai = this.getLeftPai(choiceArray);
		int left = leftPai.currentRect.left + Utils.getScaledWidth(2);
		int top = leftPai.currentRect.top - Utils.getScaledHeight(60);
		
		Rect r = BUTTON_RECT.get(11);
		if (r == null) {
			r = new Rect();
			BUTTON_RECT.put(11, r);
		}
		// Example at a scale where getScaledWidth returns its input, with a 480 px canvas and a
		// small-button width of 60: a tile at x 400 gives 402 + 60 ≥ 480, so left becomes 480 - 65
		// = 415.
		if (left + Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH) >= mCanvasWidth) {
			left = mCanvasWidth - Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH + 5);
		}
		
		r.left = left;
		r.top = top;
		r.right = left + Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH);
		r.bottom = top + Utils.getScaledHeight(38);
		BUTTON_AVAILABLE.put(11, true);
		
		r = BUTTON_RECT.get(4);
		if (r == null) {
			r = new Rect();
			BUTTON_RECT.put(4, r);
		}
		
		r.left = left;
		r.top = top - Utils.getScaledHeight(48);
		r.right = left + Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH);
		r.bottom = r.top + Utils.getScaledHeight(38);
		BUTTON_AVAILABLE.put(4, true);
	}

	/**
	 * Same placement as generateGangRect, for the chi button (index 9) and the cancel button above
	 * it.
	 */
	public void generateChiRect() {
		if (engine.lastHintPlayer == null || engine.lastHintPlayer.choiceChiArray == null) {
			return;
		}
		int[] choiceArray = engine.lastHintPlayer.choiceChiArray;
		//按钮放在选中牌组最左边那张牌的上方
		PaiInfo leftPai = this.getLeftPai(choiceArray);
		int left = leftPai.currentRect.left + Utils.getScaledWidth(2);
		int top = leftPai.currentRect.top - Utils.getScaledHeight(60);
		
		Rect r = BUTTON_RECT.get(9);
		if (r == null) {
			r = new Rect();
			BUTTON_RECT.put(9, r);
		}
		
		if (left + Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH) >= mCanvasWidth) {
			left = mCanvasWidth - Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH + 5);
		}
	
		r.left = left;
		r.top = top;
		r.right = left + Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH);
		r.bottom = top + Utils.getScaledHeight(38);
		BUTTON_AVAILABLE.put(9, true);
				
				
		r = BUTTON_RECT.get(4);
		if (r == null) {
			r = new Rect();
			BUTTON_RECT.put(4, r);
		}
		
		r.left = left;
		r.top = top - Utils.getScaledHeight(48);
		r.right = left + Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH);
		r.bottom = r.top + Utils.getScaledHeight(38);
		BUTTON_AVAILABLE.put(4, true);
	}

	/**
	 * Choice screen. For the human, whether as hint owner or as current player when there is no
	 * hint owner, it acts on the buttonClick recorded by processTouchClick. Every other case goes
	 * to processChoiceForAI.
	 */
	private void processChoice() {
		Player p = engine.lastHintPlayer;
		Player currentP = engine.currentPlayer;
		if ((p != null && p.isMe) || (p == null && currentP.isMe)) {	
			switch (buttonClick) {
			// Gang: when p.gang is empty the gangInvisible options are used. More than one opens
			// the gang pick screen; a single option is played directly, through gangInvisible when
			// the human is also the current player and through gang otherwise. When p.gang has
			// entries, engine.gang is played. A return of 7 means discard next, 6 another hint.
			case 2 :
				if (Utils.isEmptyIntArray(p.gang)) {
					ArrayList<int[]> r = engine.lastHintPlayer.gangInvisible;
					if (r!= null && Utils.getAvailSizeIntArray(r) > 1) {
						changeStatusToGang();
					}
					else {
						clearButtonStatus();						
						playSound(R.raw.gang);
						int status;
						if (currentP.isMe && p.equals(currentP)) {
							status = engine.gangInvisible(p);
						}
						else {
							status = engine.gang(p);
						}
						if (status == 7) {
							changePaiOnHandForMe();
							changeStatusToOut();	
						}
						else if (status == 6) {
							changePaiOnHandForMe();
							resetButtonStatus();
							changeStatusToChoice();
						}
					}
				}
				else {
					clearButtonStatus();						
					playSound(R.raw.gang);
					int status = engine.gang(p);
					if (status == 7) {
						changePaiOnHandForMe();
						changeStatusToOut();	
					}
					else if (status == 6) {
						changePaiOnHandForMe();
						resetButtonStatus();
						changeStatusToChoice();
					}
				}	
				lastChangeTime = System.currentTimeMillis();
				break;
			case 3 :
				changeStatusToHu(p);
				clearButtonStatus();
				lastChangeTime = System.currentTimeMillis();
				break;
			// Ignore: a current player holding a full hand must discard. Otherwise play passes on,
			// unless another hint for the human remains, in which case the status stays 6 for it.
			case 4 :
				if (currentP.isFullPai) {
					changeStatusToOut();
				}
				else if (!engine.existsNextHintForMe()) {
					changeStatusToGetNext();
				}
				clearButtonStatus();
				lastChangeTime = System.currentTimeMillis();
				break;
			case 1 :
				clearButtonStatus();						
				playSound(R.raw.pong);
				int status = engine.pong(p);
				if (status == 7) {
					changePaiOnHandForMe();
					changeStatusToOut();					
				}
				else if (status == 6) {
					changePaiOnHandForMe();
					resetButtonStatus();
					changeStatusToChoice();
				}	
				lastChangeTime = System.currentTimeMillis();
				break;
			// Chi: more than one combination opens the chi pick screen; a single one is played
			// directly.
			case 0 :
				ArrayList<int[]> r = engine.lastHintPlayer.chiList;
				if (r!= null && Utils.getAvailSizeIntArray(r) > 1) {
					changeStatusToChi();
				}
				else {
					clearButtonStatus();						
					playSound(R.raw.chi);
					int s = engine.chi(p);
					if (s == 7) {
						changePaiOnHandForMe();
						changeStatusToOut();					
					}
					else if (s == 6) {
						changePaiOnHandForMe();
						resetButtonStatus();
						changeStatusToChoice();
					}	
				}
				lastChangeTime = System.currentTimeMillis();
				break;
			default :
				break;
			}
		}
		else {
			// AI choice: 7 means the AI claimed the tile and must discard, so its seat is re-laid;
			// 8 passes the turn; 12 is hu by the hint owner. Any other value becomes the status
			// directly.
			int status = engine.processChoiceForAI();
			if (status == 7) {
				changePaiOnHand(p);
				changeStatusToOut();
			}
			else if (status == 8) {
				changeStatusToGetNext();
			}			
			else if (status == 12) {
				changeStatusToHu(engine.lastHintPlayer);
			}
			else {
				gameStatus = status;
			}

			this.resetButtonStatus();
			lastChangeTime = System.currentTimeMillis();
		}
	}

	/**
	 * Builds a share message. With a winner it holds the name, the total fan and each fan with its
	 * value; with no winner, a fixed text. The current HH:mm time and a game link follow. The
	 * request carries the session id, version, language, the message and, when it can be read, the
	 * telephony device id, all URI-encoded, and is opened in the help web view.
	 */
	public void showShare() {
		StringBuffer share = new StringBuffer();
		Player hupai = engine.hu;
		if (hupai != null) {
			share.append("#mahjongshare# ").append(hupai.name).append("胡牌了！一共")
					.append(hupai.lastFan).append("番。");
			int size = hupai.lastFanList.size();
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					share.append("，");
				}
				Fan fan = hupai.lastFanList.get(i);
				share.append(fan.name).append(":").append(fan.fan).append("番");
			}
			share.append("。");
		}
		else {
			share.append("#mahjongshare# 很遗憾，打了半天居然流局了，虽然结局不好，但过程还是惊险的。");
		}
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		share.append(df.format(d))
		.append(", 我在玩麻将：http://mahjong-share.example");
		
		StringBuffer url = new StringBuffer();
	    
	    url.append("https://api.mahjong-share.example/api/post");
	    
	    String imei = null;
        // Any failure reading the device id, a missing permission included, is printed and the id
        // parameter is left out.
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

	    url.append("?sessionId=").append(this.sessionId);
	    url.append("&v=").append(VERSION);
	    url.append("&lang=").append(Uri.encode(Utils.getLang()));
	    url.append("&content=").append(Uri.encode(share.toString()));
            if (imei != null)
                url.append("&id=").append(Uri.encode(imei));
	    Utils.debug_log("share hu", share.toString());

	    showUrl(url.toString());
	}

	/**
	 * Shows a URL in the help web view and makes its layout visible. Links open inside the same
	 * view. The first page that finishes loading closes the dialog and loads that page again
	 * through showUrl; later loads finish normally.
	 */
	private void showUrl(String url) {
		final WebView helpweb = (WebView) mahjongView.mainActivity.findViewById(R.id.helpwebmain);
		helpweb.setWebViewClient(new WebViewClient(){
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	Utils.debug_log("firstLoadWeb", "firstLoadWeb:" + firstLoadWeb + " url:" + url);
		    	if (firstLoadWeb) {
		    		firstLoadWeb = false;
			    	closeHelpDialog();
					showUrl(url);
		    	}
		    	else {
		    		super.onPageFinished(view, url);
		    	}
		    }
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
		    	return true;
	        }

		});
	    helpweb.loadUrl(url);
		helpweb.getSettings().setJavaScriptEnabled(true);

		ImageView btn_exit = (ImageView)mahjongView.mainActivity.findViewById(R.id.btn_exithelp);
		btn_exit.setOnClickListener(new View.OnClickListener(){   	 
            @Override
				public void onClick(View v) {
            	closeHelpDialog();
            }
		 }); 

		RelativeLayout helplayout = (RelativeLayout) mahjongView.mainActivity.findViewById(R.id.helplayout);
		helplayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the web content with a bundled empty page, so a closed dialog stops showing the
	 * last page.
	 */
	private void showEmpty() {
		String url = "file:///android_asset/empty.html";
		WebView helpweb = (WebView) mahjongView.mainActivity.findViewById(R.id.helpwebmain);
		helpweb.loadUrl(url);
	}

	/**
	 * Turns the top and right seats' hands face up for the result screen. The human and left seats
	 * are skipped here.
	 */
	private void putDownPai() {
		for (int i = 0; i < engine.playerSize; i++) {
			Player p = engine.players[i];
			if (p.isMe || p.location == MahjongEngine.LOC_LEFT) {
				continue;
			}
			changePaiOnHandForDown(p);
		}
		
	}

	/**
	 * Preselects the first combination and builds its buttons, then clears the click flags so that
	 * an earlier tap is not taken as a choice.
	 */
	private void changeStatusToChi() {
		if (engine.lastHintPlayer.chiList != null && !engine.lastHintPlayer.chiList.isEmpty()) {
			engine.lastHintPlayer.choiceChiArray = engine.lastHintPlayer.chiList.get(0);
			generateChiRect();
		}
		clickChiButton = false;
		clickCancelButton = false;
		gameStatus = 9;
		saveState(false);
	}

	/**
	 * Same as changeStatusToChi for the gang pick screen, preselecting the first gangInvisible
	 * group.
	 */
	private void changeStatusToGang() {
		if (engine.lastHintPlayer.gangInvisible != null && !engine.lastHintPlayer.gangInvisible.isEmpty()) {
			engine.lastHintPlayer.choiceGangInvisibleArray = engine.lastHintPlayer.gangInvisible.get(0);
			generateGangRect();
		}
		clickGangButton = false;
		clickCancelButton = false;
		gameStatus = 11;
		saveState(false);
	}

	/**
	 * Advances the turn first; processGetNext performs the draw after gameSpeed.
	 */
	private void changeStatusToGetNext() {
		this.engine.nextPlayer();
		gameStatus = 8;
		saveState(false);
	}

	/**
	 * Menu actions pass their flags through: start and continue use (false, false), reset uses
	 * (true, false) and clear score (true, true). The timer is reset so the shuffle shows for a
	 * full gameSpeed.
	 */
	private void changeStatusToNewGame(boolean reset, boolean clearScore) {
		engine.newGame(reset, clearScore);		
		currentPai = null;
		gameStatus = 2;
		lastChangeTime = System.currentTimeMillis();
		saveState(false);
	}

	/**
	 * Returns to the menu with a fresh random backdrop. No save is queued here.
	 */
	private void changeStatusToMenu() {
	    this.initMenuRandomXY();
		gameStatus = 1;		
	}

    private void playSound(PaiInfo p) {
        if (soundEnabled) {
            playSound(p.soundId);
        }
    }

    /**
     * Needs soundThread, which run creates after the splash.
     */
    private void playSound(int soundId) {
        if (soundEnabled) {
            soundThread.playSound(soundId);
        }
    }

    /**
     * 触摸点击主菜单
     */
    private void processMenu() {
        // Every handled case resets clickMenu to MENU_NONE so the same click is not processed
        // again next frame. Values without a case, such as MENU_HELP, are left untouched.
        switch (clickMenu) {
            // Start: slot 0 becomes continue and first-run mode ends before the new hand begins.
            case MENU_START://开始新游戏
                addContinueMenu();
                isFirstRun = false;
                changeStatusToNewGame(false, false);
                clickMenu = MENU_NONE;
                break;

            // The settings dialog was already opened by processTouchClick, so only the pending
            // click is cleared.
            case MENU_SETTING:
                clickMenu = MENU_NONE;
                break;

            // safeExit ends the process, so the reset below is not reached.
            case MENU_EXIT://退出
                safeExit();
                clickMenu = MENU_NONE;
                break;

            // Continue: with no saved in-game status (0 or 1) a new hand starts; otherwise the
            // status saved by backMainMenu comes back. On a first run a new hand is started before
            // that check.
            case MENU_CONTINUE://继续游戏
                if (isFirstRun) {
                    addContinueMenu();
                    isFirstRun = false;
                    changeStatusToNewGame(false, false);
                }
                if (oldGameStatus == 0 || oldGameStatus == 1) {
                    changeStatusToNewGame(false, false);
                } else {
                    restoreGameStatus();
                }
                clickMenu = MENU_NONE;
                break;

            case MENU_RESET://重新开始
                if (isFirstRun) {
                    addContinueMenu();
                    isFirstRun = false;
                }
                changeStatusToNewGame(true, false);
                clickMenu = MENU_NONE;
                break;

            case MENU_CLEAR_SCORE://重置积分
                if (isFirstRun) {
                    addContinueMenu();
                    isFirstRun = false;
                }
                changeStatusToNewGame(true, true);
                clickMenu = MENU_NONE;
                break;


            // Asks the activity to show its change-head screen.
            case MENU_CHANGE_HEAD:
                if (mahjongView != null && mahjongView.mainActivity != null) {
                    mahjongView.mainActivity.sendAnyMessage(MahjongChina.SHOW_CHANGE_HEAD_MESSAGE);
                }
                clickMenu = MENU_NONE;
                break;
        }
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    /**
     * Stops the frame loop, clears the run flags of the save and sound threads, shuts the engine
     * down, marks safeQuit, saves directly and ends the process with System.exit(0).
     */
    public void safeExit() {
        Utils.debug_log("mahjong thread", "safe exit");
        running = false;
        if (saveThread != null)
            saveThread.run = false;
        soundThread.run = false;
        engine.shutdown();

        safeQuit = true;
        saveState(true);
        System.exit(0);
    }

    /**
     * 添加继续游戏菜单项并重新计算菜单尺寸
     */
    private void addContinueMenu() {
        menus.set(0, new MainMenuItem(MENU_CONTINUE, resPool.getStringById(R.string.continuegame)));
        changeMenuSize();
    }

    /**
     * Chooses the screen by status. States 5 to 12 share drawPlay, and 16 draws the table under
     * the in-game menu.
     */
    private void doDraw(Canvas canvas) throws Exception {
        switch (gameStatus) {
            case 0://不绘制
                break;

            case 1:
                drawWelcomeMenu(canvas);
                break;
            case 2:
                drawShuffle(canvas);
                break;
            case 3:
                drawDeal(canvas);
                break;
            case 4:
                drawArrange(canvas);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12://所有牌的绘制都在里面
                drawPlay(canvas);
                break;
            case 16:
                drawExit(canvas);
                break;

            default:
                drawPause(canvas);
                break;
        }
    }

    private void drawTest(Canvas canvas) {
    }

    /**
     * 全图对比度
     */
    private ColorMatrixColorFilter setContrast(float contrast) {
        // Builds a contrast matrix: each colour channel c becomes c × (1 + contrast) + (0.5 - 0.5
        // × (1 + contrast)) × 255, and alpha is unchanged. For 0.3 the scale is 1.3 and the offset
        // -38.25, so 200 becomes 221.75 and 128 stays near 128.15.
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        float array[] = new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0};
        ColorMatrix matrix = new ColorMatrix(array);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        return filter;


    }

    /**
     * In-game menu: the current table, dimmed, with the menu buttons over it.
     */
    private void drawExit(Canvas canvas) {
        drawPlay(canvas);
        drawBlackMask(canvas);
        this.drawMenus(canvas);
    }

    private void drawPause(Canvas canvas) {
    }

    /**
     * Layers are drawn back to front: table and heads, point faces, walls, hands and discards, the
     * selected tile and last discard, then the action menu, pick screens, result overlay and pause
     * icon on top.
     */
    private void drawPlay(Canvas mCanvas) {
        this.drawBack(mCanvas);
        this.drawPoint(mCanvas, engine.points[0], engine.points[1]);
        this.drawArrow(mCanvas);
        this.drawReady(mCanvas);
        this.drawPlayers(mCanvas);
        this.drawCurrentPai(mCanvas);
        this.drawFloat(mCanvas);
        this.drawMultiChi(mCanvas);
        this.drawMultiGang(mCanvas);
        this.drawHu(mCanvas);
        this.drawExitButton(mCanvas);
    }

    /**
     * Gang pick screen. Dims the table and draws each tile of every gangInvisible group once,
     * since the set removes repeats, raising the selected group's tiles by 20 px with the
     * highlight paint. drawPlayers skips the selected group in the hand, so those tiles are not
     * drawn twice.
     */
    private void drawMultiGang(Canvas mCanvas) {
        if (gameStatus == 11) {
            ArrayList<int[]> gangList = engine.lastHintPlayer.gangInvisible;
            if (!gangList.isEmpty()) {
                drawMask(mCanvas);
                HashSet<PaiInfo> paiOverList = new HashSet<>();
                for (int[] paiIndex : gangList) {
                    if (Utils.isNotEmptyIntArray(paiIndex)) {
                        for (int sub : paiIndex) {
                            paiOverList.add(engine.pai[sub]);
                        }
                    }
                }
                int[] choiceGangArray = engine.lastHintPlayer.choiceGangInvisibleArray;
                for (PaiInfo pai : paiOverList) {
                    Bitmap bm = pai.bmFront;
                    Rect bmRect = pai.currentRect;
                    if (Utils.paiIndexInChiArray(pai.paiIndex, choiceGangArray)) {
                        Utils.drawBitmap(mCanvas, bm, bmRect.left, bmRect.top - 20, highlightPaint);
                    } else {
                        Utils.drawBitmap(mCanvas, bm, bmRect.left, bmRect.top, null);
                    }
                }

                Rect r = BUTTON_RECT.get(11);
                if (r != null) {
                    drawButton(mCanvas, r, pressGang);
                    String text = BUTTON_TEXT.get(11);
                    drawTextInRect(mCanvas, text, r, chiPaint, pressGang ? 1 : 2);
                }

                final Rect extra = BUTTON_RECT.get(4);
                if (extra != null) {
                    drawButton(mCanvas, extra, pressCancel);
                    String text = BUTTON_TEXT.get(4);
                    drawTextInRect(mCanvas, text, extra, cancelPaint, pressCancel ? 1 : 2);
                }
            }
        }
    }

    /**
     * Chi pick screen, drawn the same way from chiList, with the selected combination raised 20
     * px.
     */
    private void drawMultiChi(Canvas mCanvas) {
        if (gameStatus == 9) {
            ArrayList<int[]> chiList = engine.lastHintPlayer.chiList;
            if (!chiList.isEmpty()) {
                drawMask(mCanvas);
                HashSet<PaiInfo> paiOverList = new HashSet<>();
                for (int[] paiIndex : chiList) {
                    if (Utils.isNotEmptyIntArray(paiIndex)) {
                        for (int sub : paiIndex) {
                            paiOverList.add(engine.pai[sub]);
                        }
                    }
                }
                int[] choiceChiArray = engine.lastHintPlayer.choiceChiArray;
                for (PaiInfo pai : paiOverList) {
                    Bitmap bm = pai.bmFront;
                    Rect bmRect = pai.currentRect;
                    if (Utils.paiIndexInChiArray(pai.paiIndex, choiceChiArray)) {
                        Utils.drawBitmap(mCanvas, bm, bmRect.left, bmRect.top - 20, highlightPaint);
                    } else {
                        Utils.drawBitmap(mCanvas, bm, bmRect.left, bmRect.top, null);
                    }
                }

                Rect r = BUTTON_RECT.get(9);
                if (r != null) {
                    drawButton(mCanvas, r, pressChi);
                    String text = BUTTON_TEXT.get(9);
                    drawTextInRect(mCanvas, text, r, chiPaint, pressChi ? 1 : 2);
                }
                final Rect extra = BUTTON_RECT.get(4);
                if (extra != null) {
                    drawButton(mCanvas, extra, pressCancel);
                    String text = BUTTON_TEXT.get(4);
                    drawTextInRect(mCanvas, text, extra, cancelPaint, pressCancel ? 1 : 2);
                }
            }
        }
    }

    /**
     * 碰吃杠胡
     */
    private void drawFloat(Canvas mCanvas) {
        // Only the human hint owner sees the action menu. floatPaint is shared, so each button
        // sets its look before its label is drawn: a disabled button gets the disabled text style
        // and bitmap, the hovered one a white glow and pressed bitmap, and the others the normal
        // style.
        if (gameStatus == 6 && engine.lastHintPlayer != null && engine.lastHintPlayer.isMe) {
            final Rect chiR = BUTTON_RECT.get(0);
            final Rect pongR = BUTTON_RECT.get(1);
            final Rect gangR = BUTTON_RECT.get(2);
            final Rect huR = BUTTON_RECT.get(3);
            final Rect cancelR = BUTTON_RECT.get(4);

            floatPaint.setTextAlign(Paint.Align.LEFT);
            floatPaint.setTextSize(Utils.getScaledFontSize(DEFAULT_FLOAT_FONT_SIZE));
            floatPaint.setAntiAlias(true);
            floatPaint.setTypeface(this.mFace);
            int shadowColor = Color.LTGRAY;
            String chi = BUTTON_TEXT.get(0);
            String pong = BUTTON_TEXT.get(1);
            String gang = BUTTON_TEXT.get(2);
            String hu = BUTTON_TEXT.get(3);
            String cancel = BUTTON_TEXT.get(4);

            boolean available = BUTTON_AVAILABLE.get(0);
            if (!available) {
                changeToDisable(floatPaint);
                drawDisabledButton(mCanvas, chiR);
            } else {
                if (buttonMoveover == 0) {
                    changeToMoveover(floatPaint);
                    drawButton(mCanvas, chiR, true);
                } else {
                    changeToAvailable(floatPaint, shadowColor);
                    drawButton(mCanvas, chiR, false);
                }
            }
            drawTextInRect(mCanvas, chi, chiR, floatPaint, 0);

            available = BUTTON_AVAILABLE.get(1);
            if (!available) {
                changeToDisable(floatPaint);
                drawDisabledButton(mCanvas, pongR);
            } else {
                if (buttonMoveover == 1) {
                    changeToMoveover(floatPaint);
                    drawButton(mCanvas, pongR, true);
                } else {
                    changeToAvailable(floatPaint, shadowColor);
                    drawButton(mCanvas, pongR, false);
                }
            }
            drawTextInRect(mCanvas, pong, pongR, floatPaint, 0);

            available = BUTTON_AVAILABLE.get(2);
            if (!available) {
                changeToDisable(floatPaint);
                drawDisabledButton(mCanvas, gangR);
            } else {
                if (buttonMoveover == 2) {
                    changeToMoveover(floatPaint);
                    drawButton(mCanvas, gangR, true);
                } else {
                    changeToAvailable(floatPaint, shadowColor);
                    drawButton(mCanvas, gangR, false);
                }
            }
            drawTextInRect(mCanvas, gang, gangR, floatPaint, 0);


            available = BUTTON_AVAILABLE.get(3);
            if (!available) {
                changeToDisable(floatPaint);
                drawDisabledButton(mCanvas, huR);
            } else {
                if (buttonMoveover == 3) {
                    changeToMoveover(floatPaint);
                    drawButton(mCanvas, huR, true);
                } else {
                    changeToAvailable(floatPaint, shadowColor);
                    drawButton(mCanvas, huR, false);
                }
            }
            drawTextInRect(mCanvas, hu, huR, floatPaint, 0);

            available = BUTTON_AVAILABLE.get(4);
            if (!available) {
                changeToDisable(floatPaint);
                drawDisabledButton(mCanvas, cancelR);
            } else {
                if (buttonMoveover == 4) {
                    changeToMoveover(floatPaint);
                    drawButton(mCanvas, cancelR, true);
                } else {
                    changeToAvailable(floatPaint, shadowColor);
                    drawButton(mCanvas, cancelR, false);
                }
            }
            // The ignore label uses a smaller design font size of 20.
            floatPaint.setTextSize(Utils.getScaledFontSize(20));
            drawTextInRect(mCanvas, cancel, cancelR, floatPaint, 0);
        }
    }

    /**
     * Centres a bitmap 38 scaled px high inside r and shifts it 2 px down when pressed. For a 40
     * px tall r at scale 1, h is 1, so the bitmap top is r.top + 1, or r.top + 3 when pressed.
     */
    private void drawButton(Canvas can, Rect r, boolean press) {
        Bitmap bm = ResourcePool.BTN_120_36;
        int h = (int) ((r.height() - Utils.getScaledHeight(38)) / 2f);
        int top;
        if (press)
            top = r.top + h + 2;
        else
            top = r.top + h;

        Utils.drawBitmap(can, bm, r.left, top, null);
    }

    /**
     * Drawn at r.top, without vertical centring.
     */
    private void drawDisabledButton(Canvas can, Rect r) {
        Bitmap bm = ResourcePool.BTN_DISABLE_120_36;
        Utils.drawBitmap(can, bm, r.left, r.top, null);
    }

    /**
     * Big version, for bitmaps 40 scaled px high. A 50 px menu rect at scale 1 gives h = 5, so the
     * bitmap starts 5 px down, or 7 when pressed.
     */
    private void drawBigButton(Canvas can, Rect r, boolean press) {
        Bitmap bm = ResourcePool.BTN_170_39;
        int h = (int) ((r.height() - Utils.getScaledHeight(40)) / 2f);
        int top;
        if (press)
            top = r.top + h + 2;
        else
            top = r.top + h;
        Utils.drawBitmap(can, bm, r.left, top, null);
    }

    private void drawBigDisabledButton(Canvas can, Rect r) {
        Bitmap bm = ResourcePool.BTN_DISABLE_170_39;
        Utils.drawBitmap(can, bm, r.left, r.top, null);
    }

    /**
     * moveover: 1 加白色光晕, 2 去掉阴影, 其他值保持画笔原样
     */
    private void drawTextInRect(Canvas mCanvas, String txt, Rect rect, Paint p, int moveover) {
        // The baseline is the rect top plus half the leftover height plus the text size, and left
        // centres the measured width, which assumes left alignment. Example: a 120 by 40 rect with
        // 25 px text 50 px wide gives a baseline 32 px below the top and a left offset of 35.
        // Modes 1 and 2 change the paint's shadow for later draws as well.
        int top = (int) ((rect.height() - p.getTextSize()) / 2 + p.getTextSize());
        float txtWidth = p.measureText(txt);
        int left = (int) ((rect.width() - txtWidth) / 2);


        if (moveover == 1) {
            p.setShadowLayer(3.0f, 0.5f, 0.5f, Color.WHITE);
        } else if (moveover == 2) {
            p.setShadowLayer(0, 0, 0, 0);
        }

        Utils.drawText(mCanvas, txt, rect.left + left, rect.top + top, p);
    }

    /**
     * A null player or an unknown location gets the left anchor. The bottom anchor is the same
     * Rect as the left one.
     */
    private Rect getRectByOutLocation(Player p) {
        Rect r = leftRectForFloat;
        if (p != null) {
            switch (p.location) {
                case MahjongEngine.LOC_BOTTOM:
                    r = bottomRectForFloat;
                    break;
                case MahjongEngine.LOC_LEFT:
                    r = leftRectForFloat;
                    break;
                case MahjongEngine.LOC_TOP:
                    r = topRectForFloat;
                    break;
                case MahjongEngine.LOC_RIGHT:
                    r = rightRectForFloat;
                    break;
                default:
                    r = leftRectForFloat;
                    break;
            }
        }
        return r;
    }

    /**
     * Disabled style: not bold, a fixed disabled colour and no shadow.
     */
    private void changeToDisable(Paint p) {
        p.setFakeBoldText(false);
        p.setColor(-7565164);
        p.setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Available style: bold, with a one-pixel shadow in the given colour.
     */
    private void changeToAvailable(Paint p, int color) {
        p.setFakeBoldText(true);
        p.setShadowLayer(1.0f, 1.0f, 1.0f, color);
        p.setColor(-14056989);
    }

    /**
     * Hover style: bold, with a white glow.
     */
    private void changeToMoveover(Paint p) {
        p.setFakeBoldText(true);
        p.setShadowLayer(3.0f, 0.5f, 0.5f, Color.WHITE);
        p.setColor(-14056989);
    }

	/**
	 * Result overlay, drawn only in status 12. It reuses huPaint across frames, so each section
	 * sets the paint fields it needs. With a winner it shows the winner's tiles, name, fan count,
	 * score and fan list, then the dian player or the zimo text, and the hu tile. Without one it
	 * shows the liuju text. Both cases end with every player's score and the continue and share
	 * buttons.
	 */
	private void drawHu(Canvas canvas)
	{
		if (gameStatus == 12)
		{
			int i;
			int size;
			PaiInfo pi;
			int x;
			int y;
			// 原始alpha值
			float sw = huPaint.getStrokeWidth();
			// Stroke width and alpha are saved here and restored after the border is drawn.
			int tempA = huPaint.getAlpha();
			huPaint.setColor(2131511217);
			huPaint.setAlpha(180);
			Utils.drawRect(canvas, 0, 0, mCanvasWidth, mCanvasHeight, huPaint);
			huPaint.setColor(Color.WHITE);
			huPaint.setAlpha(120);
			// Inner panel, inset 45 live-scaled px at the sides, 85 at the top and 50 at the
			// bottom.
			Utils.drawRect(canvas, //
					Utils.getScaledLiveWidth(45), //
					Utils.getScaledLiveHeight(85), //
					mCanvasWidth - Utils.getScaledLiveWidth(45), //
					mCanvasHeight - Utils.getScaledLiveHeight(50), huPaint);
			huPaint.setAlpha(tempA);
			huPaint.setStyle(Paint.Style.STROKE);
			huPaint.setColor(-8034493);
			huPaint.setStrokeWidth(3.0F);
			Utils.drawRect(canvas, 0, 0, mCanvasWidth, mCanvasHeight, huPaint);
			huPaint.setAlpha(180);
			huPaint.setAlpha(tempA);
			huPaint.setStrokeWidth(sw);
			// 1号阴影颜色
			int lColor1 = Color.WHITE;
			// 1号阴影偏移的x坐标
			int lPosX1 = 1;
			// 1号阴影偏移的y坐标
			int lPosY1 = 1;
			// 自定义“庄”字显示
			int tempLeft;
			String tempZhuang = "[" + ResourcePool.ZHUANG + "]";
			String tempZhuangAbbr = "[" + ResourcePool.ZHUANG_ABBR + "]";
			huPaint.setTypeface(mFace);
			// 字体颜色
			int tempColor_live = Color.BLACK;
			Player h = engine.hu;
			if (h != null)
			{
				huPaint.setColor(-14056989);
				huPaint.setAntiAlias(true);
				huPaint.setTextSize(Utils.getScaledFontSize(45));
				huPaint.setTextAlign(Paint.Align.LEFT);
				huPaint.setShadowLayer(2f, 0.5f, 0.5f, Color.LTGRAY);
				x = Utils.getScaledLiveWidth(HU_BOX_LEFT) - Utils.getScaledLiveWidth(27);
				y = Utils.getScaledLiveHeight(HU_BOX_TOP);
				// The tile row runs melds, then concealed gang tiles, then the hand, advancing 25
				// live-scaled px per tile and 2 per null separator.
				size = h.paiOutHand.size();
				for (i = 0; i < size; i++)
				{
					pi = h.paiOutHand.get(i);
					if (null != pi)
					{
						Utils.drawBitmap(canvas, pi.bmFrontDownMid, x, y, null);
						x += Utils.getScaledLiveWidth(25);
					} else
					{
						x += Utils.getScaledLiveWidth(2);
					}
				}
				size = h.paiGangInvisible.size();
				for (i = 0; i < size; i++)
				{
					pi = h.paiGangInvisible.get(i);
					if (null != pi)
					{
						Utils.drawBitmap(canvas, pi.bmFrontDownMid, x, y, null);
						x += Utils.getScaledLiveWidth(25);
					} else
					{
						x += Utils.getScaledLiveWidth(2);
					}
				}
				size = h.paiInHand.size();
				for (i = 0; i < size; i++)
				{
					pi = h.paiInHand.get(i);
					if (null != pi)
					{
						Utils.drawBitmap(canvas, pi.bmFrontDownMid, x, y, null);
						x += Utils.getScaledLiveWidth(25);
					} else
					{
						x += Utils.getScaledLiveWidth(2);
					}
				}
				// When there is a dian player, the hu tile is added highlighted at the end of the
				// row.
				if (engine.dian != null)
				{
					pi = engine.lastHuPai;
					Utils.drawBitmap(canvas, pi.bmFrontDownMid, x + Utils.getScaledLiveWidth(2), y, highlightPaint);
				}
				// 绘制"胡牌"
				x = Utils.getScaledLiveWidth(HU_LEFT_LINE);
				y = Utils.getScaledLiveHeight(HU_TOP_LINE);
				huPaint.setStyle(Paint.Style.FILL);
				// 标题：主色
				huPaint.setColor(-14056989);
				huPaint.setAntiAlias(true);
				huPaint.setTextSize(Utils.getScaledFontSize(20));
				huPaint.setTextAlign(Paint.Align.LEFT);
				// 取消阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				Utils.drawText(canvas, resPool.getStringByIdFromCache(R.string.hupai) + ":", x, y, huPaint);
				// 绘制胡牌玩家名
				huPaint.setColor(tempColor_live);
				huPaint.setTextSize(Utils.getScaledFontSize(15));
				// 去掉阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				Utils.drawText(canvas, h.name, x + Utils.getScaledLiveWidth(55), y, huPaint);
				// The zhuang tag follows the name when the winner's banker value is above 0.
				if (h.banker > 0)
				{
					// 绘制自定义“庄”字
					huPaint.setColor(Color.RED);
					Utils.drawText(canvas, tempZhuang, x + Utils.getScaledLiveWidth(90), y, huPaint);
				}
				// 显示算分
				huPaint.setColor(-14056989);
				huPaint.setTextSize(Utils.getScaledFontSize(15));
				y += Utils.getScaledLiveHeight(25);
				Utils.drawText(canvas, resPool.getStringByIdFromCache(R.string.calcscore) + ":", //
						x, y, huPaint);
				huPaint.setColor(tempColor_live);
				huPaint.setTextSize(Utils.getScaledFontSize(15));
				// 去掉阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				String tempStrFan = h.lastFan + " " + resPool.getStringByIdFromCache(R.string.fan);
				Utils.drawText(canvas, tempStrFan, x + Utils.getScaledLiveWidth(55), y, huPaint);
				// 绘制分数
				// 分数显示红色
				huPaint.setColor(Color.RED);
				// 分数显示阴影
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, Color.DKGRAY);
				// The score goes right of the fan text, measured with the paint's current size,
				// plus 10 live-scaled px.
				Utils.drawText(canvas, // 当前y坐标值与上一步相同
						"$" + h.lastScore, (int) (Utils.getScaledLiveWidth(55) + x + huPaint.measureText(tempStrFan) + Utils.getScaledLiveWidth(10)), y, huPaint);
				// 取消阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				// 显示番种
				size = h.lastFanList.size();
				// Fans are listed 20 live-scaled px apart in columns of five. At scale 1 the first
				// column starts at y 152 (107 + 25 + 20) and ends at 232; entry 5 moves 105 right
				// and restarts at y 140.
				for (i = 0; i < size; i++)
				{
					Fan f = h.lastFanList.get(i);
					if (i == 5)
					{
						// 第二组开始
						x += Utils.getScaledLiveWidth(105);
						y = Utils.getScaledLiveHeight(120);
					}
					y += Utils.getScaledLiveHeight(20);
					huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
					// 番种也只显示黑色
					huPaint.setColor(tempColor_live);
					huPaint.setTextAlign(Paint.Align.LEFT);
					Utils.drawText(canvas, f.formatShowString(), x, y, huPaint);
				}
				// 放炮
				x = Utils.getScaledLiveWidth(270);
				// Right-hand block at design (270, 107): the dian player's name, or the zimo text
				// when dian is null, with the hu tile drawn highlighted to its left.
				y = Utils.getScaledLiveHeight(107);
				// 绘制“放炮”人名
				Player dian = engine.dian;
				if (null != dian)
				{
					huPaint.setColor(-14056989);
					huPaint.setAntiAlias(true);
					huPaint.setTextSize(Utils.getScaledFontSize(20));
					huPaint.setTextAlign(Paint.Align.LEFT);
					Utils.drawText(canvas, resPool.getStringByIdFromCache(R.string.fangpao) + ":", x, y, huPaint);
					huPaint.setColor(tempColor_live);
					huPaint.setTextSize(Utils.getScaledFontSize(15));
					huPaint.setTextAlign(Paint.Align.LEFT);
					// 取消阴影
					huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
					Utils.drawText(canvas, dian.name, x + Utils.getScaledLiveWidth(55), y, huPaint);
					if (dian.banker > 0)
					{
						// 绘制自定义“庄”字
						huPaint.setColor(Color.RED);
						huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, Color.DKGRAY);
						Utils.drawText(canvas, tempZhuangAbbr, x + Utils.getScaledLiveWidth(88), y, huPaint);
						// 取消阴影
						huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
					}
				} else
				{
					huPaint.setColor(-14056989);
					huPaint.setTextSize(Utils.getScaledFontSize(20));
					huPaint.setTextAlign(Paint.Align.LEFT);
					// 取消阴影
					huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
					Utils.drawText(canvas, resPool.getStringByIdFromCache(R.string.zimo), x, y, huPaint);
				}
				pi = engine.lastHuPai;
				if (null != pi)
				{
					// 高亮显示
					Utils.drawBitmap(canvas, pi.bmFrontDownMid, x - Utils.getScaledLiveWidth(27), y - Utils.getScaledLiveHeight(15), highlightPaint);
				}
			} else
			{
				// No winner: only the liuju text is drawn.
				huPaint.setStyle(Paint.Style.FILL);
				huPaint.setColor(tempColor_live);
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, lColor1);
				huPaint.setAntiAlias(true);
				huPaint.setTextSize(Utils.getScaledFontSize(35));
				Utils.drawText(canvas, resPool.getStringByIdFromCache(R.string.liuju), Utils.getScaledLiveWidth(95), //
						Utils.getScaledLiveHeight(127), huPaint);
			}
			// 显示总番
			// 标题：主色
			huPaint.setStyle(Paint.Style.FILL);
			huPaint.setColor(-14056989);
			huPaint.setAntiAlias(true);
			huPaint.setTextSize(Utils.getScaledFontSize(15));
			huPaint.setTextAlign(Paint.Align.RIGHT);
			// 取消阴影
			huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
			// Score table, right-aligned at design x 330: a title, then one row per player 20
			// live-scaled px apart. Names end at x, or at x + 29 when no zhuang tag precedes them,
			// and scores end 95 further right.
			x = Utils.getScaledLiveWidth(330);
			y = Utils.getScaledLiveHeight(137);
			Utils.drawText(canvas, resPool.getStringByIdFromCache(R.string.totalfan) + ":", //
					x, y, huPaint);
			y += Utils.getScaledLiveHeight(20);
			// 去掉阴影
			huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
			for (i = 0; i < engine.playerSize; i++)
			{
				Player p = engine.players[i];
				// 名字
				if (p.banker > 0)
				{
					huPaint.setColor(tempColor_live);
					huPaint.setTextSize(Utils.getScaledFontSize(15));
					Utils.drawText(canvas, p.name, x, y, huPaint);
					// 绘制自定义“庄”字
					huPaint.setColor(Color.RED);
					huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, Color.DKGRAY);
					Utils.drawText(canvas, tempZhuangAbbr, x + Utils.getScaledLiveWidth(29), y, huPaint);
					// 取消阴影
					huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				} else
				{
					huPaint.setColor(tempColor_live);
					huPaint.setTextSize(Utils.getScaledFontSize(15));
					Utils.drawText(canvas, p.name, x + Utils.getScaledLiveWidth(29), y, huPaint);
				}
				huPaint.setColor(tempColor_live);
				huPaint.setTextSize(Utils.getScaledFontSize(15));
				Utils.drawText(canvas, ":", x + Utils.getScaledLiveWidth(34), y, huPaint);
				// 分数部分
				huPaint.setColor(Color.RED);
				huPaint.setTextSize(Utils.getScaledFontSize(14));
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, Color.DKGRAY);
				tempLeft = x + Utils.getScaledLiveWidth(95);
				Utils.drawText(canvas, p.getFmtLastScore(), tempLeft, y, huPaint);
				// 取消阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				y += Utils.getScaledLiveHeight(20);
			}
			// 显示按钮：
			huPaint.setAntiAlias(true);
			huPaint.setTextSize(Utils.getScaledFontSize(30));
			huPaint.setTextAlign(Paint.Align.LEFT);
			// Focus shadow for the continue button while it is hovered.
			if (buttonMoveover == 5)
			{
				// 如果有焦点
				huPaint.setColor(-14056989);
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, Color.WHITE);
			} else
			{
				huPaint.setColor(-14056989);
				// 没有焦点没有阴影
				huPaint.setShadowLayer(0f, lPosX1, lPosY1, lColor1);
			}
			Rect r = BUTTON_RECT.get(5);
			drawBigButton(canvas, r, false);
			drawTextInRect(canvas, BUTTON_TEXT.get(5), //
					r, huPaint, 0);

			// Button 12 gets its own focus shadow.
			huPaint.setShadowLayer(buttonMoveover == 12 ? 1.0F : 0f, lPosX1, lPosY1, buttonMoveover == 12 ? Color.WHITE : lColor1);
			Rect r2 = BUTTON_RECT.get(12);
			drawBigButton(canvas, r2, false);
			drawTextInRect(canvas, BUTTON_TEXT.get(12), //
					r2, huPaint, 0);

		}
	}

	private void drawMask(Canvas canvas)
	{
		Utils.drawRect(canvas, 0, 0, mCanvasWidth, mCanvasHeight, maskPaint);
	}

	private void drawBlackMask(Canvas canvas)
	{
		Utils.drawRect(canvas, 0, 0, mCanvasWidth, mCanvasHeight, blackMaskPaint);
	}

	/**
	 * Pause icon at the origin, drawn over the EXIT_RECT hit area.
	 */
	private void drawExitButton(Canvas canvas)
	{
		Bitmap bm = resPool.getBitmapById(R.drawable.pause);
		Utils.drawBitmap(canvas, bm, 0, 0, null);
	}

	private void drawTrailFree(Canvas canvas)
	{
		String txt = resPool.getStringById(R.string.trial_free);
		Utils.drawText(canvas, txt, 2, (int) (2 + (float) freePaint.getTextSize()), freePaint);
	}

	/**
	 * Draws the remaining wall along four edges from each player's startPosForReady and
	 * endPosForReady. Positions count single tiles and two make one stack, so pos / 2 is the stack
	 * index and an odd position means that end stack holds one tile; a negative start means that
	 * side is empty. players[2] runs left to right on top and players[3] top to bottom on the
	 * right, while players[1] and players[0] are mirrored through 17 - index so they run from the
	 * other end.
	 */
	private void drawReady(Canvas canvas)
	{
		Player p;
		int maxPaiLine = 17;
		Bitmap tmpbm;
		p = engine.players[2];
		int w;
		if (p.startPosForReady >= 0)
		{
			w = PaiInfo.BITMAP_READYTOP_WIDTH;
			int i;
			// Example for the top wall: start 3 and end 10 give stacks 1 to 5. The start is odd,
			// so stack 1 is a single tile and stack 5 a full stack.
			int size = p.endPosForReady / 2 + 1;
			int start = p.startPosForReady / 2;
			boolean isSingleEnd = p.endPosForReady % 2 != 0;
			boolean isSingleStart = p.startPosForReady % 2 != 0;
			for (i = start; i < size; i++)
			{
				if (isSingleEnd && i == size - 1)
				{
					tmpbm = PaiInfo.BITMAP_READYTOP_SINGLE;
				} else if (isSingleStart && i == start)
				{
					tmpbm = PaiInfo.BITMAP_READYTOP_SINGLE;
				} else
				{
					tmpbm = PaiInfo.BITMAP_READYTOP;
				}
				Utils.drawBitmap(canvas, tmpbm, READY_TOP_START_LEFT + i * w, READY_TOP_START_TOP, null);
			}
		}
		p = engine.players[1];
		int i;
		int size;
		int start;
		boolean isSingleStart;
		boolean isSingleEnd;
		if (p.startPosForReady >= 0)
		{
			// Example for the left wall: start 3 and end 10 give stacks 11 to 15 after mirroring.
			// The odd start now falls on the last stack, 15, which is drawn as a single tile.
			size = maxPaiLine - p.startPosForReady / 2;
			start = maxPaiLine - (p.endPosForReady / 2 + 1);
			isSingleEnd = p.startPosForReady % 2 != 0;
			isSingleStart = p.endPosForReady % 2 != 0;
			for (i = start; i < size; i++)
			{
				if (isSingleEnd && i == size - 1)
				{
					tmpbm = PaiInfo.BITMAP_READYLEFT_SINGLE;
				} else if (isSingleStart && i == start)
				{
					tmpbm = PaiInfo.BITMAP_READYLEFT_SINGLE;
				} else
				{
					tmpbm = PaiInfo.BITMAP_READYLEFT;
				}
				Utils.drawBitmap(canvas, tmpbm, READY_LEFT_START_LEFT, READY_LEFT_START_TOP + READY_LEFT_DIST_FOR_HEIGHT * i, null);
			}
		}
		p = engine.players[0];
		if (p.startPosForReady >= 0)
		{
			// Bottom wall: mirrored like the left wall and drawn in a row READY_BOTTOM_HEIGHT_DIST
			// above the bottom edge.
			int readyBottomTop = mCanvasHeight - READY_BOTTOM_HEIGHT_DIST;
			// 底边牌从右起
			start = maxPaiLine - (p.endPosForReady / 2 + 1);
			size = maxPaiLine - p.startPosForReady / 2;
			isSingleStart = p.endPosForReady % 2 != 0;
			isSingleEnd = p.startPosForReady % 2 != 0;
			w = PaiInfo.BITMAP_READYBOTTOM_WIDTH;
			for (i = start; i < size; i++)
			{
				if (isSingleEnd && i == size - 1)
				{
					tmpbm = PaiInfo.BITMAP_READYBOTTOM_SINGLE;
				} else if (isSingleStart && i == start)
				{
					tmpbm = PaiInfo.BITMAP_READYBOTTOM_SINGLE;
				} else
				{
					tmpbm = PaiInfo.BITMAP_READYBOTTOM;
				}
				Utils.drawBitmap(canvas, tmpbm, READY_BOTTOM_START_LEFT + i * w, readyBottomTop, null);
			}
		}
		p = engine.players[3];
		if (p.startPosForReady >= 0)
		{
			Bitmap bitmap = PaiInfo.BITMAP_READYRIGHT;
			// The right wall sits as far from the right edge as the left wall does from the left.
			int readyRightLeft = mCanvasWidth - PaiInfo.BITMAP_READYRIGHT_WIDTH - READY_LEFT_START_LEFT;
			size = p.endPosForReady / 2 + 1;
			start = p.startPosForReady / 2;
			isSingleEnd = p.endPosForReady % 2 != 0;
			isSingleStart = p.startPosForReady % 2 != 0;
			for (i = start; i < size; i++)
			{
				if (isSingleEnd && i == size - 1)
				{
					tmpbm = PaiInfo.BITMAP_READYRIGHT_SINGLE;
				} else if (isSingleStart && i == start)
				{
					tmpbm = PaiInfo.BITMAP_READYRIGHT_SINGLE;
				} else
				{
					tmpbm = PaiInfo.BITMAP_READYRIGHT;
				}
				Utils.drawBitmap(canvas, tmpbm, readyRightLeft, READY_RIGHT_START_TOP + READY_LEFT_DIST_FOR_HEIGHT * i, null);
			}
		}
	}

	/**
	 * Draws the selected tile enlarged at its popped-up rect, with the out button. Then it draws
	 * the last discard enlarged at the discarder's anchor and, when play with header is on, that
	 * player's body picture in a 150 px square near the vertical centre beside it.
	 */
	private void drawCurrentPai(Canvas canvas)
	{
		if (currentPai != null)
		{
			PaiInfo p = currentPai;
			Utils.drawBitmap(canvas, p.bmFrontBig, p.currentRect.left, p.currentRect.top, highlightPaint);
			Rect r = BUTTON_RECT.get(10);
			if (r != null)
			{
				drawButton(canvas, r, pressOutButton);
				drawTextInRect(canvas, BUTTON_TEXT.get(10), //
						r, outPaint, pressOutButton ? 1 : 2);
			}
		}
		// 绘制lastOutPai
		if (engine.lastOutPai != null && engine.lastOutPlayer != null)
		{
			Rect r = null;
			Rect bodyRect = null;
			// 给一家附加一张表情
			switch (engine.lastOutPlayer.location)
			{
			case MahjongEngine.LOC_BOTTOM:
				{
					r = bottomRectForOutPai;
					// Bottom and right seats place the picture left of the tile; left and top
					// seats place it 58 px plus 2 scaled px to the right of it.
					int l = r.left - Utils.getScaledWidth(150) - Utils.getScaledWidth(2);
					int t = (mCanvasHeight - 150) / 2;
					bodyRect = new Rect(l, //
							t, //
							l + Utils.getScaledWidth(150), //
							t + Utils.getScaledHeight(150));
				}
				break;
			case MahjongEngine.LOC_LEFT:
				{
					r = leftRectForOutPai;
					int l = r.left + 58 + Utils.getScaledWidth(2);
					int t = (mCanvasHeight - 150) / 2;
					bodyRect = new Rect(l, //
							t, //
							l + Utils.getScaledWidth(150), //
							t + Utils.getScaledHeight(150));
				}
				break;
			case MahjongEngine.LOC_TOP:
				{
					r = topRectForOutPai;
					int l = r.left + 58 + Utils.getScaledWidth(2);
					int t = (mCanvasHeight - 150) / 2;
					bodyRect = new Rect(l, //
							t, //
							l + Utils.getScaledWidth(150), //
							t + Utils.getScaledHeight(150));
				}
				break;
			case MahjongEngine.LOC_RIGHT:
				{
					r = rightRectForOutPai;
					int l = r.left - Utils.getScaledWidth(150) - Utils.getScaledWidth(2);
					int t = (mCanvasHeight - 150) / 2;
					bodyRect = new Rect(l, //
							t, //
							l + Utils.getScaledWidth(150), //
							t + Utils.getScaledHeight(150));
				}
				break;
			}
			if (r != null)
			{
				Utils.drawBitmap(canvas, engine.lastOutPai.bmFrontBig, r.left, r.top, highlightPaint);
			}
			// 给一家附加一张表情
			if (playWithHeaderEnabled)
			{
				// Body pictures are looked up by player index.
				Bitmap bodyBm = readBody(engine.lastOutPlayer.index);
				Utils.drawBitmap(canvas, bodyBm, bodyRect.left, bodyRect.top, null);
			}
		}
	}

	/**
	 * 画各玩家亮出的牌、暗杠、手牌和打出的牌
	 * @param canvas
	 */
	private void drawPlayers(Canvas canvas) {	
		// For each seat: melds, concealed gang tiles, hand, then discards. Human melds use the mid
		// bitmap and side seats the rotated one.
		int playerSize = engine.playerSize;
		for (int index = 0; index < playerSize; index ++) {
			Player player = engine.players[index];
			
			// 画亮出的牌
			ArrayList<PaiInfo> paiOnTable = player.paiOutHand;
			int size = paiOnTable.size();
			for (int i = 0; i < size; i ++) {
				PaiInfo pai = paiOnTable.get(i);
				if(pai == null) {
					continue;
				}
				Bitmap bm = pai.bmFrontDown;
				if(player.isMe) {
					bm = pai.bmFrontDownMid;
				} else {
					switch (player.location) {
						case MahjongEngine.LOC_LEFT:
						case MahjongEngine.LOC_RIGHT:
							bm = pai.bmFrontRight;
							break;
					}
				}		
				Utils.drawBitmap(canvas, bm, pai.currentRect.left, pai.currentRect.top, null);
			}

			// 画暗杠的牌
			ArrayList<PaiInfo> gang = player.paiGangInvisible;
			size = gang.size();
			PaiInfo pai;
			boolean isFirst = true;
			// The human seat shows the first tile of each gang group face up and the rest as backs
			// until the result screen, where all are face up; other seats always show backs. A
			// null entry starts a new group.
			Bitmap gangCard = PaiInfo.getGangInvisible(player.location);
			
			for (int i = 0; i < size; i ++) {
				pai = gang.get(i);
				
				// null 分隔每一组杠
				if(pai == null) {
					isFirst = true;
					continue;
				}
				if(player.isMe) {
					// 自己的暗杠只亮出每组第一张，胡牌时全部亮出
					if(!isFirst && gameStatus != 12) {
						Utils.drawBitmap(canvas, gangCard, pai.currentRect.left, pai.currentRect.top, null);
					} else {
						Utils.drawBitmap(canvas, pai.bmFrontDownMid, pai.currentRect.left, pai.currentRect.top, null);		
						isFirst = false;
					}
				} else {
					Utils.drawBitmap(canvas, gangCard, pai.currentRect.left, pai.currentRect.top, null);		
				}
				
			}
			
			Bitmap bm = null;
			
			// 画手里的牌
			ArrayList<PaiInfo> paiInHand = player.paiInHand;
			
			// Outside the result screen opponents' hands are drawn as backs. At status 12 each
			// opponent tile is drawn face up, with side seats moved 4 px down and the right seat
			// placed against the right edge.
			if(gameStatus != 12) {
				switch(player.location) { 
					case MahjongEngine.LOC_LEFT: 
						bm = PaiInfo.BITMAP_LEFT; 
						break;	
					case MahjongEngine.LOC_TOP: 
						bm = PaiInfo.BITMAP_TOPBACK; 
						break;
					case MahjongEngine.LOC_RIGHT: 
						bm = PaiInfo.BITMAP_RIGHT; 
						break;
				}
			}
			
			size = paiInHand.size();
			for (int i = 0; i < size; i ++) {
				pai = paiInHand.get(i);		
				// drawCurrentPai draws currentPai, and the pick screens draw the tiles of the
				// selected chi or gang group, so they are skipped here.
				if (pai.equals(currentPai)) {
					continue;
				}
				Rect rect = pai.currentRect;
				int left = rect.left;
				int top = 0;
				
				// 比对当前玩家是否是自己
				if(player.isMe) {
					bm = pai.bmFront;						
					// 已选中用来吃或杠的牌不在这里画
					if((engine.lastHintPlayer != null && engine.lastHintPlayer.choiceChiArray != null)) {
						int[] rightPaiArray = engine.lastHintPlayer.choiceChiArray;
						if( Utils.paiIndexInChiArray(pai.paiIndex, rightPaiArray) ) {
							continue;
						}
					}
					if((engine.lastHintPlayer != null && engine.lastHintPlayer.choiceGangInvisibleArray != null)) {
						int[] rightPaiArray = engine.lastHintPlayer.choiceGangInvisibleArray;
						if( Utils.paiIndexInChiArray(pai.paiIndex, rightPaiArray) ) {
							continue;
						}
					}
				} else {
					// 胡牌时亮出其他玩家的手牌
					if(gameStatus == 12) {	
						switch (player.location) {
							case MahjongEngine.LOC_TOP: 
								bm = pai.bmFrontDown;
								break;
							case MahjongEngine.LOC_RIGHT: 
								bm = pai.bmFrontRight;
								left = mCanvasWidth - bm.getWidth() - 1;
								top = 4;
								break;
							case MahjongEngine.LOC_LEFT: 
								bm = pai.bmFrontRight;
								top = 4;
								break;
						}
					}
				}
				
				// The human hand is drawn at origRect, its resting position.
				if(player.isMe) {
					rect = pai.origRect;
				}
				top += rect.top;	
		
				Utils.drawBitmap(canvas, bm, left, top, null);
			}
			
			// 画打出的牌
			ArrayList<PaiInfo> paiOnTableEx = player.paiOnTable;
			size = paiOnTableEx.size();	
            
            // Bottom and right discards are drawn newest first and left and top discards oldest
            // first, so where rects overlap the order decides which tile ends up on top. Tiles
            // marked scrolling are skipped.
            switch (player.location) {
	            case MahjongEngine.LOC_BOTTOM:
	            case MahjongEngine.LOC_RIGHT:
	    			for (int i = size - 1; i >= 0; i --) {
	    				pai = paiOnTableEx.get(i);
	    				if (pai.scrolling) {
	    					continue;
	    				}
	    				switch (player.location) {
	    				case MahjongEngine.LOC_BOTTOM:
	    					bm = pai.bmFrontDown;
	    					break;
						case MahjongEngine.LOC_RIGHT:
							bm = pai.bmFrontRight;
							break;
						}
    					Rect rect = pai.currentRect;
    					Utils.drawBitmap(canvas, bm, rect.left, rect.top, null);
	    			}
	            	break;
            	case MahjongEngine.LOC_LEFT:
            	case MahjongEngine.LOC_TOP:
		            for (int i = 0; i < size; i ++) {
		            	pai = paiOnTableEx.get(i);
						if (pai.scrolling) {
							continue;
						}
						switch (player.location) {
						case MahjongEngine.LOC_LEFT:
							bm = pai.bmFrontRight;
							break;
						case MahjongEngine.LOC_TOP:
							bm = pai.bmFrontDown;
							break;
						}
						Rect rect = pai.currentRect;
						Utils.drawBitmap(canvas, bm, rect.left, rect.top, null);
					}
		            break;
            }
	
		}
	}

	/**
	 * New random point faces are drawn every frame during the shuffle.
	 */
	private void drawShuffle(Canvas canvas) {
		drawBack(canvas);
		drawRandPoint(canvas);
	}

	/**
	 * Draws the table background, then for each seat the head picture, name and score, the feng
	 * bitmap or an arrow for the current player, the min fan text under the bottom seat and the
	 * zhuang label. Then it draws the sound icon and the feng quan text.
	 */
	private void drawBack(Canvas canvas) {
		drawBackground(canvas, false);
		
		int playerSize = engine.playerSize;
		Player[] players = engine.players;
		
		// 画玩家
		for(int i = 0; i < playerSize; i ++) {
			Player player = players[i];
		
			// 画头部
			Bitmap headBm = readHead(player.index);
			int w = headBm.getWidth();
			int left = getLeftForLocation(player.location, w);
			int h = headBm.getHeight();
			int top = getTopForLocation(player.location, h);
			Utils.drawBitmap(canvas, headBm, left, top, null);
			
			// 画名字和分数
			int[] loc =  getNameLoc(player.location, left, top, w, h);
			normalFontPaint.setTextAlign(Paint.Align.LEFT);
			Utils.drawText(canvas, player.name, loc[0], loc[1], normalFontPaint);
			// The score line sits one small-font height plus 10 px below the name baseline.
			int scoreTop = (int) (loc[1] + smallFontPaint.getTextSize() + 10.0F);
			Utils.drawText(canvas, player.getFmtScore(), loc[0], scoreTop, smallFontPaint);

			// 画牌位
			Bitmap fengBm = resPool.getBitmapByFeng(player.feng);
			int x = 0;
			int y = 0;
			int zx = 0;
			int zy = 0;
			switch (player.location) {
			case MahjongEngine.LOC_LEFT:
				x = fengLeftX;
				y = fengLeftY;
				zx = zhuangLeftX;
				zy = zhuangLeftY;
				break;
			case MahjongEngine.LOC_TOP:
				x = fengTopX;
				y = fengTopY;
				zx = zhuangTopX;
				zy = zhuangTopY;
				break;
			case MahjongEngine.LOC_RIGHT:
				x = fengRightX;
				y = fengRightY;
				zx = zhuangRightX;
				zy = zhuangRightY;
				break;
			case MahjongEngine.LOC_BOTTOM:
				x = fengBottomX;
				y = fengBottomY;
				zx = zhuangBottomX;
				zy = zhuangBottomY;
				break;
			}
			// 当前出牌的玩家画箭头，否则画风位
			if (engine != null && engine.currentPlayer != null && engine.currentPlayer.location == player.location) {
				Bitmap arrowBitmap = resPool.getArrowBitmapByLocation(player.location);
				Utils.drawBitmap(canvas, arrowBitmap, x, y, null);
			} else {
				Utils.drawBitmap(canvas, fengBm, x, y, null);
			}
			
			if(player.location == MahjongEngine.LOC_BOTTOM) {
				// 画最小番数
				String txt = resPool.getStringById(R.string.min_fan) + " " + engine.minFan;
				Utils.drawText(canvas, txt, fengBm.getWidth() + x, Utils.getScaledHeight(fengBm.getHeight()) + y + Utils.getScaledHeight(8), fanPaint);
			}
			
			if(player.banker > 0) {
				Utils.drawText(canvas, ResourcePool.ZHUANG, zx, zy, zhuangPaint);
			}
		}
		
		// 声音开关
		Bitmap soundBm; 
		
		if(soundEnabled) {
			soundBm = resPool.getBitmapById(R.drawable.sound_on);
		} else {
			soundBm = resPool.getBitmapById(R.drawable.sound_off);
		}
		
		Utils.drawBitmap(canvas, soundBm, SOUND_TURN_RECT.left, SOUND_TURN_RECT.top, null);
		
		// 画风圈
		if(engine.currentFengQuan != MahjongEngine.FENG_NONE) {
			normalFontPaint.setTextAlign(Paint.Align.RIGHT);
			Utils.drawText(canvas, resPool.getStringFengById(engine.currentFengQuan), fengQuanLeft, fengQuanTop, normalFontPaint);	
		}
	}

	/**
	 * Fills the whole surface, ad strip included, then tiles the background bitmap using ceiling
	 * division: a 480 px canvas and a 100 px bitmap need (480 + 99) / 100 = 5 columns. The centre
	 * bitmap is centred on the area above the strip.
	 */
	private void drawBackground(Canvas canvas, boolean splash) {
		int height = mCanvasHeight + AD_HEIGHT;
		canvas.drawRect(0, 0, mCanvasWidth, height, backPaint);
		Bitmap backBm = resPool.getBackground();
		int w = backBm.getWidth();
		int h = backBm.getHeight();
		// 平铺背景图
		int icount = (mCanvasWidth + w - 1) / w;
		int jcount = (height + h - 1) / h;
		int x, y;
		for(int i = 0; i < icount; i ++) {
			for(int j = 0; j < jcount; j ++) {
				x = i * w;
				y = j * h;
				canvas.drawBitmap(backBm, x, y, backPaint);
			}
		}
		
		height = mCanvasHeight;
		
		Bitmap centerBm = resPool.getBitmapById(R.drawable.center);		
		canvas.drawBitmap(centerBm, ((float) mCanvasWidth - centerBm.getWidth()) / 2.0F, ((float) height - centerBm.getHeight()) / 2.0F, null);
	}

	/**
	 * Name position relative to the head picture: right of it for the left seat, to its left for
	 * the other seats, and 90 scaled px down for the top seat.
	 */
	private int[] getNameLoc(int location, int left, int top, int w, int h) {
		int[] loc = new int[2];
		switch (location) {
		case MahjongEngine.LOC_BOTTOM:
			loc[0] = left - Utils.getScaledWidth(55);
			loc[1] = top;
			break;	
		case MahjongEngine.LOC_LEFT:
			loc[0] = left + w + Utils.getScaledWidth(4);
			loc[1] = h / 2 + top;
			break;
		case MahjongEngine.LOC_TOP:
			loc[0] = left - Utils.getScaledWidth(55);
			loc[1] = Utils.getScaledHeight(90) + top;
			break;
		case MahjongEngine.LOC_RIGHT:
			loc[0] = left - w / 2 - Utils.getScaledWidth(25);
			loc[1] = h / 2 + top;
			break;
		}
		return loc;
	}

	private void drawArrow(Canvas canvas) {

	}

	/**
	 * Draws the two faces from engine.points, the first at the centre anchor.
	 */
	private void drawPoint(Canvas canvas, int points1, int points2) {	
		Bitmap bmP1, bmP2;

		bmP1 = resPool.getBitmapByPoint(points1, false);
		bmP2 = resPool.getBitmapByPoint(points2, false);
	
		int x = centerLeft;
		int y = centerTop;
		Utils.drawBitmap(canvas, bmP1, x, y, null);
		// The second die is offset by a fixed POINT_WIDTH that is not scaled to the screen.
		Utils.drawBitmap(canvas, bmP2, x + POINT_WIDTH, y, null);
	}

	/**
	 * Picks two new values from 1 to 6 on every call.
	 */
	private void drawRandPoint(Canvas canvas) {
		Random rand = new Random();
		Bitmap bmP1, bmP2;
		int rv1, rv2;
		
		rv1 = 1 + rand.nextInt(6);
		rv2 = 1 + rand.nextInt(6);
		
		bmP1 = resPool.getBitmapByPoint(rv1, false);
		bmP2 = resPool.getBitmapByPoint(rv2, false);
	
		int x = centerLeft;
		int y = centerTop;
		Utils.drawBitmap(canvas, bmP1, x, y, null);
		Utils.drawBitmap(canvas, bmP2, x + POINT_WIDTH, y, null);
	}

	/**
	 * Heads sit 3 px above the bottom edge, at the top edge, or vertically centred on the sides.
	 */
	private int getTopForLocation(int location, int headBmHeight) {
		int top = 0;
		
		switch (location) {
		case MahjongEngine.LOC_BOTTOM:
			top = mCanvasHeight - headBmHeight - 3;
			break;
		case MahjongEngine.LOC_LEFT:
			top = (mCanvasHeight - headBmHeight) / 2;
			break;
		case MahjongEngine.LOC_TOP:
			top = 0;
			break;
		case MahjongEngine.LOC_RIGHT:
			top = (mCanvasHeight - headBmHeight) / 2;
			break;
		}
		return top;
	}

	/**
	 * Bottom and top heads are centred horizontally, the left head sits at x 0 and the right head
	 * against the right edge. A 60 px head on a 480 px canvas starts at 210 at bottom or top and
	 * at 420 on the right.
	 */
	private int getLeftForLocation(int location, int headBmWidth) {
		int left = 0;
		
		switch (location) {
		case MahjongEngine.LOC_BOTTOM:
			left = (mCanvasWidth - headBmWidth) / 2;
			break;
		case MahjongEngine.LOC_LEFT:
			left = 0;
			break;
		case MahjongEngine.LOC_TOP:
			left = (mCanvasWidth - headBmWidth) / 2;
			break;
		case MahjongEngine.LOC_RIGHT:
			left = mCanvasWidth - headBmWidth;
			break;
		}
		return left;
	}

	/**
	 * Deal screen: table, the rolled point faces and the wall.
	 */
	private void drawDeal(Canvas canvas) {
		// 画骰子的点并准备发牌
		drawBack(canvas);
		drawPoint(canvas, engine.points[0], engine.points[1]);
		drawReady(canvas);
	}

	/**
	 * Main menu: the table dimmed by the black mask, with the menu buttons on top.
	 */
	private void drawWelcomeMenu(Canvas canvas) {
		drawBack(canvas);
		drawBlackMask(canvas);
		drawMenus(canvas);
	}

	/**
	 * A new paint is built each frame, and moveMenu decides which item is drawn pressed.
	 */
	private void drawMenus(Canvas canvas) {
		Paint fontPaint = new Paint();
		fontPaint.setTextSize(Utils.getScaledFontSize(MENU_FONT));
		fontPaint.setAntiAlias(true);
		fontPaint.setTextAlign(Paint.Align.LEFT);
		fontPaint.setTypeface(mFace);
		
		for (int i = 0; i < menuSize; i ++) {
			MainMenuItem item = menus.get(i);
			boolean click = moveMenu == item.menuId;
			
			// The change head and ad items are red, the rest blue. A pressed item gets a white
			// shadow, an unpressed one dark grey.
			if(item.menuId == MENU_CHANGE_HEAD || item.menuId == MENU_AD) {
				if(click) {
					fontPaint.setColor(0xffca0505);
					fontPaint.setShadowLayer(2, 1, 1, 0xffffffff);
				} else {
					fontPaint.setColor(0xffca0505);
					fontPaint.setShadowLayer(2, 1, 1, 0xff444444);
				}
			} else {
				if(click) {
					fontPaint.setColor(0xff2981e3);
					fontPaint.setShadowLayer(2, 1, 1, 0xffffffff);
				} else {
					fontPaint.setColor(0xff2981e3);
					fontPaint.setShadowLayer(2, 1, 1, 0xff444444);
				}
			}

			drawBigButton(canvas, item.rectMenu, click);
			drawTextInRect(canvas, item.text, item.rectMenu, fontPaint, click ? 1 : 2);
		}
	}

	private void drawRandomMahjong(Canvas canvas) {
		int size = RANDOM_XY.size();
		for (int i = 0; i < size; i ++) {
			Object[] xyr = RANDOM_XY.get(i);
			int x = (Integer)xyr[0];
			int y = (Integer)xyr[1];
			Bitmap bm = (Bitmap)xyr[3];
			Utils.drawBitmap(canvas, bm, x, y, null);
		}
	}

	/**
	 * Background with the loading text, or the loaded text once finished, at a fixed unscaled
	 * (100, 100).
	 */
	private void drawSplash(Canvas canvas, boolean finished) {
		drawBackground(canvas, true);		
		String str;
		int h = mCanvasHeight;
		if(finished) {
			str = resPool.getStringById(R.string.loaded);
		} else {
			str = resPool.getStringById(R.string.loading);
		}
		Utils.drawText(canvas, str, 100, 100, splashPaint);
	}

	/**
	 * The arrange state draws the full table.
	 */
	private void drawArrange(Canvas canvas) {
		drawPlay(canvas);
	}

	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	public boolean onDown(MotionEvent event) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Utils.debug_log("onFling", "e1:" + e1.getX() + "," + e1.getY() + " e2:" + e2.getX() + "," + e2.getY() + " velocity:" + velocityX + "," + velocityY);		
		return true;
	}

	public void onLongPress(MotionEvent event) {
		Utils.debug_log("onLongPress", "start");
		int x = (int) event.getX();
		int y = (int) event.getY();
	}

	/**
	 * Press feedback before a tap is confirmed. Depending on the status it highlights a menu item
	 * or button, selects a tile to discard, or selects a chi or gang group. On the result screen a
	 * press on share opens the share page at once.
	 */
	public void onShowPress(MotionEvent event) {
		Utils.debug_log("onShowPress", "start");
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		if(gameStatus == 9) {
			setTouchChi(x, y);
		} else if(gameStatus == 11) {
			setTouchGang(x, y);
		} else if(gameStatus == 6) {
			setTouchPlayChoice(x, y);
		} else if(gameStatus == 12) {
			setTouchPlayHu(x, y);
		} else if(gameStatus == 1) {
			setTouchMenu(x, y);
		} else if(gameStatus == 7) {
			setTouchOut(x, y);
		}
	}

	/**
	 * Selects the gang group that contains the touch; each group's indices end at the first
	 * negative entry. Tiles of the selected group are drawn 20 px higher, so their hit area is the
	 * resting rect extended 20 px upwards. A later group containing the point replaces an earlier
	 * one, and a miss keeps the previous selection.
	 */
	private void setTouchGang(int x, int y) {
		if(engine.lastHintPlayer != null) {
			Rect tmp = new Rect();			
			ArrayList<int[]> gangList = engine.lastHintPlayer.gangInvisible;
			for(int[] gang : gangList) {
				for(int i = 0, len = gang.length; i < len; i ++) {
					int paiIndex = gang[i];
					if(paiIndex < 0) {
						break;
					}
					PaiInfo pai = engine.pai[paiIndex];
					tmp.left = 0;
					tmp.top = 0;
					tmp.right = 0;
					tmp.bottom = 0;
					// 已选中的牌被抬起了，点击区域向上扩展，以便仍能点中
					if(engine.lastHintPlayer != null && engine.lastHintPlayer.choiceGangInvisibleArray != null) {
						int[] gangArray = engine.lastHintPlayer.choiceGangInvisibleArray;
						if(Utils.paiIndexInChiArray(pai.paiIndex, gangArray)) {
							if(pai.origRect != null) {
								tmp.left = pai.origRect.left;
								tmp.top = pai.origRect.top - 20;
								tmp.right = pai.origRect.right;
								tmp.bottom = pai.origRect.bottom;
							}
						}
					}
					
					if(pai.containsXY(x, y) || tmp.contains(x, y)) {
						engine.lastHintPlayer.choiceGangInvisibleArray = gang;
						break;
					}					
				}
			}
			
			// With a selection the buttons are rebuilt above it; without one the gang button is
			// disabled.
			if(engine.lastHintPlayer.choiceGangInvisibleArray != null) {
				generateGangRect();
			} else {
				BUTTON_AVAILABLE.put(11, false);
			}
			
			Rect rect = BUTTON_RECT.get(11);
			if(rect != null && rect.contains(x, y)) {
				pressGang = true;
			}
			
			rect = BUTTON_RECT.get(4);
			if(rect != null) {
				if(rect.contains(x, y)) {		
					pressCancel = true;
				}
			}
		}
	}

	/**
	 * 检查是否点中了当前状态下可点击的区域
	 * @param x
	 * @param y
	 * @return 是否点中
	 */
	public boolean checkClick(int x, int y) {
		// On the result screen any point counts and is recorded as continue. On the choice screen
		// a miss clears all touch state. On the pick screens both the chi or gang rect and the
		// cancel rect count.
		boolean clicked = false;
		if(gameStatus == 1 || gameStatus == 16) {
			moveMenu = MENU_NONE;
			for (int i = 0; i < menuSize; i ++) { 
				MainMenuItem item = menus.get(i);
				if (item != null) {
					if (null != item.rectMenu && item.rectMenu.contains(x, y)) {
						clicked = true;
						break;
					}
				}
			}
		}
		else if(gameStatus == 9) {
			boolean chi = BUTTON_AVAILABLE.get(9);
			if(chi) {
				Rect rect = BUTTON_RECT.get(9);
				if(rect.contains(x, y)) {
					clicked = true;
				}
				
				Rect rectCancel = BUTTON_RECT.get(4);
				if(rectCancel.contains(x, y)) {
					clicked = true;
				}
			}
		} else if(gameStatus == 11) {
			boolean gang = BUTTON_AVAILABLE.get(11);
			if(gang) {
				Rect rect = BUTTON_RECT.get(11);
				if(rect.contains(x, y)) {
					clicked = true;
				}
				
				Rect rectCancel = BUTTON_RECT.get(4);
				if(rectCancel.contains(x, y)) {
					clicked = true;
				}				
			}
		} else if(gameStatus == 6) {
			if(BUTTON_AVAILABLE.get(0) && BUTTON_RECT.get(0).contains(x, y)) {
				clicked = true;
			} else if(BUTTON_AVAILABLE.get(1) && BUTTON_RECT.get(1).contains(x, y)) {
				clicked = true;
			} else if(BUTTON_AVAILABLE.get(2) && BUTTON_RECT.get(2).contains(x, y)) {
				clicked = true;
			} else if(BUTTON_AVAILABLE.get(3) && BUTTON_RECT.get(3).contains(x, y)) {
				clicked = true;
			} else if(BUTTON_AVAILABLE.get(4) && BUTTON_RECT.get(4).contains(x, y)) {
				clicked = true;
			} else {
				clearButtonStatus();
			}
		} else if(gameStatus == 12) {
			buttonClick = 5;
			buttonMoveover = -1;
			clicked = true;
		} else if(gameStatus == 7) {
			Rect rect = BUTTON_RECT.get(10);
			PaiInfo pai = currentPai;
			if(pai != null) {	// 有控制牌的情况下
				if(rect != null) {
					if(rect.contains(x, y)) {
						pressOutButton = true;
						clicked = true;
					}
				}
			}
		}
		
		return clicked;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	/**
	 * Selects the tile under the finger and marks the out button pressed when it is hit.
	 */
	public void setTouchOut(int eventX, int eventY) {
		findCurrentPai(eventX, eventY);

		Rect outRect = BUTTON_RECT.get(10);
		if (currentPai != null && outRect != null) {
			if (outRect.contains(eventX, eventY)) {
				pressOutButton = true;
			}
		}
	}

	/**
	 * A press on continue only highlights it. A press on share highlights it and opens the share
	 * page at once.
	 */
	public void setTouchPlayHu(int eventX, int eventY) {
		Rect rectBtn = BUTTON_RECT.get(5);
		clearButtonStatus();
		Utils.debug_log("setTouchPlayHu", "setTouchPlayHu");
		if (rectBtn.contains(eventX, eventY)) {
			buttonClick = -1;
			buttonMoveover = 5;
		} else {
			Rect shareBtn = BUTTON_RECT.get(12);
			if (shareBtn.contains(eventX, eventY)) {
				buttonClick = -1;
				buttonMoveover = 12;
				showShare();
			}
		}
	}

	/**
	 * Ignored while buttonClick is 0, a chi tap still waiting for processChoice. Otherwise the
	 * first available button under the finger, checked in order 0 to 4, is highlighted, and a miss
	 * clears everything.
	 */
	public void setTouchPlayChoice(int eventX, int eventY) {
		if (buttonClick != 0) {
			buttonClick = -1;

			if (BUTTON_AVAILABLE.get(0) && BUTTON_RECT.get(0).contains(eventX, eventY)) {
				buttonMoveover = 0;
			} else if (BUTTON_AVAILABLE.get(1) && BUTTON_RECT.get(1).contains(eventX, eventY)) {
				buttonMoveover = 1;
			} else if (BUTTON_AVAILABLE.get(2) && BUTTON_RECT.get(2).contains(eventX, eventY)) {
				buttonMoveover = 2;
			} else if (BUTTON_AVAILABLE.get(3) && BUTTON_RECT.get(3).contains(eventX, eventY)) {
				buttonMoveover = 3;
			} else if (BUTTON_AVAILABLE.get(4) && BUTTON_RECT.get(4).contains(eventX, eventY)) {
				buttonMoveover = 4;
			} else {
				clearButtonStatus();
			}
		}
	}

	/**
	 * Chi version of setTouchGang. It picks the combination under the finger, with the raised
	 * combination's area extended 20 px up, stops at the first match within a combination, and
	 * lets a later combination replace an earlier one.
	 */
	public void setTouchChi(int eventX, int eventY) {
		if (engine.lastHintPlayer != null) {
			Rect tmpRect = new Rect();
			Rect rect;
			PaiInfo pai;
			for (int[] chi : engine.lastHintPlayer.chiList) {
				for (int sel_pai : chi) {
					if (sel_pai < 0) {
						break;
					}

					pai = engine.pai[sel_pai];
					rect = tmpRect;
					rect.left = 0;
					rect.top = 0;
					rect.right = 0;
					rect.bottom = 0;
					if (engine.lastHintPlayer != null) {
						if (engine.lastHintPlayer.choiceChiArray != null) {
							if (Utils.paiIndexInChiArray(pai.paiIndex, engine.lastHintPlayer.choiceChiArray)) {
								if (pai.origRect != null) {
									// selected tiles are drawn raised, so widen their hit area upwards
									rect.left = pai.origRect.left;
									rect.top = pai.origRect.top - 20;
									rect.right = pai.origRect.right;
									rect.bottom = pai.origRect.bottom;
								}
							}
						}
					}

					if (pai.containsXY(eventX, eventY)) {
						engine.lastHintPlayer.choiceChiArray = chi;
						break;
					}

					if (rect.contains(eventX, eventY)) {
						engine.lastHintPlayer.choiceChiArray = chi;
						break;
					}
				}
			}
			if (engine.lastHintPlayer.choiceChiArray != null) {
				generateChiRect();
			} else {
				BUTTON_AVAILABLE.put(9, false);
			}

			rect = BUTTON_RECT.get(9);
			if (rect != null && rect.contains(eventX, eventY)) {
				pressChi = true;
			}
			rect = BUTTON_RECT.get(4);
			if (rect != null && rect.contains(eventX, eventY)) {
				pressCancel = true;
			}
		}
	}

	/**
	 * processTouchClick gets the first chance at a tap. Only a tap it does not handle can toggle
	 * sound, and the change is then saved.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		Utils.debug_log("onSingleTapUp", "start");

		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		if (!processTouchClick(eventX, eventY)) {
			if (SOUND_TURN_RECT.contains(eventX, eventY)) {
				setSoundEnabled(!soundEnabled);
				saveState(false);
			}
		}

		return true;
	}

	/**
	 * Starts background sound through the activity when enabled, or stops it.
	 */
	public void setSoundEnabled(boolean value) {
		this.soundEnabled = value;
		if (soundEnabled) {
			if (mahjongView != null && mahjongView.mainActivity != null) {
				SoundThread.playBackSound(mahjongView.mainActivity);
			}
		} else {
			SoundThread.stopBackSound();
		}
	}

	/**
	 * Turns a confirmed tap into a pending action for the next frame, or performs a discard
	 * directly. Returns whether the tap hit something that can act.
	 */
	public boolean processTouchClick(int eventX, int eventY) {
		boolean actioned = false;

		// welcome menu or exit screen
		if (gameStatus == 1 || gameStatus == 16) {
			// Hover is cleared on release. clickMenu keeps its previous value when no item is hit,
			// and nothing is opened then.
			moveMenu = MENU_NONE;
			for (int i = 0; i < menuSize; i++) {
				MainMenuItem item = menus.get(i);
				if (item.rectMenu.contains(eventX, eventY)) {
					clickMenu = item.menuId;
					actioned = true;

					break;
				}
			}

			if (actioned && clickMenu == MENU_SETTING) {
				showSettingsDialog();
			} else if (actioned && clickMenu == MENU_HELP) {
				showHelpDialog();
			} else if (actioned && clickMenu == MENU_AD) {
				if (mahjongView != null && mahjongView.mainActivity != null) {
					mahjongView.mainActivity.goUrlAndExit(getAdUrl());
				}
			}

			Utils.debug_log("touchWelcomeMenu", "ACTION_UP clickMenu: " + clickMenu);
		} else if (gameStatus == 9) {
			// A tap inside both the chi and cancel rects sets both flags, and processChi checks
			// chi first. A tap on neither changes the selected combination instead.
			boolean chiButtonAvail = BUTTON_AVAILABLE.get(9);
			Utils.debug_log("check click chi", "chiButtonAvail: " + chiButtonAvail + " eventX: " + eventX + " eventY: " + eventY);
			if (chiButtonAvail) {
				Rect rectChi = BUTTON_RECT.get(9);

				if (rectChi.contains(eventX, eventY)) {
					pressChi = true;
					clickChiButton = true;
					actioned = true;
				}
				Rect cancelRect = BUTTON_RECT.get(4);
				if (cancelRect.contains(eventX, eventY)) {
					pressCancel = true;
					clickCancelButton = true;
					actioned = true;
				}
				Utils.debug_log("clickChiButton", "clickChiButton: " + clickChiButton + " clickCancelButton: " + clickCancelButton);
			}

			if (!clickChiButton && !clickCancelButton) {
				setTouchChi(eventX, eventY);
			}
		} else if (gameStatus == 11) {
			// Same rules as the chi pick screen, for gang.
			boolean gangButtonAvail = BUTTON_AVAILABLE.get(11);
			Utils.debug_log("check click gang", "gangButtonAvail: " + gangButtonAvail + " eventX: " + eventX + " eventY: " + eventY);
			if (gangButtonAvail) {
				Rect rectGang = BUTTON_RECT.get(11);

				if (rectGang.contains(eventX, eventY)) {
					clickGangButton = true;
					pressGang = true;
					actioned = true;
				}
				Rect cancelRect = BUTTON_RECT.get(4);
				if (cancelRect.contains(eventX, eventY)) {
					pressCancel = true;
					clickCancelButton = true;
					actioned = true;
				}
				Utils.debug_log("clickGangButton", "clickGangButton: " + clickGangButton + " clickCancelButton: " + clickCancelButton);
			}

			if (!clickGangButton && !clickCancelButton) {
				setTouchGang(eventX, eventY);
			}
		} else if (gameStatus == 6) {
			// Any tap first deselects the hand, then records the first available button hit, which
			// processChoice consumes.
			resetPai();
			buttonMoveover = -1;

			if (BUTTON_AVAILABLE.get(0) && BUTTON_RECT.get(0).contains(eventX, eventY)) {
				buttonClick = (0);
				actioned = true;
			} else if (BUTTON_AVAILABLE.get(1) && BUTTON_RECT.get(1).contains(eventX, eventY)) {
				buttonClick = (1);
				actioned = true;
			} else if (BUTTON_AVAILABLE.get(2) && BUTTON_RECT.get(2).contains(eventX, eventY)) {
				buttonClick = (2);
				actioned = true;
			} else if (BUTTON_AVAILABLE.get(3) && BUTTON_RECT.get(3).contains(eventX, eventY)) {
				buttonClick = (3);
				actioned = true;
			} else if (BUTTON_AVAILABLE.get(4) && BUTTON_RECT.get(4).contains(eventX, eventY)) {
				buttonClick = (4);
				actioned = true;
			} else {
				clearButtonStatus();
			}

			Utils.debug_log("touchPlayChoice", "up buttonClick:" + buttonClick + " buttonMoveover:" + buttonMoveover);
		} else if (gameStatus == 12) {
			actioned = true;
			Utils.debug_log("play hu", "any click");
			Rect shareBtn = BUTTON_RECT.get(12);
			if (shareBtn.contains(eventX, eventY)) {
				buttonClick = (12);
				buttonMoveover = -1;
			} else {
				buttonClick = (5);
				buttonMoveover = -1;
			}
		} else if (gameStatus == 7) {
			// On the human's turn, tapping out with a tile selected discards it here, under the
			// holder lock, and refreshes the timer; any other tap selects a tile. During an
			// opponent's turn a tap deselects.
			Player player = engine.currentPlayer;
			if (player.isMe) {
				// when me can out
				Rect outRect = BUTTON_RECT.get(10);
				if (currentPai != null) {
					if (outRect.contains(eventX, eventY)) {
						pressOutButton = true;

						long t = System.currentTimeMillis();
						currentPai.scrolling = false;
						int index = player.findPaiIndex(currentPai);
						try {
							getOut(player, index);
						} catch (Exception e) {
							Utils.error_log("get out", e);
						}
						resetPai();
						actioned = true;
						lastChangeTime = System.currentTimeMillis();

						Utils.debug_log("play out", "out: " + (System.currentTimeMillis() - t));
					} else {
						findCurrentPai(eventX, eventY);
					}
				} else {
					findCurrentPai(eventX, eventY);
				}

				clearButtonStatus();
			} else {
				// when other can out
				resetPai();
			}
		}

		return actioned;
	}

	/**
	 * Uses the same language order as setMenuAdString.
	 */
	private String getAdUrl() {
		String url;
		if (Utils.isJa()) {
			url = AD_URL_JA;
		} else if (Utils.isZhTw()) {
			url = AD_URL_ZH_TW;
		} else if (Utils.isZh()) {
			url = AD_URL_ZH_CN;
		} else {
			url = AD_URL_EN;
		}
		return url;
	}

	/**
	 * Picks the bundled help page by language. Only the Chinese variants have their own page;
	 * every other language, Japanese included, gets en_US.
	 */
	public void showHelpDialog() {
		String lang;

		if (Utils.isZh()) {
			if (Utils.isZhTw()) {
				lang = "zh_TW";
			} else {
				lang = "zh_CN";
			}
		} else {
			lang = "en_US";
		}

		String url = "file:///android_asset/help00_" + lang + ".html";
		showUrl(url);
	}

	/**
	 * Binds the activity's settings layout each time it opens, replacing earlier listeners. The
	 * sound box toggles background sound and enables the volume controls, the speed and min fan
	 * bars save on every change, and return saves and hides the layout.
	 */
	public void showSettingsDialog() {
		final Activity settingsDialog = mahjongView.mainActivity;
		View settingLayout = settingsDialog.findViewById(R.id.settinglayout);
		settingLayout.setVisibility(View.VISIBLE);

		CheckBox cbsound = (CheckBox) settingsDialog.findViewById(R.id.cbsound);
		cbsound.setChecked(soundEnabled);
		cbsound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSoundEnabled(isChecked);

				Button btnVolDec = (Button) settingsDialog.findViewById(R.id.btnVolDec);
				Button btnVolInc = (Button) settingsDialog.findViewById(R.id.btnVolInc);
				EditText edtVolume = (EditText) settingsDialog.findViewById(R.id.edtVolume);

				btnVolDec.setEnabled(isChecked);
				btnVolInc.setEnabled(isChecked);
				edtVolume.setEnabled(isChecked);
			}
		});

		// The volume text field is hidden, but is still enabled and disabled along with sound.
		EditText edtVolume = (EditText) settingsDialog.findViewById(R.id.edtVolume);
		edtVolume.setVisibility(View.GONE);
		Button btnVolInc = (Button) settingsDialog.findViewById(R.id.btnVolInc);
		btnVolInc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVolume(1);
			}
		});
		Button btnVolDec = (Button) settingsDialog.findViewById(R.id.btnVolDec);
		btnVolDec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVolume(-1);
			}
		});
		btnVolDec.setEnabled(soundEnabled);
		btnVolInc.setEnabled(soundEnabled);
		edtVolume.setEnabled(soundEnabled);

		Button btnReturn = (Button) settingsDialog.findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveState(false);
				View settingLayout = settingsDialog.findViewById(R.id.settinglayout);
				settingLayout.setVisibility(View.GONE);
			}
		});

		CheckBox vibrateCheck = (CheckBox) settingsDialog.findViewById(R.id.vibrate);
		vibrateCheck.setChecked(vibrateEnabled);
		vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vibrateEnabled = isChecked;
			}
		});

		CheckBox playWithHeader = (CheckBox) settingsDialog.findViewById(R.id.play_with_header);
		playWithHeader.setChecked(playWithHeaderEnabled);
		playWithHeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				playWithHeaderEnabled = isChecked;
			}
		});

		Button btnReset = (Button) settingsDialog.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			// Reset turns sound on, sets speed to 500, turns vibrate and play with header on and
			// min fan to 0, updates each widget and saves.
			public void onClick(View v) {
				if (!soundEnabled) {
					setSoundEnabled(true);
				}

				gameSpeed = 500;
				vibrateEnabled = true;
				playWithHeaderEnabled = true;
				engine.minFan = 0;

				CheckBox cbsound = (CheckBox) settingsDialog.findViewById(R.id.cbsound);
				cbsound.setChecked(soundEnabled);
				CheckBox vibrateCheck = (CheckBox) settingsDialog.findViewById(R.id.vibrate);
				vibrateCheck.setChecked(vibrateEnabled);
				CheckBox playWithHeader = (CheckBox) settingsDialog.findViewById(R.id.play_with_header);
				playWithHeader.setChecked(playWithHeaderEnabled);
				SeekBar seekSpeed = (SeekBar) settingsDialog.findViewById(R.id.seekSpeed);
				seekSpeed.setProgress(gameSpeed);
				changeTextSpeed(settingsDialog);
				SeekBar seekFan = (SeekBar) settingsDialog.findViewById(R.id.seekFan);
				seekFan.setProgress(engine.minFan);
				changeTextMinFan(settingsDialog);

				saveState(false);
			}
		});

		changeTextSpeed(settingsDialog);
		SeekBar seekSpeed = (SeekBar) settingsDialog.findViewById(R.id.seekSpeed);
		// The bar runs from 0 to 2000. Values at or below 200 are stored as 200, so dragging to
		// 150 sets gameSpeed to 200.
		seekSpeed.setMax(2000);
		seekSpeed.setProgress(gameSpeed);
		seekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress <= MIN_SPEED) {
					progress = MIN_SPEED;
				}
				if (progress != gameSpeed) {
					gameSpeed = progress;
					changeTextSpeed(settingsDialog);
					saveState(false);
				}
			}
		});

		changeTextMinFan(settingsDialog);
		SeekBar seekFan = (SeekBar) settingsDialog.findViewById(R.id.seekFan);
		// The min fan bar runs from 0 to 3, and each change is saved at once.
		seekFan.setMax(3);
		seekFan.setProgress(engine.minFan);
		seekFan.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress != engine.minFan) {
					engine.minFan = progress;
					changeTextMinFan(settingsDialog);
					saveState(false);
				}
			}
		});
	}

	/**
	 * Looks up the audio service once, on first use.
	 */
	private void getSystemAudio() {
		if (this.audioManager == null && mahjongView != null && mahjongView.mainActivity != null) {
			audioManager = (AudioManager) mahjongView.mainActivity.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	/**
	 * A positive value raises and any other value lowers the music stream by one step, showing the
	 * system volume UI.
	 */
	private void setVolume(int v) {
		getSystemAudio();

		if (v > 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
	}

	private void changeTextMinFan(Activity settingsDialog) {
		TextView txtFan = (TextView) settingsDialog.findViewById(R.id.txtFan);
		String txt = resPool.getStringById(R.string.hu_fan) + " " + engine.minFan + " " + resPool.getStringById(R.string.fan);
		txtFan.setText(txt);
	}

	private void changeTextSpeed(Activity settingsDialog) {
		TextView txtSpeed = (TextView) settingsDialog.findViewById(R.id.txtSpeed);
		String txt = resPool.getStringById(R.string.game_speed) + " " + gameSpeed + " " + resPool.getStringById(R.string.millisecond);
		txtSpeed.setText(txt);
	}

	/**
	 * Entry point for touch events, run under the holder lock so that a touch never lands between
	 * processGame and doDraw. The pause icon is tried first, except on the in-game menu, where
	 * that corner belongs to the menu; otherwise the event goes to the handler for the current
	 * status. Errors are logged and the event is always reported as consumed.
	 */
	public boolean onTouchEvent(MotionEvent event, GestureDetector gestureScanner) {
		if (event == null) {
			return false;
		}

		synchronized (mSurfaceHolder) {

			if (gameStatus == 16 || !touchExitButton(event, gestureScanner)) {
				try {
					switch (gameStatus) {
					case 1:
						touchWelcomeMenu(event, gestureScanner);
						break;
					case 12:
						touchPlayHu(event, gestureScanner);
						break;
					case 8:
						touchPlayNext(event);
						break;
					case 7:
						touchPlayOut(event, gestureScanner);
						break;
					case 6:
						touchPlayChoice(event, gestureScanner);
						break;
					case 9:
						touchPlayChi(event, gestureScanner);
						break;
					case 10:
						touchPlayPong(event);
						break;
					case 11:
						touchPlayGang(event, gestureScanner);
						break;
					case 0:
						break;
					case 2:
						touchShuffle(event);
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;
					case 13:
						break;
					case 16:
						touchExit(event, gestureScanner);
						break;
					default:
						Utils.error_log("onTouchEvent wrang game status:" + gameStatus, null);
						break;
					}
				} catch (Exception e) {
					Utils.error_log("onTouchEvent", e);
				}
			}
		}

		return true;
	}

	private void touchExit(MotionEvent event, GestureDetector gestureScanner) {
		touchWelcomeMenu(event, gestureScanner);
	}

	/**
	 * Inside EXIT_RECT, down and move show hover and up opens the in-game menu. Every action
	 * inside the rect counts as handled, so the event never reaches the game handlers.
	 */
	private boolean touchExitButton(MotionEvent event, GestureDetector gestureScanner) {
		if (event == null) {
			return false;
		}

		boolean actioned = false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (EXIT_RECT != null && EXIT_RECT.contains(x, y)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				this.isMoveOverExitIcon = true;
				break;
			case MotionEvent.ACTION_UP:
				this.isMoveOverExitIcon = false;
				backMainMenu();
				break;
			default:
				this.isMoveOverExitIcon = false;
				break;
			}
			actioned = true;
		} else {
			this.isMoveOverExitIcon = false;
		}

		return actioned;
	}

	/**
	 * Saves the current status for continue and switches to 16. toggleMainMenu does not call this
	 * while already on 16, where it would store 16 as the status to return to.
	 */
	private void backMainMenu() {
		this.saveGameStatus();
		
		// 16: main menu
		this.gameStatus = 16;
		
		this.saveState(false);
	}

	private void saveGameStatus() {
		this.oldGameStatus = this.gameStatus;
	}

	private void restoreGameStatus() {
		this.gameStatus = this.oldGameStatus;
		
		Utils.debug_log("restoreGameStatus", "this.gameStatus:" + this.gameStatus);
	}

	/**
	 * Result, gang pick, chi pick and menu touches go only to the gesture detector.
	 */
	private void touchPlayHu(MotionEvent event, GestureDetector gestureScanner) {
		gestureScanner.onTouchEvent(event);
	}

	/**
	 * While waiting for a draw no tile can be selected, because findCurrentPai only acts in status
	 * 7. Lifting the finger resets the hand.
	 */
	private void touchPlayNext(MotionEvent event) {
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		this.findCurrentPai(eventX, eventY);
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.resetPai();
		}
	}

	private void touchPlayGang(MotionEvent event, GestureDetector gestureScanner) {
		gestureScanner.onTouchEvent(event);
	}

	private void touchPlayPong(MotionEvent event) {
		
	}

	private void touchPlayChi(MotionEvent event, GestureDetector gestureScanner) {
		gestureScanner.onTouchEvent(event);
	}

	/**
	 * Returns the tile with the smallest currentRect.left among the indices; on a tie the earlier
	 * index wins.
	 */
	private PaiInfo getLeftPai(int[] array) {
		int leftPai = array[0];

		for (int i: array) {
			if (this.engine.pai[i].currentRect.left < this.engine.pai[leftPai].currentRect.left) {
				leftPai = i;
			}
		}
		
		return this.engine.pai[leftPai];
	}

	/**
	 * A lift outside every available button clears the choice state, unless a chi tap is pending.
	 * The gesture detector then handles the event.
	 */
	private void touchPlayChoice(MotionEvent event, GestureDetector gestureScanner) {
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		int act = event.getAction();
		switch (act) {
			case MotionEvent.ACTION_UP:
				// clear the choice unless one of the available buttons 0..4 was hit
				if (this.buttonClick != 0 &&
						(!MahjongThread.BUTTON_AVAILABLE.get(0) || !MahjongThread.BUTTON_RECT.get(0).contains(eventX, eventY)) &&
						(!MahjongThread.BUTTON_AVAILABLE.get(1) || !MahjongThread.BUTTON_RECT.get(1).contains(eventX, eventY)) &&
						(!MahjongThread.BUTTON_AVAILABLE.get(2) || !MahjongThread.BUTTON_RECT.get(2).contains(eventX, eventY)) &&
						(!MahjongThread.BUTTON_AVAILABLE.get(3) || !MahjongThread.BUTTON_RECT.get(3).contains(eventX, eventY)) &&
						(!MahjongThread.BUTTON_AVAILABLE.get(4) || !MahjongThread.BUTTON_RECT.get(4).contains(eventX, eventY))) {
					this.clearButtonStatus();
				}
				
				break;
		}
		
		gestureScanner.onTouchEvent(event);
	}

	/**
	 * Acts only on the human's turn. Lifting outside the out button while a tile is selected
	 * clears the pressed look, and the detector then handles the tap.
	 */
	private void touchPlayOut(MotionEvent event, GestureDetector gestureScanner) throws Exception {
		if (this.engine.currentPlayer.isMe) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int eventX = (int) event.getX();
				int eventY = (int) event.getY();
				
				if (this.engine.currentPlayer.isMe) {
					Rect outRect = MahjongThread.BUTTON_RECT.get(10);
					if (this.currentPai != null && outRect != null && !outRect.contains(eventX, eventY)) {
						this.clearButtonStatus();
					}
				}
			}
			
			gestureScanner.onTouchEvent(event);
		}
	}

	/**
	 * Deselects every human tile and returns it to its resting rect. Needs origRect, which the
	 * layout methods set.
	 */
	private void resetPai() {
		this.currentPai = null;
		
		for (PaiInfo p: this.engine.me.paiInHand) {
			p.scrolling = false;
			p.currentRect.set(p.origRect);
		}
	}

	/**
	 * During the human's discard turn, selects the human tile under the point: that tile pops up
	 * and gets an out button, and every other tile returns to rest. If several tiles contain the
	 * point, the last one wins; a miss leaves currentPai as it was. The current Player object is
	 * locked while scanning.
	 */
	private PaiInfo findCurrentPai(int eventX, int eventY) {
		if (this.engine != null && this.engine.currentPlayer != null) {
			synchronized (this.engine.currentPlayer) {
				if (this.engine.currentPlayer != null &&
						this.engine.currentPlayer.isMe &&
						this.gameStatus == 7) {
					for (PaiInfo p: this.engine.me.paiInHand) {
						if (p.containsXY(eventX, eventY)) {
							p.scrolling = true;
							this.currentPai = p;
							
							this.currentPai.popup(mCanvasWidth, mCanvasHeight);
							
							this.generateOutButton(p);
						} else {
							p.scrolling = false;
							
							if (p.currentRect != null && p.origRect != null) {
								p.currentRect.set(p.origRect);
							}
						}
					}
					
					if (this.currentPai != null) {
						this.currentPai.popup(mCanvasWidth, mCanvasHeight);
					}
				}
			}
		}
		
		return this.currentPai;
	}

	/**
	 * Places the out button 63 scaled px right of the tile and 5 above it, 48 scaled px tall. If
	 * it would pass the right edge it goes to the left of the tile instead. Example at unit scale
	 * with a 60 px button and a tile at x 420 on a 480 px canvas: 483 + 60 > 480, so left becomes
	 * 420 - 65 = 355.
	 */
	public void generateOutButton(PaiInfo p) {
		int left = p.currentRect.left + Utils.getScaledWidth(63);
		int top = p.currentRect.top - Utils.getScaledHeight(5);
		
		Rect outRect = MahjongThread.BUTTON_RECT.get(10);
		if (outRect == null) {
			outRect = new Rect();
			
			MahjongThread.BUTTON_RECT.put(10, outRect);
		}
		
		int scaledWidth = Utils.getScaledWidth(ResourcePool.BTN_SMALL_WIDTH);
		// place the button left of the tile when it would leave the canvas
		if (left + scaledWidth > mCanvasWidth) {
			left = p.currentRect.left - scaledWidth - Utils.getScaledWidth(5);
		}
		
	    outRect.left = (int) (left);
	    outRect.top = top;
	    outRect.right = (int) (left + scaledWidth);
	    outRect.bottom = (int) (top + Utils.getScaledHeight(48));
	}

	private void touchShuffle(MotionEvent event) {
		
	}

	private void touchWelcomeMenu(MotionEvent event, GestureDetector gestureScanner) {
		gestureScanner.onTouchEvent(event);
	}

	/**
	 * Sets the hovered item to the first menu rect containing the point, or to MENU_NONE.
	 */
	public void setTouchMenu(int x, int y) {
		boolean selected = false;
		
		if (this.menus != null) {
			for (int i = 0; i < this.menuSize; ++i) {
				MainMenuItem item = this.menus.get(i);
				if (item != null && item.rectMenu != null) {
					if (item.rectMenu.contains(x, y)) {
						this.moveMenu = item.menuId;
						selected = true;
						
						break;
					}
				}
			}
		}
		
		if (!selected) {
			this.moveMenu = MENU_NONE;
		}
	}

	/**
	 * Shares onceMap with error_log_once, so a title logged by either method is not logged again.
	 */
	public static void debug_log_once(String title, String msg) {
		if (!onceMap.contains(title)) {
			Log.i(title, msg);
			
			onceMap.add(title);
		}
	}

	/**
	 * Saves unless the status is 13. It runs under the holder lock, so the save never catches a
	 * frame half done.
	 */
	public void pause() {
		synchronized (this.mSurfaceHolder) {
			if (this.gameStatus != 13) {
				this.saveState(false);
			}
		}
	}

	/**
	 * Does nothing until the save thread exists. A direct save hands a copy to saveSettings with
	 * true; otherwise the copy is queued through addSettings.
	 */
	private void saveState(boolean direct) {
		if (this.saveThread != null) {
			Utils.debug_log("saveState", "direct:" + direct + " game status:" + this.gameStatus);
			
			try {
				settings.clear();
				this.writeToProperties(settings);
				
				if (direct) {
					this.saveThread.saveSettings(new HashMap(settings), true);
				} else {
					this.saveThread.addSettings(new HashMap(settings));
				}
			} catch (Exception e) {
				Utils.error_log("saveState", e);
			}
		}
	}

	/**
	 * Reads the saved properties, merges them into settings and applies them, then rebuilds the
	 * layout and the chi and gang buttons for the restored hand. Status 13 is turned back into the
	 * saved status, with 0 becoming the menu, and any in-game status swaps slot 0 to continue.
	 * Exceptions are logged and the stream is closed.
	 */
	private void loadState() throws IOException {
		if (this.saveThread != null) {
			FileInputStream inStream = null;
			try {
				long t = System.currentTimeMillis();
				Utils.debug_log("load state", "start load");
				
				inStream = saveThread.getSettingsInputStream();
				
				Properties prop = new Properties();
				prop.load(inStream);
				settings.putAll(prop);
				
				this.readFromProperties(settings);
				
				isLoadStateFile = true;
				
				Utils.debug_log("load state", "game status: " + this.gameStatus + " prop:" + prop.size() + " end load: " + (System.currentTimeMillis() - t));
				
				this.changePaiSize();
				this.generateChiRect();
				this.generateGangRect();
				
				if (this.gameStatus == 13) {
					this.restoreGameStatus();
					if (this.gameStatus == 0) {
						this.gameStatus = 1;
					}
				}
				
				Utils.debug_log("load state", "game status: " + this.gameStatus);
				
				if (this.gameStatus != 1) {
					this.addContinueMenu();
					
					this.changeMenuSize();
				}
			} catch (Exception e) {
				Utils.error_log("load state", e);
			} finally {
				if (inStream != null) {
					inStream.close();
				}
			}
		}
	}

	/**
	 * Restores the saved status without taking the holder lock.
	 */
	public void unpause() {
		this.gameStatus = this.oldGameStatus;
	}

	@Override
	public void readFromProperties(HashMap props) {
		// Keys carry the thread_ prefix and fall back to the current values. setSoundEnabled
		// starts or stops background sound immediately.
		this.setSoundEnabled(Utils.readBooleanFromProps(props, this.getPrefix() + "soundEnabled", this.soundEnabled));
		
		this.gameSpeed = Utils.readIntegerFromProps(props, this.getPrefix() + "gameSpeed", this.gameSpeed);
		
		this.vibrateEnabled = Utils.readBooleanFromProps(props, this.getPrefix() + "vibrateEnabled", this.vibrateEnabled);
		this.playWithHeaderEnabled = Utils.readBooleanFromProps(props, this.getPrefix() + "playWithHeaderEnabled", this.playWithHeaderEnabled);
		this.vibrateTime = Utils.readIntegerFromProps(props, this.getPrefix() + "vibrateTime", this.vibrateTime);
		
		// an invalid status falls back to 1; a stored 0 keeps the current status
		Integer status = Utils.readIntegerFromProps(props, this.getPrefix() + "gameStatus", this.gameStatus);
		if (status == null || status < 0 || status > 16) {
			status = 1;
		}
		if (status != 0) {
			this.gameStatus = status;
		}
		
		Integer oldStatus = Utils.readIntegerFromProps(props, this.getPrefix() + "oldGameStatus", this.oldGameStatus);
		if (oldStatus == null || oldStatus < 0 || oldStatus > 16) {
			oldStatus = 1;
		}
		if (oldStatus != 0) {
			this.oldGameStatus = oldStatus;
		}
		
		// The chi and gang rects are replaced with the stored ones, and the engine reads its own
		// state last.
		Utils.readHashMapFromProps(props, this.getPrefix() + "BUTTON_AVAILABLE", MahjongThread.BUTTON_AVAILABLE);
		
		Rect chiRect = Utils.readRectFromProps(props, this.getPrefix() + "chiRect");
		MahjongThread.BUTTON_RECT.put(9, chiRect);
		
		Rect gangRect = Utils.readRectFromProps(props, this.getPrefix() + "gangRect");
		MahjongThread.BUTTON_RECT.put(11, gangRect);
		
		this.engine.readFromProperties(props);
	}

	@Override
	public void writeToProperties(HashMap props) {
		// VERSION is the only key written without the prefix, and the engine adds its own keys
		// last.
		Utils.writeStringToProps(props, "VERSION", VERSION);
		
		Utils.writeBooleanToProps(props, this.getPrefix() + "safeQuit", this.safeQuit);
		
		Utils.writeIntegerToProps(props, this.getPrefix() + "gameStatus", this.gameStatus);
		Utils.writeIntegerToProps(props, this.getPrefix() + "oldGameStatus", this.oldGameStatus);
		
		Utils.writeHashMapToProps(props, this.getPrefix() + "BUTTON_AVAILABLE", MahjongThread.BUTTON_AVAILABLE);
		
		Rect chiRect = MahjongThread.BUTTON_RECT.get(9);
		Utils.writeRectToProps(props, this.getPrefix() + "chiRect", chiRect); 
		
		Rect gangRect = MahjongThread.BUTTON_RECT.get(11);
		Utils.writeRectToProps(props, this.getPrefix() + "gangRect", gangRect);
		
		Utils.writeBooleanToProps(props, this.getPrefix() + "soundEnabled", this.soundEnabled);
		
		Utils.writeIntegerToProps(props, this.getPrefix() + "gameSpeed", this.gameSpeed);
		
		Utils.writeIntegerToProps(props, this.getPrefix() + "vibrateTime", this.vibrateTime);
		Utils.writeBooleanToProps(props, this.getPrefix() + "vibrateEnabled", this.vibrateEnabled);
		
		Utils.writeBooleanToProps(props, this.getPrefix() + "playWithHeaderEnabled", this.playWithHeaderEnabled);
		this.engine.writeToProperties(props);
	}

	@Override
	public String getPrefix() {
		return "thread_";
	}

	/**
	 * Runs under the holder lock. Back and menu toggle the in-game menu; enter and dpad centre act
	 * as continue on the result screen; home saves directly and ends the process; the volume keys
	 * change the music volume.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		synchronized (this.mSurfaceHolder) {
			boolean result = false;
			
			Utils.debug_log("onKeyDown", "key: " + keyCode + " this.gameStatus:" + this.gameStatus);
			
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_MENU:
					this.toggleMainMenu();
					
					result = true;
					break;
	
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (this.gameStatus == 12) {
						this.buttonClick = 5;
						this.buttonMoveover = -1;
					}
					
					result = true;
					break;
				
				case KeyEvent.KEYCODE_HOME:
					Utils.debug_log("onKeyDown", "save with backup on key down");
					this.saveState(true);
					
					this.safeExit();
					
					break;
					
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					this.setVolume(-1);
					
					result = true;
					break;
				
				case KeyEvent.KEYCODE_VOLUME_UP:
					this.setVolume(1);
					
					result = true;
					break;
			}
	
			return result;
		}
	}

	public void toggleMainMenu() {
		if (this.gameStatus == 16) {
			// With clickMenu MENU_HELP the help dialog is closed and the main menu stays open.
			// Otherwise the saved status is restored.
			if (this.clickMenu == MENU_HELP) {
				this.closeHelpDialog();
				this.clickMenu = MENU_NONE;
			} else {
				this.restoreGameStatus();
				this.clickMenu = MENU_NONE;
			}
		} else {
			// Clears any hover on the pause icon before the menu opens.
			this.isMoveOverExitIcon = false;
			
			this.backMainMenu();
		}
	}

	/**
	 * Clears the web view, hides the help layout and drops any pending menu click.
	 */
	private void closeHelpDialog() {
		this.showEmpty();
		
		RelativeLayout helpLayout = (RelativeLayout) this.mahjongView.mainActivity.findViewById(R.id.helplayout);
		
		helpLayout.setVisibility(View.GONE);
		this.clickMenu = MENU_NONE;
	}

	/**
	 * Forwards a page name to the activity's trackPage when the view and activity exist.
	 */
	public void trackPage(String url) {
		if (this.mahjongView != null && this.mahjongView.mainActivity != null) {
			this.mahjongView.mainActivity.trackPage(url);
		}
	}
}
