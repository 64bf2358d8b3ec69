package host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger on a view: down at the first point, through the others, up at the last.
 */
public class Touch {
    public static void drag(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 10L, action, xy[2 * i], xy[2 * i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
