/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU image renderer that cannot run
 * in this host: it applies the filter that the app sets to the image, in Java, on the CPU.
 * Only the members that the app calls are here.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The image with the filter applied, as a new bitmap. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
