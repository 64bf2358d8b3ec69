package app.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils2;

/**
 * An album of the device's gallery: its name and its photos (MediaStore ids and orientations),
 * the first of them its cover.
 */
public class GalleryItem {
    /** The longer side of a cover or a photo in the gallery's grid. */
    public static final int COVER_SIZE = 512;

    public final String title;
    public final List<Long> photoIds = new ArrayList<>();
    public final List<Integer> orientations = new ArrayList<>();
    private final Context context;

    public GalleryItem(String title, Context context) {
        this.title = title;
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public int getPhotoCount() {
        return photoIds.size();
    }

    /** The cover, decoded small; null when it cannot be read. */
    public Bitmap getBitmap() {
        return photoIds.isEmpty() ? null : BitmapUtils2.loadFromMediaStore(context, photoIds.get(0), 0, COVER_SIZE, false);
    }
}
