/*
 * Turns rotate gestures into changes to the owning StickerView's mRotateDegree.
 */
package com.syvinia.shapewonder;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.lib.gesture.SimpleOnRotateGestureListener;

class RotateListener extends SimpleOnRotateGestureListener {
  final StickerView owner;
  
  RotateListener(StickerView owner){
    this.owner = owner;
  }
  
@Override
public boolean onRotate(RotateGestureDetector detector){
    // The delta is subtracted, not added, and no invalidate happens here because onTouchEvent
    // redraws after every event.
    owner.mRotateDegree -= detector.getRotationDegreesDelta();
    return true;
}

}
