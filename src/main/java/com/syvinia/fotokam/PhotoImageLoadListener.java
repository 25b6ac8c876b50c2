package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Only the callback that receives a Bitmap does anything. It fades in the ImageView captured when
 * the row was bound, not the view argument.
 */
class PhotoImageLoadListener implements com.a.a.b.f.a{
	final PhotoAdapter adapter;
	PhotoImageLoadListener(PhotoAdapter adapter, ImageView imageView){
		this.adapter = adapter;
		this.imageView = imageView;
	}
	
	private final ImageView imageView;
	@Override
	public void a(String imageUri, View view) {
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		Animation fadeIn = AnimationUtils.loadAnimation(adapter.dialog.context, R.anim.fade_in);
        imageView.setAnimation(fadeIn);
        fadeIn.start();
	}

	@Override
	public void a(String imageUri, View view, com.a.a.b.a.b reason) {
	}

	@Override
	public void b(String imageUri, View view) {
	}	
}
