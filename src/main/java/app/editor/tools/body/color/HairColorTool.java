package app.editor.tools.body.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.editor.tools.body.BodyTool;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Hair colour, and skin colour from the tool menu: the finger paints a colour over the picture,
 * Draw and Erase choose whether it adds or takes away, the bar sets the brush size and the
 * swatches the colour (a clear swatch shows no colour). In the hair screen this tool is the whole
 * editor and Save lays the colour in (commit); otherwise Apply does.
 */
public class HairColorTool extends BodyTool {
    static final int[] HAIR_COLORS = {0xFF4E2A12, 0xFF1B1B1B, 0xFFE3C16F, 0xFFB23A1E, 0xFF7B3FA0, 0xFF2F5FD0, 0xFFE46BA8};
    static final int[] SKIN_COLORS = {0xFFF1C9A5, 0xFFE0AC8A, 0xFFC68642, 0xFF8D5524, 0xFFFFDBC4};

    private final Bitmap mask;
    private final Canvas maskCanvas;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View colorPanel;
    private int color;
    private float lastX, lastY;

    public HairColorTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, activity.hairColorMode ? R.string.hair_color : R.string.skin_color);
        int[] colors = activity.hairColorMode ? HAIR_COLORS : SKIN_COLORS;
        color = colors[0];
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(mask);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeWidth(brushSize(50));

        colorPanel = activity.findViewById(R.id.colorPanel);
        colorPanel.setVisibility(View.VISIBLE);
        panel.findViewById(R.id.sb_body_tool_level).setVisibility(View.GONE);
        LinearLayout swatches = activity.findViewById(R.id.ll_slim_colors);
        swatches.removeAllViews();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.color_item_size);
        for (int swatchColor : colors) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(v -> setColor(swatchColor));
            swatches.addView(swatch, new ViewGroup.MarginLayoutParams(size, size));
        }
        for (int id : new int[]{R.id.rlt_slim_skin_color_transparent, R.id.rlt_slim_color_transparent, R.id.rlt_slim_hair_color_transparent}) {
            activity.findViewById(id).setOnClickListener(v -> setColor(Color.TRANSPARENT));
        }
        activity.findViewById(R.id.rlt_slim_skin_color_draw).setOnClickListener(v -> setColor(SKIN_COLORS[0]));
        activity.findViewById(R.id.btn_slim_draw).setOnClickListener(v -> brush.setXfermode(null));
        activity.findViewById(R.id.btn_slim_erase).setOnClickListener(v -> brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)));
        ((SeekBar) activity.findViewById(R.id.sb_slim_brush)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brush.setStrokeWidth(brushSize(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (activity.hairColorMode) {
            activity.topUtils.setVisibility(View.VISIBLE);
            panel.setVisibility(View.GONE);
        }
    }

    private float brushSize(int progress) {
        return Math.min(width, height) * (0.01f + progress / 1000f);
    }

    private void setColor(int color) {
        this.color = color;
        render();
    }

    @Override
    protected void onImageTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        maskCanvas.drawLine(lastX, lastY, x, y, brush);
        lastX = x;
        lastY = y;
        render();
    }

    @Override
    protected void onLevelChanged() {
    }

    /** The picture with the colour laid over the painted places, keeping their light and shade. */
    private void render() {
        // Read afresh: undo and redo in the hair screen replace the editor's picture.
        int[] pixels = new int[width * height];
        activity.currentBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] painted = new int[width * height];
        mask.getPixels(painted, 0, width, 0, 0, width, height);
        if (Color.alpha(color) != 0) {
            for (int i = 0; i < pixels.length; i++) {
                float strength = (painted[i] >>> 24) / 255f * 0.7f;
                if (strength > 0) {
                    int p = pixels[i];
                    float light = (Color.red(p) * 0.3f + Color.green(p) * 0.59f + Color.blue(p) * 0.11f) / 255f;
                    pixels[i] = Color.argb(Color.alpha(p),
                            mix(Color.red(p), Color.red(color) * light, strength),
                            mix(Color.green(p), Color.green(color) * light, strength),
                            mix(Color.blue(p), Color.blue(color) * light, strength));
                }
            }
        }
        show(pixels);
    }

    private static int mix(int from, float to, float strength) {
        return Math.round(from + (to - from) * strength);
    }

    /** Lays the painted colour into the picture as a new step. */
    public void commit() {
        if (preview != null) {
            activity.applyBitmap(preview);
        }
    }

    @Override
    public void setActive(boolean active) {
        if (activity.hairColorMode) {
            // The hair screen keeps its one tool: after a step it paints afresh on the new picture.
            if (active) {
                mask.eraseColor(Color.TRANSPARENT);
                preview = null;
                activity.undoButton.setEnabled(true);
                activity.redoButton.setEnabled(false);
            }
            return;
        }
        colorPanel.setVisibility(View.GONE);
        super.setActive(active);
    }
}
