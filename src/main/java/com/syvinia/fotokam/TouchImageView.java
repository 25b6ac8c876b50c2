/*
 * Draws one movable bitmap sticker and handles its touches. Position, rotation, scale and
 * mirroring live in fields; onDraw applies them to the canvas around the image centre, and
 * onTouchEvent feeds three gesture detectors before hit-testing the touch against the sticker body
 * and three corner buttons owned by EditorActivity. Hit-testing, button layout and the scale and
 * rotate handling all work on the untransformed bounds from computeBounds, mapping points through
 * GeometryUtils. The activity's stickers table is shared state: this view deselects the others,
 * removes itself on close and invalidates every entry after each change.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvinia.lib.gesture.RotateGestureDetector;
import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.GeometryUtils;
import com.syvinia.common.widget.StickerButton;

import java.util.Hashtable;
import java.util.Set;

/**
 * Touch enabled sticker view.
 */
@SuppressLint({ "ViewConstructor", "ClickableViewAccessibility" })
public class TouchImageView extends View {
	// Last finger position seen for the tracked pointer; ACTION_MOVE measures drag deltas from it
	// and then overwrites it.
	private float touchDownX, touchDownY;

	/** Size of the image. */
	private int imageWidth;
	private int imageHeight;

	/** Current status of show image. */
	public float posX = 150, posY = 300;
	public float prePosX, prePosY;
	// Set when the bottom-right handle is pressed; while true, ACTION_MOVE scales and rotates
	// instead of dragging.
	public boolean rotating = false;
	// Set when the body is touched and cleared by a tap outside; the top-right corner outside the
	// bounds only counts as a body hit while it is true.
	public boolean active = false;
	public boolean enabled = true;
	// Mode 1 draws with the flip scale and makes the top-right button flip; mode 2 makes that
	// button open the text dialog. Any value other than 1 shows the alternate flip icon.
	public int mode = 1;
	// Compared against AppState.topStickerOrder on touch down. A touched sticker whose order is behind
	// it takes the next higher value.
	public int order;
	public final int controlCount = 3;

	public float scaleFactor = 1.f;
	public float lastScale = 1.f;
	private int viewId;
	public float savedScale = 1.f;
	// Absolute angle in degrees about the image centre; package-private so RotateGestureListener
	// can change it.
	float rotateDegrees = 0;
	private float flipX = 1.0f;
	private float flipY = 1.0f;

	private Bitmap image;
	// Both rects are in the image's own unscaled coordinates and are fixed at construction;
	// onDraw's canvas transform places them on screen.
	private Rect outerRect;
	private Rect imageRect;

	ScaleGestureDetector scaleDetector;
	RotateGestureDetector rotateDetector;
	GestureDetector gestureDetector;

	private GeometryUtils matrixHelper;
	private EditorActivity activity;

	/** Whether touched on this view. */
	private boolean selected = false;
	public boolean locked = false;
	public boolean showBorder = false;
	private String text = "";
	private String realPath = null;
	private int textStyleIndex = 0;

	private long lastTapTime = 0;
	 
	private DashPathEffect dashEffect;
	// Id of the pointer that drives dragging; moved to another finger on ACTION_POINTER_UP and
	// reset on up and cancel.
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private BitmapPaint strokePaint;
	private BitmapPaint imagePaint;
	private AppState imageHelper;

	// img must be non-null because its size is read here. runOnUiThread in initViews runs the
	// detector setup at once when already on the UI thread, otherwise it is queued, and touch
	// events need the detectors in place.
	public TouchImageView(EditorActivity activity, Bitmap img, int id, float scale) {
		super(activity);
		this.image = img;
		this.imageWidth = this.image.getWidth();
		this.imageHeight = this.image.getHeight();
		this.viewId = id;
		this.activity = activity;
		this.scaleFactor = scale;
		this.matrixHelper = new GeometryUtils();
		initViews(activity);
	}

	// Assigns an absolute scale to the sticker stored under id, which is not necessarily this
	// view.
	private void scaleChildView(float f, Hashtable hashtable, int id) {
		if (hashtable.size() > 0) {
			if (3 < id) {
				((TouchImageView) hashtable.get(id)).setScale(f);
			}
		}
	}

	private void initViews(Context context) {
		(activity).runOnUiThread(new GestureSetupTask(this, context));
		this.imageHelper = new AppState();
		this.strokePaint = new BitmapPaint();
		this.imagePaint = new BitmapPaint();

		float f[] = { 5.0f, 5.0f };
		this.dashEffect = new DashPathEffect(f, 0.0f);
		this.strokePaint.setPathEffect(this.dashEffect);

		AppState appState = new AppState();
		// outerRect is the image rect grown by defaultSize on every side. For example, a 200x100 image
		// with defaultSize 10 gives (-10, -10, 210, 110).
		int left = 0 - appState.defaultSize;
		int top = 0 - appState.defaultSize;
		int width = this.imageWidth;
		int swidth = width + appState.defaultSize;
		int height = this.imageHeight;
		int sheight = height + appState.defaultSize;
		this.outerRect = new Rect(left, top, swidth, sheight);

		configureStrokePaint();
		int x = 0;
		int y = 0;
		int nwidth = this.imageWidth;
		int nheight = this.imageHeight;
		this.imageRect = new Rect(x, y, nwidth, nheight);
	}

	// posa, posb and posc are the screen points for the close, scale and flip buttons; each button
	// is centred on its point by subtracting half its size, e.g. a 40 px wide button at x = 100
	// gets setmPosX(80).
	private void updateControls(Hashtable hashtable,
			float[] posa, float[] posb, float[] posc) {
		StickerButton closeButton = this.activity.closeButton;
		StickerButton scaleButton = this.activity.scaleButton;
		StickerButton flipButton = this.activity.flipButton;
		if (this.selected) {
			int cLeft = closeButton.buttonWidth / 2;
			float PosX = posa[0] - cLeft;
			int cTop = closeButton.buttonHeight / 2;
			float PosY = posa[1] - cTop;

			closeButton.setmPosX(PosX);
			closeButton.setmPosY(PosY);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.bringToFront();

			int sLeft = scaleButton.buttonWidth / 2;
			float sPosX = posb[0] - sLeft;
			int sTop = scaleButton.buttonHeight / 2;
			float sPosY = posb[1] - sTop;

			scaleButton.setmPosX(sPosX);
			scaleButton.setmPosY(sPosY);
			scaleButton.setVisibility(View.VISIBLE);
			scaleButton.bringToFront();

			int fLeft = flipButton.buttonWidth / 2;
			float fPosX = posc[0] - fLeft;
			int fTop = flipButton.buttonHeight / 2;
			float fPosY = posc[1] - fTop;

			flipButton.setmPosX(fPosX);
			flipButton.setmPosY(fPosY);
			flipButton.setVisibility(View.VISIBLE);
			flipButton.bringToFront();

			if (this.mode != 1) {
				activity.flipButton.setBitmap(activity.flipIconAlt);
			} else {
				activity.flipButton.setBitmap(activity.flipIconNormal);
			}
		}
		// The same table holds the three button views under their own ids, so those are skipped
		// before the cast; every other sticker is deselected, leaving at most this one selected.
		for (Integer stickerId : (Set<Integer>) activity.stickers.keySet()) {
			if (stickerId != activity.closeButtonId) {
				if (stickerId != activity.scaleButtonId) {
					if (stickerId != activity.flipButtonId) {
						TouchImageView sticker = (TouchImageView) hashtable.get(stickerId);
						if (sticker.getViewId() != this.viewId) {
							sticker.setmSelected(false);
						}
					}
				}
			}
		}
		invalidateControls();
	}

	// posa is {left, right, top, bottom} of the unrotated bounds. Its top-left, bottom-right and
	// top-right corners are turned by the current angle and scale about the image centre, giving
	// the close, scale and flip button positions in that order.
	private void layoutControls(float[] posa) {
		float[] posb = matrixHelper.rotatePoint(this.rotateDegrees,
				this.scaleFactor, posa[0], posa[2], this.posX + this.imageWidth / 2,
				this.posY + this.imageHeight / 2);
		float[] posc = matrixHelper.rotatePoint(this.rotateDegrees,
				this.scaleFactor, posa[1], posa[3], this.posX + this.imageWidth / 2,
				this.posY + this.imageHeight / 2);
		float[] posd = matrixHelper.rotatePoint(this.rotateDegrees,
				this.scaleFactor, posa[1], posa[2], this.posX + this.imageWidth / 2,
				this.posY + this.imageHeight / 2);
		updateControls(activity.stickers, posb, posc, posd);
	}

	// Returns the bounds in {left, right, top, bottom} order, not Rect order. Example: position
	// (150, 300), a 200x100 image and pad 10 give {140, 360, 290, 410}.
	private float[] computeBounds(float PosX, float PosY, float imgw,
			float imgh, float pad) {
		float[] posa = new float[] { PosX - pad, PosX + imgw + pad,
				PosY - pad, PosY + imgh + pad };
		return posa;
	}

	// Assigns an absolute angle to the sticker stored under id, under the same table and id
	// conditions as scaleChildView.
	private void rotateChildView(float degrees, Hashtable hashtable, int id) {
		if (hashtable.size() > 0) {
			if (3 < id) {
				TouchImageView touchImage = (TouchImageView) hashtable.get(id);
				touchImage.setRotateDegrees(degrees);
			}
		}
	}

	private void configureStrokePaint() {
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.strokePaint.setStrokeWidth(3.0f);
	}

	public void refreshImage() {
		if (imageHelper != null) {
			imageHelper.recycleBitmap(image);
		}
	}	

	// Moves the sticker and re-lays the buttons; the redraw comes from invalidateControls inside
	// updateControls.
	public void translateX(float dx) {
		this.posX += dx;
		float posx = posX;
		float posy = this.posY;
		float imgw = this.imageWidth;
		float imgh = this.imageHeight;
		float pad = imageHelper.defaultSize;
		float[] posa = computeBounds(posx, posy, imgw, imgh, pad);
		layoutControls(posa);
	}

	// Hides the three shared buttons without clearing selected, so the dashed outline keeps being
	// drawn.
	public void hideControls() {
		activity.closeButton.setVisibility(View.INVISIBLE);
		activity.scaleButton.setVisibility(View.INVISIBLE);
		activity.flipButton.setVisibility(View.INVISIBLE);
	}

	public void translateY(float dy) {
		this.posY += dy;
		float posx = posX;
		float posy = this.posY;
		float imgw = this.imageWidth;
		float imgh = this.imageHeight;
		float pad = imageHelper.defaultSize;
		float[] posa = computeBounds(posx, posy, imgw, imgh, pad);
		layoutControls(posa);
	}

	public void invalidateControls() {
		for (Integer stickerId : (Set<Integer>) activity.stickers.keySet()) {
			((View) activity.stickers.get(stickerId)).invalidate();
		}
	}

	// Toggles the horizontal mirror; the result only shows while mode is 1, since onDraw applies
	// the flip scale in that mode alone.
	public void flip() {
		flipX *= -1;
		flipY = 1;
		invalidate();
	}

	// Pivots are the image centre in local coordinates, matching onDraw, and the bitmap reference
	// is shared rather than copied; flipped is true when either factor is not 1.
	public DragHandle getAllParams() {
		DragHandle params = new DragHandle();
		params.posX = posX;
		params.posY = posY;
		params.rotation = rotateDegrees;
		params.rotatePivotX = imageWidth / 2.0f;
		params.rotatePivotY = imageHeight / 2.0f;
		params.scale = scaleFactor;
		params.scalePivotX = imageWidth / 2.0f;
		params.scalePivotY = imageHeight / 2.0f;
		params.flipped = flipX != 1 || flipY != 1;
		params.flipScaleX = flipX;
		params.flipScaleY = flipY;
		params.enabled = enabled;
		params.bitmap = image;
		params.mode = mode;
		return params;
	}

	public String getClassNameSd() {
		return "TouchView";
	}

	public BitmapPaint getPaint() {
		return imagePaint;
	}

	public String getRealPath() {
		return realPath;
	}

	public int getTextStyleIndex() {
		return textStyleIndex;
	}

	public int getViewId() {
		return viewId;
	}

	public int getmHeight() {
		return imageHeight;
	}

	public Bitmap getmImage() {
		return image;
	}

	public int getmImageHeight() {
		return imageHeight;
	}

	public int getmImageWidth() {
		return imageWidth;
	}

	public float getmPosX() {
		return posX;
	}

	public float getmPosY() {
		return posY;
	}

	public float getmPrePosX() {
		return prePosX;
	}

	public float getmPrePosY() {
		return prePosY;
	}

	public float getmRotateDegree() {
		return rotateDegrees;
	}

	public float getmScaleFactor() {
		return scaleFactor;
	}

	public int getmWidth() {
		return imageWidth;
	}

	// Canvas calls concatenate, so each point is mirrored first, then scaled, rotated and finally
	// translated to (posX, posY); flip, scale and rotation all pivot on the image centre.
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas pad) {
		super.onDraw(pad);
		pad.save();
		if (image != null) {
			pad.translate(posX, posY);
			pad.rotate(rotateDegrees, imageWidth / 2.0f, imageHeight / 2.0f);
			pad.scale(scaleFactor, scaleFactor, imageWidth / 2.0f,
					imageHeight / 2.0f);
			if (mode == 1) {
				pad.scale(flipX, flipY, imageWidth / 2.0f, imageHeight / 2.0f);
			}
			if (selected) {
				strokePaint.setColor(getResources().getColor(R.color.dash_color));
			} else {
				strokePaint.setColor(Color.TRANSPARENT);
			}
			if (lastScale != scaleFactor) {
				// keep the dashed border at a constant on-screen width, clamped to [1, 3]
				float lowerLimit = 3.0f / scaleFactor;
				float upperLimit = 3.0f;
				// Example: scale 0.5 gives 6, cut to 3; scale 2 gives 1.5; scale 5 gives 0.6,
				// raised to 1. The width is only recomputed when the scale has changed since the
				// last draw.
				float linewidth = lowerLimit > upperLimit ? upperLimit : lowerLimit;
				linewidth = linewidth < 1.0f ? 1.0f : linewidth;
				strokePaint.setStrokeWidth(linewidth);
				this.lastScale = this.scaleFactor;
			}
			// The outline is always drawn, transparent when not selected, and uses outerRect, so
			// it sits defaultSize outside the bitmap drawn next into imageRect.
			pad.drawRect(outerRect, strokePaint);
			pad.drawBitmap(image, null, imageRect, imagePaint);
			// strokePaint is shared with the dashed outline, so the dash effect and the outline's
			// width are put back after the solid border.
			if (this.showBorder) {
				float dashWidth = strokePaint.getStrokeWidth();
				strokePaint.setPathEffect(null);
				strokePaint.setColor(Color.WHITE);
				strokePaint.setStrokeWidth(5.0f);
				pad.drawRect(imageRect, strokePaint);
				strokePaint.setStrokeWidth(dashWidth);
				strokePaint.setPathEffect(dashEffect);
			}
			pad.restore();
			setDrawingCacheEnabled(true);
		}
	}

	// All three detectors see every event first, even those that later return early, so pinch,
	// two-finger rotate and double tap work alongside the manual hit-testing.
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		scaleDetector.onTouchEvent(event);
		this.rotateDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int pointerIndex;
		float x;
		float y;
		int buttonWidth = this.activity.closeButton.buttonWidth;
		// Hit boxes around each corner extend pad in every direction; a 40 px close button gives
		// pad 30 and a 60 px square box.
		float pad = 3.0f * buttonWidth / 4.0f;
		AppState appState = new AppState();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			touchDownX = event.getX();
			touchDownY = event.getY();
			activePointerId = event.getPointerId(0);
			// Maps the touch back through the inverse of the sticker's rotation and scale about
			// its centre, so it can be compared with the axis-aligned, unscaled bounds in posb.
			float[] posa = matrixHelper.rotatePoint(0.0f - rotateDegrees, 1.0f
					/ scaleFactor, this.touchDownX, this.touchDownY, this.posX
					+ this.imageWidth / 2, this.posY + this.imageHeight / 2);
			float posx = posX;
			float posy = posY;
			float imgw = imageWidth;
			float imgh = imageHeight;
			float pad2 = appState.defaultSize;
			float[] posb = computeBounds(posx, posy, imgw, imgh, pad2);

			// inside the image but off the corner buttons, or on the top-right flip button while active
			if (posa[0] >= posb[0] && posa[0] <= posb[1]
					&& posa[1] >= posb[2] && posa[1] <= posb[3]
					&& (posa[0] >= posb[0] + pad || posa[1] >= posb[2] + pad)
					&& (posa[0] <= posb[1] - pad || posa[1] <= posb[3] - pad)
					|| posa[0] > posb[1] - pad && posa[0] < posb[1] + pad
					&& this.active && posa[1] > posb[2] - pad && posa[1] < posb[2] + pad) {
				if (this.order < AppState.topStickerOrder) {
					AppState.topStickerOrder++;
					this.order = AppState.topStickerOrder;
				}

				// A second tap within 300 ms only reselects and returns, skipping flip and delete;
				// lastTapTime is not refreshed on this path, so the window stays anchored to the
				// earlier tap.
				if (SystemClock.elapsedRealtime() - lastTapTime < 300) {
					this.selected = true;
					this.activity.setActiveStickerId(viewId);
					layoutControls(posb);
					invalidate();
					invalidateControls();
					return true;
				}

				lastTapTime = SystemClock.elapsedRealtime();

				// The top-right corner inside the bounds also lands in this branch, so the flip or
				// text action is decided here, and only while the sticker was already active
				// before this touch and the flip button is visible.
				if (this.activity.stickers.size() >= 3
						&& activity.flipButton.getVisibility() == View.VISIBLE) {
					if (this.active && posa[0] > posb[1] - pad && posa[0] < posb[1] + pad
							&& posa[1] > posb[2] - pad && posa[1] < posb[2] + pad) {

						if (this.mode == 1) {
							flip();

						} else if (this.mode == 2) {
							AppState.textValue = this.text;
							activity.showTextDialog(this.textStyleIndex);
						}
					}
				}
				this.selected = true;
				this.active = true;
				this.activity.setActiveStickerId(viewId);
				this.activity.bringActiveStickerToFront();
				this.rotating = false;
				layoutControls(posb);
				ret = true;

			} else if (posa[0] > posb[0] - pad && posa[0] < posb[0] + pad
					&& posa[1] > posb[2] - pad && posa[1] < posb[2] + pad) {
				// top-left corner: close button
				if (SystemClock.elapsedRealtime() - lastTapTime < 300) {
					this.selected = true;
					this.activity.setActiveStickerId(viewId);
					layoutControls(posb);
					invalidate();
					invalidateControls();
					return true;
				}

				lastTapTime = SystemClock.elapsedRealtime();

				// Removes this sticker from both the layout and the table; updateControls skips
				// the three button ids in this same table, and once it is down to 3 entries the
				// tools are hidden.
				if (this.activity.stickers.size() >= 3
						&& activity.closeButton.getVisibility() == View.VISIBLE) {
					this.activity.canvasLayout.removeView((View) this.activity.stickers
							.get(viewId));
					this.activity.stickers.remove(viewId);
					this.rotating = false;
					if (this.activity.stickers.size() <= 3) {
						this.activity.setToolsVisible(false);
					}
					hideControls();
				}
				// Returning false on ACTION_DOWN means this view gets no further events of the
				// gesture, and the parent offers the touch to the next view beneath.
				ret = false;

			} else if (posa[0] > posb[1] - pad && posa[0] < posb[1] + pad
					&& posa[1] > posb[3] - pad && posa[1] < posb[3] + pad) {
				// bottom-right corner: scale and rotate button
				if (this.activity.stickers.size() >= 3
						&& activity.scaleButton.getVisibility() == View.VISIBLE) {
					this.selected = true;
					// rotating routes the following MOVE events to the scale and rotate code
					// instead of dragging.
					this.rotating = true;
					this.activity.setActiveStickerId(viewId);
					this.activity.bringActiveStickerToFront();
					layoutControls(posb);
					ret = true;

				}
			} else {
				this.selected = false;
				this.rotating = false;
				this.active = false;
				this.activity.setToolsVisible(false);
				this.hideControls();
				ret = false;

			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// Coordinates come from the tracked pointer, not index 0, so a second finger does not
			// move the sticker.
			pointerIndex = event.findPointerIndex(this.activePointerId);
			x = event.getX(pointerIndex);
			y = event.getY(pointerIndex);
			if (this.rotating) {
				float posx = posX;
				float posy = posY;
				float imgw = imageWidth;
				float imgh = imageHeight;
				float pad2 = appState.defaultSize;
				float[] posa = computeBounds(posx, posy, imgw, imgh, pad2);
				if (this.activity.stickers.size() >= 3) {
					// posa holds the unscaled, unrotated corner, so the ratio and angle below are
					// measured from the original handle position and then assigned as absolute
					// values, not added to the current ones. They go to the sticker the activity
					// marks active.
					float scale = matrixHelper.distanceRatio(this.posX
							+ this.imageWidth / 2, this.posY + this.imageHeight
							/ 2, posa[1], posa[3], x, y);
					if (scale != 1.0f) {
						cScale:
							{
								Hashtable hashtable = this.activity.stickers;
								int id = this.activity.getActiveStickerId();
								float f = scale;
								scaleChildView(f, hashtable, id);
							}
						this.savedScale = this.scaleFactor;
					}

					float degrees = matrixHelper.angleBetween(this.posX
							+ this.imageWidth / 2, this.posY + this.imageHeight
							/ 2, posa[1], posa[3], x, y);
					if (degrees != 0) {
						if (!matrixHelper.isAcuteAngle(this.posX, this.posX
								+ this.imageWidth / 2, this.posY + this.imageHeight
								/ 2, posa[1], posa[3], x, y)) {
							degrees = -degrees;
						}
						cRotate:
							{
								Hashtable hashtable = this.activity.stickers;
								int id = this.activity.getActiveStickerId();
								rotateChildView(degrees, hashtable, id);
							}

						// This view's own angle is also set, whether or not it is the active
						// sticker.
						setRotateDegrees(degrees);
					}
				}
			} else { 
				 // to move the sticker
				if (!scaleDetector.isInProgress()) {
					// Example: last point (100, 200) and finger at (110, 195) move the sticker by
					// (10, -5). The move is skipped during a pinch, but the reference point still
					// advances so the sticker does not jump when the pinch ends.
					float dx = x - this.touchDownX;
					float dy = y - this.touchDownY;
					this.posX += dx;
					this.posY += dy;
				}
				this.touchDownX = x;
				this.touchDownY = y;
				this.prePosX = this.posX;
				this.prePosY = this.posY;
			}
			this.selected = true;
			float posx = posX;
			float posy = posY;
			float imgw = imageWidth;
			float imgh = imageHeight;
			float pad2 = appState.defaultSize;
			float[] posa = computeBounds(posx, posy, imgw, imgh, pad2);
			
			this.layoutControls(posa);
			ret = false;
		}
			break;
		case MotionEvent.ACTION_UP: {
			// Selection is kept on up so the buttons stay shown; only the pointer and the rotate
			// mode are reset, while cancel below also drops the selection.
			this.setFocusable(false);
			this.activePointerId = MotionEvent.INVALID_POINTER_ID;
			this.rotating = false;
			ret = false;
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			this.rotating = false;
			this.activePointerId = MotionEvent.INVALID_POINTER_ID;
			this.selected = false;
			ret = false;
		}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			int pointerIndex1 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) 
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerId = event.getPointerId(pointerIndex1);

			// When the tracked finger lifts, tracking moves to the other of the first two pointers
			// (index 1 if index 0 lifted, else 0) and the reference point is reset to it, so the
			// drag continues without a jump.
			if (pointerId == this.activePointerId) {
				int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
				this.touchDownX = event.getX(newPointerIndex);
				this.touchDownY = event.getY(newPointerIndex);
				activePointerId = event.getPointerId(newPointerIndex);
			}
			ret = false;
		}
		}
		// Early returns in ACTION_DOWN skip these two calls, which is why those paths invalidate
		// on their own.
		invalidate();
		invalidateControls();
		return ret;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public void setRotateDegrees(float mDegree) {
		this.rotateDegrees = mDegree;
		invalidate();
	}

	public void setScale(float scale) {
		scaleFactor = scale;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextStyleIndex(int textStyleIndex) {
		this.textStyleIndex = textStyleIndex;
	}

	public void setViewId(int uid) {
		viewId = uid;
	}

	public void setViewRotation(float addDegrees) {
		this.rotateDegrees += addDegrees;
		float posx = posX;
		float posy = posY;
		float imgw = imageWidth;
		float imgh = imageHeight;
		float pad2 = imageHelper.defaultSize;
		float[] posa = computeBounds(posx, posy, imgw, imgh, pad2);
		layoutControls(posa);
	}

	// A step that would make the scale negative is ignored, e.g. 0.2 plus -0.3; reaching exactly 0
	// is allowed.
	public void setViewZoom(float addFactor) {
		if (scaleFactor + addFactor >= 0f) {
			scaleFactor += addFactor;
			float posx = posX;
			float posy = posY;
			float imgw = imageWidth;
			float imgh = imageHeight;
			float pad2 = imageHelper.defaultSize; 
			float[] posa = computeBounds(posx, posy, imgw, imgh, pad2);
			this.layoutControls(posa);
		}
	}

	// Only the bitmap changes: the size fields and the rects built at construction stay, so a
	// bitmap of another size is stretched into the old imageRect.
	public void setmImage(Bitmap image) {
		this.image = image;
		invalidate();
	}

	// Changes the size used for bounds and pivots, but not outerRect or imageRect.
	public void setmImageHeight(int mImageHeight) {
		this.imageHeight = mImageHeight;
	}

	public void setmImageWidth(int mImageWidth) {
		this.imageWidth = mImageWidth;
	}

	public void setmPosX(float PosX) {
		this.posX = PosX;
	}

	public void setmPosY(float PosY) {
		this.posY = PosY;
	}

	public void setmPrePosX(float mPrePosX) {
		this.prePosX = mPrePosX;
	}

	public void setmPrePosY(float mPrePosY) {
		this.prePosY = mPrePosY;
	}

	public void setmSelected(boolean selected) {
		this.selected = selected;
	}
}
