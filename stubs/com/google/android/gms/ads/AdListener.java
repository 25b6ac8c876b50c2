/*
 * Stand-in for the Google Mobile Ads listener (play-services-ads, which Maven Central does not serve).
 * The stand-in ads never call it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
