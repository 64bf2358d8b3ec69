/*
 * Builds a shop list with a fixed house-ad row at position 0, followed by shown, a growing prefix
 * of matches. refresh recomputes matches from allItems using the picked topics and the search
 * text, inserts the native ads at their slots when neither is set, cuts shown to offset plus one
 * page, and reports empty or ready to the StateListener. Topic filtering, search (through
 * getFilter), reset, paging (loadFrom with hasMore) and addItems all change state and then call
 * refresh. A tap on a material passes the filtered materials without ad rows to the
 * ItemClickListener.
 */
package app.sticker.material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.download.PageConfig;
import app.sticker.model.BrushItem;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The shop's list: a house-ad row on top, then the materials that the picked topics and the search
 * text let through, a page at a time, with the loaded native ads at their slots.
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Position 0 is always VIEW_AD_ROW; rows after it are native ads or materials, chosen by the
     * item's state.
     */
    static final int VIEW_AD_ROW = 0, VIEW_MATERIAL = 1, VIEW_NATIVE_AD = 2;

    private final ProgressBar progressBar;
    private final FragmentActivity activity;
    /**
     * The full source list; it is only read, and each refresh filters it anew.
     */
    private final List<BrushItem> allItems;
    private final Context context;
    private final ItemClickListener listener;
    private StateListener stateListener;
    private ViewListener viewListener;

    /**
     * An empty topics list lets every category through; an empty query matches every name.
     */
    private final List<String> topics = new ArrayList<>();
    private String query = "";
    /**
     * matches holds every hit with ads inserted; shown is its first offset-plus-one-page entries,
     * the part that is bound.
     */
    private List<BrushItem> matches = new ArrayList<>();
    private final List<BrushItem> shown = new ArrayList<>();
    private int offset;
    private int loadedCount;
    /**
     * Parallel lists: ads[i] is inserted at adPositions[i], so positions must be at least as long
     * as ads.
     */
    private List<BrushItem> ads = new ArrayList<>();
    private List<Integer> adPositions = new ArrayList<>();

    public ShopAdapter(ProgressBar progressBar, LinearLayoutManager layoutManager, Object unused, FragmentActivity activity,
                       List<BrushItem> allItems, List<BrushItem> items, Context context, ItemClickListener listener) {
        this.progressBar = progressBar;
        this.activity = activity;
        this.allItems = allItems;
        this.context = context;
        this.listener = listener;
        // Builds the first page at once; no StateListener is set yet, so nothing is reported.
        refresh();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        // Runs refresh again so the new listener learns at once whether there is content.
        refresh();
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /** The materials of the topics and search text, and the ads at their slots while no filter is set. */
    private void refresh() {
        matches = new ArrayList<>();
        // Lower-cased once here; matches compares against lower-cased names and keywords, so
        // search ignores case.
        String text = query.toLowerCase(Locale.US);
        for (BrushItem item : allItems) {
            boolean inTopic = topics.isEmpty() || topics.contains(item.getCategory());
            if (inTopic && (text.isEmpty() || matches(item, text))) {
                matches.add(item);
            }
        }
        if (topics.isEmpty() && text.isEmpty()) {
            // Ads are inserted in order, so later slots count earlier ads: with slots 3 and 10 and
            // 5 materials, the first goes to index 3 (size 6) and the second to min(10, 6) = 6,
            // the end.
            for (int i = 0; i < ads.size(); i++) {
                matches.add(Math.min(adPositions.get(i), matches.size()), ads.get(i));
            }
        }
        shown.clear();
        // Keeps everything from index 0, not only the latest page: with offset 20, page 10 and 25
        // matches, min(30, 25) gives all 25.
        shown.addAll(matches.subList(0, Math.min(offset + getPageSize(), matches.size())));
        notifyDataSetChanged();
        if (stateListener != null) {
            // An empty result, including a search with no hits, is reported as loading rather than
            // as content.
            if (shown.isEmpty()) {
                stateListener.onLoading();
            } else {
                stateListener.onContentReady();
            }
        }
    }

    /**
     * Substring test on the name, then on each keyword; a null name or keyword list is passed
     * over.
     */
    private static boolean matches(BrushItem item, String text) {
        if (item.getPackageName() != null && item.getPackageName().toLowerCase(Locale.US).contains(text)) {
            return true;
        }
        if (item.getKeywords() != null) {
            for (String keyword : item.getKeywords()) {
                if (keyword.toLowerCase(Locale.US).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void filterByTopics(ArrayList<String> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
        // A new topic set starts paging again from the first page.
        offset = 0;
        refresh();
    }

    /** Drops the topics and the search text. */
    public void reset() {
        topics.clear();
        query = "";
        offset = 0;
        refresh();
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread;
        // this one only passes the text through, so the matching in refresh runs on the main
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint becomes "", which clears the search.
                results.values = constraint == null ? "" : constraint.toString();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = (String) results.values;
                offset = 0;
                refresh();
            }
        };
    }

    public boolean hasMore() {
        // More remains while the shown prefix is shorter than the filtered list.
        return shown.size() < matches.size();
    }

    public void showLoadingFooter() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public int getOffset() {
        return offset;
    }

    public int getPageSize() {
        return PageConfig.getPageSize();
    }

    /** Shows the list up to one page past offset. */
    public void loadFrom(int offset) {
        // Hides the footer that showLoadingFooter showed, then extends shown to offset plus one
        // page.
        this.offset = offset;
        progressBar.setVisibility(View.GONE);
        refresh();
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    /** Puts the loaded native ads at their list positions. */
    public void addItems(List<BrushItem> ads, List<Integer> positions) {
        // Copies both lists, so later changes to the caller's lists do not move rows here.
        this.ads = new ArrayList<>(ads);
        this.adPositions = new ArrayList<>(positions);
        onAllLoaded();
    }

    public void onAllLoaded() {
        progressBar.setVisibility(View.GONE);
        refresh();
    }

    @Override
    public int getItemCount() {
        // One extra row for the house-ad row ahead of the items.
        return 1 + shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_AD_ROW;
        }
        // Adapter positions are one ahead of shown; states 4 and 32 mark native ad rows.
        int state = shown.get(position - 1).getState();
        return state == 4 || state == 32 ? VIEW_NATIVE_AD : VIEW_MATERIAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_AD_ROW) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_shop_ad, parent, false);
        } else if (viewType == VIEW_NATIVE_AD) {
            // A native ad row gets a bare FrameLayout, and onBindViewHolder leaves it unbound.
            view = new FrameLayout(context);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_shop_material, parent, false);
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            if (viewListener != null) {
                // The house-ad row's view goes to the ViewListener on every bind, so it can be
                // filled in there.
                viewListener.onViewReady(holder.itemView);
            }
            return;
        }
        BrushItem item = shown.get(position - 1);
        if (getItemViewType(position) == VIEW_NATIVE_AD) {
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_material_title)).setText(item.getPackageName());
        ((TextView) holder.itemView.findViewById(R.id.tv_material_info)).setText(context.getResources()
                .getQuantityString(R.plurals.material_count, item.getCount(), item.getCount(), item.getCategory()));
        // The downloaded badge shows only for state 2.
        holder.itemView.findViewById(R.id.tv_material_downloaded).setVisibility(item.getState() == 2 ? View.VISIBLE : View.GONE);
        Picasso.with(context).load(item.getThumbnailUrl()).into((ImageView) holder.itemView.findViewById(R.id.imv_material));
        holder.itemView.setOnClickListener(v -> {
            // Built from all of matches, not only shown, and without ad rows; with matches [m0,
            // ad, m1], tapping m1 gives [m0, m1] and index 1.
            List<BrushItem> materials = new ArrayList<>();
            for (BrushItem material : matches) {
                if (material.getState() != 4 && material.getState() != 32) {
                    materials.add(material);
                }
            }
            listener.onItemClick(item, materials, materials.indexOf(item));
        });
    }

    public interface ItemClickListener {
        void onItemClick(BrushItem item, List<BrushItem> filteredItems, int position);
    }

    public interface StateListener {
        void onContentReady();

        void onLoading();
    }

    public interface ViewListener {
        void onViewReady(View adRow);
    }
}
