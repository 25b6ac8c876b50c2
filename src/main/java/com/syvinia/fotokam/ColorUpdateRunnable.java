/*
 * Posts a new ColorMatrixRunnable to the activity's UI thread, so the colour update can be started
 * from any thread.
 */
package com.syvinia.fotokam;

class ColorUpdateRunnable implements Runnable {
	final Main activity;

	ColorUpdateRunnable(Main mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new ColorMatrixRunnable(this));
	}
}
