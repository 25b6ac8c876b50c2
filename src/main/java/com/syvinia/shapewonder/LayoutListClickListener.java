package com.syvinia.shapewonder;

import android.view.View;

/**
 * Opens the layout list on the Shape screen. The clicked view is not used.
 */
class LayoutListClickListener implements View.OnClickListener {
	final Shape shape;

	LayoutListClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showLayoutList();
	}
}
