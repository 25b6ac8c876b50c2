package com.syvinia.shapewonder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.fotokam.FontToast;
import com.syvinia.fotokam.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Untyped AsyncTask. doInBackground and onPostExecute forward to the typed helpers below.
 */
class SaveImageTask extends AsyncTask {
	final Shape shape;

	SaveImageTask(Shape screen) {
		shape = screen;
	}

	@SuppressLint("SimpleDateFormat")
	protected Bitmap saveImage(Void... params) {
		// Runs on the worker thread and reads shape.shapeView and shape.landscape there.
		System.gc();
		Bitmap finalBitmap = shape.renderComposite(shape.shapeView, shape.landscape);
		// The name has one-second resolution, so two saves within the same second get the same
		// name.
		shape.photoPath = shape.assetLoader.saveBitmap(finalBitmap, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString(), shape.getContentResolver(), shape.getString(R.string.app_name));
		System.gc();
		return finalBitmap;
	}

	/**
	 * Runs on the UI thread. Clears the saving flag, then resets, rescans and clears before
	 * showing the saved name, or that the photo could not be written.
	 */
	protected void onPhotoSaved(Bitmap finalBitmap) {
		super.onPostExecute(finalBitmap);
		shape.requestingSave = false;
		shape.assetLoader.forceGc();
		shape.addPreviewLayer(finalBitmap);
		shape.dismissProgress();
		FontToast fontToast = new FontToast(shape);
		fontToast.showText(shape.photoPath == null ? shape.getString(R.string.could_not_save)
				: shape.getString(R.string.photo_saved) + " " + shape.photoPath);
		fontToast.show();
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return saveImage();
	}

	@Override
	protected void onPostExecute(Object obj) {
		onPhotoSaved((Bitmap) obj);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the background work starts.
		shape.showProgress(R.string.please_wait);
		shape.showHomeLayout();
	}
}
