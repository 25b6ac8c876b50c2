package com.syvinia.shapewonder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

import com.syvinia.fotokam.AppState;
import com.syvinia.graphics.BitmapPaint;

/**
 * Draws mBitmap centered and scaled in its parent. In preview mode it is shown through a 960x960
 * square filled with the tiled shader set by setBackgroundTile.
 */
public class ShaderView extends View {

	private AppState helper;
	private BitmapShader bitmapShader ;
	private Bitmap mBitmap;
	private BitmapPaint mPaint;
	private float mPosX;
	private float mPosY;
	private int mWidth;
	private int mHeight;
	private float mScaleFactor = 1.f;

	@SuppressLint("NewApi")
	public ShaderView(Context context) {
		super(context);
		bitmapShader = null;
		setFocusable(true);
		setFocusableInTouchMode(true);
		initPaints();
	}

	private void initPaints() {
		helper = new AppState();
		mPaint = new BitmapPaint();
	}

	public void recycleBitmap() {
		helper.recycleBitmap(mBitmap);
	}

	/**
	 * mBitmap must be set first. Example: bg 1080x1920 and a 960x960 bitmap give scaleX = 1.125
	 * and scaleY = (1920 - 2*barHeight)/960; the smaller one is used.
	 */
	public void fitToSize(int bgWidth, int bgHeight, boolean landscape) {
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
		// Taking the smaller scale makes the whole bitmap fit both the width and the reduced
		// height.
		if(!landscape){
			mPosX = (bgWidth - mWidth)/2.0f;
			mPosY = (bgHeight - AppState.barHeight*2 - mHeight)/2.0f;
			float scaleX = ((float) bgWidth) / mWidth ;
			float scaleY = ((float) (bgHeight-AppState.barHeight*2)) / mHeight ;		
			mScaleFactor = scaleX<scaleY ? scaleX : scaleY;			
		}
		else
		{
			// In landscape the shorter side is taken as height and the longer as width, so portrait
			// and landscape give the same result. Only the height sets the scale.
			float fh = Math.min(bgWidth, bgHeight);
			float fw = Math.max(bgWidth, bgHeight);
			float scaleY = (fh-AppState.barHeight*2.0f) / mHeight ;
			mScaleFactor = scaleY;
			mPosX = (fw - mWidth)/2;
			mPosY = (fh-AppState.barHeight*2.0f - mHeight)/2;
		}	
	}
	
	/**
	 * Outside preview mode this returns mBitmap itself, not a new bitmap.
	 */
	public Bitmap getBackgroundShaderedBitmap(){
		Bitmap shaderedBitmap;
		if (!AppState.isPreviewMode) {
			shaderedBitmap = mBitmap;
		} else {
			shaderedBitmap = Bitmap.createBitmap(960,
					960, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(shaderedBitmap);
			// The square is filled with mPaint's shader, so setBackgroundTile must have been called.
			c.drawRect(0, 0, 960, 960,
					mPaint);
			BitmapPaint maskedImagePaint = new BitmapPaint();
			maskedImagePaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_IN));
			c.drawBitmap(shaderedBitmap, 0, 0, mPaint);
			// DST_IN keeps the shader pixels only where mBitmap has alpha.
			c.drawBitmap(mBitmap, 0, 0, maskedImagePaint);
			maskedImagePaint.setXfermode(null);
		}
		return shaderedBitmap;
	}

	public BitmapShader getBitmapShader() {
		return bitmapShader;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public int getmHeight() {
		return mHeight;
	}

	public float getmPosX() {
		return mPosX;
	}

	public float getmPosY() {
		return mPosY;
	}

	public float getmScaleFactor() {
		return mScaleFactor;
	}

	public int getmWidth() {
		return mWidth;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Translate comes first, so the scale pivot is the bitmap center in the translated space.
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScaleFactor, mScaleFactor, mWidth/2, mHeight/2);
		if (!AppState.isPreviewMode) {
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		} else {
			// A new 960x960 bitmap is allocated on every preview frame.
			Bitmap myBitmap = Bitmap.createBitmap(960,
					960, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(myBitmap);
			c.drawRect(0, 0, 960, 960,
					mPaint);
			BitmapPaint maskedImagePaint = new BitmapPaint();
			maskedImagePaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_IN));
			c.drawBitmap(myBitmap, 0, 0, mPaint);
			c.drawBitmap(mBitmap, 0, 0, maskedImagePaint);
			maskedImagePaint.setXfermode(null);
			canvas.drawBitmap(myBitmap, 0, 0, new BitmapPaint());
		}
		setDrawingCacheEnabled(true);
	}


	public void setBitmapShader(BitmapShader bitmapShader) {
		this.bitmapShader = bitmapShader;
	}

	public void setBackgroundTile(Bitmap bitmap){

		// REPEAT in both directions tiles the bitmap across the whole 960x960 square.
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);

		mPaint.setStrokeWidth(bitmap.getWidth());
		mPaint.setShader(bitmapShader);
		
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public void setmScaleFactor(float mScaleFactor) {
		this.mScaleFactor = mScaleFactor;
	}

}
