/*
 * Runs a convolution over the view's cached bitmap. onPreExecute resets the filter paint on the UI
 * thread. doInBackground copies the cached bitmap into the int pixel buffer, recycles the bitmap
 * and replaces the buffer with the convolved pixels. onPostExecute pushes the buffer to the view,
 * frees it and clears the host's busy flag.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import com.syvinia.graphics.ConvolutionFilter;

/**
 * Reads the cached image for owner, convolves its pixels off the UI thread and hands the result to
 * owner.updateFromPixels.
 */
class ConvolutionFilterTask extends AsyncTask<Void, Void, Void>{
	final MyImageView owner;
	private final float[] matrix;
	private final int offset;
	private final float divisor;
	
	int[] pixels;
	
	ConvolutionFilterTask(MyImageView owner, float[] matrix, float divisor, int offset){
		this.owner = owner;
		this.matrix = matrix;
		this.divisor = divisor;
		this.offset = offset;
		// The buffer is sized once here, from the view's dimensions at construction, for instance
		// 640 x 480 gives 307200 ints.
		this.pixels = new int[owner.imageWidth * owner.imageHeight];
	}
	
	protected Void filterPixels(Void... params) {
		Bitmap image = owner.diskCache.get(owner.cacheKey);
		// With no cached bitmap the buffer keeps its zeroed contents, and applyResult still hands
		// it to updateFromPixels.
		if (image != null){
			image.getPixels(pixels, 0, owner.imageWidth, 0, 0, owner.imageWidth, owner.imageHeight);
			// The bitmap is recycled only after getPixels has copied it, so the pixel data
			// survives.
			owner.bitmapRecycler.recycleBitmap(image);
			pixels = ConvolutionFilter.convolve(pixels, owner.imageWidth, owner.imageHeight, matrix, divisor, offset);
		}
		return null;
	}

	protected void applyResult(Void result) {
		super.onPostExecute(result);
		owner.updateFromPixels(pixels);
		// The large array is replaced by a one-element one, so this task no longer holds the full
		// image.
		pixels = new int[1];

		if (owner.host != null)
			owner.host.isBusy = false;
		System.gc();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.resetFilterPaint();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return filterPixels(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		applyResult(result);
	}

}
