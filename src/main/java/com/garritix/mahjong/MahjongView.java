package com.garritix.mahjong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garritix.mahjong.thread.StartupThread;

import play.games.mahjong.pp3a.MahjongChina;

/**
 * 
 * View that draws, takes keystrokes, etc. for the Mahjong game.
 */
public class MahjongView extends SurfaceView implements SurfaceHolder.Callback {

	public StartupThread startupThread;

	/**
	 * View-dedicated thread
	 */
	public MahjongThread thread;

	public MahjongOnGestureListener gestureListener;

	public GestureDetector gestureScanner;

	public MahjongChina mainActivity;

	private Context context;

	public MahjongView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.debug_log("MahjongView", "enter...........................:"
				+ context.getClass());
		this.context = context;

		// mainActivity is set only when the view is inflated in a MahjongChina context; otherwise
		// it stays null.
		if (this.context instanceof MahjongChina) {
			this.mainActivity = (MahjongChina) this.context;
		}
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		setFocusable(true); // make sure we get key events
		Utils.debug_log("MahjongView", "end...........................");
	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Synchronized to make sure these _all_ change atomically
		synchronized (MahjongThread.class) {

			// A zero width is ignored, so the last known canvas size is kept and updatedSize is
			// left unchanged.
			if (width != 0) {
				MahjongThread.mCanvasWidth = width;
				MahjongThread.mCanvasHeight = height;
				MahjongThread.updatedSize = true;
			}
		}
		Utils.debug_log("surfaceChanged", "setSurfaceSize: w:"
				+ MahjongThread.mCanvasWidth + " h:"
				+ MahjongThread.mCanvasHeight);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Utils.debug_log("surfaceCreated", "enter");
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		thread = new MahjongThread(holder, context, this);
		// The startup thread wraps the game thread and is linked back to it before start(), so it
		// is already set when run() begins.
		startupThread = new StartupThread(thread);
		thread.startupThread = startupThread;
		gestureListener = new MahjongOnGestureListener();
		gestureListener.thread = thread;
		// The gesture detector is rebuilt for each new surface so it is bound to the current
		// thread.
		gestureScanner = new GestureDetector(gestureListener);

		Utils.debug_log("surfaceCreated", "start thread");
		// The running flag is set before start() so the loop sees it on its first check.
		thread.setRunning(true);
		thread.start();
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		Utils.debug_log("surfaceDestroyed", "stop");
		boolean retry = true;
		synchronized (MahjongThread.class) {
			// Cleared here so a new surface must report a nonzero size again before drawing
			// resumes at a known size.
			MahjongThread.updatedSize = false;
		}
		if (thread != null) {
			thread.setRunning(false);
			// Interrupts only cause a retry, so this method returns only after the thread has
			// ended.
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					// we will try it again and again...
				}
			}
		}
	}

	/* Callback invoked when the window focus changes. */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (thread != null) {
			// game will pause if we lose the focus
			if (!hasWindowFocus) {
				// Only losing focus pauses; regaining focus does not resume here.
				thread.pause();
			}
		}
	}

	/* Callback invoked when the Surface has been touched. */
	public boolean onTouchEvent(MotionEvent event) {
		// thread is null until surfaceCreated; earlier events are reported as not handled.
		if (thread != null && event != null) {
			return thread.onTouchEvent(event, gestureScanner);
		}
		return false;
	}

	/* Callback invoked when the key pressed. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (thread != null) {
			return thread.onKeyDown(keyCode, event);
		}
		return false;
	}
}
