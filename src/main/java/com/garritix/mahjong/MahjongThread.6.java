package com.garritix.mahjong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.status.PropertiesEnable;
import java.util.HashMap;
import play.games.mahjong.pp3a.R;

public class MahjongThread extends Thread implements PropertiesEnable
{
	// 手牌摆放常量
	private static int READY_LEFT_DIST_FOR_HEIGHT = 10;
	private static int READY_RIGHT_START_TOP = 56;
	private static int READY_LEFT_START_TOP = 56;
	private static int READY_BOTTOM_HEIGHT_DIST = 75;
	private static int READY_TOP_START_TOP = 40;
	private static int READY_LEFT_START_LEFT = 28;
	private static int READY_TOP_START_LEFT = 67;
	private static int READY_BOTTOM_START_LEFT = 67;
	public static int mCanvasWidth = 0;				// 屏幕宽度
	public static int mCanvasHeight = 0;			// 屏幕高度
	public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();
	public static final HashMap<Integer, String> BUTTON_TEXT = new HashMap<Integer, String>();
	public int gameStatus;					// 游戏状态
	public MahjongEngine engine;
	private boolean pressOutButton;
	private int buttonMoveover;
	private PaiInfo currentPai;
	private Typeface mFace;
	private Paint huPaint;
	private Paint freePaint;
	private Paint maskPaint;
	private Paint outPaint;
	private Paint blackMaskPaint;
	private Rect leftRectForOutPai;
	private Rect bottomRectForOutPai;
	private Rect rightRectForOutPai;
	private Paint highlightPaint;
	private ResourcePool resPool;
	private Rect topRectForOutPai;
	private boolean playWithHeaderEnabled;

	private void drawHu(Canvas canvas)
	{
		// This overlay is drawn only for gameStatus 12; huPaint is shared and keeps every
		// attribute between frames, so each block below sets what it needs before drawing.
		if (gameStatus == 12)
		{
			int i;
			int size;
			PaiInfo pi;
			int x;
			int y;
			// 原始alpha值
			float sw = huPaint.getStrokeWidth();
			int tempA = huPaint.getAlpha();
			huPaint.setColor(2131511217);
			// setColor also replaces the alpha, so setAlpha has to come after setColor or the
			// translucency is lost.
			huPaint.setAlpha(180);
			Utils.drawRect(canvas, 0, 0, mCanvasWidth, mCanvasHeight, huPaint);
			huPaint.setColor(-1);
			huPaint.setAlpha(120);
			Utils.drawRect(canvas, //
					Utils.getScaledLiveWidth(45), //
					Utils.getScaledLiveHeight(85), //
					mCanvasWidth - Utils.getScaledLiveWidth(45), //
					mCanvasHeight - Utils.getScaledLiveHeight(50), huPaint);
			huPaint.setAlpha(tempA);
			// The STROKE style stays on huPaint until FILL is set again, for the win branch below
			// and again before the totals.
			huPaint.setStyle(Paint.Style.STROKE);
			huPaint.setColor(-8034493);
			huPaint.setStrokeWidth(3.0F);
			Utils.drawRect(canvas, 0, 0, mCanvasWidth, mCanvasHeight, huPaint);
			huPaint.setAlpha(180);
			int tempFontY = mCanvasHeight;
			huPaint.setAlpha(tempA);
			huPaint.setStrokeWidth(sw);
			// 1号阴影颜色
			int lColor1 = -1;
			// 1号阴影偏移的x坐标
			int lPosX1 = 1;
			// 1号阴影偏移的y坐标
			int lPosY1 = 1;
			// 自定义“庄”字显示
			int tempLeft;
			// The banker mark is shown in brackets, using the full or the abbreviated form
			// depending on the place.
			String tempZhuang = "[" + ResourcePool.ZHUANG + "]";
			String tempZhuangAbbr = "[" + ResourcePool.ZHUANG_ABBR + "]";
			huPaint.setTypeface(mFace);
			// 字体颜色
			int tempColor_live = -16777216;
			Player h = engine.hu;
			if (h != null)
			{
				// 用来标示谁胡了
				int cx = h.huX;
				int cy = h.huY;
				huPaint.setColor(-14056989);
				huPaint.setAntiAlias(true);
				huPaint.setTextSize(Utils.getScaledFontSize(45));
				huPaint.setTextAlign(Paint.Align.LEFT);
				huPaint.setShadowLayer(2f, 0.5f, 0.5f, -3355444);
				x = Utils.getScaledLiveWidth(45) - Utils.getScaledLiveWidth(27);
				y = Utils.getScaledLiveHeight(47);
				// The tiles are drawn in one row: paiOutHand, then paiGangInvisible, then
				// paiInHand. A null entry draws nothing and adds a 2-unit gap instead of the
				// 25-unit tile step, which separates the groups.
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
				// The winning tile is added to the end of the row only when there is a dian
				// player. It is also drawn by the label on the right further down.
				if (engine.dian != null)
				{
					pi = engine.lastHuPai;
					Utils.drawBitmap(canvas, pi.bmFrontDownMid, x + Utils.getScaledLiveWidth(2), y, highlightPaint);
				}
				// 绘制"胡牌"
				x = Utils.getScaledLiveWidth(65);
				y = Utils.getScaledLiveHeight(107);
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
				// A banker value greater than 0 marks the banker. It adds the red tag after the
				// name.
				if (h.banker > 0)
				{
					// 绘制自定义“庄”字
					huPaint.setColor(-65536);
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
				huPaint.setColor(-65536);
				// 分数显示阴影
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, -12303292);
				// The text is measured at size 15, the same size used to draw it, so the score
				// starts 10 units after the fan text ends.
				Utils.drawText(canvas, // 当前y坐标值与上一步相同
						"$" + h.lastScore, (int) (Utils.getScaledLiveWidth(55) + x + huPaint.measureText(tempStrFan) + Utils.getScaledLiveWidth(10)), y, huPaint);
				// 取消阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				// 显示番种
				size = h.lastFanList.size();
				// The first five fans fill one column. Index 5 moves 105 to the right and resets y
				// to 120, so that entry lands at 140. The first column starts at about 132 + 20 =
				// 152, before scaling rounds the values.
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
						huPaint.setColor(-65536);
						huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, -12303292);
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
			// With RIGHT alignment each x is where the text ends. A banker's name ends at x and
			// its tag at x + 29. Other names end at x + 29, so names and tags share one right
			// edge. Scores end at x + 95.
			huPaint.setTextAlign(Paint.Align.RIGHT);
			// 取消阴影
			huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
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
					huPaint.setColor(-65536);
					huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, -12303292);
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
				huPaint.setColor(-65536);
				huPaint.setTextSize(Utils.getScaledFontSize(14));
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, -12303292);
				tempLeft = x + Utils.getScaledLiveWidth(95);
				Utils.drawText(canvas, p.getFmtLastScore(), tempLeft, y, huPaint);
				// 取消阴影
				huPaint.setShadowLayer(0f, 0f, 0f, lColor1);
				y += Utils.getScaledLiveHeight(20);
			}
			// 显示按钮：
			huPaint.setAntiAlias(true);
			huPaint.setTextSize(Utils.getScaledFontSize(30));
			// The alignment is set back to LEFT because the totals left it at RIGHT.
			huPaint.setTextAlign(Paint.Align.LEFT);
			if (buttonMoveover == 5)
			{
				// 如果有焦点
				huPaint.setColor(-14056989);
				huPaint.setShadowLayer(1.0F, lPosX1, lPosY1, -1);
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

			// This button uses huPaint exactly as it was set for button 5, so it gets the same
			// focus shadow whenever button 5 has it.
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

	private void drawExitButton(Canvas canvas)
	{
		Bitmap bm = resPool.getBitmapById(R.drawable.pause);
		Utils.drawBitmap(canvas, bm, 0, 0, null);
	}

	private void drawTrailFree(Canvas canvas)
	{
		String txt = resPool.getStringById(R.string.trial_free);
		// drawText takes a baseline, so adding the text size keeps the text about 2 units below
		// the top.
		Utils.drawText(canvas, txt, 2, (int) (2 + (float) freePaint.getTextSize()), freePaint);
	}

	private void drawReady(Canvas canvas)
	{
		Player p;
		// Each side has 17 stacks. A position p falls in stack p / 2, and an odd position means
		// that stack shows a single tile. A negative startPosForReady skips the side.
		int maxPaiLine = 17;
		Bitmap tmpbm;
		p = engine.players[2];
		int w;
		if (p.startPosForReady >= 0)
		{
			w = PaiInfo.BITMAP_READYTOP_WIDTH;
			int i;
			// The top and right sides count stacks forward from the start. For example, start 3
			// and end 10 gives stacks 1 to 5, and stack 1 is single because 3 is odd.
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
			// The left and bottom sides are mirrored as 16 - p / 2, so start and end swap roles.
			// With start 3 and end 10 the stacks are 11 to 15, and stack 15 is single.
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
				// Stacks step 10 units vertically whatever the bitmap height is.
				Utils.drawBitmap(canvas, tmpbm, READY_LEFT_START_LEFT, READY_LEFT_START_TOP + READY_LEFT_DIST_FOR_HEIGHT * i, null);
			}
		}
		p = engine.players[0];
		if (p.startPosForReady >= 0)
		{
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
			// The right column mirrors the left margin, measured from the right edge.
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

	private void drawCurrentPai(Canvas canvas)
	{
		// The selected tile is drawn highlighted at its current rectangle. Its button is drawn
		// only once rect 10 is registered, and its last argument changes with the pressed state.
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
			case 0:
				{
					r = bottomRectForOutPai;
					int l = r.left - Utils.getScaledWidth(150) - Utils.getScaledWidth(2);
					int t = (mCanvasHeight - 150) / 2;
					bodyRect = new Rect(l, //
							t, //
							l + Utils.getScaledWidth(150), //
							t + Utils.getScaledHeight(150));
				}
				break;
			case 1:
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
			case 2:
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
			case 3:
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
				Bitmap bodyBm = readBody(engine.lastOutPlayer.index);
				Utils.drawBitmap(canvas, bodyBm, bodyRect.left, bodyRect.top, null);
			}
		}
	}
}
