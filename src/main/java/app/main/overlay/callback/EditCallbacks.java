package app.main.overlay.callback;

import android.graphics.Bitmap;

/**
 * How an editing tool hands back its work.
 */
public interface EditCallbacks {
    interface ResultListener {
        void onResult(Bitmap bitmap);

        void onClose(boolean changed);
    }
}
