package app.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small stored values: the identifier and version counter of its sticker pack, how many
 * times the user saved, and whether the footer scroll hint is still to be shown.
 */
public class IdentifierPrefs {
    static final String FILE = "identifier";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getIdentifier(Context context) {
        return prefs(context).getString("identifier", null);
    }

    public static void setIdentifier(Context context, String identifier) {
        prefs(context).edit().putString("identifier", identifier).apply();
    }

    public static int getCounter(Context context) {
        return prefs(context).getInt("counter", 0);
    }

    public static void setCounter(Context context, int counter) {
        prefs(context).edit().putInt("counter", counter).apply();
    }

    /** Counts one more save. */
    public static void record(Context context) {
        prefs(context).edit().putInt("saves", prefs(context).getInt("saves", 0) + 1).apply();
    }

    /** True the first time only: the footer shows that it scrolls once. */
    public static boolean shouldScrollFooter(Context context) {
        boolean first = prefs(context).getBoolean("footerHint", true);
        prefs(context).edit().putBoolean("footerHint", false).apply();
        return first;
    }
}
