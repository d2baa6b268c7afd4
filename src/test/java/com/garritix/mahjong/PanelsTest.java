/*
 * Checks the panels reached from the main menu. Settings written by one launch must be read back
 * by the next, Help must load the English asset page, two Backs must open the menu over a game and
 * then return to it, and error_log must write to the error log at once.
 */
package com.garritix.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.games.mahjong.pp3a.R;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	@Test
	public void settingsAreSavedAndReadByNextStart() throws Exception {
		GameHost host = GameHost.launch();
		assertTrue(host.waitForMenu());
		host.tapMenu(MahjongThread.MENU_SETTING);
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.settinglayout).getVisibility());
		((SeekBar) host.activity.findViewById(R.id.seekSpeed)).setProgress(800);
		((SeekBar) host.activity.findViewById(R.id.seekFan)).setProgress(2);
		// Return hides the panel and saves. The file is polled, since nothing here requires the
		// write to be done when the click returns.
		host.activity.findViewById(R.id.btnReturn).performClick();
		assertEquals(View.GONE, host.activity.findViewById(R.id.settinglayout).getVisibility());
		assertTrue(host.waitForFile(MahjongThread.SETTINGS_FILENAME, "engine_minFan=2"));
		// Checked only after the minFan line has appeared, with no further wait.
		assertTrue(host.file(MahjongThread.SETTINGS_FILENAME).contains("thread_gameSpeed=800"));
		host.close();

		// A second launch in the same test uses the same files directory, so its Settings panel
		// must show what the first run saved.
		GameHost next = GameHost.launch();
		assertTrue(next.waitForMenu());
		next.tapMenu(MahjongThread.MENU_SETTING);
		assertEquals("Game speed 800 ms", ((TextView) next.activity.findViewById(R.id.txtSpeed)).getText().toString());
		assertEquals("Minimum fan 2 fan", ((TextView) next.activity.findViewById(R.id.txtFan)).getText().toString());
		next.close();
	}

	@Test
	public void helpShowsEnglishPageAndCloses() {
		GameHost host = GameHost.launch();
		assertTrue(host.waitForMenu());
		host.tapMenu(MahjongThread.MENU_HELP);
		View help = host.activity.findViewById(R.id.helplayout);
		assertEquals(View.VISIBLE, help.getVisibility());
		WebView web = host.activity.findViewById(R.id.helpwebmain);
		assertEquals("file:///android_asset/help00_en_US.html", shadowOf(web).getLastLoadedUrl());
		host.activity.findViewById(R.id.btn_exithelp).performClick();
		assertEquals(View.GONE, help.getVisibility());
		host.close();
	}

	@Test
	public void backOpensMenuOverGameAndReturns() {
		GameHost host = GameHost.launch();
		assertTrue(host.waitForMenu());
		host.tapMenu(MahjongThread.MENU_START);
		// Waits for gameStatus 5 or above before Back is pressed.
		assertTrue(host.waitFor(() -> host.game().gameStatus >= 5, 10000));
		assertTrue(host.key(KeyEvent.KEYCODE_BACK));
		// The first Back must switch to status 16 and keep the previous status in oldGameStatus,
		// which the second Back must restore.
		assertEquals(16, host.game().gameStatus);
		int inGame = host.game().oldGameStatus;
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(inGame, host.game().gameStatus);
		host.close();
	}

	@Test
	public void errorsLandInErrLog() throws Exception {
		GameHost host = GameHost.launch();
		assertTrue(host.waitForMenu());
		// Asserted straight after the call with no wait, so error_log must finish writing before
		// it returns.
		Utils.error_log("test failure", new IllegalStateException("boom"));
		assertTrue(host.file(MahjongThread.ERRLOG_FILENAME).contains("test failure"));
		host.close();
	}
}
