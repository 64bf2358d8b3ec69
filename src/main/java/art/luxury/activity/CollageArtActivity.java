package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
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

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import canvas.collage.base.core.data.cell.CellItem;
import app.text.data.StickerData;
import luxury.art.sticker.maker.whatsApp.R;
import photo.editor.adapter.BottomMenuAdapter;
import app.adapter.ColorAdapter;
import app.model.ColorItem;
import photo.editor.model.edit.EditModel;
import editor.core.widget.text.TextStickerController;
import photo.editor.panel.EditorPanel;
import photo.editor.pattern.PatternPicker;
import app.crop.CropFragment;
import app.main.overlay.sticker.EraserView;
import app.sticker.model.MaterialSelectListener;
import photo.editor.tools.sticker.StickerController;
import app.main.overlay.sticker.StickerView;
import app.util.AppHelper;
import java.util.ArrayList;

/**
 * Collage editing screen. NewApi lint checks are suppressed for the whole class, so calls above
 * the minimum API level are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {

    public Bitmap backgroundBitmap;
    public Bitmap overlayBitmap;
    public StickerView currentSticker;
    public Animation fadeInAnimation;
    public FrameLayout frameDecorate;

    public Animation slideOutAnimation;
    public Bitmap[] bitmaps;
    public boolean fullScreenMode = false;
    public int buttonCount = 11;
    public AppHelper activityHelper;
    public int maxWidth;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public CollageCellView touchCellView;

    public View bottomDivider;
    public View topDivider;
    public LinearLayout eraserLayout;
    public LinearLayout modeEraserLayout;
    public LinearLayout modeRestoreLayout;
    public RelativeLayout motionBlurLayout;
    public float dpSizeSmall;
    public float dpSizeLarge;
    public SeekBar rightSizeSeekbar;
    public Animation slideInAnimation;
    public Animation fadeOutAnimation;
    public TextStickerController backPressHandler;
    public StickerController stickLogic;
    public EditModel editModel;
    public Activity hostActivity = CollageArtActivity.this;
    public boolean collageNotReady = false;
    public RelativeLayout vImageRoot;
    public int versionSDK;
    public int blurLevel = 14;

    public ImageView previewImage;
    public RelativeLayout bottomLayout2;
    public TextView titleText;
    public View dividerView;
    public Bitmap previewBitmap = null;
    public Bitmap tempBitmap = null;
    public PatternPicker patternPicker;

    public SeekBar blurSeekBar2;
    public Context context = CollageArtActivity.this;

    public int retrievedImagesCount = 0;

    public int newImagesCount;

    /**
     * Crop result handler. Apply writes the result into the selected cell, then clears the
     * fragment's source bitmap. Cancel leaves the cell and that bitmap untouched.
     */
    public CropFragment.CropListener editListener = new CropFragment.CropListener() {

        @Override
        public void onApply(int blankHeight, int blankWidth, int index, int position) {
            // Height comes before width here, and the arguments are passed on in the same order
            // they arrive.
            collageView.updateSelectedCell(blankHeight, blankWidth, index, position);
            activeFragment.setSourceBitmap(null);
            e.m.a.o_2 fragmentTransaction = CollageArtActivity.this.g().a();
            fragmentTransaction.d(activeFragment);
            fragmentTransaction.b();
        }

        @Override
        public void onCancel() {
            e.m.a.o_2 fragmentTransaction1 = CollageArtActivity.this.g().a();
            fragmentTransaction1.d(activeFragment);
            fragmentTransaction1.b();
        }


    };
    /**
     * Which equals -1 only for DialogInterface.BUTTON_POSITIVE, so only the positive button
     * discards changes. Negative and neutral fall through the switch and do nothing.
     */
    public DialogInterface.OnClickListener clickListener = new ConfirmClickListener();
    public CropFragment activeFragment;
    public boolean isBusy = false;
    public Matrix transformMatrix = new Matrix();
    public int backgroundColor;
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    public ImageButton brushModeButton;
    public ImageButton eraserModeButton;
    public ImageButton clearModeButton;
    public float ratioWidth = 1;
    public float ratioHeight = 1;
    public SeekBar blurSeekBar;
    public SeekBar effectSeekBar;
    public LinearLayout bottomLayout;
    public LinearLayout bottomMenuLayout;
    public float borderScaleDefault = 1.0f;
    public boolean isLockedDefault = false;
    public boolean isLocked = false;
    public  int stickerFragmentContainerId = R.id.sticker_grid_fragment_container;
    public boolean colorPanelVisible = false;
    public int menuBackgroundColor;
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    public Button cancelButton;
    public Button applyButton;
    public Button contextDeleteButton;
    public int activeButtonIndex = -1;
    public int selectedIndex = -1;
    public long lastTime = 0;
    /**
     * Each callback looks its button up again rather than caching it, so the button must exist in
     * the current layout whenever the eraser reports a history change.
     */
    public EraserView.UndoRedoListener eraserHistoryListener2 = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoAvailable() {
            View undoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_undo);
            undoButton.setEnabled(true);
        }

        @Override
        public void onUndoEmpty() {
            View undoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_undo);
            undoButton.setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            View redoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_redo);
            redoButton.setEnabled(true);
        }

        @Override
        public void onRedoEmpty() {
            View redoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_redo);
            redoButton.setEnabled(false);
        }
    };
    public StickerView stickerView;
    /**
     * Selecting a sticker brings the crop container to the front and hides the other tool panels.
     * Deselecting only clears the reference and hides the crop container, so those panels stay
     * hidden.
     */
    public StickerView.StickerViewListener stickerListener2 = new StickerView.StickerViewListener() {
        @Override
        public void onSelectSticker(final StickerView stickerView) {
            CollageArtActivity.this.showPage(10);
            CollageArtActivity.this.lastClickedId = -1;
            CollageArtActivity.this.stickerView = stickerView;
            CollageArtActivity.this.cropContainer.setVisibility(View.VISIBLE);
            CollageArtActivity.this.bottomMenuLayout.setVisibility(View.VISIBLE);
            CollageArtActivity.this.bottomLayout2.setVisibility(View.GONE);
            CollageArtActivity.this.modeButtonsLayout.setVisibility(View.GONE);
            CollageArtActivity.this.cropContainer.bringToFront();
            CollageArtActivity.this.motionBlurLayout.setVisibility(View.GONE);
            CollageArtActivity.this.blurLayout.setVisibility(View.GONE);
            CollageArtActivity.this.focalZoomLayout.setVisibility(View.GONE);
        }

        @Override
        public void onDeselectSticker(StickerView stickerView) {
            CollageArtActivity.this.stickerView = null;
            CollageArtActivity.this.cropContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAddSticker(Bitmap sticker, Matrix matrix) {
            CollageArtActivity.this.currentSticker = new StickerView(CollageArtActivity.this.hostActivity, sticker, null, backgroundBitmap, overlayBitmap, "", "");
            CollageArtActivity.this.currentSticker.setTextAndStickerSelectedListner(StickerController.createListener(CollageArtActivity.this.stickerContainer));
            CollageArtActivity.this.currentSticker.setStickerViewEditModeListener(CollageArtActivity.this.stickerListener2);
            // postTranslate changes the caller's matrix in place, moving the new sticker 100 px
            // right of the given transform.
            matrix.postTranslate(100, 0);
            CollageArtActivity.this.currentSticker.setMatix(matrix);
            selectSticker(CollageArtActivity.this.currentSticker);
            CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.this.currentSticker);
            CollageArtActivity.this.stickerView = CollageArtActivity.this.currentSticker;
        }
    };
    // Forwards touches to the drawing view: down starts or resumes a stroke, move extends it, up ends it.
    public View.OnTouchListener drawTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A positive retrievedImagesCount resumes drawing and zero or below starts it.
                // Either way this runs before touchStart, so the stroke begins in a prepared
                // state.
                if (CollageArtActivity.this.retrievedImagesCount > 0) {
                    CollageArtActivity.this.resumeDrawing();
                } else {
                    CollageArtActivity.this.startDrawing();
                }
                CollageArtActivity.this.touchCellView.touchStart(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.touchCellView.touchMove(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.touchCellView.touchUp(x, y);
            }
            // Returning true for every action, including DOWN, is what keeps the following MOVE
            // and UP events coming to this listener.
            return true;
        }
    };
    public SeekBar borderSeekBar3;
    public SeekBar blurSeek;
    public SeekBar borderSeekBar2;
    public SeekBar eraserHardnessBar;
    public int lastClickedId;


    public EraserView eraserView;
    public FrameLayout stickerContainer;


    public View checkWhereFrom;

    public TextView hardnessCountTextView;
    public TextView sizeCountTextView;
    public CircleSizePaint brushPreview;
    public Button[] menuButtons;
    public static int requestCode =123;

    public Button[] toolButtons;

    public ColorAdapter colorAdapter;
    public ArrayList<ColorItem> colorItems;


    public e.m.a.d_2 activityRef = CollageArtActivity.this;
    public NinePatchDrawable frameDrawable;
    public ColorListPicker colorListPicker;
    public Button backButton;
    public BottomMenuAdapter bottomMenu;
    public Paint paint = new Paint();

    public Button lockButton;
    public Button brushButton;
    public Button centerButton;
    public Button cascadeButton;
    public Button moveButton;
    public Button rotateButton;
    public Button alignButton;
    public Button alignButton2;
    public Button flipButton;
    public Button ratioButton;
    public Button shadowButton;
    public Button spacingButton;


    public String[] colorNames;

    public ViewFlipper viewFlipper;
    public RelativeLayout focalZoomLayout;

    public LinearLayout blurLayout;
    public LinearLayout modeButtonsLayout;


    public RecyclerView colorList;
    public ImageButton backButton2;

    public ViewGroup container;
    public TextView headerTextView;
    public SeekBar previewSeekBar;

    public SeekBar alphaSeekBar;
    public SeekBar angleSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar distanceSeekBar;
    public SeekBar pitchSeekBar;
    public SeekBar scaleSeekBar;

    public CollageView collageView;
    public int canvasWidth;
    public e.b.k.a actionBar;
    public EditorPanel editorPanel;
    public CellItem[] cellItems;

    public FrameLayout cropContainer2;
    public FrameLayout cropContainer;
    public RecyclerView gridRecyclerView;

    public RecyclerView colorRecycler;

    /**
     * Parallel to toolIconSelectedIds: entry i in both arrays belongs to the same tool, so both
     * need the same length and order.
     */
    public static final int[] toolIconIds = {
    R.drawable.columns, R.drawable.like, R.drawable.background,
    R.drawable.customer, R.drawable.ratio, R.drawable.blur_white,
    R.drawable.cascade, R.drawable.square, R.drawable.pen, R.drawable.edit
    };

    /**
     * The last entry matches the unselected one, so that tool has no distinct selected look.
     */
    public static final int[] toolIconSelectedIds = {
    R.drawable.columns_blue, R.drawable.like_blue, R.drawable.background_blue,
    R.drawable.customer_blue, R.drawable.ratio_blue, R.drawable.blur_blue,
    R.drawable.cascade_blue, R.drawable.square_blue, R.drawable.pen_blur, R.drawable.edit
    };

    public boolean eraserEnabled;
    /**
     * Static, so the value is shared by every instance of this activity and survives recreation
     * while the process lives.
     */
    public static boolean isGridLocked = false;

    public LinearLayout blurLayout2;


    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case -1:
                discardChanges();
            }
        }
    }

    /**
     * Does nothing beyond the dialog's own dismissal.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // canvasWidth is passed for both dimensions, so the layout is applied to a square
            // area.
            collageView.applyGridLayout(collageView.activeIndex2, canvasWidth, canvasWidth);
            contextDeleteButton.setSelected(false);
        }
    }

    /**
     * Each layout marks exactly one of the three mode buttons as selected. The buttons update even
     * when eraserView is null, so the selection can show a mode that was never applied.
     */
    public final void bindModeClickListeners() {
        backButton2.setOnClickListener(v -> CollageArtActivity.this.onBackPressed());
        modeEraserLayout.setOnClickListener(v -> {
            EraserView eraserView = CollageArtActivity.this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            CollageArtActivity.this.brushModeButton.setSelected(true);
            CollageArtActivity.this.eraserModeButton.setSelected(false);
            CollageArtActivity.this.clearModeButton.setSelected(false);
        });
        modeRestoreLayout.setOnClickListener(v -> {
            EraserView eraserView = CollageArtActivity.this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            CollageArtActivity.this.brushModeButton.setSelected(false);
            CollageArtActivity.this.clearModeButton.setSelected(false);
            CollageArtActivity.this.eraserModeButton.setSelected(true);
        });
        eraserLayout.setOnClickListener(v -> {
            CollageArtActivity.this.brushModeButton.setSelected(false);
            CollageArtActivity.this.clearModeButton.setSelected(true);
            CollageArtActivity.this.eraserModeButton.setSelected(false);
            EraserView eraserView = CollageArtActivity.this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });
    }

    /**
     * Every progress change is ignored while eraserView is null: the label, the preview and the
     * stored preference are not updated either.
     */
    public final void bindEraserSeekBars() {
        borderSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    // Upper bound is one fifth of the parent width in integer division. For
                    // example, a width of 1080 gives 216, and 1084 also gives 216.
                    eraserView.setSizeEraser((int) CollageArtActivity.this.interpolate(progress, 0.0f, CollageArtActivity.this.stickerView.parentLayout.getWidth() / 5));
                    CollageArtActivity.this.sizeCountTextView.setText(progress + "");
                    CollageArtActivity.this.brushPreview.setSize(progress);
                    // The raw seek position is stored, not the interpolated pixel size, so
                    // whatever restores it must interpolate again.
                    AppHelper.saveIntPreference(CollageArtActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    CollageArtActivity.this.brushPreview.setShow(true);
                    // The preview starts from the eraser's current values rather than the bar's
                    // position, so it matches what is applied before the first change.
                    CollageArtActivity.this.brushPreview.setHardness(CollageArtActivity.this.eraserView.getHardness());
                    CollageArtActivity.this.brushPreview.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides unconditionally, which is harmless if the preview was never shown because
                // eraserView was null.
                CollageArtActivity.this.brushPreview.setShow(false);
            }
        });
        eraserHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    // Unlike size, hardness is applied as the raw progress, and the same value is
                    // stored.
                    eraserView.setHardnessEraser(progress);
                    CollageArtActivity.this.hardnessCountTextView.setText(progress + "");
                    CollageArtActivity.this.brushPreview.setHardness(progress);
                    AppHelper.saveIntPreference(CollageArtActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    CollageArtActivity.this.brushPreview.setShow(true);
                    CollageArtActivity.this.brushPreview.setHardness(CollageArtActivity.this.eraserView.getHardness());
                    CollageArtActivity.this.brushPreview.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.this.brushPreview.setShow(false);
            }
        });
    }

    /**
     * Every child added to the watched group must be a DecorateView, because the cast is
     * unconditional. When a child's touch ends, the current touch matrix is applied to its item,
     * and a null matrix leaves the item unchanged.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(StickerData data) {
                    Matrix imgMatrix = CollageArtActivity.this.getTouchMatrix();
                    if (imgMatrix != null) {
                        data.applyMatrix(imgMatrix);
                    }
                }
            });
        }

        /**
         * Removing a child needs no cleanup here.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
