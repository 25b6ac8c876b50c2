/*
 * Renders a collage frame into a private square bitmap of side AppState.collageSize: a repeating
 * border bitmap or plain white, with the tile outlines from a RectArray on top. It then draws that
 * bitmap onto the view after translating by posX/posY and scaling about the square's centre.
 * layoutFrame sets that placement from the view size. Nothing is drawn until setRectArray supplies
 * the outlines.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.lib.graphics.RectArray;

/**
 * Draws the frame into an offscreen square bitmap with side AppState.collageSize, then positions and
 * scales it onto the view.
 */
@SuppressLint("ViewConstructor")
public class FrameView extends View {
	private float posX, posY;
	private float scaleFactor = 1.f;
	private RectArray rectArray;
	private Bitmap borderBitmap = null;
	private BitmapPaint paint = new BitmapPaint();
	private Bitmap frameBitmap;
	private Canvas frameCanvas;
	private AppState drawHelper = new AppState();

	public FrameView(Context context) {
		super(context);

		// Allocated once at construction, so a later change to AppState.collageSize doesn't resize
		// it.
		frameBitmap = Bitmap.createBitmap(AppState.collageSize,
				AppState.collageSize, Bitmap.Config.ARGB_8888);
		frameCanvas = new Canvas(frameBitmap);
	}

	/**
	 * Hands the offscreen bitmap to drawHelper.recycleBitmap; onDraw checks isRecycled before
	 * drawing that bitmap.
	 */
	public void updateFrame() {
		if (drawHelper != null)
			drawHelper.recycleBitmap(frameBitmap);
	}

	/**
	 * Non-square scales to the width and centers horizontally; square scales the shorter side
	 * minus twice barHeight. E.g. width 1080 with a 540 side gives scaleFactor 2 and posX
	 * 270.
	 */
	public void layoutFrame(int width, int height, int border,
			boolean toSquareLayout) {
		if (!toSquareLayout) {
			scaleFactor = (float) width / (float) AppState.collageSize;
			posX = (width - AppState.collageSize) / 2.0f;
			posY = (height - AppState.collageSize - AppState.barHeight * 2) / 2.0f;
		} else {
			// Example for the square case: width 720, height 1280, barHeight 60 and collageSize
			// 600 give scaleFactor (720 − 120) / 600 = 1.0, posX (1280 − 600) / 2 = 340 and posY
			// (720 − 600 − 120) / 2 = 0.
			scaleFactor = (float) (Math.min( width, height)- AppState.barHeight * 2.0f)/ (float) AppState.collageSize;
			posX = (Math.max(width, height) - AppState.collageSize) / 2.0f;
			posY = (Math
					.min(width, height)
					- AppState.collageSize
					- AppState.barHeight * 2.0f) / 2.0f;
		}
	}

	/**
	 * Covers the whole collage square with the tiled border or white before the outlines go on
	 * top; rectArray must already be set.
	 */
	public void drawFrame(Canvas canvas) {
		if (borderBitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(getResources(), borderBitmap);
			bd.setBounds(0, 0, AppState.collageSize, AppState.collageSize);
			bd.setTileModeX(Shader.TileMode.REPEAT);
			bd.setTileModeY(Shader.TileMode.REPEAT);
			bd.draw(canvas);
		} else
			canvas.drawColor(Color.WHITE);

		rectArray.draw(canvas, false);
	}

	public Bitmap getFrameBitmap() {
		return this.frameBitmap;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public float getmPosX() {
		return posX;
	}

	public float getmPosY() {
		return posY;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed, so this view never takes part in a gesture.
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (rectArray != null) {
			// The frame is redrawn into the offscreen canvas on every onDraw before that bitmap is
			// copied to the screen.
			drawFrame(frameCanvas);

			canvas.translate(posX, posY);
			// The pivot is the square's centre in the translated coordinates, so the frame grows
			// or shrinks around its centre rather than its top-left corner.
			canvas.scale(scaleFactor, scaleFactor, AppState.collageSize / 2.0f,
					AppState.collageSize / 2.0f);

			if (frameBitmap != null && !frameBitmap.isRecycled())
				canvas.drawBitmap(frameBitmap, 0.0f, 0.0f, paint);

			setDrawingCacheEnabled(true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public void setBorderBitmap(Bitmap border) {
		borderBitmap = border;
	}

	public void setRectArray(RectArray rectArray) {
		this.rectArray = rectArray;
	}
}
