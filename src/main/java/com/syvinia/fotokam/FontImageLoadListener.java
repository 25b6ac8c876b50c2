package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FontImageLoadListener implements com.a.a.b.f.a{
	final FontAdapter adapter;
	private final ImageViewPair holder;
	FontImageLoadListener(FontAdapter adapter, ImageViewPair holder){
		this.adapter= adapter;
		this.holder = holder;
	}
	@Override
	public void a(String imageUri, View view) {
		
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// Uses the callback as the context, so setCallback must have run. It fades the image from
		// the holder captured at bind time.
		Animation fadeIn = AnimationUtils.loadAnimation(adapter.dialog.callback, R.anim.fade_in);
        holder.firstImage.setAnimation(fadeIn);
        fadeIn.start();
	}

	@Override
	public void a(String imageUri, View view, com.a.a.b.a.b reason) {
		
	}

	@Override
	public void b(String imageUri, View view) {
		
	}	
}
