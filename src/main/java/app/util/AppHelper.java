package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Shows a progress dialog over an activity while work runs, and keeps the app's int settings.
 */
public class AppHelper {
    private final Activity activity;
    private ProgressDialog progress;
    private boolean cancelable;

    public AppHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(luxury.art.sticker.maker.whatsApp.R.string.please_wait));
            progress.setCancelable(cancelable);
        }
        if (!activity.isFinishing()) {
            progress.show();
        }
    }

    /** Whether the back key closes the progress dialog; it does not unless this is set. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public static void saveIntPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
