package app.editor.tools.body.stretch;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.editor.tools.body.BodyTool;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Height: a tap marks a band across the picture (the legs); the bar to the right stretches it
 * taller, to the left shorter. What lies below moves with it; the picture keeps its size.
 */
public class HeightTool extends BodyTool {
    public HeightTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage scaleImage) {
        super(bitmap, activity, scaleImage, R.string.height);
    }

    @Override
    protected void onLevelChanged() {
        if (markX < 0) {
            return;
        }
        float band = height / 4f, top = markY - band / 2;
        float stretch = 1 + amount();
        float stretchedEnd = top + band * stretch;
        show(warp(sourcePixels, new Rect(0, Math.max(0, (int) top), width, height), (x, y, source) -> {
            source[0] = x;
            source[1] = y < stretchedEnd ? top + (y - top) / stretch : y - band * (stretch - 1);
        }));
    }
}
