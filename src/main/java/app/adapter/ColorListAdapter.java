/*
 * Builds the colour list once, in the constructor. The default colour goes at position 0, followed
 * by each string of the list_colors array parsed with Color.parseColor. getView reuses or creates
 * a plain View, sizes it to color_item_size and fills it with the colour at that position.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * A grid of colour swatches: the default colour first, then the palette. Each item is its colour as
 * an Integer.
 */
public class ColorListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Integer> colors = new ArrayList<>();

    public ColorListAdapter(Activity activity, int defaultColor) {
        this.activity = activity;
        colors.add(defaultColor);
        for (String color : activity.getResources().getStringArray(R.array.list_colors)) {
            int value = Color.parseColor(color);
            // The test compares parsed ints, so "#ff0000" and "#FF0000" both match a default of
            // Color.RED and are skipped. Repeats within the array itself are kept.
            if (value != defaultColor) {
                colors.add(value);
            }
        }
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Integer getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : new View(activity);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.color_item_size);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setBackgroundColor(colors.get(position));
        return view;
    }
}
