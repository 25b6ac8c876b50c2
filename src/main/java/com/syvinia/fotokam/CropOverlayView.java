package com.syvinia.fotokam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.collage.TileRect;

/**
 * Draws the assigned TileRect as a dashed outline, moved by offsetX/offsetY and scaled by scale.
 * Nothing is drawn until setMyRect gives a rect whose path is non-null.
 */
public class CropOverlayView extends View {
	private BitmapPaint paint;
	private TileRect rect;
	private float scale = 1.0f, offsetX, offsetY;
	private int pivotX, pivotY;

	public CropOverlayView(Context context) {
		super(context);
		paint = new BitmapPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.dash_color));
		DashPathEffect DASH = new DashPathEffect(new float[] {5f, 5f}, 0);
		paint.setPathEffect(DASH);
		paint.setStrokeWidth(3);
	}

	// Centers the outline in the available area and scales it to fit, leaving room for the margin bars.
	public void fitToBounds(int maxWidth, int maxHeight, int cols, int rows, int padding, boolean isPortrait, float offset) {
		// The outline must fit both ways, so scale is the smaller of width per column and height
		// per row. Twice AppState.barHeight is taken off the long side. Example: 1080x1920,
		// cols 3, rows 4, barHeight 100 gives scaleX 360, scaleY (1920-200)/4 = 430, scale
		// 360.
		if (!isPortrait) {
			offsetX = (Math.min(maxWidth, maxHeight) - (offset * cols)) / 2f;
			offsetY = (Math.max(maxWidth, maxHeight) - (offset * rows) - (AppState.barHeight * 2)) / 2f;
			float scaleX = Math.min(maxWidth, maxHeight) / ((float) cols);
			float scaleY = (Math.max(maxWidth, maxHeight) - (AppState.barHeight * 2)) / ((float) rows);
			scale = scaleX < scaleY ? scaleX : scaleY;
		} else {
			// Here scale comes from the short side and rows only, so cols never limit it.
			offsetX = (Math.max(maxWidth, maxHeight) - (offset * cols)) / 2f;
			offsetY = (Math.min(maxWidth, maxHeight) - (offset * rows) - (AppState.barHeight * 2.0f)) / 2f;
			scale = (Math.min(maxWidth, maxHeight) - (AppState.barHeight * 2.0f)) / ((float) rows);
		}
		// A zero pivot makes onDraw scale about the translated origin.
		pivotX = 0;
		pivotY = 0;
	}

	/**
	 * Scales a square of side AppState.collageSize to fit. The pivot becomes that side, and onDraw
	 * halves it, so scaling is about the square's centre.
	 */
	public void fitToSquare(int maxWidth, int maxHeight, int padding, boolean isLandscape) {
		if (!isLandscape) {
			scale = maxWidth / ((float) AppState.collageSize);
			offsetX = (maxWidth - AppState.collageSize) / 2f;
			offsetY = (maxHeight - AppState.collageSize - (AppState.barHeight * 2)) / 2f;
		} else {
			scale = (Math.min(maxWidth, maxHeight) - (AppState.barHeight * 2.0f)) / ((float) AppState.collageSize);
			offsetX = (Math.max(maxWidth, maxHeight) - AppState.collageSize) / 2f;
			offsetY = (Math.min(maxWidth, maxHeight) - AppState.collageSize - (AppState.barHeight * 2.0f)) / 2f;
		}
		pivotX = AppState.collageSize;
		pivotY = AppState.collageSize;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rect != null && paint != null) {
			Path path = rect.getPath(0, false);
			if (path != null) {
				// The translate comes first, so the offsets are in unscaled screen pixels. The
				// scale then acts about the pivot in translated coordinates.
				canvas.translate(offsetX, offsetY);
				canvas.scale(scale, scale, pivotX / 2.0f, pivotY / 2.0f);
				canvas.drawPath(path, paint);
			}
		}
		this.setDrawingCacheEnabled(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMyRect(TileRect rect) {
		this.rect = rect;
	}
}
