/*
 * Multiplies the sticker's scale by each pinch step, so steps compound (1.1 twice gives 1.21), and
 * redraws; returning true marks each step handled.
 */
package com.syvinia.fotokam;

import android.view.ScaleGestureDetector;

class StickerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;

	StickerScaleListener(TouchImageView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.scaleFactor *= detector.getScaleFactor();
		view.invalidate();
		return true;
	}
}
