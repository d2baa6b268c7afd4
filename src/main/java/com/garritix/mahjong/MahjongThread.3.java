package com.garritix.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import com.garritix.mahjong.thread.SaveThread;
import com.garritix.mahjong.thread.SoundThread;
import com.garritix.mahjong.thread.StartupThread;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Game loop thread. It waits until the surface size is known, builds resources and shows the
 * splash while startupThread runs, starts the save and sound threads, then processes and draws a
 * frame about every 50 ms until running is cleared or valid_flag drops.
 */
public class MahjongThread extends Thread implements PropertiesEnable {

    /**
     * Height kept out of the game area; subtracted from mCanvasHeight once the size is known.
     */
    private static int AD_HEIGHT = 50;
    public final static HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();
    public final static ArrayList<Object[]> RANDOM_XY = new ArrayList<Object[]>();
    public static int mCanvasWidth = 0;
    public static int mCanvasHeight = 0;
    public static Boolean updatedSize = false;

    private SurfaceHolder mSurfaceHolder;
    public Context mContext;
    private boolean isLoadStateFile;
    private ResourcePool resPool;
    private int splashStep;

    public int gameStatus;
    public boolean startup;
    public boolean running;
    private boolean valid_flag;
    private boolean soundEnabled;
    private boolean changedSize;

    private Paint backPaint;
    public MahjongEngine engine;
    private SoundThread soundThread;
    private SaveThread saveThread;
    public StartupThread startupThread;

    public int menuSize;
    public ArrayList<MainMenuItem> menus;

    private final static HashSet<String> onceMap = new HashSet<String>();

    /**
     * Places only paiInHand, and only for locations 2 (top) and 3 (right); other locations keep
     * each tile's current rect. outLen counts non-null out-hand and invisible-gang entries, and
     * the hand starts that many tile slots further along.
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
                case 2: // top
                    // Narrowed by 6 scaled pixels so neighbouring top tiles overlap.
                    int bmWidth = PaiInfo.BITMAP_TOPBACK_WIDTH - Utils.getScaledWidth(6);
                    int bmHeight = PaiInfo.BITMAP_TOPBACK_HEIGHT;

                    int left = Utils.getScaledWidth(100);
                    // if has any pai out, need leave space
                    if (outLen > 0) left += outLen * 2 + Utils.getScaledWidth(5);

                    // outLen * 2 above is unscaled. With outLen 3 and j 0, x = left + 3 * bmWidth,
                    // where left = scaled 100 + 6 + scaled 5.
                    int x = left + (outLen + j) * bmWidth;
                    int y = Utils.getScaledHeight(2);
                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;
                    break;
                case 3: // right
                    bmWidth = PaiInfo.BITMAP_RIGHT_WIDTH;
                    bmHeight = PaiInfo.BITMAP_RIGHT_HEIGHT;

                    x = mCanvasWidth - bmWidth - Utils.getScaledWidth(6);

                    int top = Utils.getScaledHeight(45);
                    // if has any pai out, need leave space
                    if (outLen > 0) top += outLen * 2 - Utils.getScaledHeight(3);

                    // Steps 13 scaled per slot, starting outLen slots down.
                    y = top + (outLen + j) * Utils.getScaledHeight(13);
                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;
            }
            if (bmRect != null) {
                Rect tmp = new Rect(bmRect);
                p.origRect = tmp;
            }
        }
    }

    /**
     * Lays out paiOutHand, then paiGangInvisible, then paiInHand for location 1 (left), 2 (top) or
     * 3 (right). One running x/y is shared, so each run starts where the previous one ended. Any
     * other location leaves x and y at 0 and keeps each in-hand tile's current rect.
     */
    private void changePaiOnHand(Player player) {
        int leftHeight = Utils.getScaledHeight(13);
        int x = 0, y = 0;
        switch (player.location) {
            case 1: // left
                x = Utils.getScaledWidth(2);
                // Centres a column of 14 tiles at leftHeight (13 scaled) per tile.
                y = (mCanvasHeight - leftHeight * 14) / 2;
                break;
            case 2: // top
                x = (mCanvasWidth - PaiInfo.BITMAP_TOPBACK_WIDTH * 14) / 2;
                y = Utils.getScaledHeight(2);
                break;
            case 3: // right
                x = mCanvasWidth - Utils.getScaledWidth(22);
                y = (mCanvasHeight - leftHeight * 14) / 2;
                break;
        }

        // this paint is for pai out hand
        ArrayList<PaiInfo> paiOutHand = player.paiOutHand;
        int size = paiOutHand.size();
        for (int i = 0; i < size; i++) {
            PaiInfo p = paiOutHand.get(i);
            if (p == null) {
                switch (player.location) {
                    case 1:
                        y += Utils.getScaledHeight(2);
                        break;
                    case 2:
                        x += Utils.getScaledWidth(2);
                        break;
                    case 3:
                        y += Utils.getScaledHeight(2);
                        break;
                }
                continue;
            }

            int bmWidth = 0;
            int bmHeight = 0;
            switch (player.location) {
                case 1:
                    // Unscaled sizes; newRectWithScale scales them.
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
                case 2:
                    bmWidth = 16;
                    bmHeight = 22;
                    break;
                case 3:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
            }
            Rect bmRect = Utils.newRectWithScale(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            Rect tmp = new Rect(bmRect);
            p.origRect = tmp;
            switch (player.location) {
                case 1:
                    y += leftHeight;
                    break;
                case 2:
                    x += Utils.getScaledWidth(bmWidth);
                    break;
                case 3:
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
                    case 1:
                        y += Utils.getScaledHeight(2);
                        break;
                    case 2:
                        x += Utils.getScaledWidth(2);
                        break;
                    case 3:
                        y += Utils.getScaledHeight(2);
                        break;
                }
                continue;
            }

            int bmWidth = 0;
            int bmHeight = 0;
            switch (player.location) {
                case 1:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
                case 2:
                    bmWidth = 16;
                    bmHeight = 22;
                    break;
                case 3:
                    bmWidth = 20;
                    bmHeight = 17;
                    break;
            }
            Rect bmRect = Utils.newRectWithScale(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            Rect tmp = new Rect(bmRect);
            p.origRect = tmp;
            switch (player.location) {
                case 1:
                    // For side players, paiGangInvisible tiles step 10 scaled instead of
                    // leftHeight, so they sit closer than out-hand tiles.
                    y += Utils.getScaledHeight(10);
                    break;
                case 2:
                    x += Utils.getScaledWidth(bmWidth);
                    break;
                case 3:
                    y += Utils.getScaledHeight(10);
                    break;
            }
        }

        switch (player.location) {
            case 1:
            case 3:
                // this paint is for pai in hand
                if (gangSize > 0) {
                    y -= Utils.getScaledHeight(5);
                } else {
                    y += Utils.getScaledHeight(1);
                }
                break;
            case 2:
                x += Utils.getScaledWidth(1);
                break;
        }
        if (player.location == 3) {
            // The right player's hand is re-anchored to the right edge, whatever x the earlier
            // runs reached.
            x = mCanvasWidth - Utils.getScaledWidth(PaiInfo.BITMAP_RIGHT_WIDTH + 2);
        }

        ArrayList<PaiInfo> paiInHand = player.paiInHand;
        int paiSize = paiInHand.size();
        for (int j = 0; j < paiSize; j++) {
            PaiInfo p = paiInHand.get(j);
            Rect bmRect = p.currentRect;
            switch (player.location) {
                case 1:
                    int bmWidth = PaiInfo.BITMAP_LEFT_WIDTH;
                    int bmHeight = PaiInfo.BITMAP_LEFT_HEIGHT;

                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;

                    y += leftHeight;
                    break;
                case 2:
                    bmWidth = PaiInfo.BITMAP_TOPBACK_WIDTH;
                    bmHeight = PaiInfo.BITMAP_TOPBACK_HEIGHT;

                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;

                    x += bmWidth;
                    break;
                case 3:
                    bmWidth = PaiInfo.BITMAP_RIGHT_WIDTH;
                    bmHeight = PaiInfo.BITMAP_RIGHT_HEIGHT;

                    bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
                    p.currentRect = bmRect;

                    y += leftHeight;
                    break;
            }
            if (bmRect != null) {
                Rect tmp = new Rect(bmRect);
                p.origRect = tmp;
            }
        }

        // recalculate position of pais on table
        player.recalcPaiXYOnTable();
    }

    private void changePaiOnHandForMe() {
        Player player = engine.me;

        int frontWidth = getFrontWidth(player.paiInHand);
        // Centres a row of 14 tiles of that width plus a 3-pixel scaled gap.
        int x = (mCanvasWidth - frontWidth * 14 - Utils.getScaledWidth(3)) / 2;
        int y = mCanvasHeight - Utils.getScaledHeight(49);

        // this paint is for pai out hand
        ArrayList<PaiInfo> paiOutHand = player.paiOutHand;
        int size = paiOutHand.size();
        for (int i = 0; i < size; i++) {
            PaiInfo p = paiOutHand.get(i);
            // A null entry marks a break between groups and only adds a 2-pixel scaled gap.
            if (p == null) {
                x += Utils.getScaledWidth(2);
                continue;
            }

            // Drawn 26 wide but advanced by 25, so neighbouring out-hand tiles overlap by one
            // scaled pixel.
            int bmWidth = Utils.getScaledWidth(26);
            int bmHeight = Utils.getScaledHeight(35);
            Rect bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            Rect tmp = new Rect(bmRect);
            p.origRect = tmp;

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
            Rect tmp = new Rect(bmRect);
            p.origRect = tmp;

            x += Utils.getScaledWidth(25);
        }

        // this paint is for pai in hand
        if (x != 0) {
            x += Utils.getScaledWidth(4);
        }

        ArrayList<PaiInfo> paiInHand = player.paiInHand;
        int paiSize = paiInHand.size();

        boolean isCurrentPlayer = player.equals(engine.lastGetNextPlayer);

        int lastPaiIndex = paiSize - 1;

        for (int i = 0; i < paiSize; i++) {
            PaiInfo p = paiInHand.get(i);

            // When this player is engine.lastGetNextPlayer, the last in-hand tile is pushed 3
            // scaled pixels right of the others.
            if (i == lastPaiIndex && isCurrentPlayer) {
                x += Utils.getScaledWidth(3);
            }

            Bitmap bmFront = p.bmFront;
            int bmWidth = bmFront.getWidth();
            int bmHeight = bmFront.getHeight();

            Rect currentRect = p.currentRect;
            Rect bmRect = Utils.newRect(x, y, bmWidth, bmHeight);
            p.currentRect = bmRect;
            // A separate copy, so later changes to currentRect leave origRect at the laid-out
            // position.
            Rect tmp = new Rect(bmRect);
            p.origRect = tmp;

            x += bmWidth;
        }

        // recalculate position of pais on table
        player.recalcPaiXYOnTable();
    }

    /**
     * Uses the first in-hand tile's front bitmap width for every tile; returns 34 when the hand is
     * empty.
     */
    private int getFrontWidth(ArrayList<PaiInfo> paiInHand) {
        int result = 34;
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
        int[] result = new int[2];
        switch (loc) {
            case 0: // me
                result[0] = Utils.getScaledWidth(108);
                result[1] = mCanvasHeight - Utils.getScaledHeight(103);
                break;
            case 1: // left
                result[0] = Utils.getScaledWidth(57);
                result[1] = Utils.getScaledHeight(58);
                break;
            case 2: // top
                int leftMax = mCanvasWidth - Utils.getScaledWidth(108);
                result[0] = leftMax;
                result[1] = Utils.getScaledHeight(70);
                break;
            case 3: // right
                result[0] = mCanvasWidth - Utils.getScaledWidth(85);

                int bottomMax = mCanvasHeight - Utils.getScaledHeight(58) ;
                result[1] = bottomMax;
                break;
        }
        return result;
    }

    private void changeMenuSize() {
        int wBm = Utils.getScaledWidth(170);
        int hBm = Utils.getScaledHeight(50);

        // Integer halving gives an odd extra item to the right column; menuSize 5 puts items 0-1
        // left and 2-4 right. Both columns start at a top computed from halfMenuSize, so the
        // longer one reaches one row lower.
        int halfMenuSize = menuSize / 2;

        int startTop = (mCanvasHeight - hBm * halfMenuSize ) / 2;
        // Centres a column in the left half. Width 800 with wBm 170 gives left 115, and the right
        // column below gets 400 + 115 = 515.
        int startLeft = (mCanvasWidth / 2 - wBm) / 2;
        Utils.debug_log("changeMenuSize", "mCanvasHeight: " + mCanvasHeight + " mCanvasWidth:" + mCanvasWidth + " startTop:" + startTop + " startLeft:" + startLeft);
        for(int i = 0 ; i < halfMenuSize ; i ++) {
            MainMenuItem item = menus.get(i);
            Rect rectMenu = item.rectMenu;
            // An existing Rect is updated in place; only a missing one is allocated.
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

    @Override
    public void run() {
        try {
            while (true) {
                boolean sizeReady;
                synchronized (updatedSize) {
                    sizeReady = updatedSize != null && updatedSize;
                }

                if (sizeReady) {
                    // The loop breaks after setup, so AD_HEIGHT is subtracted exactly once. From
                    // here on, mCanvasHeight excludes that strip.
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

                    startupThread.start();

                    int minSecond = 2000;
                    long startTime = System.currentTimeMillis();
                    // draw splash until startup finished, size changed and minimum time passed
                    while (true) {
                        long currTime = System.currentTimeMillis();
                        try {
                            sleep(500);
                            stepSplash(startup && changedSize && currTime - startTime < minSecond);
                        } catch (InterruptedException e) {
                            Utils.error_log("step splash", e);
                        }

                        // Leaves the splash only when startup and changedSize are both set and at
                        // least minSecond (2000 ms) have passed. Polling is every 500 ms, so the
                        // splash lasts at least about 2 s.
                        if (startup && changedSize && currTime - startTime >= minSecond) {
                            break;
                        }
                    }

                    saveThread = new SaveThread(mContext);
                    saveThread.start();
                    Utils.saveThread = this.saveThread;

                    soundThread = new SoundThread(mContext);
                    soundThread.start();

                    changeCenterSize();
                    changeMenuSize();
                    changeStatusToMenu();

                    loadState();

                    if (!isLoadStateFile) {
                        setSoundEnabled(soundEnabled);
                    }

                    saveState(true);
                    finishStepSlash();
                    break;
                }

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            // Setup failures are only logged; execution then continues into the render loop.
            Utils.error_log("init before main loop", e);
        }

        while (running) {
            // Clearing valid_flag ends the loop through safeExit; clearing running ends it without
            // that call.
            if (isNotValidFlag()) {
                safeExit();
                break;
            }

            Canvas canvas = null;
            long beginTime = System.currentTimeMillis();
            try {
                // A fixed 50 ms sleep per frame, on top of process and draw time, keeps the loop
                // below 20 frames per second.
                sleep(50);
                beginTime = System.currentTimeMillis();
                canvas = mSurfaceHolder.lockCanvas(null);

                // processGame and doDraw run under the holder's lock, so they do not interleave
                // with other code that locks mSurfaceHolder.
                synchronized (mSurfaceHolder) {
                    long procTime = System.currentTimeMillis();
                    processGame();
                    long drawTime = System.currentTimeMillis();

                    doDraw(canvas);
                }
            } catch (Exception e) {
                // The title carries the file and line of the top stack frame plus gameStatus.
                // error_log_once therefore reports each distinct failure site once rather than
                // every frame.
                StringBuffer buf = new StringBuffer();
                StackTraceElement[] stackTrace = e.getStackTrace();
                if (stackTrace.length > 0) {
                    buf.append(stackTrace[0].getFileName()).append(stackTrace[0].getLineNumber());
                }

                error_log_once("main loop:" + buf.toString() + " game status:" + gameStatus, e);
            } finally {
                // lockCanvas can return null; unlocking only a non-null canvas keeps the surface
                // usable after an exception.
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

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

    private void finishStepSlash() {
        Canvas canvas = null;
        try {
            // Pointing splashStep at the last entry makes drawRandomPai draw every splash tile in
            // this final frame.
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

    private void drawRandomPai(Canvas canvas) {
        // Draws entries 0..splashStep, so each call shows one more tile than the last. After the
        // last tile, splashStep wraps to 0 and the build-up restarts.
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

    private void createRandomPaiForSplash() {
        RANDOM_XY.clear();

        Random rand = new Random();

        Matrix matrix = new Matrix();

        int y = (mCanvasHeight - 78) / 2;

        for (int i = 0; i < 7; i++) {
            // Unscaled pixel steps: x runs 3, 61, 119 ... 351 for the seven tiles, and y centres a
            // 78-pixel band vertically.
            int x = i * 58 + 3;
            int index = i;
            int r = rand.nextInt(360);
            // Ids run 0, 4, 8 ... 24; only the second bitmap of each returned array is rotated.
            Bitmap[] bm = resPool.getMahjonggBitmapById(index * 4);
            matrix.setRotate(r);
            Bitmap bm1 = Bitmap.createBitmap(bm[1], 0, 0, bm[1].getWidth(), bm[1].getHeight(), matrix, true);
            // Entry layout is {x, y, rotation in degrees, rotated bitmap}; drawRandomPai reads
            // only slots 0, 1 and 3.
            RANDOM_XY.add(new Object[]{x, y, r, bm1});
        }
        splashStep = 0;
    }

    /**
     * onceMap is static and not cleared in this class, so a logged title stays suppressed for
     * every later instance in the process.
     */
    private void error_log_once(String title, Throwable e) {
        if(!onceMap.contains(title)) {
            Utils.error_log(title, e);
            onceMap.add(title);
        }
    }

    private void changeStatusToOut() {
        gameStatus = 7;
        saveState(false);
    }

    private void changeStatusToChoice() {
        gameStatus = 6;
        calcFloatRect();
        saveState(false);
    }

    /**
     * Stacks BUTTON_RECT keys 0-4 in one column, each 120x40 scaled, from the top-left of the rect
     * for engine.lastOutPlayer. Key n sits n*40 scaled below that top. All five keys must already
     * exist, and the shared Rects are changed in place.
     */
    public void calcFloatRect() {
        Rect r = getRectByOutLocation(engine.lastOutPlayer);
        int left = r.left;
        int top = r.top;
        Rect chiRect = BUTTON_RECT.get(0);
        chiRect.left = left;
        chiRect.top = top;
        chiRect.right = chiRect.left + Utils.getScaledWidth(120);
        chiRect.bottom = chiRect.top + Utils.getScaledHeight(40);

        Rect pongRect = BUTTON_RECT.get(1);
        pongRect.left = left;
        pongRect.top = Utils.getScaledHeight(40) * 1 + top;
        pongRect.right = pongRect.left + Utils.getScaledWidth(120);
        pongRect.bottom = pongRect.top + Utils.getScaledHeight(40);

        Rect gangRect = BUTTON_RECT.get(2);
        gangRect.left = left;
        gangRect.top = Utils.getScaledHeight(40) * 2 + top;
        gangRect.right = gangRect.left + Utils.getScaledWidth(120);
        gangRect.bottom = gangRect.top + Utils.getScaledHeight(40);

        Rect huRect = BUTTON_RECT.get(3);
        huRect.left = left;
        huRect.top = Utils.getScaledHeight(40) * 3 + top;
        huRect.right = huRect.left + Utils.getScaledWidth(120);
        huRect.bottom = huRect.top + Utils.getScaledHeight(40);

        Rect cancelRect = BUTTON_RECT.get(4);
        cancelRect.left = left;
        cancelRect.top = Utils.getScaledHeight(40) * 4 + top;
        cancelRect.right = cancelRect.left + Utils.getScaledWidth(120);
        cancelRect.bottom = cancelRect.top + Utils.getScaledHeight(40);
    }
}
