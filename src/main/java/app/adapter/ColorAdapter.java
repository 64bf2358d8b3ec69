/*
 * Draws each ColorItem as a square TextView swatch and turns taps into a single selection. The
 * PICKER_TAG entry is drawn as a white cell with the picker label; any other colour string is
 * parsed and drawn with a check mark when its item is flagged. A tap goes through onItemClick,
 * which either runs the picker runnable or makes the tapped item the only selected one, redraws
 * every row and then calls the ProgressListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ProgressListener;
import app.model.ColorItem;

import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * A row of colour swatches. A tap on a colour selects it and reports its position; a tap on the
 * "colorPicker" entry opens the picker instead.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
    public static final String PICKER_TAG = "colorPicker";

    private final List<ColorItem> items;
    private final Context context;
    private final ProgressListener listener;
    /**
     * Optional; while it is unset, a tap on the picker entry does nothing and leaves the selection
     * as it was.
     */
    private Runnable pickerListener;

    public ColorAdapter(List<ColorItem> items, Context context, ProgressListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setOnColorPickerClickListener(Runnable pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.color_item_size);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        ColorItem item = items.get(position);
        if (PICKER_TAG.equals(item.getColor())) {
            holder.view.setBackgroundColor(Color.WHITE);
            holder.view.setTextColor(Color.BLACK);
            holder.view.setText(R.string.color_picker);
        } else {
            // Any other string must be in a form Color.parseColor accepts, such as "#FF0000";
            // anything else throws while the row is bound.
            int color = Color.parseColor(item.getColor());
            holder.view.setBackgroundColor(color);
            // The text colour follows brightness. "#FFFF00" has a luminance of about 0.93 and gets
            // a black check; "#0000FF" has about 0.07 and gets a white one.
            holder.view.setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
            holder.view.setText(item.selected ? "\u2713" : "");
        }
        holder.view.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    void onItemClick(int position) {
        if (PICKER_TAG.equals(items.get(position).getColor())) {
            if (pickerListener != null) {
                pickerListener.run();
            }
            return;
        }
        for (ColorItem item : items) {
            item.selected = false;
        }
        // After the loop exactly one item is flagged. The listener runs after this step, so it
        // already sees the new selection in the items.
        items.get(position).selected = true;
        notifyDataSetChanged();
        listener.onProgress(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final TextView view;

        ColorHolder(TextView view) {
            super(view);
            this.view = view;
        }
    }
}
