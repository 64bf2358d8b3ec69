/*
 * Checks the picture-in-picture fragment on a 100x100 blue photo by saving and sampling the
 * output. The default frame yields a 200 px wide result with the photo at its centre and the frame
 * colour at (35, 100). The tests cover choosing another frame, applying a foreground filter, and
 * replacing a layer's photo through the gallery flow in pickRed, whose request code picks the
 * layer.
 */
package app.effects.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import host.Background;
import host.CropResult;
import host.FragmentHost;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipFragmentTest {
    /**
     * The colour the default frame is expected to have at the sampled point (35, 100).
     */
    static final int FRAME = Color.rgb(0xFF, 0xC1, 0x07);

    PipFragment fragment = new PipFragment();
    CropResult result = new CropResult();

    @Before
    public void open() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        fragment.setSourceBitmap(photo);
        fragment.setListener(result);
        FragmentHost.open(fragment);
        // Lets the frame and layers load in the background before any test saves.
        Background.settle();
    }

    Bitmap save() {
        fragment.getView().findViewById(R.id.btnSave_pip).performClick();
        assertNotNull(result.bitmap);
        return result.bitmap;
    }


    @Test
    public void savePutsThePhotoInTheFramesWindow() {
        Bitmap pip = save();
        assertEquals(200, pip.getWidth());
        // The photo fills the frame's window at the centre of the 200 px output.
        assertEquals(Color.BLUE, pip.getPixel(100, 100));
        assertEquals(FRAME, pip.getPixel(35, 100));

        // Frame item 1 replaces the default frame, so the point that showed the frame colour
        // changes while the centre stays blue.
        FragmentHost.tap(fragment, R.id.rcyPip_module, 1);
        Background.settle();
        pip = save();
        assertEquals(Color.BLUE, pip.getPixel(100, 100));
        assertNotEquals(FRAME, pip.getPixel(35, 100));

        fragment.getView().findViewById(R.id.btnBack_pip).performClick();
        // The back button reports done as false.
        assertEquals(Boolean.FALSE, result.done);
    }

    @Test
    public void foregroundTakesAFilterAndAnotherPhoto() throws Exception {
        ((TabLayout) fragment.getView().findViewById(R.id.tablayout_pip)).getTabAt(1).select();
        // Foreground filter 4 is expected to change the blue at the centre.
        FragmentHost.tap(fragment, R.id.rcyPip_foreground, 4);
        Background.settle();
        assertNotEquals(Color.BLUE, save().getPixel(100, 100));

        // Request code 1 replaces the foreground photo; the centre turns red while the frame
        // stays.
        pickRed(R.id.imvChose_foreground, 1);
        Bitmap pip = save();
        assertEquals(Color.RED, pip.getPixel(100, 100));
        assertEquals(FRAME, pip.getPixel(35, 100));
    }

    /** Picks a red photo through the button, as the gallery hands it back. */
    void pickRed(int button, int requestCode) throws Exception {
        fragment.getView().findViewById(button).performClick();
        // Reads the intent the button started for a result, which is expected to be a content
        // picker.
        Intent request = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File picked = new File(fragment.getActivity().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back a file URI as the gallery would, under the given request code, then waits for
        // the load.
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Background.settle();
    }

    @Test
    public void aNewPhotoForBothLayersIsTheOneTheFilterTakes() throws Exception {
        // Request code 0 replaces the photo for both layers; filter 4 on the foreground then works
        // on red, so red stays above blue.
        pickRed(R.id.imvChose_module, 0);
        ((TabLayout) fragment.getView().findViewById(R.id.tablayout_pip)).getTabAt(1).select();
        FragmentHost.tap(fragment, R.id.rcyPip_foreground, 4);
        Background.settle();
        int filtered = save().getPixel(100, 100);
        assertTrue(Color.red(filtered) > Color.blue(filtered));
    }
}
