package com.syvinia.beauty;

import android.graphics.Bitmap;

/** Splits the photo into top, middle and bottom slices, hands them to the
 * composite view and shows the handles again.
 */
class BitmapSliceRunnable implements Runnable {
	final ScaleRunnable parent;
	private final int top;
	private final int middle;
	BitmapSliceRunnable(ScaleRunnable scaleRunnable, int top, int middle) {
		this.parent = scaleRunnable;
		this.top = top;
		this.middle = middle;
	}
	@Override
	public void run() {
		// top plus middle must stay below the photo height, or the bottom crop throws.
		Bitmap t = parent.activity.cropTop(parent.activity.photoBitmap, top);
		Bitmap m = parent.activity.cropMiddle(parent.activity.photoBitmap, top, middle);
		Bitmap b = parent.activity.cropBottom(parent.activity.photoBitmap, top, middle);
		parent.activity.compositeView.setSize(parent.activity.photoBitmap.getWidth(), parent.activity.photoBitmap.getHeight());
		System.gc();
		// The composite gets its position before its slices, and handles are placed afterwards
		// from the new slices.
		parent.activity.compositeView.setBitmaps(t, m, b);
		parent.activity.setHandlesVisible(true);
	}
}
