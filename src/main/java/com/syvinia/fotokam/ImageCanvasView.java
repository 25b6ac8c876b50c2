/*
 * Paints an offscreen bitmap at an offset and scale, holding a blurred copy of an image with one
 * shape cut to transparency. setBlurBitmap prepares the blurred layer, setBitmapSize allocates the
 * bitmap and its Canvas, and fitToView or centerInView place it. drawShape then redraws the blur
 * and clears a circle, rectangle or polygon. setBitmapSize must run before drawShape, since
 * drawShape draws through the Canvas it creates.
 */
package com.syvinia.fotokam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.image.ColorMatrixFactory;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.ImageEffects;

public class ImageCanvasView extends View {
	private Bitmap bitmap;
	private Bitmap blurBitmap;
	private BitmapPaint paint;
	private Canvas canvas;
	private float scaleFactor = 1;
	private float offsetX;
	private float offsetY;
	private AppState bitmapHelper;
	private BitmapPaint clearPaint;
	private BitmapPaint blurPaint;
	private int width;
	private int height;

	@SuppressLint("NewApi")
	public ImageCanvasView(Context context) {
		super(context);
		setFocusable(true);
        setFocusableInTouchMode(true);
        init();
	}

	public void setmBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getmBitmap() {
		return bitmap;
	}

	public int getmHeight() {
		return height;
	}

	public float getmPosX() {
		return offsetX;
	}

	public float getmPosY() {
		return offsetY;
	}

	public float getmScaleFactor() {
		return scaleFactor;
	}

	public int getmWidth() {
		return width;
	}
	
	public void setmScaleFactor(float factor) {
		scaleFactor = factor;
	}
	
	private void init() {
		ColorMatrixFactory cmf = new ColorMatrixFactory();	
		bitmapHelper = new AppState();
		
		// Create an empty paint for clearing the area
		clearPaint = new BitmapPaint();
		// CLEAR mode makes every pixel the shape covers fully transparent rather than painting a
		// color over it.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
		paint = new BitmapPaint();
		blurPaint = new BitmapPaint();
		// Create color filters for Blur mask
        blurPaint.setColorFilter(new ColorMatrixColorFilter(cmf.saturate(25)));
	}

	/**
	 * Passes the main bitmap and then, through updateBlurBitmap, the blurred one to
	 * AppState.recycleBitmap; neither field is reset afterwards.
	 */
	public void updateBitmap(){
		bitmapHelper.recycleBitmap(bitmap);
		updateBlurBitmap();
	}

	public void setBlurBitmap(Bitmap bitmap) {
		this.blurBitmap = (new ImageEffects()).stackBlur(bitmap, 16);
	}

	public void setBitmapSize(float width, float height){
		// Float sizes are truncated to ints, and width and height are read back from the new
		// bitmap so they match it exactly.
		bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	public void fitToView(int screenWidth, int screenHeight, boolean landscape) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		// Portrait fits both axes into the screen minus two bars; landscape uses the shorter side
		// for height, the longer for width, and scales by height alone.
		if (!landscape) {
			// Offsets use the unscaled size because onDraw scales about the bitmap's center; a
			// 400-wide bitmap on a 1080 screen gets offsetX 340, so its center sits at 540 at any
			// scale.
			offsetX = (screenWidth - width) / 2.0f;
			offsetY = (screenHeight - 2 * AppState.barHeight - height) / 2.0f;
			
			float scaleFactorX 	= (float)screenWidth 	/ (float) width;
			float scaleFactorY 	= (float)(screenHeight-2*AppState.barHeight)	/ (float) height;
			// Takes the smaller factor so the whole bitmap fits. Example: a 540×960 bitmap on a
			// 1080×1920 screen gives scaleX 2. scaleY is (1920 − 2·AppState.barHeight)/960,
			// which is smaller whenever that value is positive, so height decides.
			scaleFactor			= scaleFactorX < scaleFactorY ? scaleFactorX : scaleFactorY;
		} else {
			scaleFactor 	= (Math.min(screenWidth, screenHeight) - 2.0f * AppState.barHeight) / (float) height;
			
			offsetX			=  (Math.max(screenWidth, screenHeight) - width)  / 2.0f;
			offsetY			=  (Math.min(screenWidth, screenHeight) - 2.0f * AppState.barHeight - height) / 2.0f;
		}
	}

	public void centerInView(int screenWidth, int screenHeight, boolean landscape) {
		if (!landscape) {
			offsetX = (screenWidth - width) / 2.0f;			
			offsetY = (screenHeight - 2 * AppState.barHeight - height) / 2.0f;			
		} else {
			offsetX = (Math.max(screenWidth, screenHeight) - width) / 2.0f;
			offsetY = (Math.min(screenWidth, screenHeight) - 2.0f * AppState.barHeight - height) / 2.0f;
		}
	}
	
	public void drawShape(DragHandle dragHandle) {
		// Each call starts from transparent and repaints the whole blur layer before cutting one
		// shape, so earlier shapes do not pile up.
		bitmap.eraseColor(Color.TRANSPARENT);		
		canvas.drawBitmap(blurBitmap, 0, 0, blurPaint);
		
		// shapeType 0 cuts a circle, 1 a rectangle and 2 a polygon from pathData; any other value
		// leaves the blur uncut.
		switch(dragHandle.shapeType){
			case 0:
			canvas.drawCircle(dragHandle.centerX, dragHandle.centerY,
					dragHandle.radius, clearPaint);
			break;
		
			case 2:
			Path path = new Path();
			// Tokens from index 2 up to, but not including, the last are integer points written as
			// XxY; "a_b_10x20_30x40_c" yields (10,20) and (30,40). With fewer than four tokens no
			// points are read.
			String [] points = dragHandle.pathData.split("_");
			String [] offsets;
			int xfirst = 0;
			int yfirst = 0;
			int xlast = 0;
			int ylast = 0;
			
			for(int i=2; i<points.length-1; i++) {
				offsets = points[i].split("x");
				xlast = Integer.parseInt(offsets[0]);
				ylast = Integer.parseInt(offsets[1]);
				
				if(i == 2) {
					xfirst = xlast;
					yfirst = ylast;
					path.moveTo(xfirst, yfirst);
				}
				else {
					path.lineTo(xlast, ylast);
				}
			}
			// Joins back to the first point; the path is filled, so the enclosed polygon is
			// cleared.
			path.lineTo(xfirst, yfirst);
			
			canvas.drawPath(path, clearPaint);
			break;
		
			case 1:
			canvas.drawRect(dragHandle.rectLeft,
					dragHandle.rectTop,
					dragHandle.rectRight,
					dragHandle.rectBottom,
					clearPaint);
			break;
		
			default:
			break;
		}		
		invalidate();
	}

	public void updateBlurBitmap(){
		bitmapHelper.recycleBitmap(blurBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
			// Translate first, then scale about the unscaled bitmap's center, so the image grows
			// around that center rather than its corner.
			canvas.translate(offsetX, offsetY);
			canvas.scale(scaleFactor, scaleFactor, width/2, height/2);
			
			canvas.drawBitmap(bitmap, 0, 0, paint);
		
		setDrawingCacheEnabled(true);
	}
}
