/*
 * Opens the exit dialog when the cancel button is pressed, as wired in onCreate.
 */
package com.syvinia.beauty;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	final BeautyActivity activity;
	
	ExitClickListener(BeautyActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.showExitDialog();
	}
}
