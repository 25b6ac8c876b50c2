/*
 * Builds fresh scale and rotate gesture detectors for a TransformableImageView, wiring each to a
 * listener that writes straight into the view's scale or rotation field; the view's setStyle posts
 * it to the UI thread.
 */
package com.syvinia.fotokam;

import android.content.Context;
import android.view.ScaleGestureDetector;

import com.syvinia.lib.gesture.RotateGestureDetector;

class GestureSetupRunnable implements Runnable {
	private final Context context;
	final TransformableImageView view;

	GestureSetupRunnable(TransformableImageView view, Context context) {
		this.view = view;
		this.context = context;
	}
	@Override
	public void run() {
		view.scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureListener(view));
		view.rotateDetector = new RotateGestureDetector(context,new PhotoRotateListener(view));
	}
}
