/*
 * Picks a layer by the mode argument, shows it over a base in a RevealView and lets a finger clear
 * the layer with a CLEAR-mode brush. The view is built in onCreateView, so setStickerView and
 * setOffset must be called before it, while setBitmap may come before or after. Apply passes
 * RevealView.result(), the base with the rubbed layer drawn over it, to onResult, and cancel ends
 * in onClose(false).
 */
package app.main.overlay.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.main.overlay.sticker.StickerView;
import app.util.BitmapUtils;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The brush tool over a photo: a layer lies on the photo and the brush rubs it away where the photo
 * should show. In "blur" the layer is the photo blurred, in "colorSplash" the photo in grey, in
 * "effect" the overlay bitmap that it is given; in "eraser_sticker" the layer is the sticker itself
 * over nothing, at the sticker's place. Apply hands back the photo with what is left of the layer
 * through ResultListener.onResult; cancel and back call onClose.
 */
public class EditCallbacks extends Fragment {
    public interface ResultListener {
        void onResult(Bitmap bitmap);

        void onClose(boolean changed);
    }

    static final String KEY_MODE = "mode";
    /**
     * Blur radius passed to BitmapUtils.blur to make the layer in "blur" mode and in any mode
     * layer() does not name.
     */
    static final int BLUR_RADIUS = 12;

    private ResultListener resultListener;
    private Bitmap bitmap;
    private Bitmap overlayBitmap;
    private StickerView stickerView;
    private float offsetX, offsetY;
    /**
     * Null until onCreateView runs, which is why setBitmap checks it before handing over layers.
     */
    RevealView revealView;

    public static EditCallbacks newInstance(String mode) {
        EditCallbacks fragment = new EditCallbacks();
        Bundle args = new Bundle();
        args.putString(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /** Where the photo's canvas starts on screen, for placing the sticker. */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    /** The photo to work on; null lets the fragment drop the one it had. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (revealView != null && bitmap != null) {
            // Builds a fresh layer copy, so any rubbing already done on the old layer is lost.
            revealView.setLayers(base(), layer());
        }
    }

    public void onBackPressed() {
        if (resultListener != null) {
            resultListener.onClose(false);
        }
    }

    String mode() {
        // With no arguments or no mode key the fragment works as "blur".
        return getArguments() == null ? "blur" : getArguments().getString(KEY_MODE, "blur");
    }

    /** What shows where the layer is rubbed away: the photo, or nothing for a sticker. */
    Bitmap base() {
        // A null base makes result() and onDraw show the remaining layer over transparency only.
        return "eraser_sticker".equals(mode()) ? null : bitmap;
    }

    /** The layer that the brush rubs away. */
    Bitmap layer() {
        switch (mode()) {
            case "colorSplash":
                return grey(bitmap);
            case "effect":
                // Without an overlay the layer is the photo itself, so rubbing it away shows the
                // same photo beneath.
                return overlayBitmap != null ? overlayBitmap : bitmap;
            case "eraser_sticker":
                return bitmap;
            default:
                // Covers "blur" and every unrecognised mode string.
                return BitmapUtils.blur(bitmap, BLUR_RADIUS);
        }
    }

    static Bitmap grey(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each colour to its grey; alpha is kept.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        revealView = new RevealView(getContext());
        if ("eraser_sticker".equals(mode()) && stickerView != null) {
            // Copied so that translating the placement leaves the sticker's own matrix as it was.
            Matrix place = new Matrix(stickerView.getStickerData().getMatrix());
            // The sticker matrix is relative to the photo's canvas, so the canvas offset is added
            // to reach view coordinates.
            place.postTranslate(offsetX, offsetY);
            revealView.setPlacement(place);
        }
        if (bitmap != null) {
            revealView.setLayers(base(), layer());
        }
        ((FrameLayout) root.findViewById(R.id.reveal_container)).addView(revealView);
        SeekBar size = root.findViewById(R.id.seekbar_reveal_size);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 would give no brush, so the size is kept at least 1 screen pixel;
                // onTouchEvent turns it into layer pixels.
                revealView.brushSize = Math.max(1, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.findViewById(R.id.button_cancel_action).setOnClickListener(v -> onBackPressed());
        root.findViewById(R.id.button_apply_action).setOnClickListener(v -> {
            // The layer is null while no photo was set, and apply then does nothing.
            if (resultListener != null && revealView.layer != null) {
                resultListener.onResult(revealView.result());
            }
        });
        return root;
    }

    /**
     * The photo with the layer over it, fitted to the view (or at the given place); a finger rubs
     * the layer away along its path.
     */
    static class RevealView extends View {
        Bitmap base;
        Bitmap layer;
        private Canvas layerCanvas;
        private Matrix placement;
        private final Matrix shown = new Matrix();
        private final Matrix inverse = new Matrix();
        private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int brushSize = 40;
        private float lastX, lastY;

        RevealView(Context context) {
            super(context);
            eraser.setStyle(Paint.Style.STROKE);
            eraser.setStrokeCap(Paint.Cap.ROUND);
            eraser.setStrokeJoin(Paint.Join.ROUND);
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void setLayers(Bitmap base, Bitmap layer) {
            this.base = base;
            // The layer is copied into a mutable bitmap so the brush can draw into it without
            // touching the caller's bitmap; layer must not be null.
            this.layer = layer.copy(Bitmap.Config.ARGB_8888, true);
            layerCanvas = new Canvas(this.layer);
            invalidate();
        }

        void setPlacement(Matrix placement) {
            this.placement = placement;
        }

        /** The photo with what is left of the layer, at the photo's size. */
        Bitmap result() {
            Bitmap out = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            if (base != null) {
                // The base is stretched to the layer's size, so a base of another size is scaled
                // to match.
                canvas.drawBitmap(base, null, new Rect(0, 0, out.getWidth(), out.getHeight()), bitmapPaint);
            }
            canvas.drawBitmap(layer, 0, 0, bitmapPaint);
            return out;
        }

        private void updateShown() {
            if (placement != null) {
                shown.set(placement);
                return;
            }
            // Without a placement the layer is fitted and centred; a 540x540 layer in a 1080x1920
            // view gets scale min(2, 3.56) = 2 and a downward shift of (1920 - 1080) / 2 = 420.
            float scale = Math.min((float) getWidth() / layer.getWidth(), (float) getHeight() / layer.getHeight());
            shown.setScale(scale, scale);
            shown.postTranslate((getWidth() - layer.getWidth() * scale) / 2, (getHeight() - layer.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (layer == null) {
                return;
            }
            // Recomputed on each draw because the view's size may have changed since the last one.
            updateShown();
            canvas.save();
            canvas.concat(shown);
            if (base != null) {
                canvas.drawBitmap(base, null, new Rect(0, 0, layer.getWidth(), layer.getHeight()), bitmapPaint);
            }
            canvas.drawBitmap(layer, 0, 0, bitmapPaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (layer == null) {
                return false;
            }
            updateShown();
            // The inverse maps screen touches into the layer's own pixels, where the brush draws.
            shown.invert(inverse);
            // The previous touch is mapped along with the current one so a stroke segment joins
            // them in layer pixels.
            float[] p = {event.getX(), event.getY(), lastX, lastY};
            inverse.mapPoints(p);
            // mapRadius(1) gives the display scale; a 40-pixel brush at scale 2 is a 20-pixel
            // stroke in the layer, 40 pixels on screen.
            eraser.setStrokeWidth(brushSize / shown.mapRadius(1));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A round cap makes a single point a dot as wide as the brush, so a tap rubs a
                    // spot.
                    layerCanvas.drawPoint(p[0], p[1], eraser);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // UP also draws, so the segment to where the finger lifts is not dropped.
                    layerCanvas.drawLine(p[2], p[3], p[0], p[1], eraser);
                    break;
                default:
                    // Other actions neither draw nor move the last point.
                    return true;
            }
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
            return true;
        }
    }
}
