/*
 * Image-loader processing step that resizes each decoded bitmap, with filtering, to the width and
 * height given at construction, so a bitmap with different proportions is stretched.
 */
package com.syvinia.shapewonder;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ScaleBitmapProcessor implements BitmapProcessor {
	final Shape shape;
	private final int width;
	private final int height;

	ScaleBitmapProcessor(Shape screen, int width1, int height1) {
		shape = screen;
		width = width1;
		height = height1;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
