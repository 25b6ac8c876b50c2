/*
 * Runs PhotoProcessing.filterPhoto at the given level on the cached photo in the background, then
 * installs the result in the view with a plain BitmapPaint and clears the host's busy flag.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.graphics.BitmapPaint;
import com.lightbox.android.photoprocessing.PhotoProcessing;

class PhotoProcessTask extends AsyncTask<Void, Void, Bitmap> {

	final MyImageView view;
	private final int level;

	PhotoProcessTask(MyImageView view, int level) {
		this.view = view;
		this.level = level;
	}


	protected Bitmap processPhoto(Void... params) {

		// Returns null on a cache miss; filterPhoto is only called on a real bitmap.
		Bitmap bitmap = view.diskCache.get(view.cacheKey);
		if (bitmap != null) {
			bitmap = PhotoProcessing.filterPhoto(bitmap, level);
		}

		return bitmap;
	}

	protected void applyPhotoResult(Bitmap result) {
		if (this.isCancelled())
			result = null;

		// A new BitmapPaint replaces any earlier paint-based filter, because the effect is now in
		// the pixels themselves; a cancelled task passes null here.
		view.replaceBitmap(result, new BitmapPaint());

		if(view.host!=null) {
			view.host.dismissProgressDialog( );
			view.host.isBusy = false;
		}
		System.gc();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return processPhoto(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		applyPhotoResult(result);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(view.host!=null)
			view.host.showProgress(false);
	}

}
