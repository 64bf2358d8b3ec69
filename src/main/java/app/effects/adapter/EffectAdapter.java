/*
 * Supplies square cells, each showing the preview photo scaled to thumbSize with one effect
 * drawable drawn over it at partial opacity, plus a lock label on locked positions. Thumbnails are
 * drawn lazily while binding and cached by position until setPreviewBitmap clears the cache, so
 * every cell then redraws from the new photo. A tap passes through isLocked: a free position
 * becomes selectedIndex, all cells rebind and the selection listener hears it, while the click
 * listener hears every tap, locked or not.
 */
package app.effects.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.effects.download.EffectConfig;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * A row of effect thumbnails: the photo with each effect drawable laid over it. Entries past
 * freeItemCount are locked unless EffectConfig.allUnlocked: a tap on one is reported but does not
 * select it.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int value);
    }

    /**
     * Public and mutable; isLocked reads it on each bind and tap, so a change shows from the next
     * bind on.
     */
    public int freeItemCount;

    private final int[] drawables;
    private final OnItemClickListener clickListener;
    /**
     * The colours are resolved once from their resource ids; thumbSize is both the cell's side and
     * the thumbnail bitmap's side, in pixels.
     */
    private final int normalColor, selectedColor, thumbSize;
    private final Context context;
    private OnSelectionChangedListener selectionListener;
    private Bitmap preview;
    /**
     * Starts at 0, so the first entry, the photo alone, is highlighted until something else is
     * chosen.
     */
    private int selectedIndex;
    /** The thumbnails made so far, by position, until the preview changes. */
    private final SparseArray<Bitmap> thumbnails = new SparseArray<>();

    public EffectAdapter(Bitmap preview, int[] drawables, OnItemClickListener clickListener, int normalColorRes,
                         int selectedColorRes, int sliderMax, int thumbSize, Context context, int freeItemCount) {
        this.preview = preview;
        this.drawables = drawables;
        this.clickListener = clickListener;
        this.normalColor = context.getResources().getColor(normalColorRes, null);
        this.selectedColor = context.getResources().getColor(selectedColorRes, null);
        this.thumbSize = thumbSize;
        this.context = context;
        this.freeItemCount = freeItemCount;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Every cell rebinds, so the old highlight is cleared in the same pass that draws the new
        // one.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setPreviewBitmap(Bitmap preview) {
        this.preview = preview;
        // Without this the cells would keep thumbnails drawn from the old photo.
        thumbnails.clear();
        notifyDataSetChanged();
    }

    boolean isLocked(int position) {
        // For example, with freeItemCount 3, positions 0 to 3 are free and 4 onward are locked.
        return !EffectConfig.allUnlocked && position > freeItemCount;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(thumbSize, thumbSize));
        // The 4-pixel padding leaves a rim where the background colour shows, which is how the
        // selection is seen.
        cell.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(context);
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView lock = new TextView(context);
        lock.setText(R.string.locked);
        lock.setTextColor(Color.WHITE);
        lock.setBackgroundColor(0x99000000);
        cell.addView(lock, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        return new Holder(cell, image, lock);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Set on every bind because a recycled cell still carries the colour of its previous
        // position.
        holder.itemView.setBackgroundColor(position == selectedIndex ? selectedColor : normalColor);
        holder.image.setImageBitmap(thumbnail(position));
        holder.lock.setVisibility(isLocked(position) ? TextView.VISIBLE : TextView.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The holder's position is read at tap time, since the position captured at bind can
            // be out of date by then.
            int clicked = holder.getAdapterPosition();
            if (!isLocked(clicked)) {
                setSelectedIndex(clicked);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(clicked);
                }
            }
            // Called with no null check, so the constructor must be given a listener.
            clickListener.onItemClick(clicked);
        });
    }

    /** The photo with the effect's drawable over it; entry 0 is the photo alone. */
    private Bitmap thumbnail(int position) {
        Bitmap cached = thumbnails.get(position);
        if (cached != null) {
            return cached;
        }
        Bitmap thumb = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        Rect all = new Rect(0, 0, thumbSize, thumbSize);
        if (preview != null) {
            // A null source rect takes the whole preview and stretches it to the square, so its
            // aspect ratio is not kept.
            canvas.drawBitmap(preview, null, all, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        // Position 0 draws no effect, so drawables[0] is never decoded here.
        if (position > 0) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // An alpha of 160 out of 255, about 63 percent, lets the photo show through the
            // effect.
            paint.setAlpha(160);
            Bitmap effect = BitmapFactory.decodeResource(context.getResources(), drawables[position]);
            canvas.drawBitmap(effect, null, all, paint);
        }
        // One bitmap per position stays cached until the preview changes.
        thumbnails.put(position, thumb);
        return thumb;
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView lock;

        Holder(FrameLayout cell, ImageView image, TextView lock) {
            super(cell);
            this.image = image;
            this.lock = lock;
        }
    }
}
