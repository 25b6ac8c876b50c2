/*
 * Forwards any click to Shape.showExitDialog; the clicked view is ignored.
 */
package com.syvinia.shapewonder;

import android.view.View;

class ExitDialogClickListener implements View.OnClickListener {
	final Shape shape;

	ExitDialogClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showExitDialog();
	}
}
