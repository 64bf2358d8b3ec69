package app.effects.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Matrices that place a bitmap in an area.
 */
public class BitmapMatrixUtils {
    /** Scales the bitmap to fit inside width x height, keeping its proportions, and centres it. */
    public static Matrix getFitMatrix(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        return matrix;
    }
}
