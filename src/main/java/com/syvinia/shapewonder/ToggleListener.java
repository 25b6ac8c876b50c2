package com.syvinia.shapewonder;

import android.view.View;

/**
 * Calls Shape.showGroupItems with false on every click. The clicked view is not used.
 */
class ToggleListener implements View.OnClickListener {
	final Shape shape;

	ToggleListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showGroupItems(false);
	}
}
