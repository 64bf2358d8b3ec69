/*
 * Lets the user trace a freehand outline over a bitmap, then cuts out the enclosed pixels and
 * draws them as a trail of fading copies that follows the finger. While drawing is true each touch
 * event adds a point to listPoint. The outline closes when a touch returns near the first point,
 * or when the finger lifts with more than 12 points recorded away from it. applyCrop then builds
 * the mask, bounds and croppedBitmap and notifies the CropListener. After that, touches only move
 * the trail's target, and reset returns to drawing mode.
 */
package app.crop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import app.util.DrawStyle;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View implements View.OnTouchListener {
    public Bitmap bitmap;
    /**
     * Pixels inside the outline, clipped to their bounding box; setCroppedBitmap can replace it
     * while the origin and bounds stay as computed.
     */
    public Bitmap croppedBitmap;

    public boolean cropped = false;
    public boolean cropReady = false;

    public int color = DrawStyle.lineColor;

    public Rect cropRect;
    public Rect cropBounds;

    /**
     * Top-left of the cut-out in view coordinates; the copy at index 0 of the trail is drawn here.
     */
    public float originX;
    public float originY;

    /**
     * When true, onDraw stops before the outline; exportBitmap sets it and only reset clears it,
     * so the on-screen view also stops drawing the outline.
     */
    public boolean exporting = false;

    public boolean drawing = true;
    public Point endPoint = null;
    public Bitmap frameBitmap;

    /**
     * Number of trail steps; onDraw divides by it, so it must not be 0.
     */
    public int imagesCount = 5;

    public Paint linePaint;
    public List<Point> listPoint;
    public Path path;
    public Paint paint;
    public CropListener cropListener;
    public Point startPoint = null;
    public boolean started = false;
    /**
     * Last touch position after the crop; the trail's final copy is centered on it, and before any
     * touch it is 0,0.
     */
    public float touchX;
    public float touchY;
    public Matrix matrix;
    public DashPathEffect dashPathEffect;
    public Paint mPaint;

    public CropView(Context context, Bitmap bitmap, CropListener cropListener) {
        super(context);
        matrix = new Matrix();
        dashPathEffect = DrawStyle.createDashEffect();
        mPaint = new Paint();
        this.bitmap = bitmap;
        this.cropListener = cropListener;
        initPaints();
    }

    public void applyCrop() {
        frameBitmap = Bitmap.createBitmap(getWidth(), getHeight(), this.bitmap.getConfig());
        Canvas canvas = new Canvas(frameBitmap);
        // The local path builds the fill mask, while this.path keeps the same outline for drawing
        // the dashed border once cropped.
        Path path = new Path();
        if (this.path == null) {
            this.path = new Path();
        }
        this.path.reset();
        for (int i = 0; i < this.listPoint.size(); i++) {
            if (i == 0) {
                path.moveTo((float) this.listPoint.get(0).x, (float) this.listPoint.get(0).y);
                this.path.moveTo((float) this.listPoint.get(0).x, (float) this.listPoint.get(0).y);
            } else {
                path.lineTo((float) this.listPoint.get(i).x, (float) this.listPoint.get(i).y);
                this.path.lineTo((float) this.listPoint.get(i).x, (float) this.listPoint.get(i).y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The paint has the default fill style, so this paints the filled polygon; the SRC_IN draw
        // below then keeps image pixels only where that fill is, leaving the rest transparent.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, paint);
        Region region = new Region();
        // The region is clipped to the frame, and its bounds give the cut-out rectangle; points
        // spanning x 100 to 400 give left 100 and width 300.
        region.setPath(path, new Region(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()));
        this.cropRect = region.getBounds();
        this.originX = this.cropRect.left;
        this.originY = this.cropRect.top;
        this.cropBounds = this.cropRect;
        this.croppedBitmap = Bitmap.createBitmap(this.frameBitmap, this.cropRect.left, this.cropRect.top, this.cropRect.width(), this.cropRect.height());
        this.cropped = true;
        this.cropReady = true;
        invalidate();
        CropListener cropListener = this.cropListener;
        if (cropListener != null) {
            cropListener.onCropApplied();
        }
    }

    /**
     * Whether point lies within 3 px of target, once enough points are drawn.
     */
    public final boolean isNearPoint(Point point, Point target) {
        // The strict integer comparisons accept offsets of -2 to 2 on each axis, so target (50,50)
        // matches (52,48) but not (53,50), and nothing matches with fewer than 10 recorded points.
        return ((float) (target.x - 3)) < ((float) point.x) && ((float) point.x) < ((float) (target.x + 3)) && ((float) (target.y - 3)) < ((float) point.y) && ((float) point.y) < ((float) (target.y + 3)) && this.listPoint.size() >= 10;
    }

    public final void initPaints() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // linePaint draws the open outline while tracing, and paint adds round joins for the
        // closed outline drawn after the crop.
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setPathEffect(this.dashPathEffect);
        this.linePaint.setStrokeWidth(5.0f);
        this.linePaint.setColor(this.color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setPathEffect(this.dashPathEffect);
        this.paint.setStrokeWidth(5.0f);
        this.paint.setColor(this.color);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.listPoint = new ArrayList();
        this.started = false;
        setOnTouchListener(this);
    }

    public boolean isCropReady() {
        return cropReady;
    }

    /**
     * Reset view to initial state.
     */
    public void reset() {
        this.listPoint.clear();
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setPathEffect(this.dashPathEffect);
        this.linePaint.setStrokeWidth(5.0f);
        this.linePaint.setColor(this.color);

        this.listPoint = new ArrayList();
        this.started = false;
        // croppedBitmap and cropRect keep their old values, but with cropped false onDraw ignores
        // them until the next applyCrop.
        this.cropped = false;
        this.exporting = false;
        this.cropReady = false;
        this.path = null;
        this.drawing = true;
        invalidate();
    }

    public Bitmap exportBitmap() {
        this.exporting = true;
        invalidate();
        // The export canvas has the bitmap's size rather than the view's, and drawing with
        // exporting set leaves out the outline.
        Bitmap bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public int getBoundLeft() {
        // cropRect is only set by applyCrop, so both bound getters need a closed outline first.
        return this.cropRect.left;
    }

    public int getBoundTop() {
        return this.cropRect.top;
    }

    public Bitmap getCroppedBitmap() {
        return this.croppedBitmap;
    }

    public ArrayList<Point> getListPoint() {
        // Returns the same list object as getPointsList, not a copy.
        return (ArrayList<Point>) this.listPoint;
    }

    public Path getPath() {
        return this.path;
    }

    public List<Point> getPointsList() {
        return this.listPoint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path;
        Paint paint;
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
        }
        if (this.cropped) {
            this.matrix.reset();
            this.matrix.setTranslate(this.originX, this.originY);
            // The unfaded cut-out is first drawn at its original place above the base image.
            canvas.drawBitmap(this.croppedBitmap, this.matrix, this.mPaint);
            float halfWidth = (this.cropBounds.right - this.originX) / 2.0f;
            float halfHeight = (this.cropBounds.bottom - this.originY) / 2.0f;
            // Draw fading copies of the cut-out from its origin towards the touch point
            for (int index = this.imagesCount; index >= 0; index--) {
                this.mPaint.reset();
                this.matrix.reset();
                // With imagesCount 5, index 5 gives 0 (raised to 25), index 2 gives 153 and index
                // 0 gives 255, so copies near the touch are faint and the one at the origin is
                // opaque and painted last, on top.
                int alpha = (100 - index * 100 / this.imagesCount) * 255 / 100;
                if (alpha == 0) {
                    alpha = 25;
                }
                this.mPaint.setAlpha(alpha);
                float distanceX = this.touchX - halfWidth - this.originX;
                float translateY = this.originY + (this.touchY - halfHeight - this.originY) / this.imagesCount * index;
                // Index 0 sits at the origin and index imagesCount places the cut-out's center on
                // the touch point, with equal steps between.
                this.matrix.setTranslate(this.originX + distanceX / this.imagesCount * index, translateY);
                canvas.drawBitmap(this.croppedBitmap, this.matrix, this.mPaint);
            }
            if (this.exporting) {
                return;
            }
            path = this.path;
            paint = this.paint;
        } else {
            path = new Path();
            boolean first = true;
            // Stepping by two makes each later even point the control point of a quadratic to the
            // point after it; with 5 points this moves to p0, curves through p2 to p3, lines to
            // p4, and never uses p1.
            for (int index = 0; index < this.listPoint.size(); index += 2) {
                Point point = this.listPoint.get(index);
                if (first) {
                    path.moveTo(point.x, point.y);
                    first = false;
                } else if (index < this.listPoint.size() - 1) {
                    Point end = this.listPoint.get(index + 1);
                    path.quadTo(point.x, point.y, end.x, end.y);
                } else {
                    this.endPoint = this.listPoint.get(index);
                    path.lineTo(point.x, point.y);
                }
            }
            paint = this.linePaint;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        if (cropped) {
            this.touchX = event.getX();
            this.touchY = event.getY();
            invalidate();
            return true;
        }

        if (this.drawing) {
            // Closing uses startPoint in place of the current point, so the outline ends exactly
            // where it began.
            if (this.started && isNearPoint(this.startPoint, point)) {
                this.listPoint.add(this.startPoint);
                drawing = false;
                applyCrop();
            } else {
                this.listPoint.add(point);
            }
            if (!this.started) {
                this.startPoint = point;
                this.started = true;
            }
        }
        invalidate();

        // Action 1 is ACTION_UP: a lift with more than 12 points that is not near the start closes
        // the outline by joining back to the first point.
        if (event.getAction() == 1) {
            this.endPoint = point;
            if (this.drawing && this.listPoint.size() > 12) {
                if (!isNearPoint(this.startPoint, this.endPoint)) {
                    drawing = false;
                    this.listPoint.add(this.startPoint);
                    applyCrop();
                }
            }

        }
        return true;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
        invalidate();
    }

    public void setImageCount(int imagesCount) {
        // Only redraws; the trail positions and alphas are computed from the new count on the next
        // onDraw.
        this.imagesCount = imagesCount;
        invalidate();
    }

    public interface CropListener {
        void onCropApplied();
    }
}
