package com.syvinia.beauty;

import com.syvinia.common.gesture.RotateGestureDetector;
import com.syvinia.common.gesture.RotateGestureListener;
import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EditMode2;

class RotateListener extends RotateGestureListener {
	final MovableImageView view;

	RotateListener(MovableImageView typeView) {
		view = typeView;
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		if(AppState.editMode == EditMode2.TALLER)
			return false;

		// The delta is subtracted. No redraw is requested here because the view's onTouchEvent
		// invalidates after every event.
		view.rotateDegrees -= detector.getRotationDelta();
		return true;
	}

}
