package com.syvinia.shapewonder;

import android.view.View;

/**
 * Opens the shape list on the Shape screen. The clicked view is not used.
 */
class ShapeListClickListener implements View.OnClickListener {
	final Shape shape;

	ShapeListClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showShapeList();
	}
}
