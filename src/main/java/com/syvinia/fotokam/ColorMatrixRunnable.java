/*
 * Builds brightness, contrast and saturation matrices from the activity's current values and
 * passes all three to its photo view; ColorUpdateRunnable posts it to the UI thread.
 */
package com.syvinia.fotokam;

import android.graphics.ColorMatrix;

import com.syvinia.graphics.image.ColorMatrixFactory;

class ColorMatrixRunnable implements Runnable {
	final ColorUpdateRunnable updater;

	ColorMatrixRunnable(ColorUpdateRunnable runnable) {
		updater = runnable;
	}

	@Override
	public void run() {
		ColorMatrixFactory cmf = new ColorMatrixFactory();
		// Only brightness is divided by 100 before use; contrast and saturation go to the factory
		// as stored.
		ColorMatrix brightness = cmf.createBrightness(updater.activity.brightnessValue / 100f);
		ColorMatrix contrast = cmf.createContrast(updater.activity.contrastValue);
		ColorMatrix saturation = cmf.createSaturation(updater.activity.saturationValue);
		updater.activity.photoView.applyColorMatrix(brightness, contrast, saturation);
	}
}
