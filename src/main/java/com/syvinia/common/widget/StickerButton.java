package com.syvinia.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * An icon (close, scale, flip) drawn at a position over the stickers. It takes no touches: the sticker view under it
 * does the hit-testing.
 */
public class StickerButton extends View {
	public int buttonWidth, buttonHeight;
	private Bitmap bitmap;
	private float posX, posY;

	public StickerButton(Context context, Bitmap bitmap) {
		super(context);
		setBitmap(bitmap);
	}

	public void setmPosX(float x) {
		posX = x;
		invalidate();
	}

	public void setmPosY(float y) {
		posY = y;
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		buttonWidth = bitmap.getWidth();
		buttonHeight = bitmap.getHeight();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, posX, posY, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
