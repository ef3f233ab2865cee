/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here. It holds only the members the
 * app calls, under their real names. No ad is ever filled or shown: every load ends as "no fill".
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
