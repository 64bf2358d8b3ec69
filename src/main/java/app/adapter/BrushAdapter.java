package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.model.BrushItem;
import app.util.BitmapUtils;

import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * A list of asset thumbnails in the given row layout, whose ImageView imvItem shows the item. A tap
 * reports the item; the selected row is marked.
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.ItemViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(BrushItem item, int position);
    }

    protected final List<BrushItem> items;
    protected final Context context;
    private final int itemLayout;
    private OnItemClickListener listener;
    private int selectedPosition = -1;
    private boolean editMode;
    /** A tap moves the selection mark to the tapped row. */
    private boolean selectable;
    /** A tap on the row that is already selected is not reported again. */
    private boolean singleChoice;
    /** The selected row is marked. */
    private boolean showIndicator = true;
    /** Rows show their text cell. */
    private boolean showTitle = true;
    /** Rows are as wide as their content rather than as their layout says. */
    private boolean wrapLayout;
    /** The colour that marks the selected row in place of the row's own marking; 0 for none. */
    public int themeColor;

    public BrushAdapter(List<BrushItem> items, Context context, int itemLayout) {
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Marks the row as the selected one. */
    public void select(int position) {
        setSelectedPosition(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public BrushItem getItem(int position) {
        return items.get(position);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        notifyDataSetChanged();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setWrapLayout(boolean wrapLayout) {
        this.wrapLayout = wrapLayout;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        if (wrapLayout) {
            row.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return createHolder(row);
    }

    protected ItemViewHolder createHolder(View row) {
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        BrushItem item = items.get(position);
        if (item.id > 0) {
            holder.image.setImageResource(item.id);
        } else {
            int size = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
            holder.image.setImageBitmap(item.path != null && item.path.startsWith("/")
                    ? BitmapUtils.loadFile(item.path, size) : BitmapUtils.decodeAsset(context, item.path, size));
        }
        boolean selected = showIndicator && position == selectedPosition;
        holder.itemView.setSelected(selected);
        if (themeColor != 0) {
            holder.itemView.setBackgroundColor(selected ? themeColor : Color.TRANSPARENT);
        }
        View title = holder.itemView.findViewById(R.id.imvEditText);
        if (title != null) {
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setActivated(editMode);
        holder.itemView.setOnClickListener(v -> {
            int tapped = holder.getAdapterPosition();
            if (singleChoice && tapped == selectedPosition) {
                return;
            }
            // The listener is told first, so it can still compare the tap with the selection.
            if (listener != null) {
                listener.onItemClick(item, tapped);
            }
            if (selectable) {
                select(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imvItem);
        }
    }
}
