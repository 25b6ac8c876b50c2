package com.syvinia.lib.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the turn of the line from the first to the second finger. The delta is the previous angle minus the current
 * one, in degrees (screen coordinates, y down), so turning the fingers clockwise gives a negative delta.
 */
public class RotateGestureDetector {
	private final SimpleOnRotateGestureListener listener;
	private boolean started;
	private float previousAngle, currentAngle;

	public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				started = true;
				previousAngle = currentAngle = angle(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() < 2) {
					break;
				}
				currentAngle = angle(event);
				if (!started) {
					// the first two fingers changed (one was lifted): start again from here
					previousAngle = currentAngle;
					started = true;
				} else if (listener.onRotate(this)) {
					previousAngle = currentAngle;
				}
				break;
			default:
				started = false;
		}
		return true;
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/** Previous angle minus current angle in degrees, within -180..180. */
	public float getRotationDegreesDelta() {
		float delta = previousAngle - currentAngle;
		return delta > 180 ? delta - 360 : delta <= -180 ? delta + 360 : delta;
	}
}
