package app.sticker.model;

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

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }
}
