/*
 * Binds a list of filter thumbnails and highlights one selected cell. Each cell shows a fresh copy
 * of its item's bitmap and its filter's name. A thumbnail click reports the item, its filter and
 * position to the ItemCallback. It then asks the RecyclerView to rebind the previous and the new
 * selected cells, so onBindViewHolder repaints their backgrounds. selectedPosition drives the
 * highlight, and lastClicked blocks repeated clicks on the same cell. setSelectedPosition changes
 * only the highlight and sends no callback.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.model.ImageItem;

import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ImageItem> filters;
    public ItemCallback listener;

    /**
     * Position drawn with selectedColor on the next bind; -1 means none, and setSelectedPosition
     * changes it without a rebind.
     */
    public int selectedPosition = -1;
    /**
     * Each list keeps its own: a click on the position that this list recorded last is ignored.
     */
    public int lastClicked = -1;
    /**
     * Both colours are resource ids handed to setBackgroundResource, not colour values.
     */
    public int selectedColor = R.color.red_main;
    public int normalColor = R.color.main_bottom_menu_background;

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameText;

        public FilterViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnaill);
            nameText = (TextView) view.findViewById(R.id.filter_name);
        }
    }

    public FilterAdapter(List<ImageItem> filterList, Context context, ItemCallback listener) {
        this.filters = filterList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_thumbnail_item, parent, false);

        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ImageItem filterTemp = filters.get(position);
        FilterViewHolder filterHolder = ((FilterViewHolder) holder);

        // Bitmap.copy gives the view its own mutable ARGB_8888 bitmap on every bind, separate from
        // the one the item holds.
        filterHolder.thumbnail.setImageBitmap(filterTemp.bitmap.copy(Bitmap.Config.ARGB_8888, true));
        filterHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        filterHolder.nameText.setText(filterTemp.filter.getName());

        filterHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. Example: with cell 1 selected and
                // cell 3 clicked, cell 1 is rebound with normalColor and cell 3 with
                // selectedColor.
                if (lastClicked != position) {
                    holder.itemView.setBackgroundResource(normalColor);
                    if (selectedPosition != -1) {
                        notifyItemChanged(selectedPosition);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    selectedPosition = position;
                    listener.onItemResult(filterTemp, filterTemp.filter, selectedPosition);
                    lastClicked = position;
                    notifyItemChanged(selectedPosition);
                }
            }
        });

        // Set on every bind so a recycled holder never keeps the highlight of the row it showed
        // before.
        holder.itemView.setBackgroundResource(selectedPosition == position ? selectedColor : normalColor);
    }


    public int getClickedIndex() {
        return lastClicked;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
}
