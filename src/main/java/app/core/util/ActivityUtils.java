package app.core.util;

import android.app.Activity;

/**
 * What an editor leaves behind when its work is discarded.
 */
public class ActivityUtils {
    /** The cut-out that the cut-out editor hands to the frame editor through a private file. */
    static final String CUT_OUT_FILE = "tmp191119";

    /** Deletes the cut-out file, so that no discarded cut-out is read again. */
    public static void onExit(Activity activity) {
        activity.deleteFile(CUT_OUT_FILE);
    }
}
