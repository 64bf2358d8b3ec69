package base.app.config;

import android.content.Context;

import java.io.File;

/**
 * Start-up work that runs off the main thread: makes the app's working folders under its files
 * directory (backgrounds, stickers, frames), so the editors and downloads find them in place.
 */
public class StartupLoader {
    static final String[] FOLDERS = {"bg", "s", "f"};

    public static void load(Context context) {
        for (String folder : FOLDERS) {
            new File(context.getFilesDir(), folder).mkdirs();
        }
    }
}
