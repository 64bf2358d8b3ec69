package photo.collage.grid.core.data.piece;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import collage.engine.core.grid.model.shape.FrameShape;
import photo.collage.base.core.model.style.FrameStyle;

/**
 * One photo of the collage. In a grid it fills its cell, an upright rectangle given by the
 * template's corners, and the user moves, turns, flips and zooms it inside. In scrapbook mode it
 * is a free photo with a shadow frame, a delete button at its first corner and a turn-and-scale
 * handle at its third.
 */
public class CollageCell {
    /** Zoom steps, turn steps and move steps of the context menu's buttons. */
    static final float ZOOM_STEP = 1.1f, TURN_STEP = 10f, MOVE_STEPS = 20f, MAX_ZOOM = 5f;

    /** The photo's placement: picture pixels to view pixels. */
    public final Matrix matrix = new Matrix();
    public PointF[] points;
    public FrameShape shape;
    /** The cell's area in the view, within its spacing. */
    public final RectF bounds = new RectF();
    public final RectF drawArea = new RectF();
    /** How far a scrapbook photo has been turned, in degrees. */
    public float rotation;

    private Bitmap bitmap;
    private int offX, offY;
    private final boolean scrapbook;
    private final Bitmap deleteIcon, zoomIcon;
    private final float handleRadius;
    private NinePatchDrawable frame;
    private CornerPathEffect cornerEffect;
    private float spacing;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** A cell that the template gives a sticker style. */
    public CollageCell(PointF[] points, Bitmap bitmap, int[] sizes, int offX, int offY, boolean scrapbook, int index,
                       boolean keep, Bitmap deleteIcon, Bitmap zoomIcon, int viewWidth, boolean isSquare, int style,
                       int width, int height, boolean fastMode) {
        this(points, bitmap, sizes, offX, offY, scrapbook, index, keep, deleteIcon, zoomIcon, viewWidth, 1, isSquare,
                width, height, fastMode);
    }

    /** A cell whose photo starts centred (style 1), or centred and mirrored (style 4). */
    public CollageCell(PointF[] points, Bitmap bitmap, int[] sizes, int offX, int offY, boolean scrapbook, int index,
                       boolean keep, Bitmap deleteIcon, Bitmap zoomIcon, int viewWidth, int style, boolean isSquare,
                       int width, int height, boolean fastMode) {
        this.bitmap = bitmap;
        this.scrapbook = scrapbook;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.handleRadius = viewWidth / 24f;
        linePaint.setStyle(Paint.Style.STROKE);
        setLayout(points, sizes, offX, offY, scrapbook, index, width, height, fastMode);
        if (style == 4) {
            applyStyle(4, fastMode);
        }
    }

    public void setFrame(NinePatchDrawable frame) {
        this.frame = frame;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** A new photo for the cell; unless kept in place it is centred in the cell. */
    public void setBitmap(Bitmap bitmap, boolean keepPlacement, boolean fastMode) {
        this.bitmap = bitmap;
        if (!keepPlacement) {
            resetState(fastMode);
        }
    }

    /** New corners for the cell; the photo is placed afresh. */
    public void setLayout(PointF[] points, int[] sizes, int offX, int offY, boolean scrapbook, int index, int width,
                          int height, boolean fastMode) {
        this.points = points;
        this.shape = new FrameShape(points);
        this.offX = offX;
        this.offY = offY;
        updatePath();
        resetState(fastMode);
    }

    /** The photo placed afresh: filling the cell, or, in scrapbook mode, whole inside it. */
    public void resetState(boolean fastMode) {
        rotation = 0;
        place(!scrapbook);
    }

    /** The cell's outline after its corners moved; a locked grid keeps the cell filled. */
    public void applyShape(FrameShape shape, boolean locked) {
        this.shape = shape;
        this.points = shape.points;
        updatePath();
        if (locked) {
            cover();
        }
    }

    /** Room left around the photo's cell, on each side of it half the spacing. */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        updatePath();
        if (!scrapbook) {
            cover();
        }
    }

    public void setPathEffect(CornerPathEffect effect) {
        cornerEffect = effect;
        updatePath();
    }

    public float getMinSize() {
        return Math.min(bounds.width(), bounds.height());
    }

    /**
     * One of the context menu's changes: 0 fit whole, 1 fill and centre, 2 and 3 turn right and
     * left, 4 and 5 mirror across and up-down, 6 and 7 turn a little, 8 and 9 zoom in and out, 10
     * to 13 move left, right, up and down. Returns the limit that stopped a zoom or move (1 most,
     * 2 least zoom; 3 left, 4 right, 5 top, 6 bottom), else 0.
     */
    public int applyStyle(int style, boolean fastMode) {
        float cx = bounds.centerX(), cy = bounds.centerY();
        switch (style) {
            case 0:
                place(false);
                break;
            case 1:
                place(true);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                float angle = style == 2 ? 90 : style == 3 ? -90 : style == 6 ? -TURN_STEP : TURN_STEP;
                matrix.postRotate(angle, cx, cy);
                cover();
                break;
            case 4:
                matrix.postScale(-1, 1, cx, cy);
                break;
            case 5:
                matrix.postScale(1, -1, cx, cy);
                break;
            case 8:
                if (getScale() * ZOOM_STEP > coverScale() * MAX_ZOOM) {
                    return 1;
                }
                matrix.postScale(ZOOM_STEP, ZOOM_STEP, cx, cy);
                break;
            case 9:
                if (getScale() / ZOOM_STEP < fitScale()) {
                    return 2;
                }
                matrix.postScale(1 / ZOOM_STEP, 1 / ZOOM_STEP, cx, cy);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                return move(style);
            default:
                break;
        }
        return 0;
    }

    private int move(int style) {
        RectF photo = photoBounds();
        float stepX = bounds.width() / MOVE_STEPS, stepY = bounds.height() / MOVE_STEPS;
        // The photo moves only while it still covers the cell on the side it leaves.
        if (style == 10) {
            if (photo.right - stepX < bounds.right) return 3;
            matrix.postTranslate(-stepX, 0);
        } else if (style == 11) {
            if (photo.left + stepX > bounds.left) return 4;
            matrix.postTranslate(stepX, 0);
        } else if (style == 12) {
            if (photo.bottom - stepY < bounds.bottom) return 5;
            matrix.postTranslate(0, -stepY);
        } else {
            if (photo.top + stepY > bounds.top) return 6;
            matrix.postTranslate(0, stepY);
        }
        return 0;
    }

    /** Whether (x, y) in the view falls on this photo (scrapbook) or in its cell (grid). */
    public boolean containsPoint(float x, float y) {
        if (!scrapbook) {
            return bounds.contains(x, y);
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return bitmap != null && p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public void applyMatrixValues(float[] values) {
        matrix.getValues(values);
    }

    /** The photo's middle in the view. */
    public float[] getCenter() {
        if (bitmap == null) {
            return null;
        }
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    public boolean containsScaleHandle(float x, float y) {
        return near(corners(), 2, x, y);
    }

    public boolean containsActionButton(float x, float y) {
        return near(corners(), 0, x, y);
    }

    public void rotate(float degrees) {
        float[] c = getCenter();
        if (c == null) {
            return;
        }
        matrix.postRotate(degrees, c[0], c[1]);
        rotation = (rotation + degrees) % 360;
        if (rotation > 180) rotation -= 360;
        if (rotation <= -180) rotation += 360;
    }

    /** How much the photo is enlarged, whatever its turn. */
    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** Scales the photo about its own middle. */
    public void scale(float sx, float sy) {
        float[] c = getCenter();
        if (c != null) {
            matrix.postScale(sx, sy, c[0], c[1]);
        }
    }

    public void scaleAround(float sx, float sy, float px, float py) {
        matrix.postScale(sx, sy, px, py);
    }

    /** Moves the photo; in a locked grid no further than keeps its cell filled. */
    public void translate(float dx, float dy, boolean locked) {
        matrix.postTranslate(dx, dy);
        if (locked && !scrapbook) {
            RectF photo = photoBounds();
            float fixX = photo.left > bounds.left ? bounds.left - photo.left : photo.right < bounds.right ? bounds.right - photo.right : 0;
            float fixY = photo.top > bounds.top ? bounds.top - photo.top : photo.bottom < bounds.bottom ? bounds.bottom - photo.bottom : 0;
            matrix.postTranslate(fixX, fixY);
        }
    }

    public void release() {
        bitmap = null;
    }

    /** A grid cell: the photo clipped to the cell, then the border line when it has a width. */
    public void drawInLayer(Canvas canvas, int width, int height, int saveCount, boolean active, boolean flag, boolean single) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
        if (FrameStyle.strokeWidth > 0) {
            linePaint.setColor(FrameStyle.lineColor);
            linePaint.setStrokeWidth(FrameStyle.strokeWidth);
            canvas.drawPath(path, linePaint);
        }
    }

    /** A scrapbook photo in its frame; when selected, its outline, delete button and handle. */
    public void drawSelectable(Canvas canvas, int width, int height, boolean selected, boolean snapped) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        if (frame != null) {
            int pad = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 30;
            frame.setBounds(-pad, -pad, bitmap.getWidth() + pad, bitmap.getHeight() + pad);
            frame.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        if (selected) {
            float[] c = corners();
            // A turn that snapped to a right angle shows in the outline's colour.
            linePaint.setColor(snapped ? Color.YELLOW : Color.WHITE);
            linePaint.setStrokeWidth(handleRadius / 8);
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], linePaint);
            }
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, zoomIcon, c[4], c[5]);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius), null);
        }
    }

    private void updatePath() {
        RectF cell = shape.bounds(offX, offY);
        cell.inset(spacing / 2, spacing / 2);
        bounds.set(cell);
        drawArea.set(cell);
        Path outline = new Path();
        outline.addRect(cell, Path.Direction.CW);
        path.reset();
        if (cornerEffect != null) {
            Paint rounding = new Paint();
            rounding.setPathEffect(cornerEffect);
            rounding.getFillPath(outline, path);
        } else {
            path.set(outline);
        }
    }

    /** The photo filling the cell (cover) or whole inside it, centred, upright. */
    private void place(boolean fill) {
        if (bitmap == null) {
            return;
        }
        float scale = fill ? coverScale() : fitScale();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2, bounds.centerY() - bitmap.getHeight() * scale / 2);
    }

    private float coverScale() {
        return bitmap == null ? 1 : Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
    }

    private float fitScale() {
        return bitmap == null ? 1 : Math.min(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
    }

    /** Enlarges the photo about the cell's middle as far as it takes to fill the cell again. */
    private void cover() {
        if (bitmap == null || scrapbook) {
            return;
        }
        RectF photo = photoBounds();
        float need = Math.max(bounds.width() / photo.width(), bounds.height() / photo.height());
        if (need > 1) {
            matrix.postScale(need, need, photo.centerX(), photo.centerY());
        }
        translate(0, 0, true);
    }

    private RectF photoBounds() {
        RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(photo);
        return photo;
    }

    private float[] corners() {
        float w = bitmap == null ? 0 : bitmap.getWidth(), h = bitmap == null ? 0 : bitmap.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(c);
        return c;
    }

    private boolean near(float[] c, int corner, float x, float y) {
        return Math.hypot(x - c[2 * corner], y - c[2 * corner + 1]) <= handleRadius * 1.5f;
    }
}
