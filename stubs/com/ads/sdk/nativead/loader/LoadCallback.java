package com.ads.sdk.nativead.loader;

/**
 * Stand-in for the native-ad loader SDK (not served here): told what an ad load gave, a banner or a
 * native ad, or that it failed.
 */
public abstract class LoadCallback {
    public abstract void onLoaded(Object ad);

    public abstract void onFailed();
}
