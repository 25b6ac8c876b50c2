package com.syvinia.beauty;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.lib.gesture.SimpleOnRotateGestureListener;
import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EditMode2;

class RotateListener extends SimpleOnRotateGestureListener {
	final MovableImageView view;

	RotateListener(MovableImageView view) {
		this.view = view;
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		if(AppState.editMode == EditMode2.TALLER)
			return false;

		// The delta is subtracted. No redraw is requested here because the view's onTouchEvent
		// invalidates after every event.
		view.rotateDegrees -= detector.getRotationDegreesDelta();
		return true;
	}

}
