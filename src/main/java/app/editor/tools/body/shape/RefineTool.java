package app.editor.tools.body.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.editor.tools.body.BodyTool;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Refine: a finger drags the picture under it along, a little at a time; the bar sets how wide
 * the brush is.
 */
public class RefineTool extends BodyTool {
    private int[] pixels;
    private float lastX, lastY;

    public RefineTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.refine);
        pixels = sourcePixels;
    }

    @Override
    protected void onImageTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_MOVE) {
            push(lastX, lastY, x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
    }

    @Override
    protected void onLevelChanged() {
    }

    private void push(float cx, float cy, float moveX, float moveY) {
        float radius = Math.min(width, height) * (0.03f + level / 500f);
        Rect area = new Rect((int) (cx + moveX - radius), (int) (cy + moveY - radius),
                (int) (cx + moveX + radius) + 1, (int) (cy + moveY + radius) + 1);
        float toX = cx + moveX, toY = cy + moveY;
        // Each pixel near the finger is read from where it was before the move, most at the finger.
        pixels = warp(pixels, area, (x, y, source) -> {
            float dx = x - toX, dy = y - toY;
            float pull = Math.max(0, 1 - (float) Math.sqrt(dx * dx + dy * dy) / radius);
            source[0] = x - moveX * pull * pull;
            source[1] = y - moveY * pull * pull;
        });
        show(pixels);
    }
}
