package app.core.util;

import android.content.Context;

/**
 * Whether the user bought the ad-free app. No purchase can be made in this build, so only a stored
 * purchase, which nothing in the app writes, would say so.
 */
public class AdChecker {
    static final String FILE = "purchase";
    static final String AD_FREE = "ad_free";

    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(AD_FREE, false);
    }
}
