package app.adapter;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.sticker.model.BrushItem;

/**
 * The list of frame and background thumbnails: a BrushAdapter in the given row layout.
 */
public class FrameListAdapter extends BrushAdapter {
    public FrameListAdapter(List<BrushItem> items, FragmentActivity activity, boolean editMode, int itemLayout) {
        super(items, activity, itemLayout);
        setEditMode(editMode);
    }
}
