/*
 * Checks the crop fragment's ratio buttons, free mode and cancel through the box its listener
 * reports. applied keeps the last box as left, top, right, bottom, and cancelled is set by
 * onCancel.
 */
package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.FragmentHost;
import luxury.art.sticker.maker.whatsApp.R;


@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {
    int[] applied;
    boolean cancelled;

    CropFragment open(Bitmap bitmap) {
        CropFragment fragment = new CropFragment();
        fragment.setSourceBitmap(bitmap);
        fragment.setListener(new CropFragment.CropListener() {
            @Override
            public void onApply(int leftX, int topY, int rightX, int bottomY) {
                applied = new int[]{leftX, topY, rightX, bottomY};
            }

            @Override
            public void onCancel() {
                cancelled = true;
            }
        });
        FragmentHost.open(fragment);
        return fragment;
    }

    @Test
    public void ratioButtonSetsTheBoxThatApplyReturns() {
        CropFragment fragment = open(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));

        fragment.getView().findViewById(R.id.button2).performClick();
        fragment.getView().findViewById(R.id.button_apply_action).performClick();

        // For the 400x200 bitmap, button2 gives a square whose side equals the full height of 200,
        // centred across the width, so left = (400 - 200) / 2 = 100.
        int width = applied[2] - applied[0], height = applied[3] - applied[1];
        assertEquals(200, height);
        assertEquals(height, width);
        assertEquals(100, applied[0]);
    }

    @Test
    public void freeModeCoversTheWholeBitmapAndCancelReportsCancel() {
        CropFragment fragment = open(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));

        // With no ratio chosen, the reported box is the whole 300x500 bitmap, with right and
        // bottom equal to its width and height.
        fragment.getView().findViewById(R.id.button_ok).performClick();
        assertEquals(0, applied[0]);
        assertEquals(0, applied[1]);
        assertEquals(300, applied[2]);
        assertEquals(500, applied[3]);

        fragment.getView().findViewById(R.id.button_cancel_action).performClick();
        assertTrue(cancelled);
    }
}
