package app.editor.tools.body;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * What the body editor's reshaping tools share: a panel with a bar, Cancel and Apply; the touches
 * on the picture in picture pixels; and the warp that makes the preview, which Apply hands to the
 * editor as a new step.
 */
public abstract class BodyTool implements SlimBodyActivity.ToolController {

    /** Where the pixel (x, y) of the result is read from in the picture. */
    public interface PointMapper {
        void map(int x, int y, float[] source);
    }

    protected final SlimBodyActivity activity;
    protected final ScaleImage scaleImage;
    protected final int width, height;
    protected final int[] sourcePixels;
    /** The bar's value, 0 to 100; it starts in the middle. */
    protected int level = 50;
    protected Bitmap preview;
    private final ViewGroup container;
    protected final View panel;

    @SuppressLint("ClickableViewAccessibility")
    protected BodyTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage, int titleRes) {
        this.activity = activity;
        this.scaleImage = scaleImage;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        sourcePixels = new int[width * height];
        bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        container = activity.findViewById(R.id.toolPanel);
        panel = LayoutInflater.from(activity).inflate(R.layout.panel_body_tool, container, false);
        ((TextView) panel.findViewById(R.id.txt_body_tool_title)).setText(titleRes);
        ((SeekBar) panel.findViewById(R.id.sb_body_tool_level)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                level = progress;
                onLevelChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panel.findViewById(R.id.btn_body_tool_cancel).setOnClickListener(v -> setActive(false));
        panel.findViewById(R.id.btn_body_tool_apply).setOnClickListener(v -> {
            if (preview != null) {
                activity.applyBitmap(preview);
            } else {
                setActive(false);
            }
        });
        container.addView(panel);
        // The top bar is hidden while a tool is open: Back then closes the tool, not the editor.
        activity.topUtils.setVisibility(View.GONE);
        scaleImage.setOnTouchListener((v, event) -> {
            // Two fingers zoom the picture.
            if (event.getPointerCount() > 1) {
                return false;
            }
            PointF point = scaleImage.toImagePoint(event.getX(), event.getY());
            onImageTouch(event.getActionMasked(), point.x, point.y);
            return true;
        });
        activity.busy = false;
    }

    /** Where the last tap fell on the picture; markX is below 0 until the first tap. */
    protected float markX = -1, markY;

    /** A finger on the picture at the picture's pixel (x, y): a tap marks the place to reshape. */
    protected void onImageTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            markX = x;
            markY = y;
            onLevelChanged();
        }
    }

    /** The bar moved. */
    protected abstract void onLevelChanged();

    /** The bar's value from -0.5 at its left end to 0.5 at its right end. */
    protected float amount() {
        return (level - 50) / 100f;
    }

    /**
     * Closes the tool: after Apply (true) the step is saved and can be undone; after Cancel or Back
     * (false) the picture is shown as it was.
     */
    @Override
    public void setActive(boolean active) {
        container.removeView(panel);
        activity.topUtils.setVisibility(View.VISIBLE);
        scaleImage.setOnTouchListener(null);
        scaleImage.setImageBitmap(activity.currentBitmap);
        if (active) {
            activity.undoButton.setEnabled(true);
            activity.redoButton.setEnabled(false);
        }
        activity.closeTool();
    }

    /** Shows the pixels as the preview that Apply takes. */
    protected void show(int[] pixels) {
        preview = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        scaleImage.setImageBitmap(preview);
    }

    /**
     * The pixels warped inside the area: each pixel there is read, between its neighbours, from
     * where the mapper says; the others are copied.
     */
    protected int[] warp(int[] pixels, Rect area, PointMapper mapper) {
        int[] out = pixels.clone();
        float[] source = new float[2];
        area.intersect(0, 0, width, height);
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                mapper.map(x, y, source);
                out[y * width + x] = sample(pixels, source[0], source[1]);
            }
        }
        return out;
    }

    private int sample(int[] pixels, float fx, float fy) {
        fx = Math.max(0, Math.min(width - 1, fx));
        fy = Math.max(0, Math.min(height - 1, fy));
        int x0 = (int) fx, y0 = (int) fy;
        int x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        float ax = fx - x0, ay = fy - y0;
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            float top = channel(pixels[y0 * width + x0], shift) * (1 - ax) + channel(pixels[y0 * width + x1], shift) * ax;
            float bottom = channel(pixels[y1 * width + x0], shift) * (1 - ax) + channel(pixels[y1 * width + x1], shift) * ax;
            result |= Math.round(top * (1 - ay) + bottom * ay) << shift;
        }
        return result;
    }

    private static int channel(int color, int shift) {
        return (color >>> shift) & 0xFF;
    }

    /**
     * Pulls the columns around (cx, cy) towards the middle (amount above 0: narrower) or pushes
     * them out (below 0: wider), most at cy and fading out over radius up and down.
     */
    protected int[] pinch(float cx, float cy, float radius, float amount) {
        Rect area = new Rect((int) (cx - 2 * radius), (int) (cy - radius), (int) (cx + 2 * radius) + 1, (int) (cy + radius) + 1);
        return warp(sourcePixels, area, (x, y, source) -> {
            float dy = (y - cy) / radius;
            float dx = Math.abs(x - cx) / (2 * radius);
            float fade = Math.max(0, 1 - dy * dy) * Math.max(0, 1 - dx);
            source[0] = cx + (x - cx) * (1 + amount * fade);
            source[1] = y;
        });
    }
}
