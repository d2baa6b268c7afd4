package com.garritix.mahjong;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import com.garritix.mahjong.thread.SaveThread;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import play.games.mahjong.pp3a.R;

public class MahjongThread extends Thread implements PropertiesEnable {
	public static int mCanvasWidth = 0,
					  mCanvasHeight = 0;
	
	private SurfaceHolder mSurfaceHolder;
	private SaveThread saveThread;
	
	private PaiInfo currentPai;
	
	private static HashSet<String> onceMap = new HashSet<String>();
	
	public int gameStatus;
	public int oldGameStatus; // use as a restore state when cancel options
	
	private static final HashMap settings = new HashMap();
	
	private boolean safeQuit;
	
    private int gameSpeed;
    
	private boolean vibrateEnabled;
	private int vibrateTime;
	
	private boolean playWithHeaderEnabled;
	
	public int moveMenu;
	public int clickMenu;
	
	private int buttonClick;
	private int buttonMoveover;
	
	private boolean isMoveOverExitIcon;

	private boolean isLoadStateFile;
	
	public MahjongView mahjongView;
    
	public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();
	
	public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();
	
    public MahjongEngine engine;

	private boolean soundEnabled;

	public int menuSize;
	
	public ArrayList<MainMenuItem> menus;

	private void backMainMenu() {
		// The current status is remembered so that toggleMainMenu can return to it from the main
		// menu.
		this.saveGameStatus();
		
		// 16: main menu
		this.gameStatus = 16;
		
		// Queued save, not the direct one used for the home key.
		this.saveState(false);
	}

	private void saveGameStatus() {
		this.oldGameStatus = this.gameStatus;
	}

	private void restoreGameStatus() {
		this.gameStatus = this.oldGameStatus;
		
		Utils.debug_log("restoreGameStatus", "this.gameStatus:" + this.gameStatus);
	}

	private void touchPlayHu(MotionEvent event, GestureDetector gestureScanner) {
		gestureScanner.onTouchEvent(event);
	}

	private void touchPlayNext(MotionEvent event) {
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		this.findCurrentPai(eventX, eventY);
		
		// Lifting the finger drops the selection and puts every tile in hand back in place.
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
	
	private PaiInfo getLeftPai(int[] array) {
		// The array must not be empty. On equal left edges the earlier index is kept.
		int leftPai = array[0];

		for (int i: array) {
			if (this.engine.pai[i].currentRect.left < this.engine.pai[leftPai].currentRect.left) {
				leftPai = i;
			}
		}
		
		return this.engine.pai[leftPai];
	}
	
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
	
	private void touchPlayOut(MotionEvent event, GestureDetector gestureScanner) throws Exception {
		// Touches are ignored entirely when it is not the local player's turn.
		if (this.engine.currentPlayer.isMe) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int eventX = (int) event.getX();
				int eventY = (int) event.getY();
				
				if (this.engine.currentPlayer.isMe) {
					Rect outRect = MahjongThread.BUTTON_RECT.get(10);
					// A lift outside the out button clears the choice only while a tile is
					// selected.
					if (this.currentPai != null && outRect != null && !outRect.contains(eventX, eventY)) {
						this.clearButtonStatus();
					}
				}
			}
			
			gestureScanner.onTouchEvent(event);
		}
	}
	
	private void resetPai() {
		this.currentPai = null;
		
		for (PaiInfo p: this.engine.me.paiInHand) {
			p.scrolling = false;
			p.currentRect.set(p.origRect);
		}
	}
	
	private PaiInfo findCurrentPai(int eventX, int eventY) {
		if (this.engine != null && this.engine.currentPlayer != null) {
			// The lock is taken on the player object read at entry, and the null check is repeated
			// inside the block.
			synchronized (this.engine.currentPlayer) {
				if (this.engine.currentPlayer != null &&
						this.engine.currentPlayer.isMe &&
						this.gameStatus == 7) {
					// Every tile that contains the point becomes the current tile, so the last hit
					// in hand order wins. Tiles that were not hit go back to their original
					// rectangle.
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
	
	public void generateOutButton(PaiInfo p) {
		int left = p.currentRect.left + Utils.getScaledWidth(63);
		int top = p.currentRect.top - Utils.getScaledHeight(5);
		
		// One Rect instance is kept under key 10 and updated in place, so any holder of it sees
		// the new position.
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
	
	public void setTouchMenu(int x, int y) {
		boolean selected = false;
		
		if (this.menus != null) {
			// Only the first menuSize entries are checked, so menuSize must not exceed
			// menus.size(). The first item containing the point wins, and 0 means no item.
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
			this.moveMenu = 0;
		}
	}
	
	public static void debug_log_once(String title, String msg) {
		// Only the first message for each title is logged, for the lifetime of the process,
		// because the set is static.
		if (!onceMap.contains(title)) {
			Log.i(title, msg);
			
			onceMap.add(title);
		}
	}
	
	public void pause() {
		synchronized (this.mSurfaceHolder) {
			// State 13 is never saved from here.
			if (this.gameStatus != 13) {
				this.saveState(false);
			}
		}
	}
	
	private void saveState(boolean direct) {
		if (this.saveThread != null) {
			Utils.debug_log("saveState", "direct:" + direct + " game status:" + this.gameStatus);
			
			try {
				settings.clear();
				this.writeToProperties(settings);
				
				if (direct) {
					// The map is copied before handing it over, so the next saveState can clear
					// and refill the shared static map without changing the settings already
					// passed on.
					this.saveThread.saveSettings(new HashMap(settings), true);
				} else {
					this.saveThread.addSettings(new HashMap(settings));
				}
			} catch (Exception e) {
				Utils.error_log("saveState", e);
			}
		}
	}
	
	private void loadState() throws IOException {
		if (this.saveThread != null) {
			try {
				long t = System.currentTimeMillis();
				Utils.debug_log("load state", "start load");
				
				FileInputStream inStream = saveThread.getSettingsInputStream();
				
				Properties prop = new Properties();
				prop.load(inStream);
				settings.putAll(prop);
				
				this.readFromProperties(settings);
				
				isLoadStateFile = true;
				
				inStream.close();
				
				Utils.debug_log("load state", "game status: " + this.gameStatus + " prop:" + prop.size() + " end load: " + (System.currentTimeMillis() - t));
				
				this.changePaiSize();
				this.generateChiRect();
				this.generateGangRect();
				
				// A stored status of 13 is not resumed. The previous status is used instead, and a
				// previous status of 0 falls back to 1.
				if (this.gameStatus == 13) {
					this.restoreGameStatus();
					if (this.gameStatus == 0) {
						this.gameStatus = 1;
					}
				}
				
				Utils.debug_log("load state", "game status: " + this.gameStatus);
				
				// Any status other than 1 after loading means a game can be resumed, so the
				// continue entry is added and the menu size recomputed.
				if (this.gameStatus != 1) {
					this.addContinueMenu();
					
					this.changeMenuSize();
				}
			} catch (Exception e) {
				Utils.error_log("load state", e);
			}
		}
	}
	
	public void unpause() {
		this.gameStatus = this.oldGameStatus;
	}
	
	@Override
	public void readFromProperties(HashMap props) {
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
		
		Utils.readHashMapFromProps(props, this.getPrefix() + "BUTTON_AVAILABLE", MahjongThread.BUTTON_AVAILABLE);
		
		Rect chiRect = Utils.readRectFromProps(props, this.getPrefix() + "chiRect");
		// Slot 9 holds the chi rectangle and slot 11 the gang rectangle. Both are overwritten with
		// whatever was read.
		MahjongThread.BUTTON_RECT.put(9, chiRect);
		
		Rect gangRect = Utils.readRectFromProps(props, this.getPrefix() + "gangRect");
		MahjongThread.BUTTON_RECT.put(11, gangRect);
		
		// The engine reads its own entries after the thread's.
		this.engine.readFromProperties(props);
	}
	
	@Override
	public void writeToProperties(HashMap props) {
		// This key carries no prefix, unlike the other entries.
		Utils.writeStringToProps(props, "VERSION", "8.24");
		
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
					// Enter acts only in status 12, where it selects button 5 and clears the
					// hover.
					if (this.gameStatus == 12) {
						this.buttonClick = 5;
						this.buttonMoveover = -1;
					}
					
					result = true;
					break;
				
				case KeyEvent.KEYCODE_HOME:
					Utils.debug_log("onKeyDown", "save with backup on key down");
					// The save is direct here because safeExit follows at once. The key is not
					// consumed, so result stays false.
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
			// With clickMenu 3 the help dialog is closed and the main menu stays open. Otherwise
			// the saved status is restored.
			if (this.clickMenu == 3) {
				this.closeHelpDialog();
				this.clickMenu = 0;
			} else {
				this.restoreGameStatus();
				this.clickMenu = 0;
			}
		} else {
			this.isMoveOverExitIcon = false;
			
			this.backMainMenu();
		}
	}
	
	private void closeHelpDialog() {
		this.showEmpty();
		
		RelativeLayout helpLayout = (RelativeLayout) this.mahjongView.mainActivity.findViewById(R.id.helplayout);
		
		helpLayout.setVisibility(View.GONE);
		this.clickMenu = 0;
	}
	
	public void trackPage(String url) {
		// Does nothing until both the view and its activity exist.
		if (this.mahjongView != null && this.mahjongView.mainActivity != null) {
			this.mahjongView.mainActivity.trackPage(url);
		}
	}
}
