package app.adapter;

import android.content.Context;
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

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        BrushItem item = items.get(position);
        if (item.id > 0) {
            holder.image.setImageResource(item.id);
        } else {
            holder.image.setImageBitmap(BitmapUtils.decodeAsset(context, item.path,
                    context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size)));
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setActivated(editMode);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item, holder.getAdapterPosition());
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
