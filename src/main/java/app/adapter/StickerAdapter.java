/*
 * Shows BrushItem stickers in a RecyclerView, loading each image with Picasso from app assets or a
 * file, and hands a tapped item and its adapter position to the MaterialSelectListener. Every row
 * gets the one LayoutParams instance built in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import app.util.Dimens;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    public List<BrushItem> stickers;
    public Context context;
    public MaterialSelectListener listener;
    public LinearLayout.LayoutParams itemLayoutParams;

    public StickerAdapter(List<BrushItem> stickers, Context context, MaterialSelectListener listener) {
        this.stickers = stickers;
        this.context = context;
        this.listener = listener;

        // Width is 1.3 times half the screen width and height is half of it, with the integer
        // division done first. Example: on a 1080 px wide screen, 1080 / 2 = 540, so each item is
        // 702 by 540.
        itemLayoutParams = new LinearLayout.LayoutParams((int) (1.3 * (Dimens.getScreenWidth() / 2)),
                Dimens.getScreenWidth() / 2);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        BrushItem brush = stickers.get(position);
        RequestCreator item;

        // Type 0 loads from app assets and type 2 from a file path. Any other type returns early,
        // with the image that a recycled holder showed before cleared.
        holder.image.setImageDrawable(null);
        if (brush.getType() == 0) {
            item = Picasso.with(context).load("file:///android_asset/" + stickers.get(position).getPath());
        } else if (brush.getType() == 2){
            File file = new File(brush.getPath());
            // A missing file also returns before any request is built, and the holder stays empty.
            if(!file.exists()){
                return;
            }
            item = Picasso.with(context).load(Uri.fromFile(file));
        } else {
            return;
        }

        // Target width 400 with height 0 keeps the aspect ratio; onlyScaleDown leaves images
        // narrower than that at their own size.
        item.resize(400, 0);
        item.onlyScaleDown();
        // Tags the request with the context, so Picasso can pause or cancel this context's
        // requests as a group.
        item.tag(context);
        // Colour drawn in the view until the image arrives.
        item.placeholder(R.color.place_holder_even);
        item.into(holder.image);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker, viewGroup, false);
        // Replaces the inflated layout params so every row has the fixed size computed in the
        // constructor.
        view.setLayoutParams(itemLayoutParams);
        return new StickerViewHolder(view);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public LinearLayout layout;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Read at click time rather than bind time, so the position reflects moves
                        // since the row was bound.
                        int pos = getAdapterPosition();
                        listener.onMaterialSelected(stickers.get(pos), pos);
                    }
                }
            });
        }
    }
}
