/*
 * Stand-in for the Google Mobile Ads banner view (play-services-ads, which Maven Central does not serve).
 * There is no ad service: the view stays GONE, draws nothing and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
