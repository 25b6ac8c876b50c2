/*
 * Fades in a gallery thumbnail once the image loader has finished loading it. Started, failed and
 * cancelled events are ignored, so those cases get no animation.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

class PhotoImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener{
	final PhotoAdapter adapter;
	PhotoImageLoadListener(PhotoAdapter adapter, ImageView imageView){
		this.adapter = adapter;
		this.imageView = imageView;
	}
	
	/**
	 * The thumbnail captured when the load was requested; the fade targets it rather than the view
	 * argument the loader passes.
	 */
	private final ImageView imageView;
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The animation is loaded with the picker's context, reached through the adapter's dialog.
		Animation fadeIn = AnimationUtils.loadAnimation(adapter.dialog.context, R.anim.fade_in);
        imageView.setAnimation(fadeIn);
        fadeIn.start();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}	
}
