/*
 * Shows one bitmap that the user can drag, pinch-scale and twist-rotate, and can brighten with a
 * tone curve that varies by luminance. setStyle stores the activity and calls init, which posts
 * GestureSetupTask to create the two detectors on the UI thread and builds the paints.
 * onTouchEvent passes each event to both detectors, whose listeners change scaleFactor and
 * rotateDegrees, then handles single-pointer panning itself. onDraw applies translate, rotate and
 * scale in that order, so rotation and scaling pivot on the bitmap centre. Touch handling is
 * skipped entirely while AppState.editMode is TALLER.
 */
package com.syvinia.beauty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.EditMode2;

public class MovableImageView extends View {

	/**
	 * Top-left of the unrotated, unscaled bitmap in view coordinates; touches change it by moving,
	 * and the hit test and onDraw both read it.
	 */
	public float posX = 150;
	public float posY = 300;
	protected Bitmap bitmap;
	protected float lastTouchX;
	protected float lastTouchY;
	/**
	 * Cached from the bitmap by setmImage; they are the pivot for rotation and scaling and the
	 * bounds for the hit test.
	 */
	protected int width;
	protected int height;
	protected int activePointerId = -1;
	protected float scaleFactor = 1.f;
	protected float rotateDegrees = 0;
	protected Activity activity;
	protected ScaleGestureDetector scaleDetector;
	protected RotateGestureDetector rotateDetector;

	protected String text = "";
	protected int textStyleIndex = 0;
	protected int textColor = 0;

	protected int viewId;
	protected boolean state = false;
	protected float scaleX = 1f;
	protected float scaleY = 1f;

	protected BitmapPaint paint;
	protected BitmapPaint strokePaint;
	private boolean showBorder = false;
	private BitmapPaint borderPaint;

	public GeometryUtils transformer;

	public MovableImageView(Context context) {
		super(context);
	}

	/**
	 * Edits the given bitmap in place, pixel by pixel, and returns that same object. The bitmap
	 * must therefore be mutable.
	 */
	public Bitmap applyBeautyFilter(Bitmap image) {


		for(int i = 0; i < image.getWidth(); i++) {
			for(int j = 0; j < image.getHeight(); j++) {
				int pixel = image.getPixel(i, j);
				// Red is lowered by 6 before luminance is computed, so the result is slightly less
				// red. A pixel whose luminance is 200 or more is never written back, so it keeps
				// its original red as well.
				int red = Color.red(pixel) - 6;
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);

				// Weighted luminance picks the gain band: the darker the pixel, the larger the
				// gain. For example, (100,100,100) gives red 94 and luminance 98.2, so the gain is
				// 1.13 and the pixel becomes (106,113,113).
				float grayscale = 0.3f * red +
						0.59f * green +
						0.11f * blue;
				if(grayscale < 200f) {
					float multFactor;
					if(grayscale < 100f) {
						multFactor = 1.13f;
					} else
					if(grayscale >= 100f && grayscale <  132f) {
						multFactor = 1.10f;
					} else
						if(grayscale >= 132f && grayscale < 160f) {
							multFactor = 1.07f;
						} else
							if(grayscale >= 160f && grayscale < 185f) {
								multFactor = 1.05f;
							} else {
							multFactor = 1.03f;
						}

					red =  (int) (red * multFactor);
					green =  (int) (green * multFactor);
					blue =  (int) (blue * multFactor);

					// Clamping keeps Color.rgb in 0..255, because gains can push bright channels
					// above 255 and the red offset can push red below 0.
					if(red > 255) {
						red = 255;
					} else if(red < 0) {
						red = 0;
					}

					if(green > 255) {
						green = 255;
					} else if(green < 0) {
						green = 0;
					}

					if(blue > 255) {
						blue = 255;
					} else if(blue < 0) {
						blue = 0;
					}
					image.setPixel(i, j, Color.rgb(red, green, blue));
				}
			}
		}

		return image;
	}

	public void initPaints() {
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * The activity must already be set, which setStyle does. The detectors appear only once the
	 * posted task runs, so onTouchEvent depends on that task having run first.
	 */
	public void init(Context context) {
		activity.runOnUiThread(new GestureSetupTask(this, context));
		strokePaint = new BitmapPaint();
		paint = new BitmapPaint();
		borderPaint = new BitmapPaint();
		initPaints();
	}

	public BitmapPaint getPaint() {
		return paint;
	}

	public boolean getState() {
		return state;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextStyleIndex() {
		return textStyleIndex;
	}

	public int getViewId() {
		return viewId;
	}

	public int getmHeight() {
		return height;
	}

	public Bitmap getmImage() {
		return bitmap;
	}

	public float getmPosX() {
		return posX;
	}

	public float getmPosY() {
		return posY;
	}

	public float getmRotateDegree() {
		return rotateDegrees;
	}

	public float getmScaleFactor() {
		return scaleFactor;
	}

	public int getmWidth() {
		return width;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(posX, posY);
		// The pivots use integer halves of width and height, so on odd sizes the pivot sits half a
		// pixel off the true centre.
		canvas.rotate(rotateDegrees, width / 2, height / 2);
		canvas.scale(scaleFactor, scaleFactor, width / 2, height / 2);
		// The second scale uses the independent scaleX and scaleY, applied on top of the
		// gesture-driven scaleFactor.
		canvas.scale(scaleX, scaleY, width / 2.f, height / 2.f);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if(showBorder) {
			canvas.drawRect(0, 0, width, height, borderPaint);
		}
		this.setDrawingCacheEnabled(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touchedOnBmp = false;

		// In TALLER mode nothing is processed and false is returned, so the event passes through
		// to whatever lies beneath.
		if(AppState.editMode != EditMode2.TALLER) {

			scaleDetector.onTouchEvent(ev);
			// Both detectors see every event before the switch, so their listeners have updated
			// scale and rotation by the time the invalidate at the end redraws.
			rotateDetector.onTouchEvent(ev);

			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();

				lastTouchX = x;
				lastTouchY = y;
				// The touch is mapped back into the bitmap's unrotated, unscaled frame, using the
				// inverse angle and inverse scale about the centre, so that a plain rectangle test
				// works.
				activePointerId = ev.getPointerId(0);

				// get points relative to image considering rotation and scaling
				float[] transformedPts = transformer.rotatePoint(-rotateDegrees, 1.0f / scaleFactor, lastTouchX, lastTouchY, posX + width / 2, posY + height / 2);

				// if not touched on bitmap then don't consume event
				if(transformedPts[0] >= posX && transformedPts[0] <= posX + width && transformedPts[1] >= posY && transformedPts[1] <= posY + height) {
					// Only a DOWN inside the bitmap returns true. Under Android's touch dispatch,
					// a false DOWN means this view gets no further events for that gesture, which
					// lets overlapping views receive touches outside the bitmap.
					touchedOnBmp = true;
				} else {
					touchedOnBmp = false;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				setFocusable(false);
				activePointerId = -1;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = -1;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					// The remaining pointer becomes the reference, so the next MOVE delta starts
					// from its position instead of jumping.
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

				// Only move if the ScaleGestureDetector isn't processing a
				// gesture.
				if (!scaleDetector.isInProgress()) {
					final float dx = x - lastTouchX;
					final float dy = y - lastTouchY;
					posX += dx;
					posY += dy;
					invalidate();
				}

				lastTouchX = x;
				lastTouchY = y;

				break;
			}
			}

			invalidate();
		}
		return touchedOnBmp;
	}

	public void setBeautyFilter(int type) {
		showBorder = false;
		bitmap = applyBeautyFilter(bitmap);
		System.gc();
		invalidate();
	}

	public void setRotateDegrees(float degrees) {
		// The argument is added to the current angle, not assigned, so a call with 90 on an angle
		// of 30 gives 120.
		this.rotateDegrees += degrees;
		invalidate();
	}

	public void addScale(float factor) {
		// The step is rejected when it would make the scale negative. For example, 0.5 plus -0.7
		// leaves 0.5 unchanged.
		if (this.scaleFactor + factor >= 0) {
			this.scaleFactor += factor;
			invalidate();
		}
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setStyle(Activity activity) {
		this.activity = activity;
		init(activity);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextStyleIndex(int textStyleIndex) {
		this.textStyleIndex = textStyleIndex;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setmImage(Bitmap image) {
		this.bitmap = image;
		// Width and height are refreshed here only, so a bitmap set any other way leaves the hit
		// test and pivots stale.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}


	public void setmPosX(float mposX) {
		this.posX = mposX;
	}

	public void setmPosY(float mposY) {
		this.posY = mposY;
	}

	public void setmScaleFactor(float mScaleFactor) {
		this.scaleFactor = mScaleFactor;
	}
}
