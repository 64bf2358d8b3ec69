/*
 * Shows a preview of the glitch effect and hands the final image to the CropCallback. showPreview
 * always recomputes the effect from the unchanged source bitmap, so slider changes never stack. It
 * runs both from setBitmap and at the end of onCreateView, so the bitmap may arrive before or
 * after the views exist.
 */
package app.core.editor.glitch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.crop.ui.CropCallback;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The glitch tool: the photo's red and blue channels slide apart sideways by the slider's amount,
 * and every other band of rows is pushed along by half of it. Apply hands the result back through
 * CropCallback.onBitmapReady; cancel and back call onDone(false).
 */
public class GlitchFragment extends Fragment {
    static final int BAND_HEIGHT = 24;

    private Bitmap bitmap;
    private CropCallback callback;
    private int amount = 12;
    private ImageView preview;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        showPreview();
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    public void onBackPressed() {
        if (callback != null) {
            callback.onDone(false);
        }
    }

    /** The photo with its channels shifted by amount pixels. */
    static Bitmap glitch(Bitmap source, int amount) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Bands alternate every 24 rows: rows 0–23 are not pushed, rows 24–47 are pushed by
            // amount / 2, and so on. With an amount of 12 the push is 6 px.
            int band = (y / BAND_HEIGHT) % 2 == 1 ? amount / 2 : 0;
            for (int x = 0; x < w; x++) {
                // Red is read amount pixels left of the pushed centre, blue amount pixels right of
                // it, and green and alpha at the centre. For example, with amount 12 at x 20 in an
                // unpushed row, red comes from x 8 and blue from x 32.
                int red = in[y * w + clamp(x - amount - band, w)];
                int center = in[y * w + clamp(x - band, w)];
                int blue = in[y * w + clamp(x + amount - band, w)];
                out[y * w + x] = Color.argb(Color.alpha(center), Color.red(red), Color.green(center), Color.blue(blue));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Reads past an edge take the edge pixel, so the first and last columns smear instead of
     * wrapping around.
     */
    private static int clamp(int x, int w) {
        return Math.max(0, Math.min(w - 1, x));
    }

    private void showPreview() {
        if (preview != null && bitmap != null) {
            preview.setImageBitmap(glitch(bitmap, amount));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_glitch, container, false);
        preview = root.findViewById(R.id.imv_glitch_preview);
        SeekBar slider = root.findViewById(R.id.seekbar_glitch_amount);
        slider.setProgress(amount);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is read only on release, so the full-image recompute runs once per
                // drag instead of once per progress step.
                amount = seekBar.getProgress();
                showPreview();
            }
        });
        root.findViewById(R.id.button_cancel_action).setOnClickListener(v -> onBackPressed());
        root.findViewById(R.id.button_apply_action).setOnClickListener(v -> {
            if (callback != null && bitmap != null) {
                // A new bitmap is built for the callback, so the bitmap given to setBitmap stays
                // as it was.
                callback.onBitmapReady(glitch(bitmap, amount));
            }
        });
        showPreview();
        return root;
    }
}
