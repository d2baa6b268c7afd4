/*
 * Drives the app under Robolectric through GameHost. Each test launches the app, waits for the
 * main menu and sets the fastest speed. It then plays by tapping menu items, tiles and BUTTON_RECT
 * entries and pressing keys, polling MahjongThread and MahjongEngine state with timeouts. Tests
 * that need a fixed deal rewrite the engine's wall while the game waits, and state written by the
 * game thread is read inside synchronized (host) blocks. stop closes the host after every test.
 */
package com.garritix.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.engine.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.games.mahjong.pp3a.R;

/** A hand played by taps and keys, as the player plays it. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	private GameHost host;

	@Before
	public void start() {
		host = GameHost.launch();
		assertTrue(host.waitForMenu());
		host.fastest();
	}

	@After
	public void stop() {
		host.close();
	}

	private MahjongThread game() {
		return host.game();
	}

	private MahjongEngine engine() {
		return host.game().engine;
	}

	private static List<Integer> ids(List<PaiInfo> tiles) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (PaiInfo p : tiles) {
			// Null separators map to -1, so lists that hold them can still be compared.
			ids.add(p == null ? -1 : p.paiIndex);
		}
		return ids;
	}

	private static List<Integer> kinds(List<PaiInfo> tiles) {
		ArrayList<Integer> kinds = new ArrayList<Integer>();
		for (PaiInfo p : tiles) {
			kinds.add(p.paiTypeIndex());
		}
		return kinds;
	}

	@Test
	public void startDealsAndPlays() {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.waitFor(() -> game().gameStatus >= 4, 5000));
		int[] dice = engine().points;
		// The two dice come back sorted, each from 1 to 6.
		assertTrue(dice[0] >= 1 && dice[0] <= dice[1] && dice[1] <= 6);
		Player banker = engine().banker;
		// Table tiles are added because the banker may already have discarded; the banker holds 14
		// tiles, the others 13.
		assertEquals(14, banker.paiInHand.size() + banker.paiOnTable.size());
		for (Player p : engine().players) {
			if (p != banker) {
				assertEquals(13, p.paiInHand.size() + p.paiOnTable.size());
			}
		}
		assertTrue(host.waitFor(() -> game().gameStatus >= 5, 5000));
		for (Player p : engine().players) {
			// sort(null) uses natural Integer order, so each hand must already be sorted by
			// paiIndex.
			ArrayList<Integer> sorted = new ArrayList<Integer>(ids(p.paiInHand));
			sorted.sort(null);
			assertEquals(sorted, ids(p.paiInHand));
		}
		assertTrue(host.waitFor(() -> engine().paiReadyIndex > 53 || host.myTurnToDiscard(), 20000));
		assertEquals(R.drawable.g2, (int) PaiInfo.indexToId(137)[PaiInfo.BITMAP_NORMAL_INDEX_FOR_PAI]);
	}

	@Test
	public void tapLiftsTileAndOutDiscardsIt() {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.untilMyDiscard());
		Player me = engine().me;
		PaiInfo tile = me.paiInHand.get(0);
		int top = tile.currentRect.top;
		host.tap(tile.currentRect);
		// A tapped tile rises, so its top edge moves up the screen.
		assertTrue(tile.currentRect.top < top);
		assertNotNull(MahjongThread.BUTTON_RECT.get(10));
		host.tap(MahjongThread.BUTTON_RECT.get(10));
		// While the others decide on claims, the discard may still be lastOutPai rather than on
		// the table.
		assertTrue(me.paiOnTable.contains(tile) || engine().lastOutPai == tile);
		assertFalse(me.paiInHand.contains(tile));
		assertEquals(13, me.paiInHand.size());
	}

	/**
	 * Deals a wall in which the right seat (players[1], the seat before the player) is banker and
	 * discards a 5 wan that the player can pong or chi two ways; returns once the claim buttons
	 * show.
	 */
	private void dealClaimableDiscard(int menuId) {
		host.tapMenu(menuId);
		// Redeals until players[1] is the banker, pressing back and choosing reset each time the
		// bank lands elsewhere.
		while (true) {
			assertTrue(host.waitFor(() -> game().gameStatus == 3, 5000));
			boolean dealt;
			synchronized (host) {
				// The status is read again inside the block, so the wall is stacked only while the
				// status still reads 3.
				dealt = game().gameStatus == 3 && engine().banker.index == 1;
				if (dealt) {
					stackWall(engine());
				}
			}
			if (dealt) {
				waitForClaim();
				return;
			}
			host.key(KeyEvent.KEYCODE_BACK);
			host.tapMenu(MahjongThread.MENU_RESET);
		}
	}

	private static void stackWall(MahjongEngine engine) {
		int[][] hands = {
				// banker (players[1]): three suo chows, a 9 tong pair, 2-3 tong and a lone 5 wan
				{ 9, 10, 11, 12, 13, 14, 15, 16, 17, 26, 26, 19, 20, 4 },
				// the player: 3 4 5 5 6 wan and singles
				{ 2, 3, 4, 4, 5, 8, 27, 28, 29, 30, 31, 32, 33 },
				{ 0, 6, 9, 12, 15, 18, 21, 24, 27, 29, 31, 33, 10 },
				{ 1, 7, 11, 14, 17, 19, 22, 25, 28, 30, 32, 16, 13 } };
		int[] copies = new int[34];
		ArrayList<Integer> wall = new ArrayList<Integer>();
		for (int[] hand : hands) {
			for (int kind : hand) {
				// Each listed kind takes its next free copy, with id = kind * 4 + copy: the two
				// 26s become 104 and 105. No kind may be listed more than four times, or its id
				// would spill into the next kind.
				wall.add(kind * 4 + copies[kind]++);
			}
		}
		// The unused ids follow in ascending order, so the wall holds every id exactly once.
		for (int id = 0; id < MahjongEngine.MAX_PAI_SIZE; id++) {
			if (!wall.contains(id)) {
				wall.add(id);
			}
		}
		for (int i = 0; i < wall.size(); i++) {
			engine.paiIndex[i] = wall.get(i);
		}
	}

	private void waitForClaim() {
		assertTrue(host.waitFor(() -> game().gameStatus == 6 && engine().lastHintPlayer != null
				&& engine().lastHintPlayer.isMe, 10000));
		assertEquals(4, engine().lastOutPai.paiTypeIndex());
		// Buttons 0, 1 and 4 are on; the test uses 1 to pong, 0 to chi and 4 to pass.
		assertEquals(Arrays.asList(true, true, false, false, true), Arrays.asList(
				MahjongThread.BUTTON_AVAILABLE.get(0), MahjongThread.BUTTON_AVAILABLE.get(1),
				MahjongThread.BUTTON_AVAILABLE.get(2), MahjongThread.BUTTON_AVAILABLE.get(3),
				MahjongThread.BUTTON_AVAILABLE.get(4)));
	}

	@Test
	public void claimsOfferedPongTakenChiChosenCancelPlaysOn() {
		Player me = engine().me;
		dealClaimableDiscard(MahjongThread.MENU_START);
		host.tap(MahjongThread.BUTTON_RECT.get(1));
		assertTrue(host.waitFor(host::myTurnToDiscard, 3000));
		assertEquals(Arrays.asList(4, 4, 4), kinds(me.paiOutHand.subList(0, 3)));

		host.key(KeyEvent.KEYCODE_BACK);
		dealClaimableDiscard(MahjongThread.MENU_RESET);
		host.tap(MahjongThread.BUTTON_RECT.get(0));
		assertTrue(host.waitFor(() -> game().gameStatus == 9, 3000));
		assertTrue(me.chiList.get(1)[0] >= 0);
		assertTrue(me.chiList.get(2)[0] < 0);
		PaiInfo sixWan = null;
		for (PaiInfo p : me.paiInHand) {
			if (p.paiTypeIndex() == 5) {
				sixWan = p;
			}
		}
		// Picking the 6 wan selects the 4-5-6 chi; the meld lists the hand tiles first and the
		// claimed 5 wan last.
		host.tap(sixWan.origRect);
		host.tap(MahjongThread.BUTTON_RECT.get(9));
		assertTrue(host.waitFor(host::myTurnToDiscard, 3000));
		assertEquals(Arrays.asList(3, 5, 4), kinds(me.paiOutHand.subList(0, 3)));

		host.key(KeyEvent.KEYCODE_BACK);
		dealClaimableDiscard(MahjongThread.MENU_RESET);
		host.tap(MahjongThread.BUTTON_RECT.get(4));
		assertTrue(host.waitFor(host::myTurnToDiscard, 3000));
		assertTrue(me.paiOutHand.isEmpty());
		// Passing leaves nothing melded, and the player then draws up to 14 tiles.
		assertEquals(14, me.paiInHand.size());
	}

	@Test
	public void winShowsResultShareAndNextHand() {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.playHand(120000));
		Player hu = engine().hu;
		int sum = 0;
		// read as the game thread left the result
		synchronized (host) {
			for (Player p : engine().players) {
				sum += p.lastScore;
			}
		}
		// Payments always balance: what the winner gains the payers lose, and a drawn hand scores
		// nobody.
		assertEquals(0, sum);
		if (hu != null) {
			int fans = 0;
			for (com.garritix.mahjong.status.Fan f : hu.lastFanList) {
				fans += f.fan;
			}
			assertEquals(hu.lastFan, fans);
			assertTrue(hu.lastScore > 0);
		}
		// Button 12 opens the share page in the help WebView, and its content query parameter
		// carries the result text.
		host.tap(MahjongThread.BUTTON_RECT.get(12));
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.helplayout).getVisibility());
		String url = shadowOf((WebView) host.activity.findViewById(R.id.helpwebmain)).getLastLoadedUrl();
		String content = Uri.parse(url).getQueryParameter("content");
		assertTrue(content, content.startsWith("#mahjongshare#"));
		if (hu != null) {
			assertTrue(content.contains(hu.name) && content.contains(hu.lastFanList.get(0).name));
		}
		host.activity.findViewById(R.id.btn_exithelp).performClick();

		// The winner keeps or takes the bank; after a draw the banker stays.
		Player banker = hu != null ? hu : engine().banker;
		host.tap(700, 400);
		// Tapping the result screen starts the next hand; status 12 is excluded, so the wait ends
		// only once that status has been left.
		assertTrue(host.waitFor(() -> game().gameStatus >= 3 && game().gameStatus != 12, 5000));
		assertEquals(banker.index, engine().banker.index);
	}

	@Test
	public void emptyWallEndsDrawnAndBankerDealsAgain() {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.waitFor(() -> game().gameStatus >= 5, 5000));
		// two tiles left before the two that kong replacements took from the tail; no fan total
		// reaches the minimum, so nobody wins them
		synchronized (host) {
			engine().paiReadyIndex = MahjongEngine.MAX_PAI_SIZE - 4;
			engine().gangReadyIndex = MahjongEngine.MAX_PAI_SIZE - 3;
			engine().minFan = 1000;
		}
		assertTrue(host.playHand(30000));
		// the wall ends where the replacements begin (one more if a last kong took a tile)
		assertEquals(engine().gangReadyIndex + 1, engine().paiReadyIndex);
		assertEquals(null, engine().hu);
		for (Player p : engine().players) {
			assertEquals(0, p.lastScore);
		}
		int banker = engine().banker.index;
		host.tap(700, 400);
		assertTrue(host.waitFor(() -> game().gameStatus >= 3 && game().gameStatus != 12, 5000));
		assertEquals(banker, engine().banker.index);
	}

	@Test
	public void resetAndClearScoreStartNewHands() {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.playHand(120000));
		host.key(KeyEvent.KEYCODE_BACK);
		host.tapMenu(MahjongThread.MENU_RESET);
		// Reset starts a new game back in the FENG_QUAN_DONG feng quan.
		assertTrue(host.waitFor(() -> game().gameStatus >= 4 && game().gameStatus != 12, 5000));
		assertEquals(MahjongEngine.FENG_QUAN_DONG, engine().currentFengQuan);
		host.key(KeyEvent.KEYCODE_BACK);
		host.tapMenu(MahjongThread.MENU_CLEAR_SCORE);
		assertTrue(host.waitFor(() -> game().gameStatus >= 4 && game().gameStatus != 12, 5000));
		for (Player p : engine().players) {
			assertEquals(MahjongEngine.INIT_SCORE, p.score);
		}
	}

	@Test
	public void pauseIconOpensMenuAndContinueReturns() {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.untilMyDiscard());
		List<Integer> hand = ids(engine().me.paiInHand);
		host.tap(10, 10);
		// Tapping the top-left corner must switch the status to 16 at once, with no wait.
		assertEquals(16, game().gameStatus);
		host.tapMenu(MahjongThread.MENU_CONTINUE);
		assertTrue(host.waitFor(host::myTurnToDiscard, 3000));
		assertEquals(hand, ids(engine().me.paiInHand));
	}

	private int readySpacing() throws Exception {
		// Read by reflection, with access forced, from the running game instance.
		java.lang.reflect.Field f = MahjongThread.class.getDeclaredField("READY_LEFT_DIST_FOR_HEIGHT");
		f.setAccessible(true);
		return f.getInt(game());
	}

	@Test
	public void leftHandResumesOnNextLaunch() throws Exception {
		host.tapMenu(MahjongThread.MENU_START);
		assertTrue(host.untilMyDiscard());
		List<Integer> hand = ids(engine().me.paiInHand);
		int score = engine().me.score;
		int readySpacing = readySpacing();
		host.controller.pause();
		// Pausing the activity makes the game save. The wait ends once the settings file holds
		// that status line, and if it never does, the file's text becomes the assert message.
		boolean saved = host.waitForFile(MahjongThread.SETTINGS_FILENAME, "thread_gameStatus=7");
		assertTrue(host.file(MahjongThread.SETTINGS_FILENAME), saved);
		host.close();

		// the saved hand comes back, with Continue in the menu
		host = GameHost.launch();
		assertTrue(host.waitFor(host::myTurnToDiscard, 20000));
		// A saved hand puts Continue at the head of the menu.
		assertEquals(MahjongThread.MENU_CONTINUE, game().menus.get(0).menuId);
		// the wall is laid out as on the first launch
		assertEquals(readySpacing, readySpacing());
		host.key(KeyEvent.KEYCODE_BACK);
		host.tapMenu(MahjongThread.MENU_CONTINUE);
		assertTrue(host.waitFor(host::myTurnToDiscard, 3000));
		assertEquals(hand, ids(engine().me.paiInHand));
		assertEquals(score, engine().me.score);
	}
}
