/*
 * Exercises a freehand cut-out fragment on a 200x200 photo that is red on the left half and blue
 * on the right. The test traces a closed square outline in the red half, drags to trail copies of
 * the cut-out over the blue half, and applies. It then sends the cut-out to the cut-out screen,
 * writes a replacement file and delivers the result back, and finally resets so that apply reports
 * not done. CropResult collects the bitmap and done flag from the fragment's callback.
 */
package app.crop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import art.luxury.activity.CutActivity;
import host.CropResult;
import host.FragmentHost;
import host.Touch;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {
    /**
     * Created anew for each test, since JUnit makes a fresh test instance per test method.
     */
    CropFragment fragment = CropFragment.newInstance();
    CropResult result = new CropResult();

    @Before
    public void open() {
        // Red on the left, blue on the right.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 100, 200, red);
        fragment.setBitmap(photo);
        fragment.setCallback(result);
        FragmentHost.open(fragment);
    }

    /** Traces a square of the given side from (x, y), ending where it began. */
    void trace(float x, float y, float side) {
        // Seventeen points: sixteen steps around the perimeter plus the start point again to close
        // the outline.
        float[] xy = new float[2 * 17];
        for (int i = 0; i <= 16; i++) {
            // i % 16 maps the last point back to t = 0, which closes the shape; t runs from 0 to
            // under 4, and its integer part picks the edge. For example, i = 6 gives t = 1.5, so
            // edge 1 with f = 0.5, which is halfway down the right side at (x + side, y + side /
            // 2).
            float t = (i % 16) / 4f;
            int edge = (int) t;
            float f = t - edge;
            // The fifth corner repeats the first, so edge 3 can read corners[edge + 1].
            float[][] corners = {{x, y}, {x + side, y}, {x + side, y + side}, {x, y + side}, {x, y}};
            xy[2 * i] = corners[edge][0] + (corners[edge + 1][0] - corners[edge][0]) * f;
            xy[2 * i + 1] = corners[edge][1] + (corners[edge + 1][1] - corners[edge][1]) * f;
        }
        Touch.drag(fragment.cropView, xy);
    }

    @Test
    public void outlineCutsOutTheAreaAndTrailsCopiesOfIt() throws Exception {
        // Converts photo units into cropView bitmap pixels, because the view may hold a scaled
        // copy; a 400 px wide view bitmap gives a scale of 2.
        float scale = fragment.cropView.bitmap.getWidth() / 200f;
        // A square from (20, 80) with side 40 in photo units lies wholly inside the red half.
        trace(20 * scale, 80 * scale, 40 * scale);
        assertTrue(fragment.cropView.isCropReady());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.footer).getVisibility());

        // The copies trail from the cut-out towards the finger, over the blue half.
        Touch.drag(fragment.cropView, 170 * scale, 100 * scale, 170 * scale, 100 * scale);
        fragment.getView().findViewById(R.id.button_apply_action).performClick();
        assertNotNull(result.bitmap);
        // x = 150 lies between the cut-out and the finger, so a red copy is expected there, while
        // y = 20 is off that path and stays blue.
        int copy = result.bitmap.getPixel(Math.round(150 * scale), Math.round(100 * scale));
        assertTrue(Color.red(copy) > 0);
        assertEquals(Color.BLUE, result.bitmap.getPixel(Math.round(150 * scale), Math.round(20 * scale)));

        // The eraser hands the cut-out to the cut-out screen and takes back what it wrote.
        fragment.getView().findViewById(R.id.btnEraser).performClick();
        Intent cut = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(999, cut.getIntExtra("from", 0));
        Bitmap erased = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        erased.eraseColor(Color.GREEN);
        // Writes the file under the name the fragment reads back when the cut-out screen returns;
        // mode 0 is a private app file.
        try (FileOutputStream out = fragment.getActivity().openFileOutput("tmp191119", 0)) {
            erased.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 2312 with RESULT_OK makes the fragment load that file as the new cut-out,
        // which the green pixel then shows.
        fragment.onActivityResult(2312, Activity.RESULT_OK, new Intent());
        assertEquals(Color.GREEN, fragment.cropView.getCroppedBitmap().getPixel(5, 5));

        // Reset clears the outline and hides the footer, so the following apply reports done as
        // false.
        fragment.getView().findViewById(R.id.btnReset).performClick();
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.footer).getVisibility());
        fragment.getView().findViewById(R.id.button_apply_action).performClick();
        assertEquals(Boolean.FALSE, result.done);
    }
}
