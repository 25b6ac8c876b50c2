/*
 * Image-loader callback for one FilterAdapter row: when a thumbnail finishes loading it plays the
 * fade_in animation on that row's thumbnail, while start, failure and cancel do nothing.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FadeInListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	final FilterAdapter adapter;
	private final ViewHolder holder;

	FadeInListener(FilterAdapter adapter1, ViewHolder viewholder) {
		adapter = adapter1;
		holder = viewholder;
	}

	@Override
	public void onLoadingStarted(String s, View view) {
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		// The animation is loaded from the adapter's activity and set on the holder's thumbnail,
		// not on the view argument the loader passes in.
		Animation animation = AnimationUtils.loadAnimation(adapter.activity, R.anim.fade_in);
		holder.thumbnail.setAnimation(animation);
		animation.start();
	}

	@Override
	public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
	}
}
