package com.syvinia.shapewonder;

import android.app.Dialog;
import android.view.View;

/**
 * Cancels the dialog, then leaves the app through Shape.exitApp.
 */
class CancelDialogListener implements View.OnClickListener {
	final Shape shape;
	private final Dialog dialog;

	CancelDialogListener(Shape main, Dialog dialog1) {
		shape = main;
		dialog = dialog1;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
		shape.exitApp();
	}
}
