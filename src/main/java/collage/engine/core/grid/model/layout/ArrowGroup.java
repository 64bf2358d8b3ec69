package collage.engine.core.grid.model.layout;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The handles of a grid layout's inner borders. Dragging one moves the border, and with it the
 * corners of every cell on it, no closer than a tenth of the layout to a cell's other side.
 */
public class ArrowGroup {
    static final float SAME = 0.5f;

    public boolean enabled;
    public final ArrayList<DoubleArrow> arrows = new ArrayList<>();
    public int selectedArrow = -1;
    public float cornerRadius;
    private final ArrayList<ArrayList<PointF>> cells;
    private final int width, height, type;

    /** The cells' corners (shared with the cells), the layout's size and its template kind (0: grid). */
    public ArrowGroup(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, int type) {
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /** Finds the inner borders: one handle for each line where cells meet. */
    public void prepare() {
        arrows.clear();
        for (ArrayList<PointF> cell : cells) {
            for (PointF p : cell) {
                addTo(p, true, p.x > SAME && p.x < width - SAME);
                addTo(p, false, p.y > SAME && p.y < height - SAME);
            }
        }
        arrows.removeIf(arrow -> arrow.points.size() < 2);
        updateLayout();
        enabled = type == 0 && !arrows.isEmpty();
    }

    private void addTo(PointF p, boolean upright, boolean inner) {
        if (!inner) {
            return;
        }
        for (DoubleArrow arrow : arrows) {
            PointF first = arrow.points.get(0);
            if (arrow.upright == upright && Math.abs(upright ? first.x - p.x : first.y - p.y) < SAME) {
                arrow.points.add(p);
                return;
            }
        }
        DoubleArrow arrow = new DoubleArrow(upright);
        arrow.points.add(p);
        arrows.add(arrow);
    }

    public void updateLayout() {
        for (DoubleArrow arrow : arrows) {
            arrow.update();
        }
    }

    /** Moves the selected border across itself by (dx, dy), within the room its cells leave. */
    public void moveSelectedArrow(float dx, float dy) {
        if (selectedArrow < 0 || selectedArrow >= arrows.size()) {
            return;
        }
        DoubleArrow arrow = arrows.get(selectedArrow);
        boolean upright = arrow.upright;
        float at = upright ? arrow.position.x : arrow.position.y;
        float gap = Math.min(width, height) / 10f;
        float low = -Float.MAX_VALUE, high = Float.MAX_VALUE;
        for (ArrayList<PointF> cell : cells) {
            if (!touches(cell, arrow)) {
                continue;
            }
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (PointF p : cell) {
                float across = upright ? p.x : p.y;
                min = Math.min(min, across);
                max = Math.max(max, across);
            }
            if (max - at < SAME) {
                low = Math.max(low, min + gap);
            } else {
                high = Math.min(high, max - gap);
            }
        }
        float to = Math.max(low, Math.min(high, at + (upright ? dx : dy)));
        for (PointF p : arrow.points) {
            if (upright) {
                p.x = to;
            } else {
                p.y = to;
            }
        }
    }

    private static boolean touches(ArrayList<PointF> cell, DoubleArrow arrow) {
        for (PointF p : cell) {
            if (arrow.points.contains(p)) {
                return true;
            }
        }
        return false;
    }
}
