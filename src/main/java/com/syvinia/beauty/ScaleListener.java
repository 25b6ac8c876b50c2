package com.syvinia.beauty;

import android.view.ScaleGestureDetector;

import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EditMode2;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final MovableImageView view;

	ScaleListener(MovableImageView view) {
		this.view = view;
	}

	@Override public boolean onScale(ScaleGestureDetector detector) {
		if(AppState.editMode == EditMode2.TALLER)
			return false;

		// Multiplies, so scale compounds over a gesture: two steps of 1.1 give 1.21.
		view.scaleFactor *= detector.getScaleFactor();
		view.invalidate();
		return true;
	}

}
