/*
 * Multiplies the view's scale by each pinch factor, clamped to 0.1–5; for example, scale 4 with a
 * factor of 1.5 gives 6, which is clamped to 5.
 */
package com.syvinia.fotokam;

import android.view.ScaleGestureDetector;

class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final TransformableImageView view;

	ScaleGestureListener(TransformableImageView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		view.scale *= detector.getScaleFactor();
		view.scale = Math.max(0.1f, Math.min(view.scale, 5.0f));
		view.invalidate();
		return true;
	}

}
