package art.luxury.widgets.textsticker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.text.data.StickerData;
import app.text.data.StickerMatrix;

/**
 * A decoration laid over the photo (a sticker or a text), placed by the matrix in its data. It can
 * be selected; selecting it tells the selection listener, which deselects the others. When a finger
 * lifts from it, the touch-up listener gets its data.
 */
public abstract class DecorateView extends View {
    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(StickerData item);
    }

    public interface OnSelectedListener {
        void onSelected(DecorateView view);
    }

    protected StickerData data;
    private OnDecorateViewTouchUpListener touchUpListener;
    private OnSelectedListener selectedListener;
    protected boolean viewSelected;

    public DecorateView(Context context, StickerData data) {
        super(context);
        this.data = data;
    }

    public StickerData getData() {
        return data;
    }

    public void setMatrix(StickerMatrix matrix) {
        data.matrix = new StickerMatrix(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setTextAndStickerSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        invalidate();
    }

    /** Selects this view and lets the selection listener deselect the others. */
    protected void select() {
        if (selectedListener != null) {
            selectedListener.onSelected(this);
        }
        setViewSelected(true);
    }

    /** Hands the data to the touch-up listener once a gesture ends. */
    protected void onGestureEnd(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchUpListener != null) {
            touchUpListener.onTouchUp(data);
        }
    }
}
