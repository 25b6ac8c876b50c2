package com.syvinia.shapewonder;

import android.app.Dialog;
import android.view.View;

class CancelDialogAndSaveListener implements View.OnClickListener {
	final Shape shape;
	private final Dialog dialog;

	CancelDialogAndSaveListener(Shape screen, Dialog dialog1) {
		shape = screen;
		dialog = dialog1;
	}

	@Override
	public void onClick(View view) {
		// The dialog is cancelled first. An exception from the save is printed and swallowed, and the
		// dialog stays closed.
		dialog.cancel();
		try {
			shape.requestSave();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
