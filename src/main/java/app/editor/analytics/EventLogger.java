package app.editor.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the app's events (tools opened, photos saved) on the device: each event is logged, and
 * flush adds the counts so far to the stored ones.
 */
public class EventLogger {
    static final String FILE = "events";
    private static final Map<String, Integer> pending = new HashMap<>();
    private static Context appContext;

    public static synchronized void logEvent(Context context, String event) {
        appContext = context.getApplicationContext();
        Log.i("EventLogger", event);
        pending.merge(event, 1, Integer::sum);
    }

    public static synchronized void flush() {
        if (appContext == null || pending.isEmpty()) {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Integer> event : pending.entrySet()) {
            editor.putInt(event.getKey(), prefs.getInt(event.getKey(), 0) + event.getValue());
        }
        editor.apply();
        pending.clear();
    }
}
