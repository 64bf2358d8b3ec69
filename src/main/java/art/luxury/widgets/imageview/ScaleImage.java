/*
 * Shows a drawable under a matrix built from two parts: a fit that centres the whole picture in
 * the view, and after it the user's zoom of pinch scales and finger pans. Every change goes
 * through updateMatrix, which rebuilds the fit and appends zoom, so the user's changes survive a
 * new drawable or view size. toImagePoint inverts the shown matrix to map view touches back to
 * picture coordinates.
 */
package art.luxury.widgets.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture fitted to the view that the user zooms with two fingers and moves with a finger, over
 * the fit.
 */
public class ScaleImage extends AppCompatImageView {
    /**
     * The user's scale and pan in view pixels, applied after the fit; resetScale sets it back to
     * identity.
     */
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private int lastPointerCount;

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus keeps the point under them still: a factor of
                // 1.1 about focus x 100 moves x 200 to 210.
                zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Back to the picture fitted in the view. */
    public void resetScale() {
        zoom.reset();
        updateMatrix();
    }

    /** The point of the picture that lies under the view's point (x, y). */
    public PointF toImagePoint(float x, float y) {
        Matrix inverse = new Matrix();
        // When the matrix can't be inverted, inverse stays identity and the point comes back
        // unchanged.
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Before layout or without a picture there is nothing to fit; onSizeChanged and
        // setImageDrawable run this again once both exist.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // CENTER scales uniformly to fit: a 1000×500 picture in a 400×400 view gets scale 0.4 and
        // moves down 100 px to be centred.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postConcat applies zoom after the fit, so pans and focus points are in view pixels.
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The centroid of all fingers, so a two-finger gesture pans by their average motion while
        // the detector scales.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // A change in the number of fingers starts the move afresh, so the picture does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            zoom.postTranslate(x - lastX, y - lastY);
            updateMatrix();
        }
        lastX = x;
        lastY = y;
        // On a finger lifting, the count still includes it, so 0 keeps the next move from panning
        // and only records a new centroid.
        lastPointerCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }
}
