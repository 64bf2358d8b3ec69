/*
 * Stand-in for GPUImage's base filter: it leaves the image as it is. See GPUImage in this folder.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
    /** The filtered copy of the image. */
    public Bitmap apply(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
