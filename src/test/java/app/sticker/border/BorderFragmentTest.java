/*
 * Opens the border fragment on a plain red 200 x 200 picture, picks a palette colour, presses Next
 * and checks the outlined picture the callback receives, then cancels. The callback stores into
 * the two fields, which the assertions read after each click.
 */
package app.sticker.border;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.FragmentHost;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderFragmentTest {
    Bitmap result;
    /**
     * Boxed, so null means onFinished was never called, which assertEquals(Boolean.FALSE, ...)
     * would catch.
     */
    Boolean finished;

    @Test
    public void chosenColourOutlinesTheSubjectInTheResult() {
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.RED);
        BorderFragment fragment = BorderFragment.newInstance();
        fragment.setSourceBitmap(source);
        fragment.setResultListener(new BorderFragment.BorderCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onFinished(boolean success) {
                finished = success;
            }
        });
        FragmentHost.open(fragment);

        // Entry 0 opens the picker, so entry 7 is the sixth palette colour, blue #2196F3.
        FragmentHost.tap(fragment, R.id.reColor, 7);
        fragment.getView().findViewById(R.id.btnNext).performClick();

        assertNotNull(result);
        // The result is 512 wide, so (256, 256) is its centre, where the red subject must stay.
        assertEquals(512, result.getWidth());
        int blue = Color.parseColor("#2196F3");
        // The red square sits in the middle; the outline lies just outside it, in the chosen colour.
        assertEquals(Color.RED, result.getPixel(256, 256));
        boolean outlined = false;
        // Scans the centre row from the left edge up to the centre and stops at the first pixel
        // exactly equal to the chosen blue; any such pixel counts as the outline.
        for (int x = 0; x < 256 && !outlined; x++) {
            outlined = result.getPixel(x, 256) == blue;
        }
        assertTrue(outlined);

        fragment.getView().findViewById(R.id.btnCancel).performClick();
        assertEquals(Boolean.FALSE, finished);
    }
}
