/*
 * Checks storage permissions before gallery picks and camera captures. When they are missing, it
 * keeps the pending request in a static slot and asks the system under a matching request code.
 * BaseActivity.onRequestPermissionsResult passes the answer to onPermissionResult, which grants
 * that slot's request only when every result passes and then clears the slot.
 * requestGalleryPermission fills slot 9 and requestCameraPermission fills slot 12, while code 0
 * calls the activity's storage hook and has no slot. Each slot holds one request, so a second
 * request with the same code replaces the first before the answer arrives.
 */
package app.ui;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

public final class PermissionHelper {
    // permission callbacks
    public static GrantableRequest pendingCallback1;
    public static GrantableRequest pendingCallback2;
    public static GrantableRequest pendingCallback3;
    public static GrantableRequest pendingCallback4;
    public static GrantableRequest pendingCallback5;
    public static GrantableRequest pendingCallback6;
    public static GrantableRequest pendingCallback7;
    public static GrantableRequest pendingCallback8;
    public static GrantableRequest pendingCallback9;
    public static GrantableRequest pendingCallback10;
    public static GrantableRequest pendingCallback11;
    public static GrantableRequest pendingCallback12;
    /**
     * Both reading and writing external storage must be granted before an image is picked.
     */
    public static final String[] galleryPermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The camera path checks the same two storage permissions; only its request code 12 separates
     * its answers from the gallery's.
     */
    public static final String[] cameraPermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * If both permissions are held, the pick starts at once. Otherwise slot 9 keeps the request
     * and the system dialog opens under code 9, so the pick waits for onPermissionResult.
     */
    public static void requestGalleryPermission(BaseActivity baseActivity, int pickRequestCode,
                                                Activity activity) {
        if (PermissionUtils.hasSelfPermissions(baseActivity, galleryPermissions)) {
            baseActivity.pickImage(pickRequestCode, activity);
        } else {
            pendingCallback9 = new GalleryPermissionRequest(baseActivity, pickRequestCode, activity);
            ActivityCompat.requestPermissions(baseActivity, galleryPermissions, 9);
        }
    }

    /**
     * PermissionUtils.verifyPermissions needs every entry in grantResults to be granted, and an
     * empty array counts as not granted. Codes with no case fall through and do nothing.
     */
    public static void onPermissionResult(BaseActivity baseActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback1 != null) {
                        pendingCallback1.grant();
                    }
                }
                // The slot is cleared after every answer, so a denied request is dropped and a
                // later tap must create a new one.
                pendingCallback1 = null;
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback2 != null) {
                        pendingCallback2.grant();
                    }
                }
                pendingCallback2 = null;
                break;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback3 != null) {
                        pendingCallback3.grant();
                    }
                }
                pendingCallback3 = null;
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback4 != null) {
                        pendingCallback4.grant();
                    }
                }
                pendingCallback4 = null;
                break;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback5 != null) {
                        pendingCallback5.grant();
                    }
                }
                pendingCallback5 = null;
                break;
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback6 != null) {
                        pendingCallback6.grant();
                    }
                }
                pendingCallback6 = null;
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback7 != null) {
                        pendingCallback7.grant();
                    }
                }
                pendingCallback7 = null;
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback8 != null) {
                        pendingCallback8.grant();
                    }
                }
                pendingCallback8 = null;
                break;
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback9 != null) {
                        pendingCallback9.grant();
                    }
                }
                pendingCallback9 = null;
                break;
            case 10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback10 != null) {
                        pendingCallback10.grant();
                    }
                }
                pendingCallback10 = null;
                break;
            case 11:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback11 != null) {
                        pendingCallback11.grant();
                    }
                }
                pendingCallback11 = null;
                break;
            case 12:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback12 != null) {
                        pendingCallback12.grant();
                    }
                }
                pendingCallback12 = null;
                break;
            // Code 0 has no pending slot. When granted, it calls the activity's
            // onStoragePermissionGranted hook directly.
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    baseActivity.onStoragePermissionGranted();
                }
                break;
        }
    }

    public static String[] getCameraPermissions() {
        return cameraPermissions;
    }

    /**
     * @param context the host
     */
    public static void requestCameraPermission(BaseActivity activity,
                                               int captureRequestCode,
                                               Activity context) {

        // Same flow as the gallery path, with slot and request code 12 and captureImage as the
        // action once granted.
        if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.captureImage(captureRequestCode, context);
        } else {
            pendingCallback12 = new CameraPermissionRequest(activity, captureRequestCode, context);
            ActivityCompat.requestPermissions(activity, cameraPermissions, 12);
        }
    }

    public static String[] getGalleryPermissions() {
        return galleryPermissions;
    }

    /**
     * Pending gallery request that can ask for the permissions again or proceed.
     */
    public static final class GalleryPermissionRequest implements GrantableRequest {
        /**
         * The activity is held weakly while the request waits in a static slot. Each callback
         * first checks for null and does nothing if the activity is gone.
         */
        public final WeakReference<BaseActivity> activityRef;
        public final int pickRequestCode;
        public final Activity context;

        public GalleryPermissionRequest(BaseActivity baseActivity,
                                        int pickRequestCode,
                                        Activity context) {
            this.activityRef = new WeakReference<>(baseActivity);
            this.pickRequestCode = pickRequestCode;
            this.context = context;
        }

        @Override
        public void proceed() {
            BaseActivity baseActivity = activityRef.get();
            if (baseActivity == null) {
                return;
            }
            // Asks again under code 9, so the answer returns to the case that reads this slot.
            ActivityCompat.requestPermissions(baseActivity, getGalleryPermissions(), 9);
        }

        @Override
        public void grant() {
            BaseActivity baseActivity = activityRef.get();
            if (baseActivity == null) {
                return;
            }

            // Runs the pick that was first requested, with the saved request code and launching
            // activity.
            baseActivity.pickImage(pickRequestCode, context);
        }

        /**
         * Nothing happens on cancel; only onPermissionResult clears the slot.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * Pending camera request that can ask for the permissions again or proceed.
     */
    public static final class CameraPermissionRequest implements GrantableRequest {
        public final WeakReference<BaseActivity> activityRef;
        public final int captureRequestCode;
        public final Activity context;

        public CameraPermissionRequest(BaseActivity baseActivity,
                                       int captureRequestCode,
                                       Activity context) {
            this.activityRef = new WeakReference<>(baseActivity);
            this.captureRequestCode = captureRequestCode;
            this.context = context;
        }

        @Override
        public void proceed() {
            BaseActivity baseActivity = activityRef.get();
            if (baseActivity == null) {
                return;
            }
            // Asks again under code 12, matching the slot that holds this request.
            ActivityCompat.requestPermissions(baseActivity, getCameraPermissions(), 12);
        }

        @Override
        public void grant() {
            BaseActivity baseActivity = activityRef.get();
            if (baseActivity == null) {
                return;
            }
            // Starts the capture that was waiting for permission, with the saved request code and
            // activity.
            baseActivity.captureImage(captureRequestCode, context);
        }

        @Override
        public void cancel() {
        }
    }
}
