package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import host.Background;
import host.Touch;
import luxury.art.sticker.maker.whatsApp.R;
import photo.collage.grid.core.data.layout.CollageLayoutFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageArtActivityTest {

    /** Gallery photo id in MediaStore, a plain picture of one colour. */
    static void galleryPhoto(long id, int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    CollageArtActivity open(boolean scrapbook, int... colors) {
        long[] ids = new long[colors.length];
        for (int i = 0; i < colors.length; i++) {
            ids[i] = i + 1;
            galleryPhoto(ids[i], colors[i]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", new int[colors.length])
                .putExtra("is_scrap_book", scrapbook);
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        assertTrue(Background.await(() -> activity.collageView != null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Saves the collage as the save button does; the picture the share screen is given. */
    Bitmap save(CollageArtActivity activity) {
        activity.findViewById(R.id.button_save_collage_image).performClick();
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        return BitmapFactory.decodeFile(share.getExtras().getString("KEY_CHOOSE"));
    }

    static boolean reddish(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    static boolean bluish(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    void pickLayout(CollageArtActivity activity, int position) {
        RecyclerView menu = activity.findViewById(R.id.recyclerView_grid);
        menu.measure(0, 0);
        menu.layout(0, 0, 2000, 200);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void photosFillTheChosenLayoutAndSaveOpensTheShareScreen() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        Bitmap columns = save(activity);
        int w = columns.getWidth(), h = columns.getHeight();
        assertTrue(reddish(columns.getPixel(w / 4, h / 2)));
        assertTrue(bluish(columns.getPixel(3 * w / 4, h / 2)));

        pickLayout(activity, 1);
        Bitmap rows = save(activity);
        assertTrue(reddish(rows.getPixel(w / 2, h / 4)));
        assertTrue(bluish(rows.getPixel(w / 2, 3 * h / 4)));
    }

    /** A finger tap on the middle of a cell, where the screen shows it. */
    void tap(CollageArtActivity activity, int cell) {
        CollageArtActivity.CollageView view = activity.collageView;
        RectF bounds = view.cellList.get(view.selectedPage).cells[cell].bounds;
        float[] at = {bounds.centerX(), bounds.centerY()};
        if (!activity.isBusy) {
            view.animMatrix.mapPoints(at);
        }
        Touch.drag(view, at[0], at[1], at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedCellGetsItsMenuStopsAtItsEdgesAndSwaps() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        tap(activity, 0);
        assertEquals(0, activity.collageView.activeIndex2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_context_menu).getVisibility());
        // The wide photo fills the tall cell's height exactly, so it cannot move up.
        activity.findViewById(R.id.button_collage_context_move_up).performClick();
        assertEquals(activity.getString(R.string.collage_lib_max_top), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.button_collage_context_swap).performClick();
        Bitmap swapped = save(activity);
        assertTrue(bluish(swapped.getPixel(swapped.getWidth() / 4, swapped.getHeight() / 2)));
        assertTrue(reddish(swapped.getPixel(3 * swapped.getWidth() / 4, swapped.getHeight() / 2)));
    }

    @Test
    public void deletedPhotoLeavesTheOthersInTheirOwnLayouts() {
        CollageArtActivity activity = open(false, Color.RED, Color.GREEN, Color.BLUE);
        tap(activity, 1);
        activity.findViewById(R.id.button_collage_context_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.bitmaps.length);
        assertEquals(2, activity.collageView.cellList.get(0).cells.length);
        assertEquals(CollageLayoutFactory.layoutModes[1].length, activity.bottomMenu.getItemCount());
        Bitmap left = save(activity);
        assertTrue(reddish(left.getPixel(left.getWidth() / 4, left.getHeight() / 2)));
        assertTrue(bluish(left.getPixel(3 * left.getWidth() / 4, left.getHeight() / 2)));
    }

    Bitmap screen(CollageArtActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target/collage.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

}
