package app.listener;

import app.model.ImageItem;

public interface ItemCallback {
    /**
     * Reports the result for one item together with a caller-supplied int id.
     */
    void onItemResult(ImageItem item, h.k.a.e.a result, int id);
}
