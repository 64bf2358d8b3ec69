package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import art.luxury.widgets.textsticker.DecorateView;
import collagelib.photo.core.data.model.border.BorderSettings;
import app.text.data.StickerData;
import collagelib.photo.core.data.model.grid.CollageCell;
import collagelib.photo.core.data.model.grid.CollageItem;
import collagelib.photo.core.data.model.grid.CollageLayout;
import core.app.gesture.rotation.RotationGestureDetector;
import app.sticker.model.MaterialSelectListener;
import photo.editor.tools.sticker.StickerController;
import app.util.BitmapUtils2;
import java.util.ArrayList;
import java.util.List;
import luxury.art.sticker.maker.whatsApp.R;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2
        implements MaterialSelectListener, View.OnClickListener {

    /**
     * Minimum gap in milliseconds between blur reloads while a blur bar is being dragged.
     */
    private static final int BLUR_TIME_GAP = 350;
    /**
     * Cap on the blur radius. Every progress value above 100 maps to this.
     */
    private static final int MAX_BLUR = 25;

    public StickerController stickerController;

    public int canvasWidth;

    public CollageView collageView;

    public ViewGroup container;

    public Button applyButton, colorButton, rotateButton;
    public Button alignButton2;

    public SeekBar borderSeekBar3;
    public SeekBar blurSeekBar;
    public SeekBar blurSeekBar2;

    public View checkWhereFrom;

    public View bottomBar2;

    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    public ImageView previewImage;

    public ImageButton clearModeButton;

    public int selectedIndex = -1;

    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();

    public boolean finishOnBack = false;

    public Paint paint = new Paint();

    public int buttonCount = 11;

    public e.m.a.d_2 activityRef = this;

    public Bitmap previewBitmap = null;

    public Context context = this;

    public boolean isBusy = false;

    public float ratioHeight = 1.0F;

    public float borderScale = 1.0F;

    public boolean isLocked = false;

    public class CollageView extends View {
        public float baseScale;
        public boolean isSwiping;
        public Bitmap bitmap;
        public CollageCell cellGestureHelper;
        public Matrix baseMatrix;
        public float initialScale = 0.1F;
        public RectF rect = new RectF();
        public int animationProgress;
        public int animationSpeed;
        public int animationDuration;
        public RectF picRect;
        public int selectedPage;
        public float rotation2;
        public int frameDelay;
        public boolean tapsLocked;
        public ArrayList<CollageItem> backgroundImages;
        public float scaleFactor;
        public boolean rotationSnapped;
        public Rect dirtyRect;
        public int selectedCellIndex;
        public List<CollageLayout> resourceResult;
        public Matrix animationMatrix;
        public long lastFrameTime;

        public class RotationListener implements RotationGestureDetector.OnRotationGestureListener {
            @Override
            public void onRotation(final RotationGestureDetector detector) {
                if (CollageView.this.selectedCellIndex >= 0) {
                    float a = detector.getAngle();
                    CollageCell[] cells = CollageView.this.resourceResult.get(CollageView.this.selectedPage).cells;
                    CollageView collageView = CollageView.this;
                    collageView.cellGestureHelper = cells[collageView.selectedCellIndex];
                    float rotation = collageView.getRotationDegrees(collageView.cellGestureHelper.matrix);
                    // Stop rotating while the cell sits on a right angle and the gesture barely moved
                    if ((rotation == 0.0f || rotation == 90.0f || rotation == 180.0f || rotation == -180.0f || rotation == -90.0f)
                            && Math.abs(CollageView.this.rotation2 - a) < 4.0f) {
                        CollageView.this.rotationSnapped = true;
                        // rotation2 is not updated on this return, so small gesture movements add
                        // up until they pass 4 degrees.
                        return;
                    }
                    // Each check compares rotation minus the pending step (rotation2 - a) with 0,
                    // 90 or 180 degrees. When it is within 4 degrees, a is rewritten so that the
                    // difference is exact. Example: rotation 3, rotation2 10, a 9 gives a step of
                    // 1. Since 3 - 1 = 2 < 4, a becomes 7 and the step becomes 3.
                    if (Math.abs(rotation - CollageView.this.rotation2 + a) < 4.0f) {
                        a = CollageView.this.rotation2 - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(90.0f - (rotation - CollageView.this.rotation2 + a)) < 4.0f) {
                        a = CollageView.this.rotation2 + 90.0f - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(180.0f - (rotation - CollageView.this.rotation2 + a)) < 4.0f) {
                        a = CollageView.this.rotation2 + 180.0f - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(-180.0f - (rotation - CollageView.this.rotation2 + a)) < 4.0f) {
                        a = CollageView.this.rotation2 - 0.024902344f - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(-90.0f - (rotation - CollageView.this.rotation2 + a)) < 4.0f) {
                        a = CollageView.this.rotation2 - 0.049804688f - rotation;
                        CollageView.this.rotationSnapped = true;
                    } else
                        CollageView.this.rotationSnapped = false;
                    final CollageView collageView3 = CollageView.this;
                    // The cell turns by the change since the last callback, and a becomes the new
                    // baseline.
                    collageView3.cellGestureHelper.rotate(collageView3.rotation2 - a);
                    CollageView collageView2 = CollageView.this;
                    collageView2.rotation2 = a;
                    collageView2.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
                if (selectedCellIndex >= 0) {
                    scaleFactor = scaleGestureDetector.getScaleFactor();
                    if (scaleGestureDetector.isInProgress()) {
                        // The per-event factor is clamped to 0.1..5. Both branches do the same
                        // work.
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        cellGestureHelper = resourceResult.get(selectedPage).cells[selectedCellIndex];
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        cellGestureHelper = resourceResult.get(selectedPage).cells[selectedCellIndex];
                    }
                    if (CollageArtActivity.this.isBusy) {
                        cellGestureHelper.scale(scaleFactor, scaleFactor);
                    } else {
                        // When not busy, the cell scales about the centre of its bounds.
                        cellGestureHelper.scaleAround(scaleFactor, scaleFactor,
                                cellGestureHelper.bounds.centerX(),
                                CollageView.this.cellGestureHelper.bounds.centerY());
                    }
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
                return true;
            }
        }

        public class CollageTapListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                if (!CollageView.this.tapsLocked) {
                    moveSelectedAt(collageView, e.getX(), e.getY(), false);
                }

                // collageView here is the activity's field. The tap position is not checked
                // against CollageView.this.
                final CollageView scaleMatrix = collageView;
                if (scaleMatrix.selectedPage < 0) {
                    return false;
                }
                // This runs even when taps are locked, as long as selectedPage is not negative.
                getCellPosition(scaleMatrix, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                if (!CollageView.this.tapsLocked)
                    moveSelectedAt(collageView, e.getX(), e.getY(), true);
                return true;
            }
        }

        public class AnimationRunnable implements Runnable {
            @Override
            public void run() {
                long nanoTime = System.nanoTime();
                // Frames to advance equal the elapsed milliseconds divided by animationSpeed, at
                // least 1, so the animation always moves forward. Example: 33 ms at speed 10
                // advances 3. animationSpeed must not be zero.
                int animationDelta = (int) ((nanoTime - lastFrameTime) / 1000000.0f) / animationSpeed;
                if (animationDelta <= 0) {
                    animationDelta = 1;
                }
                int animationProgress = CollageView.this.animationProgress;
                // The first frame always goes from 0 to 1, whatever time has passed.
                animationProgress = ((animationProgress == 0) ? (animationProgress + 1) : (animationProgress + animationDelta));
                CollageView.this.animationProgress = animationProgress;
                applyMatrixToCell(CollageView.this, 0, CollageView.this.animationMatrix,
                        CollageView.this.mirrorIndex(CollageView.this.animationProgress), false);
                boolean animating = true;
                if (CollageView.this.animationProgress >= CollageView.this.animationDuration) {
                    CollageView.this.isSwiping = false;
                    animating = false;
                }
                if (animating) {
                    CollageView.this.postDelayed(this, CollageView.this.frameDelay);
                } else {
                    // Once the animation ends, animationMatrix is reset to baseMatrix.
                    CollageView.this.animationMatrix.set(CollageView.this.baseMatrix);
                }
                // Only cell 0's draw area, rounded outward, is redrawn each frame.
                CollageView.this.resourceResult.get(CollageView.this.selectedPage).cells[0].drawArea
                        .roundOut(CollageView.this.dirtyRect);
                CollageView.this.invalidate(CollageView.this.dirtyRect);
                // This is taken after the frame work, so the next delta measures the time between
                // frames.
                CollageView.this.lastFrameTime = System.nanoTime();
            }
        }
    }

    public class ClearCanvasClickListener
            implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface arg0, final int arg1) {
            CollageView view = collageView;
            // The grid is laid out on a square canvas of canvasWidth by canvasWidth.
            CollageView.applyGridLayout(view, view.selectedCellIndex,
                    canvasWidth, canvasWidth);
            getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Only the positive button leaves the activity. Negative and any other button leave it
            // open.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    exitActivity();
                    break;
            }
        }
    }

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(final View view, final View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerData item) {
                    Matrix touchMatrix = getTouchMatrix();
                    // If there is no touch matrix, the item is left as it is.
                    if (touchMatrix != null)
                        item.applyMatrix(touchMatrix);
                }
            });
        }

        @Override
        public void onChildViewRemoved(final View parent, final View view) {
        }
    }

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(final SeekBar seekBar,
                                      int progress, final boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekbar_size:
                    if (CollageArtActivity.this.collageView != null) {
                        CollageView view = CollageArtActivity.this.collageView;
                        CollageView.applyMatrixToCell(view, view.selectedPage,
                                view.animationMatrix, progress, false);
                        break;
                    }
                    break;
                case R.id.seekbar_padding:
                    if (CollageArtActivity.this.collageView != null) {
                        CollageView view = CollageArtActivity.this.collageView;
                        CollageView.setCellSpacingAt(view, view.selectedPage,
                                progress, false);
                        break;
                    }
                    break;
                case R.id.seekbar_round:
                    if (CollageArtActivity.this.collageView != null)
                        CollageView.setCornerRadius(CollageArtActivity.this.collageView, (float) progress);
                    break;
                case R.id.seekbar_sticker_opacity:
                    if (getCurrentSticker2(CollageArtActivity.this) != null)
                        getCurrentSticker2(CollageArtActivity.this).setBitmapAlpha(progress);
                    break;
                case R.id.seekbar_sticker_blur:
                    if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                        if (getCurrentSticker2(CollageArtActivity.this) != null) {
                            // The sticker blur radius comes from progressToBlurRadius and is
                            // truncated to an int.
                            int wantedProgress = (int) BitmapUtils2.progressToBlurRadius(progress);
                            getCurrentSticker2(CollageArtActivity.this).setBlurSticker(wantedProgress);
                        }
                        break;
                    }
                    break;
                case R.id.seekbar_collage_blur:
                    break;
                case R.id.seekbar_cascade_number:
                    if (CollageArtActivity.this.collageView != null) {
                        // The cell count is progress + 1, so the lowest bar position still gives
                        // one cell.
                        progress += 1;
                        CollageArtActivity.this.collageView.cellCount2 = progress;
                        CollageArtActivity.this.collageView.invalidate();
                        break;
                    }
                    break;
                case R.id.seekbar_collage_border:
                    // A borderScale of zero or less is treated as 1 so the stroke width does not
                    // collapse.
                    if (CollageArtActivity.this.borderScale <= 0.0f)
                        CollageArtActivity.this.borderScale = 1f;

                    // Stroke width is (progress - 1) * borderScale * 0.4. Example: progress 11
                    // with borderScale 1 gives 4.0, and progress 1 gives 0.
                    float num = (progress - 1);
                    BorderSettings.strokeWidth = num * CollageArtActivity.this.borderScale * 0.4f;
                    if (CollageArtActivity.this.collageView != null)
                        CollageArtActivity.this.collageView.invalidate();
                    break;
                default:
                    break;
            }
            // Blur work is throttled here, but onStopTrackingTouch reloads the final value
            // unconditionally, so the position where the drag ends is always applied.
            int id = seekBar.getId();
            // Blur is recomputed at most once per BLUR_TIME_GAP ms while dragging
            if ((id == R.id.seekbar_collage_blur
                    || id == R.id.seekbar_collage_blur_cascade)
                    && System.currentTimeMillis() - getLastTime(CollageArtActivity.this) > BLUR_TIME_GAP) {
                setLastPhotoId(CollageArtActivity.this,
                        System.currentTimeMillis());
                // Progress maps to a blur radius of progress / 4, clamped to 0..MAX_BLUR. Example:
                // progress 60 gives 15, progress 120 gives 30 and is capped at 25, and progress 10
                // gives 2.5, which becomes 2 at the int cast.
                float blur = progress / 4.0f;
                if (blur > MAX_BLUR)
                    blur = MAX_BLUR;
                if (blur < 0)
                    blur = 0;
                boolean cascade = false;
                if (id == R.id.seekbar_collage_blur_cascade)
                    cascade = true;
                // A change on one blur bar is copied to the other so that both show the same
                // value.
                if (cascade) {
                    if (blurSeekBar != null)
                        blurSeekBar.setProgress(progress);
                } else {
                    if (blurSeekBar2 != null)
                        blurSeekBar2.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.reloadBitmap((int) blur,
                            cascade);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Stamps the time when a drag starts. The throttle in onProgressChanged compares the
            // current time against getLastTime.
            setLastPhotoId(CollageArtActivity.this,
                    System.currentTimeMillis());
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            boolean cascade = false;

            // The cascade case falls through into the plain blur case on purpose: it sets cascade
            // and then shares the clamping, syncing and reload code.
            switch (seekBar.getId()) {
                case R.id.seekbar_collage_blur_cascade:
                    cascade = true;
                case R.id.seekbar_collage_blur:
                    int progress = seekBar.getProgress();
                    float blur = progress / 4.0f;
                    if (blur > MAX_BLUR)
                        blur = MAX_BLUR;
                    if (blur < 0)
                        blur = 0;

                    if (seekBar.getId() == R.id.seekbar_collage_blur_cascade)
                        cascade = true;
                    if (cascade) {
                        if (blurSeekBar != null)
                            blurSeekBar.setProgress(progress);
                    } else {
                        if (blurSeekBar2 != null)
                            blurSeekBar2.setProgress(progress);
                    }
                    if (CollageArtActivity.this.collageView != null)
                        CollageArtActivity.this.collageView.reloadBitmap((int) blur, cascade);
                    break;
                case R.id.seekbar_sticker_motion_blur_distance:
                case R.id.seekbar_sticker_motion_blur_angle:
                    if (getCurrentSticker2(CollageArtActivity.this) != null) {
                        // Both bars are read whichever one moved, so releasing either one applies
                        // the current distance and angle together. Example: progress 200 on each
                        // gives distance 20 and angle 90.
                        float distance = getContrastSeekBar(CollageArtActivity.this).getProgress() / 10f;
                        float angle = getBrightnessSeekBar(CollageArtActivity.this).getProgress() * 0.45f;
                        getCurrentSticker2(CollageArtActivity.this).setMotionBlur(distance, angle);
                    }
                    break;
                case R.id.seekbar_sticker_focal_zoom_vertical:
                case R.id.seekbar_sticker_focal_zoom_horizontal:
                    if (getCurrentSticker2(CollageArtActivity.this) != null) {
                        // Both values are read from their bars on release of either one, so the
                        // zoom is always set as a pair.
                        int i = getOpacitySeekBar(CollageArtActivity.this).getProgress();
                        int i2 = getSpacingSeekBar(CollageArtActivity.this).getProgress();
                        getCurrentSticker2(CollageArtActivity.this).setFocalZoom(i, i2);
                    }
                    break;
            }
        }
    }
}
