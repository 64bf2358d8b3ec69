/*
 * Checks the cut-out screen. A red 200 x 200 photo is written to the cache, and the activity opens
 * on it with a "from" code. A square is traced with synthetic touches whose points are mapped from
 * photo pixels through the static CutActivity.viewMatrix. The tests then read the cut or smoothed
 * bitmap, the result code, the file written to tmp191119 or the next started activity.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.util.DrawStyle;
import host.Screen;
import host.Touch;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    CutActivity open(int from) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("path", photo.getPath()).putExtra("from", from);
        ActivityController<CutActivity> controller = Robolectric.buildActivity(CutActivity.class, intent);
        CutActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Traces a square on the screen around the middle of the photo. */
    void trace(CutActivity activity) {
        // The photo's centre (100, 100), mapped to screen coordinates.
        float[] c = {100, 100};
        CutActivity.viewMatrix.mapPoints(c);
        // mapRadius(1) is the screen length of one photo pixel, so d spans 40 photo pixels and the
        // square covers photo x and y from 60 to 140.
        float d = 40 * CutActivity.viewMatrix.mapRadius(1);
        // Five corners, the last equal to the first, close the outline.
        Touch.drag(activity.cropView, c[0] - d, c[1] - d, c[0] + d, c[1] - d, c[0] + d, c[1] + d,
                c[0] - d, c[1] + d, c[0] - d, c[1] - d);
    }

    Bitmap written(CutActivity activity) throws Exception {
        // The cut is read back from the app's private file tmp191119.
        return BitmapFactory.decodeStream(activity.openFileInput("tmp191119"));
    }

    @Test
    public void tracedOutlineIsCutOutAndReturned() throws Exception {
        CutActivity activity = open(-2);
        // With a calling activity set, the shadow records the result code for it.
        shadowOf(activity).setCallingActivity(new android.content.ComponentName(activity, Activity.class));
        trace(activity);
        activity.findViewById(R.id.button_apply_action).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cut = written(activity);
        assertEquals(Color.RED, cut.getPixel(100, 100));
        // (10, 10) is outside the traced square, so it must be fully transparent.
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)));
    }

    @Test
    public void smoothSoftensTheEdgeAndMovePansInsteadOfCutting() throws Exception {
        CutActivity activity = open(-2);
        shadowOf(activity).setCallingActivity(new android.content.ComponentName(activity, Activity.class));
        trace(activity);
        // x = 61 lies just inside the square's left edge at 60, where smoothing must lower the
        // alpha.
        int edge = activity.cutBitmap.getPixel(61, 100);
        activity.findViewById(R.id.btn_cut_smooth).performClick();
        assertTrue(Color.alpha(activity.blurBitmap.getPixel(61, 100)) < Color.alpha(edge));
        assertEquals(Color.RED, activity.blurBitmap.getPixel(100, 100));

        activity.findViewById(R.id.btn_cut_move).performClick();
        float[] before = new float[9];
        // Index 2 of the value array is Matrix.MTRANS_X, the horizontal translation.
        CutActivity.viewMatrix.getValues(before);
        Touch.drag(activity.cropView, 10, 10, 30, 10, 50, 10);
        float[] after = new float[9];
        CutActivity.viewMatrix.getValues(after);
        // In move mode the drag must pan the view by 20 px instead of cutting.
        assertEquals(before[2] + 20, after[2], 0.01);
    }

    @Test
    public void fromHomeOpensTheFrameEditorOnTheCutOut() throws Exception {
        // Code -6 with no calling activity: applying must start the frame editor and finish this
        // screen.
        CutActivity activity = open(-6);
        trace(activity);
        activity.findViewById(R.id.button_apply_action).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
        // The code is passed on as fromFrame.
        assertEquals(-6, next.getIntExtra("fromFrame", 0));
        assertEquals(Color.RED, written(activity).getPixel(100, 100));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSecondTraceShowsItsOutlineAndOneAfterACancelCutsOnlyWhatItEncloses() throws Exception {
        CutActivity activity = open(-2);
        trace(activity);
        // A second trace, still under the finger, over the part that the first cut left empty.
        float[] row = {20, 20, 180, 20};
        // Photo points (20, 20) and (180, 20), mapped to the screen; they lie above the first
        // square, in the area the first cut cleared.
        CutActivity.viewMatrix.mapPoints(row);
        CollageArtActivityTest.finger(activity.cropView, MotionEvent.ACTION_DOWN, row[0], row[1]);
        CollageArtActivityTest.finger(activity.cropView, MotionEvent.ACTION_MOVE, row[2], row[3]);
        Bitmap shown = Bitmap.createBitmap(activity.cropView.getWidth(), activity.cropView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.cropView.draw(new Canvas(shown));
        int outline = 0;
        // Counts the pixels on that screen row, starting 2 px in from each end, that are drawn in
        // DrawStyle.lineColor.
        for (int x = (int) row[0] + 2; x < row[2] - 2; x++) {
            outline += shown.getPixel(x, Math.round(row[1])) == DrawStyle.lineColor ? 1 : 0;
        }
        assertTrue(outline > 0);
        Screen.shot(activity, "cut-second-trace");

        // The gesture is cancelled; the next trace, open on its left side, starts where it starts.
        CollageArtActivityTest.finger(activity.cropView, MotionEvent.ACTION_CANCEL, row[2], row[3]);
        // Four corners of the square from 60 to 140, with no closing point.
        float[] u = {60, 60, 140, 60, 140, 140, 60, 140};
        CutActivity.viewMatrix.mapPoints(u);
        Touch.drag(activity.cropView, u);
        assertEquals(Color.RED, activity.cutBitmap.getPixel(100, 100));
        // (30, 50) lies outside that square, so the second cut must leave it transparent.
        assertEquals(0, Color.alpha(activity.cutBitmap.getPixel(30, 50)));
    }
}
