/*
 * Fetches the owner's base bitmap off the UI thread, with the owner's progress dialog up
 * meanwhile. AsyncTask calls onPreExecute to show the dialog, then doInBackground to fetch, then
 * onPostExecute, which hides the dialog and passes the bitmap to showCollageBitmap.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class CollageSaveTask extends AsyncTask<Void, Void, Bitmap> {

	final GridEditActivity owner;
	
	CollageSaveTask(GridEditActivity owner){
		this.owner = owner;
	}
	
	protected Bitmap loadBitmap(Void... params) {
		return owner.getBaseBitmap();
	}
	
	protected void applyBitmap(Bitmap resultBitmap){
		owner.hideProgressDialog();
		owner.showCollageBitmap(resultBitmap);
	}
		
	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		applyBitmap(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.showProgressDialog();
	}
}
