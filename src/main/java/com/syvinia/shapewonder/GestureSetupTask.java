/*
 * Builds the scale and rotate gesture detectors for a StickerView and stores them in its
 * package-private fields. StickerView passes this task to runOnUiThread from initGestures.
 */
package com.syvinia.shapewonder;

import android.content.Context;
import android.view.ScaleGestureDetector;

import com.syvinia.lib.gesture.RotateGestureDetector;

class GestureSetupTask implements Runnable {

	
	final StickerView owner;
	
	private final Context context;
	
	GestureSetupTask(StickerView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		owner.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(owner));
		owner.rotateDetector = new RotateGestureDetector(context, new RotateListener(owner));
	}
}
