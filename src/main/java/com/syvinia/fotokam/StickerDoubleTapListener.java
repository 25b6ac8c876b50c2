/*
 * On double tap, resets the sticker to scale 1 through setScale, which also redraws, then returns
 * the default result.
 */
package com.syvinia.fotokam;

import android.view.GestureDetector;
import android.view.MotionEvent;

class StickerDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
  final TouchImageView view;

  StickerDoubleTapListener(TouchImageView v) {
    view = v;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    view.setScale(1f);
    return super.onDoubleTap(e);
  }
}
