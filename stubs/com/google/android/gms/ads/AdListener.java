package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): told how an ad load ended.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
