package com.syvinia.fotokam;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.lib.gesture.SimpleOnRotateGestureListener;

class DragListener extends SimpleOnRotateGestureListener {
		final MyImageView imageView;

	    DragListener(MyImageView imageView){
	    	this.imageView = imageView;
	    }
	    
		@Override
		public boolean onRotate(RotateGestureDetector dragInfo) {
			boolean consume = false;

			// The delta is subtracted from rotation, and the event is consumed only while
			// rotationOrFlipFeature is false.
			if(!this.imageView.rotationOrFlipFeature){
				this.imageView.rotation -= dragInfo.getRotationDegreesDelta();
				consume = true;
			}
			return consume;
		}
	}
