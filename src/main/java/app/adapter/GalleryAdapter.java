/*
 * Fills a grid with gallery albums, each cell showing the title, the photo count formatted into
 * the gallery_photos string, and a thumbnail loaded by a BitmapLoadTask. While a load runs, the
 * ImageView holds an AsyncDrawable that paints the placeholder and keeps a weak link to its task,
 * so findTask can recover the task from the view alone. Before a load starts, cancelPreviousTask
 * compares the running task's item id with the new one. When the result arrives, the task sets it
 * only if the view still holds that task's drawable. Positions double as item ids.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.model.GalleryItem;
import lib.common.async.task.base.BackgroundTask;
import luxury.art.sticker.maker.whatsApp.R;

public class GalleryAdapter extends BaseAdapter {
    public String photosLabel = null;
    public GridView gridView;
    public Bitmap placeholder;
    public List<GalleryItem> items;
    public LayoutInflater inflater;
    public Context context;

    public GalleryAdapter(Context context, List<GalleryItem> items, GridView gridView) {
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        // Decoded once and shared as the bitmap of every AsyncDrawable this adapter creates.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        photosLabel = context.getString(R.string.gallery_photos);

    }

    public static BitmapLoadTask getTask(ImageView imageView) {
        return findTask(imageView);
    }

    // Cancels a running load for another item; returns false when the same item is already loading
    public static boolean cancelPreviousTask(long itemId, ImageView imageView) {
        BitmapLoadTask imgLoadTask = findTask(imageView);
        if (imgLoadTask != null) {
            long loadedId = BitmapLoadTask.getLoadedId(imgLoadTask);
            // loadedId stays 0 until doInBackground records it, so a task that has not started, or
            // one loading item 0, is always cancelled and replaced. Example: a cell recycled from
            // position 4 to 9 finds loadedId 4, cancels it and loads 9; a rebind of 9 while 9 is
            // loading returns false and keeps that task.
            if ((loadedId == 0) || (loadedId != itemId)) {
                imgLoadTask.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    public static BitmapLoadTask findTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void loadImage(long itemId, ImageView imageView, GalleryItem item) {
        if (cancelPreviousTask(itemId, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(imageView, item);
            // The drawable goes into the view before execute, so onPostExecute's identity check
            // can already find this task.
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(itemId);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        GalleryViewHolder holder = null;
        if (convertView == null) {
            // Holder and its views are looked up once per new row and reused through the tag when
            // the grid passes a recycled view back.
            convertView = inflater.inflate(R.layout.layout_spinner_item, null);
            holder = new GalleryViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.txtTitleGallery);
            holder.countText = (TextView) convertView.findViewById(R.id.txtCountImage);
            holder.image = (ImageView) convertView.findViewById(R.id.imgGallery);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        loadImage(i, holder.image, items.get(i));
        holder.countText.setText(String.format(photosLabel, items.get(i).getPhotoCount()));
        holder.titleText.setText(items.get(i).getTitle());
        return convertView;
    }

    public static class GalleryViewHolder {
        public TextView titleText;
        public TextView countText;
        public ImageView image;
    }

    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable alone does not keep a finished or cancelled task reachable.
         */
        public final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<>(task);
        }

        public BitmapLoadTask getTask() {
            return this.taskRef.get();
        }
    }


    public static class BitmapLoadTask extends BackgroundTask<Long, Void, Bitmap> {
        public final WeakReference<ImageView> imageRef;
        public long loadedId = 0;
        public GalleryItem item;

        public BitmapLoadTask(ImageView imageView, GalleryItem item) {
            imageRef = new WeakReference<>(imageView);
            this.item = item;
        }

        public static long getLoadedId(BitmapLoadTask task) {
            return task.loadedId;
        }

        @Override
        public Bitmap doInBackground(Long... args) {
            // Recorded here, when the load starts, and this is the value cancelPreviousTask
            // compares against.
            loadedId = args[0];
            return item.getBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A cancelled task's bitmap is dropped so it never reaches the view.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageRef != null && bitmap != null && !bitmap.isRecycled()) {
                ImageView imageView = imageRef.get();
                BitmapLoadTask loadTask = GalleryAdapter.getTask(imageView);
                // Only the task whose AsyncDrawable the view still shows may set the image; a view
                // reused for another item holds a newer task or none.
                if ((this == loadTask) && (imageView != null)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
