package com.garritix.mahjong;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import com.garritix.mahjong.thread.SaveThread;
import com.garritix.mahjong.thread.SoundThread;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import play.games.mahjong.pp3a.MahjongChina;
import play.games.mahjong.pp3a.R;

public class MahjongThread extends Thread implements PropertiesEnable {
    /**
     * These maps are static, so every instance shares them. Keys 0 to 4 are the float buttons, 9
     * is the chi confirm button and 11 is the gang confirm button.
     */
    public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<>();
    public static final HashMap<Integer, String> BUTTON_TEXT = new HashMap<>();
    public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<>();


    private boolean safeQuit;


    private boolean isFirstRun; //初次运行

    private ResourcePool resPool;

    private SaveThread saveThread;
    private SoundThread soundThread;

    private Typeface mFace;


    private boolean pressChi, pressCancel, pressGang;

    /**
     * 多重选择时高亮显示选中的牌
     */
    private Paint highlightPaint;


    private Paint chiPaint;
    /**
     * 多重操作 取消
     */
    private Paint cancelPaint;

    private Paint floatPaint;


    public Context mContext;
    public MahjongView mahjongView;

    public int gameStatus;
    public int oldGameStatus;
    public int clickMenu;

    public MahjongEngine engine;

    public ArrayList<MainMenuItem> menus;

    private Rect topRectForFloat;
    private Rect leftRectForFloat;
    private Rect rightRectForFloat;
    private Rect bottomRectForFloat;

    public boolean running;

    private boolean soundEnabled;


    private int buttonMoveover;

    /**
     * soundEnabled is checked in both overloads, so either entry point stays silent when sound is
     * off.
     */
    private void playSound(PaiInfo p) {
        if (soundEnabled) {
            playSound(p.soundId);
        }
    }

    private void playSound(int soundId) {
        if (soundEnabled) {
            soundThread.playSound(soundId);
        }
    }

    /**
     * 触摸点击主菜单
     */
    private void processMenu() {
        // Every handled case resets clickMenu to 0 so the same click is not processed again next
        // frame. Values without a case, such as 3, are left untouched.
        switch (clickMenu) {
            case 1://开始新游戏
                addContinueMenu();
                isFirstRun = false;
                changeStatusToNewGame(false, false);
                clickMenu = 0;
                break;

            case 2:
                clickMenu = 0;
                break;

            case 4://退出
                safeExit();
                clickMenu = 0;
                break;

            case 5://继续游戏
                if (isFirstRun) {
                    addContinueMenu();
                    isFirstRun = false;
                    changeStatusToNewGame(false, false);
                }
                // An old status of 0 or 1 means nothing was drawn or the welcome menu was showing,
                // so there is no game to return to and a new one starts.
                if (oldGameStatus == 0 || oldGameStatus == 1) {
                    changeStatusToNewGame(false, false);
                } else {
                    restoreGameStatus();
                }
                clickMenu = 0;
                break;

            case 6://重新开始
                if (isFirstRun) {
                    addContinueMenu();
                    isFirstRun = false;
                }
                changeStatusToNewGame(true, false);
                clickMenu = 0;
                break;

            case 7://重置积分
                if (isFirstRun) {
                    addContinueMenu();
                    isFirstRun = false;
                }
                changeStatusToNewGame(true, true);
                clickMenu = 0;
                break;


            case 8:
                if (mahjongView != null && mahjongView.mainActivity != null) {
                    mahjongView.mainActivity.sendAnyMessage(4);
                }
                clickMenu = 0;
                break;
        }
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent in1 = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(in1);
    }

    /**
     * Loops are stopped before saving, and the save must finish before System.exit ends the
     * process. soundThread and engine must be non-null here, while saveThread may be null.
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
        // Slot 0 now carries id 5, which processMenu handles as continue. The sizes are recomputed
        // because the label changed.
        menus.set(0, new MainMenuItem(5, resPool.getStringById(R.string.continuegame)));
        changeMenuSize();
    }

    private void doDraw(Canvas canvas) throws Exception {
        // Statuses 5 to 12 all share drawPlay. 0 draws nothing, and any value without a case falls
        // to drawPause, which also draws nothing.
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
        // scale = contrast + 1 and translate keep mid-gray roughly fixed while pushing other
        // values apart. With contrast 0, scale is 1 and translate is 0, so colors are unchanged.
        // With contrast 1, scale is 2 and translate is -127.5, so 128 maps to 128.5 and 0 maps
        // below zero and is clamped. Alpha passes through unchanged.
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
     * The exit screen is the frozen game, dimmed, with the menu drawn on top.
     */
    private void drawExit(Canvas canvas) {
        drawPlay(canvas);
        drawBlackMask(canvas);
        this.drawMenus(canvas);
    }

    private void drawPause(Canvas canvas) {
    }


    /**
     * Calls run in painter's order, so each layer covers the previous ones. The multi-choice masks
     * therefore dim the players and the float buttons beneath them.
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

    private void drawMultiGang(Canvas mCanvas) {
        if (gameStatus == 11) {
            ArrayList<int[]> gangList = engine.lastHintPlayer.gangInvisible;
            if (!gangList.isEmpty()) {
                drawMask(mCanvas);
                // A set is used so a tile that belongs to several options is drawn only once.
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
                    // Tiles in the current choice are lifted 20 pixels and drawn with
                    // highlightPaint.
                    if (Utils.paiIndexInChiArray(pai.paiIndex, choiceGangArray)) {
                        Utils.drawBitmap(mCanvas, bm, bmRect.left, bmRect.top - 20, highlightPaint);
                    } else {
                        Utils.drawBitmap(mCanvas, bm, bmRect.left, bmRect.top, null);
                    }
                }

                // Rects may be missing, and the button is then skipped. Key 4 (cancel) is shared
                // with the float buttons and the multi-chi screen.
                Rect r = BUTTON_RECT.get(11);
                if (r != null) {
                    drawButton(mCanvas, r, pressGang);
                    String text = BUTTON_TEXT.get(11);
                    // A pressed button gets the white glow (1). Otherwise its shadow is removed
                    // (2).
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
        // Buttons appear only when the player being prompted is the local one.
        if (gameStatus == 6 && engine.lastHintPlayer != null && engine.lastHintPlayer.isMe) {
            final Rect chiR = BUTTON_RECT.get(0);
            final Rect pongR = BUTTON_RECT.get(1);
            final Rect gangR = BUTTON_RECT.get(2);
            final Rect huR = BUTTON_RECT.get(3);
            final Rect cancelR = BUTTON_RECT.get(4);

            // The Paint is fully reset every frame. The changeTo* calls and the smaller cancel
            // size below would otherwise carry over into the next frame.
            floatPaint.setTextAlign(Paint.Align.LEFT);
            floatPaint.setTextSize(Utils.getScaledFontSize(25));
            floatPaint.setAntiAlias(true);
            floatPaint.setTypeface(this.mFace);
            int shadowColor = Color.LTGRAY;
            String chi = BUTTON_TEXT.get(0);
            String pong = BUTTON_TEXT.get(1);
            String gang = BUTTON_TEXT.get(2);
            String hu = BUTTON_TEXT.get(3);
            String cancel = BUTTON_TEXT.get(4);

            // Unboxing the Boolean throws NullPointerException if the key is absent, so
            // BUTTON_AVAILABLE must hold entries 0 to 4 whenever status 6 is drawn.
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
            // The cancel label is drawn smaller. The size is set back to 25 at the top of the next
            // frame.
            floatPaint.setTextSize(Utils.getScaledFontSize(20));
            drawTextInRect(mCanvas, cancel, cancelR, floatPaint, 0);
        }
    }


    private void drawButton(Canvas can, Rect r, boolean press) {
        Bitmap bm = ResourcePool.BTN_120_36;
        // This centers the button bitmap vertically. For a rect 50 high with a scaled height of
        // 38, h is 6. Pressed buttons sit 2 pixels lower. If the scaled height exceeds the rect, h
        // goes negative and the bitmap starts above the rect.
        int h = (int) ((r.height() - Utils.getScaledHeight(38)) / 2f);
        int top;
        if (press)
            top = r.top + h + 2;
        else
            top = r.top + h;

        Utils.drawBitmap(can, bm, r.left, top, null);
    }

    private void drawDisabledButton(Canvas can, Rect r) {
        Bitmap bm = ResourcePool.BTN_DISABLE_120_36;
        Utils.drawBitmap(can, bm, r.left, r.top, null);
    }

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
        // Text is drawn at its baseline, so textSize is added after centering. For a rect 40 high
        // with text size 20, the baseline is 30 below rect.top. The text is also centered
        // horizontally: a 60-wide label in a 120-wide rect starts 30 in. Text wider than the rect
        // gets a negative offset.
        int top = (int) ((rect.height() - p.getTextSize()) / 2 + p.getTextSize());
        float txtWidth = p.measureText(txt);
        int left = (int) ((rect.width() - txtWidth) / 2);


        // The shadow change stays on the Paint, and chiPaint is shared by the chi and gang
        // buttons. Any other moveover value keeps whatever shadow the last call left.
        if (moveover == 1) {
            p.setShadowLayer(3.0f, 0.5f, 0.5f, Color.WHITE);
        } else if (moveover == 2) {
            p.setShadowLayer(0, 0, 0, 0);
        }

        Utils.drawText(mCanvas, txt, rect.left + left, rect.top + top, p);
    }


    /**
     * A null player or a location outside 0 to 3 falls back to the left rect.
     */
    private Rect getRectByOutLocation(Player p) {
        Rect r = leftRectForFloat;
        if (p != null) {
            switch (p.location) {
                case 0:
                    r = bottomRectForFloat;
                    break;
                case 1:
                    r = leftRectForFloat;
                    break;
                case 2:
                    r = topRectForFloat;
                    break;
                case 3:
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
     * Disabled text loses bold and shadow. The available and moveover styles below share a color
     * and differ only in their shadow.
     */
    private void changeToDisable(Paint p) {
        p.setFakeBoldText(false);
        p.setColor(-7565164);
        p.setShadowLayer(0, 0, 0, 0);
    }

    private void changeToAvailable(Paint p, int color) {
        p.setFakeBoldText(true);
        p.setShadowLayer(1.0f, 1.0f, 1.0f, color);
        p.setColor(-14056989);
    }

    private void changeToMoveover(Paint p) {
        p.setFakeBoldText(true);
        p.setShadowLayer(3.0f, 0.5f, 0.5f, Color.WHITE);
        p.setColor(-14056989);
    }
}
