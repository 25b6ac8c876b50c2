/*
 * Applies a per-pixel effect to the cached photo. The constructor sizes an int array to the view's
 * image, and the background step copies the cached bitmap into it and runs the ImageEffects
 * routine chosen by mode. The UI step then pushes the array back through updateFromPixels.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.graphics.GlowRegion;
import com.syvinia.graphics.ImageEffects;

class PixelFilterTask extends AsyncTask<Void, Void, Void> {

	int[] pixels;
	final MyImageView view;
	private final int mode;
	private final GlowRegion[] regions;

	PixelFilterTask(MyImageView view, int mode,
			GlowRegion[] regions) {
		this.view = view;
		this.mode = mode;
		this.regions = regions;
		// One int per pixel: a 1000×800 image needs 800,000 ints, about 3.2 MB, held until the
		// task finishes.
		pixels = new int[view.imageWidth * view.imageHeight];
	}

	protected Void applyPixelFilter(Void... params) {

		Bitmap inputBitmap = view.diskCache.get(view.cacheKey);
		if (inputBitmap != null) {
			inputBitmap.getPixels(pixels, 0, view.imageWidth, 0, 0,
					view.imageWidth, view.imageHeight);
			view.bitmapRecycler.recycleBitmap(inputBitmap);

			ImageEffects ie = new ImageEffects();

			// Mode 0 filters and mode 1 blends within the glow regions, mode 2 adds snow and mode
			// 3 applies the oil-paint effect; any other mode leaves the copied pixels as they are.
			if (mode == 0)
				ie.filterWithRegions(pixels, regions, view.imageWidth,
						view.imageHeight);
			else if (mode == 1)
				ie.blendWithRegions(pixels, regions, view.imageWidth,
						view.imageHeight);
			else if (mode == 2)
				ie.snow(pixels, view.imageWidth,
						view.imageHeight);
			else if (mode == 3)
				ie.oilPaint(pixels, view.imageWidth,
						view.imageHeight);
		}
		return null;
	}

	protected void finishPixelFilter(Void result) {
		super.onPostExecute(result);
		view.updateFromPixels(pixels);
		// Replaced by a one-element array so the large buffer can be collected once the view has
		// taken the pixels.
		pixels = new int[1];
		if (view.host != null)
			view.host.isBusy = false;
		System.gc();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return applyPixelFilter(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishPixelFilter(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		view.resetFilterPaint();
	}
}
