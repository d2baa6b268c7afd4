/*
 * Drives the game under Robolectric from outside. launch builds the activity, finds its
 * MahjongView and gives it this object as its surface holder, so every frame the game thread draws
 * lands in the screen bitmap. Tests then alternate waitFor polls with taps, keys and clicks fed to
 * the view and activity; each poll advances the main looper and then sleeps so the game thread
 * gets real time. Reads of game state take this object's lock. close ends a run by destroying the
 * surface.
 */
package com.garritix.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import android.widget.SeekBar;

import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;
import com.garritix.mahjong.status.MainMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import media.PhotoServer;

import play.games.mahjong.pp3a.MahjongChina;
import play.games.mahjong.pp3a.R;

/**
 * The host's part of a run: launches MahjongChina, gives its MahjongView an 800x480 surface
 * drawing into a bitmap (the device's compositor), and lets the main looper run while the game
 * thread works.
 */
public class GameHost implements SurfaceHolder {

	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	/**
	 * How long each sound plays: longer than any run, as Robolectric's looping player (the
	 * background music) doubles its pending messages on every wrap.
	 */
	public static final int SOUND_MILLIS = 600000;

	/**
	 * Every canvas that lockCanvas hands out draws into this one bitmap, so it holds whatever the
	 * game thread drew last.
	 */
	public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	public ActivityController<MahjongChina> controller;
	public MahjongChina activity;
	public MahjongView view;

	/** This machine's photo server (the stand-in in stubs/), shared by every run. */
	public static PhotoServer photos;

	/**
	 * Sets mahjong.media.host to the server's url on every start, so after a stop and restart the
	 * game follows the new server.
	 */
	public static void startPhotos() throws IOException {
		photos = new PhotoServer(0, new File("stubs/media"));
		photos.start();
		System.setProperty("mahjong.media.host", photos.url());
	}

	/**
	 * photos is static, so the server starts once per JVM and later launches reuse it; a failed
	 * start fails the test. Every media data source gets the same info with length SOUND_MILLIS.
	 * setup() takes the activity through create, start and resume before the view is looked up.
	 * surfaceCreated and then surfaceChanged at 800x480 are called by hand, in the order Android
	 * calls holder callbacks, because addCallback keeps nothing.
	 */
	public static GameHost launch() {
		try {
			if (photos == null) {
				startPhotos();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
		GameHost host = new GameHost();
		host.controller = Robolectric.buildActivity(MahjongChina.class).setup();
		host.activity = host.controller.get();
		host.view = host.activity.findViewById(R.id.mahjong);
		host.view.surfaceCreated(host);
		host.view.surfaceChanged(host, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		return host;
	}

	/** The surface goes away: the game thread stops. */
	public void close() {
		view.surfaceDestroyed(this);
	}

	/**
	 * Reads the file from the activity's files directory as UTF-8; a missing file gives an empty
	 * string rather than an exception.
	 */
	public String file(String name) throws Exception {
		File f = new File(activity.getFilesDir(), name);
		return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/**
	 * Polls for up to 5 seconds; a read that throws counts as not there yet.
	 */
	public boolean waitForFile(String name, String text) {
		return waitFor(() -> {
			try {
				return file(name).contains(text);
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	public MahjongThread game() {
		return view.thread;
	}

	/**
	 * Each round runs 20 ms of main-looper time, checks the condition, then sleeps 20 ms of real
	 * time so the game thread can move. The deadline is in real time. The result is false on
	 * timeout or interrupt, and with millis of 0 or less the condition is never checked.
	 */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * The condition never holds, so this only lets the looper and the game thread run for about
	 * millis of real time.
	 */
	public void idle(long millis) {
		waitFor(() -> false, millis);
	}

	/**
	 * Also waits for the first item's rectMenu, because tapMenu taps the centre of an item's
	 * rectMenu and would fail on null; gives up after 20 s.
	 */
	public boolean waitForMenu() {
		return waitFor(() -> game().gameStatus == 1 && game().menus != null
				&& game().menus.get(0).rectMenu != null, 20000);
	}

	/** A tap as a finger gives it: down, a short hold, up. */
	public void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// The down and the up share downTime t, and the up's event time is t + 150, matching the
		// 150 ms idle between them.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(150);
		view.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		// the next tap comes after the double-tap window, as a finger's would
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
		idle(150);
	}

	public void tap(Rect r) {
		tap(r.centerX(), r.centerY());
	}

	/**
	 * Goes to the activity's onKeyDown, not to the view; the result is whatever the activity
	 * reports as handled.
	 */
	public boolean key(int keyCode) {
		boolean handled = activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(150);
		return handled;
	}

	/**
	 * Reads game().menus without the lock; an id with no item fails the test.
	 */
	public void tapMenu(int menuId) {
		for (MainMenuItem item : game().menus) {
			if (item.menuId == menuId) {
				tap(item.rectMenu);
				return;
			}
		}
		throw new AssertionError("no menu item " + menuId);
	}

	/** Settings panel: the speed bar dragged to its fastest, then Return. */
	public void fastest() {
		// The bar's progress is the delay in milliseconds (800 reads back as "Game speed 800 ms"),
		// so progress 0 is the quickest speed.
		tapMenu(MahjongThread.MENU_SETTING);
		((SeekBar) activity.findViewById(R.id.seekSpeed)).setProgress(0);
		activity.findViewById(R.id.btnReturn).performClick();
		idle(100);
	}

	/*
	 * The game thread changes the game under this holder's lock (frames, the loader, touches and
	 * keys): the reads below take it too, so a state still being made is never seen. Taps are
	 * made outside it, as the game must run between them.
	 */

	public boolean myTurnToDiscard() {
		// Hand size mod 3 is 2 only while a tile is due out: a full 14 gives 14 % 3 = 2, and 11
		// beside one exposed group also gives 2, while a waiting 13 gives 1.
		synchronized (this) {
			MahjongEngine engine = game().engine;
			return game().gameStatus == 7 && engine.currentPlayer.isMe && engine.me.paiInHand.size() % 3 == 2;
		}
	}

	/** The button that answers a claim offered to the player: Hu where it wins and win is set, else Cancel; null with no offer. */
	private Rect claimAnswer(boolean win) {
		synchronized (this) {
			MahjongEngine engine = game().engine;
			// Only status 6 with the last hint aimed at this seat counts as an offer.
			if (game().gameStatus != 6 || engine.lastHintPlayer == null || !engine.lastHintPlayer.isMe) {
				return null;
			}
			return MahjongThread.BUTTON_RECT.get(win && engine.me.hintType[Player.HU_ENABLE] ? 3 : 4);
		}
	}

	/** Passes on every claim until the player has to discard. */
	public boolean untilMyDiscard() {
		// Each poll first cancels any pending offer and then checks for the discard turn, for up
		// to a minute.
		return waitFor(() -> {
			Rect answer = claimAnswer(false);
			if (answer != null) {
				tap(answer);
			}
			return myTurnToDiscard();
		}, 60000);
	}

	/** Plays the player's seat until the hand ends: the last tile out, no claim but a win. */
	public boolean playHand(long millis) {
		return waitFor(() -> {
			Rect last = null;
			// The rect is read under the lock but tapped outside it, because tap idles and the
			// game thread needs the lock to act on the touch.
			synchronized (this) {
				MahjongEngine engine = game().engine;
				if (game().gameStatus == 7 && engine.currentPlayer.isMe && engine.me.isFullPai) {
					ArrayList<PaiInfo> hand = engine.me.paiInHand;
					last = hand.get(hand.size() - 1).currentRect;
				}
			}
			// Claims are answered only when there is nothing to discard, and Hu is taken wherever
			// it is enabled.
			Rect answer = last == null ? claimAnswer(true) : null;
			if (last != null) {
				// Taps the last tile of the full hand, then the button at BUTTON_RECT index 10.
				tap(last);
				tap(MahjongThread.BUTTON_RECT.get(10));
			} else if (answer != null) {
				tap(answer);
			}
			// Status 12 ends the wait; until then play goes on until millis runs out.
			return game().gameStatus == 12;
		}, millis);
	}

	public void saveScreen(File file) throws Exception {
		file.getParentFile().mkdirs();
		// the game thread draws a frame while it holds this holder
		synchronized (this) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * No callback is kept, so the view's surface callbacks come only from launch and close.
	 */
	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	/**
	 * Each lock wraps the same screen bitmap. dirty is ignored, and unlocking copies nothing,
	 * because the drawing is already in screen.
	 */
	public Canvas lockCanvas() {
		return new Canvas(screen);
	}

	public Canvas lockCanvas(Rect dirty) {
		return new Canvas(screen);
	}

	public void unlockCanvasAndPost(Canvas canvas) {
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, WIDTH, HEIGHT);
	}

	/**
	 * No real Surface exists, so callers get null.
	 */
	public Surface getSurface() {
		return null;
	}
}
