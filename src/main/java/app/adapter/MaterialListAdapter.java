/*
 * Shows the topics as item_topic chips and keeps the picked ones in selected, in the order they
 * were picked. Binding marks a chip when its topic is in that list. A tap toggles the topic,
 * redraws only that chip and then reports either onClear or a copy of the picked list with its
 * size.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The shop's row of topic chips. Tapping a chip picks it or drops it; the listener gets the topics
 * picked, or onClear when none is left.
 */
public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.ItemHolder> {
    private final FragmentActivity activity;
    private final ArrayList<String> topics;
    private final AdapterListener listener;
    /**
     * Holds topic strings, not positions, so picks still match their chips if the row order
     * changes; two equal topic strings share one pick.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    public MaterialListAdapter(FragmentActivity activity, ArrayList<String> topics, AdapterListener listener) {
        this.activity = activity;
        this.topics = topics;
        this.listener = listener;
    }

    public int indexOf(String topic) {
        return topics.indexOf(topic);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        String topic = topics.get(position);
        holder.title.setText(topic);
        holder.itemView.setSelected(selected.contains(topic));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the topic was not picked. So this one call both drops a
            // picked topic and decides whether to add an unpicked one.
            if (!selected.remove(topic)) {
                selected.add(topic);
            }
            notifyItemChanged(holder.getAdapterPosition());
            if (selected.isEmpty()) {
                listener.onClear();
            } else {
                // A copy is passed, so the listener can keep it while later taps change selected.
                // For example, after picking A and then B, the listener gets [A, B] and 2.
                listener.onTopicSelected(new ArrayList<>(selected), selected.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public interface AdapterListener {
        void onTopicSelected(ArrayList<String> topics, int count);

        void onClear();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        /** Dims a chip that can't be picked. */
        public final View overlay;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_topic);
            overlay = itemView.findViewById(R.id.overlay_topic);
        }
    }
}
