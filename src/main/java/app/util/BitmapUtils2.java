package app.util;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The app's shared helpers for views and bitmaps.
 */
public class BitmapUtils2 {
    /** Colours a tab bar: plain labels, the selected one and its indicator in the accent colour. */
    public static void styleTabs(TabLayout tabLayout, Context context) {
        int normal = ContextCompat.getColor(context, R.color.main_title_text);
        int selected = ContextCompat.getColor(context, R.color.red_main);
        tabLayout.setTabTextColors(normal, selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }

    /** Colours a slider's track and thumb in the accent colour. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_main));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /** Converts dp to pixels on the context's screen. */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Converts dp to whole pixels on the context's screen. */
    public static int toPixels(Context context, float dp) {
        return Math.round(dpToPx(dp, context));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A file of the app's: name in the folder dirPath (an absolute path, or one under the app's
     * files folder; empty for the app's own external files folder), and in its sub-folder when one is
     * given. The folders are made when missing.
     */
    public static File resolveFile(String name, Context context, String dirPath, String subDir) {
        File dir;
        if (isNullOrEmpty(dirPath)) {
            File external = context.getExternalFilesDir(null);
            dir = external != null ? external : context.getFilesDir();
        } else {
            dir = dirPath.startsWith("/") ? new File(dirPath) : new File(context.getFilesDir(), dirPath);
        }
        if (!isNullOrEmpty(subDir)) {
            dir = new File(dir, subDir);
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * The file's URI: a file:// one when asFileUri is set, for the app's own use; otherwise a
     * content:// one from the app's file provider, which another app (the camera) can be given.
     */
    public static Uri getUriForFile(Context context, File file, boolean asFileUri) {
        if (asFileUri) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** The rotation in degrees that the photo's EXIF orientation asks for; a photo without a file can't be read. */
    public static int getExifOrientation(String path) throws IOException {
        if (path == null) {
            throw new FileNotFoundException("the photo has no file");
        }
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The longest side, at most maxSize, that a square ARGB bitmap may have so that bitmapCount of
     * them fit in an eighth of the app's memory.
     */
    public static int getMaxSize(Context context, int bitmapCount, float maxSize) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long bytes = manager.getMemoryClass() * 1024L * 1024L / 8 / Math.max(1, bitmapCount);
        return (int) Math.min(maxSize, Math.sqrt(bytes / 4.0));
    }

    /** Opens the link in whatever app views it. */
    public static void openLink(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Opens the store page of the app with the given package. */
    public static void openPackage(String packageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openLink("https://play.google.com/store/apps/details?id=" + packageName, activity);
        }
    }

    /** "written / total" in readable units, such as "1.2 MB / 3.4 MB". */
    public static String formatProgress(long written, long total) {
        return readableSize(written) + " / " + readableSize(total);
    }

    static String readableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The folder name under the app's files folder (such as "/s/" for downloaded stickers). */
    public static File getDirectory(Context context, String folder, String name) {
        return new File(context.getFilesDir(), folder + name);
    }

    /** Whether a downloaded folder holds a sticker pack: any folder but a hidden one. */
    public static boolean isStickerFolder(String name) {
        return !isNullOrEmpty(name) && !name.startsWith(".");
    }

    /** The file's extension in lower case, without the dot; empty when it has none. */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The largest blur radius of a sticker, which a slider's 100 stands for. */
    static final float MAX_BLUR_RADIUS = 25f;

    /** A blur slider's position (0 to 100) for a sticker's blur radius. */
    public static int blurToProgress(int radius) {
        return Math.round(radius * 100 / MAX_BLUR_RADIUS);
    }

    /** The sticker blur radius that a blur slider's position (0 to 100) stands for. */
    public static float progressToBlurRadius(int progress) {
        return progress * MAX_BLUR_RADIUS / 100;
    }

    /** Moves the file into the folder, keeping its name. */
    public static boolean moveFile(File file, String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        return file.renameTo(new File(dir, file.getName()));
    }

    /** Deletes the folder and everything in it. */
    public static void deleteFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Frees the bitmap's pixels; a null or freed bitmap is left alone. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The direction from (cx, cy) to (x, y) in degrees, clockwise on screen from the right. */
    public static float angleBetween(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * A photo of the device's gallery by its MediaStore id, turned by its orientation in degrees,
     * its longer side at most maxSize, or half that for a scrapbook, where photos show smaller. It
     * is read at the smallest power-of-two reduction that keeps that size. Null when it cannot be
     * read.
     */
    public static Bitmap loadFromMediaStore(Context context, long id, int orientation, int maxSize, boolean scrapbook) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        int size = scrapbook ? maxSize / 2 : maxSize;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }
            if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > size) {
                bitmap = ImageScaler.scale(bitmap, size, size);
            }
            return BitmapUtils.rotateBitmap(bitmap, null, orientation);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A photo file, its longer side at most maxSize, or half that for a scrapbook. */
    public static Bitmap loadFromPath(String path, int maxSize, boolean scrapbook) {
        return BitmapUtils.loadFile(path, scrapbook ? maxSize / 2 : maxSize);
    }
}
