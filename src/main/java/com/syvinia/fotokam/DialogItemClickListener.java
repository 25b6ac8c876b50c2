/*
 * Treats the clicked list position as the new AppState.collageMode; picking the mode that is
 * already active only closes the dialog.
 */
package com.syvinia.fotokam;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
	final Main activity;
	private final Dialog dialog;

	DialogItemClickListener(Main activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (AppState.collageMode == position) {
			dialog.dismiss();
		} else {
			// The mode is stored before the pen button and brush style are refreshed, so both read
			// the new value.
			AppState.collageMode = position;
			activity.updatePenChoiceButton();
			activity.applyBrushStyle();
			dialog.dismiss();
		}
	}
}
