/*
 * Shows progress, calls loadSampledBitmaps(1) on a worker thread, then positions the activity's
 * controls and closes the dialog; positioning waits until the load has finished.
 */
package com.syvinia.fotokam;

import android.os.AsyncTask;

class RunInBackgroundTask extends AsyncTask<Void, Void, Void> {
	final Main activity;

	RunInBackgroundTask(Main activity) {
		this.activity = activity;
	}

	protected Void runInBackground(Void... params) {
		activity.loadSampledBitmaps(1);
		return null;
	}

	protected void finishLoading(Void result) {
		super.onPostExecute(result);

		activity.positionControls();
		activity.dismissProgressDialog();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishLoading(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(false);
	}
}
