package collage.engine.core.grid.model.layout;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A handle on an inner border of the grid: the border's middle, its direction (as a slope, upright
 * borders infinite), and the cell corners that lie on it and move with it.
 */
public class DoubleArrow {
    public boolean hidden;
    public final PointF position = new PointF();
    public float slope;
    final boolean upright;
    final List<PointF> points = new ArrayList<>();

    DoubleArrow(boolean upright) {
        this.upright = upright;
        this.slope = upright ? Float.POSITIVE_INFINITY : 0f;
    }

    public boolean contains(float x, float y, float radius) {
        return Math.hypot(x - position.x, y - position.y) <= radius;
    }

    /** The middle of the corners on the border. */
    void update() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (PointF p : points) {
            float along = upright ? p.y : p.x;
            min = Math.min(min, along);
            max = Math.max(max, along);
        }
        PointF first = points.get(0);
        if (upright) {
            position.set(first.x, (min + max) / 2);
        } else {
            position.set((min + max) / 2, first.y);
        }
    }
}
