/*
 * Exit button handler for a dialog: it cancels the dialog first, then finishes the owning
 * activity.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class DialogExitClickListener implements View.OnClickListener {
	final Main activity;
	private final Dialog dialog;

	DialogExitClickListener(Main activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		dialog.cancel ();
		activity.finish();
	}
}
