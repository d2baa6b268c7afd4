package com.garritix.mahjong;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import java.util.ArrayList;
import java.util.HashMap;
import play.games.mahjong.pp3a.R;

public class MahjongThread extends Thread implements PropertiesEnable {
	public boolean running;
	public Context mContext;
	public boolean startup;
	private boolean isFirstRun;
	private boolean changedSize;

	public MahjongEngine engine;	

	private Rect bottomRectForOutPai;
	private Rect bottomRectForFloat;
	private Rect topRectForOutPai;
	private Rect topRectForFloat;
	private Rect leftRectForOutPai;
	private Rect leftRectForFloat;
	private Rect rightRectForOutPai;
	private Rect rightRectForFloat;

	private int centerTop;
	private int centerLeft;
	private int fengTopX;
	private int fengTopY;
	private int zhuangTopY;
	private int zhuangTopX;
	private int fengLeftX;
	private int fengLeftY;
	private int zhuangLeftX;
	private int zhuangLeftY;
	private int fengRightX;
	private int fengRightY;
	private int zhuangRightX;
	private int zhuangRightY;
	private int fengBottomX;
	private int fengBottomY;
	private int zhuangBottomX;
	private int zhuangBottomY;
	private int fengQuanTop;
	private int fengQuanLeft;
	private int arrowLeft;
	private int arrowTop;

	private Paint normalFontPaint;
	private Paint smallFontPaint;
	private Paint zhuangPaint;
	private Paint fanPaint;
	private Paint outPaint;
	private Paint cancelPaint;
	private Paint chiPaint;

	private Paint highlightPaint;
	private Paint hintPaint;
	private Paint redRectPaint;
	private Paint huPaint;
	private Paint freePaint;

	private Paint splashPaint;
	private Paint blackMaskPaint;
	private Paint maskPaint;
	
	private Paint backPaint;
	private Paint floatPaint;
	private Paint grayPaint;

	private Typeface mFace;
	private ResourcePool resPool;

	public ArrayList<MainMenuItem> menus;
	public int menuSize;
	
	// static
	private static int CHOICE_BOX_HEIGHT = 40;
	private static int CHOICE_BOX_WIDTH = 400;
	private static int CHOICE_BOX_TOP = 200;
	private static int CHOICE_BOX_LEFT = 60;
	private static int FEND_QUAN_WIDTH = 90;
	
	private static int READY_LEFT_DIST_FOR_HEIGHT = 10;
	private static int READY_RIGHT_START_TOP = 56;		
	private static int READY_LEFT_START_TOP = 56;		
	private static int READY_BOTTOM_HEIGHT_DIST = 75;
	private static int READY_TOP_START_TOP = 40;
	private static int READY_LEFT_START_LEFT = 28;
	private static int READY_TOP_START_LEFT = 67;		
	private static int READY_BOTTOM_START_LEFT = 67;

	public static int mCanvasWidth = 0;
	public static int mCanvasHeight = 0;

	// for scale
	public static float FONT_RATE = 1.0f;
	public static float LIVE_RATE = 1.0f;
	public static float WIDTH_RATE = 1.0f;
	public static float HEIGHT_RATE = 1.0f;

	private static String MENU_AD_TEXT;

	public static String AD_ZH_CN = "美女写真集";
	public static String AD_ZH_TW = "靚女寫真集";
	public static String AD_EN = "Sexy Photos";
	public static String AD_JA = "写真集";


	public static boolean NEED_SCALE = true;

	// static attrs
	public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();
	public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();
	public static final HashMap<Integer, String> BUTTON_TEXT = new HashMap<Integer, String>();
	
	// static rects
	private static Rect EXIT_RECT;	
	private static final Rect SOUND_TURN_RECT = new Rect();


	private void initButton() {
		clearButtonStatus();

		EXIT_RECT = Utils.newRect(0, 0, 50, 50);

		String cont = resPool.getStringById(R.string.btncontinue);
		String chi = resPool.getStringById(R.string.chi);
		String pong = resPool.getStringById(R.string.pong);
		String gang = resPool.getStringById(R.string.gang);
		String hu = resPool.getStringById(R.string.hu);

		BUTTON_TEXT.put(5, cont);
		BUTTON_TEXT.put(0, chi);
		BUTTON_TEXT.put(1, pong);
		BUTTON_TEXT.put(2, gang);
		BUTTON_TEXT.put(3, hu);
		
		// Buttons 9 and 11 reuse the chi and gang labels.
		BUTTON_TEXT.put(9, chi);
		BUTTON_TEXT.put(11, gang);

		BUTTON_TEXT.put(4, resPool.getStringById(R.string.ignore));
		BUTTON_TEXT.put(10, resPool.getStringById(R.string.out));
		
		BUTTON_TEXT.put(12, resPool.getStringById(R.string.btnshare));

		// Every button starts unavailable.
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
		
		Rect rect = Utils.newRectWithScale(Utils.getScaledLiveWidth(280), Utils.getScaledLiveHeight(227), ResourcePool.BTN_BIG_WIDTH, 40);
		BUTTON_RECT.put(5, rect);
		
		rect = Utils.newRectWithScale(Utils.getScaledLiveWidth(100), Utils.getScaledLiveHeight(227), ResourcePool.BTN_BIG_WIDTH, 40);
		BUTTON_RECT.put(12, rect);
		
		// The paint is reset to size 30 before measuring, because CHOICE_BOX_WIDTH and the button
		// rects below depend on these widths.
		p.setTextAlign(Align.LEFT);
		p.setTextSize(Utils.getScaledFontSize(30));
		p.setAntiAlias(true);
		p.setTypeface(mFace);
		
		// re size the choice dialog
		CHOICE_BOX_WIDTH = (int)(p.measureText(pong) + p.measureText(chi) + p.measureText(gang) 
				+ p.measureText(hu) + p.measureText("X") + 90f);
		// This centres the dialog. It goes negative when the dialog is wider than the canvas.
		CHOICE_BOX_LEFT = (mCanvasWidth - CHOICE_BOX_WIDTH) / 2;
		
		i = CHOICE_BOX_LEFT;
		i = i + Utils.getScaledWidth(5);
		
		int w = (int) p.measureText(chi);

		// Each action button starts 5 past the cursor and is its word's width plus 5 wide. The
		// cursor then advances by the scaled 15 plus that width.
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
		// Button 4 sits right after the last word. It is 30 wide, 2 lower and 2 shorter than the
		// other buttons.
		BUTTON_RECT.put(4, Utils
				.newRectWithScale(i, CHOICE_BOX_TOP + 2, 30, CHOICE_BOX_HEIGHT - 2));

		// ready on table collision rects
		BUTTON_RECT.put(9, new Rect());
		BUTTON_RECT.put(11, new Rect());
		
		// This runs last, after BUTTON_TEXT and BUTTON_RECT are filled.
		resPool.createButtonBitmaps();
	}

	private void initText() {
		// mFace stays null without custom fonts, so paints given it fall back to the default
		// typeface. This method must run before initPaint and initButton for the font to apply.
		if (Utils.isCustomFonts()) {
			mFace = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/smallfonts.ttf");
		}
		
		// ZHUANG must be set before changeCenterSize measures it.
		ResourcePool.ZHUANG = resPool.getStringById(R.string.zhuang);
		ResourcePool.ZHUANG_ABBR = resPool.getStringById(R.string.zhuang_abbr);
		ResourcePool.STR_FAN = resPool.getStringById(R.string.fan);
	}

	private void initMenu() throws Exception {

		menuSize = 8;
		menus = new ArrayList<MainMenuItem>(menuSize);

		// The first item is id 1 on a first run and id 5 otherwise. Every later item has a fixed
		// position.
		if (isFirstRun) {
			menus.add(new MainMenuItem(1, resPool
					.getStringById(R.string.startgame)));
		} else {
			menus.add(new MainMenuItem(5, resPool
					.getStringById(R.string.continuegame)));
		}
		menus.add(new MainMenuItem(6, resPool
				.getStringById(R.string.resetgame)));

		menus.add(new MainMenuItem(7, resPool
				.getStringById(R.string.clearscore)));

		menus.add(new MainMenuItem(8, resPool
				.getStringById(R.string.change_head)));
		// This is null until setMenuAdString has run.
		menus.add(new MainMenuItem(9, MENU_AD_TEXT));
		

		menus.add(new MainMenuItem(2, resPool
				.getStringById(R.string.settings)));

		menus.add(new MainMenuItem(3, resPool
				.getStringById(R.string.help)));

		menus.add(new MainMenuItem(4, resPool
				.getStringById(R.string.exit)));
	}
	
	public static void setMenuAdString() {
		String at = "";
		// The first matching check wins. Every branch assigns a non-empty constant.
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
		
		if (this.menus != null) {
			// Only the first item with id 9 is updated.
			for (MainMenuItem item: this.menus) {
				if (item.menuId == 9) {
					item.text = MENU_AD_TEXT;
					Utils.debug_log("setMenuAdTextToMenuItem", "found menu item ");
					break;
				}
			}
		}
	}

	private void initPai() throws Exception {
		Utils.debug_log("initPai", "start...........");
		PaiInfo p = null;
		// The 136 is fixed, so engine.pai must hold at least 136 entries. Each bitmap result must
		// hold at least three bitmaps.
		for (int i = 0; i < 136; i++) {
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

	public void setSurfaceSize(int width, int height) {
		Utils.debug_log("setSurfaceSize", "startup:" + startup + " width:"
				+ width + " height:" + height);		
		// The rates come from the static mCanvasWidth and mCanvasHeight, not from the width and
		// height arguments, so those statics must already hold the new size. For an 800x480
		// canvas, WIDTH_RATE is 1.667 and HEIGHT_RATE is 1.5.
		WIDTH_RATE = mCanvasWidth / 480.0f;
		HEIGHT_RATE = mCanvasHeight / 320.0f;
		// LIVE_RATE keeps the smaller, uncapped rate. For 1280x720 the rates are 2.667 and 2.25,
		// so LIVE_RATE is 2.25.
		LIVE_RATE = Math.min(WIDTH_RATE, HEIGHT_RATE);
		// The width, height and font rates all share the smaller rate, capped at 1.7. So 1280x720
		// gives 1.7, and 800x480 gives 1.5.
		WIDTH_RATE = Math.min(1.7f, LIVE_RATE);
		FONT_RATE = WIDTH_RATE;
		HEIGHT_RATE = WIDTH_RATE;
		// This is an exact float comparison. It is false only when the smaller rate is exactly
		// 1.0, as on a 480x320 canvas.
		NEED_SCALE = !(WIDTH_RATE == 1.0f);
		Utils.debug_log("scale flag", "NEED_SCALE:" + NEED_SCALE + " WIDTH_RATE:" + WIDTH_RATE + " HEIGHT_RATE:" + HEIGHT_RATE);
		changedSize = true;
	}	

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

		// This gives a 64x64 box whose top is 18 above fengTopY and whose left is 63 right of
		// fengTopX.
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
		
		int zhuangWidth = (int) zhuangPaint.measureText(ResourcePool.ZHUANG);
		zhuangLeftX = fengLeftX - zhuangWidth / 2 - 1;
		zhuangRightY = fengRightY + 19;
		zhuangRightX = fengRightX + 50 + zhuangWidth / 2 + 1;

		// normalFontPaint is read here, so initPaint must run before this method.
		fengQuanTop = (int) (normalFontPaint.getTextSize() + 5);
		// With a width of 0, fengQuanLeft equals the canvas width.
		FEND_QUAN_WIDTH = 0;
		fengQuanLeft = mCanvasWidth - FEND_QUAN_WIDTH;

		arrowLeft = (mCanvasWidth - PaiInfo.BITMAP_ARROW_WIDTH) / 2;
		arrowTop = (mCanvasHeight - PaiInfo.BITMAP_ARROW_HEIGHT) / 2;

		// position of the ready on table pai
		READY_LEFT_DIST_FOR_HEIGHT = Utils.getScaledHeight(READY_LEFT_DIST_FOR_HEIGHT);
		READY_LEFT_START_LEFT = Utils.getScaledHeight(READY_LEFT_START_LEFT);

		READY_TOP_START_TOP = Utils.getScaledHeight(READY_TOP_START_TOP);
		// This centres 17 tiles, since 34 half-widths make 17 widths. A tile width of 20 on a 480
		// canvas gives 70.
		READY_TOP_START_LEFT = (int)((mCanvasWidth - PaiInfo.BITMAP_READYTOP_WIDTH * 34 / 2f) / 2f);
		READY_BOTTOM_HEIGHT_DIST = Utils.getScaledHeight(READY_BOTTOM_HEIGHT_DIST);
		READY_BOTTOM_START_LEFT = READY_TOP_START_LEFT;
		
		final int maxPaiLine = 17;
		// This centres 17 lines vertically. A spacing of 10 on a 320 canvas gives 75.
		READY_LEFT_START_TOP = (mCanvasHeight - READY_LEFT_DIST_FOR_HEIGHT * maxPaiLine) / 2;
		READY_RIGHT_START_TOP = READY_LEFT_START_TOP;
	}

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
		chiPaint.setTextSize(Utils.getScaledFontSize(25));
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
		highlightPaint.setColorFilter(setContrast(.3f));

		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix cm = new ColorMatrix();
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
	
	private void changePaiOnHandSizeFor(int loc) {
		// The local player gets its own hand layout, and everyone else gets the shared one.
		Player player = engine.players[loc];
		if (player.isMe) {
			changePaiOnHandForMe();
		} else {
			changePaiOnHand(player);
		}
	}

	private void changePaiSize() {
		// The local hand is laid out first. The loop below then covers only the other hands.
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
			xy = getFirstPaiOnTable(i);
			player.firstPaiOnTableLeft = xy[0];
			player.firstPaiOnTableTop = xy[1];
			// The last table position starts at the first one, before calcPaiXYOnTable runs.
			player.lastPaiOnTableLeft = player.firstPaiOnTableLeft;
			player.lastPaiOnTableTop = player.firstPaiOnTableTop;
			player.calcPaiXYOnTable();

			x = 0;
			y = 0;
			// These are fixed, unscaled coordinates for locations 0 to 3. Any other location gets
			// 0,0.
			switch (player.location) {
			case 0:
				x = 211;
				y = 310;
				break;

			case 1:
				x = 3;
				y = 160;
				break;

			case 2:
				x = 211;
				y = 40;
				break;

			case 3:
				x = 433;
				y = 160;
				break;

			default:
				break;
			}

			player.huX = x;
			player.huY = y;

			if (!player.isMe) {
				changePaiOnHand(player);
			}
		}
		
		// The top and left rects are placed from the top-left corner, while the bottom and right
		// rects are placed from the bottom-right corner.
		left = Utils.getScaledWidth(165);
		top = Utils.getScaledHeight(65);
		topRectForOutPai = Utils.newRect(left, top, 58, 78);
		
		left = mCanvasWidth - Utils.getScaledWidth(212);
		top = mCanvasHeight - Utils.getScaledHeight(155);
		bottomRectForOutPai = Utils.newRect(left, top, 58, 78);
		
		left = Utils.getScaledWidth(65);
		top = Utils.getScaledHeight(65);
		leftRectForOutPai = Utils.newRect(left, top, 58, 78);
		
		left = mCanvasWidth - Utils.getScaledWidth(120);
		top = mCanvasHeight - Utils.getScaledHeight(255);
		rightRectForOutPai = Utils.newRect(left, top, 58, 78);
		
		// These float widths are 10*17+8 = 178, and 8*15 = 120 for the right side.
		topRectForFloat = Utils.newRectWithScale(Utils.getScaledWidth(165) + Utils.getScaledWidth(58), Utils.getScaledHeight(65), 10 * 17 + 8, 200);
		
		leftRectForFloat = Utils.newRectWithScale(Utils.getScaledWidth(65) + Utils.getScaledWidth(58), Utils.getScaledHeight(65), 10 * 17 + 8, 200);
		
		rightRectForFloat = Utils.newRectWithScale(mCanvasWidth - Utils.getScaledWidth(240), mCanvasHeight - Utils.getScaledHeight(255), 8 * 15, 200);

		// This is the same Rect object as leftRectForFloat, so a change to one shows in both.
		bottomRectForFloat = leftRectForFloat;
		
		// This runs after all rects above are set.
		calcFloatRect();
	}
}
