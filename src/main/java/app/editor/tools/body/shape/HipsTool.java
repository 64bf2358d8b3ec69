package app.editor.tools.body.shape;

import android.graphics.Bitmap;

import app.editor.tools.body.BodyTool;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Hips: a tap marks the hips; the bar to the right makes them wider, to the left narrower.
 */
public class HipsTool extends BodyTool {
    public HipsTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.hips);
    }

    @Override
    protected void onLevelChanged() {
        if (markX >= 0) {
            show(pinch(markX, markY, Math.min(width, height) / 5f, -amount()));
        }
    }
}
