/*
 * Universal Image Loader processor that resizes every decoded bitmap to a fixed width and height
 * with filtering. The aspect ratio is not kept, so for example 800x600 scaled to 200x200 squashes
 * the image.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ScaleProcessor implements BitmapProcessor {
	final EditorActivity owner;
	private final int width;
	private final int height;
	
	ScaleProcessor(EditorActivity owner, int width, int height){
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap process(Bitmap input) {
		return Bitmap.createScaledBitmap(input, this.width, this.height, true);
	}

}
