package com.syvinia.shapewonder;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  final StickerView owner;
  
  ScaleListener(StickerView owner){
    this.owner = owner;  
  }
  
@Override
public boolean onScale(ScaleGestureDetector detector) {
  // Multiplying compounds the scale per event, with no lower bound, unlike addScale.
  owner.mScaleFactor *= detector.getScaleFactor();
  owner.invalidate();
  return true;
}

}
