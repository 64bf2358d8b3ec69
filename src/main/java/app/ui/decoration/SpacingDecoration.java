package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between list items: after each item of a horizontal list (mode 1), below each item of a
 * vertical one (mode 2).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 1, VERTICAL = 2;

    private final int spacing;
    private final int mode;

    public SpacingDecoration(int spacing, int mode) {
        this.spacing = spacing;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mode == HORIZONTAL) {
            outRect.right = spacing;
        } else {
            outRect.bottom = spacing;
        }
    }
}
