/*
 * Checks a first launch: the main menu appears with Start game first, the activity asks for
 * landscape, and a shortcut install broadcast goes out before the screen is saved as a PNG.
 */
package com.garritix.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunShowsMainMenuAndAsksForShortcut() throws Exception {
		GameHost host = GameHost.launch();
		assertTrue(host.waitForMenu());
		MahjongThread game = host.game();
		assertEquals(8, game.menus.size());
		assertEquals(MahjongThread.MENU_START, game.menus.get(0).menuId);
		assertEquals("Start game", game.menus.get(0).text);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());

		// Robolectric gives each test a fresh application, so this launch is a first run and the
		// shortcut request must be the first broadcast.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
		// Leaves 300 ms for frames to be drawn before the bitmap is written under target/.
		host.idle(300);
		host.saveScreen(new File("target/screen.png"));
	}
}
