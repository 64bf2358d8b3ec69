/*
 * Draws a text sticker through its model's matrix and handles its touches: a press inside the
 * transformed text bounds selects it, any later movement shifts the matrix, and a lift without
 * movement on a sticker that was already selected calls the edit listener. Drawing and hit-testing
 * use the same matrix and bounds, so the framed area is the area that takes touches.
 */
package app.core.text.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.effects.model.text.TextItemModel;
import art.luxury.widgets.textsticker.DecorateView;
import editor.core.widget.text.TextStickerController;

/**
 * A text sticker over the photo. A drag moves it; a tap on it once it is selected asks to edit it.
 */
public class TextItemView extends DecorateView {
    public interface OnEditListener {
        void onEdit(TextItemView view);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEditListener editListener;
    private float lastX, lastY;
    /**
     * wasSelected holds the selection state from before this press, so a first tap only selects
     * and a second tap edits.
     */
    private boolean moved, wasSelected;

    public TextItemView(Context context, TextItemModel model) {
        super(context, model);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public TextItemModel getTextData() {
        return (TextItemModel) data;
    }

    public void setOnEditListener(OnEditListener listener) {
        editListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawing after concat puts both the text and its frame in the sticker's own space, so
        // moving the matrix moves both.
        canvas.concat(data.matrix);
        TextStickerController.drawTextItem(canvas, getTextData(), getWidth());
        if (viewSelected) {
            canvas.drawRect(TextStickerController.textBounds(getTextData()), framePaint);
        }
        canvas.restore();
    }

    private boolean contains(float x, float y) {
        // The inverse maps the screen point back into text space, so the plain bounds test holds
        // under any scale or rotation.
        Matrix inverse = new Matrix();
        data.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        RectF bounds = TextStickerController.textBounds(getTextData());
        return bounds.contains(p[0], p[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!contains(x, y)) {
                    // Returning false here lets the touch reach views below and leaves lastX and
                    // lastY unchanged.
                    return false;
                }
                wasSelected = viewSelected;
                moved = false;
                select();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Any nonzero distance counts as a move: a press at (10,10) lifted at (10,11)
                // moves the sticker and opens no editor.
                if (Math.hypot(x - lastX, y - lastY) > 0) {
                    moved = true;
                    data.matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (wasSelected && !moved && editListener != null) {
                        editListener.onEdit(this);
                    }
                    onGestureEnd(event);
                }
                break;
            default:
                onGestureEnd(event);
                break;
        }
        // The end point of this event is the start of the next event's drag.
        lastX = x;
        lastY = y;
        return true;
    }
}
