/*
 * Builds the scale and rotate gesture detectors for a MovableImageView and attaches each to a
 * listener that edits that same view. MovableImageView.init posts this task with runOnUiThread.
 */
package com.syvinia.beauty;

import android.content.Context;
import android.view.ScaleGestureDetector;

import com.syvinia.lib.gesture.RotateGestureDetector;

class GestureSetupTask implements Runnable {

	private final Context context;
	final MovableImageView view;

	GestureSetupTask(MovableImageView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override public void run() {
		view.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(view));
		view.rotateDetector = new RotateGestureDetector(context, new RotateListener(view));
	}
}
