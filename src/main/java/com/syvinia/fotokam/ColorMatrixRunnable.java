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
		// Only brightness is divided by 100, so brightnessValue 50 becomes 0.5. Contrast and
		// saturation pass unchanged. The values are read when this runs, so the latest settings
		// win.
		ColorMatrix colorMatrix1 = cmf.createBrightness(updater.activity.brightnessValue / 100f);
		ColorMatrix colorMatrix2 = cmf.createContrast(updater.activity.contrastValue);
		ColorMatrix colorMatrix3 = cmf.createSaturation(updater.activity.saturationValue);
		updater.activity.photoView.applyColorMatrix(colorMatrix1, colorMatrix2, colorMatrix3);
	}
}
