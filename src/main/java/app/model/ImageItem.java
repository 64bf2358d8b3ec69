package app.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of a filter thumbnail list: the picture and the filter it shows.
 */
public class ImageItem {
    public Bitmap bitmap;
    public Filter filter;
}
