/*
 * Starts a save when the ok button is pressed; saveEdited ignores it while a save is running.
 */
package com.syvinia.beauty;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final BeautyActivity activity;

	SaveClickListener(BeautyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveEdited();
	}
}
