package com.syvinia.shapewonder;

import android.view.View;

/**
 * Opens the border list on the Shape screen. The clicked view is not used.
 */
class BorderListClickListener implements View.OnClickListener {
	final Shape shape;

	BorderListClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showBorderList();
	}
}
