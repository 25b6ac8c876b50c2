/*
 * One font choice; TextDialog uses typeface when hasTypeface, otherwise loads assetPath.
 */
package com.syvinia.fotokam;

import android.graphics.Typeface;

public class FontItem{
	public String assetPath;
	public String previewPath;
	public int color;
	public boolean hasTypeface;
	public Typeface typeface;
}
