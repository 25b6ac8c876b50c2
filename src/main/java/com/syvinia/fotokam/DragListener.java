package com.syvinia.fotokam;

import com.syvinia.lib.gesture.RotationGestureDetector;
import com.syvinia.lib.gesture.RotationGestureListener;

class DragListener extends RotationGestureListener {
		final MyImageView imageView;

	    DragListener(MyImageView imageView){
	    	this.imageView = imageView;
	    }
	    
		@Override
		public boolean onDrag(RotationGestureDetector dragInfo) {
			boolean consume = false;

			// The delta is subtracted from rotation, and the event is consumed only while
			// rotationOrFlipFeature is false.
			if(!this.imageView.rotationOrFlipFeature){
				this.imageView.rotation -= dragInfo.getRotationDelta();
				consume = true;
			}
			return consume;
		}
	}
