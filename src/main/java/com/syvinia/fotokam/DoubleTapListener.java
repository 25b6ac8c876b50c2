/*
 * Turns each double tap into a call to incrementScale with factor 1 and flag true, then redraws
 * the view and its stickers.
 */
package com.syvinia.fotokam;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	
	final MyImageView imageView;
	
	DoubleTapListener(MyImageView imageView){
		this.imageView = imageView;
	}

    @Override
    public boolean onDoubleTap(MotionEvent e) {
    	this.imageView.incrementScale(1.0f, true);
        imageView.invalidate();
        this.imageView.invalidateStickers();
        return super.onDoubleTap(e);
    }

}
