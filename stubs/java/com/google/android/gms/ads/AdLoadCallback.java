/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here. It holds only the members the
 * app calls, under their real names. No ad is ever filled or shown: every load ends as "no fill".
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
