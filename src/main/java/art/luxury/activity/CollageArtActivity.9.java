package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.MenuAdapter;
import app.crop.CropFragment;
import app.sticker.model.MaterialSelectListener;
import app.core.tool.EditorTool;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import collage.engine.core.grid.model.config.CollageSettings;
import collage.engine.core.grid.model.layout.ArrowGroup;
import collage.engine.core.grid.model.layout.CollageLayout;
import collage.engine.core.grid.model.layout.DoubleArrow;
import collage.engine.core.grid.model.shape.FrameShape;
import java.util.ArrayList;
import java.util.List;
import luxury.art.sticker.maker.whatsApp.R;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {

    public static boolean isGridLocked = false;
    public AppHelper activityHelper;
    public FrameLayout stickerContainer;
    public Bitmap[] bitmaps;
    public float dpSizeLarge;
    public float dpSizeSmall;
    public ViewFlipper viewFlipper;
    public MenuAdapter bottomMenu;
    public RecyclerView gridRecyclerView;
    public CollageView collageView;
    public LinearLayout bottomMenuLayout;
    public int currentFrame;
    public int menuBackgroundColor;
    public ViewGroup container;
    public CropFragment activeFragment;
    public Button applyButton;
    public Button moveButton;
    public RelativeLayout bottomBar;
    public Button backButton;
    public Button rotateButton;
    public NinePatchDrawable frameDrawable;
    public Button contextFlipHorizontalButton;
    public Button contextZoomInButton;
    public FrameShape[] frameShapes;
    public Button colorButton;
    public EditorTool editorTool;
    public LinearLayout colorContainer;
    public SeekBar alphaSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar blurSeekBar;
    public FrameLayout mainContainer;
    public SeekBar cascadeNumberSeekBar;
    public View bottomBar2;
    public View checkWhereFrom;
    public View dividerView;
    public View bottomDivider;
    public SeekBar borderSeek;
    public Animation fadeInAnimation;
    public ImageButton brushModeButton;
    public TextView titleText;
    public ImageButton eraserModeButton;
    public ImageView previewImage;
    public int selectedIndex = -1;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public boolean finishOnBack = false;
    public Paint paint = new Paint();
    public int buttonCount = 11;
    public Activity hostActivity = this;
    public boolean collageNotReady = false;
    public int blurLevel = 14;
    public Bitmap previewBitmap = null;
    public Context context = this;
    public DialogInterface.OnClickListener clickListener = new ConfirmClickListener();
    public boolean isBusy = false;
    public Matrix transformMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    public float ratioHeight = 1.0f;
    public float borderScale = 1.0f;
    public boolean isLocked = false;
    public int stickerFragmentContainerId = R.id.sticker_grid_fragment_container;

    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // canvasWidth is passed as both width and height, so the grid is rebuilt square.
            CollageView.applyGridLayout(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.activeIndex2, CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasWidth);

            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Draws the current layout page and handles touches. When isBusy is set, one cell is edited
     * with rotate and scale handles. Otherwise the grid arrows move cell borders.
     */
    public class CollageView extends View {
        public Bitmap backgroundBitmap;
        public RectF backgroundRect;
        public float lastX;
        public float dragOffsetX;
        public float lastY;
        public float baseScale;
        public int borderX;
        public int borderY;
        public boolean sizeChanged;
        public Bitmap sourceBitmap;
        public int dragCount;
        public float[] matrixValues3;
        public int layoutMode = 5;
        public float minScale = 0.1f;
        public RectF bounds = new RectF();
        public int animationProgress;
        public int animationSpeed;
        public int animStep;
        public RectF borderRect;
        public Rect clipRect2;
        public Paint borderPaint;
        public RectF bottomRect2;
        public int cellCount2;
        public float cellWidth;
        public float cellHeight;
        public RectF[] cellRects;
        public int selectedPage;
        public RectF cellRect;
        public float rotation2;
        public Matrix transform;
        public boolean isDragging;
        public boolean actionButtonPressed;
        public RectF leftRect;
        public Paint arrowPaint;
        public ArrayList<ArrowGroup> items;
        public int activePointerId;
        public Matrix inverseMatrix;
        public boolean animating;
        public float defaultRotation;
        public Paint bitmapPaint;
        public Paint backgroundPaint;
        public Paint arrowFillPaint;
        public Paint backgroundPaint2;
        public float arrowRadius;
        public RectF bounds2;
        public int activeIndex2;
        public List<CollageLayout> cellList;
        public Matrix animMatrix;
        public float lastScale;
        public float[] matrixValues;
        public float widthRatio;
        public float heightRatio;
        public PointF focusPoint;
        public int borderWidth;
        public int bottomBound;
        public Paint fillPaint;
        public RectF bottomRect;
        public RectF clipRect;
        public e.i.m.c_2 gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap iconBitmap;

        public class CollageTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A press that began on the action button does not also reselect a cell.
                if (!CollageView.this.actionButtonPressed) {
                    CollageView.moveSelectedAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view.selectedPage < 0) {
                    return false;
                }
                // A double tap on empty space (selectedPage below 0) is not consumed.
                CollageView.getCellPosition(view, 1);

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!CollageView.this.actionButtonPressed) {
                    CollageView.moveSelectedAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                }
                return true;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            int normalCount;
            if (layoutMode == 5) {
                int w = getWidth();
                int h = getHeight();
                // Both sizes are taken from the view width, so the layout's aspect comes only from
                // widthRatio and heightRatio. With w 1000 and ratios 1 and 0.75, cellRect is 1000
                // by 750.
                this.cellWidth = this.widthRatio * ((float) w) / 4.0f;
                this.cellHeight = this.heightRatio * ((float) w) / 4.0f;
                canvas.save();
                if (this.animStep == 2) {
                    // Each of the cellCount2 nested copies is inset one more step per side. With
                    // cellWidth 250 and cellCount2 4, the step is 50 px, so copy i is inset (i +
                    // 1) * 50.
                    float launchCellWidth = this.cellWidth / ((float) (this.cellCount2 + 1));
                    float launchCellHeight = this.cellHeight / ((float) (this.cellCount2 + 1));
                    for (int i = 0; i < this.cellCount2; i++) {
                        this.cellRects[i].set(((float) this.borderX) + (((float) (i + 1)) * launchCellWidth), ((float) this.borderY) + (((float) (i + 1)) * launchCellHeight), (((float) this.borderX) + (this.widthRatio * ((float) w))) - (((float) (i + 1)) * launchCellWidth), (((float) this.borderY) + (this.heightRatio * ((float) w))) - (((float) (i + 1)) * launchCellHeight));
                    }
                }
                this.cellRect.set((float) this.borderX, (float) this.borderY, ((float) this.borderX) + (this.widthRatio * ((float) w)), ((float) this.borderY) + (this.heightRatio * ((float) w)));
                canvas.drawPaint(this.backgroundPaint);
                if (this.animStep == 0) {
                    canvas.drawRect(this.cellRect, this.backgroundPaint2);
                }
                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                    if (this.animStep == 1 || this.animStep == 2) {
                        this.borderRect.set(this.cellRect);
                        canvas.drawBitmap(this.sourceBitmap, this.clipRect2, this.borderRect, this.bitmapPaint);
                        if (this.animStep == 2) {
                            for (int i2 = 0; i2 < this.cellCount2; i2++) {
                                canvas.drawBitmap(this.sourceBitmap, this.clipRect2, this.cellRects[i2], this.bitmapPaint);
                            }
                        }
                    }
                }
                if (!CollageArtActivity.this.isBusy) {
                    // animMatrix is applied only outside busy mode, so busy drawing stays in view
                    // coordinates, the same ones the handle hit tests use.
                    canvas.setMatrix(this.animMatrix);
                }
                if (!CollageArtActivity.this.isBusy) {
                    float factor = CollageSettings.sideMargin;
                    // The layer is widened by sideMargin on both sides so cell content slightly
                    // past the view edges is not cut off. Its save count is handed to each cell.
                    normalCount = canvas.saveLayer(-factor, 0.0f, factor + ((float) w), (float) h, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    normalCount = 0;
                }
                for (int i3 = 0; i3 < this.cellList.get(this.selectedPage).cells.length; i3++) {
                    boolean active = i3 == this.cellList.get(this.selectedPage).getSelectedIndex();
                    if (CollageArtActivity.this.isBusy) {
                        this.cellList.get(this.selectedPage).cells[i3].drawSelectable(canvas, w, h, i3 == this.activeIndex2, this.animating);
                    } else {
                        // The last argument tells the cell it is the only one in the layout.
                        this.cellList.get(this.selectedPage).cells[i3].drawInLayer(canvas, w, h, normalCount, active, false, this.cellList.get(this.selectedPage).cells.length == 1);
                    }
                }
                // The selection border appears only when the first layout has more than one cell.
                if (!CollageArtActivity.this.isBusy && this.activeIndex2 >= 0 && this.cellList.get(0).cells.length > 1) {
                    canvas.drawRect(this.cellList.get(this.selectedPage).cells[this.activeIndex2].bounds, this.borderPaint);
                }
                if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
                    canvas.drawBitmap(this.backgroundBitmap, null, this.backgroundRect, this.bitmapPaint);
                }
                if (CollageArtActivity.this.isBusy) {
                    canvas.restore();
                    // 遮住格子区域以外的四周
                    this.bounds.set(0.0f, 0.0f, (float) canvas.getWidth(), this.cellRect.top);
                    this.leftRect.set(0.0f, this.cellRect.top, this.cellRect.left, this.cellRect.bottom);
                    this.bounds2.set(this.cellRect.right, this.cellRect.top, (float) canvas.getWidth(), this.cellRect.bottom);
                    this.bottomRect2.set(0.0f, this.cellRect.bottom, (float) canvas.getWidth(), (float) canvas.getHeight());
                    canvas.drawRect(this.bounds, this.backgroundPaint);
                    canvas.drawRect(this.leftRect, this.backgroundPaint);
                    canvas.drawRect(this.bounds2, this.backgroundPaint);
                    canvas.drawRect(this.bottomRect2, this.backgroundPaint);
                } else if (this.borderX == 0) {
                    canvas.restore();
                    canvas.setMatrix(this.transform);
                    canvas.drawRect(0.0f, 0.0f, (float) this.borderWidth, (float) this.borderY, this.backgroundPaint);
                    canvas.drawRect((float) this.borderX, ((float) this.borderY) + (((float) w) * this.heightRatio), (float) this.borderWidth, (float) this.bottomBound, this.backgroundPaint);
                } else {
                    canvas.restore();
                    // With borderY 0, the bands to the left and right are painted over instead.
                    if (this.borderY == 0) {
                        canvas.setMatrix(this.transform);
                        canvas.drawRect(0.0f, 0.0f, (float) this.borderX, (float) this.bottomBound, this.backgroundPaint);
                        canvas.drawRect(((float) this.borderX) + (((float) w) * this.widthRatio), (float) this.borderY, (float) this.borderWidth, (float) this.bottomBound, this.backgroundPaint);
                    }
                }
                // 绘制双箭头控制点
                if (!CollageArtActivity.this.isBusy && this.items != null && this.items.get(this.selectedPage).enabled) {
                    // Arrows are drawn after the masks, in the same animMatrix plus border space
                    // the down handler converts touches into.
                    canvas.setMatrix(this.animMatrix);
                    canvas.translate((float) this.borderX, (float) this.borderY);
                    ArrayList<DoubleArrow> arrows = this.items.get(this.selectedPage).arrows;
                    if (arrows != null && !arrows.isEmpty()) {
                        for (int i4 = 0; i4 < arrows.size(); i4++) {
                            if (!arrows.get(i4).hidden) {
                                // -1 is opaque white, the fill for arrows that are not selected.
                                this.arrowFillPaint.setColor(-1);
                                if (this.items.get(this.selectedPage).selectedArrow == i4) {
                                    this.arrowFillPaint.setColor(e.i.e.a.a(CollageArtActivity.this.context, R.color.collage_double_arrow_selected));
                                }

                                canvas.drawCircle(arrows.get(i4).position.x, arrows.get(i4).position.y, this.arrowRadius, this.arrowFillPaint);
                                canvas.drawCircle(arrows.get(i4).position.x, arrows.get(i4).position.y, this.arrowRadius, this.arrowPaint);
                                this.inverseMatrix.reset();
                                // The icon is first centred on the arrow position, then rotated
                                // about that point. The order matters because postRotate pivots
                                // around the arrow centre.
                                this.inverseMatrix.postTranslate(arrows.get(i4).position.x - ((float) (this.iconBitmap.getWidth() / 2)), arrows.get(i4).position.y - ((float) (this.iconBitmap.getHeight() / 2)));
                                // 57.29577951308232 is 180/π, so the icon is turned by
                                // -atan(1/slope) degrees. Slope 1 gives -45. Slope 0 gives 1/0f =
                                // infinity, atan 90, so -90.
                                this.inverseMatrix.postRotate(-((float) (Math.atan((double) (1.0f / arrows.get(i4).slope)) * 57.29577951308232d)), arrows.get(i4).position.x, arrows.get(i4).position.y);
                                canvas.drawBitmap(this.iconBitmap, this.inverseMatrix, this.arrowFillPaint);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Both detectors see every event before the switch, so taps and pinches are recognised
            // even on events that return early below.
            CollageView.this.scaleDetector.onTouchEvent(motionEvent);
            CollageView.this.gestureDetector.a(motionEvent);
            if (CollageArtActivity.this.isBusy) {
                CollageArtActivity.getFilter(CollageArtActivity.this).handleTouch(motionEvent);
            }
            int action = motionEvent.getAction();
            int pointerIndex;
            float x;
            float y;
            // Masked actions: 0 down, 1 up, 2 move, 3 cancel, 6 a secondary pointer going up.
            switch (action & 255) {
                case 0:
                    // dragCount keeps the cell that was active when the finger went down.
                    CollageView.this.dragCount = CollageView.this.activeIndex2;
                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    CollageView.this.lastX = x;
                    CollageView.this.lastY = y;
                    CollageView.this.animating = false;
                    CollageView.this.activePointerId = motionEvent.getPointerId(0);
                    // In busy mode with an active cell, the down position becomes the reference
                    // for the angle and distance used by the rotate and scale step on later moves.
                    if (CollageArtActivity.this.isBusy && CollageView.this.activeIndex2 >= 0) {
                        CollageView.this.focusPoint.set(x, y);
                        CollageView.this.matrixValues3 = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].getCenter();
                        if (CollageView.this.matrixValues3 != null) {
                            CollageView.this.lastScale = -BitmapUtils2.angleBetween(x, y, CollageView.this.matrixValues3[0], CollageView.this.matrixValues3[1]);
                        }
                        // Whether the press started on the scale handle or the action button is
                        // fixed for the whole gesture here, and cleared on up or cancel.
                        CollageView.this.isDragging = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].containsScaleHandle(x, y);
                        CollageView.this.actionButtonPressed = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].containsActionButton(x, y);
                    } else {
                        dispatchTouchMove(x, y, false);
                    }
                    if (!CollageArtActivity.this.isBusy && CollageView.this.items != null && !CollageView.this.items.isEmpty() && CollageView.this.items.get(CollageView.this.selectedPage).enabled) {
                        CollageView.this.animMatrix.getValues(CollageView.this.matrixValues);
                        float scale = CollageView.this.matrixValues[0];
                        float translateX = CollageView.this.matrixValues[2];
                        float translateY = CollageView.this.matrixValues[5];
                        CollageView.this.dragOffsetX = x - ((float) CollageView.this.borderX);
                        CollageView.this.baseScale = y - ((float) CollageView.this.borderY);
                        // Screen coordinates are mapped into layout space using only the scale
                        // ([0]) and translation ([2], [5]) of animMatrix. This matches the
                        // animMatrix-plus-border transform used when the arrows are drawn.
                        float localX = ((x - translateX) / scale) - ((float) CollageView.this.borderX);
                        float localY = ((y - translateY) / scale) - ((float) CollageView.this.borderY);
                        CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow = -1;
                        for (pointerIndex = 0; pointerIndex < CollageView.this.items.get(CollageView.this.selectedPage).arrows.size(); pointerIndex++) {
                            DoubleArrow arrow = CollageView.this.items.get(CollageView.this.selectedPage).arrows.get(pointerIndex);
                            // The hit radius is divided by scale so the touch target stays twice
                            // the drawn radius on screen. With arrowRadius 20 and scale 2, the
                            // local radius is 20. The loop does not break, so when arrows overlap
                            // the last matching index wins.
                            if (arrow.contains(localX, localY, CollageView.this.arrowRadius * 2.0f / scale) && !arrow.hidden) {
                                CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow = pointerIndex;
                            }
                        }
                        if (CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                            CollageView.this.hideSelection();
                        }
                        // Returning here skips applyMatrixToStickers at the end, so the stickers
                        // are not touched while an arrow is grabbed.
                        return true;
                    }
                    break;
                case 1:
                    if (!CollageArtActivity.this.isBusy && CollageView.this.items != null && !CollageView.this.items.isEmpty() && CollageView.this.items.get(CollageView.this.selectedPage).enabled && CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                        CollageView.this.items.get(CollageView.this.selectedPage).updateLayout();
                        // applyScale runs once per cell inside this loop, after that cell's shape
                        // is reapplied.
                        for (pointerIndex = 0; pointerIndex < CollageView.this.cellList.get(CollageView.this.selectedPage).cells.length; pointerIndex++) {
                            CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].applyShape(CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].shape, CollageArtActivity.isGridLocked);
                            CollageView.this.applyScale(CollageView.this.selectedPage, CollageView.this.defaultRotation, true);
                        }
                        // Clearing the selected arrow ends the drag, so later moves fall through
                        // to cell handling.
                        CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow = -1;
                    }
                    CollageView.this.animating = false;
                    CollageView.this.activePointerId = -1;
                    // The action button acts on release, and only if the press also started on it.
                    if (CollageView.this.actionButtonPressed) {
                        CollageArtActivity.this.clearSelection();
                    }
                    CollageView.this.isDragging = false;
                    CollageView.this.actionButtonPressed = false;
                    invalidate();
                    break;
                case 2:
                    if (!CollageView.this.actionButtonPressed) {
                        // Only the pointer recorded on down (or handed over on pointer-up) drives
                        // moves. Other fingers are left to the scale detector.
                        pointerIndex = motionEvent.findPointerIndex(CollageView.this.activePointerId);
                        x = motionEvent.getX(pointerIndex);
                        y = motionEvent.getY(pointerIndex);
                        // 拖动双箭头，调整格子边界
                        if (!CollageArtActivity.this.isBusy && CollageView.this.items != null && !CollageView.this.items.isEmpty() && CollageView.this.items.get(CollageView.this.selectedPage).enabled && CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                            if (CollageView.this.items != null && !CollageView.this.items.isEmpty()) {
                                if (CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                                    CollageView.this.animMatrix.getValues(CollageView.this.matrixValues);
                                    // The border offsets cancel, so the arrow moves by the raw
                                    // screen delta since the last event: previous x 300 and
                                    // current x 310 give 10. The value is not divided by the
                                    // animMatrix scale.
                                    CollageView.this.items.get(CollageView.this.selectedPage).moveSelectedArrow((x - CollageView.this.dragOffsetX) - ((float) CollageView.this.borderX), (y - CollageView.this.baseScale) - ((float) CollageView.this.borderY));
                                    CollageView.this.dragOffsetX = x - ((float) CollageView.this.borderX);
                                    CollageView.this.baseScale = y - ((float) CollageView.this.borderY);
                                    CollageView.this.items.get(CollageView.this.selectedPage).updateLayout();
                                    for (pointerIndex = 0; pointerIndex < CollageView.this.cellList.get(CollageView.this.selectedPage).cells.length; pointerIndex++) {
                                        CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].applyShape(CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].shape, CollageArtActivity.isGridLocked);
                                        CollageView.this.applyScale(CollageView.this.selectedPage, CollageView.this.defaultRotation, true);
                                    }
                                    invalidate();
                                }
                                // Arrow drags also return early, skipping the sticker matrix
                                // update.
                                return true;
                            }
                        }
                        if (CollageView.this.activeIndex2 < 0) {
                            dispatchTouchMove(x, y, false);
                        }
                        if (CollageView.this.activeIndex2 >= 0) {
                            if (CollageArtActivity.this.isBusy && CollageView.this.isDragging) {
                                CollageView.this.matrixValues3 = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].getCenter();
                                float angle = -BitmapUtils2.angleBetween(x, y, CollageView.this.matrixValues3[0], CollageView.this.matrixValues3[1]);
                                float rotation = CollageView.this.applyCornerRadius(CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].rotation);
                                // 旋转角度接近 0、±90、±180 度时吸附
                                if ((rotation != 0.0f && rotation != 90.0f && rotation != 180.0f && rotation != -180.0f && rotation != -90.0f) || !(Math.abs(CollageView.this.lastScale - angle) < 4.0f)) {
                                    float snapped;
                                    // Each branch tests whether rotation - lastScale + angle lies
                                    // within 4 degrees of 0, 90, 180, -180 or -90. On a match,
                                    // angle is recomputed from lastScale and the target instead of
                                    // following the finger, and animating records that a snap
                                    // applied.
                                    if (Math.abs((rotation - CollageView.this.lastScale) + angle) < 4.0f) {
                                        snapped = CollageView.this.lastScale;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (Math.abs(90.0f - ((rotation - CollageView.this.lastScale) + angle)) < 4.0f) {
                                        snapped = CollageView.this.lastScale + 90.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (Math.abs(180.0f - ((rotation - CollageView.this.lastScale) + angle)) < 4.0f) {
                                        snapped = CollageView.this.lastScale + 180.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (Math.abs(-180.0f - ((rotation - CollageView.this.lastScale) + angle)) < 4.0f) {
                                        snapped = CollageView.this.lastScale + -180.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (!(Math.abs(-90.0f - ((rotation - CollageView.this.lastScale) + angle)) < 4.0f)) {
                                        CollageView.this.animating = false;
                                    } else {
                                        snapped = CollageView.this.lastScale + -90.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    }
                                    CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].rotate(CollageView.this.lastScale - angle);
                                    // lastScale takes the possibly snapped angle, not the raw
                                    // finger angle, so the next move is measured from the snapped
                                    // position.
                                    CollageView.this.lastScale = angle;
                                } else {
                                    CollageView.this.animating = true;
                                }
                                // 按手指到中心距离的变化比例缩放
                                float sqrt = (float) Math.sqrt((double) (((x - CollageView.this.matrixValues3[0]) * (x - CollageView.this.matrixValues3[0])) + ((y - CollageView.this.matrixValues3[1]) * (y - CollageView.this.matrixValues3[1]))));
                                // The ratio is incremental because focusPoint is moved to the
                                // finger after each applied step. A finger going from 100 px to
                                // 150 px from the cell centre gives 1.5.
                                float factor = sqrt / ((float) Math.sqrt((double) (((CollageView.this.focusPoint.x - CollageView.this.matrixValues3[0]) * (CollageView.this.focusPoint.x - CollageView.this.matrixValues3[0])) + ((CollageView.this.focusPoint.y - CollageView.this.matrixValues3[1]) * (CollageView.this.focusPoint.y - CollageView.this.matrixValues3[1])))));
                                float currentScale = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].getScale();
                                float min = CollageView.this.minScale;
                                // Below minScale only growth (factor > 1) is allowed, so a small
                                // cell can still be enlarged. The check runs before scaling, so
                                // one step from just above minScale can still land below it.
                                if (currentScale >= min || (currentScale < min && factor > 1.0f)) {
                                    CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].scale(factor, factor);
                                    CollageView.this.focusPoint.set(x, y);
                                }
                            } else {
                                CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.activeIndex2].translate(x - CollageView.this.lastX, y - CollageView.this.lastY, CollageArtActivity.isGridLocked);
                                CollageView.this.lastX = x;
                                CollageView.this.lastY = y;
                            }
                            invalidate();
                        }
                    }
                    break;
                case 3:
                    CollageView.this.activePointerId = -1;
                    CollageView.this.isDragging = false;
                    CollageView.this.actionButtonPressed = false;
                    break;
                case 6:
                    CollageView.this.rotation2 = 0.0f;
                    // Bits 8 to 15 of the action hold the index of the pointer that went up.
                    pointerIndex = (action & 65280) >> 8;
                    // If the tracked pointer lifted, tracking switches to the other of the first
                    // two pointers. lastX/lastY are reset to it so the next move does not jump by
                    // the gap between fingers.
                    if (motionEvent.getPointerId(pointerIndex) == CollageView.this.activePointerId) {
                        if (pointerIndex == 0) {
                            pointerIndex = 1;
                        } else {
                            pointerIndex = 0;
                        }
                        CollageView.this.lastX = motionEvent.getX(pointerIndex);
                        CollageView.this.lastY = motionEvent.getY(pointerIndex);
                        CollageView.this.activePointerId = motionEvent.getPointerId(pointerIndex);
                    }
                    break;
            }
            // Every event that reaches here pushes the current touch matrix to the stickers,
            // including down, up and cancel.
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getTouchMatrix());
            return true;
        }
    }

}
