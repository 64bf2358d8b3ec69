package app.editor.tools.body.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.editor.tools.body.BodyTool;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Enhance: a tap marks a round area; the bar to the right swells it, to the left shrinks it.
 */
public class EnhanceTool extends BodyTool {
    public EnhanceTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.enhance);
    }

    @Override
    protected void onLevelChanged() {
        if (markX < 0) {
            return;
        }
        float radius = Math.min(width, height) / 6f;
        float amount = amount(), cx = markX, cy = markY;
        Rect area = new Rect((int) (cx - radius), (int) (cy - radius), (int) (cx + radius) + 1, (int) (cy + radius) + 1);
        // Inside the circle each pixel is read nearer the middle (swell) or farther out (shrink),
        // most at the middle and not at all at the rim.
        show(warp(sourcePixels, area, (x, y, source) -> {
            float dx = x - cx, dy = y - cy;
            float distance = (float) Math.sqrt(dx * dx + dy * dy) / radius;
            float scale = distance >= 1 ? 1 : 1 - amount * (1 - distance) * (1 - distance);
            source[0] = cx + dx * scale;
            source[1] = cy + dy * scale;
        }));
    }
}
