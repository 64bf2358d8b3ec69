package app.main.overlay.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.text.data.StickerData;
import app.util.BitmapUtils;
import app.text.data.StickerMatrix;
import art.luxury.widgets.textsticker.DecorateView;

/**
 * A bitmap sticker over the photo. A drag moves it; the handle at the bottom right scales and
 * rotates it about its centre, the one at the top left deletes it and the one at the top right
 * duplicates it. Its opacity, blur, motion blur, focal zoom and soft edges are applied to the bitmap
 * that it shows and saves.
 */
public class StickerView extends DecorateView {
    public interface StickerViewListener {
        /** A copy of the sticker is asked for: its bitmap and matrix. */
        void addSticker(Bitmap bitmap, Matrix matrix);

        void onStickerSelected(StickerView stickerView);

        default void onStickerDeselected(StickerView stickerView) {
        }

        default void onStickerRemoved(StickerView stickerView) {
        }
    }

    static final int NONE = 0, DRAG = 1, ZOOM = 2, PINCH = 3;
    /** The largest blur radius, in the sticker's pixels. */
    static final int MAX_BLUR = 25;

    public boolean touchable = true;
    /** The sticker's content as edited (erased, skewed, recoloured), before its effects. */
    public Bitmap stickerBitmap;
    /** The content it was made with. */
    public Bitmap originalBitmap;
    public final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final String tag;
    public final String filePath;

    private final Bitmap duplicateIcon, deleteIcon, zoomIcon;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerViewListener listener;
    private Bitmap rendered;
    private boolean placed;
    private int blurSticker;
    private int sizeBlur;
    private float motionBlurDistance, motionBlurAngle;
    private int focalZoomHorizontal, focalZoomVertical;
    private int colorStickerIndex = -1;

    private int mode = NONE;
    private final PointF last = new PointF();
    private float startDistance, startAngle;
    private final Matrix startMatrix = new Matrix();
    private PointF pivot;

    public StickerView(Context context, Bitmap bitmap, Bitmap duplicateIcon, Bitmap deleteIcon, Bitmap zoomIcon,
                       String tag, String filePath) {
        super(context, new StickerData());
        this.stickerBitmap = bitmap;
        this.originalBitmap = bitmap;
        this.duplicateIcon = duplicateIcon;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.tag = tag;
        this.filePath = filePath;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(0xFFE53935);
    }

    public void setStickerViewEditModeListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public StickerData getStickerData() {
        return data;
    }

    public void setMatix(Matrix matrix) {
        data.matrix = new StickerMatrix(matrix);
        placed = true;
        invalidate();
    }

    @Override
    public void setMatrix(StickerMatrix matrix) {
        super.setMatrix(matrix);
        placed = true;
    }

    @Override
    public void setViewSelected(boolean selected) {
        boolean wasSelected = viewSelected;
        // A new selection is told before the sticker marks itself, so that a listener that clears the
        // others (the collage's page change does) leaves this one selected.
        if (selected && !wasSelected && listener != null) {
            listener.onStickerSelected(this);
        }
        super.setViewSelected(selected);
        if (!selected && wasSelected && listener != null) {
            listener.onStickerDeselected(this);
        }
    }

    /** Hides the frame and handles while another tool works on the sticker; it stays the chosen one. */
    public void hideControls() {
        super.setViewSelected(false);
    }

    /** Replaces the sticker's content, for example with its erased or skewed version. */
    public void setBitmapSticker(Bitmap bitmap) {
        stickerBitmap = bitmap;
        refresh();
    }

    /**
     * Moves the sticker by (dx, dy) and turns it by degrees about its centre; the last two values
     * skew it, in hundredths.
     */
    public void applyTransform(float dx, float dy, int degrees, int skewX, int skewY) {
        PointF center = center();
        data.matrix.postTranslate(dx, dy);
        data.matrix.postRotate(degrees, center.x + dx, center.y + dy);
        data.matrix.postSkew(skewX / 100f, skewY / 100f, center.x + dx, center.y + dy);
        refresh();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(Math.max(0, Math.min(255, alpha)));
        invalidate();
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    /** Blurs the sticker with the given radius in its pixels, at most MAX_BLUR. */
    public void setBlurSticker(int radius) {
        blurSticker = Math.max(0, Math.min(MAX_BLUR, radius));
        refresh();
    }

    /** Softens the sticker's edges over 0 to 100 percent of a quarter of its shorter side. */
    public void setSizeBlur(int sizeBlur) {
        this.sizeBlur = Math.max(0, Math.min(100, sizeBlur));
        refresh();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /** Smears the sticker along angle (degrees) over distance percent of its width. */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = Math.max(0, distance);
        motionBlurAngle = angle;
        refresh();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /** Zoom-blurs the sticker from its centre, by the given percent across and down. */
    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = Math.max(0, horizontal);
        focalZoomVertical = Math.max(0, vertical);
        refresh();
    }

    /** Shows a recoloured version of the sticker, the colour's index kept with it. */
    public void setColorBitmap(Bitmap bitmap) {
        setBitmapSticker(bitmap);
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    /** The sticker as it shows, with its effects, in its own pixels (its matrix places it). */
    public Bitmap getSavedStickerBitmap() {
        if (rendered == null) {
            rendered = stickerBitmap;
            if (blurSticker > 0) {
                rendered = BitmapUtils.blur(rendered, blurSticker);
            }
            if (motionBlurDistance > 0) {
                double length = motionBlurDistance / 100.0 * rendered.getWidth(), radians = Math.toRadians(motionBlurAngle);
                rendered = BitmapUtils.motionBlur(rendered, (float) (Math.cos(radians) * length), (float) (Math.sin(radians) * length));
            }
            if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
                rendered = BitmapUtils.zoomBlur(rendered, focalZoomHorizontal / 100f, focalZoomVertical / 100f);
            }
            if (sizeBlur > 0) {
                rendered = featherEdges(rendered, sizeBlur / 100f * Math.min(rendered.getWidth(), rendered.getHeight()) / 4);
            }
        }
        return rendered;
    }

    /** The bitmap with its alpha fading to nothing over the given width at its edges. */
    private static Bitmap featherEdges(Bitmap bitmap, float feather) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint solid = new Paint();
        solid.setColor(Color.WHITE);
        new Canvas(mask).drawRect(feather, feather, bitmap.getWidth() - feather, bitmap.getHeight() - feather, solid);
        mask = BitmapUtils.blur(mask, Math.max(1, Math.round(feather / 2)));
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint in = new Paint();
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(result).drawBitmap(mask, 0, 0, in);
        return result;
    }

    /** Renders the sticker's effects again and redraws it. */
    public void refresh() {
        rendered = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            // A sticker with no matrix yet takes half the shorter side, in the middle.
            float scale = Math.min(w, h) / 2f / Math.max(stickerBitmap.getWidth(), stickerBitmap.getHeight());
            data.matrix.setScale(scale, scale);
            data.matrix.postTranslate((w - stickerBitmap.getWidth() * scale) / 2, (h - stickerBitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(data.matrix);
        canvas.drawBitmap(getSavedStickerBitmap(), data.posX, data.posY, stickerPaint);
        canvas.restore();
        if (viewSelected) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], framePaint);
            }
            drawHandle(canvas, deleteIcon, c[0], c[1]);
            drawHandle(canvas, duplicateIcon, c[2], c[3]);
            drawHandle(canvas, zoomIcon, c[4], c[5]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
        float r = handleRadius();
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(x - r, y - r, x + r, y + r), null);
        } else {
            canvas.drawCircle(x, y, r, handlePaint);
        }
    }

    private float handleRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    /** The sticker's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = stickerBitmap.getWidth(), h = stickerBitmap.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        data.matrix.mapPoints(c);
        return c;
    }

    private PointF center() {
        float[] c = {stickerBitmap.getWidth() / 2f, stickerBitmap.getHeight() / 2f};
        data.matrix.mapPoints(c);
        return new PointF(c[0], c[1]);
    }

    private boolean near(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius() * 1.5f;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        data.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= stickerBitmap.getWidth() && p[1] <= stickerBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (viewSelected && near(x, y, c[0], c[1])) {
                    remove();
                    return true;
                }
                if (viewSelected && near(x, y, c[2], c[3])) {
                    if (listener != null) {
                        listener.addSticker(stickerBitmap, new Matrix(data.matrix));
                    }
                    return true;
                }
                if (viewSelected && near(x, y, c[4], c[5])) {
                    mode = ZOOM;
                    startGesture(center(), x, y);
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    return false;
                }
                select();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    startGesture(new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2),
                            event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    data.matrix.postTranslate(x - last.x, y - last.y);
                } else if (mode == ZOOM) {
                    turn(x, y);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    turn(event.getX(1), event.getY(1));
                }
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mode = NONE;
                    onGestureEnd(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                onGestureEnd(event);
                break;
            default:
                break;
        }
        last.set(x, y);
        return true;
    }

    private void startGesture(PointF pivot, float x, float y) {
        this.pivot = pivot;
        startMatrix.set(data.matrix);
        startDistance = (float) Math.hypot(x - pivot.x, y - pivot.y);
        startAngle = (float) Math.toDegrees(Math.atan2(y - pivot.y, x - pivot.x));
    }

    /** Scales and turns the sticker about the pivot, as the point (x, y) moved from the start. */
    private void turn(float x, float y) {
        float distance = (float) Math.hypot(x - pivot.x, y - pivot.y);
        float angle = (float) Math.toDegrees(Math.atan2(y - pivot.y, x - pivot.x));
        if (startDistance <= 0) {
            return;
        }
        data.matrix.set(startMatrix);
        data.matrix.postScale(distance / startDistance, distance / startDistance, pivot.x, pivot.y);
        data.matrix.postRotate(angle - startAngle, pivot.x, pivot.y);
    }

    private void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onStickerRemoved(this);
        }
    }
}
