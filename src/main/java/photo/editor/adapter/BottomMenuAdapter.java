/*
 * Builds the layout menu's thumbnails by drawing each layout id's template cells onto a small
 * bitmap, and keeps the chosen index in position. A tap stores the tapped index, rebinds every row
 * so the highlight moves, then tells the listener. refresh rebinds too and, when scrolling is
 * enabled, scrolls the list the adapter was attached to back to position; that is why
 * onAttachedToRecyclerView keeps the RecyclerView.
 */
package photo.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import photo.collage.grid.core.data.layout.CollageLayoutFactory;

/**
 * The collage's layout menu: a thumbnail of each layout (its cells drawn from the template), the
 * chosen one in the accent colour.
 */
public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.Holder> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Side in pixels of each thumbnail bitmap. The template is laid out at this size, and the
     * ImageView scales the result to its own size.
     */
    static final int THUMB = 120;

    public int[] layoutIds;
    /**
     * Index of the chosen layout. It is written on each tap and read when rows bind and when
     * refresh scrolls.
     */
    public int position;
    private final OnItemSelectedListener listener;
    private final int backgroundColor, accentColor;
    private final boolean scrollToSelected, highlightSelected;
    private RecyclerView list;

    /** Layout ids as CollageLayoutFactory.layoutModes gives them. */
    public BottomMenuAdapter(int[] layoutIds, OnItemSelectedListener listener, int backgroundColor, int accentColor,
                             boolean scrollToSelected, boolean highlightSelected) {
        this.layoutIds = layoutIds;
        this.listener = listener;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.scrollToSelected = scrollToSelected;
        this.highlightSelected = highlightSelected;
    }

    public void setLayoutIds(int[] layoutIds) {
        this.layoutIds = layoutIds;
    }

    /** Shows the layouts afresh, and the chosen one when asked to. */
    public void refresh() {
        notifyDataSetChanged();
        if (scrollToSelected && list != null) {
            list.scrollToPosition(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        list = recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView thumb = new ImageView(parent.getContext());
        // 56 dp in pixels, rounded; at density 2 that is 112 px.
        int size = Math.round(56 * parent.getResources().getDisplayMetrics().density);
        thumb.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(thumb);
    }

    @Override
    public void onBindViewHolder(Holder holder, int index) {
        boolean chosen = highlightSelected && index == position;
        // Unchosen cells are light grey, and so is every cell when highlighting is off.
        holder.thumb.setImageBitmap(thumbnail(layoutIds[index], chosen ? accentColor : 0xFFBDBDBD));
        holder.thumb.setOnClickListener(v -> {
            // Reads the holder's position at tap time instead of the bound index, because rows can
            // shift after binding.
            position = holder.getAdapterPosition();
            // Rebinding every row redraws both the old and the new chosen thumbnail.
            notifyDataSetChanged();
            listener.onItemSelected(position);
        });
    }

    private Bitmap thumbnail(int layoutId, int cellColor) {
        Bitmap bitmap = Bitmap.createBitmap(THUMB, THUMB, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(cellColor);
        // Each cell is drawn upright, with points 0 and 2 taken as opposite corners. The 4 px
        // inset on each side leaves a gap between neighbouring cells.
        for (PointF[] cell : CollageLayoutFactory.templateOf(layoutId, THUMB, THUMB).points) {
            canvas.drawRect(cell[0].x + 4, cell[0].y + 4, cell[2].x - 4, cell[2].y - 4, paint);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return layoutIds.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(ImageView thumb) {
            super(thumb);
            this.thumb = thumb;
        }
    }
}
