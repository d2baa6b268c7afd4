/*
 * Forwards each GestureDetector callback, single and double tap alike, to the game thread's
 * handler of the same name. It returns that handler's answer unchanged, so the thread alone
 * decides which gestures are consumed.
 */
package com.garritix.mahjong;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands every gesture the view's GestureDetector reports on to the game thread.
 */
public class MahjongOnGestureListener implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * Must be set before the detector delivers its first event: every callback dereferences it, so
	 * a null here throws on the first touch.
	 */
	public MahjongThread thread;

	public boolean onDown(MotionEvent e) {
		return thread.onDown(e);
	}

	public void onShowPress(MotionEvent e) {
		thread.onShowPress(e);
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return thread.onSingleTapUp(e);
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return thread.onScroll(e1, e2, distanceX, distanceY);
	}

	public void onLongPress(MotionEvent e) {
		thread.onLongPress(e);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return thread.onFling(e1, e2, velocityX, velocityY);
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return thread.onSingleTapConfirmed(e);
	}

	public boolean onDoubleTap(MotionEvent e) {
		return thread.onDoubleTap(e);
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return thread.onDoubleTapEvent(e);
	}
}
