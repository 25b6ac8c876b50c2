/*
 * Feeds rotate-gesture deltas into the view's rotation unless rotationOrFlipFeature is set.
 */
package com.syvinia.fotokam;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.lib.gesture.SimpleOnRotateGestureListener;

class ImageRotateListener extends SimpleOnRotateGestureListener {
		final MyImageView imageView;

	    ImageRotateListener(MyImageView imageView){
	    	this.imageView = imageView;
	    }
	    
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			boolean consume = false;

			if(!this.imageView.rotationOrFlipFeature){
				// The delta is subtracted, so the view turns opposite to the sign the detector
				// reports.
				this.imageView.rotation -= detector.getRotationDegreesDelta();
				consume = true;
			}
			return consume;
		}
	}
