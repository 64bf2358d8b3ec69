package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.core.frame.ui.FrameAdapter;
import photo.editor.feature.sticker.FrameSettings;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.core.paint.brush.DrawingLayer;
import editor.core.widget.text.TextStickerController;
import app.core.tools.EditorHelper;
import app.effects.ui.ShareTask;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import app.text.data.StickerData;

import java.io.File;

@TargetApi(13) public class FrameEditorActivity extends FragmentActivity implements MaterialSelectListener {
    public RecyclerView overlayListView;
    public Bitmap blurredBitmap;
    protected RelativeLayout editorRoot;
    /**
     * baseMatrix2 places effectBitmap on screen and is what panning and zooming move. baseMatrix3
     * and baseMatrix4 are rebuilt by resetImageMatrices with the same fit scale and offset, and
     * baseMatrix4 maps preview-bitmap coordinates to the screen.
     */
    public Matrix baseMatrix2;
    public Matrix baseMatrix3;
    public Matrix baseMatrix4;
    private BlurEraserView blurEraserView;
    Animation FadeInAnimation;
    Animation FadeOutAnimation;
    Animation SlideInRightAnimation;
    Animation SlideOutRightAnimation;
    public FrameAdapter frameAdapter;
    Button[] toolButtons;
    public FrameLayout stickerContainer;
    protected TextStickerController editorConfig;
    public float actionBarHeight;
    protected ShareTask editorToolsHelper;
    protected ImageView previewImage;
    public EditorHelper editorHelper;
    protected FrameSettings editingSticker;
    protected StickerView pendingSticker;
    HorizontalScrollView footerScrollView;
    public int fromFrameType;
    protected int frameIndex;
    private int selectedToolButtonId;
    protected SeekBar semicircleSeekBar;
    public Bitmap previewBitmap;
    TextView titleView;
    public Bitmap maskBitmap;
    public TextView focalZoomValueText;
    public Bitmap effectBitmap;
    public CircleSizePaint circleSizePaint;
    private String tag = "Editor";
    protected int cellSize = 4;
    protected int alternateStep = 5;
    private int colorMode = 3;
    protected FragmentActivity hostActivity = this;
    protected Context appContext = this;
    protected int bitmapSource = 2;
    protected Matrix baseMatrix = new Matrix();
    protected int canvasHeight = 0, canvasWidth = 0;

    protected int selectedIndex = -1;// index of the selected frame item, -1 when none
    protected boolean isEraserMode = false;
    protected boolean isDirty = false;

    /**
     * Draws through drawEditorContent and edits the outer baseMatrix2 from touches and gestures.
     * After each change the combined matrix is pushed to the stickers so they stay aligned with
     * the image.
     */
    public class BlurEraserView extends View {
        public float availableHeight;
        public float imageScale;
        public float imageOffsetY;
        public float imageOffsetX;
        public float touchX;
        public float touchY;
        public float offsetX;
        public float offsetY;
        public float canvasHeight;
        public float canvasWidth;
        public float bitmapScale;
        public RectF bitmapRect = new RectF();
        public RectF displayRect = new RectF();
        public int activePointerId = -1;
        public RectF clipRect = new RectF();
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerMaskOfImage = new float[2];
        public RectF layerRect = new RectF();
        public boolean isOutsideMask = true;
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerOfImage = new float[2];
        public PointF centerPoint = new PointF();
        public Path brushPath = new Path();
        public Path maskPath = new Path();
        public boolean isScrolling = false;
        public float rotAngle = 0f;
        public float strokeWidth = 4;
        public Paint linePaint = new Paint();
        public int blurLevel = 0;
        public int cropStep = 0;
        public float pinchFocusX = 0f;
        public float pinchFocusY = 0f;
        public Matrix initialMatrix = new Matrix();
        public Path topPath = new Path();
        public Path bottomPath = new Path();
        public float availableWidth;
        public ScaleGestureDetector detector;
        public GestureDetector gestureDetector;
        public float bitmapWidth;
        public float bitmapHeight;
        public DrawingLayer touchHandler;

        /**
         * Fits the bitmaps into the available space and rebuilds the image,
         * layout and mask matrices.
         */
        public void resetImageMatrices() {
            // Does nothing until an effect bitmap is set, since every path below dereferences it.
            if (effectBitmap == null)
                return;
            prepareLayout();
            cropStep = 0;
            availableWidth = FrameEditorActivity.this.canvasWidth;

            float initWidth;
            Bitmap initBitmap;
            if (previewBitmap == null) {
                initWidth = effectBitmap.getWidth();
                initBitmap = effectBitmap;
            }
            else {
                initWidth = previewBitmap.getWidth();
                initBitmap = previewBitmap;
            }
            float initHeight = initBitmap.getHeight();

            float blurWidth = effectBitmap.getWidth();
            float blurHeight = effectBitmap.getHeight();

            // This factor makes effectBitmap cover the preview. Example: a 1000x800 preview over a
            // 500x500 effect gives max(2.0, 1.6) = 2.0, so the effect becomes 1000x1000.
            float scale = Math.max(initWidth / blurWidth, initHeight / blurHeight);
            // A header height of 0 falls back to the header_height dimension.
            float headerHeight = FrameEditorActivity.getHeaderHeight(FrameEditorActivity.this) == 0
                    ? getResources().getDimension(luxury.art.sticker.maker.whatsApp.R.dimen.header_height)
                    : FrameEditorActivity.getHeaderHeight(FrameEditorActivity.this);

            // This is the height left for the image after padding, footer, the header_height
            // dimension and the header height are all taken off the canvas height.
            availableHeight = FrameEditorActivity.this.canvasHeight - getResources()
                    .getDimension(luxury.art.sticker.maker.whatsApp.R.dimen.frame_editor_padding_bitmap)
                    - FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)
                    - getResources().getDimension(luxury.art.sticker.maker.whatsApp.R.dimen.header_height)
                    - headerHeight;

            Bitmap fitBitmap = maskBitmap == null ? effectBitmap : maskBitmap;
            // The mask decides the fit when present, otherwise the effect bitmap does. When
            // fitsHeight is true the width is filled, else the height.
            boolean scaleToWidth = fitsHeight(fitBitmap);
            int width = fitBitmap.getWidth();
            int height = fitBitmap.getHeight();
            if (scaleToWidth) {
                bitmapScale = availableWidth / width;
                // prepareLayout just copied the outer width into this view's canvasWidth, so this
                // evaluates to 0 and the image starts at the left edge.
                offsetX = (int) ((FrameEditorActivity.this.canvasWidth - canvasWidth) / 2.0F);
            }
            else {
                bitmapScale = availableHeight / height;
                offsetX = FrameEditorActivity.this.canvasWidth / 2.0F - width * bitmapScale / 2.0F;
            }

            // Centers the image vertically on (canvasHeight + footer height) / 2. Example: a
            // canvas of 1600, a footer of 200 and a scaled height of 900 give 900 - 450 = 450.
            offsetY = (FrameEditorActivity.this.canvasHeight
                    + FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)) / 2.0F
                    - height * bitmapScale / 2.0F;

            // With nothing selected, baseMatrix2 fits effectBitmap on its own. Otherwise it covers
            // the preview and then follows the same fit as baseMatrix4.
            if (selectedIndex == -1) {
                if (baseMatrix2 == null)
                    baseMatrix2 = new Matrix();
                baseMatrix2.reset();
                if (fitsHeight(effectBitmap)) {
                    imageScale = availableWidth / effectBitmap.getWidth();
                    imageOffsetX = (int) ((FrameEditorActivity.this.canvasWidth - canvasWidth) / 2.0F);
                }
                else {
                    imageScale = availableHeight / effectBitmap.getHeight();
                    imageOffsetX = FrameEditorActivity.this.canvasWidth / 2.0F
                            - effectBitmap.getWidth() * imageScale / 2.0F;
                }

                imageOffsetY = (FrameEditorActivity.this.canvasHeight
                        + FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)) / 2.0F
                        - effectBitmap.getHeight() * imageScale / 2.0F;
                baseMatrix2.postScale(imageScale, imageScale);
                baseMatrix2.postTranslate(imageOffsetX, imageOffsetY);
            }
            else {
                if (baseMatrix2 == null)
                    baseMatrix2 = new Matrix();
                imageScale = bitmapScale;
                baseMatrix2.reset();
                baseMatrix2.postScale(scale, scale);
            }

            // keeps the scaled bitmap centered on the preview
            float correctX = -(blurWidth * scale - initWidth) / 2.0F;
            // With the numbers above, correctX = -(1000 - 1000) / 2 = 0 and correctY = -(1000 -
            // 800) / 2 = -100, which splits the overflow evenly.
            float correctY = -(scale * blurHeight - initHeight) / 2.0F;

            baseMatrix3 = new Matrix();
            baseMatrix3.reset();
            baseMatrix3.postScale(bitmapScale, bitmapScale);
            baseMatrix3.postTranslate(offsetX, offsetY);

            baseMatrix4 = new Matrix();
            baseMatrix4.reset();
            baseMatrix4.postScale(bitmapScale, bitmapScale);
            // The order matters here: cover scale, then fit scale, then translate, so the offsets
            // are not scaled.
            if (selectedIndex != -1)
                baseMatrix2.postScale(bitmapScale, bitmapScale);

            baseMatrix4.postTranslate(offsetX, offsetY);

            if (selectedIndex != -1) {
                baseMatrix2.postTranslate(offsetX + correctX, offsetY + correctY);
                // Needs previewBitmap whenever an item is selected. clipRect becomes the preview
                // bounds on screen and is the hit area for dragging in onTouchEvent.
                clipRect.set(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                baseMatrix4.mapRect(clipRect);
            }

            // Stickers are repositioned after every matrix rebuild so they keep their place over
            // the image.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getCombinedMatrix());
        }

        /**
         * Builds the vertical and horizontal guide lines through the image center.
         */
        public final void updateGuideLines() {
            topPath.reset();
            bottomPath.reset();
            // Both guide lines overshoot the image by a fifth on each side. For a 1000-pixel
            // height the vertical one runs from -200 to 1200.
            topPath.moveTo(bitmapWidth / 2.0F, -bitmapHeight / 5.0F);
            topPath.lineTo(bitmapWidth / 2.0F, bitmapHeight * 6.0F / 5.0F);
            bottomPath.moveTo(-bitmapWidth / 5.0F, bitmapHeight / 2.0F);
            bottomPath.lineTo(bitmapWidth * 6.0F / 5.0F, bitmapHeight / 2.0F);
        }

        public void backupMatrix() {
            initialMatrix.set(FrameEditorActivity.this.baseMatrix2);
        }

        /**
         * @return the center of the image mapped by the current image matrix
         */
        public PointF getCenterOfImage() {
            // The same PointF is returned on every call, so a caller that keeps it sees the value
            // change on the next call.
            if (centerPoint == null)
                centerPoint = new PointF();
            if (centerOfImage == null)
                centerOfImage = new float[2];

            centerOfImage[0] = bitmapWidth / 2.0F;
            centerOfImage[1] = bitmapHeight / 2.0F;

            FrameEditorActivity.this.baseMatrix2.mapPoints(centerOfImage);
            centerPoint.set(centerOfImage[0], centerOfImage[1]);
            return centerPoint;
        }

        /**
         * Needs previewBitmap. The returned array is shared and overwritten by the next call.
         */
        public float[] getCenterOfMask() {
            centerMaskOfImage[0] = previewBitmap.getWidth() / 2.0F;
            centerMaskOfImage[1] = previewBitmap.getHeight() / 2.0F;

            baseMatrix4.mapPoints(centerMaskOfImage);
            return centerMaskOfImage;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        /**
         * This view's height excludes the action bar, while its width equals the activity width.
         */
        public void prepareLayout() {
            canvasWidth = FrameEditorActivity.this.canvasWidth;
            canvasHeight = FrameEditorActivity.this.canvasHeight - FrameEditorActivity.this.actionBarHeight;
            updateGuideLines();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawEditorContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Both detectors see every event before any early return, so pinch and scroll state
            // stays consistent.
            detector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            // In zoom-rotate multi-touch mode the event is consumed here and touchHandler is
            // skipped. The pinch focus is the midpoint of the first two pointers.
            if (FrameEditorActivity.isZoomRotate(FrameEditorActivity.this)
                    && FrameEditorActivity.isMultiTouch(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    pinchFocusX = (event.getX(0) + event.getX(1)) / 2.0F;
                    pinchFocusY = (event.getY(0) + event.getY(1)) / 2.0F;
                }
                return true;
            }

            // touchHandler gets the event even when no item is selected.
            touchHandler.handleTouch(event);

            // Handle touch events here...
            int action = event.getAction();
            // Returning false on ACTION_DOWN means the view gets no further events of that
            // gesture.
            if (selectedIndex == -1)// no item selected
                return false;
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();

                // Remember where we started (for dragging)
                touchX = x;
                touchY = y;

                // Save the ID of this pointer in case of dragging
                activePointerId = event.getPointerId(0);

                // A drag only counts if it starts inside clipRect. A start outside makes
                // ACTION_MOVE return false without moving anything.
                if (touchX < clipRect.left || touchX > clipRect.right || touchY <
                        clipRect.top || touchY > clipRect.bottom)
                    isOutsideMask = true;
                else
                    isOutsideMask = false;

                break;

            case MotionEvent.ACTION_MOVE: {
                if (isOutsideMask)
                    return false;
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x1 = event.getX(pointerIndex);
                final float y1 = event.getY(pointerIndex);

                // Calculate the distance moved
                final float dx = x1 - touchX;
                // Deltas are measured from the previous event, not from the down point, because
                // touchX and touchY are updated after each move.
                final float dy = y1 - touchY;
                FrameEditorActivity.this.baseMatrix2.postTranslate(dx, dy);
                updateCropRect();

                // Remember this touch position for the next move event
                touchX = x1;
                touchY = y1;

                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                isScrolling = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                rotAngle = 0f;
                isScrolling = false;
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Restarting from the remaining pointer's position keeps the next delta from
                    // jumping by the distance between the fingers.
                    touchX = event.getX(newPointerIndex);
                    touchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                isScrolling = false;
                break;
            }

            // Every event that reaches here pushes the combined matrix to the stickers, even ones
            // that did not move the image.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getCombinedMatrix());
            postInvalidate();
            return true;
        }

        public void setBlurBitmap(int level) {
            // Negative levels are treated as 0. The blur is only rebuilt when the level changes,
            // so a first call with 0 leaves blurredBitmap as it was.
            if (level < 0)
                level = 0;
            if (blurLevel != level) {
                BlurFactor args = new BlurFactor();
                args.width = effectBitmap.getWidth();
                args.height = effectBitmap.getHeight();
                args.radius = level;
                blurredBitmap = Blur.of(appContext, effectBitmap, args);
                blurLevel = level;
                postInvalidate();
            }

        }

        public void setBlurEraserBitmap(Bitmap targetBitmap) {
            // blurLevel is kept, so a later setBlurBitmap with the current level will not rebuild
            // blurredBitmap.
            blurredBitmap = null;
            effectBitmap = targetBitmap;

            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).setBitmap(effectBitmap);
            bitmapHeight = effectBitmap.getHeight();
            bitmapWidth = effectBitmap.getWidth();

            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap targetBitmap) {
            effectBitmap = targetBitmap;
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).setBitmap(effectBitmap);
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).reset();

            bitmapHeight = effectBitmap.getHeight();
            bitmapWidth = effectBitmap.getWidth();

            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap targetBitmap) {
            effectBitmap = targetBitmap;
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).setBitmap(effectBitmap);
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).reset();

            bitmapHeight = effectBitmap.getHeight();
            bitmapWidth = effectBitmap.getWidth();

            setScaleMatrix(0);
        }

        /**
         * 0 resets, 1 fits the preview bitmap, 2 and 3 rotate by 90 degrees,
         * 4 flips horizontally and 5 flips vertically.
         */
        public void setScaleMatrix(int operationType) {
            // Refreshes centerPoint from the matrix before it changes. The return value is not
            // used.
            getCenterOfImage();

            final Matrix flipMatrix = new Matrix();
            if (operationType == 0) {

                // Undoes the accumulated rotation on the frame settings before resetImageMatrices
                // sets cropStep back to 0. In the other order the rotation would be by 0.
                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).rotate(-cropStep);
                resetImageMatrices();
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).resetPosition();

            } else if (operationType == 1) {
                fitMatrixToView(FrameEditorActivity.this.baseMatrix2, previewBitmap.getWidth(),
                                previewBitmap.getHeight());

            } else if (operationType == 3) {
                // cropStep is not wrapped: four calls of type 2 leave it at 360, and type 0 then
                // rotates the frame settings by -360. The frame settings always turn opposite to
                // the image.
                cropStep -= 90;
                flipMatrix.postRotate(-90.0F, effectBitmap.getWidth() / 2.0F,
                                      effectBitmap.getHeight() / 2.0F);
                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).rotate(90f);

            } else if (operationType == 2) {
                cropStep += 90;
                flipMatrix.postRotate(90.0F, effectBitmap.getWidth() / 2.0F,
                                      effectBitmap.getHeight() / 2.0F);
                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).rotate(-90f);

            } else if (operationType == 4) // flip horizontal
            {
                // Flips pivot on the center of effectBitmap in its own coordinates. Both flip
                // types call the same flip() on the frame settings.
                flipMatrix.postScale(-1.0F, 1.0F, effectBitmap.getWidth() / 2.0F,
                                     effectBitmap.getHeight() / 2.0F);
                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).flip();

            } else if (operationType == 5)// flip vertical
            {

                flipMatrix.postScale(1.0F, -1.0F, effectBitmap.getWidth() / 2.0F,
                                     effectBitmap.getHeight() / 2.0F);

                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).flip();
            }

            // Any other operationType only pushes the matrix and redraws.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this
                                                           .getCombinedMatrix());

            postInvalidate();
        }

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            public PanGestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so it is
                // negated to make the image follow the finger.
                FrameEditorActivity.this.baseMatrix2.postTranslate(-distanceX, -distanceY);
                BlurEraserView.invalidateRotation(BlurEraserView.this);
                BlurEraserView.this.invalidate();
                return true;
            }
        }

        public class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public ZoomGestureListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector scaleDetector) {

                float factorScale = scaleDetector.getScaleFactor();
                if (FrameEditorActivity.isZoomRotate(FrameEditorActivity.this)
                        && FrameEditorActivity.isMultiTouch(FrameEditorActivity.this)) {
                    BlurEraserView view = BlurEraserView.this;
                    // In zoom-rotate mode the zoom is unclamped and pivots on the last tracked
                    // touch point.
                    FrameEditorActivity.this.baseMatrix2.postScale(factorScale, factorScale,
                                                                   BlurEraserView.getTouchX(view),
                                                                   BlurEraserView.getTouchY(BlurEraserView.this));

                }
                else {
                    if (scaleDetector.isInProgress()) {

                        float[] mCenterOfImage = getCenterOfMask();
                        // The clamp applies per event, not to the total zoom. A factor of 6
                        // becomes 5, and repeated events keep compounding.
                        float bestScale = Math.max(0.1f, Math.min(factorScale, 5.0f));
                        FrameEditorActivity.this.baseMatrix2.postScale(bestScale,
                                                                       bestScale, mCenterOfImage[0],
                                                                       mCenterOfImage[1]);
                    }
                    else {
                        float[] temp = getCenterOfMask();
                        float bestScale2 = Math.max(0.1f, Math.min(factorScale, 5f));
                        FrameEditorActivity.this.baseMatrix2.postScale(bestScale2,
                                                                       bestScale2, temp[0],
                                                                       temp[1]);
                    }
                }
                BlurEraserView.invalidateRotation(BlurEraserView.this);
                BlurEraserView.this.invalidate();
                return true;
            }

        }

    }

    public final class MediaScanClient implements
        MediaScannerConnection.MediaScannerConnectionClient
    {

        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        public MediaScanClient(Context context, File f, String type) {
            filePath = f.getAbsolutePath();
            mimeType = type;
            connection = new MediaScannerConnection(context, this);
            // Scanning starts only once the connection is up, in onMediaScannerConnected.
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The connection is closed in this completion callback and stays open until then.
            MediaScannerConnection.scanFile(FrameEditorActivity.this,
                    new String[] { filePath }, new String[] { mimeType },
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            connection.disconnect();
                        }

                    });
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }

    }

    public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        @Override public void onChildViewAdded(View parent, View child) {
            // Only DecorateView children added after this listener is set get the touch-up hook,
            // which applies the combined matrix when a finger lifts.
            if (child instanceof DecorateView){
                DecorateView dv = ((DecorateView) child);
                dv.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override public void onTouchUp(StickerData args) {
                        args.applyMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        /**
         * The touch-up listener stays attached to a removed view.
         */
        @Override public void onChildViewRemoved(View parent, View child) {

        }
    }

}
