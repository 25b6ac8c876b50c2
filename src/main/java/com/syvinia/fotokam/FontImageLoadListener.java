/*
 * Image-loader callback for a single font preview cell. Only completion is handled, by fading the
 * preview in; the started, failed and cancelled callbacks do nothing.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FontImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener{
	final FontAdapter adapter;
	private final ImageViewPair holder;
	FontImageLoadListener(FontAdapter adapter, ImageViewPair holder){
		this.adapter= adapter;
		this.holder = holder;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Uses the editor activity from setCallback as the context. The fade goes onto the holder
		// captured when the load was requested, not onto the view argument.
		Animation fadeIn = AnimationUtils.loadAnimation(adapter.dialog.callback, R.anim.fade_in);
        holder.firstImage.setAnimation(fadeIn);
        fadeIn.start();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}	
}
