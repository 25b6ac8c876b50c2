/*
 * Click handler that cancels the dialog it was built with and then asks the Main activity to start
 * its save task.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class DialogSaveClickListener implements View.OnClickListener {
	final Main activity;
	private final Dialog dialog;

	DialogSaveClickListener(Main activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// The dialog closes, then saving starts.
		dialog.cancel ();
		activity.startSaveTask();
	}
}
