/*
 * Creates the view's double-tap, scale and rotate detectors, each with a listener holding the same
 * TouchImageView; the view posts this to the UI thread at construction, and onTouchEvent calls the
 * detectors without null checks.
 */
package com.syvinia.fotokam;

import android.content.Context;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import com.syvinia.lib.gesture.RotateGestureDetector;

class GestureSetupTask implements Runnable {
  final TouchImageView touchView;
  private final Context context;

  GestureSetupTask(TouchImageView view, Context c) {
    touchView = view;
    context = c;
  }


  @Override
  public void run() {
    touchView.gestureDetector = new GestureDetector(context, new StickerDoubleTapListener(touchView));
    touchView.scaleDetector = new ScaleGestureDetector(context, new StickerScaleListener(touchView));
    touchView.rotateDetector = new RotateGestureDetector(context, new RotateGestureListener(touchView));
  }
}
