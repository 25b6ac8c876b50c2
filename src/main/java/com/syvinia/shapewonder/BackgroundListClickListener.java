package com.syvinia.shapewonder;

import android.view.View;

/**
 * Opens the background list on the Shape screen. The clicked view is not used.
 */
class BackgroundListClickListener implements View.OnClickListener {
	final Shape shape;

	BackgroundListClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showBackgroundList();
	}
}
