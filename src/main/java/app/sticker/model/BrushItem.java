package app.sticker.model;

import android.graphics.Bitmap;

import java.util.List;

import common.download.PathCodec;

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
    public transient Bitmap bitmap;

    /** A shop material: its name, category, search words, how many pictures it holds, its cover
     * and archive on the server, and the folder that it is downloaded into. */
    public String packageName;
    public String category;
    public List<String> keywords;
    public int count;
    public String thumbnailUrl;
    public String downloadUrl;
    public String pathPrefix;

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

    public void setState(int state) {
        this.state = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getCount() {
        return count;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    /** Where the downloaded cover lies: in the material's folder, beside its pictures. */
    public String getThumbnailPath() {
        return pathPrefix + packageName + "/" + PathCodec.encode(packageName);
    }
}
