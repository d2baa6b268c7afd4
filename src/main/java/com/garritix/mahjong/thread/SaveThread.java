/*
 * Callers hand over a settings map through addSettings, or through saveSettings with direct false.
 * The loop wakes every 200 ms, takes and clears the pending map under the lock, and writes it as a
 * Properties file. Every file write holds this object's monitor, so settings and error writes
 * never overlap, and addSettings waits while a write is running.
 */
package com.garritix.mahjong.thread;

import android.content.Context;

import com.garritix.mahjong.MahjongThread;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Writes the game state to MahjongThread.SETTINGS_FILENAME off the game thread, and error lines
 * to MahjongThread.ERRLOG_FILENAME. Only the newest snapshot handed over is written.
 */
public class SaveThread extends Thread {

	/**
	 * Cleared to end the loop after its current pass.
	 */
	public volatile boolean run = true;

	private Context mContext;

	private HashMap pending;

	public SaveThread(Context context) {
		mContext = context;
	}

	public void run() {
		while (run) {
			try {
				HashMap settings;
				synchronized (this) {
					settings = pending;
					pending = null;
				}
				if (settings != null) {
					saveSettings(settings, true);
				}
				sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void addSettings(HashMap settings) {
		pending = settings;
	}

	/**
	 * Writes at once when direct, otherwise leaves the snapshot to the loop.
	 */
	public void saveSettings(HashMap settings, boolean direct) throws IOException {
		if (!direct) {
			addSettings(settings);
			return;
		}
		Properties prop = new Properties();
		// Properties rejects null keys and values, so such an entry throws here and nothing is
		// written.
		prop.putAll(settings);
		synchronized (this) {
			OutputStream out = mContext.openFileOutput(MahjongThread.SETTINGS_FILENAME, Context.MODE_PRIVATE);
			try {
				prop.store(out, null);
			} finally {
				out.close();
			}
		}
	}

	public FileInputStream getSettingsInputStream() throws FileNotFoundException {
		return mContext.openFileInput(MahjongThread.SETTINGS_FILENAME);
	}

	public void addError(String line) {
		try {
			synchronized (this) {
				OutputStream out = mContext.openFileOutput(MahjongThread.ERRLOG_FILENAME, Context.MODE_APPEND);
				try {
					out.write((line + "\n").getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
