/*
 * Builds a square picture-in-picture view for Main and then fits the main photo inside it.
 * onPreExecute masks photoView and shows progress. doInBackground runs prepareFrameView, which
 * crops a 756x756 bitmap from photoView into a new pipView zoomed like the sticker view.
 * onPostExecute hands the result to showFrame, which adds pipView to canvasLayout if absent,
 * resizes and unmasks photoView, places the pip from frameInfo and finally clears
 * mainActivity.isBusy.
 */
package com.syvinia.fotokam;

import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.syvinia.graphics.DragHandle;

class FrameLoadTask extends AsyncTask {
	
	final Main mainActivity;
	private final DragHandle frameInfo;
	/**
	 * Stays 1 when Main has no stickerView, so both the pip zoom and the square size in showFrame
	 * use the unzoomed 756.
	 */
	private float scale = 1;
	
	FrameLoadTask(Main mainActivity, DragHandle frameInfo) {
		this.mainActivity = mainActivity;
		this.frameInfo = frameInfo;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mainActivity.photoView.setMask(true);
		mainActivity.showProgress(false);
	}
	
	protected Void prepareFrameView(Void... params) {
		if(mainActivity.stickerView != null) {
			scale = mainActivity.stickerView.getmScaleFactor();
		}
		mainActivity.pipView = new ImageCanvasView(mainActivity);
		// showFrame looks up this id in canvasLayout to avoid adding the view a second time.
		mainActivity.pipView.setId(91011);
		mainActivity.currentBitmap = mainActivity.photoView.createCroppedBitmap(756.0F, 756.0F);
		mainActivity.pipView.setBlurBitmap(mainActivity.currentBitmap);
		mainActivity.pipView.setBitmapSize(756.0F, 756.0F);
		mainActivity.pipView.setmScaleFactor(scale);
		mainActivity.pipView.centerInView(mainActivity.displayMetrics.widthPixels, mainActivity.displayMetrics.heightPixels, mainActivity.landscapeMode);
		return null;
	}
	
	protected void showFrame(Void result) {
		super.onPostExecute(result);
		if(mainActivity.canvasLayout.findViewById(91011) == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(params != null && mainActivity.pipView != null) {
				mainActivity.pipView.setLayoutParams(params);
				mainActivity.canvasLayout.addView(mainActivity.pipView);
			}
		}
		if(mainActivity.photoView != null) {
			// The photo is fitted into a square slightly smaller than the scaled pip; with scale 1
			// the square is 732px.
			int size = (int)(756.0F*scale) - 24;
			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(size, size);
			frameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			float widthScale = (float)size/mainActivity.photoView.getmWidth();
			float heightScale = (float)size/mainActivity.photoView.getmHeight();
			// The smaller ratio wins so both sides fit. For example, a 1464x732 photo in a 732
			// square gives widthScale 0.5 and heightScale 1.0, and 0.5 is used.
			if(heightScale < widthScale)	{
				mainActivity.photoView.setmScaleFactor(heightScale);
			}
			else {
				mainActivity.photoView.setmScaleFactor(widthScale);
			}
			mainActivity.photoView.autoPositionEnabled = true;
			mainActivity.photoView.rotated = false;
			mainActivity.photoView.setLayoutParams(frameParams);
			mainActivity.photoView.requestLayout();
			mainActivity.photoView.setMask(false);
			mainActivity.photoView.invalidate();
		}
		mainActivity.placePipView(frameInfo);
		mainActivity.dismissProgressDialog();
		// Cleared last, after the pip is placed and progress dismissed, so a new request cannot
		// start while this one is still applying views.
		mainActivity.isBusy = false;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// execute() on the raw task passes an Object[], which cannot be cast to Void[].
		return prepareFrameView();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showFrame((Void)result);
	}
}
