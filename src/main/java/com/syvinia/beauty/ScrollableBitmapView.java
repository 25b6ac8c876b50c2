/*
 * Shows a bitmap that the user can drag vertically only, with posY held between minPosY and
 * maxPosY, which are set from outside. The host must be a BeautyActivity, set through setActivity,
 * because touches call back into it. A DOWN on the bitmap calls resetRatio, and every UP calls
 * refreshLayout, so the activity can react when a drag begins and ends.
 */
package com.syvinia.beauty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.syvinia.graphics.GeometryUtils;

public class ScrollableBitmapView 	extends View {
	private Paint paint;
	private Bitmap bitmap;
	private float posX;
	private float posY;
	public float minPosY;
	public float maxPosY;

	/**
	 * Marks that no pointer is being tracked; UP and CANCEL reset to it.
	 */
	private final int invalidPointerId = -1;
	private int activePointerId = invalidPointerId;

	private int bitmapWidth;
	private int bitmapHeight;
	private Activity activity;
	private float lastTouchX;
	private float lastTouchY;
	private GeometryUtils transformer;

	public ScrollableBitmapView(Context context) {
		super(context);
		// Filtering, dither and anti-aliasing are set once here for the single drawBitmap in
		// onDraw.
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		transformer = new GeometryUtils();
	}

	private void notifyActivity() {
		((BeautyActivity) activity).refreshLayout();
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public float getmPosY() {
		return posY;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bitmap != null) {
			canvas.translate(posX, posY);
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touchedOnBmp = false;

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();

			lastTouchX = x;
			lastTouchY = y;
			// The hit test uses zero rotation and unit scale, so it reduces to a plain rectangle
			// test against the bitmap's current position.
			activePointerId = ev.getPointerId(0);

			// get points relative to image considering rotation and scaling
			float[] transformedPts = transformer.rotatePoint(0, 1.0f,
					lastTouchX, lastTouchY,
					posX + bitmapWidth / 2,
					posY + bitmapHeight / 2);

			// if not touched on bitmap then don't consume event
			if(transformedPts[0] >= posX && transformedPts[0] <= posX + bitmapWidth &&
					transformedPts[1] >= posY && transformedPts[1] <= posY + bitmapHeight) {
				((BeautyActivity) activity).resetRatio();
				// Only a DOWN inside the bitmap is consumed. If it is not consumed, Android
				// delivers no further events of that gesture to this view, so MOVE and UP handling
				// happen only after an in-bitmap DOWN.
				touchedOnBmp = true;
			} else {
				touchedOnBmp = false;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			setFocusable(false);
			activePointerId = invalidPointerId;
			// Called on every UP that reaches this view, so the activity can lay out again for the
			// new scroll position.
			notifyActivity();
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			activePointerId = invalidPointerId;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = ev.getX(newPointerIndex);
				lastTouchY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			// Horizontal movement is ignored; only the vertical delta scrolls.
			final float dy = y - lastTouchY;
			posY += dy;
			// Clamp example: with minPosY -400, maxPosY 0, posY -390 and dy -30, the sum -420 is
			// pulled back to -400.
			if(posY < minPosY) posY = minPosY;
			else if(posY > maxPosY) posY = maxPosY;

			invalidate();

			// lastTouchX is recorded even though MOVE never reads it, keeping both coordinates in
			// step with the tracked pointer.
			lastTouchX = x;
			lastTouchY = y;
			break;
		}
		}

		invalidate();

		return touchedOnBmp;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
	}

	public void setmMaxPosY(float maxPosY) {
		this.maxPosY = maxPosY;
	}

	public void setmMinPosY(float minPosY) {
		this.minPosY = minPosY;
	}

	public void setmPosX(float posXF) {
		this.posX = posXF;
	}

	public void setmPosY(float posYF) {
		this.posY = posYF;
	}
}
