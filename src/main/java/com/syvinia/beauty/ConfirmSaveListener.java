package com.syvinia.beauty;

import android.app.Dialog;
import android.view.View;

import com.syvinia.fotokam.FontToast;
import com.syvinia.fotokam.R;

class ConfirmSaveListener implements View.OnClickListener {
	final BeautyActivity activity;
	private final Dialog dialog;
	ConfirmSaveListener(BeautyActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// The dialog closes first. A failing save is printed and told, and the screen stays open.
		dialog.cancel();
		try {
			activity.saveEdited();
		} catch (Exception e) {
			e.printStackTrace();
			FontToast toast = new FontToast(activity);
			toast.showText(activity.getString(R.string.could_not_save));
			toast.show();
		}
	}
}
