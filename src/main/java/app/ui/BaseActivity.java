/*
 * Shared actions for activities: a privacy-policy dialog, gallery and camera launches, editor
 * launches with their intent extras, an ad-fragment host for home screens, and a double back press
 * to exit. Actions that need permissions run inside AdDisplayHelper.runWithAd and then go to
 * PermissionHelper. If storage permissions are held, PermissionHelper acts at once; if not, it
 * stores a pending request and asks the system. onRequestPermissionsResult hands the answer back
 * to PermissionHelper, whose pending request then calls pickImage or captureImage on this
 * activity. Editors are started with string-keyed extras, so the keys written here are what the
 * started activities receive.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.GalleryActivity;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.mainHome.StartHomeActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdFragmentBase;
import app.download.FragmentLookup;
import app.effects.ui.ChildFragment;
import app.session.SessionState;
import app.util.BitmapUtils2;

import common.ads.AdDisplayHelper;

import java.io.File;
import java.io.IOException;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * Base activity with shared navigation and permission helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later. While it is true,
     * the next back press closes the activity.
     */
    public boolean exitPending = false;

    /**
     * Static, so any Activity can call it; the Activity only supplies the layout inflater and
     * dialog context. When offline, only a toast is shown and no dialog is built.
     */
    public static void showPrivacyPolicy(Activity context) {
        boolean isConnected = BitmapUtils2.isConnected(context);
        if (!isConnected) {
            Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = context.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.policy_view, null, false);
            WebView webView = dialogLayout.findViewById(R.id.webview);
            // JavaScript is turned on before loadUrl, so it already applies when the policy page
            // loads inside the dialog.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://policy.example/Privacy.html");

            builder.setView(dialogLayout);
            // The negative button has a null listener, so it only dismisses the dialog; the
            // agreement is not recorded anywhere.
            builder.setNegativeButton("Agree", null);

            builder.show();
        }
    }

    /**
     * The gallery activity is started inside the runWithAd callback, so it opens only when
     * AdDisplayHelper runs that callback.
     */
    public void openGallery(Activity context) {
        AdDisplayHelper.runWithAd(context, () -> {
            Intent intent = new Intent(context,
                    GalleryActivity.class
            );
            context.startActivity(intent);
        });
    }

    /**
     * Takes a BaseActivity because PermissionHelper later calls pickImage on it. requestCode is
     * passed through unchanged to the image chooser, and the result comes back with it.
     */
    public void requestGalleryAccess(int requestCode, BaseActivity activity) {
        AdDisplayHelper.runWithAd(activity, () -> PermissionHelper.requestGalleryPermission(activity, requestCode, activity));
    }

    /**
     * A chooser over ACTION_GET_CONTENT accepts any image type, and the pick returns to the
     * caller's activity result with requestCode. If no app can handle the intent, the
     * ActivityNotFoundException becomes a toast instead of a crash.
     */
    public void pickImage(int requestCode, Activity context) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            context.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void openSlimBodyEditor(Activity activity, String path, int orientationImage) {
        Intent intent = new Intent(activity, SlimBodyActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientationImage);
        intent.putExtra("HairColor", true);
        activity.startActivity(intent);
    }

    public void requestCameraAccess(int requestCode, BaseActivity activity) {
        AdDisplayHelper.runWithAd(activity, () -> PermissionHelper.requestCameraPermission(activity, requestCode, activity));
    }

    /**
     * The capture always writes to the same fixed file name, so each new photo replaces the
     * previous one.
     */
    public void captureImage(int requestCode, Activity activity) {
        try {
            final String TMP_IMG_FILENAME = "tmppic141218.jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final File file;
            // From Android N on, the intent grants read permission on the passed URI and the file
            // is resolved through BitmapUtils2. Older versions place the file directly in the
            // external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                file = BitmapUtils2.resolveFile(TMP_IMG_FILENAME, activity, "", "");
            } else {
                file = new File(Environment.getExternalStorageDirectory(), TMP_IMG_FILENAME);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    BitmapUtils2.getUriForFile(activity, file, false));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera", Toast.LENGTH_LONG).show();
        }
    }

    public void openCutEditor(Activity activity, String path, int orientationImage, int from) {
        Intent intent = new Intent(activity, CutActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientationImage);
        intent.putExtra("shop", false);
        activity.startActivity(intent);
    }

    public void openFrameEditor(Activity activity, String path, int orientationImage, boolean shop, boolean isSaveSticker) {
        // The size cap is computed by BitmapUtils2 with this activity as context, not the passed
        // activity, and is sent as MAX_SIZE.
        int maxSize = BitmapUtils2.getMaxSize(this, 1, 1500F);
        Intent intent = new Intent(activity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", orientationImage);
        // isSaveSticker wins. selectedSticker is only sent otherwise, with the default overlay key
        // when SessionState.overlayItems is set.
        if (isSaveSticker) {
            intent.putExtra("openOverlay", true);
        } else if (SessionState.overlayItems != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }
        // typeItem is set only for shop launches. When shop is false, the flag is still sent
        // explicitly as false.
        if (shop) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", "sticker");
        } else {
            intent.putExtra("shop", false);
        }
        // selectedFrameType is fixed at -2 on every launch from here.
        intent.putExtra("selectedFrameType", -2);
        activity.startActivity(intent);
    }

    /**
     * Acts only when the intent has editMore set to true. The saved imagePath then reopens in the
     * cut editor with from -6 and its EXIF orientation. If reading the orientation throws
     * IOException, the stack trace is printed and no editor opens.
     */
    public void handleEditMoreIntent(Intent intent, Activity activity) {
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            try {
                openCutEditor(activity, imagePath, BitmapUtils2.getExifOrientation(imagePath), -6);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the fixed camera request code 511, so the capture result comes back under 511.
     */
    public void requestCameraAccessDefault(BaseActivity activity) {
        requestCameraAccess(511, activity);
    }

    /**
     * Uses the fixed gallery request code 106, so the pick result comes back under 106.
     */
    public void requestGalleryAccessDefault(StartHomeActivity homeActivity) {
        requestGalleryAccess(106, homeActivity);
    }

    /**
     * When online, the ad container is shown, the fallback view is hidden and the container
     * content is replaced with the fragment. When offline, the reverse happens and no fragment is
     * added. fallbackViewId -1 means there is no fallback view.
     */
    public void showHomeFragment(AdFragmentBase adFragment, boolean isCallLoadFailed, int cornerRadius, int containerId, int fallbackViewId, StartHomeActivity activity) {
        View adContainer = activity.findViewById(containerId);
        View fallbackView = null;
        if (fallbackViewId != -1) {
            fallbackView = activity.findViewById(fallbackViewId);
        }
        boolean isConnected = BitmapUtils2.isConnected(activity);
        if (isConnected) {
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (fallbackView != null) {
                fallbackView.setVisibility(View.GONE);
            }
            // When isCallLoadFailed is true, the fragment runs its load-failed path before it is
            // attached.
            if (isCallLoadFailed) {
                adFragment.onAdLoadFailed();
            }
            // Only a positive radius is applied; 0 or less leaves the fragment's own corners.
            if (cornerRadius > 0) {
                adFragment.setCornerRadius(cornerRadius);
            }
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, adFragment, null);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, in which case the change can be lost on restore.
            transaction.commitAllowingStateLoss();
        } else {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            if (fallbackView != null) {
                fallbackView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A child fragment that can handle back takes the press first, so the exit toast and exit
        // flag are not touched while it does.
        ChildFragment fragment = FragmentLookup.findChildFragment(this);
        if (fragment != null && fragment.canHandleBack()) {
            fragment.handleBackPress();
        } else if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();

            // Example: a press at t=0 shows the toast, and a second press before t=2000 ms exits.
            // After 2000 ms the flag resets, and the next press shows the toast again.
            new Handler().postDelayed(() -> exitPending = false, 2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework's own handling, the result goes to PermissionHelper, which runs the
        // pending request that matches requestCode.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Empty hook that PermissionHelper calls when request code 0 is granted; subclasses override
     * it to act.
     */
    public void onStoragePermissionGranted() {
    }

    /**
     * Builds the store link from this app's package name and shares it as plain text through a
     * chooser. The View parameter matches the signature of an XML onClick handler.
     */
    public void shareApp(View view) {
        String storeLink = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        String text = "Link app: " + storeLink;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }
}
