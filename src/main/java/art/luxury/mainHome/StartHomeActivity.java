/*
 * Home screen activity that sends each photo result to an editor chosen by its request code.
 * Lifecycle callbacks are forwarded to a HomeOptionsActivity that onCreate builds around this
 * activity. Camera results (codes 500–599) are read from a fixed temporary file and opened at
 * once. Gallery results (100–199) go to the ImagePicker, whose listener opens the editor when the
 * image is ready, using pendingRequestCode to choose the editor and rotation for the orientation.
 */
package art.luxury.mainHome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import app.ui.BaseActivity;
import app.util.BitmapUtils2;
import app.ui.HomeOptionsActivity;
import base.app.util.FileUtils;
import app.util.AppHelper;

import app.util.Dimens;

import lib.core.kit.module.media.image.picker.ImagePicker;

import java.io.File;
import java.io.IOException;

public class StartHomeActivity extends BaseActivity {

    /**
     * The hooks in this class are empty; the HomeOptionsActivity assigned in onCreate supplies
     * their behavior.
     */
    public StartHomeActivity delegate;

    /**
     * EXIF orientation of the latest image, passed on to the editor.
     */
    public int rotation = 0;

    /**
     * Request code of the last gallery result. It is kept because onImagePicked receives no code;
     * it stays -1 until the first gallery result.
     */
    public int pendingRequestCode = -1;

    public AppHelper helper;

    public ImagePicker imagePicker;


    public void onCreateHook(Bundle savedInstanceState) {

    }

    public void onNewIntentHook(Intent intent) {

    }

    public boolean onOptionsItemHook(MenuItem item) {
        return false;
    }

    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate sees every result, cancelled ones included, before the RESULT_OK check.
        delegate.onActivityResultHook(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        // A new picker is made if the field is null, so the gallery branch always has one to hand
        // the result to.
        if (imagePicker == null) {
            initImagePicker();
        }

        // For camera captures the photo is read from the temporary file, not from data.
        if (requestCode >= 500 && requestCode < 600) {
            File dstFile;
            if (Build.VERSION.SDK_INT >= 24) {
                dstFile = BitmapUtils2.resolveFile("tmppic141218.jpg", this, "", "");
            } else {
                dstFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            final Uri destination = BitmapUtils2.getUriForFile(this, dstFile, true);
            int rotateDegree = 0;
            // If reading the orientation fails, the image opens with rotation 0.
            try {
                rotateDegree = BitmapUtils2.getExifOrientation(dstFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Codes in 500–599 other than 509–511 open nothing; for example, 511 opens the cut
            // editor with -6.
            switch (requestCode) {
                case 509:
                    openFrameEditor(this, destination.getPath(), rotateDegree, false, false);
                    break;
                case 510:
                    openCutEditor(this, destination.getPath(), rotateDegree, -3);
                    break;
                case 511:
                    openCutEditor(this, destination.getPath(), rotateDegree, -6);
                    break;
            }
        } else if (requestCode >= 100 && requestCode < 200) { // a picked photo goes to an editor
            if (data != null && data.getData() != null) {
                String newImgPath = FileUtils.getPath(this, data.getData());
                try {
                    rotation = BitmapUtils2.getExifOrientation(newImgPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Saved before handleResult so the listener can route by it.
            pendingRequestCode = requestCode;
            // The orientation read above is overwritten when onImagePicked reads it again from the
            // picker's path.
            imagePicker.handleResult(data, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dimens.init(this);
        helper = new AppHelper(this);
        initImagePicker();
        // The delegate is itself a StartHomeActivity built with this activity, so the hook calls
        // below reach its overrides.
        delegate = new HomeOptionsActivity(this);
        delegate.onCreateHook(savedInstanceState);
        delegate.handleEditMoreIntent(this.getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntentHook(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate's answer is returned as it is, and the base implementation is not
        // consulted.
        return delegate.onOptionsItemHook(item);
    }

    /**
     * Each call builds a new picker and listener, replacing any earlier ones.
     */
    public void initImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setListener(new ImagePicker.Listener() {

            @Override
            public void onImagePicked() {
                // The orientation is read from the picked picture's copy, which every Uri has.
                try {
                    rotation = BitmapUtils2.getExifOrientation(imagePicker.imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 103 and 106 open the cut editor with -3 and -6, 101 and 105 open the frame
                // editor with one flag set each, and 104 opens the slim-body editor. Any other
                // code, -1 included, opens the frame editor with both flags false.
                if (pendingRequestCode == 103) {
                    openCutEditor(StartHomeActivity.this, imagePicker.imagePath, rotation, -3);
                } else if (pendingRequestCode == 106) {
                    openCutEditor(StartHomeActivity.this, imagePicker.imagePath, rotation, -6);
                } else if (pendingRequestCode == 101) {
                    openFrameEditor(StartHomeActivity.this, imagePicker.imagePath, rotation, true, false);
                } else if (pendingRequestCode == 105) {
                    openFrameEditor(StartHomeActivity.this, imagePicker.imagePath, rotation, false, true);
                } else if (pendingRequestCode == 104) {
                    openSlimBodyEditor(StartHomeActivity.this, imagePicker.imagePath, rotation);
                } else {
                    openFrameEditor(StartHomeActivity.this, imagePicker.imagePath, rotation, false, false);
                }
            }

            @Override
            public void onLoadingStart() {
                // Progress is shown through the AppHelper made in onCreate.
                StartHomeActivity.this.helper.showProgress();
            }

            @Override
            public void onLoadingEnd() {
                helper.hideProgress();
            }
        });
    }


}
