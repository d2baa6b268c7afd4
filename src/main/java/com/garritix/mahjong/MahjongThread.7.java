package com.garritix.mahjong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import play.games.mahjong.pp3a.R;

public class MahjongThread extends Thread implements PropertiesEnable {

	private static int AD_HEIGHT = 50;
	
	public static int mCanvasWidth = 0;
	public static int mCanvasHeight = 0;
	
	public int gameStatus;
	
	private ResourcePool resPool;
	public MahjongEngine engine;
	
	private boolean pressCancel;
	
	private int fengQuanLeft;
	private int fengQuanTop;
	
	/** 声音开关 */
	private boolean soundEnabled;
	
	private Paint normalFontPaint;	// 常规字体笔
	private Paint smallFontPaint;	// 小字体笔
	private Paint fanPaint;			// 番数字体笔
	private Paint backPaint;		// 背景色笔
	private Paint zhuangPaint;		// 庄
	private Paint splashPaint;
	
	private Typeface mFace;
	
	public ArrayList<MainMenuItem> menus;
	
	public int menuSize;
	
	/** 当前按下的菜单项 */
	public int moveMenu;
	
	/** 风的位置 */
	private int fengLeftX;
	private int fengLeftY;
	private int fengRightX;
	private int fengRightY;
	private int fengTopX;
	private int fengTopY;
	private int fengBottomX;
	private int fengBottomY;
	
	/** 庄的位置 */
	private int zhuangLeftX;
	private int zhuangLeftY;
	private int zhuangRightX;
	private int zhuangRightY;
	private int zhuangTopX;
	private int zhuangTopY;
	private int zhuangBottomX;
	private int zhuangBottomY;
	
	/** 骰子的位置 */
	private int centerLeft;
	private int centerTop;
	private PaiInfo currentPai;

	/** 按钮是否可用及其区域，按按钮编号索引 */
	public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();
	public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();

	private int buttonMoveover;
	private int buttonClick;

	private boolean pressOutButton;
	private boolean pressGang;


	/** 随机摆放的麻将牌：x, y, ..., 位图 */
	public static final ArrayList<Object[]> RANDOM_XY = new ArrayList<Object[]>();

	/** 声音开关的位置 */
	private static final Rect SOUND_TURN_RECT = new Rect();

	/**
	 * 画各玩家亮出的牌、暗杠、手牌和打出的牌
	 * @param canvas
	 */
	private void drawPlayers(Canvas canvas) {	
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
						case 1:
						case 3:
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
			// Starts true so the first group shows its first tile even when the list does not
			// begin with a null separator.
			boolean isFirst = true;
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
			
			// Backs for the other seats are chosen once per player. They stay in bm across the
			// hand loop unless a tile overrides them.
			if(gameStatus != 12) {
				switch(player.location) { 
					case 1: 
						bm = PaiInfo.BITMAP_LEFT; 
						break;	
					case 2: 
						bm = PaiInfo.BITMAP_TOPBACK; 
						break;
					case 3: 
						bm = PaiInfo.BITMAP_RIGHT; 
						break;
				}
			}
			
			size = paiInHand.size();
			for (int i = 0; i < size; i ++) {
				pai = paiInHand.get(i);		
				// The tile held in currentPai is skipped here, so it is never drawn from the hand
				// at its rest position.
				if (pai.equals(currentPai)) {
					continue;
				}
				Rect rect = pai.currentRect;
				// The left edge comes from currentRect while, for my own hand, the top comes from
				// origRect (see below).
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
							case 2: 
								bm = pai.bmFrontDown;
								break;
							case 3: 
								bm = pai.bmFrontRight;
								// The right-hand player's revealed hand is pinned to the right
								// edge with a 1 px margin, ignoring the tile's own left.
								left = mCanvasWidth - bm.getWidth() - 1;
								// Added to rect.top below, so the revealed side tiles sit 4 px
								// lower than their stored rect.
								top = 4;
								break;
							case 1: 
								bm = pai.bmFrontRight;
								top = 4;
								break;
						}
					}
				}
				
				// For my own hand the top comes from origRect, not currentRect.
				if(player.isMe) {
					rect = pai.origRect;
				}
				top += rect.top;	
		
				Utils.drawBitmap(canvas, bm, left, top, null);
			}
			
			// 画打出的牌
			ArrayList<PaiInfo> paiOnTableEx = player.paiOnTable;
			size = paiOnTableEx.size();	
            
            // Discards of locations 0 and 3 are drawn last to first, and those of 1 and 2 first to
            // last. Overlapping tiles drawn later cover earlier ones, so this order decides which
            // edge of each row shows.
            switch (player.location) {
	            case 0:
	            case 3:
	    			for (int i = size - 1; i >= 0; i --) {
	    				pai = paiOnTableEx.get(i);
	    				// Tiles still marked scrolling are left out of the discard rows.
	    				if (pai.scrolling) {
	    					continue;
	    				}
	    				switch (player.location) {
	    				case 0:
	    					bm = pai.bmFrontDown;
	    					break;
						case 3:
							bm = pai.bmFrontRight;
							break;
						}
    					Rect rect = pai.currentRect;
    					Utils.drawBitmap(canvas, bm, rect.left, rect.top, null);
	    			}
	            	break;
            	case 1:
            	case 2:
		            for (int i = 0; i < size; i ++) {
		            	pai = paiOnTableEx.get(i);
						if (pai.scrolling) {
							continue;
						}
						switch (player.location) {
						case 1:
							bm = pai.bmFrontRight;
							break;
						case 2:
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
	
	private void drawShuffle(Canvas canvas) {
		drawBack(canvas);
		drawRandPoint(canvas);
	}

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
			// The score baseline is the name baseline plus the small font size plus 10 px.
			int scoreTop = (int) (loc[1] + smallFontPaint.getTextSize() + 10.0F);
			Utils.drawText(canvas, player.getFmtScore(), loc[0], scoreTop, smallFontPaint);

			// 画牌位
			Bitmap fengBm = resPool.getBitmapByFeng(player.feng);
			int x = 0;
			int y = 0;
			int zx = 0;
			int zy = 0;
			switch (player.location) {
			case 1:
				x = fengLeftX;
				y = fengLeftY;
				zx = zhuangLeftX;
				zy = zhuangLeftY;
				break;
			case 2:
				x = fengTopX;
				y = fengTopY;
				zx = zhuangTopX;
				zy = zhuangTopY;
				break;
			case 3:
				x = fengRightX;
				y = fengRightY;
				zx = zhuangRightX;
				zy = zhuangRightY;
				break;
			case 0:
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
			
			if(player.location == 0) {
				// 画最小番数
				String txt = resPool.getStringById(R.string.min_fan) + " " + engine.minFan;
				// Positioned from the wind bitmap's size even when an arrow was drawn in its
				// place.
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
		if(engine.currentFengQuan != -1) {
			normalFontPaint.setTextAlign(Paint.Align.RIGHT);
			Utils.drawText(canvas, resPool.getStringFengById(engine.currentFengQuan), fengQuanLeft, fengQuanTop, normalFontPaint);	
		}
	}
	
	private void drawBackground(Canvas canvas, boolean splash) {
		// Fills and tiles past the canvas by AD_HEIGHT so the band below the play area is covered
		// too.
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
		
		// The center image is centered in the play area only, without the ad band.
		height = mCanvasHeight;
		
		Bitmap centerBm = resPool.getBitmapById(R.drawable.center);		
		canvas.drawBitmap(centerBm, ((float) mCanvasWidth - centerBm.getWidth()) / 2.0F, ((float) height - centerBm.getHeight()) / 2.0F, null);
	}

	private int[] getNameLoc(int location, int left, int top, int w, int h) {
		int[] loc = new int[2];
		switch (location) {
		case 0:
			loc[0] = left - Utils.getScaledWidth(55);
			loc[1] = top;
			break;	
		case 1:
			loc[0] = left + w + Utils.getScaledWidth(4);
			loc[1] = h / 2 + top;
			break;
		case 2:
			loc[0] = left - Utils.getScaledWidth(55);
			loc[1] = Utils.getScaledHeight(90) + top;
			break;
		case 3:
			// The right player's name is placed left of the head by half its width plus 25 scaled
			// px.
			loc[0] = left - w / 2 - Utils.getScaledWidth(25);
			loc[1] = h / 2 + top;
			break;
		}
		return loc;
	}

	private void drawArrow(Canvas canvas) {

	}

	
	private void drawPoint(Canvas canvas, int points1, int points2) {	
		Bitmap bmP1, bmP2;

		bmP1 = resPool.getBitmapByPoint(points1, false);
		bmP2 = resPool.getBitmapByPoint(points2, false);
	
		int x = centerLeft;
		int y = centerTop;
		Utils.drawBitmap(canvas, bmP1, x, y, null);
		// The second die is offset by a fixed 25 px that is not scaled to the screen.
		Utils.drawBitmap(canvas, bmP2, x + 25, y, null);
	}
	
	private void drawRandPoint(Canvas canvas) {
		// Rolled again on every frame, so the dice faces keep changing while shuffling. Each value
		// is in 1..6.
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
		Utils.drawBitmap(canvas, bmP2, x + 25, y, null);
	}

	private int getTopForLocation(int location, int headBmHeight) {
		int top = 0;
		
		switch (location) {
		case 0:
			// The bottom head sits 3 px above the bottom edge.
			top = mCanvasHeight - headBmHeight - 3;
			break;
		case 1:
			top = (mCanvasHeight - headBmHeight) / 2;
			break;
		case 2:
			top = 0;
			break;
		case 3:
			top = (mCanvasHeight - headBmHeight) / 2;
			break;
		}
		return top;
	}

	private int getLeftForLocation(int location, int headBmWidth) {
		int left = 0;
		
		switch (location) {
		case 0:
			left = (mCanvasWidth - headBmWidth) / 2;
			break;
		case 1:
			left = 0;
			break;
		case 2:
			left = (mCanvasWidth - headBmWidth) / 2;
			break;
		case 3:
			left = mCanvasWidth - headBmWidth;
			break;
		}
		return left;
	}

	private void drawDeal(Canvas canvas) {
		// 画骰子的点并准备发牌
		drawBack(canvas);
		drawPoint(canvas, engine.points[0], engine.points[1]);
		drawReady(canvas);
	}

	private void drawWelcomeMenu(Canvas canvas) {
		drawBack(canvas);
		drawBlackMask(canvas);
		drawMenus(canvas);
	}

	private void drawMenus(Canvas canvas) {
		Paint fontPaint = new Paint();
		fontPaint.setTextSize(Utils.getScaledFontSize(30));
		fontPaint.setAntiAlias(true);
		fontPaint.setTextAlign(Paint.Align.LEFT);
		fontPaint.setTypeface(mFace);
		
		for (int i = 0; i < menuSize; i ++) {
			MainMenuItem item = menus.get(i);
			boolean click = moveMenu == item.menuId;
			
			// Menu items 8 and 9 are red, the rest blue. A pressed item gets a white shadow, an
			// unpressed one dark grey.
			if(item.menuId == 8 || item.menuId == 9) {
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
			// An entry holds x at 0, y at 1 and the bitmap at 3. Slot 2 is not read here. Wrong
			// types throw ClassCastException.
			int x = (Integer)xyr[0];
			int y = (Integer)xyr[1];
			Bitmap bm = (Bitmap)xyr[3];
			Utils.drawBitmap(canvas, bm, x, y, null);
		}
	}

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

	public void onShowPress(MotionEvent event) {
		Utils.debug_log("onShowPress", "start");
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// Press handling depends on the game status. Other statuses ignore the press.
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
	
	private void setTouchGang(int x, int y) {
		if(engine.lastHintPlayer != null) {
			Rect tmp = new Rect();			
			ArrayList<int[]> gangList = engine.lastHintPlayer.gangInvisible;
			for(int[] gang : gangList) {
				for(int i = 0, len = gang.length; i < len; i ++) {
					int paiIndex = gang[i];
					// A negative index ends the tiles of a kong group.
					if(paiIndex < 0) {
						break;
					}
					PaiInfo pai = engine.pai[paiIndex];
					// Reset for each tile, so only tiles already chosen get the enlarged area. An
					// empty rect contains no point.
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
								// The chosen tiles are drawn raised, so their hit area reaches 20
								// px (unscaled) above the original rect.
								tmp.top = pai.origRect.top - 20;
								tmp.right = pai.origRect.right;
								tmp.bottom = pai.origRect.bottom;
							}
						}
					}
					
					if(pai.containsXY(x, y) || tmp.contains(x, y)) {
						// This break leaves only the inner loop. A hit in a later group overrides
						// this choice, and with no hit the previous choice stays.
						engine.lastHintPlayer.choiceGangInvisibleArray = gang;
						break;
					}					
				}
			}
			
			// With a chosen group the kong buttons are regenerated. Otherwise the kong button is
			// marked unavailable.
			if(engine.lastHintPlayer.choiceGangInvisibleArray != null) {
				generateGangRect();
			} else {
				BUTTON_AVAILABLE.put(11, false);
			}
			
			// The kong and cancel buttons are checked on every press, whether or not a tile was
			// hit.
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
		boolean clicked = false;
		if(gameStatus == 1 || gameStatus == 16) {
			// Cleared on every click in the menu states. This method only reports whether an item
			// rect was hit.
			moveMenu = 0;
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
			// Unboxing requires keys 9 and 4 in the button maps before this status, or it throws
			// NullPointerException.
			boolean chi = BUTTON_AVAILABLE.get(9);
			if(chi) {
				Rect rect = BUTTON_RECT.get(9);
				if(rect.contains(x, y)) {
					clicked = true;
				}
				
				// Cancel only counts while the chi button is available.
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
			// The first available button containing the point wins. A miss on all of them clears
			// the button state.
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
			// In status 12 any tap counts and is recorded as button 5.
			buttonClick = 5;
			buttonMoveover = -1;
			clicked = true;
		} else if(gameStatus == 7) {
			Rect rect = BUTTON_RECT.get(10);
			PaiInfo pai = currentPai;
			// The out button only reacts while a tile is held in currentPai.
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

}
