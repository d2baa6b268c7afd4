/*
 * Runs MahjongThread.initData once on its own thread; an exception is logged under "startup" and
 * the thread simply ends.
 */
package com.garritix.mahjong.thread;

import com.garritix.mahjong.MahjongThread;
import com.garritix.mahjong.Utils;

/**
 * Loads the game data off the game thread while the splash is shown; MahjongThread.run waits
 * for its startup flag.
 */
public class StartupThread extends Thread {

	private MahjongThread mahjongThread;

	public StartupThread(MahjongThread thread) {
		mahjongThread = thread;
	}

	public void run() {
		try {
			mahjongThread.initData();
		} catch (Exception e) {
			Utils.error_log("startup", e);
		}
	}
}
