/*
 * Checks the blur editor's focal, motion and radius modes by saving after each one and sampling
 * pixels near a black and white edge. The photo is black on the left half and white on the right,
 * with a 10 px black dot at 150 to 160 across and 45 to 55 down. The fragment reports through a
 * CropResult, whose bitmap holds each save and whose done flag records how the editor was closed.
 */
package app.effects.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.CropResult;
import host.FragmentHost;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectEditorFragmentTest {
    EffectEditorFragment fragment = EffectEditorFragment.newInstance();
    CropResult result = new CropResult();

    @Before
    public void open() {
        // Left half black, right half white, and a black dot on the right: a blur mixes them at
        // their edges.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint black = new Paint();
        new Canvas(photo).drawRect(0, 0, 100, 100, black);
        new Canvas(photo).drawRect(150, 45, 160, 55, black);
        fragment.setSourceBitmap(photo);
        fragment.setListener(result);
        FragmentHost.open(fragment);
    }

    Bitmap save() {
        fragment.getView().findViewById(R.id.btnSave).performClick();
        // Each save replaces result.bitmap, so every sample is read from the output of the mode
        // just set.
        assertNotNull(result.bitmap);
        return result.bitmap;
    }

    @Test
    public void eachModeBlursTheEdgeAndSaveReturnsIt() {
        // Focal: the sharp circle sits in the middle, so the edge shows through it unblurred
        // until the circle is made small.
        ((SeekBar) fragment.getView().findViewById(R.id.sizeFocal)).setProgress(0);
        fragment.blurView.setSizeFocal(1);
        fragment.blurView.setBlurFocal(0.002f);
        // x = 98 is two pixels left of the edge, so once blurred it is expected to take in some
        // white.
        int focal = save().getPixel(98, 10);
        assertNotEquals(Color.BLACK, focal);

        // Choosing motion mode shows its options panel, which the next line checks.
        fragment.getView().findViewById(R.id.imvMotion).performClick();
        assertEquals(android.view.View.VISIBLE, fragment.getView().findViewById(R.id.optionMotion).getVisibility());
        fragment.blurView.setMotionBlur(1f, 100);
        // x = 105 is just right of the edge, so the motion blur is expected to smear black into
        // it.
        int motion = save().getPixel(105, 50);
        assertNotEquals(Color.WHITE, motion);

        fragment.getView().findViewById(R.id.imvRadius).performClick();
        fragment.blurView.setValueBlurRadius(0.1f);
        // x = 148 is two pixels left of the black dot, so the radius blur is expected to bring
        // some of the dot into it.
        assertNotEquals(Color.WHITE, save().getPixel(148, 50));

        fragment.getView().findViewById(R.id.btnBack).performClick();
        // The back button is expected to report done as true to the listener.
        assertTrue(result.done);
    }
}
