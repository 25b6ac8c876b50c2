package com.syvinia.fotokam;

import android.widget.ImageView;

/**
 * Plain holder for two image views. Both fields start null until callers assign them.
 */
public class ImageViewPair {
	/** The first image view */
	public ImageView firstImage;
	/** The second image view */
	public ImageView secondImage;
}
