/*
 * Keeps two copies of the source: an unchanged original and a mutable bitmap whose Canvas receives
 * finished work. Touches grow one Path in bitmap coordinates. Stamp mode draws into the bitmap on
 * each move. Line modes draw the path only on screen while the finger is down, and into the bitmap
 * on release. The eraser draws the path with a shader that samples the original.
 * BrushListener.onBrush fires after each release.
 */
package app.brush.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints on a copy of a bitmap with the finger. Mode 1 stamps the brush bitmaps along the stroke,
 * mode 2 draws a solid line, mode 3 an outlined line and mode 4 a glowing line whose blur is the
 * light radius. In eraser mode the stroke brings back the original pixels. The view shows the
 * bitmap through the given matrix; touches are mapped back into the bitmap.
 */
public class BrushView extends View {
    public interface BrushListener {
        void onBrush();
    }

    private final Bitmap original;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private BrushListener listener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int mode = 1;
    private boolean eraserMode;
    private int sizeBitmap = 50;
    private int alphaPaint = 255;
    private float strokeWidthSolid = 20;
    private int blurRadiusLight = 10;
    private int color = Color.RED;
    private int stampIndex;
    private float lastX, lastY, stampDistance;

    public BrushView(Context context, Bitmap source) {
        super(context);
        // This immutable copy is only read, through the eraser shader, so erasing brings back the
        // pixels the view was built with.
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(50);
        // The shader works in bitmap coordinates, the same space as the canvas, so each erased
        // pixel takes the original pixel at the same spot.
        eraserPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setOnBrushListener(BrushListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's matrix object is kept, not copied, so its later changes show up on the next
     * draw and in touch mapping.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    public void setSizeBitmap(int sizeBitmap) {
        this.sizeBitmap = Math.max(1, sizeBitmap);
    }

    /** The alpha as the 0–100 value that the alpha slider and its label show. */
    public int getAlphaPaint() {
        // Maps the stored 0–255 value to 0–100. For example, 255 gives 100 and 128 gives
        // round(50.2) = 50.
        return Math.round(alphaPaint / 2.55F);
    }

    public void setAlphaPaint(float alpha) {
        // Takes a 0–255 alpha, clamped and rounded: 300 becomes 255 and 127.6 becomes 128.
        alphaPaint = Math.round(Math.max(0, Math.min(255, alpha)));
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    public void setStrokeWidthSolid(int width) {
        strokeWidthSolid = Math.max(1, width);
    }

    /** The eraser's width. */
    public void setStrokeWidth(int width) {
        eraserPaint.setStrokeWidth(Math.max(1, width));
    }

    public int getBlurRadiusLight() {
        return blurRadiusLight;
    }

    public void setBlurRadiusLight(int radius) {
        blurRadiusLight = radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        stampIndex = 0;
    }

    /** The painted bitmap. */
    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        viewCanvas.save();
        viewCanvas.concat(matrix);
        viewCanvas.drawBitmap(bitmap, 0, 0, null);
        // Stamps and eraser strokes are already in the bitmap, so only the line modes need the
        // live path drawn on top while the finger is down.
        if (!path.isEmpty() && !eraserMode && mode != 1) {
            drawLine(viewCanvas);
        }
        viewCanvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inverse is rebuilt on every event because setMatrix may have replaced the matrix, or
        // the caller may have changed it.
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                // Starting the counter at sizeBitmap, which is never below the step, makes the
                // first pixel of a stroke stamp at once.
                stampDistance = sizeBitmap;
                if (!eraserMode && mode == 1) {
                    // A zero-length segment still runs one loop pass at d = 0, so a plain tap
                    // leaves one stamp at the touch point.
                    stampAlong(x, y, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each curve uses the previous point as its control and ends halfway to the new
                // point, which smooths the stroke.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                if (eraserMode) {
                    canvas.drawPath(path, eraserPaint);
                } else if (mode == 1) {
                    stampAlong(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The closing straight segment reaches the exact lift point, which the midpoint
                // curves stop short of.
                path.lineTo(x, y);
                if (eraserMode) {
                    canvas.drawPath(path, eraserPaint);
                } else if (mode != 1) {
                    drawLine(canvas);
                }
                // The path is cleared before invalidate, so onDraw shows only the bitmap, which
                // now holds the line.
                path.reset();
                if (listener != null) {
                    listener.onBrush();
                }
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Draws the current path in the line modes: solid (2), outlined (3) or glowing (4). */
    private void drawLine(Canvas target) {
        Paint paint = linePaint(strokeWidthSolid, color);
        // BlurMaskFilter needs a radius above 0, so a radius of 0 gives mode 4 a plain line
        // without blur.
        if (mode == 4 && blurRadiusLight > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadiusLight, BlurMaskFilter.Blur.NORMAL));
        }
        target.drawPath(path, paint);
        if (mode == 3 || mode == 4) {
            // The white core is a third of the width: a 30 px line gets a 10 px centre with the
            // same alpha.
            target.drawPath(path, linePaint(strokeWidthSolid / 3, Color.WHITE));
        }
    }

    private Paint linePaint(float width, int lineColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(lineColor);
        paint.setAlpha(alphaPaint);
        return paint;
    }

    /** Stamps the brush bitmaps in turn, one every half brush size along the segment. */
    private void stampAlong(float fromX, float fromY, float toX, float toY) {
        if (bitmaps.isEmpty()) {
            return;
        }
        float length = (float) Math.hypot(toX - fromX, toY - fromY);
        // For example, a size of 50 gives a stamp every 25 px of travel, and a size of 1 gives one
        // every pixel.
        float step = Math.max(1, sizeBitmap / 2f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alphaPaint);
        // The segment is walked one pixel at a time. stampDistance carries over between move
        // events, so spacing stays even across segments.
        for (float d = 0; d <= length; d += 1) {
            stampDistance += 1;
            if (stampDistance < step) {
                continue;
            }
            stampDistance = 0;
            float t = length == 0 ? 0 : d / length;
            float cx = fromX + (toX - fromX) * t, cy = fromY + (toY - fromY) * t;
            // Cycles through the bitmaps in order, carrying on from the previous stroke until
            // setBitmaps resets the index.
            Bitmap stamp = bitmaps.get(stampIndex++ % bitmaps.size());
            if (stamp != null) {
                float half = sizeBitmap / 2f;
                canvas.drawBitmap(stamp, null, new RectF(cx - half, cy - half, cx + half, cy + half), paint);
            }
        }
    }
}
