/*
 * Writes the view's current image into a freshly created disk cache on a background thread, then
 * reports failure on the UI thread. cacheImageWithRetry runs in doInBackground and its result goes
 * to onLoadResult through onPostExecute.
 */
package com.syvinia.fotokam;

import android.os.AsyncTask;
import com.syvinia.graphics.DiskCache;

/**
 * Stores imageView.image in a new DiskCache under cacheKey. A false result makes onLoadResult
 * show a load error.
 */
class CacheImageTask extends AsyncTask<Void, Void, Boolean> {
	final MyImageView imageView;

	CacheImageTask(MyImageView imageView) {
		this.imageView = imageView;

	}

	/**
	 * Returns false at once when there is no host or no image. Otherwise it makes up to 5 attempts
	 * and stops at the first successful put.
	 */
	protected Boolean cacheImageWithRetry(Void... params) {
		boolean success = false;
		int count = 0;
		if (this.imageView.host == null) {
			success = false;
		} else {
			if (this.imageView.image != null) {
				while (!success) {
					if (this.imageView.diskCache != null)
						this.imageView.diskCache.remove(this.imageView.cacheKey);
					  // Each attempt swaps in a new cache instance, so after the loop
					  // imageView.diskCache is the last one created, even if every attempt failed.
					  this.imageView.diskCache = new DiskCache(this.imageView.host);
                      success = this.imageView.diskCache.put(this.imageView.cacheKey, this.imageView.image);
					count++;
					if (count == 5) {
						break;
					}
				}
			}
		}
		return success;
	}

	protected void onLoadResult(Boolean result) {
		if (!result)
			this.imageView.showLoadError();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return cacheImageWithRetry(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoadResult(result);
	}

}
