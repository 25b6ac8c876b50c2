/*
 * Reinstalls the cached photo with a paint-based filter. onPreExecute resets the view's paint, the
 * background step only fetches the bitmap from diskCache, and onPostExecute builds the paint with
 * FilterFactory and calls replaceBitmap.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.graphics.BitmapPaint;

class ProcessBitmapTask extends AsyncTask<Void, Void, Bitmap> {
	final MyImageView view;
	private final int level;

	ProcessBitmapTask(MyImageView view, int level) {
		this.view = view;
		this.level = level;
	}

	protected Bitmap loadSourceBitmap(Void... params) {
		Bitmap bitmap = view.diskCache.get(view.cacheKey);
		return bitmap;
	}

	protected void applyProcessedBitmap(Bitmap result) {
		if (this.isCancelled())
			result = null;

		// Level 0 keeps the plain BitmapPaint set in onPreExecute, so the photo is shown
		// unfiltered.
		if (level > 0) {
			FilterFactory filterFactory = new FilterFactory();
			view.bitmapPaint = filterFactory.createFilter(level);
		}

		view.replaceBitmap(result, view.bitmapPaint);

		if (view.host != null) {
			view.host.dismissProgressDialog();
			view.host.isBusy = false;
		}
		System.gc();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadSourceBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		applyProcessedBitmap(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (view.host != null)
			view.host.showProgress(false);
		view.bitmapPaint = new BitmapPaint();
	}

}
