/*
 * Stand-in for Lightbox's native photo-processing library, which no package registry serves. Written from the app's
 * one call (PhotoProcessTask) and the filter names the app gives those ids: a plain-Java tone curve per id.
 */
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;

public class PhotoProcessing {

	/**
	 * Returns a mutable ARGB_8888 copy of the bitmap with filter id applied: 1 vintage, 5 retro, 10 brilliant,
	 * 24 instant, 25 cooler, 33 twinkle, 39 summer. Any other id gives an unchanged copy.
	 */
	public static Bitmap filterPhoto(Bitmap bitmap, int id) {
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth(), h = out.getHeight();
		int[] px = new int[w * h];
		out.getPixels(px, 0, w, 0, 0, w, h);
		int[] min = { 255, 255, 255 }, max = { 0, 0, 0 };
		for (int c : px) {
			for (int k = 0; k < 3; k++) {
				int v = (c >> (16 - 8 * k)) & 0xff;
				min[k] = Math.min(min[k], v);
				max[k] = Math.max(max[k], v);
			}
		}
		float[] v = new float[3];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			for (int k = 0; k < 3; k++) {
				v[k] = (c >> (16 - 8 * k)) & 0xff;
			}
			float lum = 0.299f * v[0] + 0.587f * v[1] + 0.114f * v[2];
			switch (id) {
				case 1: // vintage: per-channel levels stretch, then a slight warm fade
					for (int k = 0; k < 3; k++) {
						v[k] = max[k] > min[k] ? (v[k] - min[k]) * 255f / (max[k] - min[k]) : v[k];
					}
					tone(v, 0.9f, 0, 25, 18, 8);
					break;
				case 5: { // retro: lifted blacks, yellow-red cast, less colour, darker corners
					saturate(v, 0.7f);
					tone(v, 0.8f, 0, 55, 45, 25);
					float dx = (i % w) / (float) w - 0.5f, dy = (i / w) / (float) h - 0.5f;
					scale(v, 1 - 1.2f * (dx * dx + dy * dy));
					break;
				}
				case 10: // brilliant: brighter, more contrast and colour, warm
					saturate(v, 1.3f);
					tone(v, 1.2f, 128, 25, 15, 5);
					break;
				case 24: { // instant: faded contrast, cyan shadows and yellow highlights
					float hi = lum / 255f, lo = 1 - hi;
					tone(v, 0.75f, 128, 10 - 15 * lo + 15 * hi, 10 + 5 * lo + 10 * hi, 10 + 15 * lo - 20 * hi);
					break;
				}
				case 25: // cooler: blue up, red down
					v[0] *= 0.85f;
					v[2] = v[2] * 1.15f + 10;
					break;
				case 33: // twinkle: brighter and more colourful, highlights softened toward white
					saturate(v, 1.25f);
					tone(v, 1, 0, 15, 15, 15);
					for (int k = 0; k < 3; k++) {
						v[k] += v[k] > 180 ? (255 - v[k]) * 0.4f : 0;
					}
					break;
				case 39: // summer: warm and saturated
					saturate(v, 1.2f);
					tone(v, 1, 0, 20, 8, -15);
					break;
				default:
					break;
			}
			int a = c & 0xff000000;
			px[i] = a | clamp(v[0]) << 16 | clamp(v[1]) << 8 | clamp(v[2]);
		}
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/** Contrast around pivot, then an offset per channel. */
	private static void tone(float[] v, float contrast, float pivot, float r, float g, float b) {
		float[] add = { r, g, b };
		for (int k = 0; k < 3; k++) {
			v[k] = pivot + (v[k] - pivot) * contrast + add[k];
		}
	}

	private static void saturate(float[] v, float amount) {
		float lum = 0.299f * v[0] + 0.587f * v[1] + 0.114f * v[2];
		for (int k = 0; k < 3; k++) {
			v[k] = lum + (v[k] - lum) * amount;
		}
	}

	private static void scale(float[] v, float factor) {
		for (int k = 0; k < 3; k++) {
			v[k] *= factor;
		}
	}

	private static int clamp(float value) {
		return value < 0 ? 0 : value > 255 ? 255 : (int) value;
	}
}
