package art.luxury.activity;

import android.annotation.SuppressLint;
import app.util.AppHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;
import app.text.data.StickerData;
import java.util.ArrayList;
import luxury.art.sticker.maker.whatsApp.R;
import app.adapter.ColorAdapter;
import app.main.overlay.sticker.EraserView;
import app.sticker.model.MaterialSelectListener;
import photo.editor.tools.sticker.StickerController;
import app.main.overlay.sticker.StickerView;
import app.model.ColorItem;
import photo.editor.pattern.PatternPicker;
import editor.core.widget.text.TextStickerController;
import app.util.BitmapUtils2;
import app.util.DensityUtils;
import app.util.Dimens;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {
    private static final String TAG = "pentouch";
    public static int requestCode = 123;
    public static boolean isGridLocked = false;
    public CollageCellView canvasView;
    public LinearLayout transparentLayout;
    public SeekBar transparentSeekBar;
    public StickerController stickerController;
    public EraserView eraserView;
    public StickerView stickerView;
    public FrameLayout stickerContainer;
    public RelativeLayout motionBlurLayout;
    public LinearLayout blurLayout;
    public Bitmap[] bitmaps;
    public TextStickerController backPressHandler;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionBlurDistanceBar;
    public SeekBar motionBlurAngleBar;
    public ViewFlipper viewFlipper;
    public SeekBar blurSeekBar;
    public SeekBar focalZoomHorizontalBar;
    public SeekBar focalZoomVerticalBar;
    public CollageDrawView collageView;
    public LinearLayout colorContainer;
    public LinearLayout bottomLayout;
    public int maxWidth;
    public ViewGroup container;
    public int maxHeight;
    public RecyclerView colorList;
    public ColorAdapter colorAdapter;
    public String[] colorNames;
    public int currentPage;
    public ArrayList<ColorItem> colorItems;
    public Button alignButton;
    public Button alignButton2;
    public Button colorButton;
    public Button applyButton;
    public Button cascadeButton;
    public Button lockButton;
    public PatternPicker patternPicker;
    public Button contextFlipHorizontalButton;
    public FrameLayout cropContainer2;
    public LinearLayout bottomMenuLayout;
    public RelativeLayout bottomLayout2;
    public SeekBar borderSeekBar2;
    public SeekBar eraserHardnessBar;
    public FrameLayout currentFrame;
    public View dividerView;
    public View checkWhereFrom;
    public View bottomDivider;
    public View bottomBar2;
    public SeekBar borderSeek;
    public Animation fadeInAnimation;
    public ImageButton brushModeButton;
    public TextView titleText;
    public ImageButton eraserModeButton;
    public ImageView previewImage;
    public ImageButton clearModeButton;
    public int selectedIndex = -1;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public boolean isUserEditing = false;
    public Paint paint = new Paint();
    public e.m.a.d_2 activityRef = this;
    public boolean hasAppliedEditModeChanges = false;
    public Bitmap tempBitmap = null;
    public Context context = this;
    public Matrix transformMatrix = new Matrix();
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;

    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            CollageDrawView view = CollageArtActivity.this.collageView;
            // The same canvas width is passed for both dimensions, so the grid is laid out as a
            // square.
            CollageDrawView.applyGridLayout(view, view.activeIndex2, CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasWidth);
            // The reset button is deselected once the grid has been reapplied.
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    private static final float BRUSH_STROKE_WIDTH = 12.0f;

    public final float getScaleFactor() {
        return  (2.0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sticker bitmaps are recycled first. After this they must not be drawn.
        if (this.bitmaps != null) {
            for (int i = 0; i < this.bitmaps.length; i++) {
                Bitmap[] bitmapArr = this.bitmaps;
                if (bitmapArr[i] != null) {
                    bitmapArr[i].recycle();
                }
            }
        }
        CollageDrawView view = this.collageView;
        if (view != null) {
            if (view.cells != null) {
                for (int i2 = 0; i2 < this.collageView.cells.size(); i2++) {
                    // Every non-null photo in every cell is released. A cell's photos array is
                    // assumed to be non-null here.
                    for (int i3 = 0; i3 < this.collageView.cells.get(i2).photos.length; i3++) {
                        if (this.collageView.cells.get(i2).photos[i3] != null) {
                            this.collageView.cells.get(i2).photos[i3].release();
                        }
                    }
                }
            }
            if (this.collageView.cellBitmaps != null) {
                for (int i4 = 0; i4 < this.collageView.cellBitmaps.length; i4++) {
                    Bitmap[] bitmapArr2 = this.collageView.cellBitmaps;
                    if (bitmapArr2[i4] != null) {
                        // Cell bitmaps are recycled only if they are not recycled already. The
                        // slot is nulled either way, so later code sees no stale bitmap.
                        if (!(bitmapArr2[i4] == null || bitmapArr2[i4].isRecycled())) {
                            this.collageView.cellBitmaps[i4].recycle();
                        }
                        this.collageView.cellBitmaps[i4] = null;
                    }
                }
            }
        }
        PatternPicker picker = this.patternPicker;
        if (picker != null) {
            Bitmap bitmap = picker.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        CollageDrawView view2 = this.collageView;
        // The bitmap helper is cleared last, after all cell bitmaps have been released.
        if (view2 != null && view2.bitmapHelper != null) {
            this.collageView.bitmapHelper.clear();
        }
    }

    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blur_sticker_done:
                this.bottomMenuLayout.setVisibility(View.VISIBLE);
                this.blurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_eraser_redo:
                this.eraserView.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                hideCropFragment(true);
                break;
            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.bottomMenuLayout.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.bottomMenuLayout.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                this.bottomMenuLayout.setVisibility(View.GONE);
                this.blurLayout.setVisibility(View.VISIBLE);
                StickerView stickerView2 = this.stickerView;
                // Blur is converted to seek progress by BitmapUtils2 and not by direct scaling.
                this.blurSeekBar.setProgress(BitmapUtils2.blurToProgress(stickerView2.getBlurSticker()));
                break;
            case R.id.btn_sticker_eraser:
                resetLayout();
                break;
            case R.id.btn_sticker_focal_zoom:
                this.bottomMenuLayout.setVisibility(View.GONE);
                this.focalZoomLayout.setVisibility(View.VISIBLE);
                this.focalZoomHorizontalBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.focalZoomVerticalBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_motion_blur:
                this.bottomMenuLayout.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                SeekBar seekBar = this.motionBlurDistanceBar;
                float f = 10.0f;
                // Stored blur values are scaled by 10 for the seek bars. With a max of 50,
                // distance runs 0..5.0 in steps of 0.1. A distance of 2.5 shows as progress 25.
                seekBar.setProgress(
                    (int) (this.stickerView.getMotionBlurDistance() * f));
                this.motionBlurDistanceBar.setMax((int) f * 5);
                this.motionBlurAngleBar.setProgress(
                    (int) (f * this.stickerView.getMotionBlurAngle()));
                break;
            case R.id.btn_sticker_transparent:
                this.bottomMenuLayout.setVisibility(View.GONE);
                this.transparentLayout.setVisibility(View.VISIBLE);
                this.transparentSeekBar.setProgress(this.stickerView.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                this.bottomMenuLayout.setVisibility(View.VISIBLE);
                this.transparentLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit() writes synchronously, so the lock state is on disk before the activity can be
        // killed in the background.
        edit.putBoolean("is_grid_locked2", isGridLocked);
        edit.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (this.backPressHandler == null) {
            this.backPressHandler = new TextStickerController();
        }
        if (this.stickerController == null) {
            this.stickerController = new StickerController();
        }
        if (this.stickerContainer == null) {
            // The views are raised in this order, and each bringToFront puts its view above the
            // earlier ones. The swap and filter bars end up on top but hidden.
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            ViewFlipper viewFlipper2 = this.viewFlipper;
            if (viewFlipper2 != null) {
                viewFlipper2.bringToFront();
            }
            View findViewById = findViewById(R.id.collage_header);
            if (findViewById != null) {
                findViewById.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            if (this.container == null) {
                this.container = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            ViewGroup viewGroup = this.container;
            if (viewGroup != null) {
                viewGroup.bringToFront();
            }
            this.bottomBar2 = findViewById(R.id.select_image_swap);
            View view = this.bottomBar2;
            if (view != null) {
                view.bringToFront();
                this.bottomBar2.setVisibility(View.INVISIBLE);
            }
            this.dividerView = findViewById(R.id.select_image_filter);
            View view2 = this.dividerView;
            if (view2 != null) {
                view2.bringToFront();
                this.dividerView.setVisibility(View.INVISIBLE);
            }
        }
        // restoreState runs last, so the sticker container it restores into is already looked up
        // and wired with the hierarchy listener.
        TextStickerController manager = this.backPressHandler;
        if (manager != null) {
            manager.restoreState(this.activityRef, bundle, this.stickerContainer, this.textFragmentContainerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The manager writes its state into the bundle before super saves the view hierarchy.
        TextStickerController manager = this.backPressHandler;
        if (manager != null) {
            manager.saveState(bundle, this.stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View view, View view2) {
        }

        @Override
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerData target) {
                    // The matrix is read at touch-up time, so the sticker follows whatever photo
                    // is selected at that moment. A null matrix leaves the target unchanged.
                    Matrix touchMatrix = CollageArtActivity.this.getTouchMatrix();
                    if (touchMatrix != null) {
                        target.applyMatrix(touchMatrix);
                    }
                }
            });
        }
    }

    public final void addPenView() {
        this.canvasView = new CollageCellView(this);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // maxHeight holds the pen colour chosen in the colour list, not a height.
        this.paint.setColor(this.maxHeight);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(BRUSH_STROKE_WIDTH);
        // Alpha is seek progress times 2. The bar's range 0..100 therefore gives alpha 0..200, and
        // progress 100 gives 200, not the opaque 255.
        this.paint.setAlpha((int) (((float) this.borderSeek.getProgress()) * getScaleFactor()));
        Log.e(TAG, " int " + ((int) (((float) this.borderSeek.getProgress()) * getScaleFactor())));
        this.currentFrame.addView(this.canvasView);
        this.stickerViews.add(this.canvasView);
        // maxWidth is set to the number of pen views added so far.
        this.maxWidth = this.stickerViews.size();
    }

    public final void restorePenViews() {
        this.canvasView = new CollageCellView(this);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(this.maxHeight);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(BRUSH_STROKE_WIDTH);
        this.paint.setAlpha((int) (((float) this.borderSeek.getProgress()) * getScaleFactor()));
        Log.e(TAG, " int " + ((int) (((float) this.borderSeek.getProgress()) * getScaleFactor())));
        this.currentFrame.addView(this.canvasView);
        // The view just created is added to the frame, but the tracked list is then replaced
        // wholesale by getCollageCells().
        ArrayList<CollageCellView> cells = getCollageCells();
        this.stickerViews.clear();
        this.stickerViews.addAll(cells);
    }

    /** Opens the eraser for the selected sticker. */
    public final void resetLayout() {
        this.eraserView = new EraserView(this, this.stickerView);
        this.eraserView.setBitmapAlpha(this.stickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(this.eraserHistoryListener);
        this.cropContainer2.addView(this.eraserView);
        this.bottomLayout2.setVisibility(View.VISIBLE);
        this.bottomMenuLayout.setVisibility(View.GONE);
        // Button states and slider values are applied 50 ms later, after the eraser view has been
        // added. Size and hardness default to 50 when no saved value exists.
        this.eraserView.postDelayed(new Runnable() {
            public void run() {
                CollageArtActivity.this.brushModeButton.setSelected(true);
                CollageArtActivity.this.clearModeButton.setSelected(Boolean.FALSE.booleanValue());
                CollageArtActivity.this.eraserModeButton.setSelected(Boolean.FALSE.booleanValue());
                int size = AppHelper.getIntPreference(CollageArtActivity.this, "sizeEraserSticker", 50);
                int hardness = AppHelper.getIntPreference(CollageArtActivity.this, "hardnessEraser", 50);
                CollageArtActivity.this.borderSeekBar2.setProgress(size);
                CollageArtActivity.this.eraserHardnessBar.setProgress(hardness);
                // The saved size is mapped onto 0..width/5 of the sticker source. The division is
                // integer, so a 500 px wide source gives an upper bound of 100.
                CollageArtActivity.this.eraserView.setSizeEraser((int) CollageArtActivity.this.interpolate((float) size, 0.0f, CollageArtActivity.this.stickerView.source.getWidth() / 5));
                CollageArtActivity.this.eraserView.setHardnessEraser(hardness);
            }
        }, 50);
        hideMenus();
        // Undo and redo start disabled because a fresh eraser has no history. The history listener
        // enables them later.
        findViewById(R.id.btn_eraser_undo).setEnabled(Boolean.FALSE.booleanValue());
        findViewById(R.id.btn_eraser_redo).setEnabled(Boolean.FALSE.booleanValue());
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    /** Matrix of the single photo in the selected cell combined with the view matrix, or null. */
    public Matrix getTouchMatrix() {
        CollageDrawView view = this.collageView;
        // The view matrix is concatenated after the photo matrix, so it applies on top of the
        // photo's own transform. Returns null when the selected cell has no first photo or holds
        // more than one.
        if (view == null || view.cells == null || this.collageView.cells.get(this.collageView.selectedPage).photos == null || this.collageView.cells.get(this.collageView.selectedPage).photos[0] == null) {
            return null;
        }
        if (this.collageView.cells.get(this.collageView.selectedPage).photos.length > 1) {
            return null;
        }
        // This reuses one shared Matrix, so every call overwrites what an earlier caller got back.
        // A caller that keeps the result must copy it.
        this.transformMatrix.set(this.collageView.cells.get(this.collageView.selectedPage).photos[0].matrix);
        this.transformMatrix.postConcat(this.collageView.animMatrix);
        return this.transformMatrix;
    }

    public void toggleGridLock() {
        // The order matters: the flag flips before the views are rebuilt and the layout reloads,
        // so both see the new lock state. The matrix is read only after the reload. It may be
        // null, and that null is passed on as is.
        switchToInnerView(10);
        isGridLocked = !isGridLocked;
        initCollageViews();
        CollageDrawView.reloadLayout(this.collageView);
        applyMatrixToStickers(getTouchMatrix());
        this.collageView.invalidate();
    }

    public final void hideLayoutButtonIfNeeded() {
        // With no "wherefrom" extra the value is -1, so the layout button stays visible unless the
        // caller passed requestCode.
        this.selectedIndex = getIntent().getIntExtra("wherefrom", -1);
        if (this.selectedIndex == requestCode) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    public final void hideMenus() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            // Only StickerView children get their controls hidden. Other children are left as they
            // are.
            View childAt = this.stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).hideControls();
            }
        }
    }

    public final void hideColorContainer() {
        // The container is looked up lazily on first use and then reused.
        if (this.colorContainer == null) {
            this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }
        this.colorContainer.setVisibility(View.INVISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);
    }

    public final void initPenViews() {
        this.checkWhereFrom = findViewById(R.id.view_transparent);
        this.bottomDivider = findViewById(R.id.btn_ok_pent);
        this.titleText = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
        this.previewImage = (ImageView) findViewById(R.id.img_point_pent);
        this.borderSeek = (SeekBar) findViewById(R.id.seek_bar);
        // Opacity runs 0..100 and starts at full. The preview shows it as alpha progress/100, so
        // 50 gives 0.5.
        this.borderSeek.setMax(100);
        this.borderSeek.setProgress(100);
        this.titleText.setText(String.valueOf(100));
        this.colorNames = getResources().getStringArray(R.array.list_colors_pen);
        this.colorItems = new ArrayList<>();
        for (int i = 0; i < this.colorNames.length; i++) {
            this.colorItems.add(i, new ColorItem(this.colorNames[i], false));
        }
        ImageView imageView = this.previewImage;
        // The colour list must be non-empty, because the first entry colours the preview.
        imageView.setColorFilter(Color.parseColor(this.colorItems.get(0).getColor()));
        // Integer division gives the grid's column count. A 1080 px screen with 120 px items gives
        // 9 columns. The count must be at least 1 for GridLayoutManager.
        int spanCount = Dimens.screenWidth / Dimens.getColorItemSize();
        this.colorList = (RecyclerView) findViewById(R.id.list_color);
        this.colorAdapter = new ColorAdapter(this.colorItems, this, i -> {
            // Negative positions are ignored, so the pen colour changes only for a real list
            // index.
            if (i >= 0) {
                CollageArtActivity.this.maxHeight = Color.parseColor(CollageArtActivity.this.colorItems.get(i).getColor());
                CollageArtActivity.this.paint.setColor(CollageArtActivity.this.maxHeight);
                CollageArtActivity.this.previewImage.setColorFilter(CollageArtActivity.this.maxHeight);
                CollageArtActivity.this.stickerContainer.requestLayout();
            }
        });
        this.colorAdapter.setOnCustomColorClickListener(() -> {
            CollageArtActivity.this.showColorPicker();
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.j(1);
        this.colorList.setLayoutManager(gridLayoutManager);
        this.colorList.setAdapter(this.colorAdapter);
        this.borderSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                CollageArtActivity.getPreviewImage(CollageArtActivity.this).setAlpha(((float) i) / 100.0f);
                CollageArtActivity.getLabel(CollageArtActivity.this).setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getPreviewImage(CollageArtActivity.this).setAlpha(((float) seekBar.getProgress()) / 100.0f);
                CollageArtActivity.getLabel(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));
            }
        });
    }

    public class CollageCellView extends View {
        public Bitmap bitmap;
        public Canvas canvas;
        public Paint circlePaint;
        public Path circlePath;
        public Path path;
        public Paint paint;
        public int xLeft;
        public float lastX;
        public float lastY;

        public CollageCellView(Context context) {
            super(context);
            this.path = new Path();
            // Flag 4 is Paint.DITHER_FLAG, so dithering is applied when the offscreen stroke
            // bitmap is drawn.
            this.paint = new Paint(4);
            this.circlePaint = new Paint();
            this.circlePath = new Path();
            this.circlePaint.setAntiAlias(true);
            this.circlePaint.setColor(Color.BLUE);
            this.circlePaint.setStyle(Paint.Style.STROKE);
            this.circlePaint.setStrokeJoin(Paint.Join.MITER);
            this.circlePaint.setStrokeWidth(4.0f);
        }

        public final void commitPath() {
            // The stroke is closed at the last accepted point, not at the touch-up coordinates.
            // endStroke therefore ignores its arguments.
            this.path.lineTo(this.lastX, this.lastY);
            this.circlePath.reset();
            Canvas canvas2 = this.canvas;
            // The canvas exists only after the first size change. A stroke finished before then is
            // discarded.
            if (canvas2 != null) {
                canvas2.drawPath(this.path, CollageArtActivity.getPaint(CollageArtActivity.this));
            }
            // The committed stroke now lives in the bitmap, so the live path is cleared to avoid
            // drawing it twice.
            this.path.reset();
        }

        public final void touchMove(float f, float f2) {
            float abs = Math.abs(f - this.lastX);
            float abs2 = Math.abs(f2 - this.lastY);
            // Moves under 4 px on both axes are dropped, which keeps jitter out of the path. Each
            // accepted move curves to the midpoint of the last and new points. From (10,10) to
            // (20,14), the curve uses control (10,10) and ends at (15,12).
            if (abs >= 4.0f || abs2 >= 4.0f) {
                this.path.quadTo(this.lastX, this.lastY, (f + this.lastX) / 2.0f, (f2 + this.lastY) / 2.0f);
                this.lastX = f;
                this.lastY = f2;
                this.circlePath.reset();
                // A 30 px circle marks the current pen position while drawing.
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        public final void touchDown(float f, float f2) {
            this.path.reset();
            this.path.moveTo(f, f2);
            this.lastX = f;
            this.lastY = f2;
        }

        public void startStroke(float f, float f2) {
            touchDown(f, f2);
            invalidate();
        }

        public void continueStroke(float f, float f2) {
            touchMove(f, f2);
            invalidate();
        }

        public void endStroke(float f, float f2) {
            commitPath();
            invalidate();
        }

        public int getxLeft() {
            return this.xLeft;
        }

        @Override
        public void onDraw(Canvas canvas2) {
            super.onDraw(canvas2);
            canvas2.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
            // The bitmap holds finished strokes. The live path and the cursor circle are drawn
            // over it each frame.
            canvas2.drawPath(this.path, CollageArtActivity.getPaint(CollageArtActivity.this));
            canvas2.drawPath(this.circlePath, this.circlePaint);
        }

        @Override
        public void onSizeChanged(int i, int i2, int i3, int i4) {
            super.onSizeChanged(i, i2, i3, i4);
            // Each resize allocates a fresh blank bitmap, so earlier strokes are lost.
            // Bitmap.createBitmap throws if the width or height is 0.
            this.bitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
        }

        public void setxLeft(int i) {
            this.xLeft = i;
        }
    }


}
