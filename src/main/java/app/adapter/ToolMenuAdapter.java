/*
 * Lists ToolItem entries from item_tool_menu and remembers one selected position, where -1 means
 * none. The selected row shows selectedIconRes and the others show iconRes. A tap calls the
 * listener with the position, then stores it as selected and redraws every row; clearSelection
 * sets it back to -1 from outside.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.model.ToolItem;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The body editor's tool menu: an icon and a title per tool, the chosen one with its selected icon.
 */
public class ToolMenuAdapter extends RecyclerView.Adapter<ToolMenuAdapter.Holder> {

    public interface ToolMenuListener {
        void onToolSelected(int position);
    }

    private final List<ToolItem> items;
    private final LayoutInflater inflater;
    private ToolMenuListener listener;
    /**
     * -1 matches no row, so at the start and after clearSelection every row shows its plain icon.
     */
    private int selectedPosition = -1;

    public ToolMenuAdapter(List<ToolItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(ToolMenuListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_tool_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ToolItem item = items.get(position);
        holder.icon.setImageResource(position == selectedPosition ? item.selectedIconRes : item.iconRes);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, so it matches the current list.
            int clicked = holder.getAdapterPosition();
            // The listener runs first: the tool it replaces closes and clears the old selection.
            if (listener != null) {
                listener.onToolSelected(clicked);
            }
            // This is set after the listener returns, so a clearSelection made inside the listener
            // is overwritten and the tapped row still ends up selected.
            selectedPosition = clicked;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_tool_icon);
            title = view.findViewById(R.id.txt_tool_title);
        }
    }
}
