/*
 * Builds paints for image filters and supplies localized name lists for filters and sticker
 * groups. createFilter maps a numeric filter type to a BitmapPaint whose color filter comes from
 * ColorMatrixFactory, sometimes chained or combined with a blur mask. Each name getter reads
 * string resources from the given Context into a fresh array.
 */
package com.syvinia.fotokam;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.image.ColorMatrixFactory;

public class FilterFactory {
	
	/**
	 * Returns a new paint on each call, and each case sets only what it needs. A type with no
	 * case, such as 0 or any negative value, comes back as an unfiltered BitmapPaint.
	 */
	protected BitmapPaint createFilter(int filterType) {
		ColorMatrixFactory cmf = new ColorMatrixFactory();
		BitmapPaint paint = new BitmapPaint();
		// Starts as identity, so a chained case holds exactly the product of what it concatenates;
		// single-effect cases never touch it.
		ColorMatrix matrix = new ColorMatrix();
		
		switch (filterType) {
		case 3:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.sepia()));
			break;
		// Same sepia as type 3 plus an INNER blur mask of radius 20, which softens the drawn edges
		// toward the inside only.
		case 8:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.sepia()));
			paint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.INNER));
			break;
		case 9:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.grayscale()));
			break;
		case 14:
			// postConcat applies the new matrix after the current one, so cool acts on each pixel
			// first and tint second; type 19 tints first, then applies sepia.
			matrix.postConcat(cmf.cool());
			matrix.postConcat(cmf.tint());
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			break;
		case 16:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.warm()));
			break;
		case 19:
			matrix.postConcat(cmf.tint());
			matrix.postConcat(cmf.sepia());
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			break;
		case 20:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.contrast()));
			break;
		case 22:
			matrix.postConcat(cmf.warm());
			matrix.postConcat(cmf.tint());
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			break;
		// Warm colors plus a NORMAL blur mask of radius 20, which blurs the drawn edges both
		// inside and outside the outline.
		case 28:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.warm()));
			paint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.NORMAL));
			break;
		case 29:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.vintage()));
			break;
		case 32:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.cool()));
			break;
		case 42:
			paint.setColorFilter(new ColorMatrixColorFilter(cmf.tint()));
			break;
		default:
			break;
		}
		return paint;
	}
	
	/**
	 * 43 labels read in a fixed order, with index 0 the Original entry; createFilter takes a plain
	 * int and does not read this array.
	 */
	protected String [] getFilterNames (Context context)
	{
		return new String[] {
				context.getString(R.string.filter_Original),
				context.getString(R.string.filter_vintage),
				context.getString(R.string.filter_ViewFinder),
				context.getString(R.string.filter_Saturation),
				context.getString(R.string.filter_Sharpen),
				context.getString(R.string.filter_retro),
				context.getString(R.string.filter_Beam),
				context.getString(R.string.filter_NewMoon),
				context.getString(R.string.filter_Blur),
				context.getString(R.string.filter_Desert),
				context.getString(R.string.filter_brilliant),
				context.getString(R.string.filter_Brust),
				context.getString(R.string.filter_Snow),
				context.getString(R.string.filter_MidAutumn),
				context.getString(R.string.filter_Sunrise),
				context.getString(R.string.filter_Pervade),
				context.getString(R.string.filter_Contrast),
				context.getString(R.string.filter_Sunny),
				context.getString(R.string.filter_Burn),
				context.getString(R.string.filter_Sunset),
				context.getString(R.string.filter_Desaturate),
				context.getString(R.string.filter_Engrave),
				context.getString(R.string.filter_Eventide),
				context.getString(R.string.filter_Ray),
				context.getString(R.string.filter_instant),
				context.getString(R.string.filter_cooler),
				context.getString(R.string.filter_RainBow),
				context.getString(R.string.filter_Film),
				context.getString(R.string.filter_Scale),
				context.getString(R.string.filter_Thepast),
				context.getString(R.string.filter_Twilight),
				context.getString(R.string.filter_Flag),
				context.getString(R.string.filter_Polaroid),
				context.getString(R.string.filter_twinkle),
				context.getString(R.string.filter_Emboss),
				context.getString(R.string.filter_Focus),
				context.getString(R.string.filter_Grunge),
				context.getString(R.string.filter_FullMoon),
				context.getString(R.string.filter_Heaven),
				context.getString(R.string.filter_summer),
				context.getString(R.string.filter_Oil_paint),
				context.getString(R.string.filter_Monitor),
				context.getString(R.string.filter_Autumn)
				};
	}
	
	/**
	 * Ten-entry subset in its own order, so positions do not line up with getFilterNames: index 1
	 * is Desert here but ViewFinder there.
	 */
	public String [] getShortFilterNames (Context context)
	{
		return new String[] {
				context.getString(R.string.filter_Original),
				context.getString(R.string.filter_Desert),
				context.getString(R.string.filter_Thepast),
				context.getString(R.string.filter_Saturation),
				context.getString(R.string.filter_Contrast),
				context.getString(R.string.filter_Autumn),
				context.getString(R.string.filter_Polaroid),
				context.getString(R.string.filter_Sunset),
				context.getString(R.string.filter_Eventide),
				context.getString(R.string.filter_Sunrise)
					};
	}

	/**
	 * Thirteen sticker group labels from string resources, in a new array on each call.
	 */
	protected String[] getStickerGroupNames(Context context){
		return new String[] {
				context.getString(R.string.sticker_group_beard),
				context.getString(R.string.sticker_group_lip),
				context.getString(R.string.sticker_group_eyes),
				context.getString(R.string.sticker_group_glasses),
				context.getString(R.string.sticker_group_hat),
				context.getString(R.string.sticker_group_tie),
				context.getString(R.string.sticker_group_heart),
				context.getString(R.string.sticker_group_box),
				context.getString(R.string.sticker_group_pet),
				context.getString(R.string.sticker_group_cake),
				context.getString(R.string.sticker_group_holiday),
				context.getString(R.string.sticker_group_travel),
				context.getString(R.string.sticker_group_meme)
		};
	}
}
