package lib.core.kit.module.media.image.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lib.common.async.task.base.BackgroundTask;

/**
 * Takes the image that a picker activity returned: copies it off the main thread into a file of
 * the app's, whose path is then imagePath, and tells the listener when it starts, ends and is ready.
 */
public class ImagePicker {
    public interface Listener {
        void onImagePicked();

        void onLoadingStart();

        void onLoadingEnd();
    }

    static final String FILE_NAME = "picked_image";

    private final Context context;
    private Listener listener;
    public String imagePath;

    public ImagePicker(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Copies the image the result points at; a result without one is ignored. */
    public void handleResult(Intent data, int requestCode) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        new BackgroundTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                listener.onLoadingStart();
            }

            @Override
            protected String doInBackground(Void... params) {
                File file = new File(context.getCacheDir(), FILE_NAME + requestCode);
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                listener.onLoadingEnd();
                if (path != null) {
                    imagePath = path;
                    listener.onImagePicked();
                }
            }
        }.execute();
    }
}
