package app.crop.ui;

import android.graphics.Bitmap;

/**
 * Callback to send back cropping resut.
 */
public interface CropCallback {
    void onBitmapReady(Bitmap bitmap);

    void onDone(boolean stickerCreated);
}
