package photo.editor.tools.sticker;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.main.overlay.sticker.StickerView;
import art.luxury.widgets.textsticker.DecorateView;

/**
 * Keeps at most one sticker or text selected in a container, and lets Back clear a selection.
 */
public class StickerController {
    private FrameLayout container;

    public void attach(FragmentActivity activity, FrameLayout container) {
        this.container = container;
    }

    /** Deselects the selected sticker; true when there was one, so Back is used up. */
    public boolean handleBackPressed() {
        return container != null && deselect(container, StickerView.class);
    }

    /** Deselects the selected views of the given kind in the container; true when there was one. */
    public static boolean deselect(FrameLayout container, Class<? extends DecorateView> kind) {
        boolean handled = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (kind.isInstance(child) && ((DecorateView) child).isViewSelected()) {
                ((DecorateView) child).setViewSelected(false);
                handled = true;
            }
        }
        return handled;
    }

    /** A listener that deselects every other decoration in the container when one is selected. */
    public static DecorateView.OnSelectedListener createListener(FrameLayout container) {
        return selected -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != selected && child instanceof DecorateView) {
                    ((DecorateView) child).setViewSelected(false);
                }
            }
        };
    }
}
