/*
 * Draws one line of text in the bottom-right corner of a displayed bitmap and reports taps on that
 * text through a click callback. onDraw works out a box from the screen width, the right margin,
 * the bitmap's top and its scaled height, and stores it in the bound fields before drawing the
 * text from that box. onTouchEvent tests ACTION_DOWN points against the same fields, so hit
 * testing follows the most recent draw. While the view is hidden, the bounds are zeroed and
 * nothing is drawn.
 */
package art.luxury.feature.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.app.res.font.FontManager;
import app.util.BitmapUtils2;

import luxury.art.sticker.maker.whatsApp.R;

public class WaterMarkView extends View {

    public boolean hidden;
    public Context context;
    public Matrix matrix;
    public Paint paint;
    public int viewWidth; // 屏幕宽度
    public float waterMarkPositionX; // 水印起始位置X 坐标
    public float waterMarkPositionY; // 水印起始位置Y 坐标
    /**
     * Starts as 10. initLayout reads it as a per-character size in dp and then replaces it with
     * the text's estimated width in pixels.
     */
    public float textWidth = 10f; // 水印宽度
    public float textHeight; // 水印高度
    public String waterMarkText = getResources().getString(R.string.store_app_name);
    /**
     * The four bounds start at -1, an empty range, so no touch can match before the first onDraw
     * sets them.
     */
    public float rightBound = -1;
    public float leftBound = -1;
    public float topBound = -1;
    public float bottomBound = -1;
    public float rightMargin;
    public float scaledBitmapHeight;
    public float bitmapY;
    /**
     * Chooses the baseline formula in drawWaterMark: 2 or 1; any other value draws nothing.
     */
    public int textMode = 2;

    public WaterMarkView(Context context, Bitmap bitmap, float scaledBitmapMargin, float viewY, float xScale, boolean heading, OnWaterMarkClickListener listener) {
        super(context);
        setWillNotDraw(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;

        // Height of the bitmap as shown on screen: a 400 px bitmap with xScale 2.5 takes 1000 px.
        // Added to bitmapY, it gives the bottom edge the text sits above.
        this.scaledBitmapHeight = bitmap.getHeight() * xScale;
        this.listener = listener;

        this.bitmapY = viewY;
        this.rightMargin = scaledBitmapMargin;

        // The view starts hidden, so setHidden(false) is needed before anything is drawn or any
        // tap is reported.
        hidden = true;

        initLayout();
    }


    /**
     * The view as a layout inflates it: hidden, with its paint and matrix made by initLayout.
     */
    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.context = context;
        hidden = true;
        initLayout();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        float textSizeSmall = getResources().getDimension(R.dimen.text_size_normal);
        paint.setTextSize((int) textSizeSmall);
        FontManager fontManager = FontManager.getInstance(context);
        paint.setTypeface(Typeface.create(fontManager.typeface, Typeface.BOLD));
    }

    /**
     * Draws the text relative to the box's top-left corner (x, y) and records the chosen baseline
     * origin in waterMarkPositionX/Y for the getters.
     */
    public final void drawWaterMark(Canvas canvas, float x, float y) {
        String text = waterMarkText;

        // One fourteenth of the screen width, e.g. 1080 / 14 ≈ 77.1 px, used below as a vertical
        // offset.
        float cellWidth = viewWidth / 14f;

        // Replaces the canvas transform with the view's matrix, which initLayout resets to
        // identity; changes made through getWaterMarkMatrix take effect here.
        canvas.setMatrix(matrix);

        switch (textMode) {
            case 2:
                waterMarkPositionX = x - 0;
                // Puts the baseline half a cell above the box bottom: with textHeight 300 and
                // cellWidth 77.1, the baseline is y + 300 − 38.6.
                waterMarkPositionY = y + textHeight - cellWidth/2f;
                break;
            case 1:
                waterMarkPositionX = x - 0 - 5;
                waterMarkPositionY = y + textHeight/2f + cellWidth/2f + 15;
                break;
            default:
                // Unknown modes keep the previous positions and draw nothing.
                return;
        }
        canvas.drawText(text, waterMarkPositionX, waterMarkPositionY, paint);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    public final boolean isInHorizontalRange(float x) {
        return leftBound < x && x < rightBound;
    }

    /**
     * Sets viewWidth, textHeight, textWidth, the matrix and the paint, all of which onDraw and the
     * range checks read.
     */
    public final void initLayout() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        initPaint();

        // The screen's width and height
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        int viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        textHeight = BitmapUtils2.dpToPx(100f, context);

        // Width estimate is the character count times the converted per-character size, e.g. 12
        // characters at 30 px gives 360 px.
        textWidth = waterMarkText.length() * BitmapUtils2.dpToPx(textWidth, context);
    }

    public final boolean isInVerticalRange(float y) {
        // A tap counts only in the lower half of the box, because half the text height is added to
        // the top bound.
        return topBound + textHeight / 2 < y && y < bottomBound;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void clearMatrix() {
        matrix.reset();
        invalidate();
    }

    public void hide() {
        hidden = true;
        invalidate();
    }


    public Matrix getWaterMarkMatrix() {
        return matrix;
    }

    public float getWaterMarkPositionX() {
        return waterMarkPositionX;
    }

    public float getWaterMarkPositionY() {
        return waterMarkPositionY;
    }

    public String getWaterMarkText() {
        return waterMarkText;
    }

    public Paint getWaterMarkTextPaint() {
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hidden) {
            // Right-aligns the box to the screen width minus rightMargin and ends it at the
            // bitmap's bottom edge: screen 1080, margin 20 and width 360 give left 700 and right
            // 1060.
            leftBound = viewWidth - rightMargin - textWidth;
            rightBound = viewWidth - rightMargin;
            topBound = bitmapY + scaledBitmapHeight - textHeight;
            bottomBound = bitmapY + scaledBitmapHeight;
            drawWaterMark(canvas, leftBound, topBound);
        } else {
            // Zeroed bounds make both range checks fail, so taps pass through while the view is
            // hidden.
            leftBound = 0;
            rightBound = 0;
            topBound = 0;
            bottomBound = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN inside both ranges is consumed and reported. Every other event
        // returns false, so views underneath can receive it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (isInHorizontalRange(x) && isInVerticalRange(y)) {
                listener.onClick();
                return true;
            }
        }
        return false;
    }

    public interface OnWaterMarkClickListener {
        void onClick();
    }

    public OnWaterMarkClickListener listener;
}
