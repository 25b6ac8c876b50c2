package com.syvinia.shapewonder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syvinia.fotokam.R;

/**
 * Fades in a ShapeAdapter row's thumbnail once its bitmap arrives. The fade_in resource is loaded
 * from adapter.activity.
 */
class ItemFadeListener implements com.a.a.b.f.a {
	final ShapeAdapter adapter;
	private final ItemViewHolder holder;

	ItemFadeListener(ShapeAdapter arrayadapter, ItemViewHolder itemviewholder) {
		adapter = arrayadapter;
		holder = itemviewholder;
	}

	@Override
	public void a(String s, View view) {
	}

	@Override
	public void a(String s, View view, Bitmap bitmap) {
		Animation animation = AnimationUtils.loadAnimation(adapter.activity, R.anim.fade_in);
		// Animates the holder's ImageView, which is the view the loader was given for this row.
		holder.thumbnail.setAnimation(animation);
		animation.start();
	}

	@Override
	public void a(String s, View view, com.a.a.b.a.b reason) {
	}

	@Override
	public void b(String s, View view) {
	}
}
