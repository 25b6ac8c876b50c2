/*
 * Passes each pinch step's scale factor to incrementScale with flag false, then redraws the view
 * and its stickers.
 */
package com.syvinia.fotokam;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	final MyImageView imageView;
	
	ScaleListener(MyImageView imageView){
		this.imageView = imageView;
	}
	
    @Override
     public boolean onScale(ScaleGestureDetector detector) {
    	this.imageView.incrementScale(detector.getScaleFactor(), false);
        imageView.invalidate();
        this.imageView.invalidateStickers();
        // Returning true marks the event handled, so the next factor is measured from this step
        // rather than accumulated.
        return true;
    }
}
