package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
	final Main activity;
	private final Dialog dialog;

	DialogCancelClickListener(Main activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// This cancel button still saves: the dialog closes, then saving starts.
		dialog.cancel ();
		activity.startSaveTask();
	}
}
