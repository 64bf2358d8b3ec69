/*
 * Connects the background panel's two swatch lists to a listener. The pattern list calls
 * onNoneSelected, switches to the colour list, or decodes a texture for onPatternSelected. The
 * colour list passes a palette colour to onColorSelected. A gallery picture takes two steps:
 * prepare marks that a picture is expected, then onResult decodes the returned image, shrinks it
 * and passes it on. The last picker constructed is kept in a static field, so handleBack can
 * switch its owning activity from the colour list back to the patterns.
 */
package photo.editor.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;

import app.effects.download.EffectConfig;
import app.util.ImageScaler;
import luxury.art.sticker.maker.whatsApp.R;
import photo.collage.base.core.model.palette.ColorPalette;

/**
 * The collage's background panel: no background, a plain colour (from the colour list it opens),
 * a tiled pattern, or a picture from the gallery.
 */
public class PatternPicker {

    public interface OnBackgroundSelectedListener {
        void onImageSelected(Bitmap bitmap);

        void onNoneSelected();

        void onColorSelected(int color);

        void onPatternSelected(int index, Bitmap bitmap);
    }

    /** The picker of the screen on show, for the Back key. */
    static PatternPicker current;

    public RecyclerView.Adapter<?> adapter;
    /** The picture picked from the gallery, or null. */
    public Bitmap bitmap;
    private final Activity activity;
    private final OnBackgroundSelectedListener listener;
    private final LinearLayout patternContainer, colorContainer;
    private final RecyclerView colorRecycler;
    /**
     * Set by prepare and cleared only when an OK result with data arrives, so a cancelled pick
     * leaves it set.
     */
    private boolean awaitingPicture;

    public PatternPicker(Activity activity, OnBackgroundSelectedListener listener, LinearLayout patternContainer,
                         LinearLayout colorContainer, RecyclerView colorRecycler, int backgroundColor, int accentColor) {
        this.activity = activity;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
        // Each new picker replaces the previous one as the picker that Back consults.
        current = this;
    }

    /**
     * Fills the lists: the patterns (first none, then the colour list, then the textures) and the
     * colours, each on the given background, the chosen one marked in the accent colour.
     */
    public void initialize(Activity activity, int backgroundColor, int accentColor) {
        int[] textures = EffectConfig.textureResources;
        // One more swatch than there are textures. Position 0 is "none" and shows textures[0],
        // position 1 opens the colour list, and positions 2 and up show and pick textures[position
        // - 1]. With 5 textures, for example, positions 2 to 5 map to textures 1 to 4.
        adapter = new SwatchAdapter(textures.length + 1, backgroundColor, (holder, position) -> {
            if (position == 0) {
                holder.setImageResource(textures[0]);
            } else if (position == 1) {
                holder.setImageResource(R.drawable.ic_color);
            } else {
                holder.setImageResource(textures[position - 1]);
            }
        }, position -> {
            if (position == 0) {
                listener.onNoneSelected();
            } else if (position == 1) {
                patternContainer.setVisibility(View.GONE);
                colorContainer.setVisibility(View.VISIBLE);
            } else {
                // The texture is decoded from its resource on every tap. The index passed is
                // position - 1, the same texture the swatch shows.
                listener.onPatternSelected(position - 1,
                        BitmapFactory.decodeResource(activity.getResources(), textures[position - 1]));
            }
        });
        colorRecycler.setAdapter(new SwatchAdapter(ColorPalette.colors.length, backgroundColor,
                (holder, position) -> holder.setBackgroundColor(ColorPalette.colors[position]),
                position -> listener.onColorSelected(ColorPalette.colors[position])));
    }

    /** A picture from the gallery is asked for next. */
    public void prepare() {
        awaitingPicture = true;
    }

    /** The gallery's answer: the picked picture, at most 1024 px, becomes the background. */
    public void onResult(int resultCode, Intent data) {
        // Returns early when no pick is expected or the gallery gave back nothing usable.
        if (!awaitingPicture || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        awaitingPicture = false;
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            if (picked != null) {
                // The shrunk copy, not the decoded original, is stored in bitmap and passed to the
                // listener.
                bitmap = ImageScaler.scale(picked, 1024, 1024);
                listener.onImageSelected(bitmap);
            }
        } catch (Exception e) {
            // A failure to open or decode the stream is only printed, and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    /** Back on the colour list goes back to the patterns; true when it did. */
    public static boolean handleBack(Activity activity) {
        PatternPicker picker = current;
        // Back is used only when this activity's picker is showing the colour list. Otherwise
        // false lets the caller handle Back.
        if (picker == null || picker.activity != activity || picker.colorContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        picker.colorContainer.setVisibility(View.GONE);
        picker.patternContainer.setVisibility(View.VISIBLE);
        return true;
    }

    interface Binder {
        void bind(ImageView view, int position);
    }

    interface Chooser {
        void choose(int position);
    }

    /** A row of square swatches. */
    static class SwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int count, backgroundColor;
        final Binder binder;
        final Chooser chooser;

        SwatchAdapter(int count, int backgroundColor, Binder binder, Chooser chooser) {
            this.count = count;
            this.backgroundColor = backgroundColor;
            this.binder = binder;
            this.chooser = chooser;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Swatches are squares of the thumbnail_size dimension, with images cropped to fill
            // them.
            int size = parent.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            // Background and image are reset before binding because recycled views keep the
            // previous row's colour or image. Colour swatches then set their own background in the
            // binder.
            view.setBackgroundColor(backgroundColor);
            view.setImageDrawable(null);
            binder.bind(view, position);
            // Reads the position at click time, so a row that has moved reports its current index.
            view.setOnClickListener(v -> chooser.choose(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
