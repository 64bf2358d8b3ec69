/*
 * Callback that receives an image item, its filter and an integer id.
 */
package app.listener;

import app.model.ImageItem;

import com.zomato.photofilters.imageprocessors.Filter;

public interface ItemCallback {
    void onItemResult(ImageItem item, Filter result, int id);
}
