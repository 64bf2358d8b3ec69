package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.BottomMenuAdapter;
import app.crop.CropFragment;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.core.pattern.PatternPicker;
import app.core.tools.model.EditModel;
import editor.core.widget.text.TextStickerController;
import app.util.AppHelper;
import lib.collage.kit.grid.shape.factory.CellLayoutFactory;
import lib.collage.kit.grid.shape.factory.CellSpec;
import lib.collage.kit.grid.shape.item.CellItem;
import lib.collage.kit.grid.shape.model.CellLayout;
import lib.collage.kit.grid.shape.model.CellPage;
import lib.collage.kit.grid.shape.model.CollageCell;
import luxury.art.sticker.maker.whatsApp.R;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends FragmentActivity implements MaterialSelectListener, View.OnClickListener {
    // This is static, so every activity instance and every cell it creates shares one value.
    public static boolean debugMode = false;
    public CollageCellView canvasView;
    public Animation fadeInAnimation;
    public AppHelper appHelper;
    public StickerView stickerView;
    public Button[] toolButtons;
    public FrameLayout currentFrame;
    public Bitmap[] bitmaps;
    public TextStickerController backPressHandler;
    public float dpSizeSmall;
    public float dpSizeLarge;
    public ViewFlipper viewFlipper;
    public BottomMenuAdapter bottomMenu;
    public int canvasWidth;
    public RecyclerView gridRecyclerView;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public int accentColor;
    public CropFragment activeFragment;
    public int screenHeight;
    public EditModel editModel;
    public Button toolButton;
    public RelativeLayout rootLayout;
    public Button rotateButton;
    public NinePatchDrawable frameDrawable;
    public Button colorButton;
    public CellItem[] cellItems;
    public PatternPicker patternPicker;
    public SeekBar alphaSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar angleSeekBar;
    public FrameLayout contentFrame;
    public SeekBar spacingSeekBar;
    public View selectedView;
    public View topBar;
    public View bottomBar;
    public View overlayView;
    public SeekBar colorAlphaSeekBar;
    public Animation slideInAnimation;
    public TextView titleText;
    public ImageView previewImage;
    public Animation slideOutAnimation;
    public int activeButtonIndex = -1;
    public ArrayList<CollageCellView> canvasViews = new ArrayList<>();
    public boolean colorPanelVisible = false;
    public Paint paint = new Paint();
    public int selectedTool = 11;
    public FragmentActivity activity = this;
    public boolean collageNotReady = false;
    public int ratioIndex = 14;
    public Bitmap previewBitmap = null;
    public Bitmap tempBitmap = null;
    public Context context = this;
    public DialogInterface.OnClickListener clickListener = new DialogClickListener();
    public boolean isBusy = false;
    public Matrix matrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public float ratioWidth = 1.0f;
    public float ratioHeight = 1.0f;
    public boolean isLocked = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public boolean textPanelVisible = false;
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    public int activeButtonIndexOld = -1;


    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int which) {
            CollageView collage = CollageArtActivity.this.collageView;
            // canvasWidth serves as both width and height, so the reload is square.
            CollageView.reloadLayout(collage, collage.activeIndex2, CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasWidth);
            // The reset button is deselected once the reload has been issued.
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }


    /** View that builds, lays out and draws the collage cells. */
    public class CollageView extends View {
        public RectF backgroundRect;
        public int dragState;
        public float dragOffsetX;
        public float dragOffsetY;
        public Bitmap[] cellBitmaps;
        public int borderX;
        public int borderY;
        public Bitmap frameBitmap;
        public int layoutMode = 5;
        public float minScale = 0.1f;
        public RectF bounds = new RectF();
        public int halfCount;
        public int dragStartCell;
        public int animationProgress;
        public int animationSpeed;
        public int animationDuration;
        public Runnable pendingAction;
        public int animStep;
        public RectF borderRect;
        public Rect clipRect2;
        public Paint borderPaint;
        public RectF bottomRect;
        public int cellCount2;
        public float cellWidth;
        public float cellHeight;
        public RectF[] cellRects;
        public float rotation;
        public int selectedPage;
        public RectF cellRect;
        public float rotation2;
        public int framePosition;
        public Matrix transform;

        public class CollageTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap that ends a drag is still consumed, but it does not move the selection.
                if (CollageView.this.isDragging) {
                    return true;
                }
                CollageView.moveSelectedAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                return true;
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap also moves the selection first, unless a drag is running.
                if (!CollageView.this.isDragging) {
                    CollageView.moveSelectedAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                // With no page selected the event is left unhandled.
                if (CollageArtActivity.this.collageView.selectedPage >= 0) {
                    CollageView.getCellPosition(CollageArtActivity.this.collageView, 1);
                    return true;
                }
                return false;
            }
        }

        public boolean selected;
        public boolean isDragging;
        public RectF clipRect;
        public Paint arrowPaint;
        public ArrayList<CellLayout> items;
        public int activePointerId;
        public float lastX2;
        public Matrix inverseMatrix;
        public float[] matrixValues2;
        public int mode;
        public boolean animating;
        public float defaultRotation;
        public Paint backgroundPaint3;
        public Paint backgroundPaint;
        public Paint backgroundPaint2;
        public Paint arrowFillPaint;
        public float arrowRadius;
        public Rect dirtyRect;
        public RectF bounds2;
        public EditModel.ClipListener listener;
        public int activeIndex2;
        public List<CellPage> cellList;
        public Matrix animMatrix;
        public float baseScale2;
        public ArrayList<Float> areas;
        public float lastScale;
        public long lastFrameTime;
        public float[] matrixValues;
        public float[] matrixValues3;
        public int cellCount3;
        public float widthRatio;
        public float heightRatio;
        public PointF focusPoint;
        public int canvasState;
        public float progress;
        public int borderWidth;
        public int bottomBound;
        public Paint redPaint;
        public RectF contentRect;
        public RectF rightRect;
        public RectF leftRect;
        public RectF bottomRect2;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap iconBitmap;

        @SuppressLint("NewApi")
        public CollageView(Context context, int width, int height) {
            super(context);
            this.halfCount = this.animationDuration / 2 + 1;
            this.dragStartCell = 0;
            this.animationProgress = 0;
            this.animationSpeed = 50;
            this.animationDuration = 31;
            this.pendingAction = new AnimationRunnable();
            this.animStep = 0;
            this.borderRect = new RectF();
            this.clipRect2 = new Rect();
            this.borderPaint = new Paint(1);
            this.bottomRect = new RectF();
            this.cellCount2 = 4;
            this.cellWidth = 120.0f;
            this.cellHeight = 120.0f;
            this.cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            this.rotation = 0.0f;
            this.selectedPage = 0;
            this.cellRect = new RectF();
            this.rotation2 = 0.0f;
            this.framePosition = 10;
            this.transform = new Matrix();
            this.selected = false;
            this.isDragging = false;
            this.clipRect = new RectF();
            this.arrowPaint = new Paint(1);
            this.items = new ArrayList<>();
            new PointF();
            this.activePointerId = -1;
            this.lastX2 = 1.0f;
            this.inverseMatrix = new Matrix();
            this.matrixValues2 = new float[9];
            this.mode = 0;
            this.animating = false;
            this.defaultRotation = 0.0f;
            this.backgroundPaint3 = new Paint();
            this.backgroundPaint = new Paint(1);
            this.backgroundPaint2 = new Paint(1);
            this.arrowFillPaint = new Paint(1);
            this.arrowRadius = 45.0f;
            this.dirtyRect = new Rect();
            this.bounds2 = new RectF();
            this.listener = new ClipChangeListener();
            this.activeIndex2 = -1;
            this.cellList = new ArrayList<>();
            this.animMatrix = new Matrix();
            this.baseScale2 = 1.0f;
            this.areas = new ArrayList<>();
            this.lastScale = 0.0f;
            new Matrix();
            this.lastFrameTime = System.nanoTime();
            new Matrix();
            this.matrixValues = new float[9];
            this.matrixValues3 = new float[9];
            this.cellCount3 = 0;
            this.widthRatio = 1.0f;
            this.heightRatio = 1.0f;
            this.focusPoint = new PointF();
            this.canvasState = 0;
            this.progress = 0.0f;
            this.borderPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderWidth = width;
            this.bottomBound = height;
            // Scales with the view width, e.g. 1080 / 144 = 7.5 px.
            this.borderPaint.setStrokeWidth(this.borderWidth / 144.0f);
            // For example, 1080 / 29 is about 37.2.
            this.arrowRadius = this.borderWidth / 29.0f;
            this.redPaint = new Paint();
            // -65536 is 0xFFFF0000 as an ARGB int.
            this.redPaint.setColor(-65536);
            this.transform.reset();
            this.arrowPaint.setStyle(Paint.Style.STROKE);
            this.arrowPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            // For example, 1080 / 240 = 4.5 px.
            this.arrowPaint.setStrokeWidth(this.borderWidth / 240.0f);
            float borderLeft = width * 0;
            float borderTop = height * 0;
            float midX = width * 0.5f;
            float midY = height * 0.5f;
            // The four rectangles split the view into quadrants: top-left here, then top-right,
            // bottom-left and bottom-right.
            this.contentRect = new RectF(borderLeft, borderTop, midX, midY);
            this.rightRect = new RectF(midX, height * 0.0f, width * 1.0f, midY);
            this.leftRect = new RectF(borderLeft, midY, midX, height * 1.0f);
            this.bottomRect2 = new RectF(midX, midY, width * 1.0f, height * 1.0f);
            Path path1 = new Path();
            Path path2 = new Path();
            Path path3 = new Path();
            Path path4 = new Path();
            path1.addRect(this.contentRect, Path.Direction.CCW);
            path2.addRect(this.rightRect, Path.Direction.CCW);
            path3.addRect(this.leftRect, Path.Direction.CCW);
            path4.addRect(this.bottomRect2, Path.Direction.CCW);
            this.gestureDetector = new GestureDetectorCompat(context, new CollageTapListener());
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(null));
            CollageArtActivity.setFilter(CollageArtActivity.this, new EditModel(this.listener));
            // This must run before rebuildPages below, because every CollageCell is built with the
            // borderX and borderY offsets it sets.
            centerCollage();
            this.arrowFillPaint = new Paint(1);
            // -1 is 0xFFFFFFFF as an ARGB int.
            this.arrowFillPaint.setColor(-1);
            // Cell b reads bitmaps[b] for every b below count, so passing the array length keeps
            // the reads in range.
            rebuildPages(CollageArtActivity.this.bitmaps.length, width, height);
            this.backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.main_background));
            // This runs only with a live pattern bitmap, and collageNotReady is cleared
            // afterwards, so it happens at most once per pending request.
            if (CollageArtActivity.this.collageNotReady && CollageArtActivity.this.patternPicker != null && CollageArtActivity.this.patternPicker.bitmap != null && !CollageArtActivity.this.patternPicker.bitmap.isRecycled()) {
                switchBackgroundBitmap(CollageArtActivity.getCollageSize(CollageArtActivity.this), false);
                this.animStep = 1;
                invalidate();
                CollageArtActivity.this.collageNotReady = false;
            }
            this.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        // Static entry points that forward to the view's own methods.
        public static int getCellPosition(CollageView view, int index) {
            return view.cellPosition(index);
        }

        public static String getCellLabel(CollageView view, int first, int second) {
            return view.cellLabel(first, second);
        }

        public static void requestRefresh(CollageView view) {
            view.refreshState();
        }

        public static void setCornerRadius(CollageView view, float radius) {
            view.applyCornerRadius(radius);
        }

        public static void moveSelectedAt(CollageView view, float x, float y, boolean isDown) {
            view.dispatchTouchMove(x, y, isDown);
        }

        public static void setCellSpacingAt(CollageView view, int page, float spacing, boolean flag) {
            view.applySpacing(page, spacing, flag);
        }

        public static void reloadLayout(CollageView view, int index, int width, int height) {
            view.relayout(index, width, height);
        }

        public static void applyMatrixToCell(CollageView view, int index, Matrix matrix, int mode, boolean flag) {
            view.applyScale(index, matrix, mode, flag);
        }

        public static void touchCellAt(CollageView view, int first, int second) {
            view.touchCell(first, second);
        }

        public static void releaseCellAt(CollageView view, int first, int second) {
            view.releaseCell(first, second);
        }

        public float computeZoomRatio(int cellIndex, float span, boolean isZoomOut) {
            if (!isZoomOut) {
                // Zooming in shrinks linearly with span, e.g. span 50 gives 1 - 0.25 = 0.75. Span
                // 200 gives 0, and a larger span gives a negative ratio.
                return 1.0f - (span / 200.0f);
            }
            // The zoom-out path reduces to W / (W + ratio), with W = canvasWidth. For example, W
            // 1000, span 50 and an areas entry of 100 give ratio 20 and a result of about 0.980.
            // The result stays in (0, 1] while ratio is not negative.
            float ratio = (span * 2.0f) * (this.areas.get(cellIndex).floatValue() / 500.0f);
            return (CollageArtActivity.this.canvasWidth - ((CollageArtActivity.this.canvasWidth * ratio) / (CollageArtActivity.this.canvasWidth + ratio))) / CollageArtActivity.this.canvasWidth;
        }

        public float getRotationDegrees(Matrix matrix) {
            matrix.getValues(this.matrixValues3);
            // 57.2957... is 180/pi, so the atan2 angle becomes whole degrees in [-180, 180].
            return Math.round(Math.atan2(this.matrixValues3[1], this.matrixValues3[0]) * 57.29577951308232d);
        }

        /**
         * The array must be non-empty with no null entries. An empty array throws on cells[0].
         */
        public float findMinMeasure(CollageCell[] cells) {
            float min = cells[0].getMinSize();
            for (CollageCell cell : cells) {
                float size = cell.getMinSize();
                if (size < min) {
                    min = size;
                }
            }
            return min;
        }

        // Mirrors the step around the middle of the animation.
        public int mirrorIndex(int index) {
            // Indices at or past halfCount are folded back from the end, then doubled. For
            // example, index 20 with animationDuration 31 becomes 11, so the result is
            // dragStartCell + 22.
            if (index >= this.halfCount) {
                index = this.animationDuration - index;
            }
            return this.dragStartCell + Math.round(index * 2);
        }

        public final void centerCollage() {
            PointF scale = computeScale();
            // Centres content that is scale.x * canvasWidth wide. For example, canvasWidth 1080
            // and scale.x 0.9 give (1080 - 972) / 2 = 54. The int cast truncates.
            this.borderX = (int) ((CollageArtActivity.this.canvasWidth - (scale.x * CollageArtActivity.this.canvasWidth)) / 2.0f);
            // The content height is also taken from canvasWidth, centred in the space between
            // dpSizeSmall and screenHeight - dpSizeLarge.
            this.borderY = (int) (CollageArtActivity.this.dpSizeSmall + (((CollageArtActivity.this.screenHeight - CollageArtActivity.this.dpSizeLarge) - (scale.y * CollageArtActivity.this.canvasWidth)) / 2.0f));
        }

        public final void applyCornerRadius(float radius) {
            this.rotation = radius;
            CornerPathEffect effect = new CornerPathEffect(radius);
            // The effect reaches only the cells of selectedPage; other pages keep their corners.
            // The radius is kept in rotation.
            for (CollageCell cell : this.cellList.get(this.selectedPage).cells) {
                cell.setPathEffect(effect);
            }
            postInvalidate();
        }

        public void fitContentRect(float width, float height) {
            float w;
            float h;
            // Fits a ratioWidth:ratioHeight box inside width x height and centres it. For example,
            // 1080 x 1920 at 1:1 gives a 1080 x 1080 box at left 0, top 420. Neither ratio may be
            // zero.
            if ((CollageArtActivity.this.ratioHeight * width) / CollageArtActivity.this.ratioWidth < height) {
                h = (CollageArtActivity.this.ratioHeight * width) / CollageArtActivity.this.ratioWidth;
                w = width;
            } else {
                w = (CollageArtActivity.this.ratioWidth * height) / CollageArtActivity.this.ratioHeight;
                h = height;
            }
            int left = (int) ((width - w) / 2.0f);
            int top = (int) ((height - h) / 2.0f);
            this.clipRect2.set(left, top, (int) (left + w), (int) (top + h));
        }

        public final void dispatchTouchMove(float x, float y, boolean isDown) {
            // isBusy decides which selection routine handles the touch.
            if (CollageArtActivity.this.isBusy) {
                selectPieceAt(x, y, isDown);
            } else {
                selectAtPoint(x, y, isDown);
            }
        }

        public void buildCellLayouts(int width, int height) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            // Clearing first means repeated calls replace the layouts instead of appending to
            // them.
            this.items.clear();
            // Builds one CellLayout per page in cellList order, so an index into items is also a
            // page index.
            for (int x = 0; x < this.cellList.size(); x++) {
                CellPage cellPage = this.cellList.get(x);
                ArrayList<ArrayList<PointF>> pointArrays = new ArrayList<>();
                for (int c = 0; c < cellPage.cells.length; c++) {
                    pointArrays.add(new ArrayList<>());
                    // Only the PointF references are gathered into fresh lists; the point objects
                    // themselves are shared with the cells.
                    for (PointF pt : cellPage.cells[c].points) {
                        pointArrays.get(c).add(pt);
                    }
                }
                CellLayout cellLayout = new CellLayout(CollageArtActivity.this, pointArrays, width, height, this.cellList.get(x).type);
                cellLayout.prepare();
                // Each layout's corner radius is half of its page's smallest cell measure from
                // areas.
                cellLayout.cornerRadius = this.areas.get(x).floatValue() / 2.0f;
                this.items.add(cellLayout);
            }
        }

        public final void rebuildPages(int count, int screenW, int screenH) {
            this.cellList.clear();
            this.areas.clear();
            // screenW is passed for both dimensions, so the factory works on a square.
            CellLayoutFactory factory = CellLayoutFactory.create(CollageArtActivity.this, count, screenW, screenW, CollageArtActivity.this.isBusy);

            // The point count of the first page sizes the cell array of every page, but only the
            // first count slots are filled. findMinMeasure reads every slot, so pointCount and
            // count must match or it meets a null cell.
            int pointCount = factory.pages.get(0).points.size();
            for (int p = 0; p < factory.pages.size(); p++) {
                CollageCell[] cells = new CollageCell[pointCount];
                for (int b = 0; b < count; b++) {
                    int stickerIndex = -1;
                    boolean isSticker = false;
                    // When several specs name the same cell, the last match decides stickerIndex.
                    if (factory.pages.get(p).specs != null && !factory.pages.get(p).specs.isEmpty()) {
                        for (CellSpec spec : factory.pages.get(p).specs) {
                            if (b == spec.cell) {
                                isSticker = true;
                                stickerIndex = spec.sticker;
                            }
                        }
                    }
                    int type = 0;
                    if (isSticker) {
                        PointF[] pts = factory.pages.get(p).points.get(b);
                        Bitmap bitmap = CollageArtActivity.this.bitmaps[b];
                        int ox = this.borderX;
                        int oy = this.borderY;
                        boolean inputMode = CollageArtActivity.this.isBusy;
                        Bitmap mainBmp = CollageArtActivity.this.previewBitmap;
                        Bitmap cropBmp = CollageArtActivity.this.tempBitmap;
                        int w = this.borderWidth;
                        boolean isSquare = factory.pages.get(p).isSquare();
                        boolean debug = CollageArtActivity.debugMode;

                        // Sticker cells get null metrics and carry the spec's sticker index
                        // instead of a type.
                        cells[b] = new CollageCell(pts, bitmap, null, ox, oy, inputMode, b, false,
                                mainBmp, cropBmp, w, isSquare, stickerIndex, screenW, screenW, debug);
                        // The frame drawable is attached only in isBusy mode, for both kinds of
                        // cell.
                        if (CollageArtActivity.this.isBusy) {
                            cells[b].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    } else {
                        // The page's highlight cell gets type 4 and every other regular cell gets
                        // type 1.
                        if (b == factory.pages.get(p).getHighlightIndex()) {
                            type = 4;
                        } else {
                            type = 1;
                        }
                        PointF[] pts = factory.pages.get(p).points.get(b);
                        Bitmap bitmap = CollageArtActivity.this.bitmaps[b];
                        int[] metrics = factory.pages.get(p).getSizes(b);
                        int ox = this.borderX;
                        int oy = this.borderY;
                        boolean inputMode = CollageArtActivity.this.isBusy;
                        Bitmap mainBmp = CollageArtActivity.this.previewBitmap;
                        Bitmap cropBmp = CollageArtActivity.this.tempBitmap;
                        int w = this.borderWidth;
                        boolean isSquare = factory.pages.get(p).isSquare();
                        boolean debug = CollageArtActivity.debugMode;

                        cells[b] = new CollageCell(pts, bitmap, metrics, ox, oy, inputMode, b, false,
                                mainBmp, cropBmp, w, type, isSquare, screenW, screenW, debug);
                        if (CollageArtActivity.this.isBusy) {
                            cells[b].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    }
                }
                // areas gets exactly one entry per page, in cellList order. buildCellLayouts and
                // computeZoomRatio index into it, so it must be filled before either runs.
                this.areas.add(findMinMeasure(cells));
                CellPage page = new CellPage(cells);
                page.type = factory.pages.get(p).type;
                page.setHighlightIndex(factory.pages.get(p).getHighlightIndex());
                this.cellList.add(page);
            }
            // Default spacing and scale apply only outside isBusy. A single cell gets scale alone,
            // and only when exactly one bitmap exists. Several cells get spacing on every page,
            // then scale with the flag set.
            if (!CollageArtActivity.this.isBusy) {
                if (count == 1) {
                    if (CollageArtActivity.this.bitmaps.length == 1) {
                        applyScale(0, this.animMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                    }
                } else {
                    for (int pg = 0; pg < this.cellList.size(); pg++) {
                        applySpacing(pg, getResources().getInteger(R.integer.default_space_value), false);
                    }
                    applyScale(0, this.animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
            }
            if (!CollageArtActivity.this.isBusy) {
                // Both sizes come from screenW, scaled by widthRatio and heightRatio. This runs
                // last so that areas is complete.
                buildCellLayouts((int) (this.widthRatio * screenW), (int) (this.heightRatio * screenW));
            }
        }

        public void updateSelectedCell(int x, int y, int w, int h) {
            // The initial value of activeIndex2 is -1, so nothing happens until a cell has been
            // chosen.
            if (this.activeIndex2 >= 0) {
                // A replaced source is detected by reference, not by pixels, and only against the
                // cell on page 0.
                boolean changed = CollageArtActivity.this.bitmaps[this.activeIndex2] != this.cellList.get(0).cells[this.activeIndex2].getBitmap();
                boolean optimized = false;
                Bitmap bmp = CollageArtActivity.this.bitmaps[this.activeIndex2];
                if (changed) {
                    // A new source is first cropped into the cell, then the cell's resulting
                    // bitmap is cropped again with optimized set. An unchanged source gets only
                    // the second pass.
                    cropTile(x, y, w, h, bmp, false, false);
                    bmp = this.cellList.get(0).cells[this.activeIndex2].getBitmap();
                    optimized = true;
                }
                cropTile(x, y, w, h, bmp, optimized, true);
                if (changed && CollageArtActivity.this.cellItems != null && CollageArtActivity.this.cellItems[this.activeIndex2] != null) {
                    // Only a source swap gives the item a new version, the next value of
                    // CellItem.counter, so anything keyed on that version sees the change.
                    CollageArtActivity.this.cellItems[this.activeIndex2].setVersion(CellItem.counter.getAndIncrement());
                }
                invalidate();
            }
        }
    }

}
