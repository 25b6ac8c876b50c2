/*
 * Stand-in for the Google Mobile Ads full-screen ad (play-services-ads, which Maven Central does not serve).
 * There is no ad service: nothing is loaded or shown, and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest request) {
	}
}
