/*
 * Image loader callback for PaintAdapter rows. When a thumbnail finishes loading it gets a white
 * background and a fade-in animation. The start, failure and cancel callbacks do nothing.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	
	final PaintAdapter adapter;
	private final ImageViewPair holder;
	
	ImageLoadListener(PaintAdapter adapter, ImageViewPair holder){
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		Animation anim = null;
		// Without an activity the animation stays null, and setAnimation(null) clears any
		// animation left on a recycled row.
		if (this.adapter.activity != null)
			anim = AnimationUtils.loadAnimation(this.adapter.activity, R.anim.fade_in);
	
		// The holder's firstImage is used rather than the callback's view parameter. It is the
		// holder captured when getView created this listener.
		this.holder.firstImage.setAnimation(anim);
		// Opaque white behind the thumbnail.
		this.holder.firstImage.setBackgroundColor(Color.WHITE);
		if (anim != null)
			anim.start();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
