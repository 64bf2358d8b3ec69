package editor.core.widget.text;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.core.text.item.TextItemView;
import app.effects.model.text.TextItemModel;
import app.effects.ui.TextEditorFragment;
import art.luxury.widgets.textsticker.DecorateView;
import photo.editor.tools.sticker.StickerController;

/**
 * Puts text stickers on a container: opens TextEditorFragment in the given fragment container to
 * write a new text or edit one, adds or updates the text's view when it is saved, closes the editor
 * on Back, keeps the texts across a saved state and draws a text item.
 */
public class TextStickerController {
    public static final String EDITOR_TAG = "text_editor";
    static final String STATE_KEY = "text_items";
    static final float PADDING = 12;

    private FragmentActivity activity;
    private FrameLayout container;
    private int fragmentContainerId;

    public void attach(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
        this.activity = activity;
        this.container = container;
        this.fragmentContainerId = fragmentContainerId;
    }

    /** Opens the editor for a new text. */
    public void open(Activity activity, FrameLayout container, int fragmentContainerId) {
        attach((FragmentActivity) activity, container, fragmentContainerId);
        edit(null);
    }

    /** Opens the editor for the given text, or for a new one when it is null. */
    void edit(TextItemView target) {
        TextEditorFragment editor = new TextEditorFragment();
        Bundle args = new Bundle();
        args.putSerializable("text_data", target == null ? null : target.getTextData());
        editor.setArguments(args);
        editor.setListener(item -> {
            if (target == null) {
                TextItemModel model = new TextItemModel();
                model.copyFrom(item);
                add(model);
            } else {
                target.getTextData().copyFrom(item);
                target.invalidate();
            }
            closeEditor();
        });
        activity.getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, editor, EDITOR_TAG).commitNow();
    }

    private TextItemView add(TextItemModel model) {
        TextItemView view = new TextItemView(activity, model);
        view.setTextAndStickerSelectedListener(StickerController.createListener(container));
        view.setOnEditListener(this::edit);
        container.addView(view);
        view.setViewSelected(true);
        return view;
    }

    private boolean closeEditor() {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitNow();
        return true;
    }

    /** Closes the editor if it is open; true when Back was used for that. */
    public boolean handleBackPressed(Activity activity) {
        return this.activity != null && closeEditor();
    }

    /** Deselects the selected text; true when there was one. */
    public boolean handleFinalBackPressed(Activity activity) {
        return container != null && StickerController.deselect(container, TextItemView.class);
    }

    /** Deselects every sticker and text in the container; true when one was selected. */
    public static boolean clearSelection(FrameLayout container) {
        return StickerController.deselect(container, DecorateView.class);
    }

    public void saveState(Bundle outState, FrameLayout container, Object unused) {
        ArrayList<TextItemModel> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextItemView) {
                items.add(((TextItemView) container.getChildAt(i)).getTextData());
            }
        }
        outState.putSerializable(STATE_KEY, items);
    }

    /** Attaches to the container and puts back the texts that saveState kept. */
    @SuppressWarnings("unchecked")
    public void restoreState(Activity activity, Bundle savedState, FrameLayout container, int fragmentContainerId,
                             Object unused) {
        attach((FragmentActivity) activity, container, fragmentContainerId);
        ArrayList<TextItemModel> items = savedState == null ? null
                : (ArrayList<TextItemModel>) savedState.getSerializable(STATE_KEY);
        if (items != null) {
            for (TextItemModel item : items) {
                add(item).setViewSelected(false);
            }
        }
    }

    /** Where the text and its background lie, in the item's own coordinates. */
    public static RectF textBounds(TextItemModel item) {
        Paint.FontMetrics metrics = item.textPaint.getFontMetrics();
        float width = 0;
        String[] lines = item.text.split("\n");
        for (String line : lines) {
            width = Math.max(width, item.textPaint.measureText(line));
        }
        float height = lines.length * item.textPaint.getFontSpacing() + metrics.descent;
        return new RectF(item.x - PADDING, item.y - PADDING, item.x + width + PADDING, item.y + height + PADDING);
    }

    /** Draws the text with its background, its top left at the item's x and y. */
    public static void drawTextItem(Canvas canvas, TextItemModel item, int width) {
        RectF bounds = textBounds(item);
        Paint background = new Paint();
        background.setColor(item.getBackgroundColor());
        canvas.drawRect(bounds, background);
        float blockWidth = bounds.width() - 2 * PADDING;
        float anchor = item.x;
        if (item.textPaint.getTextAlign() == Paint.Align.CENTER) {
            anchor += blockWidth / 2;
        } else if (item.textPaint.getTextAlign() == Paint.Align.RIGHT) {
            anchor += blockWidth;
        }
        float baseline = item.y - item.textPaint.getFontMetrics().ascent;
        for (String line : item.text.split("\n")) {
            canvas.drawText(line, anchor, baseline, item.textPaint);
            baseline += item.textPaint.getFontSpacing();
        }
    }
}
