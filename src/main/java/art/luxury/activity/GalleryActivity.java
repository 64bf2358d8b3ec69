/*
 * Reads the device's photos once when the screen opens and groups them into albums. One grid shows
 * either the album list or the photos of the open album, and each switch swaps both its adapter
 * and its click listener. The picks are kept in `selected` as positions in the open album, and
 * `openAlbum` marks which view is showing. Both are reset whenever the album list is shown again.
 * `openCollage` turns the picked positions into photo ids and orientations for the collage screen.
 */
package art.luxury.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.adapter.GalleryAdapter;
import app.model.GalleryItem;
import app.util.BitmapUtils2;
import luxury.art.sticker.maker.whatsApp.R;
import photo.collage.grid.core.data.layout.CollageLayoutFactory;

/**
 * The home screen's gallery: the device's albums, then an album's photos, of which the user picks
 * up to nine for a collage or a scrapbook.
 */
public class GalleryActivity extends AppCompatActivity {
    public GridView grid;
    public final List<GalleryItem> albums = new ArrayList<>();
    public GalleryItem openAlbum;
    public final List<Integer> selected = new ArrayList<>();
    private TextView title, count;
    private View selectionBar;
    private Button collageButton, scrapbookButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        grid = findViewById(R.id.grid_gallery);
        title = findViewById(R.id.txt_gallery_title);
        count = findViewById(R.id.txt_gallery_count);
        selectionBar = findViewById(R.id.ll_gallery_selection);
        collageButton = findViewById(R.id.btn_gallery_collage);
        scrapbookButton = findViewById(R.id.btn_gallery_scrapbook);
        findViewById(R.id.btn_gallery_back).setOnClickListener(v -> onBackPressed());
        collageButton.setOnClickListener(v -> openCollage(false));
        scrapbookButton.setOnClickListener(v -> openCollage(true));
        loadAlbums();
        showAlbums();
    }

    /** The gallery's photos grouped by album, newest first; none when the gallery cannot be read. */
    void loadAlbums() {
        // A LinkedHashMap keeps albums in the order their first photo arrives; rows come newest
        // first, so albums are ordered by their newest photo.
        Map<String, GalleryItem> byName = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.ORIENTATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop, leaving no albums and no message.
            while (cursor != null && cursor.moveToNext()) {
                // Photos with no album name are grouped together under the empty name.
                String name = cursor.getString(1) == null ? "" : cursor.getString(1);
                GalleryItem album = byName.get(name);
                if (album == null) {
                    album = new GalleryItem(name, getApplicationContext());
                    byName.put(name, album);
                }
                // Ids and orientations are appended side by side, so index i in both lists is the
                // same photo; `openCollage` relies on this.
                album.photoIds.add(cursor.getLong(0));
                album.orientations.add(cursor.getInt(2));
            }
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.save_image_lib_no_gallery, Toast.LENGTH_SHORT).show();
        }
        albums.addAll(byName.values());
    }

    void showAlbums() {
        // Going back to the album list drops the open album and every pick.
        openAlbum = null;
        selected.clear();
        title.setText(R.string.gallery);
        selectionBar.setVisibility(View.GONE);
        grid.setAdapter(new GalleryAdapter(this, albums, grid));
        // Here positions index `albums`; `showPhotos` swaps in a listener where they index photos.
        grid.setOnItemClickListener((parent, view, position, id) -> showPhotos(albums.get(position)));
    }

    void showPhotos(GalleryItem album) {
        openAlbum = album;
        title.setText(album.getTitle());
        selectionBar.setVisibility(View.VISIBLE);
        PhotoAdapter adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Boxed so that `remove` takes the value, not an index: with selected [5, 2], tapping
            // photo 2 leaves [5], whereas remove(int 2) would ask for a third element.
            Integer photo = position;
            if (selected.contains(photo)) {
                selected.remove(photo);
            } else if (selected.size() < CollageLayoutFactory.MAX_PHOTOS) {
                selected.add(photo);
            } else {
                Toast.makeText(this, getString(R.string.gallery_max_photos, CollageLayoutFactory.MAX_PHOTOS), Toast.LENGTH_SHORT).show();
            }
            // Redraws the tint of the tapped cell.
            adapter.notifyDataSetChanged();
            updateSelection();
        });
        updateSelection();
    }

    void updateSelection() {
        count.setText(getString(R.string.gallery_selected, selected.size()));
        // Both buttons stay disabled until one photo is picked, so `openCollage` never runs with
        // an empty selection.
        collageButton.setEnabled(!selected.isEmpty());
        scrapbookButton.setEnabled(!selected.isEmpty());
    }

    /** The picked photos, in the order they were picked, as a collage or a scrapbook. */
    void openCollage(boolean scrapbook) {
        // The loop follows `selected`, so the collage gets the photos in the order they were
        // tapped.
        long[] ids = new long[selected.size()];
        int[] orientations = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = openAlbum.photoIds.get(selected.get(i));
            orientations[i] = openAlbum.orientations.get(selected.get(i));
        }
        Intent intent = new Intent(this, CollageArtActivity.class);
        intent.putExtra("photo_id_list", ids);
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", scrapbook);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back from a photo grid returns to the album list; only from the album list does it leave
        // the screen.
        if (openAlbum != null) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    /** The open album's photos, each decoded once; the picked ones tinted. */
    class PhotoAdapter extends BaseAdapter {
        /**
         * Thumbnails are cached by position for this adapter's life; each album opening builds a
         * new adapter and so a fresh cache.
         */
        final SparseArray<Bitmap> thumbnails = new SparseArray<>();

        @Override
        public int getCount() {
            return openAlbum.getPhotoCount();
        }

        @Override
        public Object getItem(int position) {
            return openAlbum.photoIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView photo = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(GalleryActivity.this);
            int size = getResources().getDimensionPixelSize(R.dimen.thumb_save_size);
            // Every cell, reused or new, is forced to the same square size.
            photo.setLayoutParams(new GridView.LayoutParams(size, size));
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap thumbnail = thumbnails.get(position);
            if (thumbnail == null) {
                thumbnail = BitmapUtils2.loadFromMediaStore(GalleryActivity.this, openAlbum.photoIds.get(position), 0,
                        GalleryItem.COVER_SIZE, false);
                thumbnails.put(position, thumbnail);
            }
            photo.setImageBitmap(thumbnail);
            if (selected.contains(position)) {
                // Picked photos get a translucent red tint; the else branch clears it, because a
                // recycled view may still carry a tint.
                photo.setColorFilter(0x66E53935);
            } else {
                photo.setColorFilter(Color.TRANSPARENT);
            }
            return photo;
        }
    }
}
