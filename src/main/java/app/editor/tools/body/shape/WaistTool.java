package app.editor.tools.body.shape;

import android.graphics.Bitmap;

import app.editor.tools.body.BodyTool;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Waist: a tap marks the waist; the bar to the right makes it slimmer, to the left wider.
 */
public class WaistTool extends BodyTool {
    public WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.waist);
    }

    @Override
    protected void onLevelChanged() {
        if (markX >= 0) {
            show(pinch(markX, markY, Math.min(width, height) / 6f, amount()));
        }
    }
}
