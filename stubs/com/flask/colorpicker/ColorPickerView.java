/*
 * Shows a grid in place of the library's colour wheel, and setDensity sets the grid's hue columns
 * rather than the wheel's rings of circles.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the QuadFlask colour picker library (not served here). Instead of a wheel it shows a
 * grid: one column per hue (the density sets how many) in light, full and dark shades, and a row of
 * greys. A tap selects the colour under the finger.
 */
public class ColorPickerView extends View {
    /**
     * Nothing in this stub reads the wheel type, whereas the library draws a flower or circle
     * wheel according to it.
     */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    static final float[][] SHADES = {{0.5f, 1f}, {1f, 1f}, {1f, 0.6f}};

    private final Paint paint = new Paint();
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        mark.setStyle(Paint.Style.STROKE);
        mark.setStrokeWidth(4);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** The colour of cell (column, row); the last row holds greys from white to black. */
    public int colorAt(int column, int row) {
        if (row == SHADES.length) {
            int v = 255 - 255 * column / (density - 1);
            return Color.rgb(v, v, v);
        }
        return Color.HSVToColor(new float[]{360f * column / density, SHADES[row][0], SHADES[row][1]});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * (SHADES.length + 1) / density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = (float) getWidth() / density, cellH = (float) getHeight() / (SHADES.length + 1);
        for (int row = 0; row <= SHADES.length; row++) {
            for (int column = 0; column < density; column++) {
                int color = colorAt(column, row);
                paint.setColor(color);
                canvas.drawRect(column * cellW, row * cellH, (column + 1) * cellW, (row + 1) * cellH, paint);
                if (color == selectedColor) {
                    mark.setColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
                    canvas.drawRect(column * cellW + 2, row * cellH + 2, (column + 1) * cellW - 2, (row + 1) * cellH - 2, mark);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int column = Math.min(density - 1, (int) (event.getX() * density / getWidth()));
            int row = Math.min(SHADES.length, (int) (event.getY() * (SHADES.length + 1) / getHeight()));
            selectedColor = colorAt(Math.max(0, column), Math.max(0, row));
            invalidate();
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
