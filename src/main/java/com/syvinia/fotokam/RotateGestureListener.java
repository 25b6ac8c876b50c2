/*
 * Subtracts each rotation delta from the sticker's rotateDegrees without redrawing; onTouchEvent
 * invalidates after feeding the detector.
 */
package com.syvinia.fotokam;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.lib.gesture.SimpleOnRotateGestureListener;

class RotateGestureListener extends SimpleOnRotateGestureListener {
  final TouchImageView view;

  RotateGestureListener(TouchImageView v) {
    view = v;
  }

  @Override
  public boolean onRotate(RotateGestureDetector detector) {
    float delta = detector.getRotationDegreesDelta();
    view.rotateDegrees -= delta;
    return true;
  }
}
