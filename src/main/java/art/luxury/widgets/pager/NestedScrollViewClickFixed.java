/*
 * Wraps NestedScrollView with a switch: while off it neither intercepts nor handles touches, so
 * the children get the events unchanged. Every change of scroll position is also forwarded to its
 * own listener type.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view whose scrolling can be turned off (a tap then reaches the list inside it
 * unchanged), and that reports each change of its scroll position.
 */
public class NestedScrollViewClickFixed extends NestedScrollView {
    /**
     * Starts on, behaving as a plain NestedScrollView.
     */
    private boolean scrollingEnabled = true;
    private OnScrollChangeListener scrollListener;

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * An overload taking this class's listener type, separate from NestedScrollView's own listener
     * setter.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When off, super is never called, so the view never takes a gesture from its children.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when off lets the touch go back to the parents.
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            // Called after super, for each change of position, from a drag or a fling alike.
            scrollListener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollViewClickFixed view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
