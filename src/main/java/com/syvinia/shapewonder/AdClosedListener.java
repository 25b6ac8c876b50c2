/*
 * When an ad closes, loads the next ad and then calls onPrepare on the Shape screen.
 */
package com.syvinia.shapewonder;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {
	final Shape shape;

	AdClosedListener(Shape screen) {
		shape = screen;
	}

	@Override
	public void onAdClosed() {
		shape.loadAd();
		shape.onPrepare();
	}
}
