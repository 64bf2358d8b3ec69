/*
 * Shows a sticker's bitmap stretched between four draggable corners, held in corners as view
 * coordinates in the same order as the bitmap's own corners in source. The constructor copies the
 * sticker's matrix and maps source through it, so editing starts with the sticker as placed.
 * Drags, rotate and flip only move corners; onDraw and getSourceBitmap each rebuild a four-point
 * perspective matrix from source to the corners. getSourceBitmap first undoes the copied sticker
 * matrix, so its result can sit under the sticker's unchanged matrix.
 */
package photo.editor.feature.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.main.overlay.sticker.StickerView;

/**
 * Skews a sticker: its four corners can each be dragged, and the bitmap is stretched between them.
 * It can also be turned and mirrored. getSourceBitmap gives the skewed bitmap in the sticker's own
 * pixels, so the sticker keeps its place.
 */
public class FrameSettings extends View {
    private final Bitmap bitmap;
    private final Matrix stickerMatrix;
    /**
     * The bitmap's corners in its own pixels, in the same order as corners, because setPolyToPoly
     * pairs the two arrays point by point.
     */
    private final float[] source;
    private final float[] corners = new float[8];
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index 0 to 3 of the corner under the finger, or -1 while no corner is being dragged.
     */
    private int dragged = -1;

    public FrameSettings(Context context, StickerView stickerView, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        stickerMatrix = new Matrix(stickerView.getStickerData().getMatrix());
        source = new float[]{0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        handlePaint.setColor(Color.WHITE);
        resetSkew();
    }

    /** Puts the corners back where the sticker's own are. */
    public void resetSkew() {
        stickerMatrix.mapPoints(corners, source);
        invalidate();
    }

    public void rotate(float degrees) {
        Matrix turn = new Matrix();
        // Turns about the mean of the four corners, so repeated turns stay in place.
        turn.setRotate(degrees, centerX(), centerY());
        turn.mapPoints(corners);
        invalidate();
    }

    /** Mirrors the sticker from left to right. */
    public void flip() {
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1, centerX(), centerY());
        mirror.mapPoints(corners);
        invalidate();
    }

    private float centerX() {
        return (corners[0] + corners[2] + corners[4] + corners[6]) / 4;
    }

    private float centerY() {
        return (corners[1] + corners[3] + corners[5] + corners[7]) / 4;
    }

    /** The skewed bitmap, the size of the sticker's, in the sticker's coordinates. */
    public Bitmap getSourceBitmap() {
        Matrix inverse = new Matrix();
        stickerMatrix.invert(inverse);
        float[] local = new float[8];
        // Corners back in the sticker's own coordinates; an unskewed, unturned sticker gives back
        // exactly source.
        inverse.mapPoints(local, corners);
        Matrix warp = new Matrix();
        warp.setPolyToPoly(source, 0, local, 0, 4);
        // The output keeps the bitmap's original size, so any part of the skewed image pushed
        // outside 0 to width or 0 to height is cut off.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, warp, bitmapPaint);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix warp = new Matrix();
        warp.setPolyToPoly(source, 0, corners, 0, 4);
        canvas.drawBitmap(bitmap, warp, bitmapPaint);
        float radius = 10 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(corners[2 * i], corners[2 * i + 1], radius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                // Only corners within 40 dp qualify, and the nearest one wins; at density 2 that
                // radius is 80 px. A touch away from every corner returns false, so the rest of
                // the gesture is not delivered here.
                float best = 40 * getResources().getDisplayMetrics().density;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]);
                    if (d < best) {
                        best = d;
                        dragged = i;
                    }
                }
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragged >= 0) {
                    // The corner is set to the finger's position rather than moved by the finger's
                    // change, so it can jump slightly on the first move.
                    corners[2 * dragged] = x;
                    corners[2 * dragged + 1] = y;
                    invalidate();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragged = -1;
                }
                return true;
            default:
                // Any other action, such as a cancel, ends the drag without moving a corner.
                dragged = -1;
                return true;
        }
    }
}
