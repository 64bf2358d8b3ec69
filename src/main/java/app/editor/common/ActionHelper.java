package app.editor.common;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import art.luxury.activity.FrameEditorActivity;
import permissions.dispatcher.PermissionRequest;

/**
 * Saves the frame editor's photo once it may write to storage: at once when it may, else after the
 * user allows it, with the editor's rationale first when the system asks for one.
 */
public final class ActionHelper {
    static final int REQUEST_SAVE = 3;
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The save waiting for the user's answer; a new one replaces it. */
    static PermissionRequest pendingSave;
    static int saveAction;

    public static void save(FrameEditorActivity activity, int action) {
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.onSaveClicked(action);
            return;
        }
        pendingSave = new PermissionRequest() {
            @Override
            public void proceed() {
                ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_SAVE);
            }

            @Override
            public void cancel() {
                pendingSave = null;
            }
        };
        saveAction = action;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE[0])) {
            activity.showPermissionRationale(pendingSave);
        } else {
            pendingSave.proceed();
        }
    }

    /** Saves when the user allowed the request that save made; any other answer drops it. */
    public static void onRequestPermissionsResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_SAVE || pendingSave == null) {
            return;
        }
        pendingSave = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.onSaveClicked(saveAction);
        }
    }
}
