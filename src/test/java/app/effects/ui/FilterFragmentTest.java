/*
 * Checks the filter fragment both when it is driven without being shown and when its page lists
 * are tapped. The source is a flat grey 60x40 bitmap with a 10 px transparent strip on the left;
 * results arrive through the ready and preview listeners, the selection listener and the
 * completion callback. render clears ready and waits for the next background render, so samples
 * always come from the latest call.
 */
package app.effects.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Background;
import host.FragmentHost;
import image.adjust.ImageElement;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {
    /**
     * Each channel is 100, so an unchanged pixel sums to 300 across red, green and blue.
     */
    static final int GREY = Color.rgb(100, 100, 100);

    FilterFragment fragment = FilterFragment.newInstance();
    Bitmap ready, preview;
    Integer selected;
    boolean locked;

    @Before
    public void listen() {
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(GREY);
        // A transparent strip on the left, as a sticker has.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 40; y++) {
                source.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        fragment.setSourceBitmap(source);
        fragment.setBitmapListener(new FilterFragment.OnBitmapListener() {
            @Override
            public void onBitmapPreview(Bitmap bitmap) {
                preview = bitmap;
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ready = bitmap;
            }
        });
        fragment.setSelectionListener(part -> selected = part);
        // Assigned directly, so locked records whether the fragment ran its completion callback.
        fragment.completionCallback = () -> locked = true;
    }

    /** Waits for the render task and returns its bitmap. */
    Bitmap render() {
        // Cleared first so that a bitmap left by an earlier render cannot satisfy the wait.
        ready = null;
        assertTrue(Background.await(() -> ready != null));
        return ready;
    }


    @Test
    public void editorDrivesRendersWithoutShowingIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is bound to an activity without being added, so it renders without showing
        // a view.
        fragment.initFromActivity(activity);
        fragment.setPreviewPending(true);

        fragment.setAdjustment(true, R.drawable.light_3);
        fragment.startProcessing();
        int lit = render().getPixel(30, 20);
        // More than 300 means the light adjustment made the grey brighter than its 100 + 100 +
        // 100.
        assertTrue(Color.red(lit) + Color.green(lit) + Color.blue(lit) > 300);

        // The light is gone from the photo and from its transparent strip.
        fragment.setBeautyAlpha(0);
        assertEquals(GREY, render().getPixel(30, 20));
        // The transparent strip stays transparent, so the adjustment leaves the source's alpha
        // where it is 0.
        assertEquals(Color.TRANSPARENT, ready.getPixel(5, 20));

        fragment.setAdjustment(false, 0);
        ImageElement params = new ImageElement();
        params.secondaryParam = 1;
        fragment.applyParams(params);
        assertNotEquals(GREY, render().getPixel(30, 20));

        // Textures update the preview listener, not ready: index 1 changes the grey and -1 brings
        // it back.
        fragment.applyTexture(1, new ImageElement());
        assertNotEquals(GREY, preview.getPixel(30, 20));
        fragment.applyTexture(-1, new ImageElement());
        assertEquals(GREY, preview.getPixel(30, 20));
    }

    @Test
    public void pageListsRenderTheChosenEffectAndKeepTheLock() {
        FragmentHost.open(fragment);

        FragmentHost.tap(fragment, R.id.overlay_RecyclerView, 3);
        assertNotEquals(GREY, render().getPixel(30, 20));
        // Tapping overlay item 3 renders it and stores 3 as the primary parameter.
        assertEquals(3, fragment.effectParams.primaryParam);

        // Item 21 runs the completion callback and leaves the parameter at 3, so that choice is
        // not applied.
        FragmentHost.tap(fragment, R.id.overlay_RecyclerView, 21);
        assertTrue(locked);
        assertEquals(3, fragment.effectParams.primaryParam);

        ((TabLayout) fragment.getView().findViewById(R.id.tabLayoutFilter)).getTabAt(1).select();
        ((TabLayout) fragment.getView().findViewById(R.id.tabLayoutFilter)).getTabAt(0).select();
        // Item 4 in the beauty list reports part 3 to the selection listener and resets the
        // primary parameter to 0.
        FragmentHost.tap(fragment, R.id.beauty_RecyclerView, 4);
        assertEquals(Integer.valueOf(3), selected);
        assertEquals(0, fragment.effectParams.primaryParam);
        // The colour changes while the alpha of the opaque grey pixel is kept.
        assertEquals(Color.alpha(GREY), Color.alpha(preview.getPixel(30, 20)));
        assertNotEquals(GREY, preview.getPixel(30, 20));
    }
}
