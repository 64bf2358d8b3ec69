/*
 * Drives the brush fragment on a 300x300 white source with real touch events and its save button,
 * with native graphics so pixel reads show what was painted. Setup registers a callback that keeps
 * the saved bitmap in result, so each test swipes, clicks save and then inspects result. The tests
 * cover the first brush tab stamping along a stroke, the solid-colour tab followed by the eraser,
 * and the shared slider keeping the alpha or blur of each tab.
 */
package app.brush.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;


import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.FragmentHost;
import host.Screen;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushFragmentTest {
    BrushFragment fragment;
    /**
     * Set only by onBitmapReady, so it stays null until save is clicked.
     */
    Bitmap result;

    @Before
    public void open() {
        Bitmap source = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.WHITE);
        fragment = BrushFragment.newInstance();
        fragment.setSourceBitmap(source);
        fragment.setCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onClose() {
            }
        });
        FragmentHost.open(fragment);
    }

    /** Drags a finger across the middle row of the painted bitmap, in the bitmap's own pixels. */
    void swipeAcrossMiddle() {
        Bitmap bitmap = fragment.brushView.getSourceBitmap();
        float y = bitmap.getHeight() / 2f;
        // Three x,y pairs on the middle row: 10 px in from the left, the centre, and 10 px in from
        // the right; for the 300 px source that is x = 10, 150, 290 at y = 150.
        float[] points = {10, y, bitmap.getWidth() / 2f, y, bitmap.getWidth() - 10, y};
        // Maps bitmap pixels into view coordinates through the fragment's draw matrix, so the
        // stroke hits the same bitmap row whatever scale the view applies.
        fragment.drawMatrix.mapPoints(points);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Event i takes pair i from points, giving down, move and up in that order; all three
            // share one timestamp and use meta state 0.
            fragment.brushView.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], points[2 * i], points[2 * i + 1], 0));
        }
    }

    /**
     * Saves first, so the pixel is read from the bitmap as it is after the latest stroke; the
     * centre (150, 150) lies on the swiped row.
     */
    int middlePixel() {
        fragment.getView().findViewById(R.id.btnSave_brush).performClick();
        return result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
    }

    @Test
    public void brushTabStampsTheFirstBrushAlongTheStroke() {
        swipeAcrossMiddle();
        fragment.getView().findViewById(R.id.btnSave_brush).performClick();

        // Save returns the brush view's own source bitmap, so strokes are painted into that bitmap
        // in place.
        assertSame(fragment.brushView.getSourceBitmap(), result);
        int y = result.getHeight() / 2, stamped = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            // Counts the row's pixels in either of the two colours the first brush is expected to
            // stamp; the test needs at least one.
            if (result.getPixel(x, y) == Color.parseColor("#FF4081") || result.getPixel(x, y) == Color.parseColor("#FFD740")) {
                stamped++;
            }
        }
        assertNotEquals(0, stamped);
    }

    @Test
    public void solidTabPaintsTheChosenColourAndTheEraserBringsThePhotoBack() {
        TabLayout tabs = fragment.getView().findViewById(R.id.tablayout_brushes);
        // Tab 2 is the solid-colour tab, and entry 7 of its list is the colour the assertion below
        // expects.
        tabs.getTabAt(2).select();
        FragmentHost.tap(fragment, R.id.listBrushes, 7);
        swipeAcrossMiddle();
        assertEquals(Color.parseColor("#2196F3"), middlePixel());

        // Tab 1 is the eraser; a stroke along the same row brings back the white source under the
        // paint.
        tabs.getTabAt(1).select();
        swipeAcrossMiddle();
        assertEquals(Color.WHITE, middlePixel());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void eachTabShowsItsOwnAlphaOrBlurOnTheSharedSlider() throws Exception {
        TabLayout tabs = fragment.getView().findViewById(R.id.tablayout_brushes);
        tabs.getTabAt(2).select();
        // The listener is called directly, with fromUser true as for a drag, while tab 2 is
        // selected.
        fragment.solidAlphaListener.onProgressChanged(fragment.alphaBitmapSeekBar, 40, true);
        tabs.getTabAt(3).select();
        // The assertions expect tab 3 to show the 40 that was set while tab 2 was selected.
        assertEquals(40, fragment.alphaBitmapSeekBar.getProgress());
        assertEquals("40", fragment.alphaText.getText().toString());
        Screen.shot(fragment.getActivity(), "brush-stroke-tab-alpha-40");

        tabs.getTabAt(4).select();
        fragment.blurRadiusListener.onProgressChanged(fragment.alphaBitmapSeekBar, 25, true);
        tabs.getTabAt(2).select();
        // Leaving for tab 2, which shows alpha on the same slider, and coming back checks that the
        // blur radius of 25 is restored.
        tabs.getTabAt(4).select();
        assertEquals(25, fragment.alphaBitmapSeekBar.getProgress());
        assertEquals("25", fragment.alphaText.getText().toString());
    }
}
