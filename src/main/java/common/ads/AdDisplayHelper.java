package common.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.sdk.nativead.loader.AdConfigProvider;
import com.ads.sdk.nativead.loader.LoadCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows the app's ads. An action that waits for an interstitial runs at once, as no interstitial is
 * served to this build; a banner is loaded through the ad SDK and handed to the callback when it
 * fills, and the callback's onFailed runs when it does not. A banner for a screen's own container
 * is put in it when it fills, and the container is hidden when it does not.
 */
public class AdDisplayHelper {
    public static void runWithAd(Activity activity, Runnable action) {
        action.run();
    }

    public static void show(Context context, AdConfigProvider.Config config, LoadCallback callback) {
        AdView banner = new AdView(context);
        banner.setAdUnitId(config.adUnitId);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onLoaded(banner);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onFailed();
            }
        });
        banner.loadAd(new AdRequest.Builder().build());
    }

    /** Loads a banner into the container; the size kind is the caller's, one banner size here. */
    public static void showBanner(Activity activity, FrameLayout container, int sizeKind, AdConfigProvider.Config config) {
        show(activity, config, new LoadCallback() {
            @Override
            public void onLoaded(Object ad) {
                container.removeAllViews();
                container.addView((View) ad);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed() {
                container.setVisibility(View.GONE);
            }
        });
    }
}
