/*
 * Image-loader callback for one ShapeAdapter row: on a completed load it plays the fade_in
 * animation on that row's thumbnail, and the other callbacks do nothing.
 */
package com.syvinia.shapewonder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syvinia.fotokam.R;

class ItemFadeListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	final ShapeAdapter adapter;
	private final ItemViewHolder holder;

	ItemFadeListener(ShapeAdapter arrayadapter, ItemViewHolder itemviewholder) {
		adapter = arrayadapter;
		holder = itemviewholder;
	}

	@Override
	public void onLoadingStarted(String s, View view) {
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		// The animation is loaded from the adapter's activity and bound to the holder's thumbnail,
		// not to the view argument the loader passes in.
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
