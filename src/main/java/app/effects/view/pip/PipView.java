package app.effects.view.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.util.BitmapUtils;

/**
 * A picture-in-picture frame: the background photo, blurred, fills the frame; the foreground photo
 * fills the window of the frame (the white part of its mark) and can be moved in it with a finger;
 * the frame is drawn over both. The view shows it through the given matrix; getBitmap renders it at
 * the frame's own size.
 */
public class PipView extends View {
    public interface TouchListener {
        void onTouch();
    }

    private final Bitmap container;
    /** The mark with its white kept opaque and the rest transparent: where the foreground shows. */
    private final Bitmap windowMask;
    private Bitmap foreground, background, blurredBackground;
    private final RectF window = new RectF();
    private Matrix matrix = new Matrix();
    private TouchListener touchListener;
    private int blur;
    private float offsetX, offsetY, lastX, lastY;

    public PipView(Context context, Bitmap foreground, Bitmap background, Bitmap container, Bitmap mark) {
        super(context);
        this.foreground = foreground;
        this.background = background;
        this.container = container;
        this.windowMask = whiteAsAlpha(mark);
        window.set(0, 0, container.getWidth(), container.getHeight());
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setOnTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /** The window for the foreground, as [left, top, right, bottom] in the mark's pixels. */
    public void setWindowRect(float[] coordinates) {
        if (coordinates != null) {
            window.set(coordinates[0], coordinates[1], coordinates[2] + 1, coordinates[3] + 1);
            invalidate();
        }
    }

    /** Blurs the background by 0 to 100. */
    public void setBlur(int blur) {
        this.blur = blur;
        blurredBackground = null;
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        foreground = bitmap;
        setBackground(bitmap);
    }

    public void setForeground(Bitmap bitmap) {
        foreground = bitmap;
        invalidate();
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
        blurredBackground = null;
        invalidate();
    }

    public Bitmap getForegroundBitmap() {
        return foreground;
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    /** The composed picture at the frame's size. */
    public Bitmap getBitmap() {
        Bitmap result = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        compose(new Canvas(result));
        return result;
    }

    public void release() {
        blurredBackground = null;
    }

    private void compose(Canvas canvas) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        RectF frame = new RectF(0, 0, container.getWidth(), container.getHeight());
        if (blurredBackground == null) {
            int radius = Math.round(blur / 100f * Math.max(1, Math.min(background.getWidth(), background.getHeight()) / 20f));
            blurredBackground = radius > 0 ? BitmapUtils.blur(background, radius) : background;
        }
        canvas.drawBitmap(blurredBackground, null, cover(blurredBackground, frame, 0, 0), paint);

        // The foreground fills the window, cut to the mark's white part.
        Bitmap inside = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas layer = new Canvas(inside);
        layer.drawBitmap(foreground, null, cover(foreground, window, offsetX, offsetY), paint);
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        layer.drawBitmap(windowMask, null, frame, maskPaint);
        canvas.drawBitmap(inside, 0, 0, null);

        canvas.drawBitmap(container, null, frame, paint);
    }

    /** The mark with its white kept opaque and everything else made transparent. */
    private static Bitmap whiteAsAlpha(Bitmap mark) {
        int w = mark.getWidth(), h = mark.getHeight();
        int[] pixels = new int[w * h];
        mark.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? pixels[i] : 0;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Where the bitmap lands when it covers the area, moved by the offset. */
    private static RectF cover(Bitmap bitmap, RectF area, float dx, float dy) {
        float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = area.centerX() - w / 2 + dx, top = area.centerY() - h / 2 + dy;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        compose(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float scale = matrix.mapRadius(1);
                offsetX += (event.getX() - lastX) / scale;
                offsetY += (event.getY() - lastY) / scale;
                invalidate();
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
