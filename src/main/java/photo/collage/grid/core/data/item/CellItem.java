package photo.collage.grid.core.data.item;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A photo of the collage, with a version that changes when its picture is replaced.
 */
public class CellItem {
    /** The next version to hand out, shared by every item. */
    public static final AtomicInteger counter = new AtomicInteger(1);

    public int version;

    public void setVersion(int version) {
        this.version = version;
    }
}
