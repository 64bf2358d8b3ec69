/*
 * Runs a photo collage editor. A background task loads the chosen photos, and when it completes it
 * builds the inner CollageView. That view lays the photos out in cells, paints a blurred, coloured
 * or patterned background, and turns taps, drags, pinches and rotations into cell changes. Pen
 * layers, stickers, text and a sticker eraser sit in views stacked over it, and a ViewFlipper of
 * tool pages follows myClickHandler, selectMode and showPage. State lives in public fields that
 * inner classes read and write directly, so most handlers rely on onCreate and
 * LoadCollageTask.onPostExecute having set them first. Saving renders everything to a JPEG through
 * LoadTask.
 */
package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import app.adapter.ColorAdapter;
import app.crop.CropFragment;
import app.download.ConfirmDialog;
import app.download.IdentifierPrefs;
import app.editor.analytics.EventLogger;
import app.effects.util.BitmapMatrixUtils;
import app.main.overlay.sticker.EraserView;
import app.main.overlay.sticker.StickerView;
import app.model.ColorItem;
import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import app.text.data.StickerData;
import app.text.data.StickerMatrix;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.DensityUtils;
import app.util.Dimens;
import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import collage.engine.core.grid.model.layout.ArrowGroup;
import collage.engine.core.grid.model.layout.CollageLayout;
import collage.engine.core.grid.model.layout.DoubleArrow;
import collage.engine.core.grid.model.shape.FrameShape;
import com.ads.sdk.nativead.loader.AdConfigProvider;
import com.flask.colorpicker.ColorPickerView;
import common.ads.AdDisplayHelper;
import app.core.widget.gesture.RotationDetector;
import editor.core.widget.color.OnColorChangedListener;
import editor.core.widget.text.TextStickerController;
import graphics.canvas.base.decorate.item.settings.DecorateSettings;
import lib.common.async.task.base.BackgroundTask;
import luxury.art.sticker.maker.whatsApp.R;
import photo.collage.base.core.model.palette.ColorPalette;
import photo.collage.base.core.model.style.FrameStyle;
import photo.collage.grid.core.data.item.CellItem;
import photo.collage.grid.core.data.layout.CellSpec;
import photo.collage.grid.core.data.layout.CollageLayoutFactory;
import photo.collage.grid.core.data.piece.CollageCell;
import photo.collage.grid.core.data.settings.CollageSettings;
import photo.editor.adapter.BottomMenuAdapter;
import app.effects.ui.ChildFragment;
import app.effects.ui.ShareTask;
import photo.editor.pattern.PatternPicker;
import photo.editor.tools.sticker.StickerController;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is registered as a MaterialSelectListener, so stickers picked in the shop panel
 * arrive in onMaterialSelected. It is also a View.OnClickListener, but its onClick does nothing.
 * Button presses reach public handlers that take a View: myClickHandler, onClickPent and
 * onEditStickerBtnClick.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements MaterialSelectListener, View.OnClickListener {

    /**
     * These are the delete and zoom icons handed to every StickerView. onMaterialSelected decodes
     * each one on the first sticker pick, and later stickers reuse the same bitmaps.
     */
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    /**
     * Holds the StickerView most recently made by stickerListener.addSticker. The same view also
     * becomes stickerView, the selected sticker.
     */
    public StickerView currentSticker;
    /**
     * The four slide animations stay null until LoadCollageTask.onPostExecute loads them. showPage
     * picks a pair by direction: bottomToTop in with topToBottom out when moving to a higher
     * child, and the opposite pair when moving to a lower one.
     */
    public Animation topToBottomInAnimation;
    public FrameLayout frameDecorate;

    public Animation bottomToTopInAnimation;
    /**
     * Holds one decoded photo per cell, in cell order. LoadCollageTask fills it and drops any
     * photo that failed to load. checkTouch, swapPieces and removePiece reorder or shrink it,
     * always in step with cellItems.
     */
    public Bitmap[] bitmaps;
    /**
     * Comes from the is_shape extra. showSinglePhotoControls opens the layout page for a shape
     * collage instead of the custom page.
     */
    public boolean isShape = false;
    /**
     * Size of menuButtons. highlightPatternButton assigns exactly eleven ratio buttons, indexes 0
     * to 10, so the value has to stay 11.
     */
    public int buttonCount = 11;
    public AppHelper activityHelper;
    /**
     * Acts as the cursor into penLayers. addPenView sets it to the list size and undo and redo
     * step it down and up. Because penLayersWithCurrent can push it past the size, each user
     * clamps it first.
     */
    public int shownPenLayers;
    /**
     * Every pen layer made so far, in drawing order. Undo only detaches a view from currentFrame
     * and keeps it in this list, so redo can attach the very same view again.
     */
    public ArrayList<CollageCellView> penLayers = new ArrayList<>();
    public CollageCellView touchCellView;

    public View penOpacityOkButton;
    public View topDivider;
    public LinearLayout zoomModeLayout;
    public LinearLayout eraserModeLayout;
    public LinearLayout redrawModeLayout;
    public RelativeLayout motionBlurLayout;
    public float dpSizeSmall;
    public float dpSizeLarge;
    public SeekBar rightSizeSeekbar;
    public Animation bottomToTopOutAnimation;
    public Animation topToBottomOutAnimation;
	
	public TextStickerController textStickerController;
    public StickerController stickLogic;
    public RotationDetector rotationDetector;
    public Activity hostActivity = this;
    /**
     * Set when a background picture arrives before collageView exists. The CollageView constructor
     * checks the flag, applies the picker's bitmap as a blurred background and clears it again.
     */
    public boolean collageNotReady = false;
    public RelativeLayout vImageRoot;
    public int versionSDK;
    /**
     * Default blur level for reloadBitmap. The blur bars hold four times the level because
     * SeekBarListener divides progress by 4. onActivityResult therefore sets progress 56 for the
     * default 14, which maps back to 14.
     */
    public int blurLevel = 14;

    public ImageView penPreview;
    public RelativeLayout stickerEraserLayout;
    public TextView penOpacityText;
    public View filterPrompt;
    public Bitmap scrapbookDeleteIcon = null;
    public Bitmap scrapbookZoomIcon = null;
    public PatternPicker patternPicker;

    public SeekBar cascadeBlurSeekBar;
    public Context context = this;

    /**
     * Chooses how a pen stroke starts. At 0, each touch down calls addPenView. Above 0, it calls
     * restorePenViews, which rebuilds penLayers through penLayersWithCurrent.
     */
    public int retrievedImagesCount = 0;

    public int newImagesCount;

    /**
     * Callback for the crop screen. On apply, the cropped region goes to the collage's selected
     * cell, and the fragment drops its source bitmap and is removed. On cancel, the fragment is
     * only removed.
     */
    public CropFragment.CropListener editListener = new CropFragment.CropListener() {

        @Override
        public void onApply(int blankHeight, int blankWidth, int index, int position) {
            // updateSelectedCell receives the four values in this order as its x, y, w and h. It
            // does nothing when collageView has no selected cell.
            collageView.updateSelectedCell(blankHeight, blankWidth, index, position);
            activeFragment.setSourceBitmap(null);
            FragmentTransaction fragmentTransaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(activeFragment);
            fragmentTransaction.commit();
        }

        @Override
        public void onCancel() {
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(activeFragment);
            transaction.commit();
        }


    };
    /**
     * The unlock question's answer: only the positive button unlocks the grid; negative and
     * neutral do nothing.
     */
    public DialogInterface.OnClickListener unlockListener = new ConfirmClickListener();
    /**
     * The crop fragment now shown, or null. showCropFragment finds it by the tag crop_fragment or
     * creates it, and onBackPressed cancels it while it is visible.
     */
    public CropFragment activeFragment;
    /**
     * Set from the is_scrap_book extra to choose free placement. It makes touches go to checkTouch
     * instead of selectAtPoint, gives each cell a frame and control icons, skips the grid's
     * handles and default spacing, and keeps the grid lock untouched on load.
     */
    public boolean isScrapbook = false;
    /**
     * The matrix that getTouchMatrix fills and returns. Every caller shares this one object, and
     * each call overwrites what the previous call put in it.
     */
    public Matrix transformMatrix = new Matrix();
    public int backgroundColor;
    /**
     * One listener shared by most seek bars, which tells them apart by view id. onCreate attaches
     * it to each bar it finds.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    public ImageButton eraserCutButton;
    public ImageButton redrawCutButton;
    public ImageButton zoomCutButton;
    /**
     * Aspect ratio picked by the ratio buttons and by screen mode. computeScale and fitContentRect
     * read the two values as ratioHeight / ratioWidth. For example, 16:9 gives 0.5625.
     */
    public float ratioWidth = 1.0f;
    public float ratioHeight = 1.0f;
    public SeekBar blurSeekBar;
    public SeekBar effectSeekBar;
    public LinearLayout patternContainer;
    public LinearLayout stickerOptionsLayout;
    public float borderScaleDefault = 1.0f;
    public boolean isLockedDefault = false;
    /**
     * True while filterPrompt is showing. onBackPressed and the hide_select_image_warning_filter
     * button test it and clear it.
     */
    public boolean filterPromptVisible = false;
    public  int stickerFragmentContainerId = R.id.sticker_grid_fragment_container;
    /**
     * True while the swap prompt is up. While it is set, selectAtPoint swaps the tapped cell with
     * the selected one instead of selecting it, and onBackPressed hides the prompt.
     */
    public boolean swapPromptVisible = false;
    public int menuBackgroundColor;
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    public Button flipVerticalButton;
    public Button screenModeButton;
    public Button contextDeleteButton;
    /**
     * Index in toolButtons of the highlighted tool, or -1 when none is highlighted. setActiveTool
     * resets this button before it highlights the next one.
     */
    public int activeButtonIndex = -1;
    /**
     * Holds the wherefrom extra. hideLayoutButtonIfNeeded hides the layout button when it equals
     * requestCode.
     */
    public int whereFrom = -1;
    /**
     * Time of the last blur rebuild, in ms. SeekBarListener skips rebuilds while less than
     * BLUR_TIME_GAP has passed since this value.
     */
    public long lastTime = 0;
    /**
     * Mirrors the eraser's history on the undo and redo buttons. openEraser disables both buttons
     * when the eraser opens, and these callbacks enable them once steps exist.
     */
    public EraserView.UndoRedoListener eraserHistoryListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoEnabled() {
            View undoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_undo);
            undoButton.setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            View undoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_undo);
            undoButton.setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            View redoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_redo);
            redoButton.setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            View redoButton = CollageArtActivity.this.findViewById(R.id.btn_eraser_redo);
            redoButton.setEnabled(false);
        }
    };
    /**
     * The selected sticker, or null. The eraser, opacity, blur, motion blur and focal zoom panels
     * all read or write it, so they assume a sticker is selected while they are open.
     */
    public StickerView stickerView;
    /**
     * Reacts to sticker selection changes and to duplication requests made from a StickerView.
     */
    public StickerView.StickerViewListener stickerListener = new StickerView.StickerViewListener() {
        @Override
        public void onStickerSelected(final StickerView stickerView) {
            // showPage(10) shows the default flipper child 9 and clears the tool highlight.
            // Resetting lastClickedId means the next toolbar press opens its page instead of
            // toggling back.
            CollageArtActivity.this.showPage(10);
            CollageArtActivity.this.lastClickedId = -1;
            CollageArtActivity.this.stickerView = stickerView;
            // The edit area opens on its options row, and the eraser, opacity, motion blur, blur
            // and focal zoom rows are hidden, so only the options row shows.
            CollageArtActivity.this.stickerEditContainer.setVisibility(View.VISIBLE);
            CollageArtActivity.this.stickerOptionsLayout.setVisibility(View.VISIBLE);
            CollageArtActivity.this.stickerEraserLayout.setVisibility(View.GONE);
            CollageArtActivity.this.stickerOpacityLayout.setVisibility(View.GONE);
            CollageArtActivity.this.stickerEditContainer.bringToFront();
            CollageArtActivity.this.motionBlurLayout.setVisibility(View.GONE);
            CollageArtActivity.this.blurLayout.setVisibility(View.GONE);
            CollageArtActivity.this.focalZoomLayout.setVisibility(View.GONE);
        }

        @Override
        public void onStickerDeselected(StickerView stickerView) {
            // Clearing stickerView here also ends the edit panels' target. Those panels read
            // stickerView directly.
            CollageArtActivity.this.stickerView = null;
            CollageArtActivity.this.stickerEditContainer.setVisibility(View.GONE);
        }

        // Makes a second StickerView from the given bitmap and matrix, with empty path strings,
        // and selects it.
        @Override
        public void addSticker(Bitmap sticker, Matrix matrix) {
            CollageArtActivity.this.currentSticker = new StickerView(CollageArtActivity.this.hostActivity, sticker, null, deleteIcon, zoomIcon, "", "");
            CollageArtActivity.this.currentSticker.setTextAndStickerSelectedListener(StickerController.createListener(CollageArtActivity.this.stickerContainer));
            CollageArtActivity.this.currentSticker.setStickerViewEditModeListener(CollageArtActivity.this.stickerListener);
            // postTranslate changes the caller's own matrix object, moving it 100 px to the right
            // before the new sticker takes it.
            matrix.postTranslate(100, 0);
            CollageArtActivity.this.currentSticker.setMatix(matrix);
            // selectSticker deselects the stickers already in the container and marks this one.
            // The new view is only then added on top of them.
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
            // Each down makes a new layer view. Every stroke therefore lives in its own view, and
            // one undo removes exactly one stroke.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (CollageArtActivity.this.retrievedImagesCount > 0) {
                    CollageArtActivity.this.restorePenViews();
                } else {
                    CollageArtActivity.this.addPenView();
                }
                CollageArtActivity.this.currentPenLayer.startStroke(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.currentPenLayer.continueStroke(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.currentPenLayer.endStroke(x, y);
            }
            // Returning true keeps this frame receiving the move and up events of the same
            // gesture.
            return true;
        }
    };
    public SeekBar roundSeekBar;
    public SeekBar blurSeek;
    public SeekBar eraserSizeBar;
    public SeekBar eraserHardnessBar;
    /**
     * Id of the toolbar button whose page was opened last, or -1. myClickHandler compares it with
     * the pressed id, and a repeated press returns to the default toolbar.
     */
    public int lastClickedId;


    /**
     * The eraser open over the selected sticker, or null. openEraser creates it and closeEraser
     * releases it and clears the field. The eraser bars and mode buttons do nothing to it while it
     * is null.
     */
    public EraserView eraserView;
    /**
     * Frame holding StickerViews and DecorateViews above the collage.
     * LoadCollageTask.onPostExecute finds it, or onRestoreInstanceState does when that runs first.
     * Nothing that walks it works before then.
     */
    public FrameLayout stickerContainer;


    public View penOpacityPanel;

    public TextView hardnessCountTextView;
    public TextView sizeCountTextView;
    /**
     * Circle that previews eraser size and hardness. It is shown only while an eraser bar is being
     * dragged.
     */
    public CircleSizePaint brushPreview;
    /**
     * The eleven ratio buttons, filled on the first highlightPatternButton call. Their order gives
     * the index that myClickHandler passes for each ratio.
     */
    public Button[] menuButtons;
    /**
     * Value of the wherefrom extra for which the layout button is hidden.
     */
    public static int requestCode =123;

    /**
     * Toolbar buttons by tool index 0 to 9, filled on the first setActiveTool call. The index
     * matches toolIconIds and toolIconSelectedIds.
     */
    public Button[] toolButtons;

    public ColorAdapter colorAdapter;
    /**
     * One entry per colour string in list_colors_pen, in resource order. The colour adapter's
     * position indexes this list.
     */
    public ArrayList<ColorItem> colorItems;
	
	public FragmentActivity activityRef = this;
    /**
     * Nine-patch shadow frame given to every cell in scrapbook mode. It is loaded before
     * collageView is built, because cells receive it as they are created.
     */
    public NinePatchDrawable frameDrawable;
    /**
     * Colour line for the grid border. Its choice goes to FrameStyle.lineColor through
     * ColorChangeListener.
     */
    public ColorListPicker colorListPicker;
    public Button screenModeToggle;
    /**
     * Adapter of layout thumbnails. A pick calls collageView.setCurrentIndex, and the thumbnail
     * row is replaced whenever the photo count changes.
     */
    public BottomMenuAdapter bottomMenu;
    /**
     * The one Paint used by every pen layer. addPenView sets it up, the colour list and picker
     * recolour it, and CollageCellView reads it through getPaint.
     */
    public Paint paint = new Paint();

    public Button lockButton;
    public Button swapButton;
    public Button centerButton;
    public Button cascadeButton;
    public Button moveButton;
    public Button rotateRightButton;
    public Button cropButton;
    public Button rotateLeftButton;
    public Button flipButton;
    public Button ratioButton;
    public Button shadowButton;
    public Button spacingButton;


    public String[] colorNames;

    /**
     * Bottom tool pages. Child 9 is the default toolbar, and children 0 to 8 belong to the tool
     * indexes used by showPage.
     */
    public ViewFlipper viewFlipper;
    public RelativeLayout focalZoomLayout;

    public LinearLayout blurLayout;
    public LinearLayout stickerOpacityLayout;


    public RecyclerView penColorList;
    public ImageButton eraserBackButton;

    /**
     * Cell menu. checkTouch and selectAtPoint show it when a cell is selected, and hideSelection
     * hides it.
     */
    public ViewGroup contextMenu;
    public TextView headerTextView;
    public SeekBar previewSeekBar;

    public SeekBar paddingSeekBar;
    public SeekBar sizeSeekBar;
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar distanceSeekBar;
    public SeekBar pitchSeekBar;
    public SeekBar scaleSeekBar;

    /**
     * Built only in LoadCollageTask.onPostExecute. Several callbacks that can fire earlier, such
     * as the seek bars, check it for null.
     */
    public CollageView collageView;
    /**
     * Display width. It is the side of the square the layout factory works in and the collage's
     * full width.
     */
    public int canvasWidth;
    public AlertDialog deleteDialog;
    public ChildFragment editorPanel;
    /**
     * One item per photo, kept in the same order as bitmaps by checkTouch, swapPieces and
     * removePiece. A crop bumps the version of its item.
     */
    public CellItem[] cellItems;

    public FrameLayout eraserContainer;
    public FrameLayout stickerEditContainer;
    public RecyclerView gridRecyclerView;

    public RecyclerView colorRecycler;

    /**
     * Plain toolbar icons by tool index. toolIconSelectedIds holds the highlighted counterparts
     * entry for entry, and index 9 is the same drawable in both arrays.
     */
    public static final int[] toolIconIds = {
    R.drawable.columns, R.drawable.like, R.drawable.background,
    R.drawable.customer, R.drawable.ratio, R.drawable.blur_white,
    R.drawable.cascade, R.drawable.square, R.drawable.pen, R.drawable.edit
    };

    public static final int[] toolIconSelectedIds = {
    R.drawable.columns_blue, R.drawable.like_blue, R.drawable.background_blue,
    R.drawable.customer_blue, R.drawable.ratio_blue, R.drawable.blur_blue,
    R.drawable.cascade_blue, R.drawable.square_blue, R.drawable.pen_blur, R.drawable.edit
    };

    /**
     * Comes from is_square_collage. A square collage starts with corner radius 0 on layout variant
     * 1, and showSinglePhotoControls gives it size 0 instead of 45.
     */
    public boolean squareCollage;
    /**
     * Static, so the lock is shared by every instance. onPause stores it as is_grid_locked2, and
     * LoadCollageTask reads it back for grid collages only.
     */
    public static boolean isGridLocked = false;

    public LinearLayout blurLayout2;

    /**
     * Negative button of the delete dialog. Choosing it changes nothing.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    /**
     * The three eraser mode rows set EraserView modes 2, 3 and 4. Each row marks its own button
     * selected and clears the other two, so exactly one stays selected. A mode only reaches an
     * eraser that is open.
     */
    public final void bindModeClickListeners() {
        eraserBackButton.setOnClickListener(v -> CollageArtActivity.this.onBackPressed());
        eraserModeLayout.setOnClickListener(v -> {
            EraserView eraserView = CollageArtActivity.this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            CollageArtActivity.this.eraserCutButton.setSelected(true);
            CollageArtActivity.this.redrawCutButton.setSelected(false);
            CollageArtActivity.this.zoomCutButton.setSelected(false);
        });
        redrawModeLayout.setOnClickListener(v -> {
            EraserView eraserView = CollageArtActivity.this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            CollageArtActivity.this.eraserCutButton.setSelected(false);
            CollageArtActivity.this.zoomCutButton.setSelected(false);
            CollageArtActivity.this.redrawCutButton.setSelected(true);
        });
        zoomModeLayout.setOnClickListener(v -> {
            CollageArtActivity.this.eraserCutButton.setSelected(false);
            CollageArtActivity.this.zoomCutButton.setSelected(true);
            CollageArtActivity.this.redrawCutButton.setSelected(false);
            EraserView eraserView = CollageArtActivity.this.eraserView;
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });
    }

    /**
     * Hooks the size and hardness bars to the open eraser. Size maps 0 to 100 onto 0 to a fifth of
     * the sticker's width. Hardness is passed as it stands. Both raw progress values are saved for
     * openEraser.
     */
    public final void bindEraserSeekBars() {
        eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    // Example: a sticker 500 px wide gives a maximum of 100, so progress 30 sets
                    // an eraser size of 30. The width / 5 is integer division, so 503 px also
                    // gives 100.
                    eraserView.setSizeEraser((int) CollageArtActivity.this.interpolate(progress, 0.0f, CollageArtActivity.this.stickerView.stickerBitmap.getWidth() / 5));
                    CollageArtActivity.this.sizeCountTextView.setText(progress + "");
                    CollageArtActivity.this.brushPreview.setSize(progress);
                    // The raw progress is saved, not the pixel size. openEraser can then restore
                    // the bar and recompute the size for another sticker's width.
                    AppHelper.saveIntPreference(CollageArtActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview appears only while an eraser is open. It starts from the eraser's
                // current values, not from the bar.
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    CollageArtActivity.this.brushPreview.setShow(true);
                    CollageArtActivity.this.brushPreview.setHardness(CollageArtActivity.this.eraserView.getHardness());
                    CollageArtActivity.this.brushPreview.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hidden on release whether or not it was shown.
                CollageArtActivity.this.brushPreview.setShow(false);
            }
        });
        eraserHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EraserView eraserView = CollageArtActivity.this.eraserView;
                if (eraserView != null) {
                    // Hardness takes the progress unchanged, so the bar's range is the hardness
                    // range.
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
     * Colour list panel that takes the pattern list's place. hideColorContainer makes it invisible
     * and shows patternContainer again.
     */
    public LinearLayout colorContainer;
    /**
     * The red_main colour, used as the highlight colour by the picker and the layout menu.
     */
    public int accentColor;
    /**
     * Colour of new pen strokes. The colour list and the picker dialog set it, and each new layer
     * applies it to the shared paint.
     */
    public int penColor;
    /**
     * The full-size FrameLayout created over collageView in LoadCollageTask.onPostExecute. It
     * holds the pen layers and gets drawTouchListener while the pen tool is active, so code that
     * touches it must run after that point.
     */
    public FrameLayout currentFrame;
    /**
     * Pen opacity in percent, 0 to 100, starting at 100. Each new layer reads it when the layer is
     * added.
     */
    public SeekBar penOpacitySeekBar;
    /**
     * Set to the display density in onCreate. The border width and the sticker handle scale are
     * multiplied or divided by it, and both uses fall back to 1 when it is not positive.
     */
    public float borderScale = 1.0f;
    /**
     * Count of undos not yet redone. Redo only acts while it is above zero, and each undo raises
     * it by one.
     */
    public int undonePenLayers = 0;

    /**
     * Builds the background picker. The colour list gets a horizontal layout manager if it has
     * none yet. The picker reports picks to ImageSelectionListener, which forwards them to
     * collageView. onCreate calls this, and so does a returning picture pick when the picker is
     * missing.
     */
    public void initPatternPicker() {
        if (colorRecycler == null) {
            colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            colorRecycler.setLayoutManager(linearLayoutManager);
        }
        patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
        patternPicker = new PatternPicker(this, new ImageSelectionListener(), patternContainer, colorContainer, colorRecycler, getResources().getColor(R.color.main_bottom_menu_background), accentColor);
        patternPicker.initialize(this, getResources().getColor(R.color.main_bottom_menu_background), accentColor);
    }

    /**
     * Adds a picked sticker. Type 0 loads from assets and type 2 from a file, and any other type
     * returns at once. A failed decode shows an error toast. Otherwise the new view is wired like
     * stickers from addSticker, added, then fitted and selected.
     */
    @Override
    public void onMaterialSelected(BrushItem brushItem, int position) {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_zoom);
        }
        StickerView stickerView;
        if (brushItem.getType() == 0) {
            Bitmap bitmap = BitmapUtils.decodeAsset(this, brushItem.getPath(), -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            } else {
                stickerView = new StickerView(
                        hostActivity, bitmap, null, deleteIcon, zoomIcon, brushItem.getPath(), null);
            }
        } else if (brushItem.getType() == 2) {
            Bitmap bitmap = BitmapUtils.loadFile(brushItem.getPath(), -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            } else {
                stickerView = new StickerView(
                        hostActivity, bitmap, null, deleteIcon, zoomIcon, brushItem.getPath(), brushItem.getPath());
            }
        } else {
            return;
        }

        // The sticker gets the same two listeners as those made by stickerListener.addSticker,
        // before it joins the container.
        stickerView.setTextAndStickerSelectedListener(StickerController.createListener(stickerContainer));
        stickerView.setStickerViewEditModeListener(stickerListener);
        stickerContainer.addView(stickerView);
        // fitSticker runs after addView, so the new view exists as a child when selectSticker
        // marks it selected.
        fitSticker(stickerView);
    }

    /**
     * Picking the same material again adds nothing.
     */
    @Override
    public void onMaterialReselected(BrushItem brushItem, int position) {
    }

    /**
     * Puts the next removed pen layer back into the frame.
     */
    public final void redoPenStroke() {
        // Restores the view at index shownPenLayers and advances the cursor, reversing the last undo.
        // Continuing the example, redo adds index 2 back, sets shownPenLayers to 3 and undonePenLayers to 0.
        // undonePenLayers is decremented even when the cursor is already at the end of the list and
        // nothing is added.
        if (this.undonePenLayers > 0) {
            // A negative cursor is raised to 0 so the index read below starts at the first layer.
            if (this.shownPenLayers < 0) {
                this.shownPenLayers = 0;
            }
            if (this.shownPenLayers < this.penLayers.size()) {
                this.currentFrame.addView(this.penLayers.get(this.shownPenLayers));
                this.currentFrame.invalidate();
                this.shownPenLayers++;
            }
            this.undonePenLayers--;
        }
    }

    /**
     * Locked shows the locked icon and hides the fit button with GONE (8). Unlocked shows the
     * unlock icon and makes fit VISIBLE (0).
     */
    public void showGridLockState() {
        if (isGridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(8);
            return;
        }
        lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
        findViewById(R.id.button_collage_context_fit).setVisibility(0);
    }

    /**
     * Used for scrapbooks. Every grid-only context button and the lock button are set GONE (8).
     */
    public final void hideContextButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(8);
        findViewById(R.id.button_collage_custom).setVisibility(8);
        findViewById(R.id.button_collage_context_swap).setVisibility(8);
        findViewById(R.id.button_collage_context_fit).setVisibility(8);
        findViewById(R.id.button_collage_context_center).setVisibility(8);
        findViewById(R.id.button_collage_context_delete).setVisibility(8);
        lockButton.setVisibility(8);
    }

    /**
     * Sets up the tools for a one-photo collage. Corner and spacing bars are hidden, blur, cascade
     * and screen mode are shown, and the border button is shown outside scrapbooks. It then zooms
     * the layout, rebuilds the blurred background and opens a tool page.
     */
    public final void showSinglePhotoControls() {
        findViewById(R.id.seekbar_corner_container).setVisibility(8);
        findViewById(R.id.seekbar_space_container).setVisibility(8);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!this.isScrapbook) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!this.isScrapbook) {
            int rotation;
            // The value goes to applyZoom as a size, not an angle. With zoomOut false the ratio is
            // 1 - size/200, so 45 shrinks the layout to 0.775 and 0 keeps it at 1.0. The same
            // value is put on the size bar.
            if (!squareCollage) {
                rotation = 45;
            } else {
                rotation = 0;
            }
            CollageView collage = this.collageView;
            CollageView.applyZoomTo(collage, 0, collage.animMatrix, rotation, false);
            if (this.sizeSeekBar != null) {
                this.sizeSeekBar.setProgress(rotation);
            }
        }
        // The background is rebuilt at blurLevel without cascade, from the picked picture or else
        // the first photo.
        this.collageView.reloadBitmap(this.blurLevel, false);
        // A shape collage opens the layout page 0 and a plain single photo opens the custom page
        // 3. A scrapbook opens neither.
        if (this.isShape) {
            showPage(0);
        } else {
            if (!this.isScrapbook) {
                showPage(3);
            }
        }
        // Guards the division below. A non-positive scale falls back to 1.
        if (this.borderScale <= 0.0f) {
            this.borderScale = 1.0f;
        }
        // Sticker handles shrink as density grows. For example, density 3 gives a handle scale of
        // 3, and density 1.5 gives 6.
        DecorateSettings.handleScale = 9.0f / this.borderScale;
    }

    /**
     * Calls refresh on every StickerView in the container and skips other children. closeEraser
     * runs it after the eraser is released.
     */
    public final void refreshStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).refresh();
            }
        }
    }

    /**
     * Shows the color picker dialog; the chosen color is applied to the paint and the preview.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
        builder.setTitle("Choose color");
        // -1 is 0xFFFFFFFF, opaque white, as the picker's starting colour.
        builder.initialColor(-1);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        // The live color callback is left empty. Only OK applies a color, which is stored in
        // penColor and used for the paint and the preview tint.
        builder.setOnColorSelectedListener(color -> {
        });
        builder.setPositiveButton("OK", (dialogInterface, selectedColor, allColors) -> {
            penColor = selectedColor;
            paint.setColor(selectedColor);
            penPreview.setColorFilter(selectedColor);
            stickerContainer.requestLayout();
        });
        builder.setNegativeButton("Cancel", (dialogInterface, which) -> {
        });
        builder.build().show();
    }

    /**
     * Removes the last added pen layer from the frame.
     */
    public final void undoPenStroke() {
        // shownPenLayers is the count of pen layers from penLayers now in the frame, and the index of
        // the next one to remove or restore. It is clamped to the list size first, so the
        // decrement always points at an existing entry. For example, with 3 views and shownPenLayers 3,
        // undo removes index 2, leaves shownPenLayers at 2 and raises undonePenLayers to 1.
        if (this.shownPenLayers > this.penLayers.size()) {
            this.shownPenLayers = this.penLayers.size();
        }
        if (this.shownPenLayers > 0) {
            this.shownPenLayers--;
            // The view is only detached from the frame. It stays in penLayers, so redo re-attaches
            // the same object.
            this.currentFrame.removeView(penLayers.get(this.shownPenLayers));
            this.currentFrame.invalidate();
            this.undonePenLayers++;
        }
    }

    /**
     * Maps a progress value of 0..100 onto the range from minValue to maxValue.
     */
    public float interpolate(int progress, float minValue, float maxValue) {
        // Example: progress 25 with a range of 0 to 200 gives 50. Progress above 100 extends past
        // maxValue in the same proportion.
        return (((float) progress) * (maxValue - minValue)) / 100.0f + minValue;
    }

    /**
     * Returns the number of photos passed in the extras, or 1 when there are none.
     */
    public int countPhotos(Bundle extras) {
        // Only the photo_id_list length is counted, so a single selected_image_path gives the
        // default of 1. onCreate uses the result minus one as an index into
        // CollageLayoutFactory.layoutModes.
        long[] photoIds = extras.getLongArray("photo_id_list");
        if (photoIds == null) {
            return 1;
        }
        return photoIds.length;
    }

    /**
     * Position 10, the default toolbar, always stores -1, so no button counts as last pressed. Any
     * other position stores the given button id.
     */
    public void selectMode(int position, int buttonType) {
        if (position == 10) {
            buttonType = -1;
        }
        this.lastClickedId = buttonType;
        showPage(position);
    }

    /**
     * Shows the crop screen for a cell's bitmap. The fragment is created once under the tag
     * crop_fragment with the launch extras as arguments. Later calls reuse it with the new bitmap.
     * Either way editListener receives the result.
     */
    public void showCropFragment(Bitmap sourceBitmap) {
        FrameLayout container = (FrameLayout) findViewById(R.id.crop_fragment_container);
        // The container is raised first, so the crop screen sits above the collage and its
        // overlays.
        container.bringToFront();
        activeFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (activeFragment == null) {
            activeFragment = new CropFragment();
            activeFragment.setListener(this.editListener);
            activeFragment.setSourceBitmap(sourceBitmap);
            activeFragment.setArguments(getIntent().getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.crop_fragment_container, this.activeFragment, "crop_fragment");
            fragmentTransaction.commit();
            return;
        }
        // An existing fragment under the tag is reused, with the new bitmap and listener, instead
        // of adding a second one.
        activeFragment.setListener(this.editListener);
        activeFragment.setSourceBitmap(sourceBitmap);
    }

    /**
     * Closes the sticker eraser. With applyChanges, the sticker takes the eraser's bitmap and
     * applyTransform is called with all zero arguments. In both cases the sticker takes the
     * eraser's alpha, the eraser view is released and removed, and the options row returns. The
     * early return lets myClickHandler call this on every press.
     */
    public final void closeEraser(boolean applyChanges) {
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setBitmapSticker(this.eraserView.getSourceBitmap());
            stickerView.applyTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.release();
        refreshStickers();
        // The sticker takes the eraser's alpha even when changes are discarded.
        stickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        eraserContainer.removeView(this.eraserView);
        eraserContainer.setVisibility(View.GONE);
        // With the field cleared, a second closeEraser call returns at once, and the eraser bars
        // and mode rows leave the next eraser alone until openEraser runs.
        eraserView = null;
        stickerEraserLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Centers the sticker on the screen at 40% of its fitted size and selects it.
     */
    public final void fitSticker(StickerView sticker) {
        // Places a new sticker. The fit matrix for the screen's width and height comes first, and
        // then a 0.4 scale is applied about the fitted centre, so the sticker appears centred at
        // 40% of the fitted size and is selected.
        Matrix m = BitmapMatrixUtils.getFitMatrix(
                sticker.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The bitmap's centre is mapped through the fit matrix, so the scale pivots on the point
        // where the fit put the sticker's middle and the sticker stays centred.
        float[] center = new float[]{((float) sticker.getSavedStickerBitmap().getWidth()) / 2.0f, ((float) sticker.getSavedStickerBitmap().getHeight()) / 2.0f};
        m.mapPoints(center);
        m.postScale(0.4f, 0.4f, center[0], center[1]);
        sticker.setMatix(m);
        selectSticker(sticker);
    }

    /**
     * Deselects every sticker in the container and selects the given one.
     */
    public void selectSticker(StickerView sticker) {
        // Text views and other children are skipped, so only StickerViews lose their selection.
        if (!(stickerContainer == null || stickerContainer.getChildCount() <= 0)) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View childAt = stickerContainer.getChildAt(i);
                if (!(childAt == null || !(childAt instanceof StickerView))) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
        sticker.setViewSelected(true);
    }

    /**
     * Highlights ratio button id, 0 to 10, in red and resets the rest. The buttons are looked up
     * once, on the first call.
     */
    public final void highlightPatternButton(int id) {
        int j;
        if (menuButtons == null) {
            menuButtons = new Button[buttonCount];
            menuButtons[0] = (Button) findViewById(R.id.button11);
            menuButtons[1] = (Button) findViewById(R.id.button21);
            menuButtons[2] = (Button) findViewById(R.id.button12);
            menuButtons[3] = (Button) findViewById(R.id.button32);
            menuButtons[4] = (Button) findViewById(R.id.button23);
            menuButtons[5] = (Button) findViewById(R.id.button43);
            menuButtons[6] = (Button) findViewById(R.id.button34);
            menuButtons[7] = (Button) findViewById(R.id.button45);
            menuButtons[8] = (Button) findViewById(R.id.button57);
            menuButtons[9] = (Button) findViewById(R.id.button169);
            menuButtons[10] = (Button) findViewById(R.id.button916);
        }
        // Every button returns to the title colour before the chosen one turns red, so at most one
        // stays highlighted.
        for (j = 0; j < buttonCount; j++) {
            menuButtons[j].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        menuButtons[id].setTextColor(ContextCompat.getColor(this, R.color.red_main));
    }

    /**
     * Switches the bottom view flipper to the page of the given tool.
     */
    public void showPage(int id) {
        // Switches the bottom ViewFlipper to the page for a tool, sliding with the pair of
        // animations that matches the direction of travel. It returns without work when the target
        // is already shown. Nothing happens while the flipper is null.
        if (viewFlipper != null) {
            // setActiveTool(0) first resets the old highlight and marks the layout button. Every
            // case except 0 then moves the highlight to its own tool, and 10 clears it.
            setActiveTool(0);
            int displayedChild = viewFlipper.getDisplayedChild();
            // Tool panels and selections are cleared on every switch, except while the sticker
            // page, child 1, is showing, so a sticker picked there keeps its selection.
            if (displayedChild != 1) {
                hideToolPanels();
            }
            switch (id) {
                case 0:
                    if (displayedChild == 0) {
                        return;
                    }
                    viewFlipper.setInAnimation(topToBottomInAnimation);
                    viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    viewFlipper.setDisplayedChild(0);
                    return;
                case 1:
                    setActiveTool(1);
                    if (displayedChild == 1) {
                        return;
                    }
                    // Moving to a higher child uses bottomToTopIn in and topToBottomOut out. Moving to a lower
                    // child uses topToBottomIn and bottomToTopOut. The later cases follow the same rule.
                    if (displayedChild == 0) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(1);
                    return;
                case 2:
                    setActiveTool(2);
                    if (displayedChild == 2) {
                        return;
                    }
                    if (displayedChild == 0 || displayedChild == 1) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(2);
                    return;
                case 3:
                    setActiveTool(3);
                    if (displayedChild == 3) {
                        return;
                    }
                    // Page 3 tests only for child 10. From any other child, including 4 to 9, it
                    // slides in as if moving up.
                    if (displayedChild == 10) {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(3);
                    return;
                case 4:
                    setActiveTool(4);
                    if (displayedChild == 4) {
                        return;
                    }
                    if (displayedChild < 4) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(4);
                    return;
                case 5:
                    setActiveTool(5);
                    if (displayedChild == 5) {
                        return;
                    }
                    if (displayedChild < 5) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(5);
                    return;
                case 6:
                    setActiveTool(6);
                    if (displayedChild == 6) {
                        return;
                    }
                    if (displayedChild < 6) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(6);
                    return;
                case 7:
                    setActiveTool(7);
                    if (displayedChild == 7) {
                        return;
                    }
                    if (displayedChild < 7) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(7);
                    return;
                case 8:
                    setActiveTool(8);
                    if (displayedChild == 8) {
                        return;
                    }
                    if (displayedChild < 8) {
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(topToBottomInAnimation);
                        viewFlipper.setOutAnimation(bottomToTopOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(8);
                    return;
                default:
                    // 10 stands for the default toolbar, which is flipper child 9. Any other id
                    // changes only the highlight and leaves the flipper as it is.
                    if (id == 10) {
                        setActiveTool(-1);
                        if (displayedChild == 10) {
                            return;
                        }
                        viewFlipper.setInAnimation(bottomToTopInAnimation);
                        viewFlipper.setOutAnimation(topToBottomOutAnimation);
                        viewFlipper.setDisplayedChild(9);
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Resets each decorate view to its initial matrix and then applies the given matrix on top.
     */
    public void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null) {
            if (stickerContainer.getChildCount() > 0) {
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    if (stickerContainer.getChildAt(i) instanceof DecorateView) {
                        DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                        StickerData data = decorateView.getData();
                        StickerMatrix initialMatrix = data.getInitialMatrix();
                        if (initialMatrix != null) {
                            // The initial matrix is set first. Then the view gets its base matrix
                            // followed by the given one. Views whose data has no initial matrix
                            // are left as they are.
                            decorateView.setMatrix(initialMatrix);
                            StickerMatrix matrixCopy = new StickerMatrix(data.getBaseMatrix());
                            matrixCopy.postConcat(matrix);
                            decorateView.setMatrix(matrixCopy);
                            decorateView.postInvalidate();
                        }
                    }
                }
            }
        }
    }
    /**
     * The layer that receives the current stroke. addPenView or restorePenViews replaces it on
     * every touch down.
     */
    public CollageCellView currentPenLayer;
    /**
     * Sticker shop panel, added once under the tag ShopFragmentTab. onActivityResult reloads or
     * extends it when the shop screen returns.
     */
    public ShareTask shopFragment;
    public Button deleteSingleButton;
    public int screenHeight;
    public Button canvasChanger;
    public View bottomBar1;
    public SeekBar seekBar;
    /**
     * Set once a save starts. onBackPressed then finishes without asking to discard.
     */
    public boolean isSaved = false;

    /**
     * Highlights tool position, or none for -1, and updates the lock icon. It also gives the pen
     * frame its touch listener only for the pen tool. The ten toolbar buttons are looked up on the
     * first call. currentFrame must already exist, so this only works after
     * LoadCollageTask.onPostExecute.
     */
    public final void setActiveTool(int position) {
        if (toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = (Button) findViewById(R.id.button_collage_layout);
            toolButtons[1] = (Button) findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = (Button) findViewById(R.id.button_collage_background);
            toolButtons[3] = (Button) findViewById(R.id.button_collage_custom);
            toolButtons[4] = (Button) findViewById(R.id.button_collage_ratio);
            toolButtons[5] = (Button) findViewById(R.id.button_collage_blur);
            toolButtons[6] = (Button) findViewById(R.id.button_collage_cascade);
            toolButtons[7] = (Button) findViewById(R.id.button_collage_border);
            toolButtons[8] = (Button) findViewById(R.id.button_mirror_pen);
            toolButtons[9] = (Button) findViewById(R.id.button_mirror_text);
        }
        // The previously highlighted button returns to its plain icon and title colour. -1 means
        // nothing was highlighted.
        if (activeButtonIndex >= 0) {
            toolButtons[activeButtonIndex].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,
                    toolIconIds[activeButtonIndex]), null, null);
            toolButtons[activeButtonIndex].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        // the text tool (9) is never shown as selected
        if (position >= 0 && position != 9) {
            toolButtons[position].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,
                    toolIconSelectedIds[position]), null, null);
            toolButtons[position].setTextColor(ContextCompat.getColor(this, R.color.red_main));

        }
        // The index is stored even for 9, which was not highlighted, so the next call resets
        // button 9 to its plain icon.
        activeButtonIndex = position;
        int lockIcon;
        // The lock icon follows the static isGridLocked on every tool change.
        if (isGridLocked) {
            lockIcon = R.drawable.ic_locked;
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, lockIcon, 0, 0);
        } else {
            lockIcon = R.drawable.ic_unlock;
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, lockIcon, 0, 0);
        }
        // the pen tool (8) draws on the frame
        if (position == 8) {
            currentFrame.setOnTouchListener(drawTouchListener);
            Log.e("pentouch", "pentouch");

        } else {
            // With the listener removed, touches on the frame are no longer handled here.
            currentFrame.setOnTouchListener(null);
            Log.e("pentouch", "null");

        }
    }

    // Shows the message for a limit code returned by the collage view.
    public void showLimitToast(int toastType) {

        String limitMessage = null;
        // Codes 1 and 2 are the zoom limits, and 3 to 6 the left, right, top and bottom move
        // limits. Any other code, such as -1 for no selection, shows nothing.
        if (toastType == 1) {
            limitMessage = getString(R.string.collage_lib_maximum_zoom);
        } else if (toastType == 2) {
            limitMessage = getString(R.string.collage_lib_minimum_zoom);
        } else if (toastType == 6) {
            limitMessage = getString(R.string.collage_lib_max_bottom);
        } else if (toastType == 5) {
            limitMessage = getString(R.string.collage_lib_max_top);
        } else if (toastType == 4) {
            limitMessage = getString(R.string.collage_lib_max_right);
        } else if (toastType == 3) {
            limitMessage = getString(R.string.collage_lib_max_left);
        }
        if (limitMessage != null) {
            Toast msg = Toast.makeText(context, limitMessage, Toast.LENGTH_SHORT);
            // The toast is centred, with half of its default offsets.
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        }
    }

    /**
     * Adds the sticker shop fragment once. After recreation the fragment manager already holds it
     * under the tag, and it is reused from there.
     */
    public void loadShopFragment() {
        if (shopFragment == null) {
            shopFragment = (ShareTask) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = ShareTask.newInstance(getIntent().getExtras(), true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
                transaction.commit();
            }
        }
    }

    /**
     * finish runs only inside the callback given to AdDisplayHelper.runWithAd, after the
     * discard is confirmed.
     */
    public final void confirmDiscard() {
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true,
                true, (dialogInterface, i) -> AdDisplayHelper.runWithAd(this, () -> finish()));
    }

    /** Closes the sticker and text selections, and with them their edit panels. */
    public void hideToolPanels() {
        // Does nothing until stickerContainer has been found.
        if (stickerContainer != null) {
            TextStickerController.clearSelection(stickerContainer);
        }
    }

    /** The cell menu's buttons act through myClickHandler, as the toolbar's do. */
    public void bindContextButtons() {
        ViewGroup menu = findViewById(R.id.collage_context_menu);
        // Every direct child of the menu gets the handler, whatever its type.
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setOnClickListener(this::myClickHandler);
        }
    }

    /**
     * selectMode(10, -1) clears lastClickedId and switches to child 9. The two calls after it set
     * child 9 directly and clear the highlight again.
     */
    public void showDefaultToolbar() {
        selectMode(10, -1);
        viewFlipper.setDisplayedChild(9);
        setActiveTool(-1);
    }

    /**
     * Handles toolbar, ratio, context menu and prompt buttons. The first chain opens a tool page,
     * or returns to the default toolbar on a repeated press, and handles the actions tied to those
     * buttons. The second chain, run on every press, performs cell operations and toggles. Memory
     * is freed at the end either way.
     */
    public void myClickHandler(View view) {
        // Any open eraser closes without keeping its strokes, and the selected sticker is
        // deselected, before the button acts.
        closeEraser(false);
        StickerView selectedSticker = stickerView;
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        int id = view.getId();
        // Pressing the button whose page is open goes back to the default toolbar instead of
        // reopening it.
        if (lastClickedId == id) {
            selectMode(10, id);
        } else {
            if (id == R.id.button_collage_layout) {
                selectMode(0, id);

            } else if (id == R.id.button_collage_ratio) {
                selectMode(4, id);
            } else if (id == R.id.button_collage_blur) {
                // Blur rebuilds the plain blurred background. startDelayedUpdate then plays
                // AnimationRunnable's short zoom bounce after 150 ms.
                collageView.reloadBitmap(blurLevel, false);
                selectMode(5, id);
                collageView.startDelayedUpdate();
            } else if (id == R.id.button_collage_cascade) {
                // Cascade rebuilds the same blur in background mode 2, which onDraw paints as
                // nested copies.
                collageView.reloadBitmap(blurLevel, true);
                selectMode(6, id);
            } else if (id == R.id.button_collage_background) {
                selectMode(2, id);
            } else if (id == R.id.button_collage_custom) {
                selectMode(3, id);
            } else if (id == R.id.button_collage_border) {
                selectMode(7, id);
            } else if (id == R.id.button_collage_context_swap) {
                // With exactly two cells on the selected page, cells 0 and 1 swap at once.
                // Otherwise the swap prompt appears, and hide_select_image_warning hides it
                // again.
                if (collageView.cellList.get(collageView.selectedPage).cells.length == 2) {
                    CollageView.swapCells(collageView, 0, 1);
                } else {
                    swapPrompt.setVisibility(View.VISIBLE);
                    swapPromptVisible = true;
                }
            } else if (id == R.id.button_collage_context_delete) {
                // The delete button stays selected until ClearCanvasClickListener clears it after
                // a confirmed delete.
                contextDeleteButton.setSelected(true);
                confirmDeleteImage();
            } else if (id == R.id.button_collage_context_crop) {
                // Needs an active cell (selectedCell >= 0). The bitmap is read from page 0.
                if (collageView != null && collageView.selectedCell >= 0) {
                    showCropFragment(collageView.cellList.get(0).cells[collageView.selectedCell].getBitmap());
                }
            } else if (id == R.id.button_save_collage_image) {
                // isSaved is set before the LoadTask starts with argument 3.
                isSaved = true;
                // Panels close and the toolbar returns to default before the save starts. LoadTask
                // action 3 opens the share screen once the file is written.
                hideToolPanels();
                selectMode(10, id);
                LoadTask task = new LoadTask(null);
                task.execute(new Object[]{Integer.valueOf(3)});
            } else if (id == R.id.button_cancel_collage_image) {
                confirmDiscard();
            } else if (id == R.id.button11) {
                // Each ratio button sets ratioWidth:ratioHeight before applyRatio, then highlights
                // its pattern index 0 to 10 in button order. For example, button169 gives 16:9 and
                // index 9.
                ratioWidth = 1.0f;
                ratioHeight = 1.0f;
                // applyRatio rebuilds every cell for the new ratio inside canvasWidth by
                // screenHeight. computeScale limits tall ratios outside scrapbooks.
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(0);
            } else if (id == R.id.button21) {
                ratioWidth = 2.0f;
                ratioHeight = 1.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(1);
            } else if (id == R.id.button12) {
                ratioWidth = 1.0f;
                ratioHeight = 2.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(2);
            } else if (id == R.id.button32) {
                ratioWidth = 3.0f;
                ratioHeight = 2.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(3);
            } else if (id == R.id.button23) {
                ratioWidth = 2.0f;
                ratioHeight = 3.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(4);
            } else if (id == R.id.button43) {
                ratioWidth = 4.0f;
                ratioHeight = 3.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(5);
            } else if (id == R.id.button34) {
                ratioWidth = 3.0f;
                ratioHeight = 4.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(6);
            } else if (id == R.id.button45) {
                ratioWidth = 4.0f;
                ratioHeight = 5.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(7);
            } else if (id == R.id.button57) {
                ratioWidth = 5.0f;
                ratioHeight = 7.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(8);
            } else if (id == R.id.button169) {
                ratioWidth = 16.0f;
                ratioHeight = 9.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(9);
            } else if (id == R.id.button916) {
                ratioWidth = 9.0f;
                ratioHeight = 16.0f;
                CollageView.applyRatio(collageView, canvasWidth, screenHeight);
                highlightPatternButton(10);
            } else if (id == R.id.hide_select_image_warning) {
                swapPrompt.setVisibility(View.INVISIBLE);
                swapPromptVisible = false;
            } else if (id == R.id.hide_select_image_warning_filter) {
                filterPrompt.setVisibility(View.INVISIBLE);
                filterPromptVisible = false;
            } else if (id == R.id.hide_color_container) {
                hideColorContainer();
            } else if (id == R.id.btn_sticker_shop) {
                // The shop opens only with a connection and loaded shop data. Otherwise the same
                // connection error toast appears. The shop returns with request code 2311.
                if (BitmapUtils2.isConnected(this)) {
                    if (AppConfig.shopData != null && AppConfig.shopData.getItems() != null) {
                        Intent intent = new Intent(CollageArtActivity.this, ShopActivity.class);
                        intent.putExtra("is_frame_shop", false);
                        intent.putExtra("request", 2311);
                        startActivityForResult(intent, 2311);
                    } else {
                        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.button_mirror_text) {
                // One TextStickerController is created and reused. showDefaultToolbar clears the highlight,
                // and then 9 is recorded as the active tool without a highlight.
                if (textStickerController == null) {
                    textStickerController = new TextStickerController();
                }
                // The controller opens its editor in textFragmentContainerId over
                // stickerContainer.
                textStickerController.open(activityRef, stickerContainer, textFragmentContainerId);
                showDefaultToolbar();
                setActiveTool(9);
            } else if (id == R.id.button_mirror_pen) {

                // The pen page, flipper child 8, also attaches drawTouchListener to the frame
                // through setActiveTool(8).
                selectMode(8, id);
            } else if (id == R.id.button_mirror_sticker) {
                selectMode(1, id);
            }
        }
        // This chain sits outside the lastClickedId test, so these buttons act on every press.
        // Each id maps to an applyCellOperation code from 0 to 13 that picks the transform for the
        // selected cell. Without a selection the code comes back as -1.
        if (id == R.id.button_collage_context_fit) {
            CollageView.applyCellOperation(collageView, 0);
        } else if (id == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            CollageView.applyCellOperation(collageView, 1);
        } else if (id == R.id.button_collage_context_rotate_left) {
            CollageView.applyCellOperation(collageView, 3);
        } else if (id == R.id.button_collage_context_rotate_right) {
            CollageView.applyCellOperation(collageView, 2);

        } else if (id == R.id.button_collage_context_flip_horizontal) {
            CollageView.applyCellOperation(collageView, 4);

        } else if (id == R.id.button_collage_context_flip_vertical) {
            CollageView.applyCellOperation(collageView, 5);

        } else if (id == R.id.button_collage_context_rotate_negative) {
            CollageView.applyCellOperation(collageView, 6);

        } else if (id == R.id.button_collage_context_rotate_positive) {
            CollageView.applyCellOperation(collageView, 7);

        } else if (id == R.id.button_collage_context_zoom_in) {
            // Zoom and move return a limit code, and showLimitToast turns it into a message.
            int result = CollageView.applyCellOperation(collageView, 8);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_zoom_out) {
            int result = CollageView.applyCellOperation(collageView, 9);
            showLimitToast(result);
        } else if (id == R.id.button_collage_move) {

            // The move pad toggles between shown and gone. The button icon shows which state is
            // active.
            int visibility = findViewById(R.id.layout_move).getVisibility();
            if (visibility == View.VISIBLE) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                this.moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_unpress, 0, 0);

            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                this.moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);

            }
        } else if (id == R.id.button_collage_context_move_left) {
            int result = CollageView.applyCellOperation(collageView, 10);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_move_right) {
            int result = CollageView.applyCellOperation(collageView, 11);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_move_up) {
            int result = CollageView.applyCellOperation(collageView, 12);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_move_down) {
            int result = CollageView.applyCellOperation(collageView, 13);
            showLimitToast(result);
        } else if (id == R.id.button_collage_grid_lock) {
            // Unlocking asks first, and Ok and cancel both go to unlockListener. Locking happens at
            // once without a dialog.
            if (isGridLocked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.collage_lib_unlock_message);
                builder.setPositiveButton("Ok", unlockListener);
                builder.setNegativeButton("cancel", unlockListener);
                builder.show();
            } else {
                // Locking needs no confirmation.
                toggleGridLock();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            // The picture chooser returns with request code 244. prepare is called on the picker
            // before the chooser opens.
            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction("android.intent.action.GET_CONTENT");
            patternPicker.prepare();
            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 244);
        } else if (id == R.id.button_collage_screen_mode) {
            // The label follows the mode just entered. Mode 0 shows the instagram label, mode 1
            // the original label with ratio button 0 highlighted, and mode 2 the square label.
            collageView.cycleLayout();
            if (screenModeToggle == null) {
                screenModeToggle = (Button) findViewById(R.id.button_collage_screen_mode);
            }
            if (collageView.screenMode == 0) {
                screenModeToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                screenModeToggle.setText(R.string.instagram);
            } else if (collageView.screenMode == 1) {
                screenModeToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                screenModeToggle.setText(R.string.hdr_fx_original);
                highlightPatternButton(0);
            } else {
                screenModeToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                screenModeToggle.setText(R.string.square);
            }
            screenModeToggle.setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }

        // Runs after every click, whichever branch handled it.
        EventLogger.flush();
        BitmapUtils.freeMemory(context);

    }

    /**
     * Copies the first shownPenLayers pen layers, appends currentPenLayer last, then grows shownPenLayers by
     * one, so each call returns one more view until clamped. With three pen layers and shownPenLayers
     * 1, calls return [s0, canvas], then [s0, s1, canvas], then [s0, s1, s2, canvas]; after that
     * shownPenLayers is clamped back to 3 and the list stays at four.
     */
    public final ArrayList<CollageCellView> penLayersWithCurrent() {
        if (shownPenLayers > penLayers.size()) {
            shownPenLayers = penLayers.size();
        }
        ArrayList<CollageCellView> cells = new ArrayList<>();
        for (int i = 0; i < shownPenLayers; i++) {
            cells.add(penLayers.get(i));
        }
        cells.add(cells.size(), currentPenLayer);
        shownPenLayers++;
        return cells;
    }

    /**
     * Asks before deleting the selected cell. When page 0 has only one cell, only a centred error
     * toast appears, so the last photo always stays.
     */
    public void confirmDeleteImage() {
        if (collageView.cellList.get(0).cells.length == 1) {
            Toast msg = Toast.makeText(context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(R.string.delete_image_message);
            dialog.setCancelable(true);
            // Confirming deletes the selected cell through ClearCanvasClickListener. Cancelling
            // does nothing.
            dialog.setPositiveButton(getString(R.string.positive_dialog_button), new ClearCanvasClickListener());
            dialog.setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener());
            deleteDialog = dialog.create();
            deleteDialog.show();

        }
    }
    public Animation slideAnimation;
    public SeekBar stickerOpacityBar;
    public StickerController stickerController;
    public SeekBar motionBlurDistanceBar;
    public SeekBar motionBlurAngleBar;
    public SeekBar stickerBlurBar;
    public SeekBar focalZoomHorizontalBar;
    public SeekBar focalZoomVerticalBar;
    public int canvasHeight;
    public Button contextFitButton;
    public Button contextFlipHorizontalButton;
    public Button contextZoomInButton;
    public Button zoomOutButton;
    public SeekBar cascadeNumberSeekBar;
    public LinearLayout modeDrawLayout;
    public View swapPrompt;
    public SeekBar penSeekBar;
    public ImageButton modeSelectButton;
    public TextView valueTextView;
    public int selectedPosition = -1;

    /**
     * Handles the results of the picture chooser (244) and of the sticker shop (2311). Any other
     * request is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. Only an accepted picture pick reaches the picker.
        if (requestCode == 244 && resultCode == -1) {
            // The picker is built first if it does not exist yet.
            if (this.patternPicker == null) {
                this.initPatternPicker();
            }
            PatternPicker picker = this.patternPicker;
            if (picker != null) {
                picker.onResult(resultCode, data);
                View buttonBlur = this.findViewById(R.id.button_collage_blur);
                // The blur button is visible at start only for single photos. For a collage, the
                // first picked picture shows it and sets the bar to blurLevel * 4, 56 for the
                // default 14, which the listener divides back to 14.
                if (buttonBlur != null && buttonBlur.getVisibility() != View.VISIBLE) {
                    this.blurSeekBar.setProgress(this.blurLevel * 4);
                    buttonBlur.setVisibility(View.VISIBLE);
                }
                // The blur page, 5, opens with the picked picture as the background.
                this.showPage(5);
            }
        } else if (requestCode == 2311 && resultCode == -1 && data != null) {
            // is_use_sticker names a sticker group. After a finished download the groups reload
            // and that group is selected. Otherwise a non-empty id is added to the panel. A null
            // or empty id without a download does nothing.
            String stickerId = data.getStringExtra("is_use_sticker");
            if (data.getBooleanExtra("is_download_completed", false)) {
                ShareTask shop = this.shopFragment;
                if (shop != null) {
                    // The group's index is looked up before the reload and used after it.
                    int position = shop.findGroupIndex(stickerId);
                    this.shopFragment.reloadGroups();
                    this.shopFragment.selectGroup(position);
                }
            } else if (stickerId != null && !stickerId.equals("")) {
                ShareTask shop = this.shopFragment;
                if (shop != null) {
                    shop.addSticker(stickerId);
                }
            }
        }
    }

    /**
     * Back closes one thing per press, in priority order. First come the sticker sub-panels, then
     * editors, the crop screen, selections and prompts, then any tool page, then the cell menu.
     * Only then does the screen close, at once if saved and otherwise after a discard question.
     */
    @Override
    public void onBackPressed() {
        // While the eraser container shows, back only closes the innermost sticker panel. The
        // opacity panel is checked first, then eraser, options, motion blur, focal zoom and blur.
        if (this.eraserContainer.isShown()) {
            if (!this.stickerOpacityLayout.isShown()) {
                if (this.stickerEraserLayout.isShown()) {
                    this.closeEraser(false);

                } else if (this.stickerOptionsLayout.isShown()) {
                    // From the options row, back only deselects the sticker.
                    if (stickerView != null) {
                        stickerView.setViewSelected(false);
                    }

                } else if (this.motionBlurLayout.isShown()) {
                    stickerOptionsLayout.setVisibility(View.VISIBLE);
                    this.motionBlurLayout.setVisibility(View.GONE);
                } else if (this.focalZoomLayout.isShown()) {
                    stickerOptionsLayout.setVisibility(View.VISIBLE);
                    this.focalZoomLayout.setVisibility(View.GONE);
                } else if (this.blurLayout.isShown()) {
                    stickerOptionsLayout.setVisibility(View.VISIBLE);
                    this.blurLayout.setVisibility(View.GONE);
                }
            } else {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                this.stickerOpacityLayout.setVisibility(View.GONE);
            }

        } else {
            // Both controllers are created on demand, since back can arrive before LoadCollageTask
            // has made them.
            if (stickerController == null) {
                stickerController = new StickerController();
            }

            if (this.textStickerController == null) {
                this.textStickerController = new TextStickerController();
            }

            // The text editor and the pattern picker get the first chance to consume back.
            if (this.textStickerController.handleBackPressed(this.activityRef) || PatternPicker.handleBack(this)) {
                return;
            }

            // A visible crop screen is cancelled. Otherwise the first check below that applies
            // handles back, and the rest are skipped.
            if (this.activeFragment != null && this.activeFragment.isVisible()) {
                this.activeFragment.notifyCancelled();
            } else if (this.textStickerController != null && this.textStickerController.handleFinalBackPressed(this.activityRef)) {
                Log.e("onBackPressed", "onBackPressed");
            } else if (this.stickerController != null && this.stickerController.handleBackPressed()) {
            } else if (this.stickerContainer != null && TextStickerController.clearSelection(this.stickerContainer)) {
            } else if (this.colorContainer.getVisibility() == View.VISIBLE) {
                this.hideColorContainer();
            } else if (this.swapPromptVisible) {
                this.swapPrompt.setVisibility(View.INVISIBLE);
                this.swapPromptVisible = false;
            } else if (this.collageView != null && this.collageView.selectedCell >= 0) {
                this.collageView.hideSelection();
            } else if (this.filterPromptVisible) {
                this.filterPrompt.setVisibility(View.INVISIBLE);
                this.filterPromptVisible = false;
            } else {
                // Back reaches the exit steps only from the default toolbar with nothing else
                // open. Any other page returns to the toolbar, and a shown cell menu is hidden.
                if (this.viewFlipper != null && this.viewFlipper.getDisplayedChild() != 9) {
                    this.selectMode(10, -1);
                    return;
                }

                if (this.contextMenu != null && this.contextMenu.getVisibility() == View.VISIBLE) {
                    this.contextMenu.setVisibility(View.INVISIBLE);
                    return;
                }

                // isSaved skips the discard confirmation.
                if (this.isSaved) {
                    this.hostActivity.finish();
                } else {
                    this.confirmDiscard();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Sets up sizes, the layout and the pen views, then binds every seek bar and list. It starts
     * LoadCollageTask, which loads the photos and builds the collage later, and finally binds the
     * context menu and the sticker edit panels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = this.getWindowManager().getDefaultDisplay();
        this.canvasWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        Dimens.init(this);
        float density = this.getResources().getDisplayMetrics().density;
        // The top margin and the reserved height used by centerCollage. Density 3 gives 276 px and
        // 420 px.
        this.dpSizeSmall = 92.0F * density;
        this.dpSizeLarge = 140.0F * density;
        this.borderScale = density;
        Bundle extras = this.getIntent().getExtras();

        // The layout must be set before initPenViews() and every findViewById below, or the lookups
        // return null.
        this.setContentView(R.layout.activity_collage_art);
        this.initPenViews();

        FrameLayout container = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        // A banner ad fills fml_collage_sponsor, and the container is raised above its siblings.
        AdDisplayHelper.showBanner(this, container, 1, AdConfigProvider.getInstance().getConfig(this));
        container.bringToFront();

        this.activityHelper = new AppHelper(this);
        // The count here comes only from the ids list. If some photos fail to load,
        // LoadCollageTask later replaces the bottom menu's layout row.
        int photoCount = this.countPhotos(extras);
        this.headerTextView = (TextView) this.findViewById(R.id.textView_header);
        this.roundSeekBar = (SeekBar) this.findViewById(R.id.seekbar_round);
        this.roundSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.roundSeekBar);
        this.paddingSeekBar = (SeekBar) this.findViewById(R.id.seekbar_padding);
        this.paddingSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.paddingSeekBar);
        this.sizeSeekBar = (SeekBar) this.findViewById(R.id.seekbar_size);
        this.sizeSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.sizeSeekBar);
        this.blurSeekBar = (SeekBar) this.findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.blurSeekBar);
        this.borderSeekBar = (SeekBar) this.findViewById(R.id.seekbar_collage_border);
        this.borderSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.borderSeekBar);
        this.cascadeBlurSeekBar = (SeekBar) this.findViewById(R.id.seekbar_collage_blur_cascade);
        this.cascadeBlurSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.cascadeBlurSeekBar);
        this.cascadeNumberSeekBar = (SeekBar) this.findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.cascadeNumberSeekBar);
        this.gridRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView_grid);
        this.menuBackgroundColor = this.getResources().getColor(R.color.main_bottom_menu_background);
        this.accentColor = this.getResources().getColor(R.color.red_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        // Orientation 0 is horizontal.
        layoutManager.setOrientation(0);
        this.gridRecyclerView.setLayoutManager(layoutManager);
        // Layout thumbnails for the photo count come from the row at count minus one, so three
        // photos use row 2.
        int[] counts = CollageLayoutFactory.layoutModes[photoCount - 1];
        this.bottomMenu = new BottomMenuAdapter(counts, new BottomMenuAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                CollageArtActivity.this.collageView.setCurrentIndex(position);
            }
        }, this.menuBackgroundColor, this.accentColor, false, true);
        this.gridRecyclerView.setAdapter(this.bottomMenu);
        this.gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.collage_view_flipper);
        // Child 9 is the default toolbar.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(0);
        this.colorContainer = (LinearLayout) this.findViewById(R.id.color_container);
        recyclerView.setLayoutManager(manager);
        // initPatternPicker has to run before the adapter is read from the picker.
        this.initPatternPicker();
        recyclerView.setAdapter(this.patternPicker.adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The colour list gets a fresh horizontal layout manager, replacing the one
        // initPatternPicker may have set.
        this.colorRecycler = (RecyclerView) this.findViewById(R.id.recyclerView_color);
        LinearLayoutManager lm = new LinearLayoutManager(this.context);
        lm.setOrientation(0);
        this.colorRecycler.setLayoutManager(lm);
        if (IdentifierPrefs.shouldScrollFooter(this)) {
            // Scroll the footer to its end and back to show that it can be scrolled.
            final HorizontalScrollView footerScroll = (HorizontalScrollView) this.findViewById(R.id.collage_footer_scrollview);
            footerScroll.bringToFront();
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.scrollTo(footerScroll.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350L);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 17 is View.FOCUS_LEFT, which scrolls back to the start.
                    footerScroll.fullScroll(17);
                }
            }, 1500L);
        }

        // Photos load in the background. collageView, currentFrame, stickerContainer and the slide
        // animations exist only after its onPostExecute has run. The activity is passed as the
        // collage's click listener.
        LoadCollageTask task = new LoadCollageTask();
        task.setClickListener(this);
        task.execute(new Bundle[]{extras, savedInstanceState});
        this.contextDeleteButton = (Button) this.findViewById(R.id.button_collage_context_delete);
        this.swapButton = (Button) this.findViewById(R.id.button_collage_context_swap);
        this.cascadeButton = (Button) this.findViewById(R.id.button_collage_cascade);
        this.screenModeButton = (Button) this.findViewById(R.id.button_collage_screen_mode);
        this.centerButton = (Button) this.findViewById(R.id.button_collage_context_center);
        this.contextFitButton = (Button) this.findViewById(R.id.button_collage_context_fit);
        this.cropButton = (Button) this.findViewById(R.id.button_collage_context_crop);
        this.rotateLeftButton = (Button) this.findViewById(R.id.button_collage_context_rotate_left);
        this.rotateRightButton = (Button) this.findViewById(R.id.button_collage_context_rotate_right);
        this.contextFlipHorizontalButton = (Button) this.findViewById(R.id.button_collage_context_flip_horizontal);
        this.flipVerticalButton = (Button) this.findViewById(R.id.button_collage_context_flip_vertical);
        this.contextZoomInButton = (Button) this.findViewById(R.id.button_collage_context_zoom_in);
        this.zoomOutButton = (Button) this.findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) this.findViewById(R.id.button_collage_move);
        this.lockButton = (Button) this.findViewById(R.id.button_collage_grid_lock);
        this.bindContextButtons();
        this.stickerEditContainer = (FrameLayout) this.findViewById(R.id.fl_sticker_edit);
        this.eraserContainer = (FrameLayout) this.findViewById(R.id.fl_eraser_sticker);
        this.stickerOptionsLayout = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_option);
        this.stickerEraserLayout = (RelativeLayout) this.findViewById(R.id.ll_sticker_edit_eraser);
        this.stickerOpacityLayout = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_transparent);
        this.sizeCountTextView = (TextView) this.findViewById(R.id.tvSizeCount);
        this.hardnessCountTextView = (TextView) this.findViewById(R.id.tvHardnessCount);
        this.eraserSizeBar = (SeekBar) this.findViewById(R.id.seekbar_size_cut);
        this.eraserHardnessBar = (SeekBar) this.findViewById(R.id.seekbar_hardness_cut);
        // These positions are set before bindEraserSeekBars attaches listeners, so they reach
        // neither an eraser nor the saved preferences.
        this.eraserSizeBar.setProgress(25);
        this.eraserHardnessBar.setProgress(75);
        this.stickerOpacityBar = this.findViewById(R.id.seekbar_sticker_opacity);
        this.stickerBlurBar = this.findViewById(R.id.seekbar_sticker_blur);
        this.brushPreview = (CircleSizePaint) this.findViewById(R.id.circleSize);
        this.brushPreview.setShow(false);
        this.eraserBackButton = this.findViewById(R.id.btnBackEraser);
        this.eraserModeLayout = (LinearLayout) this.findViewById(R.id.layout_eraser);
        this.redrawModeLayout = (LinearLayout) this.findViewById(R.id.layout_redraw);
        this.zoomModeLayout = (LinearLayout) this.findViewById(R.id.layout_zoom);
        this.zoomCutButton = (ImageButton) this.findViewById(R.id.btn_zoom_cut);
        this.eraserCutButton = (ImageButton) this.findViewById(R.id.btn_eraser_cut);
        // The erase mode starts selected, and openEraser selects it again.
        this.eraserCutButton.setSelected(true);
        this.redrawCutButton = (ImageButton) this.findViewById(R.id.btn_redraw_cut);
        this.bindEraserSeekBars();
        this.bindModeClickListeners();
        this.stickerOpacityBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_opacity);
        BitmapUtils2.styleSeekBar(this, this.stickerOpacityBar);
        this.stickerOpacityBar.setOnSeekBarChangeListener(this.seekListener);
        this.motionBlurLayout = (RelativeLayout) this.findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = (RelativeLayout) this.findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(this.seekListener);
        this.motionBlurAngleBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(this.seekListener);
        this.focalZoomHorizontalBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalBar.setOnSeekBarChangeListener(this.seekListener);
        this.focalZoomVerticalBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalBar.setOnSeekBarChangeListener(this.seekListener);
        this.stickerBlurBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_blur);
        this.stickerBlurBar.setOnSeekBarChangeListener(this.seekListener);
    }

    /**
     * Handles the pen panel. The opacity and colour lists close each other, the arrow buttons undo
     * and redo one stroke, and OK returns to the default toolbar.
     */
    public void onClickPent(View view) {
        if (view.getId() == R.id.btn_transparent_pen){
            if (penOpacityPanel.getVisibility() != View.VISIBLE){
                penOpacityPanel.setVisibility(View.VISIBLE);
                penColorList.setVisibility(View.GONE);
            } else penOpacityPanel.setVisibility(View.GONE);

        } else if (view.getId() == R.id.btn_pen_color) {
            View viewColor = findViewById(R.id.list_color);
            if (viewColor.getVisibility() != View.VISIBLE){
                viewColor.setVisibility(View.VISIBLE);
                penOpacityPanel.setVisibility(View.GONE);
            } else viewColor.setVisibility(View.GONE);

        } else if (view.getId() == R.id.btn_pen_left) {
            undoPenStroke();
        } else if (view.getId() == R.id.btn_pen_right) {
            redoPenStroke();
        } else if (view.getId() == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");
            // Returning to the default toolbar also removes the pen's touch listener through
            // setActiveTool(-1).
            selectMode(10, R.id.button_mirror_pen);

        }
    }
    private static final String TAG = "pentouch";
    public LinearLayout transparentLayout;
    public SeekBar transparentSeekBar;
    public int currentPage;
    public boolean isUserEditing = false;
    public boolean hasAppliedEditModeChanges = false;

    /**
     * Pen stroke width in pixels.
     */
    private static final float BRUSH_STROKE_WIDTH = 12.0f;

    /**
     * Turns opacity percent into a paint alpha. For example, 100 gives 255 and 50 gives 127, from
     * 127.5 cut down to an int.
     */
    public final float getScaleFactor() {
        return  (2.55f);
    }

    /**
     * Frees bitmaps when the screen closes: the loaded photos, every cell on every page, the
     * collage's cell bitmaps and the picked background. The blur cache is then emptied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bitmaps != null) {
            for (int i = 0; i < this.bitmaps.length; i++) {
                Bitmap[] photos = this.bitmaps;
                if (photos[i] != null) {
                    photos[i].recycle();
                }
            }
        }
        CollageView view = this.collageView;
        if (view != null) {
            if (view.cellList != null) {
                for (int page = 0; page < this.collageView.cellList.size(); page++) {
                    // Each non-null cell of every page is released.
                    for (int cell = 0; cell < this.collageView.cellList.get(page).cells.length; cell++) {
                        if (this.collageView.cellList.get(page).cells[cell] != null) {
                            this.collageView.cellList.get(page).cells[cell].release();
                        }
                    }
                }
            }
            if (this.collageView.cellBitmaps != null) {
                for (int slot = 0; slot < this.collageView.cellBitmaps.length; slot++) {
                    Bitmap[] cellBitmaps = this.collageView.cellBitmaps;
                    if (cellBitmaps[slot] != null) {
                        // Slots already recycled are skipped, but the slot is still set to null.
                        if (!(cellBitmaps[slot] == null || cellBitmaps[slot].isRecycled())) {
                            this.collageView.cellBitmaps[slot].recycle();
                        }
                        this.collageView.cellBitmaps[slot] = null;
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
        CollageView view2 = this.collageView;
        // The blur cache is only emptied here. Its bitmaps are not recycled.
        if (view2 != null && view2.blurredBackgrounds != null) {
            this.collageView.blurredBackgrounds.clear();
        }
    }

    /**
     * Handles the sticker edit buttons. Each opener hides the options row, shows its panel and
     * loads the panel's bars from the selected sticker. Each done button reverses that. Eraser
     * buttons go to the eraser.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blur_sticker_done:
                this.stickerOptionsLayout.setVisibility(View.VISIBLE);
                this.blurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_eraser_redo:
                // Undo and redo act on the open eraser. eraserHistoryListener enables their
                // buttons only while the eraser has steps.
                this.eraserView.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                closeEraser(true);
                break;
            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.stickerOptionsLayout.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.stickerOptionsLayout.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                this.stickerOptionsLayout.setVisibility(View.GONE);
                this.blurLayout.setVisibility(View.VISIBLE);
                StickerView sticker = this.stickerView;
                this.blurSeekBar.setProgress(BitmapUtils2.blurToProgress(sticker.getBlurSticker()));
                break;
            case R.id.btn_sticker_eraser:
                openEraser();
                break;
            case R.id.btn_sticker_focal_zoom:
                this.stickerOptionsLayout.setVisibility(View.GONE);
                this.focalZoomLayout.setVisibility(View.VISIBLE);
                this.focalZoomHorizontalBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.focalZoomVerticalBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_motion_blur:
                this.stickerOptionsLayout.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                SeekBar seekBar = this.motionBlurDistanceBar;
                float scale = 10.0f;
                seekBar.setProgress(
                    (int) (this.stickerView.getMotionBlurDistance() * scale));
                // The distance bar holds ten times the distance, up to 50, so a distance of 2.5
                // shows as 25. SeekBarListener divides by 10 when the bar is released.
                this.motionBlurDistanceBar.setMax((int) scale * 5);
                this.motionBlurAngleBar.setProgress(
                    (int) (scale * this.stickerView.getMotionBlurAngle()));
                break;
            case R.id.btn_sticker_transparent:
                this.stickerOptionsLayout.setVisibility(View.GONE);
                this.stickerOpacityLayout.setVisibility(View.VISIBLE);
                // The opacity bar shows the sticker's alpha directly, and SeekBarListener writes
                // the progress back as alpha.
                this.stickerOpacityBar.setProgress(this.stickerView.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                this.stickerOptionsLayout.setVisibility(View.VISIBLE);
                this.stickerOpacityLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stores the grid lock. commit writes at once, so the value is on disk when the activity
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("is_grid_locked2", isGridLocked);
        edit.commit();
    }

    /**
     * Restores text stickers after recreation. The controllers are created if missing. If the
     * sticker container was not found yet, the overlays are looked up and restacked here. The text
     * controller then rebuilds its views from the bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (this.textStickerController == null) {
            this.textStickerController = new TextStickerController();
        }
        if (this.stickerController == null) {
            this.stickerController = new StickerController();
        }
        // The overlays are raised in the same order that LoadCollageTask.onPostExecute uses, with
        // DecorateChildListener as the hierarchy listener. The two prompts start hidden.
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            ViewFlipper flipper = this.viewFlipper;
            if (flipper != null) {
                flipper.bringToFront();
            }
            View header = findViewById(R.id.collage_header);
            if (header != null) {
                header.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            if (this.contextMenu == null) {
                this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            ViewGroup menu = this.contextMenu;
            if (menu != null) {
                menu.bringToFront();
            }
            this.swapPrompt = findViewById(R.id.select_image_swap);
            View swap = this.swapPrompt;
            if (swap != null) {
                swap.bringToFront();
                this.swapPrompt.setVisibility(View.INVISIBLE);
            }
            this.filterPrompt = findViewById(R.id.select_image_filter);
            View filter = this.filterPrompt;
            if (filter != null) {
                filter.bringToFront();
                this.filterPrompt.setVisibility(View.INVISIBLE);
            }
        }
        TextStickerController manager = this.textStickerController;
        if (manager != null) {
            manager.restoreState(this.activityRef, bundle, this.stickerContainer, this.textFragmentContainerId, null);
        }
    }

    /**
     * The text stickers' state is written into the bundle before the superclass saves the rest.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        TextStickerController manager = this.textStickerController;
        if (manager != null) {
            manager.saveState(bundle, this.stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Starts a new stroke layer. The shared paint is set from the current colour, opacity and
     * stroke settings, and the view goes on top of the frame and at the end of penLayers.
     * Committed strokes keep the colour drawn into their own layer's bitmap. The stroke in
     * progress draws with whatever the shared paint holds.
     */
    public final void addPenView() {
        this.currentPenLayer = new CollageCellView(this);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // penColor holds the pen colour chosen in the colour list.
        this.paint.setColor(this.penColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(BRUSH_STROKE_WIDTH);
        // Alpha is seek progress times 2.55, so the bar's range 0..100 gives alpha 0..255 and
        // progress 100 draws opaque, as the preview shows.
        this.paint.setAlpha((int) (((float) this.penOpacitySeekBar.getProgress()) * getScaleFactor()));
        Log.e(TAG, " int " + ((int) (((float) this.penOpacitySeekBar.getProgress()) * getScaleFactor())));
        // Added last, the view draws above the earlier layers.
        this.currentFrame.addView(this.currentPenLayer);
        this.penLayers.add(this.currentPenLayer);
        // shownPenLayers is set to the number of pen views added so far.
        this.shownPenLayers = this.penLayers.size();
    }

    /**
     * Used instead of addPenView when retrievedImagesCount is above zero. The paint is set up the
     * same way.
     */
    public final void restorePenViews() {
        this.currentPenLayer = new CollageCellView(this);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(this.penColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(BRUSH_STROKE_WIDTH);
        this.paint.setAlpha((int) (((float) this.penOpacitySeekBar.getProgress()) * getScaleFactor()));
        Log.e(TAG, " int " + ((int) (((float) this.penOpacitySeekBar.getProgress()) * getScaleFactor())));
        this.currentFrame.addView(this.currentPenLayer);
        // The view just created is added to the frame, but the tracked list is then replaced
        // wholesale by penLayersWithCurrent().
        ArrayList<CollageCellView> cells = penLayersWithCurrent();
        this.penLayers.clear();
        this.penLayers.addAll(cells);
    }

    /** Opens the eraser for the selected sticker. */
    public final void openEraser() {
        // EraserView works on the selected sticker, so stickerView must be set.
        this.eraserView = new EraserView(this, this.stickerView);
        this.eraserView.setBitmapAlpha(this.stickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(this.eraserHistoryListener);
        this.eraserContainer.addView(this.eraserView);
        this.eraserContainer.setVisibility(View.VISIBLE);
        this.stickerEraserLayout.setVisibility(View.VISIBLE);
        this.stickerOptionsLayout.setVisibility(View.GONE);
        // After 50 ms, the saved size and hardness, 50 each if never saved, are loaded into the
        // bars and the eraser. The erase mode button is marked as the active one.
        this.eraserView.postDelayed(new Runnable() {
            public void run() {
                CollageArtActivity.this.eraserCutButton.setSelected(true);
                CollageArtActivity.this.zoomCutButton.setSelected(Boolean.FALSE.booleanValue());
                CollageArtActivity.this.redrawCutButton.setSelected(Boolean.FALSE.booleanValue());
                int size = AppHelper.getIntPreference(CollageArtActivity.this, "sizeEraserSticker", 50);
                int hardness = AppHelper.getIntPreference(CollageArtActivity.this, "hardnessEraser", 50);
                // Setting the bars fires their listeners, which apply and save the same values.
                // The direct calls below apply them once more.
                CollageArtActivity.this.eraserSizeBar.setProgress(size);
                CollageArtActivity.this.eraserHardnessBar.setProgress(hardness);
                CollageArtActivity.this.eraserView.setSizeEraser((int) CollageArtActivity.this.interpolate(size, 0.0f, CollageArtActivity.this.stickerView.stickerBitmap.getWidth() / 5));
                CollageArtActivity.this.eraserView.setHardnessEraser(hardness);
            }
        }, 50);
        // Each sticker's own controls are hidden while the eraser is open.
        hideMenus();
        // Undo and redo start disabled until eraserHistoryListener reports history.
        findViewById(R.id.btn_eraser_undo).setEnabled(Boolean.FALSE.booleanValue());
        findViewById(R.id.btn_eraser_redo).setEnabled(Boolean.FALSE.booleanValue());
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    /** Matrix of the single photo in the selected cell combined with the view matrix, or null. */
    public Matrix getTouchMatrix() {
        // A page with more than one cell has no single photo matrix, so null is returned and
        // stickers stay put. The returned object is the shared transformMatrix, which the next
        // call overwrites.
        CollageView view = this.collageView;
        if (view == null || view.cellList == null || this.collageView.cellList.get(this.collageView.selectedPage).cells == null || this.collageView.cellList.get(this.collageView.selectedPage).cells[0] == null) {
            return null;
        }
        if (this.collageView.cellList.get(this.collageView.selectedPage).cells.length > 1) {
            return null;
        }
        this.transformMatrix.set(this.collageView.cellList.get(this.collageView.selectedPage).cells[0].matrix);
        this.transformMatrix.postConcat(this.collageView.animMatrix);
        return this.transformMatrix;
    }

    /**
     * Flips the static grid lock and shows the default toolbar. The cells are then placed again
     * under the new lock, stickers follow the photo matrix, and the collage is redrawn.
     * unlockListener reaches this only through its positive button.
     */
    public void toggleGridLock() {
        selectMode(10, -1);
        isGridLocked = !isGridLocked;
        showGridLockState();
        // requestRefresh reapplies each cell's shape under the new lock.
        CollageView.requestRefresh(this.collageView);
        applyMatrixToStickers(getTouchMatrix());
        this.collageView.invalidate();
    }

    /**
     * Hides the layout button when the screen was opened with wherefrom equal to requestCode, 123.
     */
    public final void hideLayoutButtonIfNeeded() {
        this.whereFrom = getIntent().getIntExtra("wherefrom", -1);
        if (this.whereFrom == requestCode) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the on-view controls of every StickerView and skips other children.
     */
    public final void hideMenus() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View childAt = this.stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).hideControls();
            }
        }
    }

    /**
     * The colour list becomes INVISIBLE and the pattern list returns. patternContainer must
     * already exist, as initPatternPicker sets it.
     */
    public final void hideColorContainer() {
        if (this.colorContainer == null) {
            this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }
        this.colorContainer.setVisibility(View.INVISIBLE);
        this.patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the pen tools: the opacity bar at 0 to 100, starting full, a preview dot, and a grid
     * of colours from list_colors_pen. It needs the layout set and Dimens initialised, both done
     * earlier in onCreate.
     */
    public final void initPenViews() {
        this.penOpacityPanel = findViewById(R.id.view_transparent);
        this.penOpacityOkButton = findViewById(R.id.btn_ok_pent);
        this.penOpacityText = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
        this.penPreview = (ImageView) findViewById(R.id.img_point_pent);
        this.penOpacitySeekBar = (SeekBar) findViewById(R.id.seek_bar);
        this.penOpacitySeekBar.setMax(100);
        this.penOpacitySeekBar.setProgress(100);
        this.penOpacityText.setText(String.valueOf(100));
        this.colorNames = getResources().getStringArray(R.array.list_colors_pen);
        this.colorItems = new ArrayList<>();
        for (int i = 0; i < this.colorNames.length; i++) {
            this.colorItems.add(i, new ColorItem(this.colorNames[i], false));
        }
        ImageView imageView = this.penPreview;
        // The preview starts tinted with the first list colour.
        imageView.setColorFilter(Color.parseColor(this.colorItems.get(0).getColor()));
        // Columns that fit across the screen. A width of 1080 with an item size of 120 gives 9.
        int spanCount = Dimens.screenWidth / Dimens.getColorItemSize();
        this.penColorList = (RecyclerView) findViewById(R.id.list_color);
        this.colorAdapter = new ColorAdapter(this.colorItems, this, position -> {
            // Negative positions are ignored.
            if (position >= 0) {
                CollageArtActivity.this.penColor = Color.parseColor(CollageArtActivity.this.colorItems.get(position).getColor());
                CollageArtActivity.this.paint.setColor(CollageArtActivity.this.penColor);
                CollageArtActivity.this.penPreview.setColorFilter(CollageArtActivity.this.penColor);
                CollageArtActivity.this.stickerContainer.requestLayout();
            }
        });
        // The adapter's picker entry opens showColorPicker.
        this.colorAdapter.setOnColorPickerClickListener(() -> {
            CollageArtActivity.this.showColorPicker();
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.penColorList.setLayoutManager(gridLayoutManager);
        this.penColorList.setAdapter(this.colorAdapter);
        this.penOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview dot fades with the bar. For example, 40 sets an alpha of 0.4 and
                // shows 40.
                CollageArtActivity.getPenPreview(CollageArtActivity.this).setAlpha(((float) progress) / 100.0f);
                CollageArtActivity.getPenOpacityText(CollageArtActivity.this).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageArtActivity.getPenPreview(CollageArtActivity.this).setAlpha(((float) seekBar.getProgress()) / 100.0f);
                CollageArtActivity.getPenOpacityText(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * One stroke layer over the collage. The view keeps its own bitmap the size of the view.
     * Strokes build up in path, are drawn into the bitmap on release, and the live path plus a
     * guide ring show while drawing. All strokes use the activity's shared paint.
     */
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
            // Flag 4 is Paint.DITHER_FLAG. This paint draws the stored bitmap.
            this.paint = new Paint(4);
            this.circlePaint = new Paint();
            this.circlePath = new Path();
            this.circlePaint.setAntiAlias(true);
            this.circlePaint.setColor(Color.BLUE);
            this.circlePaint.setStyle(Paint.Style.STROKE);
            this.circlePaint.setStrokeJoin(Paint.Join.MITER);
            this.circlePaint.setStrokeWidth(4.0f);
        }

        /**
         * Ends the path at the last accepted point and draws it into the layer's bitmap with the
         * shared paint. It then clears both paths, so onDraw shows the stroke from the bitmap
         * only. If the view has never been sized there is no canvas, and the stroke is not kept.
         */
        public final void commitPath() {
            this.path.lineTo(this.lastX, this.lastY);
            this.circlePath.reset();
            Canvas strokeCanvas = this.canvas;
            if (strokeCanvas != null) {
                strokeCanvas.drawPath(this.path, CollageArtActivity.getPaint(CollageArtActivity.this));
            }
            this.path.reset();
        }

        /**
         * Moves under 4 px on both axes are ignored to smooth the line. Each accepted move curves
         * to the midpoint between the last and new points. For example, (100,100) then (110,104)
         * curves toward (105,102). A 30 px guide ring follows the finger.
         */
        public final void touchMove(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx >= 4.0f || dy >= 4.0f) {
                this.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                this.lastX = x;
                this.lastY = y;
                this.circlePath.reset();
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        /**
         * Starts a fresh path at the touch point and records it as the last point.
         */
        public final void touchDown(float x, float y) {
            this.path.reset();
            this.path.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        public void startStroke(float x, float y) {
            touchDown(x, y);
            invalidate();
        }

        public void continueStroke(float x, float y) {
            touchMove(x, y);
            invalidate();
        }

        /**
         * The up point is not added. The stroke ends at the last point accepted by touchMove.
         */
        public void endStroke(float x, float y) {
            commitPath();
            invalidate();
        }

        public int getxLeft() {
            return this.xLeft;
        }

        /**
         * Draws the committed strokes, then the stroke in progress, then the blue guide ring.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
            canvas.drawPath(this.path, CollageArtActivity.getPaint(CollageArtActivity.this));
            canvas.drawPath(this.circlePath, this.circlePaint);
        }

        /**
         * A new blank bitmap is made on every size change, so anything already drawn in this layer
         * is discarded.
         */
        @Override
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
        }

        public void setxLeft(int x) {
            this.xLeft = x;
        }
    }
	public RelativeLayout mainLayout;

	
	/**
	 * Saves the collage off the UI thread, showing progress meanwhile. The first parameter picks
	 * the action that runs once the file is written.
	 */
	public class LoadTask extends BackgroundTask<Object, Object, Object> {
		public String savedImagePath = null;
		public int saveAction = 0;

		@Override
		public Object doInBackground(Object... params) {
			if (params != null && params.length > 0) {
				// Without an argument the action stays 0, a plain save.
				saveAction = (Integer) params[0];
			}
			// saveToFile returns null when writing failed.
			savedImagePath = CollageView.saveCollage(collageView, canvasWidth, screenHeight);
			return null;
		}

		@Override
		public void onPreExecute() {
			CollageArtActivity.this.activityHelper.showProgress();
		}

		@Override
		public void onPostExecute(Object result) {
			CollageArtActivity.this.activityHelper.hideProgress();
			int action = saveAction;
			// 0 saves, 4 saves and closes, 1 shares the image, 3 opens the share screen
			if (action == 0 || action == 4) {
				super.onPostExecute(result);
				Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), Toast.LENGTH_LONG);
				// Gravity 17 is Gravity.CENTER.
				toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				// MediaScanClient connects when constructed and scans the file once connected.
				new MediaScanClient(getApplicationContext(), new File(savedImagePath), null);
				if (saveAction == 4) {
					finish();
				}
			} else if (action == 1) {
				super.onPostExecute(result);
				try {
					Intent intent = new Intent("android.intent.action.SEND");
					// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. The file is shared as a file Uri
					// with type image/jpeg.
					intent.setFlags(268435456);
					intent.setType("image/jpeg");
					if (savedImagePath != null) {
						intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(savedImagePath)));
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any failure to start the share shows the no-app message.
					Toast toast2 = Toast.makeText(context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
					toast2.setGravity(17, toast2.getXOffset() / 2, toast2.getYOffset() / 2);
					toast2.show();
				}
			}
			else if (action == 3) {
				// The share screen opens through AdDisplayHelper.runWithAd, with the path under
				// KEY_CHOOSE and request code 1543.
				AdDisplayHelper.runWithAd(CollageArtActivity.this, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, SaveAndShareActivity.class);
						if (savedImagePath != null) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY_CHOOSE", savedImagePath);

							intent.putExtras(bundle);
							startActivityForResult(intent, 1543);
						}
					}
				});
			}
			// Runs after every action that produced a path, so a save (0 or 4) is scanned here as
			// well as above.
			if (savedImagePath != null) {
				new MediaScanClient(getApplicationContext(), new File(savedImagePath), null);
			}
		}

		public LoadTask() {
		}

		/**
		 * The listener argument is not kept.
		 */
		public LoadTask(CollageView.CollageTapListener listener) {
			this();
		}
	}

	/**
	 * Loads the chosen photos in the background, then builds the collage and stacks the overlays
	 * on the UI thread. Its two bundles are the launch extras and the saved state, which may be
	 * null.
	 */
	public class LoadCollageTask extends BackgroundTask<Bundle, Void, Void> {
		public Bundle argsBundle;
		public Bundle restoreState;
		public View.OnClickListener clickListener;
		public int photoCount;

		public LoadCollageTask setClickListener(View.OnClickListener onClickListener) {
			this.clickListener = onClickListener;
			return this;
		}

		@Override
		public Void doInBackground(Bundle... bundles) {
			Bitmap bitmap;
			argsBundle = bundles[0];
			restoreState = bundles[1];
			// isScrapbook holds the is_scrap_book flag, and isShape holds is_shape.
			isScrapbook = argsBundle.getBoolean("is_scrap_book", false);
			isShape = argsBundle.getBoolean("is_shape", false);
			setSquareCollage(CollageArtActivity.this, argsBundle.getBoolean("is_square_collage", false));
			long[] photoIds = argsBundle.getLongArray("photo_id_list");
			int[] orientations = argsBundle.getIntArray("photo_orientation_list");

			photoCount = 0;
			if (photoIds != null) {
				photoCount = photoIds.length;
				bitmaps = new Bitmap[photoCount];
				// At least 3 is passed, so one or two photos get the same size limit as three.
				int max = Math.max(photoCount, 3);
				int width = BitmapUtils2.getMaxSize(context, max, 1500.0f);
				int i = 0;
				int failedCount = 0;
				while (i < photoCount) {
					// Each id must have an orientation at the same index.
					bitmap = BitmapUtils2.loadFromMediaStore(context, photoIds[i], orientations[i], width, isScrapbook);
					if (bitmap != null) {
						bitmaps[i] = bitmap;
					} else {
						failedCount++;
					}
					i++;
				}
				// drop the photos that failed to load
				if (failedCount > 0) {
					int loadedCount = photoCount - failedCount;
					Bitmap[] loaded = new Bitmap[loadedCount];
					// failedCount is reused as the write index. With four ids and the second one
					// failing, the array becomes [b0, b2, b3] and photoCount becomes 3.
					failedCount = 0;
					for (int index = 0; index < photoCount; index++) {
						if (bitmaps[index] != null) {
							loaded[failedCount] = bitmaps[index];
							failedCount++;
						}
					}
					photoCount = loadedCount;
					bitmaps = loaded;
				}
			} else {
				// Without ids, a single selected_image_path is loaded and rotated only when an
				// orientation list exists. If neither is given, photoCount stays 0 and
				// onPostExecute closes the screen.
				String path = argsBundle.getString("selected_image_path");
				if (path != null) {
					photoCount = 1;
					bitmaps = new Bitmap[1];
					int max = Math.max(1, 3);
					bitmaps[0] = BitmapUtils2.loadFromPath(path, BitmapUtils2.getMaxSize(context, max, 1500.0f), isScrapbook);
					if (orientations != null) {
						bitmaps[0] = BitmapUtils.rotateBitmap(bitmaps[0], path, orientations[0]);
					}
				}
			}
			// Each photo gets a fresh CellItem, matching bitmaps one for one.
			cellItems = new CellItem[photoCount];
			for (int i = 0; i < cellItems.length; i++) {
				cellItems[i] = new CellItem();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			CollageArtActivity.this.activityHelper.hideProgress();
			if (photoCount <= 0) {
				Toast toast = Toast.makeText(context, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
				toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				finish();
				return;
			}
			if (!isScrapbook) {
				// Scrapbooks leave the lock as it is. Other collages restore it from preferences,
				// keeping the current static value as the default.
				isGridLocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_grid_locked2", isGridLocked);
				showGridLockState();
			}
			int[] layout = CollageLayoutFactory.layoutModes[bitmaps.length - 1];
			// Both arrays come from the same layoutModes table, so a different reference means
			// some photos failed to load and the thumbnails need the row for the smaller count.
			if (layout != bottomMenu.layoutIds) {
				bottomMenu.setLayoutIds(CollageLayoutFactory.layoutModes[bitmaps.length - 1]);
				bottomMenu.refresh();
			}
			if (isScrapbook) {
				scrapbookDeleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
				scrapbookZoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
			}
			if (isScrapbook) {
				frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.shadow_7);
			}
			// The view is built after bitmaps and the scrapbook icons and frame are in place,
			// because its constructor creates the cells from them.
			collageView = new CollageView(context, canvasWidth, screenHeight);
			mainLayout = (RelativeLayout) findViewById(R.id.collage_main_layout);
			setCurrentFrame(CollageArtActivity.this, new FrameLayout(context));
			getCurrentFrame(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(canvasWidth, screenHeight));
			getCurrentFrame(CollageArtActivity.this).setDrawingCacheEnabled(true);
			getCurrentFrame(CollageArtActivity.this).bringToFront();
			mainLayout.addView(collageView);
			// The pen frame is added after the collage, so it lies over it at the same size.
			mainLayout.addView(getCurrentFrame(CollageArtActivity.this));
			setTopToBottomInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_top_bottom_for_start));
			setTopToBottomOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_top_bottom_for_exit));
			setBottomToTopInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_bottom_top_for_start));
			setBottomToTopOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_bottom_top_for_exit));
			collageView.setOnClickListener(clickListener);
			// One photo gets the single-photo tools. A collage opens the layout page 0.
			if (photoCount == 1) {
				setUpSinglePhoto(CollageArtActivity.this);
			} else {
				setCurrentPage(CollageArtActivity.this, 0);
			}
			if (isScrapbook) {
				initScrapBookLayout(CollageArtActivity.this);
			}
			// A square collage drops corner rounding and switches to layout variant 1.
			if (isSquareCollage(CollageArtActivity.this)) {
				FrameStyle.cornerRadius = 0.0f;
				collageView.setCurrentIndex(1);
			}
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_collage_sticker_shop_container);
			ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
			// The shop container's height comes from Dimens. A width of -1 is MATCH_PARENT.
			layoutParams.height = Dimens.getStickerShopHeight();
			layoutParams.width = -1;
			frameLayout.setLayoutParams(layoutParams);
			loadShopFragment();

			stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			// Each bringToFront moves a view to the top of its parent, so views raised later here
			// sit above those raised earlier.
			stickerContainer.bringToFront();
			findViewById(R.id.collage_footer_container).bringToFront();
			if (viewFlipper == null) {
				viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
			}
			viewFlipper.bringToFront();

			findViewById(R.id.collage_header).bringToFront();
			findViewById(R.id.rlt_collage_decoration).bringToFront();

			contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
			contextMenu.bringToFront();
			swapPrompt = findViewById(R.id.select_image_swap);
			swapPrompt.bringToFront();
			swapPrompt.setVisibility(View.INVISIBLE);
			filterPrompt = findViewById(R.id.select_image_filter);
			filterPrompt.bringToFront();
			filterPrompt.setVisibility(View.INVISIBLE);
			// Each DecorateView added later gets a touch-up handler that applies the single
			// photo's matrix.
			stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
			colorListPicker = (ColorListPicker) findViewById(R.id.line_color_picker);
			// The border colour line starts on white.
			colorListPicker.setColors(ColorPalette.colors);
			colorListPicker.setSelectedColor(Color.WHITE);
			colorListPicker.setOnColorChangedListener(new ColorChangeListener());
			findViewById(textFragmentContainerId).bringToFront();

			textStickerController = new TextStickerController();
			findViewById(stickerFragmentContainerId).bringToFront();

			stickerController = new StickerController();
			// After recreation, the new controllers attach to the sticker views that already
			// exist.
			if (restoreState != null) {
				textStickerController.attach(activityRef, stickerContainer, textFragmentContainerId);
				stickerController.attach(activityRef, stickerContainer);
			}
			CollageView view = collageView;
		}

		@Override
		public void onPreExecute() {
			CollageArtActivity.this.activityHelper.showProgress();
		}

		/**
		 * When a DecorateView joins the container, its touch-up handler gives the item the current
		 * single-photo matrix, if the page has one. Other children are left alone.
		 */
		public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child instanceof DecorateView) {
					((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
						@Override
						public void onTouchUp(StickerData item) {
							Matrix touchMatrix = getTouchMatrix();
							if (touchMatrix != null) {
								item.applyMatrix(touchMatrix);
							}
						}
					});
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}
		}

		/**
		 * Sets the static border line colour and redraws the collage when it exists.
		 */
		public class ColorChangeListener implements OnColorChangedListener {
			@Override
			public void onColorChanged(int color) {
				FrameStyle.lineColor = color;
				if (collageView != null) {
					collageView.invalidate();
				}
			}
		}
	}

	/**
	 * Forwards background choices from the pattern picker to the collage: a picture, nothing, a
	 * plain colour or a tiled pattern.
	 */
	public class ImageSelectionListener implements PatternPicker.OnBackgroundSelectedListener {
		@Override
		public void onImageSelected(Bitmap bitmap) {
			// The bitmap itself is not stored here. reloadBitmap reads picker.bitmap.
			if (bitmap != null) {
				if (collageView == null) {
					collageNotReady = true;
				} else {
					collageNotReady = false;
				}
				if (collageView != null && collageView.sourceBitmap != null) {
					// The recycled bitmap may still sit in blurredBackgrounds. reloadBitmap treats
					// a recycled entry as missing and builds it again.
					collageView.sourceBitmap.recycle();
				}
				if (collageView != null) {
					collageView.reloadBitmap(getBlurLevel(CollageArtActivity.this), false);
					collageView.backgroundMode = 1;
					collageView.invalidate();
				}
			}
		}

		/**
		 * Background mode 0 paints the plain fill behind the cells.
		 */
		@Override
		public void onNoneSelected() {
			collageView.backgroundMode = 0;
		}

		@Override
		public void onColorSelected(int color) {
			collageView.applyBackgroundColor(color);
		}

		@Override
		public void onPatternSelected(int index, Bitmap bitmap) {
			collageView.setPatternBitmap(index, bitmap);
		}
	}

	/**
	 * Registers a saved file with the media scanner. The connection opens in the constructor, the
	 * scan starts once connected, and the connection closes when the scan completes.
	 */
	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String filePath;
		public String mimeType;
		public MediaScannerConnection scannerConnection;

		@Override
		public void onMediaScannerConnected() {
			scannerConnection.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scannerConnection.disconnect();
		}

		public MediaScanClient(Context context, File file, String mimeType) {
			filePath = file.getAbsolutePath();
			scannerConnection = new MediaScannerConnection(context, this);
			scannerConnection.connect();
		}
	}
    /**
     * Passed to each cell when rebuildPages creates it.
     */
    public static boolean debugMode = false;
    public AppHelper appHelper;
    public Button toolButton;
    public RelativeLayout rootLayout;
    public FrameLayout contentFrame;
    public SeekBar spacingSeekBar;
    public View selectedView;
    public View topBar;
    public View overlayView;
    public SeekBar colorAlphaSeekBar;
    public ArrayList<CollageCellView> canvasViews = new ArrayList<>();
    public int selectedTool = 11;
    public FragmentActivity activity = this;
    public int ratioIndex = 14;
    public Matrix matrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public boolean textPanelVisible = false;
    public int activeButtonIndexOld = -1;


    /**
     * Positive button of the delete dialog. It removes the selected cell and its photo, rebuilds
     * the layout for one photo fewer and clears the delete button's selected state.
     */
    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int which) {
            CollageView collage = CollageArtActivity.this.collageView;
            CollageView.deleteCell(collage, collage.selectedCell, CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasWidth);
            getDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }
    /**
     * Passed unchanged to every cell operation.
     */
    public static boolean fastMode = false;
    public FrameShape[] frameShapes;
    public ChildFragment editorTool;
    public FrameLayout mainContainer;

    /**
     * Minimum ms between blur rebuilds while a blur bar is dragged.
     */
    private static final int BLUR_TIME_GAP = 350;
    /**
     * Largest blur level. Bar progress is divided by 4, so 100 gives 25.
     */
    private static final int MAX_BLUR = 25;

    // Static accessors through which the inner classes reach the activity's state.
    public static Button getDeleteButton(CollageArtActivity activity) {
        return activity.contextDeleteButton;
    }

    public static ImageView getPenPreview(CollageArtActivity activity) {
        return activity.penPreview;
    }

    public static TextView getPenOpacityText(CollageArtActivity activity) {
        return activity.penOpacityText;
    }

    public static Paint getPaint(CollageArtActivity activity) {
        return activity.paint;
    }

    public static void setSquareCollage(CollageArtActivity activity, boolean square) {
        activity.squareCollage = square;
    }

    public static boolean isSquareCollage(CollageArtActivity activity) {
        return activity.squareCollage;
    }

    public static void setCurrentFrame(CollageArtActivity activity, FrameLayout frame) {
        activity.currentFrame = frame;
    }

    public static FrameLayout getCurrentFrame(CollageArtActivity activity) {
        return activity.currentFrame;
    }

    public static void setTopToBottomInAnimation(CollageArtActivity activity, Animation animation) {
        activity.topToBottomInAnimation = animation;
    }

    public static void setTopToBottomOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.topToBottomOutAnimation = animation;
    }

    public static void setBottomToTopInAnimation(CollageArtActivity activity, Animation animation) {
        activity.bottomToTopInAnimation = animation;
    }

    public static void setBottomToTopOutAnimation(CollageArtActivity activity, Animation animation) {
        activity.bottomToTopOutAnimation = animation;
    }

    public static int getBlurLevel(CollageArtActivity activity) {
        return activity.blurLevel;
    }

    public static StickerView getSelectedSticker(CollageArtActivity activity) {
        return activity.stickerView;
    }

    public static long getLastTime(CollageArtActivity activity) {
        return activity.lastTime;
    }

    public static SeekBar getMotionBlurDistanceBar(CollageArtActivity activity) {
        return activity.motionBlurDistanceBar;
    }

    public static SeekBar getMotionBlurAngleBar(CollageArtActivity activity) {
        return activity.motionBlurAngleBar;
    }

    public static SeekBar getFocalZoomHorizontalBar(CollageArtActivity activity) {
        return activity.focalZoomHorizontalBar;
    }

    public static SeekBar getFocalZoomVerticalBar(CollageArtActivity activity) {
        return activity.focalZoomVerticalBar;
    }

    /** The set-up of a single photo: its blurred background and the tools it has. */
    public static void setUpSinglePhoto(CollageArtActivity activity) {
        activity.showSinglePhotoControls();
    }

    /**
     * Opens the given flipper page through showPage.
     */
    public static void setCurrentPage(CollageArtActivity activity, int page) {
        activity.showPage(page);
    }

    /** The set-up of a scrapbook: the grid's tools hidden. */
    public static void initScrapBookLayout(CollageArtActivity activity) {
        activity.hideContextButtons();
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // It answers the unlock question: only the positive button unlocks the grid. Negative and
            // any other button leave it locked.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    toggleGridLock();
                    break;
            }
        }
    }

    /**
     * Hierarchy listener installed by onRestoreInstanceState. It casts every added child to
     * DecorateView, so the container may only receive DecorateViews while it is installed.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(final View view, final View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerData item) {
                    Matrix touchMatrix = getTouchMatrix();
                    if (touchMatrix != null)
                        item.applyMatrix(touchMatrix);
                }
            });
        }

        @Override
        public void onChildViewRemoved(final View parent, final View view) {
        }
    }

    /**
     * Handles every shared seek bar. onProgressChanged applies collage zoom, spacing, corners,
     * cascade count, border width and sticker opacity or blur at once, and throttles blur
     * rebuilds. The release callback performs the final blur rebuild and applies motion blur and
     * focal zoom.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(final SeekBar seekBar,
                                      int progress, final boolean fromUser) {
            switch (seekBar.getId()) {
                // Size shrinks the layout with ratio 1 - progress/200, clamped to 0.2 to 1. For
                // example, 40 gives 0.8.
                case R.id.seekbar_size:
                    if (CollageArtActivity.this.collageView != null) {
                        CollageView view = CollageArtActivity.this.collageView;
                        CollageView.applyZoomTo(view, view.selectedPage,
                                view.animMatrix, progress, false);
                        break;
                    }
                    break;
                // Spacing is progress thousandths of the collage width. For example, 10 on 1080 px
                // gives 10.8 px.
                case R.id.seekbar_padding:
                    if (CollageArtActivity.this.collageView != null) {
                        CollageView view = CollageArtActivity.this.collageView;
                        CollageView.setCellSpacingAt(view, view.selectedPage,
                                progress, false);
                        break;
                    }
                    break;
                // The corner radius equals the progress, in pixels.
                case R.id.seekbar_round:
                    if (CollageArtActivity.this.collageView != null)
                        CollageView.setCornerRadius(CollageArtActivity.this.collageView, (float) progress);
                    break;
                case R.id.seekbar_sticker_opacity:
                    if (getSelectedSticker(CollageArtActivity.this) != null)
                        getSelectedSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                    break;
                case R.id.seekbar_sticker_blur:
                    // progressToBlurRadius turns the progress into the sticker's blur radius.
                    if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                        if (getSelectedSticker(CollageArtActivity.this) != null) {
                            int wantedProgress = (int) BitmapUtils2.progressToBlurRadius(progress);
                            getSelectedSticker(CollageArtActivity.this).setBlurSticker(wantedProgress);
                        }
                        break;
                    }
                    break;
                // Collage blur is handled after the switch.
                case R.id.seekbar_collage_blur:
                    break;
                case R.id.seekbar_cascade_number:
                    if (CollageArtActivity.this.collageView != null) {
                        // One more than the progress, so 0 gives one copy. onDraw fills cellRects,
                        // which holds four rects, so the progress has to stay at most 3.
                        progress += 1;
                        CollageArtActivity.this.collageView.cascadeCount = progress;
                        CollageArtActivity.this.collageView.invalidate();
                        break;
                    }
                    break;
                case R.id.seekbar_collage_border:
                    if (CollageArtActivity.this.borderScale <= 0.0f)
                        CollageArtActivity.this.borderScale = 1f;

                    // Width is (progress - 1) * borderScale * 0.4. For example, progress 6 at
                    // density 3 gives 6 px.
                    float num = (progress - 1);
                    FrameStyle.strokeWidth = num * CollageArtActivity.this.borderScale * 0.4f;
                    if (CollageArtActivity.this.collageView != null)
                        CollageArtActivity.this.collageView.invalidate();
                    break;
                default:
                    break;
            }
            int id = seekBar.getId();
            // Blur is recomputed at most once per BLUR_TIME_GAP ms while dragging
            if ((id == R.id.seekbar_collage_blur
                    || id == R.id.seekbar_collage_blur_cascade)
                    && System.currentTimeMillis() - getLastTime(CollageArtActivity.this) > BLUR_TIME_GAP) {
                CollageArtActivity.this.lastTime = System.currentTimeMillis();
                float blur = progress / 4.0f;
                if (blur > MAX_BLUR)
                    blur = MAX_BLUR;
                if (blur < 0)
                    blur = 0;
                boolean cascade = false;
                if (id == R.id.seekbar_collage_blur_cascade)
                    cascade = true;
                if (cascade) {
                    if (blurSeekBar != null)
                        blurSeekBar.setProgress(progress);
                } else {
                    if (cascadeBlurSeekBar != null)
                        cascadeBlurSeekBar.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.reloadBitmap((int) blur,
                            cascade);
                }
            }
        }

        /**
         * Starting a drag resets the clock, so the first rebuild waits at least BLUR_TIME_GAP.
         */
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            CollageArtActivity.this.lastTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            boolean cascade = false;

            switch (seekBar.getId()) {
                // The cascade case falls through into the blur case, so both bars share one
                // unthrottled rebuild on release.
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
                        if (cascadeBlurSeekBar != null)
                            cascadeBlurSeekBar.setProgress(progress);
                    }
                    if (CollageArtActivity.this.collageView != null)
                        CollageArtActivity.this.collageView.reloadBitmap((int) blur, cascade);
                    break;
                case R.id.seekbar_sticker_motion_blur_distance:
                case R.id.seekbar_sticker_motion_blur_angle:
                    if (getSelectedSticker(CollageArtActivity.this) != null) {
                        // Distance is progress/10 and angle is progress * 0.45 degrees, so angle
                        // progress 100 gives 45.
                        float distance = getMotionBlurDistanceBar(CollageArtActivity.this).getProgress() / 10f;
                        float angle = getMotionBlurAngleBar(CollageArtActivity.this).getProgress() * 0.45f;
                        getSelectedSticker(CollageArtActivity.this).setMotionBlur(distance, angle);
                    }
                    break;
                case R.id.seekbar_sticker_focal_zoom_vertical:
                case R.id.seekbar_sticker_focal_zoom_horizontal:
                    if (getSelectedSticker(CollageArtActivity.this) != null) {
                        // Both focal zoom bars are read together, whichever one was released.
                        int horizontal = getFocalZoomHorizontalBar(CollageArtActivity.this).getProgress();
                        int vertical = getFocalZoomVerticalBar(CollageArtActivity.this).getProgress();
                        getSelectedSticker(CollageArtActivity.this).setFocalZoom(horizontal, vertical);
                    }
                    break;
            }
        }
    }

    /** View that builds, lays out and draws the collage cells. */
    public class CollageView extends View {
		public Bitmap shapeBitmap;
		public RectF shapeRect;
		public int shapeIndex;
		public float startX;
		public float startY;
		public float lastX;
		public float lastY;
		/**
		 * Per-slot bitmaps that onDestroy recycles and clears.
		 */
		public Bitmap[] cellBitmaps;
		public int viewWidth;
		public int viewHeight;
		public boolean isDragging;
		public Bitmap frameBitmap;
		public Bitmap sourceBitmap;
		/**
		 * Index of the selected cell on selectedPage, or -1. Cell operations, the cell menu and
		 * the selection border all follow it.
		 */
		public int selectedCell;
		public CollageLayout grid;
		public float[] matrixValues;
		public CollageLayout shapeLayout;
		public Matrix tempMatrix;
		public int touchTolerance = 5;
		public float minScale = 0.1f;
		public RectF tempRect = new RectF();
		public int offsetX;
		public int offsetY;
		public int collageWidth;
		/**
		 * Screen mode 0, 1 or 2, stepped by cycleLayout and applied by applyMode.
		 */
		public int screenMode;
		public int currentCell;
		public Runnable animationRunnable;
		/**
		 * Background mode 0 paints backgroundFillPaint, a colour or pattern. Mode 1 paints the
		 * blurred sourceBitmap. Mode 2 paints the blurred picture plus cascadeCount nested copies.
		 */
		public int backgroundMode;
		public RectF bitmapRect;
		public Rect srcRect;
		public Paint paint;
		public RectF dstRect;
		public int touchMode;
		public float scale;
		public float cellCornerRadius;
		public RectF[] cellRects;
		public float pinchDistance;
		public int pointerId;
		public RectF clipRect;
		public float cornerSize;
		public int patternIndex;
		public Matrix drawMatrix;
        public RectF backgroundRect;
        public int dragState;
        public float dragOffsetX;
        public float dragOffsetY;
        public int borderX;
        public int borderY;
        /**
         * onDraw draws only while this is 5.
         */
        public int layoutMode = 5;
        public RectF bounds = new RectF();
        public int halfCount;
        /**
         * startZoom, animationProgress, animationSpeed, animationDuration, halfCount and
         * pendingAction drive AnimationRunnable's zoom bounce.
         */
        public int startZoom;
        public int animationProgress;
        public int animationSpeed;
        public int animationDuration;
        public Runnable pendingAction;
        public RectF borderRect;
        public Rect backgroundSrcRect;
        public Paint borderPaint;
        public RectF bottomRect;
        /**
         * Number of nested cascade copies drawn in background mode 2.
         */
        public int cascadeCount;
        public float cellWidth;
        public float cellHeight;
        /**
         * Index in cellList of the layout variant shown.
         */
        public int selectedPage;
        public RectF cellRect;
        public float lastGestureAngle;
        public int framePosition;
        public Matrix transform;

        public boolean selected;
        public Paint arrowPaint;
        /**
         * One ArrowGroup of border drag handles per page, built by buildCellLayouts for grid
         * collages.
         */
        public ArrayList<ArrowGroup> items;
        public int activePointerId;
        public float selectedScaleX;
        public Matrix inverseMatrix;
        public float[] selectedMatrixValues;
        public int previousZoom;
        public boolean animating;
        public float cellSpacing;
        public Paint backgroundPaint3;
        public Paint backgroundPaint;
        public Paint backgroundFillPaint;
        public Paint arrowFillPaint;
        public float arrowRadius;
        public Rect dirtyRect;
        public RectF bounds2;
        public RotationDetector.DrawingLayer listener;
        /**
         * One CollageLayout per layout variant from the factory, all holding the same photos. Page
         * 0 serves as the reference for cell bitmaps and cell counts.
         */
        public List<CollageLayout> cellList;
        /**
         * Whole-collage zoom set by applyZoom. onDraw draws grid cells through it, and
         * getTouchMatrix and cellAt use it to map points.
         */
        public Matrix animMatrix;
        public float baseScale2;
        /**
         * For each page, the smallest cell measure. It feeds the zoom-out ratio and the handles'
         * corner radius.
         */
        public ArrayList<Float> areas;
        public float lastAngle;
        public long lastFrameTime;
        public float[] matrixValues3;
        public int cellCount3;
        public float widthRatio;
        public float heightRatio;
        public PointF focusPoint;
        public int canvasState;
        public float previousScale;
        public int collageHeight;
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
            this.startZoom = 0;
            this.animationProgress = 0;
            this.animationSpeed = 50;
            this.animationDuration = 31;
            // With 31 steps this gives 16, the step where mirrorIndex turns back.
            this.halfCount = this.animationDuration / 2 + 1;
            this.pendingAction = new AnimationRunnable();
            this.backgroundMode = 0;
            this.borderRect = new RectF();
            this.backgroundSrcRect = new Rect();
            this.borderPaint = new Paint(1);
            this.bottomRect = new RectF();
            this.cascadeCount = 4;
            this.cellWidth = 120.0f;
            this.cellHeight = 120.0f;
            this.cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            this.cellCornerRadius = 0.0f;
            this.selectedPage = 0;
            this.cellRect = new RectF();
            this.lastGestureAngle = 0.0f;
            this.framePosition = 10;
            this.transform = new Matrix();
            this.selected = false;
            this.isDragging = false;
            this.clipRect = new RectF();
            this.arrowPaint = new Paint(1);
            this.items = new ArrayList<>();
            new PointF();
            this.activePointerId = -1;
            this.selectedScaleX = 1.0f;
            this.inverseMatrix = new Matrix();
            this.selectedMatrixValues = new float[9];
            this.previousZoom = 0;
            this.animating = false;
            this.cellSpacing = 0.0f;
            this.backgroundPaint3 = new Paint();
            this.backgroundPaint = new Paint(1);
            this.backgroundFillPaint = new Paint(1);
            this.arrowFillPaint = new Paint(1);
            this.arrowRadius = 45.0f;
            this.dirtyRect = new Rect();
            this.bounds2 = new RectF();
            this.listener = new RotationListener();
            this.selectedCell = -1;
            this.cellList = new ArrayList<>();
            this.animMatrix = new Matrix();
            this.baseScale2 = 1.0f;
            this.areas = new ArrayList<>();
            this.lastAngle = 0.0f;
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
            this.previousScale = 0.0f;
            this.borderPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.collageWidth = width;
            this.collageHeight = height;
            // Sizes follow the collage width. With 1080 px the border is 7.5 px, the handle radius
            // about 37 px and the handle outline 4.5 px.
            this.borderPaint.setStrokeWidth(this.collageWidth / 144.0f);
            this.arrowRadius = this.collageWidth / 29.0f;
            this.redPaint = new Paint();
            // -65536 is 0xFFFF0000, opaque red.
            this.redPaint.setColor(-65536);
            this.transform.reset();
            this.arrowPaint.setStyle(Paint.Style.STROKE);
            this.arrowPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            this.arrowPaint.setStrokeWidth(this.collageWidth / 240.0f);
            float borderLeft = width * 0;
            float borderTop = height * 0;
            float midX = width * 0.5f;
            float midY = height * 0.5f;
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
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            CollageArtActivity.this.rotationDetector = new RotationDetector(this.listener);
            // centerCollage sets borderX and borderY before rebuildPages, because the cells are
            // built with them.
            centerCollage();
            this.arrowFillPaint = new Paint(1);
            this.arrowFillPaint.setColor(-1);
            rebuildPages(CollageArtActivity.this.bitmaps.length, width, height);
            this.backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.main_background));
            // A picture picked before the view existed is used now as the blurred background.
            if (CollageArtActivity.this.collageNotReady && CollageArtActivity.this.patternPicker != null && CollageArtActivity.this.patternPicker.bitmap != null && !CollageArtActivity.this.patternPicker.bitmap.isRecycled()) {
                reloadBitmap(CollageArtActivity.getBlurLevel(CollageArtActivity.this), false);
                this.backgroundMode = 1;
                invalidate();
                CollageArtActivity.this.collageNotReady = false;
            }
            this.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        // Static entry points that forward to the view's own methods.
        public static int applyCellOperation(CollageView view, int index) {
            return view.applyOperation(index);
        }

        public static String saveCollage(CollageView view, int first, int second) {
            return view.saveToFile(first, second);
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

        public static void deleteCell(CollageView view, int index, int width, int height) {
            view.removePiece(index, width, height);
        }

        public static void applyZoomTo(CollageView view, int index, Matrix matrix, int mode, boolean flag) {
            view.applyZoom(index, matrix, mode, flag);
        }

        public static void touchCellAt(CollageView view, int first, int second) {
            view.touchCell(first, second);
        }

        public static void releaseCellAt(CollageView view, int first, int second) {
            view.releaseCell(first, second);
        }
        public static void applyRatio(CollageView view, int width, int height) {
            view.rebuildPieces(width, height);
        }
        public static void swapCells(CollageView view, int source, int target) {
            view.swapPieces(source, target);
        }

        /**
         * Turns a size value into a scale. Without zoomOut, 50 gives 0.75. With zoomOut the page's
         * smallest cell area also counts. For example, span 20 with area 250 gives r = 20, and
         * with width 1080 the result is (1080 - 21600/1100) / 1080 ≈ 0.982.
         */
        public float computeZoomRatio(int cellIndex, float span, boolean isZoomOut) {
            if (!isZoomOut) {
                return 1.0f - (span / 200.0f);
            }
            float ratio = (span * 2.0f) * (this.areas.get(cellIndex).floatValue() / 500.0f);
            return (CollageArtActivity.this.canvasWidth - ((CollageArtActivity.this.canvasWidth * ratio) / (CollageArtActivity.this.canvasWidth + ratio))) / CollageArtActivity.this.canvasWidth;
        }

        /**
         * Reads the angle from MSKEW_X and MSCALE_X, converts it to degrees and rounds it. The
         * whole-degree result lets RotationListener compare it exactly with 0, 90 or 180.
         */
        public float getRotationDegrees(Matrix matrix) {
            matrix.getValues(this.matrixValues3);
            return Math.round(Math.atan2(this.matrixValues3[1], this.matrixValues3[0]) * 57.29577951308232d);
        }

        /**
         * The first cell must exist. It seeds the minimum, and every cell is then compared.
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
            // startZoom + 22.
            if (index >= this.halfCount) {
                index = this.animationDuration - index;
            }
            return this.startZoom + Math.round(index * 2);
        }

        /**
         * Centres the collage using the scale from computeScale. With width 1080 and scale.x 0.8,
         * borderX is 108. With height 1920, density 3 and scale.y 1, borderY is 276 + (1920 - 420
         * - 1080) / 2 = 486.
         */
        public final void centerCollage() {
            PointF scale = computeScale();
            this.borderX = (int) ((CollageArtActivity.this.canvasWidth - (scale.x * CollageArtActivity.this.canvasWidth)) / 2.0f);
            this.borderY = (int) (CollageArtActivity.this.dpSizeSmall + (((CollageArtActivity.this.screenHeight - CollageArtActivity.this.dpSizeLarge) - (scale.y * CollageArtActivity.this.canvasWidth)) / 2.0f));
        }

        /**
         * Only the cells of the page shown get the new corner effect. Other pages get it when
         * setCurrentIndex selects them.
         */
        public final void applyCornerRadius(float radius) {
            this.cellCornerRadius = radius;
            CornerPathEffect effect = new CornerPathEffect(radius);
            for (CollageCell cell : this.cellList.get(this.selectedPage).cells) {
                cell.setPathEffect(effect);
            }
            postInvalidate();
        }

        /**
         * Picks the centred part of the background bitmap that has the collage's ratio. For a
         * 300x200 bitmap at 1:1, the width would need 300 > 200, so the part is 200x200 at
         * (50,0)-(250,200).
         */
        public void fitContentRect(float width, float height) {
            float w;
            float h;
            if ((CollageArtActivity.this.ratioHeight * width) / CollageArtActivity.this.ratioWidth < height) {
                h = (CollageArtActivity.this.ratioHeight * width) / CollageArtActivity.this.ratioWidth;
                w = width;
            } else {
                w = (CollageArtActivity.this.ratioWidth * height) / CollageArtActivity.this.ratioHeight;
                h = height;
            }
            int left = (int) ((width - w) / 2.0f);
            int top = (int) ((height - h) / 2.0f);
            this.backgroundSrcRect.set(left, top, (int) (left + w), (int) (top + h));
        }

        public final void dispatchTouchMove(float x, float y, boolean isDown) {
            // isScrapbook decides which selection routine handles the touch.
            if (CollageArtActivity.this.isScrapbook) {
                checkTouch(x, y, isDown);
            } else {
                selectAtPoint(x, y, isDown);
            }
        }

        /**
         * Builds one ArrowGroup of border handles per page from the cells' corner points. Each
         * handle group's corner radius is half the page's smallest cell measure, so areas must
         * already hold one entry per page.
         */
        public void buildCellLayouts(int width, int height) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            for (int x = 0; x < this.cellList.size(); x++) {
                CollageLayout cellPage = this.cellList.get(x);
                ArrayList<ArrayList<PointF>> pointArrays = new ArrayList<>();
                for (int c = 0; c < cellPage.cells.length; c++) {
                    pointArrays.add(new ArrayList<>());
                    for (PointF pt : cellPage.cells[c].points) {
                        pointArrays.get(c).add(pt);
                    }
                }
                ArrowGroup cellLayout = new ArrowGroup(CollageArtActivity.this, pointArrays, width, height, this.cellList.get(x).type);
                cellLayout.prepare();
                cellLayout.cornerRadius = this.areas.get(x).floatValue() / 2.0f;
                this.items.add(cellLayout);
            }
        }

        /**
         * Builds every layout variant for count photos inside a square of screenW. Outside
         * scrapbooks it then applies default spacing and zoom and builds the border handles.
         * cellList and areas are rebuilt from scratch.
         */
        public final void rebuildPages(int count, int screenW, int screenH) {
            this.cellList.clear();
            this.areas.clear();
            CollageLayoutFactory factory = CollageLayoutFactory.create(CollageArtActivity.this, count, screenW, screenW, CollageArtActivity.this.isScrapbook);

            int pointCount = factory.pages.get(0).points.size();
            for (int p = 0; p < factory.pages.size(); p++) {
                // Each page's array is sized from the first page's point count and filled for the
                // first count photos.
                CollageCell[] cells = new CollageCell[pointCount];
                for (int b = 0; b < count; b++) {
                    int stickerIndex = -1;
                    boolean isSticker = false;
                    // A spec naming this cell makes it the other kind of cell, built with the
                    // spec's sticker index and no size list. If several specs match, the last one
                    // wins.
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
                        boolean inputMode = CollageArtActivity.this.isScrapbook;
                        Bitmap mainBmp = CollageArtActivity.this.scrapbookDeleteIcon;
                        Bitmap cropBmp = CollageArtActivity.this.scrapbookZoomIcon;
                        int w = this.collageWidth;
                        boolean isSquare = factory.pages.get(p).isSquare();
                        boolean debug = CollageArtActivity.debugMode;

                        cells[b] = new CollageCell(pts, bitmap, null, ox, oy, inputMode, b, false,
                                mainBmp, cropBmp, w, isSquare, stickerIndex, screenW, screenW, debug);
                        // The frame drawable is attached only in isScrapbook mode, for both kinds of
                        // cell.
                        if (CollageArtActivity.this.isScrapbook) {
                            cells[b].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    } else {
                        // Plain cells get type 4 on the page's highlight index and type 1
                        // elsewhere, plus the page's size list.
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
                        boolean inputMode = CollageArtActivity.this.isScrapbook;
                        Bitmap mainBmp = CollageArtActivity.this.scrapbookDeleteIcon;
                        Bitmap cropBmp = CollageArtActivity.this.scrapbookZoomIcon;
                        int w = this.collageWidth;
                        boolean isSquare = factory.pages.get(p).isSquare();
                        boolean debug = CollageArtActivity.debugMode;

                        cells[b] = new CollageCell(pts, bitmap, metrics, ox, oy, inputMode, b, false,
                                mainBmp, cropBmp, w, type, isSquare, screenW, screenW, debug);
                        if (CollageArtActivity.this.isScrapbook) {
                            cells[b].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    }
                }
                // The smallest cell measure is stored before the page is added, keeping areas and
                // cellList in step.
                this.areas.add(findMinMeasure(cells));
                CollageLayout page = new CollageLayout(cells);
                page.type = factory.pages.get(p).type;
                page.setHighlightIndex(factory.pages.get(p).getHighlightIndex());
                this.cellList.add(page);
            }
            // Default spacing and scale apply only outside isScrapbook. A single cell gets scale alone,
            // and only when exactly one bitmap exists. Several cells get spacing on every page,
            // then scale with the flag set.
            if (!CollageArtActivity.this.isScrapbook) {
                if (count == 1) {
                    if (CollageArtActivity.this.bitmaps.length == 1) {
                        applyZoom(0, this.animMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                    }
                } else {
                    for (int pg = 0; pg < this.cellList.size(); pg++) {
                        applySpacing(pg, getResources().getInteger(R.integer.default_space_value), false);
                    }
                    applyZoom(0, this.animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
            }
            if (!CollageArtActivity.this.isScrapbook) {
                buildCellLayouts((int) (this.widthRatio * screenW), (int) (this.heightRatio * screenW));
            }
        }

        /**
         * Puts the crop result into the selected cell on every page. If the cell already shows a
         * different bitmap from the original photo, the original is cropped first and the result
         * is passed again as the final, already-cropped tile. Only that case bumps the item's
         * version.
         */
        public void updateSelectedCell(int x, int y, int w, int h) {
            // The initial value of selectedCell is -1, so nothing happens until a cell has been
            // chosen.
            if (this.selectedCell >= 0) {
                boolean changed = CollageArtActivity.this.bitmaps[this.selectedCell] != this.cellList.get(0).cells[this.selectedCell].getBitmap();
                boolean optimized = false;
                Bitmap bmp = CollageArtActivity.this.bitmaps[this.selectedCell];
                if (changed) {
                    cropTile(x, y, w, h, bmp, false, false);
                    bmp = this.cellList.get(0).cells[this.selectedCell].getBitmap();
                    optimized = true;
                }
                cropTile(x, y, w, h, bmp, optimized, true);
                if (changed && CollageArtActivity.this.cellItems != null && CollageArtActivity.this.cellItems[this.selectedCell] != null) {
                    CollageArtActivity.this.cellItems[this.selectedCell].setVersion(CellItem.counter.getAndIncrement());
                }
                invalidate();
            }
        }
        public int zoomSize;
        public float lastTouchX;
        public float lastTouchY;
        public int pressedCell;
        public Matrix baseMatrix;
        public float baseScale;
        public boolean isDragging2;
        public Paint fillPaint;
        public RotationDetector.DrawingLayer editCallback;
        public int previousPage;

        /**
         * Removes one photo and rebuilds every page for one fewer. Scrapbooks keep the placement
         * of the remaining pieces. Grid cells keep the bitmap they were showing, and spec cells
         * take the original photo. Page 0, the menu and the selection are then reset. A pieceIndex
         * outside the cells changes nothing.
         */
        public final void removePiece(int pieceIndex, int canvasSize, int canvasHeight) {
            CollageCell[] oldCells = cellList.get(0).cells;
            if (pieceIndex < 0 || pieceIndex >= cellList.get(0).cells.length) {
                return;
            }
            int newPieceCount = cellList.get(0).cells.length - 1;
            Bitmap[] newBitmaps = new Bitmap[newPieceCount];
            Bitmap[] savedOldBitmaps = new Bitmap[newPieceCount];
            int j = 0;
            for (int i = 0; i < newPieceCount + 1; i++) {
                if (i != pieceIndex) {
                    newBitmaps[j] = cellList.get(0).cells[i].getBitmap();
                    savedOldBitmaps[j] = bitmaps[i];
                    j++;
                }
            }
            // The removed photo and the bitmap its cell showed are both recycled.
            bitmaps[pieceIndex].recycle();
            cellList.get(0).cells[pieceIndex].getBitmap().recycle();
            cellList.clear();
            areas.clear();
            CollageLayoutFactory factory = CollageLayoutFactory.create(CollageArtActivity.this, newPieceCount, canvasSize, canvasSize, CollageArtActivity.this.isScrapbook);
            int cellCount = factory.pages.get(0).points.size();
            // With four pieces, removing 1 leaves bitmaps [b0, b2, b3]. In a scrapbook, the
            // matrices of old pieces 0, 2 and 3 then move to cells 0, 1 and 2.
            bitmaps = savedOldBitmaps;
            for (int l = 0; l < factory.pages.size(); l++) {
                CollageCell[] cells = new CollageCell[cellCount];
                int cellStyle = -1;
                for (int k = 0; k < newPieceCount; k++) {
                    boolean hasSpec = false;
                    if (factory.pages.get(l).specs != null && !factory.pages.get(l).specs.isEmpty()) {
                        for (CellSpec spec : factory.pages.get(l).specs) {
                            if (k == spec.cell) {
                                hasSpec = true;
                                cellStyle = spec.sticker;
                            }
                        }
                    }
                    if (hasSpec) {
                        cells[k] = new CollageCell(
                                factory.pages.get(l).points.get(k),
                                bitmaps[k],
                                null,
                                borderX,
                                borderY,
                                CollageArtActivity.this.isScrapbook,
                                k,
                                false,
                                CollageArtActivity.this.scrapbookDeleteIcon,
                                CollageArtActivity.this.scrapbookZoomIcon,
                                collageWidth,
                                factory.pages.get(l).isSquare(),
                                cellStyle,
                                canvasSize, canvasSize, CollageArtActivity.fastMode);
                        if (CollageArtActivity.this.isScrapbook) {
                            cells[k].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    } else {
                        int populateStyle = 1;
                        if (k == factory.pages.get(l).getHighlightIndex()) {
                            populateStyle = 4;
                        }
                        cells[k] = new CollageCell(
                                factory.pages.get(l).points.get(k),
                                newBitmaps[k],
                                factory.pages.get(l).getSizes(k),
                                borderX,
                                borderY,
                                CollageArtActivity.this.isScrapbook,
                                k,
                                true,
                                CollageArtActivity.this.scrapbookDeleteIcon,
                                CollageArtActivity.this.scrapbookZoomIcon,
                                collageWidth,
                                populateStyle,
                                factory.pages.get(l).isSquare(),
                                canvasSize, canvasSize, CollageArtActivity.fastMode);
                        if (CollageArtActivity.this.isScrapbook) {
                            cells[k].setFrame(CollageArtActivity.this.frameDrawable);
                        }
                    }
                }
                // Keeps the user's transforms of the remaining pieces in free mode
                if (CollageArtActivity.this.isScrapbook) {
                    for (int m = 0; m < oldCells.length; m++) {
                        if (m < pieceIndex) {
                            cells[m].matrix.set(oldCells[m].matrix);
                        }
                        if (m > pieceIndex) {
                            cells[m - 1].matrix.set(oldCells[m].matrix);
                        }
                    }
                }
                CollageLayout page = new CollageLayout(cells);
                page.type = factory.pages.get(l).type;
                page.setHighlightIndex(factory.pages.get(l).getHighlightIndex());
                cellList.add(page);
                areas.add(findMinMeasure(cells));
            }
            // The view returns to the first layout variant, and the menu highlights it.
            selectedPage = 0;
            CollageArtActivity.this.bottomMenu.position = 0;
            CollageArtActivity.this.bottomMenu.setLayoutIds(CollageLayoutFactory.layoutModes[newPieceCount - 1]);
            CollageArtActivity.this.bottomMenu.refresh();
            if (!CollageArtActivity.this.isScrapbook) {
                rebuildPieces(canvasSize, canvasHeight);
            }

            hideSelection();
            invalidate();
            if (newPieceCount == 1) {
                setUpSinglePhoto(CollageArtActivity.this);
            }
            if (newPieceCount == 1) {
                applySpacing(0, 0.0f, false);
                // The default zoom is applied only when baseScale2 is still 1.0 and isScrapbook is not
                // set.
                if (baseScale2 == 1.0f && !CollageArtActivity.this.isScrapbook) {
                    applyZoom(0, animMatrix, getResources()
                            .getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value), true);
                }
            }
            if (!CollageArtActivity.this.isScrapbook) {
                buildCellLayouts((int) (canvasSize * widthRatio), (int) (canvasSize * heightRatio));
            }
        }

        // Limits the height ratio to 1.25 outside free mode, shrinking the width to keep the aspect
        public PointF computeScale() {
            widthRatio = 1.0f;
            heightRatio = 1.0f;
            // For example, ratioHeight 2 and ratioWidth 1 give 0.625 by 1.25. A ratio of 0.5 stays
            // at 1 by 0.5. When isScrapbook is set, the height ratio is not limited.
            float ratio = CollageArtActivity.this.ratioHeight / CollageArtActivity.this.ratioWidth;
            heightRatio = ratio;
            if (!CollageArtActivity.this.isScrapbook && ratio > 1.25f) {
                widthRatio = 1.25f / ratio;
                heightRatio = 1.25f;
            }
            return new PointF(widthRatio, heightRatio);
        }

        // Selects the topmost piece under the point and moves it to the top of the drawing order
        public final void checkTouch(float x, float y, boolean skipScaling) {
            int pieceCount = cellList.get(selectedPage).cells.length;
            boolean found = false;
            for (int i = pieceCount - 1; i >= 0; i--) {
                if (cellList.get(selectedPage).cells[i].containsPoint(x, y)) {
                    selectedCell = i;
                    found = true;
                    break;
                }
            }
            // Reordering happens only on a hit. A hit on the piece at pressedCell with skipScaling
            // set clears the selection instead.
            if ((pressedCell != selectedCell || !skipScaling) && found) {
                int selected = selectedCell;
                if (selected >= 0 && selected < pieceCount) {
                    CollageCell selectedPiece = cellList.get(selectedPage).cells[selected];
                    Bitmap selectedBitmap = bitmaps[selected];
                    // With four pieces and a hit on 1, the arrays become 0, 2, 3, 1, and the
                    // selection is the last index, 3.
                    CellItem selectedItem = cellItems[selected];
                    for (int i = 0; i < pieceCount; i++) {
                        if (i >= selectedCell) {
                            if (i < pieceCount - 1) {
                                cellList.get(selectedPage).cells[i] = cellList.get(selectedPage).cells[i + 1];
                                bitmaps[i] = bitmaps[i + 1];
                                cellItems[i] = cellItems[i + 1];
                            } else {
                                cellList.get(selectedPage).cells[i] = selectedPiece;
                                bitmaps[i] = selectedBitmap;
                                cellItems[i] = selectedItem;
                            }
                        }
                    }
                    // Keeps pressedCell on the same piece after the shift. With pressedCell 3 and a
                    // hit on 1, it becomes 2.
                    if (pressedCell == selectedCell) {
                        pressedCell = pieceCount - 1;
                    } else if (pressedCell > selectedCell) {
                        pressedCell--;
                    }
                    selectedCell = pieceCount - 1;
                    if (selectedCell >= 0 && cellList.get(0).cells.length > 0) {
                        CollageArtActivity.this.contextMenu.setVisibility(0);
                        CollageArtActivity.this.selectMode(10, -1);
                    }
                }
            } else {
                hideSelection();
            }
            if (selectedCell >= 0) {
                // Stores the selected piece's matrix values, and keeps its x scale in selectedScaleX.
                cellList.get(selectedPage).cells[selectedCell].applyMatrixValues(selectedMatrixValues);
                selectedScaleX = selectedMatrixValues[Matrix.MSCALE_X];
            }
            postInvalidate();
        }

        /**
         * Shows layout variant index, wrapping past either end. The stored corner radius, spacing
         * and zoomSize are applied to it, and stickers follow the new page.
         */
        public void setCurrentIndex(int index) {
            selectedPage = index;
            if (selectedPage >= cellList.size()) {
                selectedPage = 0;
            }
            if (selectedPage < 0) {
                selectedPage = cellList.size() - 1;
            }
            applyCornerRadius(cellCornerRadius);
            applySpacing(selectedPage, cellSpacing, false);
            // The last argument is true only when zoomSize equals the default size resource
            // value.
            applyZoom(selectedPage, animMatrix, zoomSize,
                    zoomSize == getResources().getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value));
            applyMatrixToStickers(getTouchMatrix());
        }

        /**
         * Swaps the bitmaps of two cells on every page and reapplies style 1 to both. The same
         * swap is made in bitmaps and cellItems. The swap prompt and the selection then close.
         */
        public final void swapPieces(int source, int target) {
            Bitmap sourceBitmap = cellList.get(0).cells[source].getBitmap();
            Bitmap targetBitmap = cellList.get(0).cells[target].getBitmap();
            for (int i = 0; i < cellList.size(); i++) {
                cellList.get(i).cells[source].setBitmap(targetBitmap, false, CollageArtActivity.fastMode);
                cellList.get(i).cells[source].applyStyle(1, CollageArtActivity.fastMode);
                cellList.get(i).cells[target].setBitmap(sourceBitmap, false, CollageArtActivity.fastMode);
                cellList.get(i).cells[target].applyStyle(1, CollageArtActivity.fastMode);
            }
            Bitmap tempSwap = bitmaps[source];
            bitmaps[source] = bitmaps[target];
            bitmaps[target] = tempSwap;
            CellItem tempItem = cellItems[source];
            cellItems[source] = cellItems[target];
            cellItems[target] = tempItem;
            CollageArtActivity.this.swapPrompt.setVisibility(View.INVISIBLE);
            hideSelection();
        }

        /**
         * Applies style 0 to the first cell of the page shown, then redraws and realigns stickers.
         * Screen mode 2 uses this after a rebuild.
         */
        public final void resetCurrentPiece() {
            cellList.get(selectedPage).cells[0].applyStyle(0, CollageArtActivity.fastMode);
            invalidate();
            applyMatrixToStickers(getTouchMatrix());
        }

        /**
         * Clearing the shader makes the colour replace any pattern.
         */
        public void setBackgroundPaintColor(int color) {
            if (backgroundFillPaint == null) {
                backgroundFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            backgroundFillPaint.setShader(null);
            backgroundFillPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Refits every page's cells to the current ratio without making new cells. With 16:9 the
         * scale is 1 by 0.5625, so the layout factory works in 1080 by 607. Areas, spacing,
         * corners, the background crop and the handles are then rebuilt.
         */
        public final void rebuildPieces(int canvasSize, int canvasHeight) {
            int pieceCount = cellList.get(0).cells.length;
            PointF scaleFactors = computeScale();
            centerCollage();
            CollageLayoutFactory layoutFactory = CollageLayoutFactory.create(CollageArtActivity.this, pieceCount, (int) (scaleFactors.x * canvasSize), (int) (scaleFactors.y * canvasSize), CollageArtActivity.this.isScrapbook);
            areas.clear();
            for (int page = 0; page < cellList.size(); page++) {
                if (pieceCount == 1) {
                    cellList.get(page).cells[0].setLayout(
                            layoutFactory.pages.get(page).points.get(0),
                            null,
                            borderX,
                            borderY,
                            CollageArtActivity.this.isScrapbook, 0,
                            (int) (scaleFactors.x * canvasSize), (int) (scaleFactors.y * canvasSize), CollageArtActivity.fastMode);
                } else {
                    for (int cell = 0; cell < pieceCount; cell++) {
                        cellList.get(page).cells[cell].setLayout(
                                layoutFactory.pages.get(page).points.get(cell),
                                null,
                                borderX,
                                borderY,
                                CollageArtActivity.this.isScrapbook, cell,
                                (int) (scaleFactors.x * canvasSize), (int) (scaleFactors.y * canvasSize), CollageArtActivity.fastMode);
                    }
                }
                areas.add(findMinMeasure(cellList.get(page).cells));
                applySpacing(page, cellSpacing, false);
                if (!CollageArtActivity.this.isScrapbook) {
                    for (CollageCell piece : cellList.get(page).cells) {
                        piece.applyStyle(1, CollageArtActivity.fastMode);
                    }
                }
            }
            applyCornerRadius(cellCornerRadius);
            if (sourceBitmap != null) {
                fitContentRect((float) sourceBitmap.getWidth(), (float) sourceBitmap.getHeight());
            }
            if (!CollageArtActivity.this.isScrapbook) {
                buildCellLayouts((int) (canvasSize * scaleFactors.x), (int) (canvasSize * scaleFactors.y));
            }
            if (screenMode == 2) {
                resetCurrentPiece();
            } else {
                postInvalidate();
                applyMatrixToStickers(getTouchMatrix());
            }
        }

        /**
         * Applies cell operation code angle to the selected cell. It returns -1 without a
         * selection, and otherwise the cell's own result, which myClickHandler shows as a limit
         * toast.
         */
        public final int applyOperation(int angle) {
            if (selectedCell < 0) {
                return -1;
            }
            int didRotate = cellList.get(selectedPage).cells[selectedCell].applyStyle(angle, CollageArtActivity.fastMode);
            invalidate();
            applyMatrixToStickers(getTouchMatrix());
            return didRotate;
        }

        /**
         * Resets the state of every cell on every page.
         */
        public final void updatePieces() {
            for (int page = 0; page < cellList.size(); page++) {
                for (CollageCell piece : cellList.get(page).cells) {
                    piece.resetState(CollageArtActivity.fastMode);
                }
            }
        }

        public void applyMode() {
            // Cases 0 and 1 mirror each other. Case 1 saves the page index in previousPage and the
            // seek bar value in mode. Case 0 restores both and puts progress back into
            // CollageSettings.savedScale.
            if (screenMode == 0) {
                CollageSettings.savedScale = previousScale;
                CollageArtActivity.this.ratioWidth = 1.0f;
                CollageArtActivity.this.ratioHeight = 1.0f;
                rebuildPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.screenHeight);
                setCurrentIndex(previousPage);
                if (CollageArtActivity.this.sizeSeekBar.getProgress() == 0) {
                    applyZoom(0, animMatrix, previousZoom, true);
                    CollageArtActivity.this.sizeSeekBar.setProgress(previousZoom);
                }
            } else if (screenMode == 1) {
                // Mode 1 follows the first photo's shape. A 4000x3000 photo gives ratioWidth 1.333
                // and a height ratio of 0.75.
                CollageArtActivity.this.ratioWidth = (float) bitmaps[0].getWidth() / bitmaps[0].getHeight();
                CollageArtActivity.this.ratioHeight = 1.0f;
                previousScale = CollageSettings.savedScale;
                previousPage = selectedPage;
                rebuildPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.screenHeight);
                previousZoom = CollageArtActivity.this.sizeSeekBar.getProgress();
                applyZoom(0, animMatrix, getResources().getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value),
                        true);
                CollageArtActivity.this.sizeSeekBar.setProgress(0);
            } else if (screenMode == 2) {
                CollageSettings.savedScale = 0.0f;
                reloadBitmap(CollageArtActivity.getBlurLevel(CollageArtActivity.this), false);
                CollageArtActivity.this.ratioWidth = 1.0f;
                CollageArtActivity.this.ratioHeight = 1.0f;
                rebuildPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.screenHeight);
                applyZoom(0, animMatrix, getResources().getInteger(luxury.art.sticker.maker.whatsApp.R.integer.default_ssize_value),
                        true);
                CollageArtActivity.this.sizeSeekBar.setProgress(0);
                setCurrentIndex(0);
            }
            invalidate();
        }

        /**
         * Schedules the zoom bounce for 150 ms later. The current size bar value is the start, and
         * animMatrix is snapshotted so AnimationRunnable can restore it at the end. A pending
         * bounce is dropped first, so repeated calls restart it.
         */
        public void startDelayedUpdate() {
            SeekBar seekBar = CollageArtActivity.this.sizeSeekBar;
            startZoom = seekBar != null ? seekBar.getProgress() : 0;
            baseMatrix = new Matrix(animMatrix);
            animationProgress = 0;
            removeCallbacks(pendingAction);
            postDelayed(pendingAction, 150L);
        }

        public void hideSelection() {
            CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);
            // -1 is the no-selection value that applyOperation and checkTouch test for.
            selectedCell = -1;
            postInvalidate();
        }

        /** Blurred backgrounds of the current base picture, by blur level. */
        public final HashMap<Integer, Bitmap> blurredBackgrounds = new HashMap<>();
        /**
         * The picture the blur cache was built from. A different base empties the cache.
         */
        private Bitmap blurredBase;
        /** The cell where a press to swap began, or -1. */
        private int swapSource = -1;

        /**
         * Zooms the whole layout about its middle: size 0 to 100 shrinks it to 1 to 0.5 of its
         * size, or, zooming out, by the page's smallest cell as computeZoomRatio sets out.
         */
        public void applyZoom(int page, Matrix matrix, int size, boolean zoomOut) {
            float ratio = Math.max(0.2f, Math.min(1f, computeZoomRatio(page, size, zoomOut)));
            matrix.setScale(ratio, ratio, this.borderX + this.widthRatio * this.collageWidth / 2,
                    this.borderY + this.heightRatio * this.collageWidth / 2);
            this.zoomSize = size;
            invalidate();
        }

        /** Room between the page's cells: each value step is a thousandth of the view's width. */
        public void applySpacing(int page, float spacing, boolean dragged) {
            this.cellSpacing = spacing;
            for (CollageCell cell : this.cellList.get(page).cells) {
                cell.setSpacing(spacing * this.collageWidth / 1000f);
            }
            invalidate();
        }

        /** The cell of the page under (x, y) on screen, or -1. */
        private int cellAt(float x, float y) {
            float[] p = {x, y};
            Matrix inverse = new Matrix();
            this.animMatrix.invert(inverse);
            inverse.mapPoints(p);
            CollageCell[] cells = this.cellList.get(this.selectedPage).cells;
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].containsPoint(p[0], p[1])) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Grid mode: the cell under (x, y) is selected and its menu shown. With the swap prompt
         * up it swaps with the selected cell instead; a tap (isDown) on the cell that was selected
         * when the finger went down clears the selection.
         */
        public void selectAtPoint(float x, float y, boolean isDown) {
            int hit = cellAt(x, y);
            // The down event already selected the touched cell, so at the tap's end a hit equal to
            // pressedCell means the cell was selected before the finger went down. That second tap
            // clears the selection.
            if (hit < 0 || (isDown && hit == this.pressedCell)) {
                hideSelection();
                return;
            }
            // A swap needs a selected cell and a different hit. The swap clears the prompt flag,
            // and swapPieces hides the prompt and the selection.
            if (CollageArtActivity.this.swapPromptVisible && this.selectedCell >= 0 && hit != this.selectedCell) {
                swapPieces(this.selectedCell, hit);
                CollageArtActivity.this.swapPromptVisible = false;
                return;
            }
            this.selectedCell = hit;
            CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
            CollageArtActivity.this.selectMode(10, -1);
            invalidate();
        }

        /** Pressing on one cell and letting go over another swaps their photos. */
        public void touchCell(int x, int y) {
            this.swapSource = cellAt(x, y);
        }

        /**
         * The swap happens only when both ends hit different cells. swapSource is reset in every
         * case.
         */
        public void releaseCell(int x, int y) {
            int target = cellAt(x, y);
            if (this.swapSource >= 0 && target >= 0 && target != this.swapSource) {
                swapPieces(this.swapSource, target);
            }
            this.swapSource = -1;
        }

        /**
         * The background behind the cells: the picked picture, or else the first photo, blurred by
         * level (0 to 25), once or, in cascade, also in the nested copies.
         */
        public void reloadBitmap(int level, boolean cascade) {
            PatternPicker picker = CollageArtActivity.this.patternPicker;
            Bitmap base = picker != null && picker.bitmap != null && !picker.bitmap.isRecycled() ? picker.bitmap : bitmaps[0];
            if (base == null || base.isRecycled()) {
                return;
            }
            if (base != this.blurredBase) {
                this.blurredBackgrounds.clear();
                this.blurredBase = base;
            }
            Bitmap blurred = this.blurredBackgrounds.get(level);
            if (blurred == null || blurred.isRecycled()) {
                // The base is shrunk so its longer side is at most 300 px before blurring. For
                // example, 3000x2000 becomes 300x200. A smaller base keeps its size.
                float shrink = Math.min(1f, 300f / Math.max(base.getWidth(), base.getHeight()));
                Bitmap small = Bitmap.createScaledBitmap(base, Math.max(1, Math.round(base.getWidth() * shrink)),
                        Math.max(1, Math.round(base.getHeight() * shrink)), true);
                // Level 0 skips blurring and stores the shrunk copy.
                blurred = level > 0 ? BitmapUtils.blur(small, level) : small;
                this.blurredBackgrounds.put(level, blurred);
            }
            this.sourceBitmap = blurred;
            fitContentRect(blurred.getWidth(), blurred.getHeight());
            this.backgroundMode = cascade ? 2 : 1;
            invalidate();
        }

        /** A plain colour as the layout's background, in place of a blurred picture or a pattern. */
        public void applyBackgroundColor(int color) {
            // Background mode 0 makes onDraw paint this colour over the collage area.
            setBackgroundPaintColor(color);
            this.backgroundMode = 0;
        }

        /** A pattern tiled over the layout's background. */
        public void setPatternBitmap(int index, Bitmap pattern) {
            // The pattern repeats in both directions over the collage area in background mode 0.
            this.backgroundFillPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            this.backgroundMode = 0;
            invalidate();
        }

        /** Steps the screen mode, square, the first photo's own shape, square again, and applies it. */
        public void cycleLayout() {
            // The modes cycle 0, 1, 2 and back to 0.
            this.screenMode = (this.screenMode + 1) % 3;
            applyMode();
        }

        /** After the grid lock changed, each photo is placed again under the new lock. */
        public void refreshState() {
            // Only the page shown is refreshed.
            for (CollageCell cell : this.cellList.get(this.selectedPage).cells) {
                cell.applyShape(cell.shape, CollageArtActivity.isGridLocked);
            }
            invalidate();
        }

        /**
         * The selected cell shows the part (left, top)-(right, bottom) of source, or source itself
         * when it is that part already; the last pass fits it in the cell on every page.
         */
        public void cropTile(int left, int top, int right, int bottom, Bitmap source, boolean cropped, boolean last) {
            Bitmap tile = source;
            if (!cropped) {
                int l = Math.max(0, Math.min(left, right)), t = Math.max(0, Math.min(top, bottom));
                int r = Math.min(source.getWidth(), Math.max(left, right)), b = Math.min(source.getHeight(), Math.max(top, bottom));
                if (r - l < 1 || b - t < 1) {
                    return;
                }
                tile = Bitmap.createBitmap(source, l, t, r - l, b - t);
            }
            for (CollageLayout page : this.cellList) {
                page.cells[this.selectedCell].setBitmap(tile, !last, CollageArtActivity.fastMode);
            }
        }

        /**
         * Saves the collage as it shows, with its drawings, stickers and texts, as a JPEG in the
         * app's folder; the path, or null when it cannot be written.
         */
        public String saveToFile(int width, int height) {
            // A view not yet laid out falls back to the given size.
            int w = getWidth() > 0 ? getWidth() : width, h = getHeight() > 0 ? getHeight() : height;
            Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            int selected = this.selectedCell;
            boolean arrows = this.items != null && !this.items.isEmpty() && this.items.get(this.selectedPage).enabled;
            // The selection border and the border handles are switched off just for this draw and
            // restored after it.
            this.selectedCell = -1;
            if (arrows) {
                this.items.get(this.selectedPage).enabled = false;
            }
            draw(canvas);
            this.selectedCell = selected;
            if (arrows) {
                this.items.get(this.selectedPage).enabled = true;
            }
            // onDraw leaves animMatrix on the canvas, so it is reset before the pen layers and
            // stickers are drawn at their own positions.
            canvas.setMatrix(null);
            CollageArtActivity.this.currentFrame.draw(canvas);
            CollageArtActivity.this.stickerContainer.draw(canvas);
            // Only the collage area inside the bitmap is kept, at least 1x1 px.
            RectF area = new RectF(this.cellRect);
            area.intersect(0, 0, w, h);
            Bitmap collage = Bitmap.createBitmap(screen, Math.round(area.left), Math.round(area.top),
                    Math.max(1, Math.round(area.width())), Math.max(1, Math.round(area.height())));
            // The file name is the current time in ms, saved as JPEG at quality 90.
            File file = new File(Environment.getExternalStorageDirectory().toString() + getContext().getString(R.string.directory)
                    + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        public Bitmap backgroundBitmap;
        public boolean sizeChanged;
        public boolean actionButtonPressed;
        public Paint bitmapPaint;

        /**
         * Tap handling for the collage. A double tap selects under the finger and applies code 1,
         * the centre-button operation, to the selection. A confirmed single tap up selects or
         * deselects. Neither selects while a cell's action button is held.
         */
        public class CollageTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!CollageView.this.actionButtonPressed) {
                    CollageView.moveSelectedAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view.selectedPage < 0) {
                    return false;
                }
                CollageView.applyCellOperation(view, 1);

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

        /**
         * Paints the background mode, then the cells of the page shown, the selection border, the
         * cover strips outside the collage and the border handles. All of this happens only in
         * layout mode 5.
         */
        @Override
        public void onDraw(Canvas canvas) {
            int normalCount;
            if (layoutMode == 5) {
                int w = getWidth();
                int h = getHeight();
                // Cell width and height are a quarter of the collage's width times each ratio, and
                // the cascade uses them as its steps.
                this.cellWidth = this.widthRatio * ((float) w) / 4.0f;
                this.cellHeight = this.heightRatio * ((float) w) / 4.0f;
                canvas.save();
                if (this.backgroundMode == 2) {
                    // Each of the cascadeCount nested copies is inset one more step per side. With
                    // cellWidth 250 and cascadeCount 4, the step is 50 px, so copy i is inset (i +
                    // 1) * 50.
                    float launchCellWidth = this.cellWidth / ((float) (this.cascadeCount + 1));
                    float launchCellHeight = this.cellHeight / ((float) (this.cascadeCount + 1));
                    for (int i = 0; i < this.cascadeCount; i++) {
                        this.cellRects[i].set(((float) this.borderX) + (((float) (i + 1)) * launchCellWidth), ((float) this.borderY) + (((float) (i + 1)) * launchCellHeight), (((float) this.borderX) + (this.widthRatio * ((float) w))) - (((float) (i + 1)) * launchCellWidth), (((float) this.borderY) + (this.heightRatio * ((float) w))) - (((float) (i + 1)) * launchCellHeight));
                    }
                }
                // cellRect is the collage area. Its height is heightRatio times the width, because
                // layouts are built in a square of the width.
                this.cellRect.set((float) this.borderX, (float) this.borderY, ((float) this.borderX) + (this.widthRatio * ((float) w)), ((float) this.borderY) + (this.heightRatio * ((float) w)));
                canvas.drawPaint(this.backgroundPaint);
                if (this.backgroundMode == 0) {
                    canvas.drawRect(this.cellRect, this.backgroundFillPaint);
                }
                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                    if (this.backgroundMode == 1 || this.backgroundMode == 2) {
                        this.borderRect.set(this.cellRect);
                        canvas.drawBitmap(this.sourceBitmap, this.backgroundSrcRect, this.borderRect, this.bitmapPaint);
                        if (this.backgroundMode == 2) {
                            for (int i = 0; i < this.cascadeCount; i++) {
                                canvas.drawBitmap(this.sourceBitmap, this.backgroundSrcRect, this.cellRects[i], this.bitmapPaint);
                            }
                        }
                    }
                }
                // Grid cells are drawn through animMatrix, so zoom scales them about the middle.
                // Scrapbook cells are drawn at their own positions.
                if (!CollageArtActivity.this.isScrapbook) {
                    canvas.setMatrix(this.animMatrix);
                }
                if (!CollageArtActivity.this.isScrapbook) {
                    float factor = CollageSettings.sideMargin;
                    // The layer is widened by sideMargin on both sides, and its save count is
                    // handed to each cell's drawInLayer.
                    normalCount = canvas.saveLayer(-factor, 0.0f, factor + ((float) w), (float) h, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    normalCount = 0;
                }
                for (int cell = 0; cell < this.cellList.get(this.selectedPage).cells.length; cell++) {
                    boolean active = cell == this.cellList.get(this.selectedPage).getSelectedIndex();
                    if (CollageArtActivity.this.isScrapbook) {
                        this.cellList.get(this.selectedPage).cells[cell].drawSelectable(canvas, w, h, cell == this.selectedCell, this.animating);
                    } else {
                        this.cellList.get(this.selectedPage).cells[cell].drawInLayer(canvas, w, h, normalCount, active, false, this.cellList.get(this.selectedPage).cells.length == 1);
                    }
                }
                // The red selection border appears only in grid collages with more than one cell.
                if (!CollageArtActivity.this.isScrapbook && this.selectedCell >= 0 && this.cellList.get(0).cells.length > 1) {
                    canvas.drawRect(this.cellList.get(this.selectedPage).cells[this.selectedCell].bounds, this.borderPaint);
                }
                if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
                    canvas.drawBitmap(this.backgroundBitmap, null, this.backgroundRect, this.bitmapPaint);
                }
                // In scrapbooks, the four strips around cellRect are painted over with the
                // background, hiding pieces dragged past the edge.
                if (CollageArtActivity.this.isScrapbook) {
                    canvas.restore();
                    // Covers the area around the grid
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
                    canvas.drawRect(0.0f, 0.0f, (float) this.collageWidth, (float) this.borderY, this.backgroundPaint);
                    canvas.drawRect((float) this.borderX, ((float) this.borderY) + (((float) w) * this.heightRatio), (float) this.collageWidth, (float) this.collageHeight, this.backgroundPaint);
                } else {
                    canvas.restore();
                    if (this.borderY == 0) {
                        canvas.setMatrix(this.transform);
                        canvas.drawRect(0.0f, 0.0f, (float) this.borderX, (float) this.collageHeight, this.backgroundPaint);
                        canvas.drawRect(((float) this.borderX) + (((float) w) * this.widthRatio), (float) this.borderY, (float) this.collageWidth, (float) this.collageHeight, this.backgroundPaint);
                    }
                }
                // Draws the double-arrow handles
                if (!CollageArtActivity.this.isScrapbook && this.items != null && this.items.get(this.selectedPage).enabled) {
                    canvas.setMatrix(this.animMatrix);
                    canvas.translate((float) this.borderX, (float) this.borderY);
                    ArrayList<DoubleArrow> arrows = this.items.get(this.selectedPage).arrows;
                    if (arrows != null && !arrows.isEmpty()) {
                        for (int arrow = 0; arrow < arrows.size(); arrow++) {
                            if (!arrows.get(arrow).hidden) {
                                this.arrowFillPaint.setColor(-1);
                                if (this.items.get(this.selectedPage).selectedArrow == arrow) {
                                    this.arrowFillPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context, R.color.collage_double_arrow_selected));
                                }

                                canvas.drawCircle(arrows.get(arrow).position.x, arrows.get(arrow).position.y, this.arrowRadius, this.arrowFillPaint);
                                canvas.drawCircle(arrows.get(arrow).position.x, arrows.get(arrow).position.y, this.arrowRadius, this.arrowPaint);
                                this.inverseMatrix.reset();
                                this.inverseMatrix.postTranslate(arrows.get(arrow).position.x - ((float) (this.iconBitmap.getWidth() / 2)), arrows.get(arrow).position.y - ((float) (this.iconBitmap.getHeight() / 2)));
                                this.inverseMatrix.postRotate(-((float) (Math.atan((double) (1.0f / arrows.get(arrow).slope)) * 57.29577951308232d)), arrows.get(arrow).position.x, arrows.get(arrow).position.y);
                                canvas.drawBitmap(this.iconBitmap, this.inverseMatrix, this.arrowFillPaint);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Feeds the scale and tap detectors, and in scrapbooks the rotation detector, then handles
         * the raw action. It selects on down, drags handles, moves, rotates or scales the selected
         * cell on move, and finishes on up. Stickers are realigned after every event except a down
         * that hits the handles.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            CollageView.this.scaleDetector.onTouchEvent(motionEvent);
            CollageView.this.gestureDetector.onTouchEvent(motionEvent);
            if (CollageArtActivity.this.isScrapbook) {
                CollageArtActivity.this.rotationDetector.onTouchEvent(motionEvent);
            }
            int action = motionEvent.getAction();
            int pointerIndex;
            float x;
            float y;
            // The masked action codes are 0 down, 1 up, 2 move, 3 cancel and 6 a secondary pointer
            // up.
            switch (action & 255) {
                case 0:
                    // pressedCell keeps the cell that was active when the finger went down.
                    CollageView.this.pressedCell = CollageView.this.selectedCell;
                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    CollageView.this.lastX = x;
                    CollageView.this.lastY = y;
                    CollageView.this.animating = false;
                    CollageView.this.activePointerId = motionEvent.getPointerId(0);
                    if (CollageArtActivity.this.isScrapbook && CollageView.this.selectedCell >= 0) {
                        CollageView.this.focusPoint.set(x, y);
                        CollageView.this.matrixValues3 = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].getCenter();
                        if (CollageView.this.matrixValues3 != null) {
                            CollageView.this.lastAngle = -BitmapUtils2.angleBetween(x, y, CollageView.this.matrixValues3[0], CollageView.this.matrixValues3[1]);
                        }
                        CollageView.this.isDragging = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].containsScaleHandle(x, y);
                        CollageView.this.actionButtonPressed = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].containsActionButton(x, y);
                    } else {
                        dispatchTouchMove(x, y, false);
                    }
                    // Handle hits are tested in layout coordinates. The touch is mapped back
                    // through animMatrix's scale and translation, and the hit radius is widened to
                    // twice arrowRadius divided by the scale.
                    if (!CollageArtActivity.this.isScrapbook && CollageView.this.items != null && !CollageView.this.items.isEmpty() && CollageView.this.items.get(CollageView.this.selectedPage).enabled) {
                        CollageView.this.animMatrix.getValues(CollageView.this.matrixValues);
                        float scale = CollageView.this.matrixValues[0];
                        float translateX = CollageView.this.matrixValues[2];
                        float translateY = CollageView.this.matrixValues[5];
                        CollageView.this.dragOffsetX = x - ((float) CollageView.this.borderX);
                        CollageView.this.baseScale = y - ((float) CollageView.this.borderY);
                        // With scale 0.8, translation 108, x 500 and borderX 0, the layout x is
                        // 392 / 0.8 = 490.
                        float localX = ((x - translateX) / scale) - ((float) CollageView.this.borderX);
                        float localY = ((y - translateY) / scale) - ((float) CollageView.this.borderY);
                        CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow = -1;
                        for (pointerIndex = 0; pointerIndex < CollageView.this.items.get(CollageView.this.selectedPage).arrows.size(); pointerIndex++) {
                            DoubleArrow arrow = CollageView.this.items.get(CollageView.this.selectedPage).arrows.get(pointerIndex);
                            if (arrow.contains(localX, localY, CollageView.this.arrowRadius * 2.0f / scale) && !arrow.hidden) {
                                CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow = pointerIndex;
                            }
                        }
                        if (CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                            CollageView.this.hideSelection();
                        }
                        return true;
                    }
                    break;
                case 1:
                    // Releasing a handle refits every cell's shape and spacing to the moved
                    // borders and clears the handle selection.
                    if (!CollageArtActivity.this.isScrapbook && CollageView.this.items != null && !CollageView.this.items.isEmpty() && CollageView.this.items.get(CollageView.this.selectedPage).enabled && CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                        CollageView.this.items.get(CollageView.this.selectedPage).updateLayout();
                        for (pointerIndex = 0; pointerIndex < CollageView.this.cellList.get(CollageView.this.selectedPage).cells.length; pointerIndex++) {
                            CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].applyShape(CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].shape, CollageArtActivity.isGridLocked);
                            CollageView.this.applySpacing(CollageView.this.selectedPage, CollageView.this.cellSpacing, true);
                        }
                        CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow = -1;
                    }
                    CollageView.this.animating = false;
                    CollageView.this.activePointerId = -1;
                    // Lifting the finger from the action button asks to delete the image.
                    if (CollageView.this.actionButtonPressed) {
                        CollageArtActivity.this.confirmDeleteImage();
                    }
                    CollageView.this.isDragging = false;
                    CollageView.this.actionButtonPressed = false;
                    invalidate();
                    break;
                case 2:
                    // Moves are ignored while the action button is held.
                    if (!CollageView.this.actionButtonPressed) {
                        pointerIndex = motionEvent.findPointerIndex(CollageView.this.activePointerId);
                        x = motionEvent.getX(pointerIndex);
                        y = motionEvent.getY(pointerIndex);
                        // Dragging a double arrow moves the cell borders
                        if (!CollageArtActivity.this.isScrapbook && CollageView.this.items != null && !CollageView.this.items.isEmpty() && CollageView.this.items.get(CollageView.this.selectedPage).enabled && CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                            if (CollageView.this.items != null && !CollageView.this.items.isEmpty()) {
                                if (CollageView.this.items.get(CollageView.this.selectedPage).selectedArrow >= 0) {
                                    CollageView.this.animMatrix.getValues(CollageView.this.matrixValues);
                                    // The handle moves by the finger's screen movement since the
                                    // previous event. dragOffsetX and baseScale hold that previous
                                    // position.
                                    CollageView.this.items.get(CollageView.this.selectedPage).moveSelectedArrow((x - CollageView.this.dragOffsetX) - ((float) CollageView.this.borderX), (y - CollageView.this.baseScale) - ((float) CollageView.this.borderY));
                                    CollageView.this.dragOffsetX = x - ((float) CollageView.this.borderX);
                                    CollageView.this.baseScale = y - ((float) CollageView.this.borderY);
                                    CollageView.this.items.get(CollageView.this.selectedPage).updateLayout();
                                    for (pointerIndex = 0; pointerIndex < CollageView.this.cellList.get(CollageView.this.selectedPage).cells.length; pointerIndex++) {
                                        CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].applyShape(CollageView.this.cellList.get(CollageView.this.selectedPage).cells[pointerIndex].shape, CollageArtActivity.isGridLocked);
                                        CollageView.this.applySpacing(CollageView.this.selectedPage, CollageView.this.cellSpacing, true);
                                    }
                                    invalidate();
                                }
                                return true;
                            }
                        }
                        // Without a selection, the cell under the finger is selected first, so a
                        // drag can start on any cell.
                        if (CollageView.this.selectedCell < 0) {
                            dispatchTouchMove(x, y, false);
                        }
                        if (CollageView.this.selectedCell >= 0) {
                            if (CollageArtActivity.this.isScrapbook && CollageView.this.isDragging) {
                                CollageView.this.matrixValues3 = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].getCenter();
                                float angle = -BitmapUtils2.angleBetween(x, y, CollageView.this.matrixValues3[0], CollageView.this.matrixValues3[1]);
                                float rotation = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].rotation;
                                // Snaps when the rotation is near 0, ±90 or ±180 degrees
                                if ((rotation != 0.0f && rotation != 90.0f && rotation != 180.0f && rotation != -180.0f && rotation != -90.0f) || !(Math.abs(CollageView.this.lastAngle - angle) < 4.0f)) {
                                    float snapped;
                                    // Each branch tests whether rotation - lastAngle + angle lies
                                    // within 4 degrees of 0, 90, 180, -180 or -90. On a match,
                                    // angle is recomputed from lastAngle and the target instead of
                                    // following the finger, and animating records that a snap
                                    // applied.
                                    if (Math.abs((rotation - CollageView.this.lastAngle) + angle) < 4.0f) {
                                        snapped = CollageView.this.lastAngle;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (Math.abs(90.0f - ((rotation - CollageView.this.lastAngle) + angle)) < 4.0f) {
                                        snapped = CollageView.this.lastAngle + 90.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (Math.abs(180.0f - ((rotation - CollageView.this.lastAngle) + angle)) < 4.0f) {
                                        snapped = CollageView.this.lastAngle + 180.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (Math.abs(-180.0f - ((rotation - CollageView.this.lastAngle) + angle)) < 4.0f) {
                                        snapped = CollageView.this.lastAngle + -180.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    } else if (!(Math.abs(-90.0f - ((rotation - CollageView.this.lastAngle) + angle)) < 4.0f)) {
                                        CollageView.this.animating = false;
                                    } else {
                                        snapped = CollageView.this.lastAngle + -90.0f;
                                        angle = snapped - rotation;
                                        CollageView.this.animating = true;
                                    }
                                    CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].rotate(CollageView.this.lastAngle - angle);
                                    // lastAngle takes the possibly snapped angle, not the raw
                                    // finger angle, so the next move is measured from the snapped
                                    // position.
                                    CollageView.this.lastAngle = angle;
                                } else {
                                    CollageView.this.animating = true;
                                }
                                // Scales by the change in the finger's distance from the centre
                                float sqrt = (float) Math.sqrt((double) (((x - CollageView.this.matrixValues3[0]) * (x - CollageView.this.matrixValues3[0])) + ((y - CollageView.this.matrixValues3[1]) * (y - CollageView.this.matrixValues3[1]))));
                                float factor = sqrt / ((float) Math.sqrt((double) (((CollageView.this.focusPoint.x - CollageView.this.matrixValues3[0]) * (CollageView.this.focusPoint.x - CollageView.this.matrixValues3[0])) + ((CollageView.this.focusPoint.y - CollageView.this.matrixValues3[1]) * (CollageView.this.focusPoint.y - CollageView.this.matrixValues3[1])))));
                                float currentScale = CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].getScale();
                                float min = CollageView.this.minScale;
                                // Below minScale, only growth is allowed. focusPoint moves only
                                // when a scale is applied, so the next factor is measured from
                                // there. For example, a finger going from 100 to 120 px from the
                                // centre gives 1.2.
                                if (currentScale >= min || (currentScale < min && factor > 1.0f)) {
                                    CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].scale(factor, factor);
                                    CollageView.this.focusPoint.set(x, y);
                                }
                            } else {
                                // Any other drag moves the cell by the finger's movement under the
                                // grid lock.
                                CollageView.this.cellList.get(CollageView.this.selectedPage).cells[CollageView.this.selectedCell].translate(x - CollageView.this.lastX, y - CollageView.this.lastY, CollageArtActivity.isGridLocked);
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
                    CollageView.this.lastGestureAngle = 0.0f;
                    // The upper byte gives the lifted pointer's index. If it is the tracked
                    // pointer, tracking moves to index 1 when 0 lifted, and to 0 otherwise.
                    pointerIndex = (action & 65280) >> 8;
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
            // Stickers follow the single photo's matrix after each handled event.
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getTouchMatrix());
            return true;
        }
        public boolean isSwiping;
        public Bitmap bitmap;
        public CollageCell gestureCell;
        public RectF rect = new RectF();
        public RectF picRect;
        public int frameDelay;
        public boolean tapsLocked;
        public ArrayList<CellItem> backgroundImages;
        public float scaleFactor;
        public boolean rotationSnapped;

        /**
         * Turns the selected cell with the two-finger rotation gesture, snapping to 0, ±90 and 180
         * degrees within 4 degrees. lastGestureAngle holds the angle already applied.
         */
        public class RotationListener implements RotationDetector.DrawingLayer {
            @Override
            public void onRotationChanged(final RotationDetector detector) {
                // Only a selected cell turns. Without one, the gesture changes nothing.
                if (CollageView.this.selectedCell >= 0) {
                    float angle = detector.getAngle();
                    CollageCell[] cells = CollageView.this.cellList.get(CollageView.this.selectedPage).cells;
                    CollageView collageView = CollageView.this;
                    collageView.gestureCell = cells[collageView.selectedCell];
                    float rotation = collageView.getRotationDegrees(collageView.gestureCell.matrix);
                    // Stop rotating while the cell sits on a right angle and the gesture barely moved
                    if ((rotation == 0.0f || rotation == 90.0f || rotation == 180.0f || rotation == -180.0f || rotation == -90.0f)
                            && Math.abs(CollageView.this.lastGestureAngle - angle) < 4.0f) {
                        CollageView.this.rotationSnapped = true;
                        // lastGestureAngle is not updated on this return, so small gesture movements add
                        // up until they pass 4 degrees.
                        return;
                    }
                    // Each check compares rotation minus the pending step (lastGestureAngle - angle) with 0,
                    // 90 or 180 degrees. When it is within 4 degrees, angle is rewritten so that the
                    // difference is exact. Example: rotation 3, lastGestureAngle 10, angle 9 gives a step of
                    // 1. Since 3 - 1 = 2 < 4, angle becomes 7 and the step becomes 3.
                    if (Math.abs(rotation - CollageView.this.lastGestureAngle + angle) < 4.0f) {
                        angle = CollageView.this.lastGestureAngle - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(90.0f - (rotation - CollageView.this.lastGestureAngle + angle)) < 4.0f) {
                        angle = CollageView.this.lastGestureAngle + 90.0f - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(180.0f - (rotation - CollageView.this.lastGestureAngle + angle)) < 4.0f) {
                        angle = CollageView.this.lastGestureAngle + 180.0f - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(-180.0f - (rotation - CollageView.this.lastGestureAngle + angle)) < 4.0f) {
                        angle = CollageView.this.lastGestureAngle - 180.0f - rotation;
                        CollageView.this.rotationSnapped = true;
                    }
                    if (Math.abs(-90.0f - (rotation - CollageView.this.lastGestureAngle + angle)) < 4.0f) {
                        angle = CollageView.this.lastGestureAngle - 90.0f - rotation;
                        CollageView.this.rotationSnapped = true;
                    } else
                        CollageView.this.rotationSnapped = false;
                    final CollageView collageView3 = CollageView.this;
                    // The cell turns by the change since the last callback, and angle becomes the new
                    // baseline.
                    collageView3.gestureCell.rotate(collageView3.lastGestureAngle - angle);
                    CollageView collageView2 = CollageView.this;
                    collageView2.lastGestureAngle = angle;
                    collageView2.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }

        /**
         * Pinch scaling of the selected cell, with the factor clamped to 0.1 to 5. Scrapbook
         * pieces scale as a whole. Grid cells scale their photo about the centre of the cell's
         * bounds.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
                if (selectedCell >= 0) {
                    scaleFactor = scaleGestureDetector.getScaleFactor();
                    if (scaleGestureDetector.isInProgress()) {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        gestureCell = cellList.get(selectedPage).cells[selectedCell];
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        gestureCell = cellList.get(selectedPage).cells[selectedCell];
                    }
                    if (CollageArtActivity.this.isScrapbook) {
                        gestureCell.scale(scaleFactor, scaleFactor);
                    } else {
                        gestureCell.scaleAround(scaleFactor, scaleFactor,
                                gestureCell.bounds.centerX(),
                                CollageView.this.gestureCell.bounds.centerY());
                    }
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
                return true;
            }
        }

        /**
         * One frame of the zoom bounce. The progress moves forward by the elapsed frames and is
         * mirrored into a size for applyZoom. Once the progress reaches animationDuration,
         * animMatrix returns to the snapshot taken by startDelayedUpdate.
         */
        public class AnimationRunnable implements Runnable {
            @Override
            public void run() {
                long nanoTime = System.nanoTime();
                // Elapsed ms divided by animationSpeed, at least 1. For example, 120 ms at 50
                // gives 2 steps.
                int animationDelta = (int) ((nanoTime - lastFrameTime) / 1000000.0f) / animationSpeed;
                if (animationDelta <= 0) {
                    animationDelta = 1;
                }
                int animationProgress = CollageView.this.animationProgress;
                // The first frame always moves from 0 to 1, whatever time has passed since
                // lastFrameTime.
                animationProgress = ((animationProgress == 0) ? (animationProgress + 1) : (animationProgress + animationDelta));
                CollageView.this.animationProgress = animationProgress;
                // The size climbs from startZoom to startZoom + 30 and falls back. With startZoom
                // 0, progress 15 gives size 30, a ratio of 0.85.
                applyZoomTo(CollageView.this, 0, CollageView.this.animMatrix,
                        CollageView.this.mirrorIndex(CollageView.this.animationProgress), false);
                boolean animating = true;
                if (CollageView.this.animationProgress >= CollageView.this.animationDuration) {
                    CollageView.this.isSwiping = false;
                    animating = false;
                }
                if (animating) {
                    // Further frames are posted frameDelay ms apart until the last step.
                    CollageView.this.postDelayed(this, CollageView.this.frameDelay);
                } else {
                    // Once the animation ends, animMatrix is reset to baseMatrix.
                    CollageView.this.animMatrix.set(CollageView.this.baseMatrix);
                }
                // The first cell's draw area is rounded outward and invalidated.
                CollageView.this.cellList.get(CollageView.this.selectedPage).cells[0].drawArea
                        .roundOut(CollageView.this.dirtyRect);
                CollageView.this.invalidate(CollageView.this.dirtyRect);
                // The time is taken after the frame's work, so the next delta measures the gap
                // between frames.
                CollageView.this.lastFrameTime = System.nanoTime();
            }
        }
    }
}
