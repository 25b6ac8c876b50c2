/*
 * Destroys the given AdView once the dialog this listener is registered on is dismissed, skipping
 * a null ad view; the Main reference is only stored.
 */
package com.syvinia.fotokam;

import android.content.DialogInterface;

import com.google.android.gms.ads.AdView;

class AdDismissListener implements DialogInterface.OnDismissListener {

	final Main mainActivity;
	
	private final AdView adView;

	AdDismissListener(Main mainActivity, AdView adView) {
		this.mainActivity = mainActivity;
		this.adView = adView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(adView != null) {
			adView.destroy();
		}
	}
}
