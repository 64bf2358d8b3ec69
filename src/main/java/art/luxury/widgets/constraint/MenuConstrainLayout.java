/*
 * Keeps two icon resources and two text colours, and whenever one of them or the selected state
 * changes it pushes the pair for the current state to its direct children: image views get the
 * icon, text views the colour.
 */
package art.luxury.widgets.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A menu entry of an icon and a label, with an icon and a label colour for each of its two states:
 * selected and not.
 */
public class MenuConstrainLayout extends ConstraintLayout {
    /**
     * Zero means unset: refresh leaves a child as it is when its value for the current state is 0.
     */
    private int drawable, drawableSelected, color, colorSelected;

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResDrawableImv(int drawable) {
        this.drawable = drawable;
        refresh();
    }

    public void setResDrawableSelect(int drawable) {
        drawableSelected = drawable;
        refresh();
    }

    public void setColorText(int color) {
        this.color = color;
        refresh();
    }

    public void setColorTextSelect(int color) {
        colorSelected = color;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that refresh reads the new state through isSelected.
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int icon = isSelected() ? drawableSelected : drawable;
            int text = isSelected() ? colorSelected : color;
            // ImageView is tested before TextView; a child that is neither is skipped.
            if (child instanceof ImageView && icon != 0) {
                ((ImageView) child).setImageResource(icon);
            } else if (child instanceof TextView && text != 0) {
                ((TextView) child).setTextColor(text);
            }
        }
    }
}
