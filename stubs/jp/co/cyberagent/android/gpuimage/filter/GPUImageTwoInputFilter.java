/*
 * Stand-in for GPUImage's two-input filter: each pixel of the image is blended with the pixel of
 * the second bitmap at the same place, the second bitmap stretched over the image. See GPUImage in
 * this folder.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap second;

    public void setBitmap(Bitmap bitmap) {
        second = bitmap;
    }

    /** The blend of a base pixel with the second bitmap's pixel, both ARGB. */
    protected abstract int blend(int base, int overlay);

    @Override
    public Bitmap apply(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] base = new int[w * h];
        image.getPixels(base, 0, w, 0, 0, w, h);
        int[] overlay = new int[w * h];
        Bitmap.createScaledBitmap(second, w, h, true).getPixels(overlay, 0, w, 0, 0, w, h);
        for (int i = 0; i < base.length; i++) {
            base[i] = blend(base[i], overlay[i]);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(base, 0, w, 0, 0, w, h);
        return result;
    }
}
