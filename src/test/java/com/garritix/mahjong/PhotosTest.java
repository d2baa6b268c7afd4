/*
 * Checks the remote info, the ad item and the Change head panel against a local photo server. Each
 * test launches a fresh host and waits for the menu, and the After step closes it. pixel reads a
 * saved jpg's centre colour, and isPhoto tells a downloaded photo from a bundled image by colour
 * alone. change drives the Change head panel and returns only once its progress layer is gone, so
 * the files are final when it returns.
 */
package com.garritix.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.games.mahjong.pp3a.MahjongChina;
import play.games.mahjong.pp3a.R;

/** Remote info, the ad item and the Change head panel against the stand-in photo server. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/** Colours of the stand-in server's photos. */
	private static final int[] PHOTO_COLORS = { 0xC82828, 0xE68C1E, 0xDCC828, 0x2850C8, 0x8232B4 };

	private GameHost host;

	@Before
	public void start() {
		host = GameHost.launch();
		assertTrue(host.waitForMenu());
	}

	@After
	public void stop() {
		host.close();
	}

	/**
	 * Decodes the file from the files directory and masks off alpha from the centre pixel, so the
	 * result is comparable with the 24-bit PHOTO_COLORS.
	 */
	private int pixel(String file) throws Exception {
		byte[] jpg = Files.readAllBytes(new File(host.activity.getFilesDir(), file).toPath());
		Bitmap bm = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) & 0xFFFFFF;
	}

	/**
	 * Sums the absolute red, green and blue differences against each photo colour; under 30 is a
	 * match. For example, 0xC82828 against 0xCD2D28 gives 5 + 5 + 0 = 10.
	 */
	private boolean isPhoto(int rgb) {
		for (int c : PHOTO_COLORS) {
			int d = Math.abs((c >> 16) - (rgb >> 16)) + Math.abs(((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF))
					+ Math.abs((c & 0xFF) - (rgb & 0xFF));
			if (d < 30) {
				return true;
			}
		}
		return false;
	}

	/** Opens Change head and presses one of its buttons; returns once the progress layer hides. */
	private void change(int buttonId) {
		host.tapMenu(MahjongThread.MENU_CHANGE_HEAD);
		assertTrue(host.waitFor(() -> host.activity.findViewById(R.id.changeheadlayout).isShown(), 3000));
		host.activity.findViewById(buttonId).performClick();
		// Asserted right after the click with no idle, so the click itself must show the progress
		// layer.
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.progresslayout).getVisibility());
		assertTrue(host.waitFor(() -> host.activity.findViewById(R.id.progresslayout).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void infoIsReadAtStartAndAdItemOpensItsLink() {
		// The ad view is created asynchronously, so it is polled for up to 5 s.
		assertTrue(host.waitFor(() -> host.activity.adView != null, 5000));
		assertEquals("stand-in-ad-unit", MahjongChina.MY_AD_UNIT_ID);
		assertEquals(host.activity.findViewById(R.id.main_layout), host.activity.adView.getParent());
		assertEquals("Photo album", host.game().menus.get(4).text);
		host.tapMenu(MahjongThread.MENU_AD);
		Intent link = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ads.example/en", link.getDataString());
		// a tap beside the menu opens nothing
		host.tap(10, 240);
		assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void changeAllThenOneSeatThenResetAll() throws Exception {
		int bundled = pixel("head0.jpg");
		assertTrue(!isPhoto(bundled));
		change(R.id.btn_change_all);
		for (int i = 0; i < 4; i++) {
			assertTrue(isPhoto(pixel("head" + i + ".jpg")));
			assertTrue(isPhoto(pixel("body" + i + ".jpg")));
			// The cached drawn head must be at least 61 pixels square for this read.
			Bitmap drawn = host.game().headCache.get(i);
			assertTrue(isPhoto(drawn.getPixel(60, 60) & 0xFFFFFF));
		}

		// Reset all must bring back the exact bundled colour of head0.jpg; seat0 keeps its bytes
		// to prove that changing the left seat leaves seat 0 alone.
		change(R.id.btn_reset_all);
		assertEquals(bundled, pixel("head0.jpg"));
		String seat0 = host.file("head0.jpg");
		// Changing the left seat must replace only head1.jpg; head2.jpg stays bundled and
		// head0.jpg is byte for byte the same.
		change(R.id.btn_change_left);
		assertTrue(isPhoto(pixel("head1.jpg")));
		assertTrue(!isPhoto(pixel("head2.jpg")));
		assertEquals(seat0, host.file("head0.jpg"));

		host.tapMenu(MahjongThread.MENU_CHANGE_HEAD);
		assertTrue(host.waitFor(() -> host.activity.findViewById(R.id.changeheadlayout).isShown(), 3000));
		// Cancel must hide the panel at once, with no wait.
		host.activity.findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.GONE, host.activity.findViewById(R.id.changeheadlayout).getVisibility());
	}

	@Test
	public void serverDownLeavesPhotosAndResetAllStillRestores() throws Exception {
		int bundled = pixel("head0.jpg");
		change(R.id.btn_change_all);
		String before = host.file("head0.jpg");
		// With the server down, Change all must leave the files untouched, and Reset all, which
		// needs no server, must still restore them.
		GameHost.photos.stop();
		try {
			change(R.id.btn_change_all);
			assertEquals(before, host.file("head0.jpg"));
			change(R.id.btn_reset_all);
			assertEquals(bundled, pixel("head0.jpg"));
		} finally {
			// photos is shared, so the server is restarted even if an assertion fails, and later
			// tests get a live server and a fresh mahjong.media.host.
			GameHost.startPhotos();
		}
		// Rules out the case where both reads of head0.jpg were empty because the file was
		// missing, which would make the earlier equality check meaningless.
		assertNotEquals("", before);
	}
}
