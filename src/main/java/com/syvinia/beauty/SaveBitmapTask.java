/*
 * Saves a bitmap off the UI thread. onPreExecute shows a progress dialog and the finish layout.
 * doInBackground names the file IMG_ plus a date-time stamp to the second, saves it through
 * PhotoManager under the app name, and stores the returned path in both photoPath and
 * savedPhotoPath. onPostExecute then shows the bitmap and reports that path.
 */
package com.syvinia.beauty;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.fotokam.FontToast;
import com.syvinia.fotokam.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class SaveBitmapTask extends AsyncTask<Void, Void, Bitmap> {
	final BeautyActivity activity;
	private final Bitmap bitmap;
	SaveBitmapTask(BeautyActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	protected Bitmap doInBackground(Void... params) {
		System.gc();
		String newName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		activity.photoPath = activity.savedPhotoPath = activity.photoMaster.saveBitmap(bitmap, newName, 
				activity.getContentResolver(), activity.getString(R.string.app_name));
		System.gc();
		return bitmap;
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		activity.photoMaster.forceGc();
		// Clears the save guard, then shows the saved bitmap and dismisses the progress dialog. A
		// photo that could not be written (no path) is told as such.
		activity.isSaving = false;
		activity.showBitmap(result);
		activity.dismissProgress();
		FontToast finalToast = new FontToast(activity);
		finalToast.showText(activity.savedPhotoPath == null ? activity.getString(R.string.could_not_save)
				: activity.getString(R.string.photo_saved) + " " + activity.savedPhotoPath);
		finalToast.show();			            
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.please_wait);
		activity.showFinishLayout();
	}
}
