package com.syvinia.shapewonder;

import com.syvinia.lib.gesture.Rand;
import com.syvinia.lib.gesture.SimpleRotateListener;

class RotateListener extends SimpleRotateListener {
  final StickerView owner;
  
  RotateListener(StickerView owner){
    this.owner = owner;
  }
  
@Override
public boolean onRotate(Rand detector){
    // Subtracted, not added. There is no invalidate here; onTouchEvent invalidates after each
    // event.
    owner.mRotateDegree -= detector.getRotationDelta();
    return true;
}

}
