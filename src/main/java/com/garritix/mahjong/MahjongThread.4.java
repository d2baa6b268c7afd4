package com.garritix.mahjong;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garritix.mahjong.engine.GuangDongMahjong;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.status.PropertiesEnable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import play.games.mahjong.pp3a.R;

/**
 * Polling state machine keyed on gameStatus. Timed states advance only after gameSpeed ms have
 * passed since lastChangeTime, so every transition must refresh lastChangeTime or the next state
 * runs at once.
 */
public class MahjongThread extends Thread implements PropertiesEnable {
	public int gameStatus;
	public static int mCanvasWidth = 0;
	public static int mCanvasHeight = 0;
	public MahjongView mahjongView;
	public Context mContext;
	
	private int buttonMoveover;
	private int buttonClick;
	
	private boolean pressOutButton;
	private boolean pressGang;
	private boolean pressChi;
	private boolean pressCancel;
	
	private PaiInfo currentPai;
	private ResourcePool resPool;
	
	private Vibrator vibrator;
	private int vibrateTime;
	private boolean vibrateEnabled;
	
	private Long lastChangeTime;	
	private int gameSpeed;
	
	public MahjongEngine engine;
	private boolean clickGangButton;
	private boolean clickCancelButton;
	private boolean clickChiButton;
	
	private String sessionId;
	/**
	 * 首次加载网页的标记
	 */
	private boolean firstLoadWeb;
	
	public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();
	public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();
	/**
	 * 菜单界面随机摆放的8张麻将牌
	 * Object[0] 牌的left
	 * Object[1] 牌的top
	 * Object[2] 牌的旋转角度
	 * Object[3] 旋转后的bitmap
	 */
	public static final ArrayList<Object[]> RANDOM_XY = new ArrayList<Object[]>();
	
	
	/**
	 * Called on every loop pass. On the first call lastChangeTime is seeded to now, so inc starts
	 * at 0. Example: with gameSpeed 500, a change at 1000 and now at 1400 gives inc 400, so the
	 * state waits. States 1, 9, 11, 12 and 16 react to input with no delay.
	 */
	private void processGame() throws Exception {
		long nowTime = System.currentTimeMillis();
		if (lastChangeTime == null) {
			lastChangeTime = nowTime;
		}
		long inc = nowTime - lastChangeTime;
		switch (gameStatus) {
			case 0 :
				changeStatusToMenu();	
				Utils.debug_log("processGame", "change gameStatus:" + gameStatus);
				lastChangeTime = System.currentTimeMillis();
				break;
			case 1 :
				processMenu();
				break;
			case 2 :
				if (inc >= gameSpeed) {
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
	 * Waits in state 11 for the gang or cancel click. Engine result 7 goes to discarding and 6
	 * goes to a new choice. Any other result keeps state 11 but drops the click. The timer is
	 * refreshed on every pass, even with no click.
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
		Player p = engine.lastHintPlayer;
		// Engine result 7 goes to discarding and 6 goes to a new choice. Any other result stays in
		// state 9.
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
	
	private void processExit() {
		processMenu();		
	}
	/**
	 * Returns the hand index of the debug tile when the hand holds it, otherwise the given index
	 * unchanged.
	 */
	private int customOut(Player player, int index) {
		int debugPai = GuangDongMahjong.DEBUG_HU_BIG_4_1;
		int out = engine.findPaiInHand(player, new int[]{debugPai});
		if (out >= 0) {
			return out;
		}
		return index;
	}
	/**
	 * Acts only for an AI current player; a human player's turn passes through untouched. Result
	 * 11 only redraws the hand and leaves gameStatus as the engine set it. The finally block
	 * restarts the timer even when getOut throws.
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
	private void processGetNext() {
		try {
			engine.playGetNext();
			
			//只需要刷新摸牌的人
			changePaiOnHandSizeFor(engine.currentPlayer.index);
			Utils.debug_log("processGame", "PLAY_GET_NEXT paiReadyIndex:" + engine.paiReadyIndex + " gameStatus:" + gameStatus);			
			
			boolean obj = engine.checkHintForCurrentPlayer();
			if (obj) {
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
	 * lastOutPlayer is set before playOut so that a later win on this discard can record it as
	 * dian.
	 */
	private void getOut(Player player, int index) throws Exception {
		Player outPlayer = engine.currentPlayer;
		engine.lastOutPlayer = outPlayer;
		PaiInfo p = engine.playOut(index);
		playSound(p);
		//只需要刷新出牌的人
		changePaiOnHandSizeFor(player.index);
		
		// Once the wall index reaches 136, no tile is left to draw, so the hand ends with no
		// winner.
		if (engine.paiReadyIndex >= 136) {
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
	 * Button 5 starts a new hand that keeps the scores. Button 12 only clears the click. Other
	 * clicks are ignored.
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
	 * Places 8 random rotated tiles, four on the left at x 10 and four on the right at width minus
	 * 140. Example: a height of 800 gives y values 0, 200, 400 and 600 on each side. The canvas
	 * size must be set before this runs.
	 */
	private void initMenuRandomXY() {
		RANDOM_XY.clear();
		Random rand = new Random();
		Matrix matrix = new Matrix();
		for (int i = 0; i < 8; i++) {
			int index = rand.nextInt(136);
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
			
			RANDOM_XY.add(new Object[]{Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(r), bm1});
		}
	}
	/**
	 * When the current player has a hint, the choice state opens. Otherwise hints are cleared and
	 * the AI win check decides between discarding (7), redrawing (11) or winning.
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
		if (engine.lastHintPlayer == null || !engine.lastHintPlayer.isMe) {
			return;
		}
		BUTTON_AVAILABLE.put(0, engine.lastHintPlayer.hintType[0]);
		BUTTON_AVAILABLE.put(1, engine.lastHintPlayer.hintType[1]);
		BUTTON_AVAILABLE.put(2, engine.lastHintPlayer.hintType[2]);
		BUTTON_AVAILABLE.put(3, engine.lastHintPlayer.hintType[3]);	
		BUTTON_AVAILABLE.put(4, true);
	}
	
	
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
	 * A null winner means a drawn hand: no sounds, no fan, and every hand is still laid down. dian
	 * is set only when the winner did not hold a full hand, meaning the win came from a discard.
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
	 * Places the confirm button 60 scaled px above the leftmost chosen tile, with cancel 48 px
	 * above that; both are 38 px high, leaving a 10 px gap. Example: with a width of 800, a button
	 * width of 60 and left at 770, 770+60 reaches 800, so left becomes 800-65=735.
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
	 * Human choice: buttons act only when the hint is the player's own, or when there is no hint
	 * and the player is current. Every other case is resolved by the AI.
	 */
	private void processChoice() {
		Player p = engine.lastHintPlayer;
		Player currentP = engine.currentPlayer;
		if ((p != null && p.isMe) || (p == null && currentP.isMe)) {	
			switch (buttonClick) {
			case 2 :
				// With no gang on a discard, the concealed gang options are checked. More than one
				// set opens the selection state.
				if (Utils.isEmptyIntArray(p.gang)) {
					ArrayList<int[]> r = engine.lastHintPlayer.gangInvisible;
					if (r!= null && Utils.getAvailSizeIntArray(r) > 1) {
						changeStatusToGang();
					}
					else {
						clearButtonStatus();						
						playSound(R.raw.gang);
						int status;
						// A concealed gang applies only on the player's own turn. Otherwise the
						// gang is taken from the discard.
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
			case 4 :
				// Cancel with a full hand still requires a discard. Otherwise play moves on only
				// if no further hint waits for this player.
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
			case 0 :
				ArrayList<int[]> r = engine.lastHintPlayer.chiList;
				// Several chi sets open the selection state; a single set is taken at once.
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
			// AI results that are not 7, 8 or 12 are copied straight into gameStatus.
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
	 * The text ends with the current HH:mm time. The device id is optional: any failure leaves it
	 * null and the parameter is left out. Only lang, content and id are URL-encoded.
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
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

	    url.append("?sessionId=").append(this.sessionId);
	    url.append("&v=").append("8.24");
	    url.append("&lang=").append(Uri.encode(Utils.getLang()));
	    url.append("&content=").append(Uri.encode(share.toString()));
            if (imei != null)
                url.append("&id=").append(Uri.encode(imei));
	    Utils.debug_log("share hu", share.toString());

	    showUrl(url.toString());
	}
	
	/**
	 * On the first page finish the dialog is closed and the finished URL is loaded once more.
	 * firstLoadWeb is cleared first, so this happens only once. Links open inside the same
	 * WebView.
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
	
	private void showEmpty() {
		String url = "file:///android_asset/empty.html";
		WebView helpweb = (WebView) mahjongView.mainActivity.findViewById(R.id.helpwebmain);
		helpweb.loadUrl(url);
	}

	/**
	 * Lays down the hands of players who are not the local player and not at location 1.
	 */
	private void putDownPai() {
		for (int i = 0; i < engine.playerSize; i++) {
			Player p = engine.players[i];
			if (p.isMe || p.location == 1) {
				continue;
			}
			changePaiOnHandForDown(p);
		}
		
	}
	

	/**
	 * The first chi set is preselected. With an empty list the state still switches, but no button
	 * rect is built.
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
	 * The first concealed set is preselected. With an empty list the state still switches, but no
	 * button rect is built.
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
	 * The turn passes before state 8, so the draw goes to the next player.
	 */
	private void changeStatusToGetNext() {
		this.engine.nextPlayer();
		gameStatus = 8;
		saveState(false);
	}

	/**
	 * State 2 waits a full gameSpeed before shuffling.
	 */
	private void changeStatusToNewGame(boolean reset, boolean clearScore) {
		engine.newGame(reset, clearScore);		
		currentPai = null;
		gameStatus = 2;
		lastChangeTime = System.currentTimeMillis();
		saveState(false);
	}

	private void changeStatusToMenu() {
	    this.initMenuRandomXY();
		gameStatus = 1;		
	}
}
