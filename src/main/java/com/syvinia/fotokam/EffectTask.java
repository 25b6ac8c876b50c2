/*
 * Applies one of ten numbered effects. In the background the id selects an overlay image from
 * assets and a colour matrix; the matrix goes on the view's bitmapPaint, and the overlay, scaled
 * to the cached image's size, becomes a MULTIPLY shader on a new overlayPaint. On the UI thread
 * finishEffect shows the overlay, restores the filtered paint, closes the progress dialog and
 * clears the busy flag. Any other id clears overlayPaint and leaves the image untouched.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.imaging.graphics.ColorPresets;

class EffectTask extends AsyncTask<Void, Void, Void> {

	final MyImageView imageView;
	private final int effectId;

	EffectTask(MyImageView imageView, int effectId) {
		this.imageView = imageView;
		this.effectId = effectId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The progress indicator is shown only when the view has a host.
		if (this.imageView.host != null)
			this.imageView.host.showProgress(false);
	}

	protected Void applyEffect(Void... params) {
		ColorPresets matrixSet = new ColorPresets();
		ColorMatrixColorFilter matrixFilter;
		Bitmap overlay = null;
		Bitmap effect;

		// Each run starts from a new paint, so a previous effect's overlay shader is not carried
		// into this one.
		this.imageView.overlayPaint = new BitmapPaint();

		// The ids are sparse, for example 2, 6, 11 and 15. Values in between fall to the default
		// branch.
		switch (effectId) {
		case 2: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_01.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixA());
			// Several ids share a matrix and differ only in their overlay. Ids 2, 11 and 15 all
			// use matrixA.
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}

		case 6: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_09.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixB());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 11: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_02.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixA());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 15: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_04.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixA());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 18: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_00.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixC());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 23: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_08.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixB());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 27: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_07.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixC());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 31: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_05.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixD());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 36: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_03.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixC());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		case 41: {
			overlay = this.imageView.host.assetLoader
					.loadAssetBitmap("effects/img_effect_06.jpg");
			matrixFilter = new ColorMatrixColorFilter(matrixSet.matrixE());
			this.imageView.bitmapPaint.setColorFilter(matrixFilter);
			break;
		}
		// Any other id has no overlay: overlayPaint is cleared and bitmapPaint's color filter is
		// left unchanged.
		default:
			// finishEffect still runs after this early return, with overlayPaint left null.
			overlay = null;
			this.imageView.overlayPaint = null;
			return null;
		}

		// The image is reloaded from the cache so the overlay can be scaled to its exact pixel
		// size.
		this.imageView.image = this.imageView.diskCache
				.get(this.imageView.cacheKey);
		// The overlay is stretched to the image's width and height with filtering, without keeping
		// its aspect ratio.
		effect = Bitmap.createScaledBitmap(overlay,
				this.imageView.image.getWidth(),
				this.imageView.image.getHeight(), true);
		BitmapShader overlayShader = new BitmapShader(effect, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// Multiply keeps a pixel's colour where the overlay is white and roughly halves it where
		// the overlay is mid-grey, so the overlay texture darkens the image.
		this.imageView.overlayPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.MULTIPLY));
		this.imageView.overlayPaint.setShader(overlayShader);
		return null;
	}

	protected void finishEffect(Void result) {
		// showOverlay replaces bitmapPaint, so the colour matrix set above is carried over.
		BitmapPaint filterPaint = this.imageView.bitmapPaint;
		this.imageView.showOverlay();
		this.imageView.bitmapPaint = filterPaint;
		// The dialog and busy flag are handled only when a host is attached.
		if (this.imageView.host != null) {
			this.imageView.host.dismissProgressDialog();
			this.imageView.host.isBusy = false;
		}
		System.gc();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return applyEffect(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishEffect(result);
	}

}
