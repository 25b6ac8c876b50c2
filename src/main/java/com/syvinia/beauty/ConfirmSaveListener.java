package com.syvinia.beauty;

import android.app.Dialog;
import android.view.View;

class ConfirmSaveListener implements View.OnClickListener {
	final BeautyActivity activity;
	private final Dialog dialog;
	ConfirmSaveListener(BeautyActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// The dialog closes first. A failing save is only printed, so the screen stays open.
		dialog.cancel();
		try {
			activity.saveEdited();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
