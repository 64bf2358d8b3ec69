/*
 * Builds one square swatch view per colour in setColors and repaints every swatch's background in
 * setSelectedColor, outlining each swatch equal to the selected colour. A tap selects that
 * swatch's colour and then notifies the listener.
 */
package art.luxury.widgets.colorpicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import editor.core.widget.color.OnColorChangedListener;

/**
 * A row of colour swatches; the chosen one is outlined and the listener told of it.
 */
public class ColorListPicker extends LinearLayout {
    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener listener;

    public ColorListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        removeAllViews();
        // Swatches are 40 dp square, rounded to pixels: at density 2.75 that is 110 px.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int color : colors) {
            View swatch = new View(getContext());
            // The colour is captured for each swatch, so the lambda needs no index; the outline is
            // repainted before the listener hears of the change.
            swatch.setOnClickListener(v -> {
                setSelectedColor(color);
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            });
            addView(swatch, new LayoutParams(size, size));
        }
        // Re-applies the remembered colour, so a selection made before setColors shows once the
        // swatches exist.
        setSelectedColor(selectedColor);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            // Each call builds fresh backgrounds, so a swatch outlined before loses its stroke;
            // the outline is a 3 dp red stroke.
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(colors[i]);
            if (colors[i] == color) {
                swatch.setStroke(Math.round(3 * getResources().getDisplayMetrics().density), 0xFFE53935);
            }
            getChildAt(i).setBackground(swatch);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
