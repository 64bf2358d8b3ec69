package art.luxury.widgets.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preview of the brush: a circle as wide as the brush size in the middle of the view, shown while
 * a size, hardness or alpha slider moves.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(2);
        edge.setColor(Color.BLACK);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /** Hardness 100 draws a solid circle; lower values fade its fill. */
    public void setHardness(int hardness) {
        paint.setAlpha(Math.round(2.55f * Math.max(0, Math.min(100, hardness))));
        invalidate();
    }

    public void setAlphaPaint(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (show) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, edge);
        }
    }
}
