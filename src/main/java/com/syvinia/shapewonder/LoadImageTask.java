/*
 * Loads the user's photo off the UI thread and places it on the Shape canvas. onPreExecute shows a
 * progress dialog; doInBackground asks the asset loader for a rotated, scaled bitmap from the
 * screen's image uri and path; onPostExecute closes the dialog and either adds a StickerView for
 * the photo and selects the first shape item, or shows a could-not-load message and exits.
 */
package com.syvinia.shapewonder;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.FontToast;
import com.syvinia.fotokam.R;

class LoadImageTask extends AsyncTask {
	final Shape shape;

	LoadImageTask(Shape screen) {
		shape = screen;
	}

	protected Bitmap loadImage(Void... params) {
		return shape.assetLoader.loadRotatedScaledBitmap(shape, shape.imageUri, shape.imagePath, shape.app.getPhotoSaved());
	}

	protected void showLoadedImage(Bitmap userSelectedPhoto) {
		// Runs before the null check, so the progress dialog closes even when loading fails.
		shape.dismissProgress();
		if (userSelectedPhoto != null) {
			int imgWidth = userSelectedPhoto.getWidth();
			int imgHeight = userSelectedPhoto.getHeight();
			// The sticker scale sizes the photo to 1.15 times the screen width: a 1000-pixel-wide
			// photo on a 1080-pixel screen gives 1242 / 1000 = 1.242.
			float stickerObjectSize = 1.15F * shape.screenWidth;
			float stickerScale = stickerObjectSize / imgWidth;
			float offsetX, offsetY;
			// center the photo in the canvas area above the bottom bar
			if (!shape.landscape) {
				offsetX = (shape.screenWidth - imgWidth) / 2.0F;
				offsetY = (shape.screenHeight - AppState.barHeight - imgHeight) / 2.0F;
			} else {
				// In landscape, screenHeight serves as the horizontal extent and screenWidth as
				// the vertical one; the offsets use the unscaled image size.
				offsetX = (shape.screenHeight - imgWidth) / 2.0F;
				offsetY = (shape.screenWidth - AppState.barHeight - imgHeight) / 2.0F;
			}
			shape.userPhotoView = new StickerView(shape, userSelectedPhoto, shape.photoViewId, stickerScale);
			shape.userPhotoView.attach(shape, 5);
			shape.userPhotoView.setmPosX(offsetX);
			shape.userPhotoView.setmPosY(offsetY);
			shape.canvasLayout.addView(shape.userPhotoView);
			shape.selectShapeItem(0);
		} else {
			FontToast fontToast = new FontToast(shape);
			fontToast.showText("" + shape.getString(R.string.could_not_load));
			fontToast.show();
			shape.exitApp();
		}
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return loadImage();
	}

	@Override
	protected void onPostExecute(Object obj) {
		showLoadedImage((Bitmap) obj);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		shape.showProgress(R.string.downloading);
	}
}
