/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here. It holds only the members the
 * app calls, under their real names. No ad is ever filled or shown: every load ends as "no fill".
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** "No fill" (code 3), the way the SDK ends a load it has no ad for. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN);
    }
}
