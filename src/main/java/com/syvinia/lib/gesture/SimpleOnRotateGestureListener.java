package com.syvinia.lib.gesture;

/** Base for two-finger rotation callbacks; override onRotate. */
public class SimpleOnRotateGestureListener {

	/** Called on each move while two fingers are down; return true once the delta has been used. */
	public boolean onRotate(RotateGestureDetector detector) {
		return true;
	}
}
