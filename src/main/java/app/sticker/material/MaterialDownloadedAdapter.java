/*
 * Shows the shop items whose state is 2 as rows with a name, an on-disk size, a thumbnail and a
 * category count, and lets the user narrow them by topic, narrow them by text, or delete one.
 * Topic filtering runs off the UI thread in LoadMaterialTask, and text search runs through the
 * Filter from getFilter. Both read allMaterials, then swap or refill materials and call
 * notifyEmptyState so the listener can toggle its empty view. Removing an item resets its state in
 * AppConfig.shopData, deletes its files, rebuilds both lists through reloadMaterials and sends a
 * local broadcast.
 */
package app.sticker.material;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.ConfirmDialog;
import app.sticker.model.BrushItem;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import app.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * Lists downloaded materials. `materials` is what is shown; `allMaterials` is a separate snapshot
 * that topic filters and search read from. An empty `selectedTopics` means no topic filter is
 * active.
 */
public class MaterialDownloadedAdapter extends RecyclerView.Adapter<MaterialDownloadedAdapter.MaterialViewHolder> implements Filterable {

    /**
     * Used for Picasso, file resolution, dialog strings and the local broadcast;
     * sendRemoveBroadcast sends nothing when it is null.
     */
    public Context context;
    public List<BrushItem> materials;
    public List<BrushItem> allMaterials;
    /**
     * May be null, in which case row clicks and empty-state changes reach no one.
     */
    public MaterialActionListener listener;
    /**
     * Result of BitmapUtils2.toPixels for 100, used as both width and height of every thumbnail
     * resize.
     */
    public int thumbSize;
    /**
     * Shared by the topic task, search and reloadMaterials; after filterByTopics it is the
     * caller's list itself, not a copy.
     */
    public ArrayList<String> selectedTopics;

    public interface MaterialActionListener {
        /**
         * position is the adapter position at bind time, and downloadUrl receives the item's
         * package name.
         */
        void onMaterialClick(BrushItem material, String downloadUrl, int position);

        /**
         * Receives true when materials is empty after a reload, topic load, restore or search.
         */
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Refills `materials` from `allMaterials`, keeping items whose category equals one of the
     * given names, ignoring case. The matches are gathered on the worker thread into `found` and
     * replace the shown list on the UI thread, so the last task to finish wins.
     */
    public class LoadMaterialTask extends AsyncTask<String, Void, Void> {
        /**
         * The list handed in by filterByTopics, which is also stored as selectedTopics; it is read
         * on the worker thread.
         */
        public ArrayList<String> topics;
        public final List<BrushItem> found = new ArrayList<>();

        public LoadMaterialTask(ArrayList<String> topics) {
            this.topics = topics;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... params) {
            // Null items and items with an empty category never match. Unlike the search filter,
            // the state is not checked here, so every item in allMaterials is a candidate. The
            // params are not read.
            for (BrushItem item : allMaterials) {
                if (item == null || TextUtils.isEmpty(item.getCategory())) {
                    continue;
                }
                for (String topic : topics) {
                    if (item.getCategory().equalsIgnoreCase(topic)) {
                        found.add(item);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // notifyEmptyState runs after the data change so the empty view reflects the refilled
            // list.
            materials.clear();
            materials.addAll(found);
            notifyDataSetChanged();
            notifyEmptyState();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (materials == null) return 0;
        return materials.size();
    }

    /**
     * Runs only after the user confirms the dialog set up in onBindViewHolder. The shop item's
     * state must be reset before reloadMaterials, because reloading keeps only state 2 items from
     * shop data; that reset is what drops the removed item from both lists.
     */
    public final void removeMaterial(BrushItem material) {
        String packageName = material.getPackageName();
        // a downloaded item (state 2) goes back to state 1
        for (BrushItem brushItem : AppConfig.shopData.getItems()) {
            // Only the first state 2 item whose package name matches, ignoring case, is reset, and
            // its type is set to 1 as well.
            if (brushItem.getState() == 2 && brushItem.getPackageName().equalsIgnoreCase(packageName)) {
                brushItem.setState(1);
                brushItem.setType(1);
                break;
            }
        }
        String pk = material.getPathPrefix();
        // This is the same path getFileSize measures: the package name plus ".io", under the path
        // prefix plus the package name. The folder that holds it is what gets deleted.
        File dest = BitmapUtils2.resolveFile(packageName + ".io", context, pk + packageName, "");
        String destDir = dest.getParent();
        BitmapUtils2.deleteFolder(destDir);
        // A sibling file named after that folder with ".dat" appended is removed if present; for
        // example, folder /a/pkg gives /a/pkg.dat.
        File xmp = new File(dest.getParent() + ".dat");
        if (xmp.exists()) {
            xmp.delete();
        }
        reloadMaterials();
        // Sent after the lists are rebuilt, with the package name under the extra key
        // packageNameSticker.
        sendRemoveBroadcast(material.getPackageName());
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        BrushItem material = materials.get(position);
        MaterialViewHolder.getTitle(holder).setText(material.getPackageName());

        MaterialViewHolder.getSize(holder).setText(getFileSize(material));
        // A thumbnail file on disk is preferred and center-cropped; otherwise the image is loaded
        // from the URL and resized without cropping.
        final File file = new File(material.getThumbnailPath());
        RequestCreator builder;
        if (file.exists()) {
            builder = Picasso.with(this.context).load(Uri.fromFile(file));
            builder.resize(thumbSize, thumbSize);
            builder.centerCrop();
        } else {
            builder = Picasso.with(this.context).load(material.getThumbnailUrl());
            builder.resize(thumbSize, thumbSize);
        }

        builder.into(MaterialViewHolder.getImage(holder));
        // A count above 1 adds an s to the category: count 3 with category Sticker gives "3
        // Stickers", while counts 1 and 0 give "1 Sticker" and "0 Sticker".
        if (material.getCount() > 1) {
            MaterialViewHolder.getSubtitle(holder).setText(String.format("%d %ss", material.getCount(), material.getCategory()));
        } else {
            MaterialViewHolder.getSubtitle(holder).setText(String.format("%d %s", material.getCount(), material.getCategory()));
        }

        // Listeners are set again on every bind, so a recycled holder acts on the item now bound
        // to it.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMaterialClick(material, material.getPackageName(), position);
            }
        });

        // Removal happens only from the dialog's positive button.
        MaterialViewHolder.getRemoveButton(holder).setOnClickListener(view ->
                ConfirmDialog.show(context, null, context.getString(R.string.are_you_sure),
                context.getString(R.string.ok), true, true,
                (dialogInterface, i) -> removeMaterial(material)));
    }

    public final void sendRemoveBroadcast(String materialName) {
        // The action string goes both to the constructor and to setAction, so receivers must
        // register for exactly this string.
        Intent intent = new Intent("remove-material-broadcastintent");
        intent.setAction("remove-material-broadcastintent");
        intent.putExtra("packageNameSticker", materialName);
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * The caller's list becomes `materials` itself, so later clear() calls also empty it.
     * `allMaterials` is a copy. progressHelper is not kept.
     */
    public MaterialDownloadedAdapter(Context context, List<BrushItem> materials, AppHelper progressHelper, MaterialActionListener listener) {
        this.context = context;
        this.materials = materials;
        this.allMaterials = new ArrayList<>();
        this.allMaterials.addAll(materials);
        this.listener = listener;
        this.thumbSize = BitmapUtils2.toPixels(context, 100.0F);
        this.selectedTopics = new ArrayList<>();
    }

    /**
     * Does nothing when either list is null. Otherwise it empties the shown list and notifies at
     * once, so the list stays blank until the background task finishes and refills it.
     */
    public void filterByTopics(ArrayList<String> topics) {
        if (this.materials == null) return;
        if (this.allMaterials == null) return;
        this.materials.clear();
        notifyDataSetChanged();
        // Stored before the task starts so that reloadMaterials and search see the new topics.
        this.selectedTopics = topics;
        LoadMaterialTask materialTask = new LoadMaterialTask(topics);
        // The empty String array only satisfies execute; doInBackground never reads it.
        materialTask.execute(new String[0]);
    }

    /**
     * Shows every item again. selectedTopics is left as it is, so search still reads it.
     */
    public void restoreAll() {
        if (materials == null) return;
        if (allMaterials == null) return;
        materials.clear();
        materials.addAll(allMaterials);
        notifyDataSetChanged();
        notifyEmptyState();
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_downloaded, parent, false);
        return new MaterialViewHolder(view);
    }

    /**
     * Measures only the single resolved ".io" file, not its folder. A missing file reads as 0,
     * since File.length returns 0 then, and Formatter turns the byte count into a short readable
     * string.
     */
    public final String getFileSize(BrushItem material) {
        String packageName = material.getPackageName();
        String pk = material.getPathPrefix();
        File dest = BitmapUtils2.resolveFile(packageName + ".io", this.context, pk + packageName, "");
        return Formatter.formatShortFileSize(context, dest.length());
    }

    public final void reloadMaterials() {
        // Assigns a fresh list to materials, so after any removal the adapter no longer shares the
        // list handed to the constructor.
        this.materials = loadDownloadedMaterials();
        this.allMaterials = new ArrayList<>();
        this.allMaterials.addAll(this.materials);
        // With no topic selected, every downloaded item is shown. Otherwise the topic filter is
        // applied again to the new snapshot through another LoadMaterialTask.
        if (selectedTopics.size() == 0) {
            notifyDataSetChanged();
            notifyEmptyState();
        } else {
            filterByTopics(this.selectedTopics);
        }
    }

    /**
     * Uses the same state 2 test as the fragment's getDownloadedMaterials, and returns a new list
     * on each call.
     */
    public final List<BrushItem> loadDownloadedMaterials() {
        List<BrushItem> aList = new ArrayList<>();
        for (BrushItem material : AppConfig.shopData.getItems()) {
            if (material.getState() == 2) {
                aList.add(material);
            }
        }
        return aList;
    }

    public void notifyEmptyState() {
        if (this.listener != null && this.materials != null) {
            // size <= 0 is true only for an empty list.
            listener.onEmptyStateChanged(this.materials.size() <= 0);
        }
    }

    @Override
    public Filter getFilter() {
        // A query matches an item when it is a substring of the package name or of any keyword,
        // ignoring case. A non-empty selectedTopics also requires the category to match a
        // selected topic.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a background thread, and it reads allMaterials and
                // selectedTopics directly without copying them.
                String queryString = charSequence.toString();
                List<BrushItem> filteredList = new ArrayList<>();
                // For an empty query with topics selected, it keeps non-null items whose category
                // matches a topic and whose state is neither 4 nor 32. With no topics selected, it
                // copies all of allMaterials with no state check.
                if (queryString.isEmpty()) {
                    if (MaterialDownloadedAdapter.getSelectedTopics(MaterialDownloadedAdapter.this).size() != 0) {
                        for (int i = 0; i < MaterialDownloadedAdapter.getAllMaterials(MaterialDownloadedAdapter.this).size(); i++) {
                            BrushItem item = MaterialDownloadedAdapter.getAllMaterials(MaterialDownloadedAdapter.this).get(i);
                            if (item != null && !(item.getState() == 4 || item.getState() == 32)) {
                                if (!TextUtils.isEmpty(item.getCategory())) {
                                    for (String topic : MaterialDownloadedAdapter.getSelectedTopics(MaterialDownloadedAdapter.this)) {
                                        if (item.getCategory().equalsIgnoreCase(topic)) {
                                            filteredList.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        filteredList.addAll(MaterialDownloadedAdapter.getAllMaterials(MaterialDownloadedAdapter.this));
                    }
                } else {
                    for (BrushItem item : MaterialDownloadedAdapter.getAllMaterials(MaterialDownloadedAdapter.this)) {
                        // Null items and items with state 4 or 32 never match a non-empty query.
                        if (item == null || item.getState() == 4 || item.getState() == 32) {
                            continue;
                        }
                        boolean matched = false;
                        String category;
                        // Without keywords, only the package name is tested against the query.
                        if (item.getKeywords() == null || item.getKeywords().size() <= 0) {
                            if (item.getPackageName().toLowerCase().contains(queryString.toLowerCase())) {
                                if (MaterialDownloadedAdapter.getSelectedTopics(MaterialDownloadedAdapter.this).size() == 0) {
                                    matched = true;
                                } else {
                                    for (String topic : MaterialDownloadedAdapter.getSelectedTopics(MaterialDownloadedAdapter.this)) {
                                        category = item.getCategory();
                                        if (topic.equalsIgnoreCase(category)) {
                                            matched = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (matched) {
                                filteredList.add(item);
                            }
                        } else {
                            List<String> keywords = item.getKeywords();
                            String keyword;
                            // The package name test is repeated for each keyword, and the first
                            // keyword pass that clears both the text test and the topic test ends
                            // the loop, so an item is added at most once. Example: query "cat"
                            // with keywords ["dog", "Cats"] fails on "dog", matches on "Cats", and
                            // is added when no topics are selected.
                            for (int i = 0; i < keywords.size(); i++) {
                                keyword = keywords.get(i);
                                if (!item.getPackageName().toLowerCase().contains(queryString.toLowerCase())) {
                                    if (!keyword.toLowerCase().contains(queryString.toLowerCase())) {
                                        continue;
                                    }
                                }
                                if (MaterialDownloadedAdapter.getSelectedTopics(MaterialDownloadedAdapter.this).size() == 0) {
                                    matched = true;
                                    break;
                                }
                                for (String topic : MaterialDownloadedAdapter.getSelectedTopics(MaterialDownloadedAdapter.this)) {
                                    category = item.getCategory();
                                    if (topic.equalsIgnoreCase(category)) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (matched) {
                                    break;
                                }
                            }
                            if (Boolean.valueOf(matched).booleanValue()) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list becomes materials itself, and a null result is replaced by an
                // empty list. allMaterials is left as it is, so the next query still searches
                // every item.
                MaterialDownloadedAdapter.setMaterials(MaterialDownloadedAdapter.this, (ArrayList) results.values);
                if (MaterialDownloadedAdapter.getMaterials(MaterialDownloadedAdapter.this) == null) {
                    MaterialDownloadedAdapter.setMaterials(MaterialDownloadedAdapter.this, new ArrayList());
                }
                MaterialDownloadedAdapter.this.notifyDataSetChanged();
                MaterialDownloadedAdapter.this.notifyEmptyState();
            }
        };
    }

    /**
     * These static accessors let the anonymous Filter reach the adapter's fields.
     */
    public static ArrayList<String> getSelectedTopics(MaterialDownloadedAdapter adapter) {
        return adapter.selectedTopics;
    }

    public static List<BrushItem> setMaterials(MaterialDownloadedAdapter adapter, List<BrushItem> materials) {
        adapter.materials = materials;
        return materials;
    }

    public static List<BrushItem> getMaterials(MaterialDownloadedAdapter adapter) {
        return adapter.materials;
    }

    public static List<BrushItem> getAllMaterials(MaterialDownloadedAdapter adapter) {
        return adapter.allMaterials;
    }

    /**
     * Looks up each row view once so that binding only sets text, images and listeners.
     */
    public static class MaterialViewHolder extends RecyclerView.ViewHolder {
        public TextView title, size, subtitle;
        public RoundedImageView image;
        public RelativeLayout removeButton;

        public MaterialViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvMaterial);
            size = itemView.findViewById(R.id.tvSizeDownload);
            image = itemView.findViewById(R.id.imageMaterial);
            removeButton = itemView.findViewById(R.id.buttonRemove);
            subtitle = itemView.findViewById(R.id.txtMaterialDownloadedSubtitle);
        }

        public static TextView getTitle(MaterialViewHolder holder) {
            return holder.title;
        }

        public static TextView getSize(MaterialViewHolder holder) {
            return holder.size;
        }

        public static RoundedImageView getImage(MaterialViewHolder holder) {
            return holder.image;
        }

        public static TextView getSubtitle(MaterialViewHolder holder) {
            return holder.subtitle;
        }

        public static RelativeLayout getRemoveButton(MaterialViewHolder holder) {
            return holder.removeButton;
        }

    }
}
