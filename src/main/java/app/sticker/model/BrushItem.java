package app.sticker.model;

import android.graphics.Bitmap;

/**
 * One item of an asset list (brushes, frames, overlays, stickers): a drawable resource id, or -1
 * and the path of the asset that shows it.
 */
public class BrushItem {
    public int id;
    public String path;
    public int type;
    /** The row's state in a list; ad rows carry their flags here. */
    public int state;
    /** The picture of an item made in the app rather than read from a resource or asset. */
    public Bitmap bitmap;

    public BrushItem() {
        this(-1, null);
    }

    /** An item shown by a drawable resource. */
    public BrushItem(int id) {
        this(id, null);
    }

    public BrushItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }
}
