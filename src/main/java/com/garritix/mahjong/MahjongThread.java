package com.garritix.mahjong;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import com.garritix.mahjong.thread.ChangeHeadThread;
import com.garritix.mahjong.thread.SaveThread;
import com.garritix.mahjong.thread.SoundThread;
import com.garritix.mahjong.thread.StartupThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import play.games.mahjong.pp3a.R;

/**
 * Drawing thread and the owner of the per-seat head and body images; each seat index 0..3 has a
 * cached bitmap in headCache and bodyCache plus a private file head<i>.jpg or body<i>.jpg.
 */
public class MahjongThread extends Thread implements PropertiesEnable {

    public static final String VERSION="8.24";

    private String sessionId;
    //当前定义的screen宽度和高度
    public static final int designCanvasWidth=480;
    public static final int designCanvasHeight=320;
    public static final boolean CUSTOM = false;
    public static final boolean DEBUG_DOWN = false;
    public static final boolean DEBUG = false;
    public static final String ERRLOG_FILENAME="err.log";
    public static final String DEBUG_HOST = "http://192.168.1.66/api/post";
    public static final String LIVE_HOST = "http://api.game-backend.example/api/post";
    public static final boolean PAID = false;

    private static final boolean IGNORE_DELAY = false;
    private static final int MIN_SPEED=200;
    protected static final int DEFAULT_GAME_SPEED=500;
    public static final float MAX_RATE=1.7f;

    private int gameSpeed=DEFAULT_GAME_SPEED;

    private static String MENU_AD_TEXT;

    private static final int INIT_AD_HEIGHT = 50;
    /**
     * Static, so the density-scaled value written by the constructor is shared by every instance.
     */
    private static int AD_HEIGHT = INIT_AD_HEIGHT;
    public static String AD_URL_ZH_CN="http://ad-link.example/photos";
    public static String AD_URL_ZH_TW="http://ad-link.example/photos";
    public static String AD_URL_EN="http://ad-link.example/photos";
    public static String AD_URL_JA="http://ad-link.example/photos";

    //menu ad text
    public static String AD_ZH_CN="美女写真集";
    public static String AD_ZH_TW="靚女寫真集";
    public static String AD_EN="Sexy Photos";
    public static String AD_JA="写真集";
    public static final int START_MENU_TOP = 100;

    public static final int MENU_ITEM_WIDTH = 170;
    public static final int MENU_ITEM_HEIGHT = 50;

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

    private static final int CONTINUE_BTN_LEFT = 280;
    private static final int CONTINUE_BTN_TOP = 227;

    private static final int SHARE_BTN_LEFT= 100;
    private static final int SHARE_BTN_TOP = 227;

    private static final int MENU_FONT = 30;

    // fonts
    private static final int FONT_SIZE_CHI_BUTTON = 25;
    private static final int DEFAULT_FLOAT_FONT_SIZE = 25;

    //自风牌
    public static final int FENG_WIDTH = 50;
    public static final int FENG_HEIGHT = 50;
    //discard trail
    private static final int TRAIL_LIMIT = 5;
    public static final int POINT_WIDTH = 25;
    public static final int POINT_HEIGHT = 25;
    // hu cards
    private static final int HU_BOX_LEFT = 45;
    private static final int HU_BOX_TOP = 47;
    private static final int PAI_IN_HAND_TOP = 45;
    private static final int PAI_IN_HAND_LEFT = 100;
    //最后一张牌的间隔
    private static final int LAST_PAI_DIST = 3;
    //牌在初始化时的位置
    private static final int PAI_START_LEFT = 0;
    private static final int HU_TOP_LINE = 107;
    private static final int HU_LEFT_LINE = 65;
    private static final int OUTPAI_LEFT_LEFT = 65;
    private static final int OUTPAI_LEFT_TOP = 65;

    private static final int OUTPAI_TOP_LEFT=165;
    private static final int OUTPAI_TOP_TOP=65;

    private static final int OUTPAI_BOTTOM_LEFT_DIST=212;
    private static final int OUTPAI_BOTTOM_TOP_DIST=155;

    private static final int OUTPAI_RIGHT_LEFT_DIST=120;
    private static final int OUTPAI_RIGHT_TOP_DIST=255;

    //牌在桌上的间距
    public static final int PAI_ON_TABLE_LEFT_X=57;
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
    private static final int LEFT_HU_Y = 160;

    private static final int RIGHT_HU_X = 433;
    private static final int RIGHT_HU_Y = 160;

    private static final int TOP_HU_X = 211;
    private static final int TOP_HU_Y = 40;

    private static final int BOTTOM_HU_X = 211;
    private static final int BOTTOM_HU_Y = 310;

    //菜单
    public ArrayList<MainMenuItem> menus;
    public int menuSize = 0;
    public static Rect MENU_RECT=null;
    private static Rect EXIT_RECT;
    public int moveMenu;
    public int clickMenu;
    public int oldGameStatus;

    /**
     * ARGB; an alpha of 0x7F keeps the fill about half transparent.
     */
    private static final int HU_FILL_BOX_YELLOW = 0x7F0C47B1;

    private static final int FOCUS_LIGHT_BLUE_MOVEOVER = 0xFF2981E3;
    private static final int FOCUS_LIGHT_YELLOW_MOVEOVER = 0xFFF7E0AE;

    /**
     * ARGB; an alpha of 0xD2 (210 of 255) leaves the fill mostly opaque.
     */
    private static final int CHOICE_FILL = 0xD22C3B1E;

    private static final int MENU_NEW_RED_COLOR = 0xFFCA0505;

    //不能点击的颜色
    private static final int SHADOW_COLOR = 0xFFCCCCCC;

    private static final int SHADOW_COLOR_MOVEOVER = 0xFFFFFFFF;

    private static final int SHADOW_COLOR_DARK = 0xFF444444;

    //the current pai when need machine dealing
    private PaiInfo currentPai;

    private int zhuangRightY;
    private int zhuangLeftY;
    private int zhuangLeftX;
    private int zhuangTopX;
    private int zhuangTopY;
    private int zhuangBottomX;
    private int zhuangBottomY;

    private int arrowLeft;
    private int arrowTop;

    private int centerLeft;
    private int centerTop;

    private int zhuangRightX;

    private static final int FLOAT_ITEM_HEIGHT = 40;
    private static final int FLOAT_ITEM_WIDTH = 120;
    private static final int FOCUS_LIGHT_BLUE = 0xFF2981E3;

    private static final int MENU_TEXT_TOP_DIST = 40;
    private static int CHOICE_BOX_HEIGHT = 40;
    private static int CHOICE_BOX_WIDTH = 400;
    private static int CHOICE_BOX_TOP = 200;

    private static int CHOICE_BOX_LEFT = 60;
    private static int FEND_QUAN_WIDTH = 90;

    private static int READY_LEFT_DIST_FOR_HEIGHT = 10;
    private static int READY_RIGHT_START_TOP =56;
    private static int READY_LEFT_START_TOP = 56;
    private static int READY_BOTTOM_HEIGHT_DIST = 75;

    private static int READY_TOP_START_TOP = 40;
    private static int READY_LEFT_START_LEFT = 28;

    private static int READY_TOP_START_LEFT = 67;
    private static int READY_BOTTOM_START_LEFT = 67;

    private static int CENTER_LEFT = 108;
    private static int CENTER_TOP = 70;
    private static int CENTER_RIGHT_DIST = 85;
    private static int CENTER_BOTTOM_DIST = 103;

    private static final int DISABLE_GRAY = 0xFF8C9094;
    public static int mCanvasHeight = 0;
    public static int mCanvasWidth = 0;
    private static final int FOCUS_LIGHT_YELLOW = 0xFFF9E2B0;
    private static final int ITEM_LABEL_YELLOW = 0xFFD5C17A;

    private static final int IGNORE_CHANGE_PAINT = 0;
    private static final int FRAME_YELLOW = 0xFF856743;

    public static Boolean updatedSize = false;

    public static float FONT_RATE = 1.0F;

    public static float LIVE_RATE = 1.0F;

    public static float WIDTH_RATE = 1.0F;

    public static float HEIGHT_RATE = 1.0F;

    public static boolean NEED_SCALE = true;

    public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();

    public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();

    public static final HashMap<Integer, String> BUTTON_TEXT = new HashMap<Integer, String>();

    public static final ArrayList<Object[]> RANDOM_XY = new ArrayList<Object[]>();

    private static final Rect SOUND_TURN_RECT = new Rect();

    /**
     * Static, so its contents outlive any single thread instance.
     */
    private static final HashSet<String> onceMap = new HashSet<String>();

    public HashMap<Integer, Bitmap> headCache = new HashMap<Integer, Bitmap>();
    public HashMap<Integer, Bitmap> bodyCache = new HashMap<Integer, Bitmap>();

    private static final int CHI_UP_DIST = 20;

    private Rect bottomRectForOutPai;

    private Paint fanPaint;
    private Paint highlightPaint;

    private Rect leftRectForOutPai;
    private Rect rightRectForOutPai;
    private Rect topRectForOutPai;

    private Paint backPaint;

    private Paint maskPaint;

    private Paint blackMaskPaint;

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

    private ResourcePool resPool;

    private GradientDrawable ltGr;
    private GradientDrawable rtGr;
    private GradientDrawable lbGr;
    private GradientDrawable rbGr;

    private Paint grayPaint;
    private Paint freePaint;

    private Paint splashPaint;

    private int splashStep;

    private int fengLeftX;
    private int fengLeftY;
    private int fengBottomX;
    private int fengBottomY;
    private int fengRightY;
    private int fengRightX;
    private int fengTopX;
    private int fengTopY;
    private int fengQuanLeft;
    private int fengQuanTop;
    public StartupThread startupThread;
    private boolean isFirstRun;
    private boolean firstLoadWeb=true;
    private boolean loadAd;
    private Typeface mFace;

    public MahjongView mahjongView;
    private boolean isLoadStateFile;

    private AudioManager audioManager;
    private int trailCount=0;
    private boolean valid_flag=true;
    public boolean running=false;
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
    private static final HashMap settings=new HashMap<Object, Object>();
    private Vibrator vibrator;
    private Long lastChangeTime=null;
    private boolean safeQuit=false;

    public boolean startup=false;

    public MahjongEngine engine;
    private SurfaceHolder mSurfaceHolder;
    public Context mContext;
    private SoundThread soundThread;

    public int gameStatus;

    private boolean isMoveOverExitIcon=false;
    private int buttonMoveover=-1;
    private int buttonClick=-1;

    private boolean pressOutButton=false;
    private boolean pressGang=false;
    private boolean pressCancel=false;
    private boolean pressChi=false;
    private boolean clickChiButton=false;
    private boolean clickGangButton=false;
    private boolean clickCancelButton=false;
    private boolean directionInc=true;
    private boolean changedSize=false;

    public MahjongThread(SurfaceHolder surfaceHolder, Context context,
                         MahjongView mahjongViewObj) {
        this.mahjongView = mahjongViewObj;
        ChangeHeadThread changeHeadThread = new ChangeHeadThread(this, 7);
        changeHeadThread.start();
        mSurfaceHolder = surfaceHolder;
        mContext = context;
        // Starts in status 0; gameStatus is public and changed from outside this class.
        gameStatus = 0;
        Random rand = new Random();
        // A random long as text, so it may be negative, such as "-8123".
        sessionId = String.valueOf(rand.nextLong());
        setMenuAdString();
        try {
            // First run means settings.ini cannot be read yet; on an exception isFirstRun keeps
            // its default of false.
            isFirstRun=!mContext.getFileStreamPath(SETTINGS_FILENAME).canRead();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float den=dm.density;
        // A density of zero or less keeps the 50 px default; otherwise 50 is scaled, such as
        // density 1.5 giving 75 px.
        if (den > 0.0F) {
            AD_HEIGHT = (int) (INIT_AD_HEIGHT * den);
        }
        Utils.debug_log("get height", "density:" + den + " height:" + AD_HEIGHT);
    }

    public static final int DEFAULT_VIBRATE_TIME = 500;

    private static final String HELP_URL = "http://www.help-site.example/help00.html";

    /**
     * Synchronized so the flag is written under this thread's own monitor.
     */
    public synchronized void setValidFlag(boolean validFlag) {
        try {
            valid_flag = validFlag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: resPool must be usable before Fan.initFanName and startEngine, and
     * startup is set only after every step returns, so an exception leaves startup false.
     */
    public void initData() throws Exception {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        initButton();
        Fan.initFanName(resPool);
        engine = new MahjongEngine();
        engine.startEngine(resPool);
        initMenu();
        initPai();
        initHead();
        // Menu sizing needs the canvas size; while either dimension is still 0 it is skipped here.
        if (mCanvasWidth > 0 && mCanvasHeight > 0) {
            changeMenuSize();
        }
        startup = true;
    }

    private boolean isReadable(String filename) {
        // Resolves the name inside the app's private files directory.
        File f = mContext.getFileStreamPath(filename);
        Utils.debug_log("check read", "f:" + f.getAbsolutePath());
        return f.canRead();
    }

    // regenerate all head/body images when any saved file is missing
    private void initHead() {
        try {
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
     * Regenerates seats 0..3 in order; an exception on one seat stops the remaining seats.
     */
    public void resetAllHeadBody(HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache)
            throws Exception {
        for (int i = 0; i < 4; i++) {
            writeHeadBody(i, headCache, bodyCache);
        }
    }

    // only replaces entries that are already cached
    public void replaceHeadBodyCache(HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache) {
        // Nothing changes unless both maps have entries.
        if (!headCache.isEmpty() && !bodyCache.isEmpty()) {
            // Both caches are updated under the mSurfaceHolder monitor, so code reading them under
            // the same monitor never sees a head from one set with a body from another.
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
     * Lazy load: the cache first, then head<i>.jpg. On any exception the bundled drawable, scaled
     * to 120x120, is cached instead, so a broken file is not tried again.
     */
    private Bitmap readHead(int i) {
        Bitmap rlt = headCache.get(i);
        if (rlt == null) {
            String filename = "head" + i + ".jpg";
            try {
                FileInputStream in = mContext.openFileInput(filename);
                Bitmap bm = BitmapFactory.decodeStream(in);
                // If decoding returns null, null is cached and the next call tries the file again.
                headCache.put(i, bm);
                rlt = bm;
            } catch (Exception e) {
                rlt = resPool.getScaleBitmapById(getHeadResIdByIndex(i), 120, 120);
                headCache.put(i, rlt);
                e.printStackTrace();
            }
        }
        return rlt;
    }

    /**
     * Same as readHead, but with body<i>.jpg and a 150x150 fallback.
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
                rlt = resPool.getScaleBitmapById(getBodyResIdByIndex(i), 150, 150);
                bodyCache.put(i, rlt);
                e.printStackTrace();
            }
        }
        return rlt;
    }

    /**
     * Index 0 and any index outside 1..3 give head1; 1..3 give head2..head4.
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
     * Index 0 and any index outside 1..3 give body1; 1..3 give body2..body4.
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
     * Overwrites head<i>.jpg at 120x120 and body<i>.jpg at 150x150, the same sizes as the readHead
     * and readBody fallbacks, and stores both scaled bitmaps in the given maps.
     */
    private void writeHeadBody(int i, HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache)
            throws FileNotFoundException {
        String filename = "head" + i + ".jpg";
        // MODE_PRIVATE replaces any existing file; if opening fails, nothing for this seat is
        // cached or written.
        FileOutputStream outStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        Bitmap tmp = BitmapFactory.decodeResource(mContext.getResources(), getHeadResIdByIndex(i));
        Bitmap headBm = Utils.createScaledBitmap(tmp, 120, 120, true);
        // The bitmap is cached before it is compressed, so the cache is filled even if writing the
        // file fails.
        headCache.put(i, headBm);
        // Saved as JPEG at quality 70.
        headBm.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
        filename = "body" + i + ".jpg";
        outStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        Bitmap bodyBm = Utils.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                getBodyResIdByIndex(i)), 150, 150, true);
        bodyCache.put(i, bodyBm);
        bodyBm.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
    }
}
