package app.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An album of the device's gallery: its name and its photos (MediaStore ids and orientations),
 * the first of them its cover.
 */
public class GalleryItem {
    static final int COVER_SIZE = 256;

    public final String title;
    public final List<Long> photoIds = new ArrayList<>();
    public final List<Integer> orientations = new ArrayList<>();
    private final ContentResolver resolver;

    public GalleryItem(String title, ContentResolver resolver) {
        this.title = title;
        this.resolver = resolver;
    }

    public String getTitle() {
        return title;
    }

    public int getPhotoCount() {
        return photoIds.size();
    }

    /** The cover, decoded small; null when it cannot be read. */
    public Bitmap getBitmap() {
        return photoIds.isEmpty() ? null : loadThumbnail(resolver, photoIds.get(0));
    }

    /** A gallery photo decoded to about COVER_SIZE pixels on its shorter side. */
    public static Bitmap loadThumbnail(ContentResolver resolver, long photoId) {
        android.net.Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = resolver.openInputStream(uri)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= COVER_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
