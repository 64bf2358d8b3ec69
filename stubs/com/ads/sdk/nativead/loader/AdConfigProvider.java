package com.ads.sdk.nativead.loader;

import android.content.Context;

/**
 * Stand-in for the native-ad loader SDK (not served here): the ad settings of the app, here just
 * the ad unit, named after the app.
 */
public class AdConfigProvider {
    public static class Config {
        public final String adUnitId;

        Config(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    private static final AdConfigProvider instance = new AdConfigProvider();

    public static AdConfigProvider getInstance() {
        return instance;
    }

    public Config getConfig(Context context) {
        return new Config(context.getPackageName());
    }
}
