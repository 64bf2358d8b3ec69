package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import app.listener.ProgressListener;
import app.model.ColorItem;

/**
 * A row of colour swatches in the given list: entry 0 opens the colour picker, and entry n is the
 * palette's colour n - 1. A swatch reports its position and colour; a picked colour reports the
 * colour alone.
 */
public class ColorController extends ColorAdapter {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onColorSelected(int position, int color);
    }

    private final List<ColorItem> items;
    private final RecyclerView list;
    private OnColorSelectedListener colorListener;

    public ColorController(Context context, RecyclerView list, int[] palette) {
        this(context, list, entries(palette), new SwatchRelay());
    }

    private ColorController(Context context, RecyclerView list, List<ColorItem> items, SwatchRelay relay) {
        super(items, context, relay);
        relay.controller = this;
        this.items = items;
        this.list = list;
        setOnColorPickerClickListener(() -> ColorPickerDialogBuilder.with(context)
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("OK", (DialogInterface dialog, int color, Integer[] allColors) -> {
                    if (colorListener != null) {
                        colorListener.onColorSelected(color);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .build()
                .show());
    }

    private static List<ColorItem> entries(int[] palette) {
        List<ColorItem> items = new ArrayList<>();
        items.add(new ColorItem(PICKER_TAG, false));
        for (int color : palette) {
            items.add(new ColorItem(String.format("#%06X", color & 0xFFFFFF), false));
        }
        return items;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorListener = listener;
    }

    /** Hands a tapped swatch's position to the controller, which the adapter is built before. */
    static class SwatchRelay implements ProgressListener {
        ColorController controller;

        @Override
        public void onProgress(int position) {
            if (controller.colorListener != null) {
                controller.colorListener.onColorSelected(position,
                        Color.parseColor(controller.items.get(position).getColor()));
            }
        }
    }

    /** Marks swatch position as the chosen one and shows it; any other value marks none. */
    public void selectColor(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == position;
        }
        notifyDataSetChanged();
        if (position > 0 && position < items.size()) {
            list.scrollToPosition(position);
        }
    }
}
