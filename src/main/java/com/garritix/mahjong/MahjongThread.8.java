package com.garritix.mahjong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.MainMenuItem;
import com.garritix.mahjong.status.PropertiesEnable;
import com.garritix.mahjong.thread.SoundThread;
import java.util.ArrayList;
import java.util.HashMap;
import play.games.mahjong.pp3a.R;

/**
 * Game thread input side: routes touches by gameStatus and drives the settings panel. Button ids
 * shared through BUTTON_AVAILABLE and BUTTON_RECT: 0 to 4 are choice buttons (4 also serves as
 * cancel), 5 hu, 9 chi, 10 out, 11 gang and 12 share.
 */
public class MahjongThread extends Thread implements PropertiesEnable {
	public static String AD_URL_ZH_CN = "http://ad.example/app";
	public static String AD_URL_ZH_TW = "http://ad.example/app";
	public static String AD_URL_EN = "http://ad.example/app";
	public static String AD_URL_JA = "http://ad.example/app";

	public static final HashMap<Integer, Boolean> BUTTON_AVAILABLE = new HashMap<Integer, Boolean>();
	public static final HashMap<Integer, Rect> BUTTON_RECT = new HashMap<Integer, Rect>();

	private static final Rect SOUND_TURN_RECT = new Rect();

	private ResourcePool resPool;
	private AudioManager audioManager;

	public MahjongEngine engine;
	public MahjongView mahjongView;
	private SurfaceHolder mSurfaceHolder;

	public int gameStatus;

	private int buttonClick;
	private int buttonMoveover;
	private boolean pressOutButton;
	private boolean pressChi, pressCancel, pressGang;
	private PaiInfo currentPai;

	public int clickMenu;
	public int moveMenu;
	public int menuSize;
	public ArrayList<MainMenuItem> menus;

	private boolean playWithHeaderEnabled;
	private boolean vibrateEnabled;
	private int gameSpeed;
	private boolean soundEnabled;
	private boolean clickChiButton;
	private boolean clickGangButton;
	private boolean clickCancelButton;
	private Long lastChangeTime;

	private static Rect EXIT_RECT;
	private boolean isMoveOverExitIcon;

	public void setTouchOut(int eventX, int eventY) {
		// The tile is looked up first, so a tile selected by this same touch already allows the
		// out press.
		findCurrentPai(eventX, eventY);

		Rect outRect = BUTTON_RECT.get(10);
		if (currentPai != null && outRect != null) {
			if (outRect.contains(eventX, eventY)) {
				pressOutButton = true;
			}
		}
	}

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
				// Share opens on touch, not on release.
				showShare();
			}
		}
	}

	public void setTouchPlayChoice(int eventX, int eventY) {
		// Hover tracking stops once button 0 has been clicked. Only enabled buttons can be
		// hovered.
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

	public void setTouchChi(int eventX, int eventY) {
		if (engine.lastHintPlayer != null) {
			Rect tmpRect = new Rect();
			Rect rect;
			PaiInfo pai;
			// Each chi entry lists tile indices and a negative value ends the list early. The
			// break only leaves the inner loop, so a later combination containing the tapped tile
			// replaces an earlier one.
			for (int[] chi : engine.lastHintPlayer.chiList) {
				for (int sel_pai : chi) {
					if (sel_pai < 0) {
						break;
					}

					pai = engine.pai[sel_pai];
					// The scratch rect is zeroed for every tile, so a tile outside the current
					// choice keeps an empty rect and only its own bounds can match.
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
			// With no combination chosen the chi button is switched off. Otherwise its rect is
			// recomputed for the new choice before the press test below.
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

	public boolean onSingleTapUp(MotionEvent event) {
		Utils.debug_log("onSingleTapUp", "start");

		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		// The sound icon is checked only when no game control took the tap, and the new setting is
		// saved at once.
		if (!processTouchClick(eventX, eventY)) {
			if (SOUND_TURN_RECT.contains(eventX, eventY)) {
				setSoundEnabled(!soundEnabled);
				saveState(false);
			}
		}

		return true;
	}

	public void setSoundEnabled(boolean value) {
		this.soundEnabled = value;
		// Background sound starts only when an activity is available; stopping needs none.
		if (soundEnabled) {
			if (mahjongView != null && mahjongView.mainActivity != null) {
				SoundThread.playBackSound(mahjongView.mainActivity);
			}
		} else {
			SoundThread.stopBackSound();
		}
	}

	public boolean processTouchClick(int eventX, int eventY) {
		boolean actioned = false;

		// welcome menu or exit screen
		if (gameStatus == 1 || gameStatus == 16) {
			// Hover is cleared on release. clickMenu keeps its previous value when no item is hit.
			moveMenu = 0;
			for (int i = 0; i < menuSize; i++) {
				MainMenuItem item = menus.get(i);
				if (item.rectMenu.contains(eventX, eventY)) {
					clickMenu = item.menuId;
					actioned = true;

					break;
				}
			}

			if (clickMenu == 2) {
				showSettingsDialog();
			} else if (clickMenu == 3) {
				showHelpDialog();
			} else if (clickMenu == 9) {
				if (mahjongView != null && mahjongView.mainActivity != null) {
					mahjongView.mainActivity.goUrlAndExit(getAdUrl());
				}
			}

			Utils.debug_log("touchWelcomeMenu", "ACTION_UP clickMenu: " + clickMenu);
		} else if (gameStatus == 9) {
			// This unboxes the map entry, so key 9 must be present before chi state is entered; a
			// missing entry throws.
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

			// The click flags are not cleared in this method, so once chi or cancel has been hit,
			// later taps skip tile selection until something else resets them.
			if (!clickChiButton && !clickCancelButton) {
				setTouchChi(eventX, eventY);
			}
		} else if (gameStatus == 11) {
			// This unboxes the map entry, so key 11 must be present before gang state is entered.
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
			resetPai();
			buttonMoveover = -1;

			// Buttons are tested in id order, so the lowest enabled id wins where rects overlap.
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
			// Any tap in this state is consumed. A tap outside the share button acts as button 5.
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
						// A failure while playing the tile is logged, so the selection and button
						// state are still reset afterwards.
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

	public void showHelpDialog() {
		String lang;

		if (Utils.isZh()) {
			if (Utils.isZhTw()) {
				lang = "zh_TW";
			} else {
				lang = "zh_CN";
			}
		} else {
			// Every non-Chinese locale, Japanese included, gets the English help page.
			lang = "en_US";
		}

		String url = "file:///android_asset/help00_" + lang + ".html";
		showUrl(url);
	}

	public void showSettingsDialog() {
		// The settings panel is a layout inside the main activity, not a separate dialog. Its
		// listeners are re-registered on every open.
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
			public void onClick(View v) {
				// Sound is only turned on when it is off, so background sound that is already
				// playing is not restarted.
				if (!soundEnabled) {
					setSoundEnabled(true);
				}

				// The field values are set before the seek bars are moved, so their listeners see
				// no change and do not save. A single save follows at the end.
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
		seekSpeed.setMax(2000);
		// The progress is set before the listener is attached, so opening the panel does not
		// trigger a save.
		seekSpeed.setProgress(gameSpeed);
		seekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The speed never goes below 200 ms; for example, dragging to 150 stores 200. Each
				// distinct value is saved at once, including values reached mid-drag.
				if (progress <= 200) {
					progress = 200;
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
		// The minimum fan ranges from 0 to 3.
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

	private void getSystemAudio() {
		// The audio manager is fetched once and reused. It stays null while no activity is
		// attached.
		if (this.audioManager == null && mahjongView != null && mahjongView.mainActivity != null) {
			audioManager = (AudioManager) mahjongView.mainActivity.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	private void setVolume(int v) {
		getSystemAudio();

		if (v > 0) {
			// Each click moves the music stream one step and shows the system volume UI.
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

	public boolean onTouchEvent(MotionEvent event, GestureDetector gestureScanner) {
		if (event == null) {
			return false;
		}

		// Touch state is changed only while holding the surface holder lock, so it does not
		// interleave with other code locked on the same holder.
		synchronized (mSurfaceHolder) {

			// The exit icon takes the touch first in every state except 16, where it is left to
			// the menu handler. A touch inside the icon never reaches the state handlers.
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
	 * Down or move inside the icon shows the hover state, and lifting inside returns to the main
	 * menu. Leaving the icon clears the hover. It returns true whenever the point is inside,
	 * whatever the action.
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

}
