package app.download;

import android.content.Context;
import android.graphics.Bitmap;

import app.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * Stores the set of thumbnails.
 */
public final class ThumbnailCache {

    public static List<ImageItem> askedThumbnails = new ArrayList<>(10);
    public static List<ImageItem> thumbnails = new ArrayList<>(10);

    /**
     * Scales every queued item to the thumbnail_size width, keeps its aspect ratio, then runs its
     * filter. Results are appended, so calling this again without a reset adds the same items
     * twice.
     */
    public static List<ImageItem> loadThumbnails(Context context) {
        for (ImageItem item : askedThumbnails) {
            float thumbnailSize = context.getResources().getDimension(R.dimen.thumbnail_size);
            int width = (int) thumbnailSize;
            // The height follows the source ratio. For example, a 400x300 bitmap at size 100 gives
            // 300*100/400 = 75, and the int cast truncates any fraction.
            float aspectRatio = item.bitmap.getHeight() * thumbnailSize / item.bitmap.getWidth();
            int height = (int) aspectRatio;
            item.bitmap = Bitmap.createScaledBitmap(item.bitmap, width, height, false);
            item.bitmap = item.filter.processFilter(item.bitmap); // preprocess
            thumbnails.add(item);
        }
        return thumbnails;
    }

    /**
     * Both lists are replaced rather than cleared, so a list returned earlier keeps its old
     * contents.
     */
    public static void resetThumbnails() {
        askedThumbnails = new ArrayList<>();
        thumbnails = new ArrayList<>();
    }

    public static void addThumbnail(ImageItem thumb) {
        askedThumbnails.add(thumb);
    }

}
