/*
 * Drives TextStickerController under Robolectric, with a stickers layer and an editor container in
 * one activity. writeText opens the editor in the container, types into its text field, taps
 * entries in the font grid and both colour grids, sets the opacity bar, taps the align button and
 * confirms. It then returns the first view in the stickers layer. The tests check the model and
 * drawing that result, a tap that reopens the editor on the sticker, and back presses and
 * selection clearing. They also check that a new controller rebuilds the sticker from saved state
 * that has made a round trip through a Parcel.
 */
package editor.core.widget.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.text.item.TextItemView;
import app.effects.model.text.TextItemModel;
import host.Touch;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerControllerTest {
    FragmentActivity activity;
    FrameLayout stickers;
    /**
     * Generated id of the container that open places above stickers. The controller receives it as
     * the third argument of open and restoreState.
     */
    int editorId = View.generateViewId();
    TextStickerController controller = new TextStickerController();

    @Before
    public void open() {
        // A fresh activity for each test. Stickers is added before the editor container, so in the
        // FrameLayout the container draws on top.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        stickers = new FrameLayout(activity);
        FrameLayout editor = new FrameLayout(activity);
        editor.setId(editorId);
        root.addView(stickers);
        root.addView(editor);
        activity.setContentView(root);
    }

    View editor() {
        // Runs everything posted to the main thread before the lookup, so the editor's layout is
        // found once it has been added.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.text_lib_main_layout);
    }

    void pick(int gridId, int position) {
        GridView grid = editor().findViewById(gridId);
        // performItemClick calls the grid's item click listener for that position as if the cell
        // were tapped. The null view means no cell has to be laid out.
        grid.performItemClick(null, position, position);
    }

    TextItemView writeText() {
        controller.open(activity, stickers, editorId);
        ((EditText) editor().findViewById(R.id.text_lib_edittext)).setText("Hello");
        pick(R.id.gridview_font, 0);
        // The first test expects position 6 of the text colour grid to give #2196F3 and position 2
        // of the background grid to give #000000.
        pick(R.id.gridViewColor, 6);
        pick(R.id.gridViewBackgroundColor, 2);
        ((SeekBar) editor().findViewById(R.id.seekbar_text_color_opacity)).setProgress(128);
        // One click on the align button; the tests expect Paint.Align.CENTER afterwards.
        editor().findViewById(R.id.text_lib_align).performClick();
        editor().findViewById(R.id.text_lib_ok).performClick();
        // Runs what the OK click posted, so the sticker is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextItemView) stickers.getChildAt(0);
    }

    @Test
    public void editorMakesATextStickerWithItsStyle() {
        TextItemView view = writeText();

        TextItemModel text = view.getTextData();
        assertEquals("Hello", text.text);
        assertTrue(text.getFontPath().startsWith("font_text/"));
        // Alpha and RGB are checked apart: the opacity bar's 128 ends up in the alpha of the same
        // paint colour, and the 0xFFFFFF mask compares only red, green and blue.
        assertEquals(128, Color.alpha(text.textPaint.getColor()));
        assertEquals(Color.parseColor("#2196F3") & 0xFFFFFF, text.textPaint.getColor() & 0xFFFFFF);
        assertEquals(Color.parseColor("#000000"), text.getBackgroundColor());
        assertEquals(Paint.Align.CENTER, text.textPaint.getTextAlign());
        // After OK the editor fragment must be gone from the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextStickerController.EDITOR_TAG));

        // Draws the model into a 1000 by 1000 bitmap and scans the row at y plus half the text
        // size. It counts pixels with blue above 100 and red below 100. #2196F3 (red 0x21, blue
        // 0xF3) can pass, while the black background (blue 0) cannot.
        Bitmap export = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        TextStickerController.drawTextItem(new Canvas(export), text, 1000);
        int blue = 0;
        for (int x = 0; x < 1000; x++) {
            int pixel = export.getPixel(x, Math.round(text.y + text.textPaint.getTextSize() / 2));
            blue += Color.blue(pixel) > 100 && Color.red(pixel) < 100 ? 1 : 0;
        }
        assertTrue(blue > 0);
    }

    @Test
    public void tapOnTheSelectedTextEditsItAndBackClosesTheEditor() {
        TextItemView view = writeText();
        // Centre of the text's bounds as the controller computes them.
        float[] center = {TextStickerController.textBounds(view.getTextData()).centerX(),
                TextStickerController.textBounds(view.getTextData()).centerY()};
        // With only two points, drag sends a down and an up at the same spot, so this is a tap.
        Touch.drag(view, center[0], center[1], center[0], center[1]);
        // The tap reopens the editor, filled with the sticker's current text.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TextStickerController.EDITOR_TAG));
        assertEquals("Hello", ((EditText) editor().findViewById(R.id.text_lib_edittext)).getText().toString());

        ((EditText) editor().findViewById(R.id.text_lib_edittext)).setText("Bye");
        editor().findViewById(R.id.text_lib_ok).performClick();
        // OK on an edit changes the same view's model instead of adding a second sticker.
        assertEquals(1, stickers.getChildCount());
        assertEquals("Bye", view.getTextData().text);

        controller.open(activity, stickers, editorId);
        // The first back press after open is taken by the controller, and a second finds nothing
        // to handle.
        assertTrue(controller.handleBackPressed(activity));
        assertFalse(controller.handleBackPressed(activity));
        // True only while a sticker is selected, so the repeated call returns false.
        assertTrue(TextStickerController.clearSelection(stickers));
        assertFalse(TextStickerController.clearSelection(stickers));
    }

    @Test
    public void textsComeBackFromSavedState() {
        writeText();
        Bundle state = new Bundle();
        controller.saveState(state, stickers, null);
        // The Bundle goes through a Parcel so that only what survives real serialisation reaches
        // restoreState. The class loader lets the app's Parcelable classes be read back.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(getClass().getClassLoader());

        FrameLayout again = new FrameLayout(activity);
        // A new controller and an empty layout, as after the activity is recreated.
        new TextStickerController().restoreState(activity, restored, again, editorId, null);

        TextItemModel text = ((TextItemView) again.getChildAt(0)).getTextData();
        assertEquals("Hello", text.text);
        assertEquals(128, Color.alpha(text.textPaint.getColor()));
        assertEquals(Paint.Align.CENTER, text.textPaint.getTextAlign());
        assertTrue(text.getFontPath().startsWith("font_text/"));
        // Restore must set a typeface again, not just keep the font path.
        assertNotNull(text.textPaint.getTypeface());
    }
}
