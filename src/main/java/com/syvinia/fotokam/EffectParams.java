/*
 * Mutable value holder handed to the rendering tasks. RenderTask reads only paint, and flags,
 * where 0 triggers caching.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import com.syvinia.graphics.BitmapPaint;

@SuppressWarnings("deprecation")
public class EffectParams {
	public BitmapPaint paint;
	public int flags;
	public float offsetX;
	public float offsetY;
	public Bitmap bitmap;
	public String title;
	public float scale;
	public int kind;
	public String label;
	public String assetPath;
}
