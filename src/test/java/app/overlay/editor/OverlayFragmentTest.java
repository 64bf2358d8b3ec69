/*
 * Drives the overlay editor fragment on a plain red 100 x 100 photo and checks what it hands back
 * through its result listener. The photo and the listener are given before the fragment is opened.
 * Each test then presses the fragment's own buttons and reads the fields that the listener filled.
 */
package app.overlay.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.main.overlay.callback.EditCallbacks;
import host.FragmentHost;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayFragmentTest {
    static final int BLUE = Color.rgb(0x1E, 0x88, 0xE5);

    OverlayFragment fragment = new OverlayFragment();
    Bitmap result;
    /**
     * Boxed, so it stays null until onClose runs; comparing against Boolean.FALSE tells a close
     * that reported no change apart from no close at all.
     */
    Boolean closed;

    @Before
    public void open() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        fragment.setBitmapOnly(photo);
        fragment.setResultListener(new EditCallbacks.ResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onClose(boolean changed) {
                closed = changed;
            }
        });
        FragmentHost.open(fragment);
    }

    @Test
    public void saveDrawsThePhotoOverTheBackgroundWithItsOpacity() {
        fragment.getView().findViewById(R.id.btnSave).performClick();
        assertNotNull(result);
        assertEquals(240, result.getWidth());
        // (10, 10) must show only the background colour, while (120, 80) must be a mix that is
        // neither pure blue nor the photo's red at the starting settings.
        assertEquals(BLUE, result.getPixel(10, 10));
        int faint = result.getPixel(120, 80);
        assertNotEquals(BLUE, faint);
        assertNotEquals(Color.RED, faint);

        // Full opacity with no blur must leave the photo's own red at (120, 80), so the earlier
        // mix came from these settings.
        fragment.getView().findViewById(R.id.llAdjust).performClick();
        ((SeekBar) fragment.getView().findViewById(R.id.sbOpacity)).setProgress(100);
        ((SeekBar) fragment.getView().findViewById(R.id.sbBlur)).setProgress(0);
        fragment.getView().findViewById(R.id.btnSave).performClick();
        assertEquals(Color.RED, result.getPixel(120, 80));

        fragment.getView().findViewById(R.id.btnBack).performClick();
        assertEquals(Boolean.FALSE, closed);
    }
}
