/*
 * Loads the photo off the UI thread and hands it to the activity. onPreExecute shows a progress
 * dialog, and loadInBackground asks PhotoManager's loadRotatedScaledBitmap for the bitmap using
 * the URI and path. onLoaded then dismisses the dialog. It either stores the bitmap and calls
 * setupTallerMode, or shows a load error and closes the activity.
 */
package com.syvinia.beauty;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.fotokam.FontToast;
import com.syvinia.fotokam.R;

class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
	final BeautyActivity activity;

	LoadBitmapTask(BeautyActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadInBackground(params);
	}


	protected Bitmap loadInBackground(Void... params) {
		return activity.photoMaster.loadRotatedScaledBitmap(
				activity, activity.requestedPhotoUri, activity.photoPath, activity.application.getPhotoSaved());
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		onLoaded(result);
	}
	
	protected void onLoaded(Bitmap result) {
		activity.dismissProgress();
		if(result != null) {
			activity.photoBitmap = result;
			activity.setupTallerMode();
		} else {
			FontToast crashToast = new FontToast(activity);
			crashToast.showText(activity.getString(R.string.could_not_load));
			crashToast.show();
			activity.closeActivity();
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.downloading);
	}
}
