/*
 * Forwards any click to Shape.showTextList, ignoring the clicked view.
 */
package com.syvinia.shapewonder;

import android.view.View;

class TextListClickListener implements View.OnClickListener {
	final Shape shape;

	TextListClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.showTextList();
	}
}
