package com.syvinia.fotokam;

import com.syvinia.common.gesture.RotationDetector;
import com.syvinia.common.gesture.SimpleRotationListener;

class RotateGestureListener extends SimpleRotationListener {
  final TouchImageView view;

  RotateGestureListener(TouchImageView v) {
    view = v;
  }

  @Override
  public boolean onRotate(RotationDetector detector) {
    float delta = detector.getRotationDelta();
    // The delta is subtracted, reversing the detector's sign. No redraw is requested here;
    // onTouchEvent invalidates after each event.
    view.rotateDegrees -= delta;
    return true;
  }
}
