/*
 * Draws three bitmaps stacked vertically, with the middle one stretched or squashed by ratio about
 * its own centre, and the top and bottom shifted so they stay touching it. onDraw previews the
 * result using the inherited position and scale, and getFinalBitmap renders it at 1:1 into a new
 * bitmap and then recycles the sources.
 */
package com.syvinia.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.syvinia.fotokam.AppState;

public class TripleBitmapView extends MovableImageView {

	public int topHeight;
	public int middleHeight;
	public final int compactTopBitmapsID = 1234;
	public final int compactBottomBitmapsID = 5678;
	private Bitmap topBitmap;
	private Bitmap middleBitmap;
	private Bitmap bottomBitmap;
	private float ratio = 1.0f;
	/**
	 * A negative value overlaps neighbouring layers slightly to hide seams; onDraw sets it to -1
	 * when ratio is 1 and to -2 otherwise.
	 */
	public float gapOffset = -2.f;

	public TripleBitmapView(Context context) {
		super(context);
	}

	private void drawLayers(Canvas canvas) {
		canvas.translate(posX, posY);
		canvas.scale(scaleFactor, scaleFactor, width/ 2.f, height / 2.f);

		// The top layer moves by half the middle's height change. With a middle of 200 and ratio
		// 1.5, it is drawn at y -50, ending where the stretched middle begins.
		canvas.drawBitmap(topBitmap, 0, ((middleBitmap.getHeight() * (1 - ratio)/2)), paint);

		canvas.save();
		// The vertical pivot is the middle's centre, so stretching grows up and down equally. save
		// and restore confine the stretch to the middle layer.
		canvas.scale(1f, ratio, topBitmap.getWidth() / 2.f, topBitmap.getHeight() + middleBitmap.getHeight() / 2.f);	
		canvas.drawBitmap(middleBitmap, 0, topBitmap.getHeight() + gapOffset, paint);
		canvas.restore();

		// The bottom layer is pushed down by the same half-change; with a middle of 200 and ratio
		// 1.5, that is top height plus 250, plus twice gapOffset.
		canvas.drawBitmap(bottomBitmap, 0, topBitmap.getHeight() + middleBitmap.getHeight() + ((middleBitmap.getHeight() * (ratio - 1) )/2) + gapOffset*2, paint);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setBitmaps(Bitmap top,
			Bitmap middle,
			Bitmap bottom) {		
		setTopBitmap(top);
		setMiddleBitmap(middle);
		setBottomBitmap(bottom);

		invalidate();
	}

	public void recycleBitmaps() {
		AppState appState = new AppState();
		appState.recycleBitmap(topBitmap);
		appState.recycleBitmap(middleBitmap);
		appState.recycleBitmap(bottomBitmap);
		paint = null;
	}

	public Bitmap getBottomBitmap() {
		return bottomBitmap;
	}

	public Bitmap getFinalBitmap() {
		posX = 0;
		// posY cancels the top layer's negative offset so that the export starts at row 0.
		posY = (middleBitmap.getHeight() * (ratio - 1)/2) + gapOffset/2;
		scaleFactor = 1f;

		// Example height: top 100, middle 200, bottom 100, ratio 1.5 and gapOffset -2 give
		// 100+100+300-4-1 = 495.
		final Bitmap result = Bitmap.createBitmap(topBitmap.getWidth(),
				(int) (topBitmap.getHeight() + bottomBitmap.getHeight() + middleBitmap.getHeight() * ratio + gapOffset*2 -1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);

		drawLayers(canvas);
		// After this call the three source bitmaps have been passed to recycleBitmap and paint is
		// null, so the view holds nothing more to draw.
		recycleBitmaps();

		return result;
	}

	public Bitmap getMiddleBitmap() {
		return middleBitmap;
	}

	public float getRatio() {
		return ratio;
	}

	public Bitmap getTopBitmap() {
		return topBitmap;
	}

	@Override 
	public void onDraw(Canvas canvas) {
		// This override replaces the parent's single-bitmap drawing and draws nothing until all
		// three layers are set.
		if(topBitmap != null && middleBitmap != null && bottomBitmap != null) {
			gapOffset = -2;
			if(ratio == 1) {
				gapOffset = -1;
			}
			drawLayers(canvas);
		}
		this.setDrawingCacheEnabled(true);
	}

	public void setBottomBitmap(Bitmap bottomBitmap) {
		this.bottomBitmap = bottomBitmap;
	}

	public void setMiddleBitmap(Bitmap middleBitmap) {
		this.middleBitmap = middleBitmap;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		invalidate();		
		System.gc();
	}

	public void setTopBitmap(Bitmap topBitmap) {
		this.topBitmap = topBitmap;
	}

}
