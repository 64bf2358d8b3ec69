package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The body editor's files: its history steps in the app's private storage, and the saved picture.
 */
public class ImageFileManager {

    public interface ImageUpdateListener {
        void onBitmapLoaded(Bitmap bitmap, int oldId, int newId);
    }

    /**
     * Decodes the private file off the main thread and hands it to the listener on the main thread;
     * the bitmap is null when the file is missing or cannot be decoded.
     */
    public static void loadStep(int oldId, int newId, String fileName, Context context, ImageUpdateListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = context.openFileInput(fileName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap loaded = bitmap;
            main.post(() -> listener.onBitmapLoaded(loaded, oldId, newId));
        }).start();
    }

    /**
     * Writes the bitmap as a PNG into the directory under external storage and returns its path, or
     * null when it cannot be written.
     */
    public static String saveToGallery(Bitmap bitmap, String directory) {
        String path = Environment.getExternalStorageDirectory().toString() + directory
                + System.currentTimeMillis() + ".png";
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
