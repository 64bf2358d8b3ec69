/*
 * Adapts BrushAdapter for the watermark list: each cell is bound by the base adapter first, then
 * has its imvEditText layout hidden.
 */
package app.watermark.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.adapter.BrushAdapter;
import app.sticker.model.BrushItem;

import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

public class WatermarkAdapter extends BrushAdapter {

    public WatermarkAdapter(List<BrushItem> brushData, Context context, int cellSize) {
        super(brushData, context, cellSize);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base binding so the hide overrides it; GONE also frees the layout space.
        RelativeLayout relativeLayout = holder.itemView.findViewById(R.id.imvEditText);
        relativeLayout.setVisibility(View.GONE);
    }
}
