/*
 * On click, cancels the dialog and then exits the app through Shape.exitApp, in that order.
 */
package com.syvinia.shapewonder;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
	final Shape shape;
	private final Dialog dialog;

	CancelDialogListener(Shape screen, Dialog dialog1) {
		shape = screen;
		dialog = dialog1;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
		shape.exitApp();
	}
}
