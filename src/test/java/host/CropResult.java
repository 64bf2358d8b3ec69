/*
 * Holds what a tool last passed to its CropCallback so a test can check it; done stays null until
 * onDone is called.
 */
package host;

import android.graphics.Bitmap;

import app.crop.ui.CropCallback;

/**
 * Keeps what a tool hands back through CropCallback.
 */
public class CropResult implements CropCallback {
    public Bitmap bitmap;
    public Boolean done;

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onDone(boolean stickerCreated) {
        done = stickerCreated;
    }
}
