package base.app.init;

import android.content.Context;

/**
 * Starts the app's start-up work that needs a Context. Today that is the default preferences file,
 * read once here so that the first screen does not wait on the disk for it.
 */
public class Initializer {
    private final Context context;

    public Initializer(Context context) {
        this.context = context;
    }

    public void start() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
