/*
 * Handles the exit dialog's "No" button: it cancels the dialog and closes the activity without
 * saving.
 */
package com.syvinia.beauty;

import android.app.Dialog;
import android.view.View;

class ConfirmExitListener implements View.OnClickListener {
	final BeautyActivity activity;
	private final Dialog dialog;

	ConfirmExitListener(BeautyActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.cancel();
		activity.closeActivity();
	}
}
