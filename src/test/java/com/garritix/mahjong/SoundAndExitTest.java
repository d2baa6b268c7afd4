/*
 * Plays real turns to check sound and exit. A recording media-info provider lists each data source
 * the game opens, and a discard must open a new one. The sound icon is found on screen by colour
 * and toggled, and while it is off, play must open no new sound. Volume keys and the Settings
 * buttons must move the music stream by one step. The exit test swaps in a security manager that
 * turns System.exit into a recorded exception, so the saved settings and the stopped thread can be
 * checked afterwards.
 */
package com.garritix.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.garritix.mahjong.engine.Player;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import play.games.mahjong.pp3a.R;

@RunWith(RobolectricTestRunner.class)
public class SoundAndExitTest {

	/** Where the screen shows the colour, the middle of its pixels, or null. */
	private static Point find(GameHost host, int rgb) {
		// Longs hold the coordinate sums, which can reach 800 * 480 * 799 for x.
		long x = 0;
		long y = 0;
		int n = 0;
		// Scans under the host's lock so a frame being drawn is never read half done.
		synchronized (host) {
			for (int j = 0; j < GameHost.HEIGHT; j++) {
				for (int i = 0; i < GameHost.WIDTH; i++) {
					int c = host.screen.getPixel(i, j);
					// Counts a pixel when its summed channel difference is under 8. For example,
					// 0x3ECA50 against green 0x3CC850 gives 2 + 2 + 0 = 4. The result is the mean
					// position of the matches.
					if (Math.abs((c >> 16 & 0xFF) - (rgb >> 16)) + Math.abs((c >> 8 & 0xFF) - (rgb >> 8 & 0xFF))
							+ Math.abs((c & 0xFF) - (rgb & 0xFF)) < 8) {
						x += i;
						y += j;
						n++;
					}
				}
			}
		}
		return n == 0 ? null : new Point((int) (x / n), (int) (y / n));
	}

	@Test
	public void soundIconTileSoundsAndVolume() throws Exception {
		GameHost host = GameHost.launch();
		List<String> played = new ArrayList<String>();
		// Replaces the provider set by launch, keeping the same duration but recording every data
		// source the game opens.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds.toString());
			return new ShadowMediaPlayer.MediaInfo(GameHost.SOUND_MILLIS, 0);
		});
		assertTrue(host.waitForMenu());
		host.fastest();
		host.tapMenu(MahjongThread.MENU_START);
		Player me = host.game().engine.me;
		assertTrue(host.untilMyDiscard());
		// Taking the count just before the discard means the next assertion sees only sounds
		// opened by the tile tap.
		int sounds = played.size();
		host.tap(me.paiInHand.get(0).currentRect);
		host.tap(MahjongThread.BUTTON_RECT.get(10));
		assertTrue(host.waitFor(() -> played.size() > sounds, 3000));

		int green = 0x3CC850;
		int grey = 0x8C8C8C;
		assertTrue(host.untilMyDiscard());
		assertTrue(host.waitFor(() -> find(host, green) != null, 3000));
		Point icon = find(host, green);
		host.tap(icon.x, icon.y);
		assertTrue(host.waitFor(() -> find(host, grey) != null && find(host, green) == null, 3000));
		assertTrue(host.waitForFile(MahjongThread.SETTINGS_FILENAME, "thread_soundEnabled=false"));
		// After the icon turns grey and the setting is saved false, two seconds of play must open
		// no new sound.
		int before = played.size();
		host.idle(2000);
		assertEquals(before, played.size());
		host.tap(icon.x, icon.y);
		assertTrue(host.waitFor(() -> find(host, green) != null, 3000));

		AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = 5;
		// Starting at 5 leaves room for one step in each direction.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Back brings up the menu over the game, so Settings can be tapped.
		host.key(KeyEvent.KEYCODE_BACK);
		host.tapMenu(MahjongThread.MENU_SETTING);
		host.activity.findViewById(R.id.btnVolInc).performClick();
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.activity.findViewById(R.id.btnVolDec).performClick();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.close();
	}

	@Test
	public void exitSavesThenEnds() throws Exception {
		GameHost host = GameHost.launch();
		assertTrue(host.waitForMenu());
		List<Integer> exits = new ArrayList<Integer>();
		// checkPermission allows everything, and checkExit records the status and throws so the
		// JVM keeps running the tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.tapMenu(MahjongThread.MENU_EXIT);
			assertTrue(host.waitFor(() -> !exits.isEmpty(), 5000));
		} finally {
			// Removed in finally so later tests run with no security manager.
			System.setSecurityManager(null);
		}
		assertEquals(0, (int) exits.get(0));
		// The settings file must already hold the safe-quit flag when exit is called, and the game
		// thread must have stopped.
		assertTrue(host.file(MahjongThread.SETTINGS_FILENAME).contains("thread_safeQuit=true"));
		assertFalse(host.game().running);
		host.close();
	}
}
