package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK entry point (the real SDK is not served here). No ad is
 * ever filled; initialize has nothing to start.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
