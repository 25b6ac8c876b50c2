/*
 * Stand-in for the Google Mobile Ads request (play-services-ads, which Maven Central does not serve). It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
