/*
 * Draws the bitmap scaled to fit the given size, dims everything outside a crop box and frames the
 * box. A touch near a corner drags that corner while the opposite corner stays fixed; any other
 * touch moves the whole box, which is kept inside the image. setMode resets the box to the largest
 * centred box of a mode's ratio. The get*Pos methods divide by the fit scale to give the box in
 * bitmap pixels.
 */
package lib.cropper.core.ui.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the given size with a crop box over it. Mode 0 is a free box; modes 1
 * to 10 hold the box to a fixed width:height ratio. A drag near a corner resizes the box, a drag
 * inside it moves it. The box edges are read back in the bitmap's own pixels.
 */
public class CropOverlay extends View {
    /** Width:height of each mode; mode 0 (free) has none. */
    static final float[][] RATIOS = {null, {1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {5, 4},
            {16, 9}};
    /**
     * Both the smallest box side and how near a corner a touch must land to grab it.
     */
    static final float MIN_SIZE = 40;

    private final Bitmap bitmap;
    private final RectF image = new RectF();
    private final RectF box = new RectF();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float scale;
    private float ratio;
    /**
     * -1 while no corner is grabbed, so moves shift the whole box.
     */
    private int dragCorner = -1;
    private float lastX, lastY;

    public CropOverlay(Context context, String path, int width, int height, Bitmap bitmap, int unused) {
        super(context);
        this.bitmap = bitmap;
        // Scales by the tighter side: a 2000×1000 bitmap in 1000×1000 gives min(0.5, 1) = 0.5, an
        // image of 1000×500.
        scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        image.set(0, 0, w, h);
        box.set(image);
        shade.setColor(0x99000000);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
        frame.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is sized to the fitted image, whatever the parent asks.
        setMeasuredDimension((int) image.width(), (int) image.height());
    }

    /** Sets the ratio of mode 0 to 10 and puts the largest box of that ratio in the middle. */
    public void setMode(int mode) {
        float[] r = RATIOS[mode];
        ratio = r == null ? 0 : r[0] / r[1];
        if (ratio == 0) {
            box.set(image);
        } else {
            // Tries the full width first: in a 1000×500 image, mode 1 (1:1) gives h = 1000, which
            // is too tall, so h = 500 and w = 500, centred from x 250 to 750.
            float w = image.width(), h = w / ratio;
            if (h > image.height()) {
                h = image.height();
                w = h * ratio;
            }
            box.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
        }
        invalidate();
    }

    public int getLeftPos() {
        // Turns view pixels back into bitmap pixels: with scale 0.5, a left edge at 250 becomes
        // 500.
        return Math.round(box.left / scale);
    }

    public int getTopPos() {
        return Math.round(box.top / scale);
    }

    public int getRightPos() {
        return Math.round(box.right / scale);
    }

    public int getBottomPos() {
        return Math.round(box.bottom / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, image, null);
        // Four bands, above, below, left and right of the box, shade the image outside it.
        canvas.drawRect(image.left, image.top, image.right, box.top, shade);
        canvas.drawRect(image.left, box.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, box.top, box.left, box.bottom, shade);
        canvas.drawRect(box.right, box.top, image.right, box.bottom, shade);
        canvas.drawRect(box, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else {
                    move(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragCorner = -1;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 when no corner is near. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{box.left, box.top}, {box.right, box.top}, {box.right, box.bottom}, {box.left, box.bottom}};
        // Corners are tried in order, and the first within MIN_SIZE on both axes wins, which
        // matters when the box is small.
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) < MIN_SIZE && Math.abs(y - corners[i][1]) < MIN_SIZE) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        // Clamps the shift so the box cannot leave the image on any side.
        dx = Math.max(image.left - box.left, Math.min(image.right - box.right, dx));
        dy = Math.max(image.top - box.top, Math.min(image.bottom - box.bottom, dy));
        box.offset(dx, dy);
    }

    private void resize(float x, float y) {
        boolean left = dragCorner == 0 || dragCorner == 3, top = dragCorner < 2;
        // The corner opposite the dragged one stays where it is.
        float fixedX = left ? box.right : box.left, fixedY = top ? box.bottom : box.top;
        float maxW = left ? fixedX - image.left : image.right - fixedX;
        float maxH = top ? fixedY - image.top : image.bottom - fixedY;
        // abs keeps the box on its side of the fixed corner even if the finger crosses it; each
        // side is capped by the room left in the image, but never below MIN_SIZE.
        float w = Math.max(MIN_SIZE, Math.min(maxW, Math.abs(x - fixedX)));
        float h = Math.max(MIN_SIZE, Math.min(maxH, Math.abs(y - fixedY)));
        // Height follows width and is capped by the room left, then width is recomputed: at 16:9,
        // w = 400 gives h = 225; with maxH = 200, h becomes 200 and w ≈ 355.6.
        if (ratio > 0) {
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        box.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
