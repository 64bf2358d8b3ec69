/*
 * Tests the sticker view's touch handling, effects, eraser and skew in a bare activity with a
 * FrameLayout container. add builds a 100x100 red sticker translated to (100, 100) at scale 1, so
 * in container pixels it covers 100 to 200 on both axes with its centre at (150, 150). The
 * listener logs selections and removals in events and keeps the matrix passed for a duplicate.
 * Touch.drag sends a down, any moves and an up, so a single repeated point acts as a tap. Native
 * graphics let the tests read real pixels from saved and drawn bitmaps.
 */
package app.main.overlay.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Touch;
import photo.editor.feature.sticker.FrameSettings;
import photo.editor.tools.sticker.StickerController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    FragmentActivity activity;
    FrameLayout container;
    /**
     * Records "selected" and "removed" in call order, so a test can count how many callbacks
     * fired.
     */
    List<String> events = new ArrayList<>();
    /**
     * Set only when the view asks to add a copy, so it stays null unless the duplicate handle was
     * used.
     */
    Matrix duplicated;

    StickerView.StickerViewListener listener = new StickerView.StickerViewListener() {
        @Override
        public void addSticker(Bitmap bitmap, Matrix matrix) {
            duplicated = matrix;
        }

        @Override
        public void onStickerSelected(StickerView stickerView) {
            events.add("selected");
        }

        @Override
        public void onStickerRemoved(StickerView stickerView) {
            events.add("removed");
        }
    };

    @Before
    public void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** A sticker as the editors add one: a red square, placed 100 px from the corner at scale 1. */
    StickerView add() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Every argument except the activity and the bitmap is null or empty, which the tests take
        // as the plain sticker case.
        StickerView sticker = new StickerView(activity, red, null, null, null, "", null);
        // The controller's listener is bound to the container, which is the view the first test
        // drags on to reach the top sticker.
        sticker.setTextAndStickerSelectedListener(StickerController.createListener(container));
        sticker.setStickerViewEditModeListener(listener);
        Matrix matrix = new Matrix();
        matrix.setTranslate(100, 100);
        sticker.setMatix(matrix);
        container.addView(sticker);
        // Runs pending main-looper work such as layout, so the sticker is measured and placed
        // before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        return sticker;
    }

    float[] translation(StickerView sticker) {
        float[] values = new float[9];
        // Reads the translation straight from the sticker's matrix, which reflects drags but not
        // the view's own position.
        sticker.getStickerData().getMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void touchSelectsOneStickerAndDragMovesIt() {
        StickerView first = add();
        StickerView second = add();
        // A tap on the first sticker selects it, which logs the first event.
        Touch.drag(first, 150, 150, 150, 150);
        // The second sits on top at the same place, so a touch there selects it.
        Touch.drag(container, 150, 150, 180, 170, 200, 190);

        assertTrue(second.isViewSelected());
        assertFalse(first.isViewSelected());
        // The drag from (150, 150) to (200, 190) moves the second sticker by (50, 40), from (100,
        // 100) to (150, 140), while the first stays at 100.
        assertEquals(150, translation(second)[0], 0.5);
        assertEquals(140, translation(second)[1], 0.5);
        assertEquals(100, translation(first)[0], 0.5);
        // Two selections and no removal were logged.
        assertEquals(2, events.size());
    }

    @Test
    public void handlesScaleDuplicateAndDeleteTheSticker() {
        StickerView sticker = add();
        Touch.drag(sticker, 150, 150, 150, 150);
        // The bottom-right handle: dragging it away from the centre doubles the sticker.
        Touch.drag(sticker, 200, 200, 250, 250);
        float[] corner = {100, 100};
        sticker.getStickerData().getMatrix().mapPoints(corner);
        // Bitmap corner (100, 100) now maps to 150 + 2 * 50 = 250.
        assertEquals(250, corner[0], 0.5);

        // After scaling the sticker spans 50 to 250, so (250, 50) is its top-right corner, where
        // the duplicate handle sits.
        Touch.drag(sticker, corner[0], 50, corner[0], 50);
        assertNotNull(duplicated);

        // (50, 50) is the top-left corner of the scaled sticker, where the delete handle takes it
        // out of the container.
        Touch.drag(sticker, 50, 50, 50, 50);
        assertEquals(0, container.getChildCount());
        assertTrue(events.contains("removed"));
    }

    @Test
    public void effectsChangeTheSavedBitmap() {
        StickerView sticker = add();
        Bitmap plain = sticker.getSavedStickerBitmap();
        // Column 0 is the left edge of the saved bitmap, still pure red before any effect.
        assertEquals(Color.RED, plain.getPixel(0, 50));

        sticker.setBlurSticker(10);
        int blurredEdge = sticker.getSavedStickerBitmap().getPixel(0, 50);
        // Blur spreads the edge into transparency, so the edge pixel's alpha drops below 255.
        assertTrue(Color.alpha(blurredEdge) < 255);

        sticker.setBlurSticker(0);
        sticker.setMotionBlur(20, 0);
        // With this motion blur, only the left edge is expected to fade: column 2 loses alpha
        // while column 99 stays opaque.
        assertTrue(Color.alpha(sticker.getSavedStickerBitmap().getPixel(2, 50)) < 255);
        assertEquals(255, Color.alpha(sticker.getSavedStickerBitmap().getPixel(99, 50)));

        sticker.setMotionBlur(0, 0);
        sticker.setFocalZoom(50, 0);
        // The focal zoom fades the middle of the left edge but leaves the middle of the top edge
        // opaque.
        assertTrue(Color.alpha(sticker.getSavedStickerBitmap().getPixel(0, 50)) < 255);
        assertEquals(255, Color.alpha(sticker.getSavedStickerBitmap().getPixel(50, 0)));

        sticker.setBitmapAlpha(100);
        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Deselected first so the drawing is not expected to carry any selection decoration over
        // the sample.
        sticker.setViewSelected(false);
        sticker.draw(new Canvas(shown));
        // (150, 150) is the centre of the sticker in view pixels; its alpha is expected to be 100
        // within 1.
        assertEquals(100, Color.alpha(shown.getPixel(150, 150)), 1);
    }

    @Test
    public void eraserErasesRestoresAndUndoes() {
        StickerView sticker = add();
        EraserView eraser = new EraserView(activity, sticker);
        List<String> history = new ArrayList<>();
        eraser.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoEnabled() {
                history.add("undo+");
            }

            @Override
            public void onUndoDisabled() {
                history.add("undo-");
            }

            @Override
            public void onRedoEnabled() {
                history.add("redo+");
            }

            @Override
            public void onRedoDisabled() {
                history.add("redo-");
            }
        });
        // Size 20 with full hardness gives a hard-edged stroke about 20 px across.
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(100);
        container.addView(eraser);

        // The drag runs along container y = 150, which is bitmap row 50, from bitmap x = 10 to 90,
        // so (50, 50) is cleared while (50, 5) is left red.
        Touch.drag(eraser, 110, 150, 150, 150, 190, 150);
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 50)));
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(50, 5));
        assertTrue(history.contains("undo+"));

        // Undo brings the erased pixel back and redo clears it again; the listener has already
        // logged that undo became available.
        eraser.undo();
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(50, 50));
        eraser.redo();
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 50)));

        eraser.setMode(EraserView.MODE_RESTORE);
        // A restore tap at the centre refills only the pixels around bitmap (50, 50), which is why
        // (20, 50) is still clear afterwards.
        Touch.drag(eraser, 150, 150, 150, 150);
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(50, 50));

        sticker.setBitmapSticker(eraser.getSourceBitmap());
        // The sticker keeps the very bitmap it is given, so its saved bitmap is the eraser's own
        // bitmap.
        assertSame(eraser.getSourceBitmap(), sticker.getSavedStickerBitmap());
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(20, 50)));
    }

    @Test
    public void skewMovesACornerOfTheStickerBitmap() {
        StickerView sticker = add();
        // The skew view edits the sticker's bitmap, and its result is read back through
        // getSourceBitmap.
        FrameSettings skew = new FrameSettings(activity, sticker, sticker.stickerBitmap);
        container.addView(skew);
        // The bottom-right corner is pulled in to the middle, so that corner of the bitmap empties.
        Touch.drag(skew, 200, 200, 160, 160);
        Bitmap skewed = skew.getSourceBitmap();
        assertEquals(0, Color.alpha(skewed.getPixel(95, 95)));
        assertEquals(Color.RED, skewed.getPixel(5, 5));

        skew.resetSkew();
        assertEquals(Color.RED, skew.getSourceBitmap().getPixel(95, 95));
        // Reset returns a bitmap whose corner is red again, while the bitmap read before reset
        // still has a transparent corner.
        assertNotEquals(skewed.getPixel(95, 95), skew.getSourceBitmap().getPixel(95, 95));
    }
}
