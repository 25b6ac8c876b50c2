/*
 * Forwards any click to Shape.prepare; the clicked view is not used.
 */
package com.syvinia.shapewonder;

import android.view.View;

class PrepareClickListener implements View.OnClickListener {
	final Shape shape;

	PrepareClickListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onClick(View view) {
		shape.prepare();
	}
}
