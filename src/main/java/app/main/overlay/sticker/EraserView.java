/*
 * Edits a mutable copy of a sticker's bitmap in the sticker's own pixel space, drawn on screen
 * through a copy of the sticker's matrix. Erase strokes cut alpha with DST_OUT; other non-zoom
 * modes paint the sticker's untouched bitmap back through a BitmapShader aligned pixel for pixel.
 * Each stroke pushes a snapshot at ACTION_DOWN, and undo or redo swap the current state with the
 * top of the other stack. Zoom mode pans only the display matrix and, if set, the photo's matrix,
 * so the two stay aligned.
 */
package app.main.overlay.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Laid over a sticker to erase parts of it (mode 2), bring them back (mode 3) or move the view to
 * work closer (mode 4). Each stroke can be undone and redone. The brush size is in screen pixels;
 * its hardness (0 to 100) sets how soft its edge is.
 */
public class EraserView extends View {
    public interface UndoRedoListener {
        void onUndoEnabled();

        void onUndoDisabled();

        void onRedoEnabled();

        void onRedoDisabled();
    }

    public static final int MODE_ERASE = 2, MODE_RESTORE = 3, MODE_ZOOM = 4;

    /**
     * The sticker's own bitmap, not a copy: restore strokes read their pixels from it.
     */
    private final Bitmap reference;
    private final Bitmap source;
    private final Canvas canvas;
    /**
     * A copy of the sticker matrix, so panning here leaves the sticker's own matrix as it was.
     */
    private final Matrix matrix;
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Deque<Bitmap> undoStack = new ArrayDeque<>();
    private final Deque<Bitmap> redoStack = new ArrayDeque<>();
    private UndoRedoListener listener;
    private int mode = MODE_ERASE;
    /**
     * In screen pixels; brush() divides by the display scale to get sticker pixels.
     */
    private int sizeEraser = 50;
    private int hardness = 50;
    private float lastX, lastY;
    /** The photo under the sticker and its view: panning in zoom mode moves them with the sticker. */
    private Matrix pipMatrix;
    private View pipView;

    public EraserView(Context context, StickerView stickerView) {
        super(context);
        reference = stickerView.stickerBitmap;
        source = reference.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(source);
        matrix = new Matrix(stickerView.getStickerData().getMatrix());
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    public void setPipMatrix(Matrix pipMatrix) {
        this.pipMatrix = pipMatrix;
    }

    public void setPipView(View pipView) {
        this.pipView = pipView;
    }

    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    public void setSizeEraser(int size) {
        sizeEraser = Math.max(1, size);
    }

    public int getHardness() {
        return hardness;
    }

    public void setHardnessEraser(int hardness) {
        // Clamped to 0..100 because brush() turns it into a share of the half-width.
        this.hardness = Math.max(0, Math.min(100, hardness));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The sticker's bitmap as erased so far. */
    public Bitmap getSourceBitmap() {
        return source;
    }

    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    /** Drops the undo and redo history. */
    public void release() {
        // Clears history without calling the listener, so its buttons keep their last state.
        undoStack.clear();
        redoStack.clear();
    }

    private void step(Deque<Bitmap> from, Deque<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current state goes onto the other stack first, so undo followed by redo returns to
        // it.
        to.push(source.copy(Bitmap.Config.ARGB_8888, false));
        Bitmap previous = from.pop();
        // Cleared first because drawing the snapshot over it would keep current pixels wherever
        // the snapshot is transparent.
        source.eraseColor(0);
        canvas.drawBitmap(previous, 0, 0, null);
        notifyHistory();
        invalidate();
    }

    private void notifyHistory() {
        if (listener == null) {
            return;
        }
        if (undoStack.isEmpty()) {
            listener.onUndoDisabled();
        } else {
            listener.onUndoEnabled();
        }
        if (redoStack.isEmpty()) {
            listener.onRedoDisabled();
        } else {
            listener.onRedoEnabled();
        }
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        viewCanvas.save();
        viewCanvas.concat(matrix);
        // The paint's alpha only dims the display; the edited bitmap keeps its own alpha.
        viewCanvas.drawBitmap(source, 0, 0, bitmapPaint);
        viewCanvas.restore();
    }

    /** The brush for a stroke, its width in the sticker's pixels. */
    private Paint brush() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Keeps the brush constant on screen; 50 screen pixels at scale 2 are 25 sticker pixels.
        float width = sizeEraser / matrix.mapRadius(1);
        paint.setStrokeWidth(width);
        // Hardness 100 gives no feather; at width 25 and hardness 50 the blur radius is 12.5 * 50
        // / 100 = 6.25.
        float feather = width / 2 * (100 - hardness) / 100f;
        if (feather > 0) {
            paint.setMaskFilter(new BlurMaskFilter(feather, BlurMaskFilter.Blur.NORMAL));
        }
        if (mode == MODE_ERASE) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            // Every mode but MODE_ERASE lands here; CLAMP repeats edge pixels for strokes past the
            // bitmap.
            paint.setShader(new BitmapShader(reference, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (mode == MODE_ZOOM) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The pan is in screen pixels, added after the existing matrix.
                matrix.postTranslate(x - lastX, y - lastY);
                if (pipMatrix != null) {
                    pipMatrix.postTranslate(x - lastX, y - lastY);
                    if (pipView != null) {
                        pipView.invalidate();
                    }
                }
                invalidate();
            }
            // The last point is updated on every event, so the first MOVE moves by the distance
            // from the touch-down point.
            lastX = x;
            lastY = y;
            return true;
        }
        matrix.invert(inverse);
        float[] p = {x, y, lastX, lastY};
        // lastX and lastY are screen coordinates, mapped with the same inverse as the current
        // touch.
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An immutable snapshot of the state before the stroke; a new stroke drops the
                // redo history.
                undoStack.push(source.copy(Bitmap.Config.ARGB_8888, false));
                redoStack.clear();
                canvas.drawPoint(p[0], p[1], brush());
                break;
            case MotionEvent.ACTION_MOVE:
                canvas.drawLine(p[2], p[3], p[0], p[1], brush());
                break;
            case MotionEvent.ACTION_UP:
                canvas.drawLine(p[2], p[3], p[0], p[1], brush());
                // The listener hears of the new undo step only when the finger lifts.
                notifyHistory();
                break;
            default:
                // Other actions, such as a second pointer, are ignored and do not move the last
                // point.
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
