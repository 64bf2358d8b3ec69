/*
 * Robolectric tests that drive the body editor screen through its tools, its compare press, undo
 * and redo, recreation and saving. Each test starts with open, which writes a 200 by 200 white PNG
 * with a black upright bar into the cache, starts the screen on it and waits until the photo has
 * loaded. tapTool then picks an entry of the tool menu, and onScreen turns photo pixels into view
 * points so that Touch.drag marks the intended place. A test then sets the level seekbar, applies
 * or cancels, and reads pixels from currentBitmap or from the bitmap the image view shows. The
 * controller field keeps the screen's controller so the first test can recreate the same screen.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import host.Background;
import host.Screen;
import host.Touch;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Native graphics mode makes Canvas drawing, PNG encoding and getPixel work on real pixels, which
 * every pixel assertion here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimBodyActivityTest {
    /**
     * Set by each call to open, and used by the first test to recreate the screen it opened.
     */
    ActivityController<SlimBodyActivity> controller;

    /** The editor on a white photo with a black upright bar, x 70 to 130, once it has loaded. */
    SlimBodyActivity open(boolean hairColor) throws Exception {
        // Each call writes to the same cache file name, so every test overwrites the previous
        // test's photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint black = new Paint();
        // A default Paint fills in opaque black, so columns 70 to 129 are black over the full
        // height and column 69 and column 130 stay white; the pixel checks below lean on these
        // edges.
        new Canvas(bitmap).drawRect(70, 0, 130, 200, black);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // HairColor true opens the hair screen with its tool menu hidden, as the last test checks;
        // false opens the body tools.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", photo.getPath()).putExtra("orientationImage", 1).putExtra("HairColor", hairColor);
        controller = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup();
        SlimBodyActivity activity = controller.get();
        // The photo loads off the main thread, and scaleImage stays null until it has; await
        // returns false if that never happens, which fails the test.
        assertTrue(Background.await(() -> activity.scaleImage != null));
        // Gives the image view a 400 by 400 size before onScreen maps any point through its
        // matrix.
        activity.scaleImage.layout(0, 0, 400, 400);
        return activity;
    }

    /**
     * The menu has to be measured and laid out before it has view holders;
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
     * click would then throw.
     */
    void tapTool(SlimBodyActivity activity, int position) {
        RecyclerView menu = activity.findViewById(R.id.menuHome);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 200);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The screen points over the photo's pixels (x, y, x, y ...). */
    float[] onScreen(SlimBodyActivity activity, float... xy) {
        // mapPoints rewrites the array in place, so the caller's varargs array is copied first.
        float[] points = xy.clone();
        activity.scaleImage.getImageMatrix().mapPoints(points);
        return points;
    }

    @Test
    public void waistToolSlimsTheMarkedPlaceCompareShowsTheOriginalAndUndoRedoAndRecreationKeepIt() throws Exception {
        // Menu position 3 is the waist tool; opening a tool hides the top bar until the tool is
        // applied or closed.
        SlimBodyActivity activity = open(false);
        tapTool(activity, 3);
        assertEquals(View.GONE, activity.topUtils.getVisibility());
        Touch.drag(activity.scaleImage, onScreen(activity, 100, 100));
        ((SeekBar) activity.findViewById(R.id.sb_body_tool_level)).setProgress(100);
        activity.findViewById(R.id.btn_body_tool_apply).performClick();

        // The bar is narrower at the marked height and untouched far above it.
        assertEquals(Color.WHITE, activity.currentBitmap.getPixel(72, 100));
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(100, 100));
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(72, 5));
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        // Applying closes the tool: the top bar returns and no tool is current.
        assertNull(activity.currentTool);

        // Compare: the original while the finger is down, the edit once it is up.
        CollageArtActivityTest.finger(activity.beforeFrame, MotionEvent.ACTION_DOWN, 5, 5);
        // While pressed, the image view shows the unedited photo, so x 72 reads black again.
        assertEquals(Color.BLACK, shown(activity).getPixel(72, 100));
        CollageArtActivityTest.finger(activity.beforeFrame, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(Color.WHITE, shown(activity).getPixel(72, 100));

        activity.undoButton.performClick();
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(72, 100));
        // Waits until main_1.png in the files folder has content before redo is pressed.
        Background.await(() -> new File(activity.getFilesDir(), "main_1.png").length() > 0);
        activity.redoButton.performClick();
        // Redo may finish in the background, so the white pixel is awaited rather than read at
        // once.
        assertTrue(Background.await(() -> activity.currentBitmap.getPixel(72, 100) == Color.WHITE));

        // Recreated, as on a rotation: the step comes back from its file and takes the next edit.
        SlimBodyActivity again = controller.recreate().get();
        assertTrue(Background.await(() -> again.scaleImage != null));
        again.scaleImage.layout(0, 0, 400, 400);
        assertEquals(Color.WHITE, again.currentBitmap.getPixel(72, 100));
        // A copy is kept because currentBitmap will change with the next edit.
        Bitmap restored = again.currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
        tapTool(again, 1);
        // Position 1 is enhance, marked at x 85 in the left half of the bar; sameAs false shows
        // that the restored step still accepts an edit.
        Touch.drag(again.scaleImage, onScreen(again, 85, 100));
        ((SeekBar) again.findViewById(R.id.sb_body_tool_level)).setProgress(100);
        again.findViewById(R.id.btn_body_tool_apply).performClick();
        assertFalse(restored.sameAs(again.currentBitmap));
    }

    /**
     * The cast assumes the image view holds a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    static Bitmap shown(SlimBodyActivity activity) {
        return ((BitmapDrawable) activity.scaleImage.getDrawable()).getBitmap();
    }

    @Test
    public void heightAndEnhanceReshapeAndCancelLeavesThePhoto() throws Exception {
        SlimBodyActivity activity = open(false);
        // Position 2 is the height tool; the level is dropped to 0 and then cancelled, and x 72
        // still being black shows the photo was left as it was.
        tapTool(activity, 2);
        Touch.drag(activity.scaleImage, onScreen(activity, 100, 100));
        ((SeekBar) activity.findViewById(R.id.sb_body_tool_level)).setProgress(0);
        activity.findViewById(R.id.btn_body_tool_cancel).performClick();
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(72, 100));

        // Enhance swells a round place: the bar's edge moves outward near the mark.
        tapTool(activity, 1);
        Touch.drag(activity.scaleImage, onScreen(activity, 85, 100));
        ((SeekBar) activity.findViewById(R.id.sb_body_tool_level)).setProgress(100);
        activity.findViewById(R.id.btn_body_tool_apply).performClick();
        // Column 69 lies just left of the bar, so black there means the edge swelled outward at
        // the mark, while the row at y 10 keeps it white.
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(69, 100));
        assertEquals(Color.WHITE, activity.currentBitmap.getPixel(69, 10));
    }

    @Test
    public void backClosesTheOpenToolThenAsksBeforeLeaving() throws Exception {
        SlimBodyActivity activity = open(false);
        // Position 0 is refine; the drag runs from x 128, inside the right edge, out to x 140.
        tapTool(activity, 0);
        // Refine drags the photo under the finger: the bar's edge follows it to the right.
        Touch.drag(activity.scaleImage, onScreen(activity, 128, 100, 134, 100, 140, 100));
        assertEquals(View.GONE, activity.topUtils.getVisibility());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        // Back closes the open tool without keeping the drag, so x 134 outside the bar is still
        // white.
        assertEquals(Color.WHITE, activity.currentBitmap.getPixel(134, 100));
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed finish is handled on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void hairScreenPaintsColourCompareKeepsItAndSaveOpensTheShareScreen() throws Exception {
        SlimBodyActivity activity = open(true);
        assertEquals(View.GONE, activity.findViewById(R.id.containerMenuHome).getVisibility());
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        // On the hair screen a drag paints at once; no tool has to be chosen and nothing has to be
        // applied.
        Touch.drag(activity.scaleImage, onScreen(activity, 20, 20, 30, 20, 40, 20));
        // Compare: the original while the finger is down, the stroke again once it is up.
        int stroke = shown(activity).getPixel(30, 20);
        assertNotEquals(Color.WHITE, stroke);
        CollageArtActivityTest.finger(activity.beforeFrame, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(Color.WHITE, shown(activity).getPixel(30, 20));
        CollageArtActivityTest.finger(activity.beforeFrame, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(stroke, shown(activity).getPixel(30, 20));
        Screen.shot(activity, "hair-after-compare");
        // Saving runs in the background and then starts SaveAndShareActivity with the saved file's
        // path under KEY_CHOOSE.
        activity.shareView.performClick();

        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getExtras().getString("KEY_CHOOSE"));
        int painted = saved.getPixel(30, 20);
        assertNotEquals(Color.WHITE, painted);
        // The saved file keeps the stroke, which has more red than blue at x 30, while y 150, away
        // from the stroke, stays white; the screen stays open after starting the share screen.
        assertTrue(Color.red(painted) > Color.blue(painted));
        assertEquals(Color.WHITE, saved.getPixel(30, 150));
        assertFalse(activity.isFinishing());
    }
}
