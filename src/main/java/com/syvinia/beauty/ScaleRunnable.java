package com.syvinia.beauty;

/** Posts the slicing of the photo to the UI thread. */
class ScaleRunnable implements Runnable {
	final BeautyActivity activity;
	private final int top;
	private final int middle;
	ScaleRunnable(BeautyActivity activity, int top, int middle) {
		this.activity = activity;
		this.top = top;
		this.middle = middle;
	}
	@Override
	public void run() {
		// The thread only hands off; slicing runs on the UI thread with these sizes.
		activity.runOnUiThread(new BitmapSliceRunnable(this, top, middle));
	}
}
