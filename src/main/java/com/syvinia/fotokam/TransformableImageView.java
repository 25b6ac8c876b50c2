/*
 * Shows one bitmap inside a collage tile and lets the user pan it with one finger, pinch-scale it,
 * twist-rotate it and flip it horizontally. Both drawing paths apply the same canvas transforms in
 * the same order: translate by posX/posY, then rotate, uniform scale and flip scale, each about
 * the bitmap's centre. The gesture detectors are created only through setStyle, which must run
 * before the first touch. A touch that lands on the bitmap asks the host GridEditActivity to
 * highlight this view's id.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.image.ColorMatrixFactory;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.graphics.collage.TileRect;

@SuppressLint("ViewConstructor")
public class TransformableImageView extends View {

	/** 底图 */
	private Bitmap bitmap;
	/** 底图paint */
	private BitmapPaint paint;
	/**
	 * Used only in the ACTION_DOWN hit test, to map a touch back into the bitmap's unrotated
	 * frame.
	 */
	private GeometryUtils matrixHelper;
	/**
	 * Never changed in this class, so the bitmap is drawn with an identity matrix and all movement
	 * lives in the canvas transforms.
	 */
	private Matrix matrix;
	private final int baseId = -1;
	private final int viewId;
	private Activity activity;
	private AppState borderHelper;

	// Bitmap属性
	private int bitmapHeight, bitmapWidth;
	/** 底图位置 */
	private float posX = 0.0f, posY = 0.0f;
	/** 放大倍数 */
	float scale = 1.0f;
	/**
	 * The tile this view fills; renderBitmap sizes its output from it, so it must be set before
	 * rendering.
	 */
	private TileRect myRect;
	/** 旋转角度 */
	float rotation = 0.0f;

	// Touch State
	ScaleGestureDetector scaleDetector;
	RotateGestureDetector rotateDetector;

	private float lastX;
	private float lastY;
	/** 触控点的id */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	/** 缩放 */
	private float scaleX = 1.0f;
	/**
	 * Flip factors: flipHorizontal toggles scaleX between 1 and −1, and setParams may load other
	 * values.
	 */
	private float scaleY = 1.0f;

	public TransformableImageView(Context context, int id) {
		super(context);
		viewId = id;

		matrix = new Matrix();
		paint = new BitmapPaint();
		matrixHelper = new GeometryUtils();
		borderHelper = new AppState();
	}

	/**
	 * Resets scale and rotation and recreates the gesture detectors on the UI thread, replacing
	 * them on each setStyle call.
	 */
	private void resetAndPost(Context context) {
		scale = 1.0f;
		rotation = 0.0f;
		activity.runOnUiThread(new GestureSetupRunnable(this, context));

	}

	/**
	 * Replays onDraw's transforms onto a white bitmap of (tile size + extraSize) × scaleValue; a
	 * 300×200 tile with extraSize 10 and scaleValue 2 gives 620×420. scaleValue only sizes the
	 * output and isn't applied to the drawing. The view's own bitmap is recycled and cleared
	 * afterwards, so onDraw stops drawing it and getBitmap returns null.
	 */
	public Bitmap renderBitmap(float scaleValue, int extraSize) {
		Bitmap result = Bitmap.createBitmap(
				(int) ((myRect.getWidth() + extraSize) * scaleValue),
				(int) ((myRect.getHeight() + extraSize) * scaleValue),
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(result);

		tempCanvas.drawColor(Color.WHITE);
		tempCanvas.translate(posX, posY);
		tempCanvas.rotate(rotation, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
		tempCanvas.scale(scale, scale, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
		tempCanvas.scale(scaleX, scaleY, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
		tempCanvas.drawBitmap(bitmap, matrix, paint);

		bitmap.recycle();
		bitmap = null;
		System.gc();

		return result;
	}

	/**
	 * Each call mirrors the image again, so two calls restore it; scaleY is forced back to 1.
	 */
	public void flipHorizontal() {
		scaleX *= -1.0f;
		scaleY = 1.0f;

		this.invalidate();
	}

	public void recycleBorder() {
		if (borderHelper != null)
			borderHelper.recycleBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Fields are packed crosswise: scale holds scaleX, offsetX holds scaleY and offsetY holds
	 * rotation. setParams unpacks them with the same mapping, so the pair round-trips.
	 */
	public EffectParams getParams() {
		EffectParams params = new EffectParams();

		params.bitmap = this.bitmap;
		params.paint = this.paint;
		params.scale = this.scaleX;
		params.offsetX = this.scaleY;
		params.offsetY = this.rotation;

		return params;
	}

	public TileRect getRect() {
		return myRect;
	}

	public int getViewId() {
		return this.viewId;
	}

	public int getmBitmapHeight() {
		return bitmapHeight;
	}

	public int getmBitmapWidth() {
		return bitmapWidth;
	}

	public float getmPosX() {
		return posX;
	}

	public float getmPosY() {
		return posY;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.translate(posX, posY);

			// Rotation and both scales share the bitmap's centre as pivot, so the centre stays put
			// while the image turns and grows; renderBitmap uses the same order so its output
			// matches the screen.
			canvas.rotate(rotation, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
			canvas.scale(scale, scale, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
			canvas.scale(scaleX, scaleY, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		setDrawingCacheEnabled(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Both detectors see every event first, so pinches and twists update scale and rotation
		// while this method tracks dragging.
		scaleDetector.onTouchEvent(ev);
		rotateDetector.onTouchEvent(ev);

		boolean handled = false;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();

			activePointerId = ev.getPointerId(0);

			handled = false;

			// The touch point goes through rotatePoint with the negated rotation and 1/scale about
			// the bitmap centre. That lets the test below use the untransformed bitmap rectangle.
			float[] anticlockwisePoint = matrixHelper.rotatePoint(
					-rotation, 1 / scale, lastX, lastY, (posX + bitmapWidth / 2), (posY + bitmapHeight / 2));
			if (anticlockwisePoint[0] >= posX &&
					anticlockwisePoint[0] <= posX + bitmapWidth && 
					anticlockwisePoint[1] >= posY
					&& anticlockwisePoint[1] <= posY + bitmapHeight) {
				handled = true;
			}

			// If Touch has hit this view
			if (handled) {
				try {
					((GridEditActivity) this.activity)
							.highlightItem(this.viewId);
					handled = true;
				} catch (Exception ex) {
					// the touch stays handled even if the host can't highlight
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int pointerIndex = ev.findPointerIndex(activePointerId);
			float x = ev.getX(pointerIndex);
			float y = ev.getY(pointerIndex);

			// Only move if the ScaleGestureDetector isn't processing a gesture.
			if (!scaleDetector.isInProgress()) {
				float dx = x - lastX;
				float dy = y - lastY;

				posX += dx;
				posY += dy;

				invalidate();
			}

			// Updated even during a pinch, so a drag resumes from the current finger position
			// instead of jumping.
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			setFocusable(false);
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_CANCEL:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Extract the index of the pointer that left the touch sensor
			final int pointerIndex1 = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex1);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
				lastX = ev.getX(newPointerIndex);
				lastY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		invalidate();
		// Only a hit on ACTION_DOWN returns true. Under Android's touch dispatch, a false
		// ACTION_DOWN means this view gets no further events of that gesture, which leaves them to
		// other tiles.
		return handled;
	}

	/**
	 * Sets a colour-matrix filter on the paint: 0 is the identity, 1–6 use a single
	 * ColorMatrixFactory matrix and 7–9 combine two. Any other mode leaves the paint unchanged but
	 * still redraws.
	 */
	public void setColorFilter(int mode) {
		ColorMatrix OutColorMatrix = new ColorMatrix();
		switch (mode) {
		case 0:
			paint.setColorFilter(new ColorMatrixColorFilter(
					new ColorMatrix()));
			break;
		case 1:
			paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixFactory.grayscale()));
			break;
		case 2:
			paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixFactory.sepia()));
			break;
		case 3:
			paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixFactory.warm()));
			break;
		case 4:
			paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixFactory.cool()));
			break;
		case 5:
			paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixFactory.contrast()));
			break;
		case 6:
			paint.setColorFilter(new ColorMatrixColorFilter(ColorMatrixFactory.vintage()));
			break;
		case 7:
			// postConcat applies the added matrix after the current one, so contrast acts first
			// and warm second; starting from the identity makes the first postConcat a plain copy.
			OutColorMatrix.postConcat(ColorMatrixFactory.contrast());
			OutColorMatrix.postConcat(ColorMatrixFactory.warm());
			paint.setColorFilter(new ColorMatrixColorFilter(
					OutColorMatrix));
			break;
		case 8:
			OutColorMatrix.postConcat(ColorMatrixFactory.cool());
			OutColorMatrix.postConcat(ColorMatrixFactory.contrast());
			paint.setColorFilter(new ColorMatrixColorFilter(
					OutColorMatrix));
			break;
		case 9:
			OutColorMatrix.postConcat(ColorMatrixFactory.vintage());
			OutColorMatrix.postConcat(ColorMatrixFactory.contrast());
			paint.setColorFilter(new ColorMatrixColorFilter(
					OutColorMatrix));
			break;
		}
		invalidate();
	}

	/**
	 * value must be non-null; its size is cached for the transform pivots and the hit test.
	 */
	public void setImageBitmap(Bitmap value) {
		bitmap = value;
		bitmapWidth = value.getWidth();
		bitmapHeight = value.getHeight();
	}

	public void setMyRect(TileRect _rect) {
		myRect = _rect;
	}

	public void setParams(EffectParams params) {
		this.bitmap = params.bitmap;
		this.paint = params.paint;
		this.scaleX = params.scale;
		this.scaleY = params.offsetX;
		this.rotation = params.offsetY;
		bitmapWidth = this.bitmap.getWidth();
		bitmapHeight = this.bitmap.getHeight();
	}

	/**
	 * Adds to the current angle, unlike setScale, which replaces the scale outright.
	 */
	public void setRotateDegree(float degree) {
		rotation += degree;

		invalidate();
	}

	public void setScale(float scale) {
		this.scale = scale;

		invalidate();
	}

	public void setStyle(Activity a) {
		activity = a;
		resetAndPost(a);
	}

	public void setmPosX(float mPosX) {
		this.posX = mPosX;
	}

	public void setmPosY(float mPosY) {
		this.posY = mPosY;
	}

}
