/*
 * The task reads and replaces state shared with the owner: photoViews, photoPositions,
 * progressDialog and isBusy. The background step fills photoViews with one TransformableImageView
 * per decodable path. The UI-thread finish then refreshes the screen, closes the dialog and clears
 * isBusy.
 */
package com.syvinia.fotokam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.Hashtable;
import java.util.Set;

/**
 * Rebuilds the photo views from owner.photoPositions off the UI thread. A blocking progress dialog
 * is shown meanwhile.
 */
class PhotoViewsUpdateTask extends AsyncTask<PhotoAction, Void, Void> {
	final GridEditActivity owner;		
	PhotoAction operation; 
	
	PhotoViewsUpdateTask(GridEditActivity owner){
		this.owner = owner;
	}
	
	protected Void updatePhotoViews(PhotoAction... params) {
		// Only the first argument is read. FIRST_ADD starts a fresh table, CHANGE_FRAME returns at
		// once leaving photoViews as is, and other actions clear the existing table.
		operation = params[0];
		if (operation == PhotoAction.FIRST_ADD)
			owner.photoViews = new Hashtable<Integer, TransformableImageView>(1);
		else if (operation == PhotoAction.CHANGE_FRAME)
			return null;
		
		if (owner.photoViews != null && owner.photoPositions != null) {
			owner.photoViews.clear();
			// The total photo count, not the key, is passed to every decodeSampled call.
			int targetSize = owner.photoPositions.size();
			Set<Integer> photoKeys = owner.photoPositions.keySet();
			String path;
			for(Integer key: photoKeys) {					
				path = owner.photoPositions.get(key);
				Bitmap bitmap = owner.decodeSampled(targetSize, path);
				// Failed decodes are skipped, so photoViews can end up with fewer keys than
				// photoPositions.
				if (bitmap != null)
				{					
					TransformableImageView photoView = new TransformableImageView(owner, key);
					photoView.setStyle(owner);
					photoView.setImageBitmap(bitmap);
					owner.photoViews.put(key, photoView);
				}
			}
		}
		return null;
	}
	
	protected void finishUpdate(Void result){
    	super.onPostExecute(result);
    	// onPostExecute runs on the UI thread, where runOnUiThread runs the refresh immediately,
    	// so views are rebuilt before the dialog closes.
    	owner.runOnUiThread(new UiRefreshRunnable(this));    	
    	if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
    		owner.progressDialog.dismiss();
    	}	
    	// isBusy is cleared even for CHANGE_FRAME, which did no background work.
    	owner.isBusy = false;
	}
		
	@Override
	protected Void doInBackground(PhotoAction... params) {
		return updatePhotoViews(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		finishUpdate(result);
	}
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
		owner.progressDialog = new FontProgressDialog(owner, owner.noteworthyFont);
		owner.progressDialog.setIndeterminate(true);
		owner.progressDialog.setCancelable(false);		
		owner.progressDialog.setMessage(owner.getString(R.string.please_wait));
		owner.progressDialog.show();
	}
}
