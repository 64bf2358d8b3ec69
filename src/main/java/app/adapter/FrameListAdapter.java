package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.sticker.model.BrushItem;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The list of frame and background thumbnails: a BrushAdapter in the given row layout, whose rows
 * may carry a category name and a mark on the selected one.
 */
public class FrameListAdapter extends BrushAdapter {
    public interface SelectionChangeListener {
        void onSelectionChanged(int oldPosition, int newPosition);
    }

    private List<String> categories;
    private SelectionChangeListener selectionListener;

    public FrameListAdapter(List<BrushItem> items, FragmentActivity activity, boolean editMode, int itemLayout) {
        super(items, activity, itemLayout);
        setEditMode(editMode);
    }

    /** The names that the rows show, one a row. */
    public void setCategories(List<String> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setOnSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /** Marks the row as the selected one and tells the listener which row lost the mark. */
    @Override
    public void select(int position) {
        int old = getSelectedPosition();
        super.select(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(old, position);
        }
    }

    @Override
    protected ItemViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewHolder row = (ViewHolder) holder;
        if (row.selectionMark != null) {
            row.selectionMark.setVisibility(position == getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
        }
        if (row.title != null && categories != null && position < categories.size()) {
            row.title.setText(categories.get(position));
        }
    }

    public static class ViewHolder extends ItemViewHolder {
        public final View selectionMark;
        public final TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            selectionMark = itemView.findViewById(R.id.selectionMark);
            title = itemView.findViewById(R.id.txtCategory);
        }
    }
}
