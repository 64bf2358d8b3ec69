package app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows a progress dialog over an activity while work runs.
 */
public class AppHelper {
    private final Activity activity;
    private ProgressDialog progress;

    public AppHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(luxury.art.sticker.maker.whatsApp.R.string.please_wait));
            progress.setCancelable(false);
        }
        if (!activity.isFinishing()) {
            progress.show();
        }
    }

    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
