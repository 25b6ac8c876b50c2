/*
 * Loads the working photo for the main activity in three steps. onPreExecute resolves
 * activity.photoPath from the app's photo URI, doInBackground decodes a rotated, scaled bitmap,
 * and onPostExecute hands it to the image view and derives AppState.scaleRatio. AsyncTask runs
 * onPreExecute before doInBackground, which lets the decode read the path set there. A null bitmap
 * shows a failure toast and finishes the activity.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;

class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
	final Main activity;
	/**
	 * Held weakly so the pending task does not keep the view alive; if the view has been
	 * collected, only the progress dialog is closed.
	 */
	private final WeakReference<MyImageView> viewReference;

	public LoadImageTask(Main activity,MyImageView view) {
		this.activity = activity;
		viewReference = new WeakReference<MyImageView>(view);
	}

	protected Bitmap decodeBitmap(Void... params) {
		return activity.assetLoader.loadRotatedScaledBitmap(activity, activity.app.getPhotoUri(),
				activity.photoPath, activity.app.getPhotoSaved());
	}

	/** Shows the loaded bitmap and computes the display scale ratio */
	protected void showBitmap(Bitmap bitmap) {
		if (viewReference != null && bitmap != null) {
			final MyImageView imageView = viewReference.get();
			if (imageView != null) {
				imageView.setHost(activity.mainActivity);
				imageView.initialize(activity, bitmap);
				imageView.invalidate();
				activity.clearTempFiles();
				
				// Fits the bitmap into 75% of the screen, capped at 1 so small photos are never
				// enlarged. Example: a 1080×1920 screen and a 2000×1500 bitmap give 810/2000 =
				// 0.405 and 1440/1500 = 0.96, so scaleRatio is 0.405; a 400×300 bitmap gives
				// 2.025, which is capped to 1.0.
				float scaleX = activity.displayMetrics.widthPixels * 0.75f / bitmap.getWidth();
				float scaleY = activity.displayMetrics.heightPixels * 0.75f / bitmap.getHeight();
				AppState.scaleRatio = scaleX < scaleY ? scaleX : scaleY;

				if (AppState.scaleRatio > 1.0f) {
					AppState.scaleRatio = 1.0f;
				}
			}
			activity.dismissProgressDialog();

		} else {
			FontToast toast = new FontToast(activity);
			toast.showText(activity.getString(R.string.could_not_load));
			toast.show();
			activity.dismissProgressDialog();
			activity.finish();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		return decodeBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(true);

		if (!activity.app.getPhotoSaved()) {

			try {
				// Before KitKat only the URI path is used. From KitKat on, the media path is tried
				// first and the URI path is the fallback when it is null or empty. Any exception
				// leaves an empty path.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					activity.photoPath = activity.assetLoader.getUriPath(activity.app.getPhotoUri());
				} else {
					activity.photoPath =  activity.assetLoader.getMediaPath(activity.app.getPhotoUri());
					if (activity.photoPath== null|| activity.photoPath.equals("")) {
						activity.photoPath = activity.assetLoader.getUriPath(activity.app.getPhotoUri());
					}
				}
			} catch (Exception e) {
				activity.photoPath = "";
			}
		} else {
			activity.photoPath = activity.app.getPhotoUri().getPath();
			activity.assetLoader.preparePath( activity.photoPath);
		}
	}
}
