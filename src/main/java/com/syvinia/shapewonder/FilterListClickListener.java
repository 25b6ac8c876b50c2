/*
 * Forwards any click to Shape.showFilterList, ignoring which view was clicked.
 */
package com.syvinia.shapewonder;

import android.view.View;

class FilterListClickListener implements View.OnClickListener {
	final Shape shape;

	FilterListClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showFilterList();
	}
}
