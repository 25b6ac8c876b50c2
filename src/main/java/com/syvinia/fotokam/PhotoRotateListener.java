/*
 * Feeds rotate gestures into the view's rotation angle by subtracting each delta the detector
 * reports. It does not redraw, and relies on the invalidate at the end of the view's onTouchEvent.
 */
package com.syvinia.fotokam;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.lib.gesture.SimpleOnRotateGestureListener;

class PhotoRotateListener extends SimpleOnRotateGestureListener{

	final TransformableImageView view;

	PhotoRotateListener(TransformableImageView view) {
		super();
		this.view = view;

	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		view.rotation -= detector.getRotationDegreesDelta();
		return true;
	}

}
