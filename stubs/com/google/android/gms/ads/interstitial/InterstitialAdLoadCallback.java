// Stand-in for Google Mobile Ads' interstitial load callback, which no registry here serves.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

	public void onAdLoaded( InterstitialAd interstitialAd ) {
	}
}
