package app.sticker.ads;

import app.sticker.model.BrushItem;

/**
 * A row of the shop list that holds a loaded ad instead of a material. Its flags mark it as an ad
 * row, which the list's search leaves out.
 */
public class ShopItemWrapper extends BrushItem {
    public final Object ad;

    public ShopItemWrapper(Object ad) {
        super(-1, null);
        this.ad = ad;
    }

    public void setFlags(int flags) {
        state = flags;
    }
}
