/*
 * Lets the user cut a freehand shape out of a bitmap and shows it under a pan-and-zoom transform
 * held in CutActivity.viewMatrix, which this view both reads and changes. In translate mode, a
 * drag pans the matrix and a pinch scales it. Otherwise a finger trace builds a Path in bitmap
 * coordinates by mapping each touch through inverseMatrix. When a trace ends more than 20 pixels
 * from where it began, commitCrop keeps only the source pixels inside the path and hands them to
 * the hosting CutActivity. Blur mode ignores touches, and drawBlurStroke then softens the cut's
 * edge.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import art.luxury.activity.CutActivity;

import app.util.BitmapUtils2;
import app.util.DrawStyle;

public class CropView extends View implements View.OnTouchListener {
  /**
   * resultBitmap is what onDraw shows: first a copy of the source, then the latest cut held in
   * maskBitmap.
   */
  public Bitmap maskBitmap, resultBitmap, sourceBitmap;

  public Context context;

  public Path path;

  public Paint paint;

  /**
   * resultCanvas draws on the copy made in initBitmaps; maskCanvas draws on the latest maskBitmap.
   */
  public Canvas maskCanvas, resultCanvas;

  /**
   * Scratch regions for getCenterX and getCenterY: the bitmap's bounds, and the path clipped to
   * them.
   */
  public Region clipRegion;

  public ScaleGestureDetector scaleDetector;

  /**
   * True between traces; the first ACTION_DOWN of a trace uses it to start the path with moveTo.
   */
  public boolean startNewPath = true;

  public Region tempRegion;

  public float zoom;

  public boolean blurMode = false;

  public CropView(Context ctx, Bitmap bitmap) {
    super(ctx);
    this.context = ctx;
    this.sourceBitmap = bitmap;

    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    tempRegion = new Region();

    setOnTouchListener(this);

    initBitmaps();

    path = new Path();

    // inverseMatrix is declared below, but its initializer runs before this constructor body, so
    // it already holds a Matrix here.
    CutActivity.viewMatrix.invert(inverseMatrix);
  }

  public Matrix inverseMatrix = new Matrix();

  public void recycleBitmaps() {
    BitmapUtils2.recycle(maskBitmap);
    BitmapUtils2.recycle(resultBitmap);
  }

  /**
   * Rebuilds the cut from the current path, then strokes that path over it. DST_IN keeps mask
   * pixels in proportion to the paint's alpha, which is 0, so along the blurred stroke the cut
   * fades to transparent. A non-null path is needed, either from setPath or from a trace still in
   * progress.
   */
  public void drawBlurStroke(int OVERLAY_LINE_WIDTH) {

    commitCrop();

    paint = new Paint();

    // masked blur
    paint.setAlpha(0);
    paint.setStyle(Paint.Style.STROKE);
    // Widths below 20 get a stroke of 22 and a blur radius of 10. From 20 up the stroke equals the
    // width and the blur is half of it by integer division, e.g. 31 gives 31 and 15.
    int BLUR_RADIUS = OVERLAY_LINE_WIDTH < 20 ? 22 : OVERLAY_LINE_WIDTH;
    paint.setStrokeWidth(BLUR_RADIUS);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    paint.setMaskFilter(
        new BlurMaskFilter(
            OVERLAY_LINE_WIDTH < 20 ? 10 : OVERLAY_LINE_WIDTH / 2,
            BlurMaskFilter.Blur.NORMAL));
    maskCanvas.drawPath(path, paint);

    invalidate();
  }

  public final void setupPaint() {
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setPathEffect(DrawStyle.createDashEffect());
    paint.setStrokeWidth(5f);
    paint.setColor(DrawStyle.lineColor);
  }

  public final void initBitmaps() {
    resultBitmap =
        Bitmap.createBitmap(
            sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
    resultCanvas = new Canvas(resultBitmap);
    resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
  }

  /**
   * Fills the path onto a blank bitmap with a default Paint, whose style is FILL, then draws the
   * source with SRC_IN, so only source pixels inside the path survive. Both branches build the
   * same cut. Blur mode hands it to setBlurBitmap and leaves the redraw to the caller; the other
   * branch hands over the bitmap and the path, then invalidates.
   */
  public final void commitCrop() {

    if (blurMode) {
      maskBitmap =
          Bitmap.createBitmap(
              sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
      maskCanvas = new Canvas(maskBitmap);
      Paint maskPaint = new Paint();
      maskPaint.setDither(true);
      maskPaint.setStrokeJoin(Paint.Join.ROUND);
      maskPaint.setStrokeCap(Paint.Cap.ROUND);
      maskPaint.setPathEffect(new CornerPathEffect(10));
      maskPaint.setAntiAlias(true);
      maskCanvas.drawPath(path, maskPaint);
      maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      maskCanvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
      resultBitmap = maskBitmap;
      ((CutActivity) context).setBlurBitmap(resultBitmap);
    } else {

      maskBitmap =
          Bitmap.createBitmap(
              sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
      maskCanvas = new Canvas(maskBitmap);
      Paint maskPaint = new Paint();
      maskPaint.setDither(true);
      maskPaint.setStrokeJoin(Paint.Join.ROUND);
      maskPaint.setStrokeCap(Paint.Cap.ROUND);
      maskPaint.setPathEffect(new CornerPathEffect(10));
      maskPaint.setAntiAlias(true);
      maskCanvas.drawPath(path, maskPaint);
      maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      maskCanvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
      ((CutActivity) context).setCutBitmap(maskBitmap);
      ((CutActivity) context).setCutPath(path);
      resultBitmap = maskBitmap;
      invalidate();
    }
  }

  public final void redrawSource() {
    // Repaints the source, which shows until the first cut. resultCanvas stays bound to the bitmap
    // made in initBitmaps, even after resultBitmap is reassigned.
    resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
  }

  public boolean scaling = false;

  public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

      // Stops ACTION_MOVE from panning during a pinch; it is cleared only on ACTION_UP.
      scaling = true;

      zoom = detector.getScaleFactor();

      // Scales about the centre of the path, or of the bitmap when there is no path, mapped in
      // place from bitmap to screen coordinates.
      center[0] = getCenterX();
      center[1] = getCenterY();

      CutActivity.viewMatrix.mapPoints(center, center);

      // do not shrink any further once the scale is below 0.2
      zoom = detector.getScaleFactor();
      // Below a scale of 0.2 shrinking is refused, but growing still applies: at 0.15 a factor of
      // 0.9 becomes 1, while 1.1 is used as is.
      if (getScale() < 0.2f && zoom < 1) {
        zoom = 1;
      }

      CutActivity.viewMatrix.postScale(zoom, zoom,
          center[0], center[1]);

      CutActivity.viewMatrix.invert(inverseMatrix);

      invalidate();

      return true;
    }
  }

  /**
   * Clips the path to the bitmap and returns the midpoint of the clipped bounds by integer
   * division, e.g. left 10 and right 31 give 20; getCenterY does the same vertically.
   */
  public float getCenterX() {

    if (path != null) {

      clipRegion = new Region(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
      tempRegion.setPath(path, clipRegion);

      Rect bounds = tempRegion.getBounds();
      int cx = (bounds.right + bounds.left) / 2;

      return cx;

    } else {
      return resultBitmap.getWidth() / 2;
    }
  }

  public float getCenterY() {

    if (path != null) {

      clipRegion = new Region(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
      tempRegion.setPath(path, clipRegion);
      Rect bounds = tempRegion.getBounds();
      int cy = (bounds.bottom + bounds.top) / 2;

      return cy;
    } else {

      return resultBitmap.getHeight() / 2;
    }
  }

  /**
   * Screen position of the trace's ACTION_DOWN, and whether the finger has since moved more than
   * 20 pixels away from it.
   */
  public float downX = 0, downY = 0;
  public boolean moved = false;

  /**
   * Straight-line distance, raised from 0 to 0.1 so that it is never zero.
   */
  public final double distance(float x, float y, float px, float py) {
    double dist = Math.sqrt((x - px) * (x - px) + (y - py) * (y - py));
    if (dist == 0) {
      dist = 0.1;
    }
    return dist;
  }

  public PointF lastPoint = new PointF();

  public float[] center = {0, 0};

  public float[] matrixValues = new float[9];

  public Path getPath() {

    return path;
  }

  /**
   * Length of the matrix's x axis, the square root of scaleX squared plus skewY squared, so
   * rotation does not change it; 0.6 and 0.8 give 1.0.
   */
  public float getScale() {

    CutActivity.viewMatrix.getValues(matrixValues);
    return (float) Math.sqrt(
        matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
            + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
  }

  // PUBLIC - SET SOURCE IMAGE PROGRAMMATICALLY
  public void setSourceBitmap(Bitmap bitmap) {
    sourceBitmap = bitmap;
    invalidate();
  }

  // PUBLIC - SET RESULT IMAGE
  public void setBitmap(Bitmap bitmap) {
    resultBitmap = bitmap;
    invalidate();
  }

  /**
   * Does not redraw; the outline appears on the next invalidate.
   */
  public void setPath(Path path) {
    this.path = path;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    redrawSource();

    canvas.setMatrix(CutActivity.viewMatrix);

    // Refreshed on every draw, so matrix changes that skip inverting, such as setScaleFit, still
    // reach touch mapping.
    CutActivity.viewMatrix.invert(inverseMatrix);

    canvas.drawBitmap(resultBitmap, 0, 0, null);

    if (path != null) {

      setupPaint();

      // Drawn over the shown bitmap in bitmap coordinates, so the outline zooms with the image,
      // and shows over a cut-out too, whose bitmap resultCanvas does not draw on.
      canvas.drawPath(path, paint);
    }
  }

  public boolean translateMode = false;

  @Override
  public boolean onTouch(View view, MotionEvent event) {

    Log.i("ada", "onTouch: " + event.getX() + " | " + event.getY());

    // Consumes every touch without changing anything or redrawing.
    if (blurMode) {

      return true;
    }

    final float x = event.getX();
    final float y = event.getY();
    if (translateMode) {
      // Every event is passed to the detector, so a pinch can start during a pan.
      scaleDetector.onTouchEvent(event);
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastPoint.set(x, y);
          break;
        case MotionEvent.ACTION_MOVE:
          if (!scaling) {
            CutActivity.viewMatrix.postTranslate(x - lastPoint.x, y - lastPoint.y);
            lastPoint.set(x, y);
          }
          break;
        case MotionEvent.ACTION_UP:
          scaling = false;
          break;
      }
    } else {

      // Path points are in bitmap coordinates so they line up at any pan or zoom, while downX,
      // downY and the 20-pixel test stay in screen pixels.
      float[] mappedPoints = {event.getX(), event.getY()};

      inverseMatrix.mapPoints(mappedPoints);

      float endX = mappedPoints[0];
      float endY = mappedPoints[1];

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

          downX = event.getX();
          downY = event.getY();

          path = new Path();

          moved = false;

          // startNewPath is reset on every ACTION_UP and ACTION_CANCEL, so lineTo runs only if a
          // second ACTION_DOWN comes before either.
          if (startNewPath) {
            path.moveTo(endX, endY);
            startNewPath = false;
          } else {
            path.lineTo(endX, endY);
          }
          break;

        case MotionEvent.ACTION_MOVE:

          path.lineTo(endX, endY);

          double traceLength =
              distance(event.getX(), event.getY(), downX,
                  downY);

          if (traceLength > 20) {

            moved = true;
          }
          break;

        case MotionEvent.ACTION_UP:

          path.lineTo(endX, endY);

          startNewPath = true;

          // A tap, or a trace that stays within 20 pixels of where it began, is dropped without a
          // cut.
          if (moved) {

            commitCrop();
          }

          // With no path, no outline is drawn, and the centre getters fall back to the bitmap's
          // centre.
          path = null;
          break;
        case MotionEvent.ACTION_CANCEL:
          // A cancelled trace is dropped, and the next one starts with its own moveTo.
          startNewPath = true;
          path = null;
          break;
        default:
          // Other actions, such as an extra pointer, are not handled and cause no redraw.
          return false;
      }
    }
    invalidate();
    return true;
  }

  /**
   * Multiplies the current zoom by scaleFit about the same centre onScale uses; inverseMatrix
   * catches up in the onDraw that invalidate triggers.
   */
  public void setScaleFit(float scaleFit) {

    center[0] = getCenterX();
    center[1] = getCenterY();

    CutActivity.viewMatrix.mapPoints(center, center);
    CutActivity.viewMatrix.postScale(scaleFit, scaleFit,
        center[0], center[1]);

    invalidate();
  }

  /**
   * Switches touch handling only; the blurred edge itself is drawn by drawBlurStroke.
   */
  public void setStateBlur(boolean state) {
    this.blurMode = state;

  }

  public void setTranslate(boolean translate) {
    // While true, touches pan and zoom the shared matrix instead of tracing.
    translateMode = translate;
    invalidate();
  }

}
