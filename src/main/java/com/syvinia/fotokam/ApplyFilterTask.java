/*
 * Renders the cached photo through the view's bitmap paint and then its overlay paint into a fresh
 * bitmap on a worker thread. It then refreshes the view and closes the host's progress dialog on
 * the UI thread. The diskCache entry under view.cacheKey is the input, and view.image receives the
 * result.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

class ApplyFilterTask extends AsyncTask<Void, Void, Void> {
	final MyImageView view;

	ApplyFilterTask(MyImageView view) {
		this.view = view;
	}

	protected Void applyFilter(Void... params) {

		// A cache miss skips rendering and leaves view.image as it was, but the refresh in
		// onPostExecute still runs.
		Bitmap filterBitmap = view.diskCache.get(view.cacheKey);
		if (filterBitmap != null) {
			int width = filterBitmap.getWidth();
			int height = filterBitmap.getHeight();
			view.image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(view.image);

			canvas.drawBitmap(filterBitmap, 0.0f, 0.0f, view.bitmapPaint);
			canvas.drawRect(0.0f, 0.0f, width, height, view.overlayPaint);
			view.bitmapRecycler.recycleBitmap(filterBitmap);
			System.gc();
		}
		return null;
	}

	protected void refreshView(Void result) {
		view.showOverlay();
		view.refreshAsync();
		view.hideOverlay();
		if (view.host != null)
			view.host.dismissProgressDialog();
		System.gc();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return applyFilter(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		refreshView(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (view.host != null)
			view.host.showProgress(false);
	}
}
