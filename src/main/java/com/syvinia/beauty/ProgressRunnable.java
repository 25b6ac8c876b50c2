/*
 * Holds one seek bar progress value and, when run, posts a RatioRunnable for it through
 * runOnUiThread.
 */
package com.syvinia.beauty;

class ProgressRunnable implements Runnable {

	final BeautyActivity activity;
	private final int progress;
	ProgressRunnable(BeautyActivity activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}
	@Override
	public void run() {
		activity.runOnUiThread(new RatioRunnable(this, progress));
	}
}
