package collage.engine.core.grid.model.shape;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The outline of a collage cell: its corners in the layout, shared with the border handles that
 * move them.
 */
public class FrameShape {
    public final PointF[] points;

    public FrameShape(PointF[] points) {
        this.points = points;
    }

    /** The smallest box around the corners, moved by (offX, offY). */
    public RectF bounds(float offX, float offY) {
        RectF box = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF p : points) {
            box.union(p.x, p.y);
        }
        box.offset(offX, offY);
        return box;
    }
}
