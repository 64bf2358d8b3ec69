package app.core.widget.gesture;

import android.view.MotionEvent;

/**
 * Follows a two-finger twist: the angle, in degrees counter-clockwise on screen, by which the line
 * through the first two fingers has turned since the second finger came down.
 */
public class RotationDetector {
    public interface DrawingLayer {
        void onRotationChanged(RotationDetector rotationDetector);
    }

    private final DrawingLayer listener;
    private float startAngle;
    private float angle;
    private boolean twisting;

    public RotationDetector(DrawingLayer listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    twisting = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (twisting && event.getPointerCount() >= 2) {
                    angle = startAngle - lineAngle(event);
                    listener.onRotationChanged(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                twisting = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** The direction of the line from the first finger to the second, in degrees. */
    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
