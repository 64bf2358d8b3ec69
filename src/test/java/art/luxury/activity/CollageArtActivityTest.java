/*
 * Exercises the collage screen end to end. Single-colour gallery photos are served through the
 * content resolver, the activity is built from an intent listing their ids, and the tests drive it
 * with clicks, synthetic touches and dialog buttons. Saving is checked through the share screen
 * that the save button starts: its picture file is decoded and probed at fixed fractions of its
 * size with loose colour tests. Several helpers idle the main looper after acting, so posted UI
 * work has run before fields such as collageView, bitmaps or cellList are read.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import app.main.overlay.sticker.StickerView;
import host.Background;
import host.Screen;
import host.Touch;
import collage.engine.core.grid.model.layout.DoubleArrow;
import editor.core.widget.text.TextStickerController;
import luxury.art.sticker.maker.whatsApp.R;
import photo.collage.base.core.model.palette.ColorPalette;
import photo.collage.grid.core.data.piece.CollageCell;
import photo.collage.grid.core.data.layout.CollageLayoutFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageArtActivityTest {

    /** Gallery photo id in MediaStore, a plain picture of one colour. */
    static void galleryPhoto(long id, int color) {
        // Each photo is 300 x 200, wider than tall; the move-up test relies on that shape.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG at quality 100 is lossless, so the activity decodes exactly the erased colour.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // The supplier makes a fresh stream over the same bytes on every call, so the photo can be
        // opened more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    CollageArtActivity open(boolean scrapbook, int... colors) {
        long[] ids = new long[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Ids run from 1, and galleryPhoto registers each one under its MediaStore URI, so the
            // i-th id loads the i-th colour.
            ids[i] = i + 1;
            galleryPhoto(ids[i], colors[i]);
        }
        // new int[n] is all zeros, one orientation value per photo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", new int[colors.length])
                .putExtra("is_scrap_book", scrapbook);
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        // Waits until collageView is set, then idles the main looper so that work posted to it
        // runs before the test reads the view.
        assertTrue(Background.await(() -> activity.collageView != null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Saves the collage as the save button does; the picture the share screen is given. */
    Bitmap save(CollageArtActivity activity) {
        activity.findViewById(R.id.button_save_collage_image).performClick();
        // Waits until a started activity is queued; getNextStartedActivity then removes it, so the
        // next save waits for a new one instead of reusing this one.
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // KEY_CHOOSE holds the saved file's path; decoding it gives the picture the share screen
        // receives.
        return BitmapFactory.decodeFile(share.getExtras().getString("KEY_CHOOSE"));
    }

    static boolean reddish(int color) {
        // The thresholds are loose so scaled or blurred pixels still count: pure red (255, 0, 0)
        // passes, as does (210, 20, 50), while magenta (255, 0, 255) fails.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    static boolean bluish(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    void pickLayout(CollageArtActivity activity, int position) {
        RecyclerView menu = activity.findViewById(R.id.recyclerView_grid);
        // A measure spec of 0 is UNSPECIFIED; the explicit 2000 x 200 layout binds the leading
        // rows, so findViewHolderForAdapterPosition returns a holder instead of null.
        menu.measure(0, 0);
        menu.layout(0, 0, 2000, 200);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void photosFillTheChosenLayoutAndSaveOpensTheShareScreen() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        Bitmap columns = save(activity);
        // The rows check below reuses these sizes, so both saves are taken to have the same
        // dimensions.
        int w = columns.getWidth(), h = columns.getHeight();
        assertTrue(reddish(columns.getPixel(w / 4, h / 2)));
        assertTrue(bluish(columns.getPixel(3 * w / 4, h / 2)));

        // Layout position 1 must put the same two photos one above the other.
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
        // The cell centre is mapped to screen coordinates through animMatrix only for the ordinary
        // collage; scrapbook bounds are used as they are.
        if (!activity.isScrapbook) {
            view.animMatrix.mapPoints(at);
        }
        // Starting and ending at the same point makes the drag a tap.
        Touch.drag(view, at[0], at[1], at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedCellGetsItsMenuStopsAtItsEdgesAndSwaps() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        tap(activity, 0);
        assertEquals(0, activity.collageView.selectedCell);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_context_menu).getVisibility());
        // The wide photo fills the tall cell's height exactly, so it cannot move up.
        activity.findViewById(R.id.button_collage_context_move_up).performClick();
        // Expects the toast text for the top limit.
        assertEquals(activity.getString(R.string.collage_lib_max_top), ShadowToast.getTextOfLatestToast());

        // Swapping after selecting cell 0 must put blue on the left and red on the right.
        activity.findViewById(R.id.button_collage_context_swap).performClick();
        Bitmap swapped = save(activity);
        assertTrue(bluish(swapped.getPixel(swapped.getWidth() / 4, swapped.getHeight() / 2)));
        assertTrue(reddish(swapped.getPixel(3 * swapped.getWidth() / 4, swapped.getHeight() / 2)));
    }

    @Test
    public void deletedPhotoLeavesTheOthersInTheirOwnLayouts() {
        CollageArtActivity activity = open(false, Color.RED, Color.GREEN, Color.BLUE);
        // Cell 1 holds the green photo, so red and blue are what remain after deleting it.
        tap(activity, 1);
        activity.findViewById(R.id.button_collage_context_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Two bitmaps and two cells must remain, and the layout menu is rebuilt with as many items
        // as CollageLayoutFactory.layoutModes[1] holds.
        assertEquals(2, activity.bitmaps.length);
        assertEquals(2, activity.collageView.cellList.get(0).cells.length);
        assertEquals(CollageLayoutFactory.layoutModes[1].length, activity.bottomMenu.getItemCount());
        Bitmap left = save(activity);
        assertTrue(reddish(left.getPixel(left.getWidth() / 4, left.getHeight() / 2)));
        assertTrue(bluish(left.getPixel(3 * left.getWidth() / 4, left.getHeight() / 2)));
    }

    @Test
    public void draggingTheInnerBorderWidensOneCellAndNarrowsTheOther() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        CollageArtActivity.CollageView view = activity.collageView;
        DoubleArrow border = view.items.get(view.selectedPage).arrows.get(0);
        // Adds the border offset to the arrow's position and maps the result through animMatrix to
        // get the screen point to press.
        float[] at = {border.position.x + view.borderX, border.position.y + view.borderY};
        view.animMatrix.mapPoints(at);
        // Moves the pressed border 40 px to the right in two 20 px steps; the coordinates are
        // given as x, y pairs.
        Touch.drag(view, at[0], at[1], at[0] + 20, at[1], at[0] + 40, at[1], at[0] + 40, at[1]);

        CollageCell[] cells = view.cellList.get(view.selectedPage).cells;
        // Cell 0 must end up wider than cell 1 by more than 50 units.
        assertTrue(cells[0].bounds.width() > cells[1].bounds.width() + 50);
        Bitmap saved = save(activity);
        // At 55 % of the width, the red cell must now reach past the former middle.
        assertTrue(reddish(saved.getPixel(saved.getWidth() * 55 / 100, saved.getHeight() / 2)));
    }

    @Test
    public void onePhotoSitsSmallerOnItsBlurredSelf() {
        CollageArtActivity activity = open(false, Color.RED);
        // With one photo, the size bar starts at 45.
        assertEquals(45, ((SeekBar) activity.findViewById(R.id.seekbar_size)).getProgress());
        Bitmap saved = save(activity);
        // The background around the smaller photo is the photo itself, blurred.
        assertTrue(reddish(saved.getPixel(3, saved.getHeight() / 2)));
        assertTrue(reddish(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));

        activity.findViewById(R.id.button_collage_background).performClick();
        RecyclerView colors = activity.findViewById(R.id.recyclerView_color);
        colors.measure(0, 0);
        colors.layout(0, 0, 2000, 200);
        // Palette position 6 is checked against ColorPalette.colors[6], allowing each channel to
        // differ by up to 8.
        colors.findViewHolderForAdapterPosition(6).itemView.performClick();
        Bitmap green = save(activity);
        int background = green.getPixel(3, green.getHeight() / 2), chosen = ColorPalette.colors[6];
        assertEquals(Color.red(chosen), Color.red(background), 8);
        assertEquals(Color.green(chosen), Color.green(background), 8);
        assertEquals(Color.blue(chosen), Color.blue(background), 8);
    }

    static void finger(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0; recycle returns the event to the pool once
        // it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void penStrokesShowInTheSavedCollageUntilUndone() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        activity.findViewById(R.id.button_mirror_pen).performClick();
        CollageArtActivity.CollageView view = activity.collageView;
        float y = view.borderY + view.collageWidth / 2f;
        // The stroke's layer is laid out after the finger goes down, as between two frames.
        finger(activity.currentFrame, MotionEvent.ACTION_DOWN, 10, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Six moves, at x = 50 to 300 in steps of 50, draw a horizontal stroke across the
        // collage's middle.
        for (int x = 50; x <= 300; x += 50) {
            finger(activity.currentFrame, MotionEvent.ACTION_MOVE, x, y);
        }
        finger(activity.currentFrame, MotionEvent.ACTION_UP, 300, y);
        Bitmap drawn = save(activity);
        int mid = drawn.getHeight() / 2;
        // The opacity bar starts at full, so the stroke covers the photo with the pen's black.
        assertEquals(Color.BLACK, drawn.getPixel(drawn.getWidth() / 4, mid));

        // The pen page's left button removes the stroke, so the red photo shows again at the same
        // point.
        activity.findViewById(R.id.btn_pen_left).performClick();
        Bitmap undone = save(activity);
        assertTrue(reddish(undone.getPixel(undone.getWidth() / 4, mid)));
    }

    @Test
    public void scrapbookPhotosMoveFreelyAndTheirCornerButtonDeletes() {
        CollageArtActivity activity = open(true, Color.RED, Color.BLUE);
        tap(activity, 0);
        CollageArtActivity.CollageView view = activity.collageView;
        // The tapped photo is lifted above the others.
        assertEquals(1, view.selectedCell);
        // The lifted photo is now last in bitmaps, so index 1 holds the red one.
        assertEquals(Color.RED, activity.bitmaps[1].getPixel(0, 0));
        CollageCell red = view.cellList.get(0).cells[1];
        float[] before = red.getCenter();
        // Drags the photo's centre by (30, 20) in two steps; the centre must follow to within 1
        // px.
        Touch.drag(view, before[0], before[1], before[0] + 15, before[1] + 10, before[0] + 30, before[1] + 20, before[0] + 30, before[1] + 20);
        assertEquals(before[0] + 30, red.getCenter()[0], 1);
        assertEquals(before[1] + 20, red.getCenter()[1], 1);

        float[] corner = {0, 0};
        // The photo's local corner (0, 0), mapped by its matrix, is where the tap lands to bring
        // up the delete confirmation.
        red.matrix.mapPoints(corner);
        Touch.drag(view, corner[0], corner[1], corner[0], corner[1]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.bitmaps.length);
    }

    @Test
    public void cropRatioTextAndTheGridLockChangeTheCollage() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        tap(activity, 0);
        activity.findViewById(R.id.button_collage_context_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // button2 must give a square crop, as the equal sides below check.
        activity.activeFragment.getView().findViewById(R.id.button2).performClick();
        activity.activeFragment.getView().findViewById(R.id.button_apply_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap cropped = activity.collageView.cellList.get(0).cells[0].getBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight());

        activity.findViewById(R.id.button169).performClick();
        Bitmap wide = save(activity);
        // A 16:9 picture has 16 h = 9 w: 1600 x 900 gives 14400 on both sides. The tolerance of 16
        // lets the height be off by one pixel.
        assertEquals(16 * wide.getHeight(), 9 * wide.getWidth(), 16);

        // isGridLocked is static and outlives the activity, so this test unlocks it again before
        // it ends.
        activity.findViewById(R.id.button_collage_grid_lock).performClick();
        assertTrue(CollageArtActivity.isGridLocked);
        // Unlocking asks for confirmation, and only the positive button clears the flag.
        activity.findViewById(R.id.button_collage_grid_lock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CollageArtActivity.isGridLocked);

        activity.findViewById(R.id.button_mirror_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(TextStickerController.EDITOR_TAG).isVisible());
    }

    @Test
    public void backClosesTheOpenPageThenAsksBeforeDiscarding() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        activity.findViewById(R.id.button_collage_layout).performClick();
        // The layout page is flipper child 0, and Back must return to child 9.
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(9, activity.viewFlipper.getDisplayedChild());

        activity.onBackPressed();
        // This dialog is the framework AlertDialog, not the androidx one that the other dialogs
        // are cast to.
        android.app.AlertDialog discard = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Opens the sticker page and taps the stickers at these places in its list. */
    static void addStickers(CollageArtActivity activity, int... positions) {
        activity.findViewById(R.id.button_mirror_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker list lives in shopFragment's view, which the click and idle above bring up.
        RecyclerView stickers = activity.shopFragment.getView().findViewById(R.id.rcv_sticker_list);
        stickers.measure(0, 0);
        stickers.layout(0, 0, 2000, 200);
        for (int position : positions) {
            stickers.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // Each tap must add exactly one child to stickerContainer.
        assertEquals(positions.length, activity.stickerContainer.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCollageSavedOnTheStickerPageHoldsNoStickerHandles() {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        addStickers(activity, 0);
        Bitmap fromStickerPage = save(activity);

        activity.hideToolPanels();
        // sameAs compares pixels: a save made on the sticker page must equal one made after
        // hideToolPanels, so no selection handles are drawn into it.
        assertTrue(fromStickerPage.sameAs(save(activity)));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aStickerTappedAfterSaveIsSelectedAndItsDeleteCornerRemovesIt() throws Exception {
        CollageArtActivity activity = open(false, Color.RED, Color.BLUE);
        addStickers(activity, 0, 1);
        save(activity);

        // Child 1, the second sticker added, is the one under test.
        StickerView top = (StickerView) activity.stickerContainer.getChildAt(1);
        // Four values map two points in one call: the sticker's centre and its local corner (0,
        // 0).
        float[] middle = {top.stickerBitmap.getWidth() / 2f, top.stickerBitmap.getHeight() / 2f, 0, 0};
        top.getStickerData().matrix.mapPoints(middle);
        Touch.drag(activity.stickerContainer, middle[0], middle[1], middle[0], middle[1]);
        shadowOf(Looper.getMainLooper()).idle();
        Screen.shot(activity, "collage-sticker-selected");
        // A tap at the centre must select the top sticker.
        assertTrue(top.isViewSelected());

        // A tap on the selected sticker's mapped corner removes it and leaves only the other
        // sticker.
        Touch.drag(activity.stickerContainer, middle[2], middle[3], middle[2], middle[3]);
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertTrue(activity.stickerContainer.getChildAt(0) != top);
    }
}
