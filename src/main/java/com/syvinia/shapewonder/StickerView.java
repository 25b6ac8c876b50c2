/*
 * Shows one bitmap as a sticker that can be dragged, pinch-scaled, rotated, color-filtered,
 * outlined, or covered with a background color. The constructor only records the image and its
 * size. attach must run before drawing or touch, because it creates the paints, the border style
 * and, through runOnUiThread, the scale and rotate detectors that onTouchEvent uses. Each touch
 * event goes to both detectors first. A down inside the sticker then selects it and raises
 * tapIndex from the shared AppState.topStickerOrder, and moves shift mPosX and mPosY. onDraw
 * applies translate, rotate and scale about the image centre, so hit testing has to undo them.
 */
package com.syvinia.shapewonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvinia.fotokam.AppState;
import com.syvinia.fotokam.R;
import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.image.ColorMatrixFactory;
import com.syvinia.graphics.GeometryUtils;

@SuppressLint("ViewConstructor")
public class StickerView extends View {

	/**
	 * Last known position of the active pointer, used as the origin for each drag delta and reset
	 * on every move.
	 */
	private float touchDownX;
	private float touchDownY;
	public float mPosX = 150f;
	public float mPosY = 300f;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Assigned by GestureSetupTask, so it stays null until attach has run.
	 */
	ScaleGestureDetector scaleDetector;
	/**
	 * Changed both by ScaleListener, which multiplies, and by addScale, which adds.
	 */
	float mScaleFactor = 1.f;
	float mRotateDegree = 0.f;
	/**
	 * 0 gives a white border and a grayscale filter on attach, 5 draws no border, and any other
	 * value gets a transparent border unless selected.
	 */
	private int mode = 0;
	private boolean mSelected = false;
	public GeometryUtils transformer;
	/**
	 * Stacking rank compared with AppState.topStickerOrder when the sticker is tapped.
	 */
	public int tapIndex = 0;
	private int mWidth;
	private int mHeight;
	private Bitmap mImage ;
	private BitmapPaint paint;
	private String text = "";
	private int textStyleIndex = 0;
	private int textColor = 0;
	private boolean state = false;
	private float scaleX = 1.f;
	private float scaleY = 1.f;
	private final int kind;
	private boolean mask = false;
	private BitmapPaint strokePaint;
	private DashPathEffect dashEffect;
	/**
	 * Stays -1 until initGestures reads the resource color, and it is used only when mask is on.
	 */
	private int bgColor = -1;
	private int viewId;
	private AppState helper;
	private Activity activity;
	RotateGestureDetector rotateDetector;

	/**
	 * image must be non-null because its size is read at once. Paints and detectors come later
	 * from attach.
	 */
	public StickerView(Context context,Bitmap image, int viewId, float scale) {
		super(context);
		kind = 0;
		mImage = image;
		mWidth = mImage.getWidth();
		mHeight = mImage.getHeight();
		this.viewId = viewId;
		mScaleFactor = scale;
		helper = new AppState();
		transformer = new GeometryUtils();
	}

	/**
	 * strokePaint must be created before initPaints, which only configures it.
	 */
	private void initGestures(Context context) {
		this.activity.runOnUiThread(new GestureSetupTask(this,context));
		Resources resources = activity.getResources();
		bgColor = resources.getColor(R.color.bg_color);
		strokePaint = new BitmapPaint();
		paint = new BitmapPaint();
		initPaints();
	}

	private void initPaints() {
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		// Dashing is applied only while the sticker is selected, and cleared otherwise.
		dashEffect = new DashPathEffect(new float[] { 4, 8 }, 0);
	}

	public void recycleImage() {
		if(helper !=null)
			helper.recycleBitmap(mImage);
	}

	/**
	 * Mode 0 gets a white border, mode
	 * 5 gets no border, and other modes get a transparent one unless selected.
	 */
	public void attach(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
		initGestures(activity);
		if (mode == 0) {
			applyColorFilter(1);
		}
	}

	/**
	 * Case 0 replaces paint with a new one, which drops the filter. Other cases set a filter on
	 * the existing paint. An unknown value leaves it unchanged but still redraws.
	 */
	public void applyColorFilter(int filter) {
		// Starts as identity, so the postConcat chains below give exactly the factory matrices in
		// the listed order.
		ColorMatrix colorMatrix = new ColorMatrix();
		switch(filter){
		case 0 :
			paint = new BitmapPaint();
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
			// postConcat applies its argument after the current matrix, so contrast runs first,
			// then warm.
			colorMatrix.postConcat(ColorMatrixFactory.contrast());
			colorMatrix.postConcat(ColorMatrixFactory.warm());
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			break;
		case 8:
			// Here cool runs before contrast, the opposite order to case 7.
			colorMatrix.postConcat(ColorMatrixFactory.cool());
			colorMatrix.postConcat(ColorMatrixFactory.contrast());
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			break;
		case 9:
			colorMatrix.postConcat(ColorMatrixFactory.vintage());
			colorMatrix.postConcat(ColorMatrixFactory.contrast());
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			break;
		}
		invalidate();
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
		return mHeight;
	}

	public Bitmap getmImage() {
		return mImage;
	}

	public float getmPosX() {
		return mPosX;
	}

	public float getmPosY() {
		return mPosY;
	}

	public float getmRotateDegree() {
		return mRotateDegree;
	}

	public float getmScaleFactor() {
		return mScaleFactor;
	}

	public int getmWidth() {
		return mWidth;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// In mask mode the whole view is filled and the image is not drawn.
		if (mask) {
			canvas.drawColor(bgColor);
		} else {
			canvas.translate(mPosX, mPosY);
			// Canvas transforms act on the drawing in reverse order, so the image is scaled, then
			// rotated about its centre, then moved to mPosX, mPosY.
			canvas.rotate(mRotateDegree, mWidth / 2, mHeight / 2);
			canvas.scale(mScaleFactor, mScaleFactor, mWidth/2, mHeight/2);
			canvas.scale(scaleX, scaleY, mWidth / 2f, mHeight / 2f);
			canvas.drawBitmap(mImage, 0, 0, paint);
			if (mode != 5) {
				if (mSelected) {
					strokePaint.setColor(Color.YELLOW);
					strokePaint.setPathEffect(dashEffect);
					strokePaint.setStrokeWidth(3.0f);
				} else {
					strokePaint.setPathEffect(null);
					if(mode == 0){
						strokePaint.setColor(Color.WHITE);
						strokePaint.setStrokeWidth(5.0f);
					}else{
						strokePaint.setColor(Color.TRANSPARENT);
					}
				}
				// The rectangle is in image coordinates, so the border follows rotation and scale,
				// and its stroke width scales too.
				canvas.drawRect(0, 0, mWidth, mHeight, strokePaint);
			}
			canvas.restore();
			setDrawingCacheEnabled(true);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Only a down inside the sticker returns true. Returning false on ACTION_DOWN stops
		// Android from sending the rest of that gesture here, so touches outside go to views
		// underneath.
		boolean result = false;
		// Let the ScaleGestureDetector inspect all events.
		scaleDetector.onTouchEvent(ev);
		rotateDetector.onTouchEvent(ev);

		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			activePointerId = ev.getPointerId(0);
			// The touch is passed with the negated angle, the inverse scale and the image centre
			// in view coordinates, and the result is compared with the untransformed rectangle.
			float mid[] = transformer.rotatePoint(-mRotateDegree,
					1.0f/mScaleFactor,
					touchDownX,
					touchDownY,
					mPosX+mWidth/2, mPosY + mHeight
					/ 2);
			if (mid[0] >= mPosX && mid[0] <= mPosX + mWidth
					&& mid[1] >= mPosY
					&& mid[1] <= mPosY+ mHeight) {
				mSelected = true;
				// The tapped sticker takes the next topStickerOrder value. A sticker already at the
				// current topStickerOrder does not raise it again.
				if ((tapIndex < AppState.topStickerOrder)) {
					// Example: tapIndex 0 and topStickerOrder 3 leave both at 4, and a second tap
					// sees 4 < 4 false and changes nothing.
					AppState.topStickerOrder++;
					tapIndex = AppState.topStickerOrder;
				}
				result =  true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// mSelected stays true after lifting, and only ACTION_CANCEL or setmSelected clears
			// it.
			setFocusable(false);
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			mSelected = false;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Extracts which pointer left from the packed action value.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				touchDownX = ev.getX(newPointerIndex);
				touchDownY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);
			// Only move if the ScaleGestureDetector isn't processing a gesture.
			if (!scaleDetector.isInProgress()) {
				final float dx = x - touchDownX;
				final float dy = y - touchDownY;
				mPosX += dx;
				mPosY += dy;
				invalidate();
			}
			// touchDown moves even while scaling, so the first drag after a pinch starts from the
			// current finger position instead of jumping.
			mSelected = true;
			touchDownX = x;
			touchDownY = y;
			break;
		}
		}
		
		invalidate();
		return result;
	}

	public void setMask(boolean mask) {
		this.mask = mask;
		if (mask) {
			// Turning the mask off does not redraw by itself and waits for the next invalidate.
			invalidate();
		}
	}

	public void setRotateDegrees(float degrees) {
		// Adds to the current angle rather than replacing it.
		mRotateDegree += degrees;
		invalidate();
	}

	public void addScale(float increment) {
		// Changes that would go below zero are ignored. Example: at 0.3, an increment of -0.5
		// gives -0.2 and is dropped, while -0.3 gives 0 and is kept.
		if (mScaleFactor + increment >= 0) {
			mScaleFactor += increment;
			invalidate();
		}
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTextStyleIndex(int textStyle) {
		this.textStyleIndex = textStyle;
	}
	
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setmImage(Bitmap mImage) {
		this.mImage = mImage;
		// Refreshes the cached size used by drawing and hit testing, but does not redraw.
		mWidth = this.mImage.getWidth();
		mHeight = this.mImage.getHeight();
	}

	public void setmPosX(float mPosX) {
		this.mPosX = mPosX;
	}

	public void setmPosY(float mPosY) {
		this.mPosY = mPosY;
	}

	public void setmScaleFactor(float mScaleFactor) {
		// No bound check and no redraw, unlike addScale.
		this.mScaleFactor = mScaleFactor;
	}

	public void setmSelected(boolean mSelected) {
		this.mSelected = mSelected;
		invalidate();
	}

}
