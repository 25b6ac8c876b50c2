/*
 * Hands a cached bitmap back to the view on the UI thread. When flags is 0 it then re-caches the
 * view's image with CacheImageTask. The host's progress indicator is shown before the load and
 * dismissed afterwards.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;

/**
 * Fetches the cached bitmap for cacheKey and passes it to replaceBitmap with the paint from
 * EffectParams.
 */
class RenderTask extends AsyncTask<EffectParams, Void, Bitmap> {

	private Paint paint;
	private int mode;
	final MyImageView imageView;

	RenderTask(MyImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.imageView.host.showProgress(false);
	}

	/**
	 * Only the first EffectParams is read. Its paint and flags are kept in fields so the UI-thread
	 * callback can use them.
	 */
	protected Bitmap renderBitmap(EffectParams... params) {
		EffectParams effect = params[0];
		this.paint = effect.paint;
		this.mode = effect.flags;
		Bitmap bitmap = null;
		int count = 0;
		// At most 5 reads are made. If all of them miss, null is returned.
		while (bitmap == null) {
			bitmap = this.imageView.diskCache.get(this.imageView.cacheKey);
			count++;
			if (count == 5)
				break;
		}
		return bitmap;
	}

	protected void onRenderDone(Bitmap result) {
		System.gc();
		if (isCancelled())
			result = null;
		// Without a paint the view is left unchanged, but the dialog is still dismissed and
		// caching may still run.
		if (paint != null)
			this.imageView.replaceBitmap(result, this.paint);
		this.imageView.host.dismissProgressDialog();
		if (mode == 0) {
			CacheImageTask task = new CacheImageTask(this.imageView);
			task.execute();
		}
	}

	@Override
	protected Bitmap doInBackground(EffectParams... params) {
		return renderBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		onRenderDone(result);
	}

}
