/*
 * Drives GalleryActivity under Robolectric with native graphics, so bitmaps are really encoded and
 * decoded. galleryPhoto puts solid-colour PNGs into MediaStore under folder paths, and the
 * activity is built afterwards so it finds them. album then gives the grid position of an album
 * found by its title. The test checks an album cell's title, count and loaded cover, then opens
 * the album and taps blue before red. It checks the extras of the CollageArtActivity intent and
 * that back closes the album but not the activity.
 */
package art.luxury.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;

import app.model.GalleryItem;
import host.Background;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /** A photo put in the device's gallery under the folder; its MediaStore id. */
    static long galleryPhoto(String folder, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return ContentUris.parseId(uri);
    }

    /**
     * Searches the albums by exact title. The index is used both as a grid child position and as
     * an item-click position, so it relies on the grid showing albums in list order. It throws
     * instead of returning -1, so a missing album fails with its name.
     */
    static int album(GalleryActivity activity, String title) {
        for (int i = 0; i < activity.albums.size(); i++) {
            if (activity.albums.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no album " + title);
    }

    @Test
    public void picksPhotosOfAnAlbumForACollage() throws Exception {
        long red = galleryPhoto("Pictures", Color.RED);
        long blue = galleryPhoto("Pictures", Color.BLUE);
        galleryPhoto("DCIM", Color.GREEN);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Two photos under Pictures and one under DCIM give two albums, with Pictures holding 2.
        assertEquals(2, activity.albums.size());
        int pictures = album(activity, "Pictures");

        // The album's cell shows its name, its count and, once loaded, its cover.
        activity.grid.measure(0, 0);
        // Measuring and laying the grid out in a 1000x1000 box creates its child views; without
        // this getChildAt returns nothing to inspect.
        activity.grid.layout(0, 0, 1000, 1000);
        ImageView cover = activity.grid.getChildAt(pictures).findViewById(R.id.imgGallery);
        assertEquals("Pictures", ((TextView) activity.grid.getChildAt(pictures).findViewById(R.id.txtTitleGallery)).getText());
        assertEquals(activity.getString(R.string.gallery_photos, 2),
                ((TextView) activity.grid.getChildAt(pictures).findViewById(R.id.txtCountImage)).getText().toString());
        // Polls until the cover is a BitmapDrawable that is not the adapter's AsyncDrawable
        // placeholder, so it passes only once the loaded cover is shown.
        assertTrue(Background.await(() -> cover.getDrawable() instanceof BitmapDrawable
                && !(cover.getDrawable() instanceof app.adapter.GalleryAdapter.AsyncDrawable)));

        // The first click opens the album into openAlbum, and with nothing selected yet the
        // collage button is disabled.
        activity.grid.performItemClick(null, pictures, pictures);
        GalleryItem open = activity.openAlbum;
        assertFalse(activity.findViewById(R.id.btn_gallery_collage).isEnabled());
        // Positions are taken from photoIds so the taps do not depend on the album's photo order;
        // the expected {blue, red} shows the tap order, not the gallery order, fills the extra.
        int blueAt = open.photoIds.indexOf(blue), redAt = open.photoIds.indexOf(red);
        activity.grid.performItemClick(null, blueAt, blueAt);
        activity.grid.performItemClick(null, redAt, redAt);
        activity.findViewById(R.id.btn_gallery_collage).performClick();

        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), collage.getComponent().getClassName());
        assertArrayEquals(new long[]{blue, red}, collage.getLongArrayExtra("photo_id_list"));
        // One orientation entry per selected photo, two here.
        assertEquals(2, collage.getIntArrayExtra("photo_orientation_list").length);
        assertFalse(collage.getBooleanExtra("is_scrap_book", true));

        // With an album open, back only clears openAlbum and the activity keeps running.
        activity.onBackPressed();
        assertNull(activity.openAlbum);
        assertFalse(activity.isFinishing());
    }
}
