/*
 * Covers the frame editor, which opens on a cut-out stored in the private file tmp191119. open
 * writes a red 400 x 200 picture there directly. fromCutOut makes a blue and yellow photo, traces
 * it in the cut-out screen and builds the editor from the intent that screen starts. Tests press
 * the editor's buttons through click, tap rows in laid-out lists and feed activity results back.
 * They then check blurBitmap2, the sticker container, the view flipper's page or the picture the
 * share screen is given.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.crop.CropFragment;
import app.main.overlay.sticker.StickerView;
import app.session.SessionState;
import app.util.Dimens;
import app.effects.ui.EffectEditorFragment;
import app.overlay.editor.OverlayFragment;
import art.luxury.feature.watermark.WaterMarkView;
import host.Background;
import host.Screen;
import host.Touch;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {

    /** The editor as the cut-out screen opens it: on a red 400 x 200 cut-out in tmp191119. */
    FrameEditorActivity open() throws Exception {
        return open(false);
    }

    FrameEditorActivity open(boolean overlay) throws Exception {
        Bitmap cut = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        // Mode 0 is MODE_PRIVATE; this is the file the editor's cut-out is read from in these
        // tests.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // -6 matches the code the cut-out screen forwards as fromFrame.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("fromFrame", -6).putExtra("shop", false).putExtra("openOverlay", overlay);
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // A full second of looper time lets delayed posts from setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    void click(FrameEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets fragment transactions and posted work finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolsOpenFromTheirButtonsAndHandTheirResultToThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        // blurBitmap2 starts at the cut-out's 400 px width.
        assertEquals(400, activity.blurBitmap2.getWidth());

        click(activity, R.id.button_pip_crop);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        crop.getView().findViewById(R.id.button2).performClick();
        crop.getView().findViewById(R.id.button_apply_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The square crop takes the shorter 200 px side of the 400 x 200 cut-out.
        assertEquals(200, activity.blurBitmap2.getWidth());
        assertEquals(200, activity.blurBitmap2.getHeight());

        for (int id : new int[]{R.id.button_pip_motion, R.id.button_pip_brush, R.id.btnFrameEditorBorderBitmap,
                R.id.button_pip_pip, R.id.button_pip_blur, R.id.button_pip_glitch}) {
            // Each tool must add exactly one fragment; Back removes it before the next button,
            // which keeps the counts comparable.
            int before = activity.getSupportFragmentManager().getFragments().size();
            click(activity, id);
            assertEquals(before + 1, activity.getSupportFragmentManager().getFragments().size());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }

        click(activity, R.id.button_pip_blur_effect);
        EffectEditorFragment blur = null;
        // Keeps the last EffectEditorFragment found.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EffectEditorFragment) {
                blur = (EffectEditorFragment) fragment;
            }
        }
        Bitmap photo = activity.blurBitmap2;
        blur.getView().findViewById(R.id.btnSave).performClick();
        // Compares references: saving must replace blurBitmap2 with another bitmap.
        assertTrue(Background.await(() -> activity.blurBitmap2 != photo));
    }

    @Test
    public void saveOpensTheShareScreenAndTheShopButtonOpensTheStickerShop() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.btn_sticker_shop);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is started with the request code 2311 in its extras.
        assertEquals(2311, shop.getIntExtra("request", 0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the photos' folder belongs: nothing is written, and the editor says so.
        File folder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory));
        folder.getParentFile().mkdirs();
        // createNewFile returns true only when it has made a new plain file, so the folder's path
        // is now taken by a file.
        assertTrue(folder.createNewFile());
        click(activity, R.id.button_save_pip_image);
        assertTrue(Background.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // A failed save must start no activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        folder.delete();
        click(activity, R.id.button_save_pip_image);
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // Once the blocking file is deleted, the save must write a non-empty file.
        assertTrue(new File(share.getStringExtra("KEY_CHOOSE")).length() > 0);
    }

    @Test
    public void theOverlayEditorOpensWhenAskedAndItsResultBecomesThePhoto() throws Exception {
        FrameEditorActivity activity = open(true);
        OverlayFragment overlay = (OverlayFragment) activity.getSupportFragmentManager().findFragmentByTag("overlayFragment");
        // openOverlay set to true must show the fragment tagged overlayFragment.
        assertTrue(overlay.isVisible());
        Bitmap photo = activity.blurBitmap2;
        overlay.getView().findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Compares references: the overlay's result must replace blurBitmap2.
        assertTrue(activity.blurBitmap2 != photo);
        assertFalse(overlay.isVisible());
    }

    @Test
    public void aPackDownloadedFromTheShopOpensInTheStickerPanel() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.btn_sticker_shop);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // What the shop's download leaves on the device: the pack's folder with its two stickers.
        File pack = new File(activity.getFilesDir(), "s/cats");
        pack.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Bitmap cat = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            cat.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(pack, "cat_" + i + ".png"))) {
                cat.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The shop's reply names the pack folder "cats" and marks the download as completed.
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK,
                new Intent().putExtra("is_use_sticker", "cats").putExtra("is_download_completed", true));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView stickers = activity.shopFragment.getView().findViewById(R.id.rcv_sticker_list);
        // Both files in the pack folder must become list items.
        assertEquals(2, stickers.getAdapter().getItemCount());
        stickers.measure(0, 0);
        stickers.layout(0, 0, 2000, 200);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The newest sticker is the container's last child.
        StickerView added = (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        // (10, 10) is the centre of the 20 x 20 blue sticker.
        assertEquals(Color.BLUE, added.stickerBitmap.getPixel(10, 10));
    }

    /**
     * The editor as the home screen's create-sticker path opens it: a photo, blue on its left half
     * and yellow on its right, traced in the cut-out screen (from -6) and applied.
     */
    FrameEditorActivity fromCutOut() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "halves.png");
        Bitmap halves = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.YELLOW);
        // Pixels with x below 100 are blue and the rest are yellow.
        new Canvas(halves).drawRect(0, 0, 100, 200, paint(Color.BLUE));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent cut = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("from", -6)
                .putExtra("path", photo.getPath()).putExtra("orientationImage", 0).putExtra("shop", false);
        CutActivity cutter = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        Dimens.init(cutter);
        shadowOf(Looper.getMainLooper()).idle();
        // Reuses CutActivityTest's trace, so the square covers photo pixels 60 to 140, split
        // evenly between blue and yellow.
        new CutActivityTest().trace(cutter);
        cutter.findViewById(R.id.button_apply_action).performClick();
        // The editor is built from the exact intent that the cut-out screen started.
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class,
                shadowOf(cutter).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Alike but for the JPEG's small changes. */
    static boolean near(int expected, int actual) {
        // Each channel must differ by less than 40: blue (0, 0, 255) matches (30, 10, 220) but not
        // (0, 0, 200).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    Bitmap save(FrameEditorActivity activity) {
        // The permission is granted before every save, since the save button writes to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.button_save_pip_image);
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent, so each later save waits for a new one.
        return BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_CHOOSE"));
    }

    @Test
    public void theCutOutIsThePhotoSavedAndFlipped() throws Exception {
        FrameEditorActivity activity = fromCutOut();
        // The traced square, from 30 % to 70 % of the cut-out, blue on its left half.
        Bitmap saved = save(activity);
        // Later saves are probed at these first sizes.
        int w = saved.getWidth(), h = saved.getHeight();
        assertTrue(near(Color.BLUE, saved.getPixel(2 * w / 5, h / 2)));
        assertTrue(near(Color.YELLOW, saved.getPixel(3 * w / 5, h / 2)));

        click(activity, R.id.button_straighten_flip_vertical);
        Bitmap upsideDown = save(activity);
        // A vertical flip keeps left and right, so blue stays at 2/5 of the width.
        assertTrue(near(Color.BLUE, upsideDown.getPixel(2 * w / 5, h / 2)));
        click(activity, R.id.button_straighten_flip_horizontal);
        Bitmap mirrored = save(activity);
        // The horizontal flip, on top of the vertical one, swaps the sides and brings yellow to
        // 2/5.
        assertTrue(near(Color.YELLOW, mirrored.getPixel(2 * w / 5, h / 2)));
    }

    static RecyclerView laidOut(RecyclerView list) {
        // An unspecified measure followed by a 2000 x 200 layout binds the leading rows, so their
        // holders can be found.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        return list;
    }

    /** Taps the list's row at position, scrolled into view. */
    static void tap(RecyclerView list, int position) {
        // Scrolling first brings a far row into the bound range before the layout.
        list.scrollToPosition(position);
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aStickerShowsItsToolsTakesHairColourAndStaysWhenACutIsAdded() throws Exception {
        FrameEditorActivity activity = fromCutOut();
        laidOut(activity.shopFragment.getView().findViewById(R.id.rcv_sticker_list))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first sticker row makes activity.stickerView the new sticker.
        StickerView sticker = activity.stickerView;
        assertEquals(View.VISIBLE, activity.editOptionsLayout.getVisibility());

        click(activity, R.id.btn_frame_hair_color);
        RecyclerView swatches = laidOut(activity.findViewById(R.id.rcv_frame_hair_color));
        // The centre of originalBitmap is used to read stickerBitmap, which assumes both have the
        // same size.
        int x = sticker.originalBitmap.getWidth() / 2, y = sticker.originalBitmap.getHeight() / 2;
        tap(swatches, 1);
        int once = sticker.stickerBitmap.getPixel(x, y);
        tap(swatches, 2);
        tap(swatches, 1);
        // Choosing swatch 2 and then 1 again must give the same pixel as choosing 1 once, so
        // colours do not stack.
        assertEquals(once, sticker.stickerBitmap.getPixel(x, y));

        // The cut button: a photo picked, cut in the cut-out screen (from -2) and handed back.
        click(activity, R.id.button_pip_cut);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Registers a red 200 x 200 PNG under this content URI, which is returned as the picker's
        // data.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        CutActivity cutter = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        // The calling activity lets the cut-out screen record its result for the editor.
        shadowOf(cutter).setCallingActivity(new android.content.ComponentName(activity, FrameEditorActivity.class));
        new CutActivityTest().trace(cutter);
        cutter.findViewById(R.id.button_apply_action).performClick();
        // The editor receives RESULT_OK with an empty intent.
        shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, new Intent());

        assertEquals(2, activity.stickerContainer.getChildCount());
        StickerView added = (StickerView) activity.stickerContainer.getChildAt(1);
        // (100, 100) is the centre of the red cut.
        assertEquals(Color.RED, added.stickerBitmap.getPixel(100, 100));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void backClosesTheStickersOpenSkewOrHairColourPanel() throws Exception {
        FrameEditorActivity activity = fromCutOut();
        laidOut(activity.shopFragment.getView().findViewById(R.id.rcv_sticker_list))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerView sticker = activity.stickerView;
        click(activity, R.id.btn_sticker_skew);
        // The skew panel sets the sticker's bitmap alpha to 0; Back must close the panel and
        // restore it to 255.
        assertEquals(0, sticker.getBitmapAlpha());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Screen.shot(activity, "frame-editor-skew-closed");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_skew).getVisibility());
        assertEquals(255, sticker.getBitmapAlpha());

        click(activity, R.id.btn_frame_hair_color);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_hair_color).getVisibility());
        // Back from the hair colour panel must return to the sticker's edit options.
        assertEquals(View.VISIBLE, activity.editOptionsLayout.getVisibility());
    }

    @Test
    public void backgroundsLightsAndALockedLightsPremiumScreen() throws Exception {
        FrameEditorActivity activity = fromCutOut();
        // A background category, then its first background: it becomes the photo.
        click(activity, R.id.button_pip);
        laidOut(activity.findViewById(R.id.recyclerView_pattern)).findViewHolderForAdapterPosition(0).itemView.performClick();
        laidOut(activity.findViewById(R.id.recyclerView_pattern)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Bitmap background = BitmapFactory.decodeStream(activity.getAssets().open("cut/colors/bg_01.png"));
        // Waits until originalBitmap's pixel (5, 5) equals that of the asset bg_01.png.
        assertTrue(Background.await(() -> activity.originalBitmap.getPixel(5, 5) == background.getPixel(5, 5)));

        click(activity, R.id.button_overlay);
        laidOut(activity.findViewById(R.id.rcv_overlay_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // filterIndex must hold the id of the second overlay item.
        assertEquals(SessionState.overlayItems.get(1).id, activity.filterIndex);

        click(activity, R.id.button_pip_adj);
        RecyclerView lights = laidOut(activity.effectFragment.getView().findViewById(R.id.overlay_RecyclerView));
        // The last lights entry must open the premium dialog, and Back must close it.
        lights.findViewHolderForAdapterPosition(lights.getAdapter().getItemCount() - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.premiumDialog.isVisible());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.premiumDialog.isVisible());
    }

    /** How many pixels, every second one across and down, are near the colour in each picture at one place. */
    static int count(int color, Bitmap... pictures) {
        int n = 0;
        // Sizes come from the first picture, so the others must be at least as large. Steps of 2
        // sample a quarter of the pixels: 100 x 100 gives 2500 samples.
        for (int y = 0; y < pictures[0].getHeight(); y += 2) {
            for (int x = 0; x < pictures[0].getWidth(); x += 2) {
                boolean all = true;
                for (Bitmap picture : pictures) {
                    // &= keeps all true only if every picture is near the colour at this point.
                    all &= near(color, picture.getPixel(x, y));
                }
                n += all ? 1 : 0;
            }
        }
        return n;
    }

    /** Where the view's point (x, y) lies in the window. */
    static float[] inWindow(View view, float x, float y) {
        int[] at = new int[2];
        // Adds the view's offset in the window to its local point.
        view.getLocationInWindow(at);
        return new float[]{at[0] + x, at[1] + y};
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theCutOutShowsOnScreenAndAStickerOnItOnceThePanelCloses() throws Exception {
        for (String size : new String[]{"w320dp-h470dp", "w411dp-h891dp"}) {
            // Each size is applied before its editor is built; the last one matches the @Config
            // qualifiers, so the rest of the test runs at that size.
            RuntimeEnvironment.setQualifiers(size);
            FrameEditorActivity activity = fromCutOut();
            Bitmap screen = Screen.shot(activity, "frame-editor-" + size);
            // The photo as its view draws it, in the window's coordinates: the window shows all of it
            // in the same place.
            Bitmap drawn = Bitmap.createBitmap(activity.canvasWidth, activity.canvasHeight, Bitmap.Config.ARGB_8888);
            // A black fill keeps the undrawn parts from counting as blue or yellow.
            drawn.eraseColor(Color.BLACK);
            activity.blurEraserView.draw(new Canvas(drawn));
            for (int color : new int[]{Color.BLUE, Color.YELLOW}) {
                // Each colour needs more than 200 samples in the drawn view, and over 95 % of them
                // must match the screenshot at the same spot.
                assertTrue(size, count(color, drawn) > 200 && count(color, drawn, screen) > count(color, drawn) * 0.95);
            }
        }
        FrameEditorActivity activity = fromCutOut();
        click(activity, R.id.button_pip_sticker);
        laidOut(activity.shopFragment.getView().findViewById(R.id.rcv_sticker_list))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        Screen.shot(activity, "frame-editor-sticker-panel");
        // Back closes the sticker panel, and Back again leaves the new sticker's tools.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Flipper child 10 is expected once both panels are closed.
        assertEquals(10, activity.viewFlipper.getDisplayedChild());
        StickerView sticker = activity.stickerView;
        // The centre of the sticker's bitmap, mapped by its matrix into view coordinates and then
        // into the window.
        float[] middle = {sticker.stickerBitmap.getWidth() / 2f, sticker.stickerBitmap.getHeight() / 2f};
        sticker.getStickerData().matrix.mapPoints(middle);
        float[] onScreen = inWindow(sticker, middle[0], middle[1]);
        Bitmap screen = Screen.shot(activity, "frame-editor-sticker");
        // The screenshot pixel at that spot must equal the sticker's own centre pixel, so the
        // sticker is visible there.
        assertEquals(sticker.stickerBitmap.getPixel((int) (sticker.stickerBitmap.getWidth() / 2f), (int) (sticker.stickerBitmap.getHeight() / 2f)),
                screen.getPixel((int) onScreen[0], (int) onScreen[1]));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void twoTapsOnTheShownWatermarkOpenAndCloseItsPage() throws Exception {
        FrameEditorActivity activity = fromCutOut();
        // The watermark starts hidden with its one style chosen: None, then the style, shows it.
        click(activity, R.id.button_pip_watermark);
        click(activity, R.id.imvNone);
        laidOut(activity.findViewById(R.id.recyclerView_Watermark)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screen.shot(activity, "frame-editor-watermark");
        WaterMarkView mark = activity.waterMarkView;
        // A point 5 px inside the watermark box's lower-right corner, in window coordinates.
        float[] box = inWindow(mark, mark.rightBound - 5, mark.bottomBound - 5);
        View window = activity.getWindow().getDecorView();
        // Taps on the decor view, so the touch goes through the whole window's dispatch.
        Touch.drag(window, box[0], box[1], box[0], box[1]);
        assertEquals(10, activity.viewFlipper.getDisplayedChild());
        Touch.drag(window, box[0], box[1], box[0], box[1]);
        // A second tap on the same point must switch the flipper from child 10 to child 6.
        assertEquals(6, activity.viewFlipper.getDisplayedChild());
    }
}
