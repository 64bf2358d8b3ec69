package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;

import app.common.adapter.GridAdapter;
import app.download.IdentifierPrefs;
import app.common.download.PatternPicker;
import app.crop.CropFragment;
import app.sticker.model.MaterialSelectListener;
import photo.editor.tools.sticker.StickerController;
import app.main.overlay.sticker.StickerView;
import app.common.shop.ShopFragment;
import editor.core.widget.text.TextStickerController;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import com.ads.sdk.nativead.loader.AdConfigProvider;
import common.ads.AdDisplayHelper;
import lib.base.app.kit.data.grid.GridTemplates;
import luxury.art.sticker.maker.whatsApp.R;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {
    public Animation slideAnimation;
    public LinearLayout modeButtonsLayout;
    public SeekBar brushSeekBar;
    public AppHelper activityHelper;
    public StickerController stickerController;
    public StickerView stickerView;
    public FrameLayout stickerContainer;
    public RelativeLayout motionBlurLayout;
    public LinearLayout blurLayout;
    public TextStickerController backPressHandler;
    public RelativeLayout focalZoomLayout;
    public float dpSizeSmall;
    public SeekBar motionBlurDistanceBar;
    public float dpSizeLarge;
    public SeekBar motionBlurAngleBar;
    public ViewFlipper viewFlipper;
    public SeekBar blurBar;
    public GridAdapter bottomMenu;
    public int canvasWidth;
    public SeekBar focalZoomHorizontalBar;
    public RecyclerView gridRecyclerView;
    public SeekBar focalZoomVerticalBar;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public int menuBackgroundColor;
    public ShopFragment shopFragment;
    public int accentColor;
    public ViewGroup container;
    public CropFragment activeFragment;
    public TextView headerTextView;
    public RecyclerView colorList;
    public Button contextDeleteButton;
    public int canvasHeight;
    public Button brushButton;
    public Button centerButton;
    public Button contextFitButton;
    public ColorListPicker colorListPicker;
    public Button alignButton;
    public Button alignButton2;
    public Button rotateButton;
    public Button contextFlipHorizontalButton;
    public Button cancelButton;
    public Button contextZoomInButton;
    public Button colorButton;
    public Button moveButton;
    public Button cascadeButton;
    public Button applyButton;
    public PatternPicker patternPicker;
    public Button lockButton;
    public FrameLayout cropContainer;
    public RecyclerView colorRecycler;
    public FrameLayout cropContainer2;
    public LinearLayout bottomMenuLayout;
    public SeekBar borderSeekBar;
    public RelativeLayout bottomLayout2;
    public SeekBar alphaSeekBar;
    public SeekBar borderSeekBar2;
    public SeekBar borderSeekBar3;
    public SeekBar eraserHardnessBar;
    public SeekBar blurSeekBar;
    public TextView sizeCountTextView;
    public SeekBar angleSeekBar;
    public TextView hardnessCountTextView;
    public SeekBar blurSeekBar2;
    public CircleSizePaint brushPreview;
    public SeekBar cascadeNumberSeekBar;
    public ImageButton backButton2;
    public View dividerView;
    public LinearLayout eraserLayout;
    public View checkWhereFrom;
    public LinearLayout modeDrawLayout;
    public View bottomBar2;
    public LinearLayout modeRestoreLayout;
    public SeekBar penSeekBar;
    public ImageButton modeSelectButton;
    public TextView valueTextView;
    public ImageButton eraserModeButton;
    public ImageButton clearModeButton;
    /**
     * -1 means no position is selected.
     */
    public int selectedPosition = -1;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public boolean finishOnBack = false;
    /**
     * Defaults used before the user changes anything.
     */
    public int buttonCount = 11;
    public Activity hostActivity = this;
    public e.m.a.d_2 activityRef = this;
    /**
     * Stored as a level; the blur bar shows it times 4.
     */
    public int blurLevel = 14;
    public Context context = this;
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    /**
     * Replaced by the screen density in onCreate.
     */
    public float borderScale = 1.0F;
    public boolean isLocked = false;
    public boolean colorPanelVisible = false;

    /**
     * Re-applies the grid layout to the active cell using canvasWidth for both sides, so the area
     * is square, then deselects the reset button.
     */
    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView collage = activity.collageView;
            int activeIndex = collage.activeIndex2;
            int canvasWidth = activity.canvasWidth;
            // Both size arguments are intentionally canvasWidth.
            CollageView.applyGridLayout(collage, activeIndex, canvasWidth, canvasWidth);
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Clicking does nothing; the dialog handles its own dismissal.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 244 is the pattern picker's request; -1 is Activity.RESULT_OK, so a cancelled pick
        // changes nothing.
        if (requestCode == 244 && resultCode == -1) {
            // The picker can still be null here, so it is created before the result is handed to
            // it.
            if (this.patternPicker == null) {
                this.initPatternPicker();
            }
            PatternPicker picker = this.patternPicker;
            if (picker != null) {
                picker.onResult(resultCode, data);
                View buttonBlur = this.findViewById(R.id.button_collage_blur);
                // The first pattern result reveals the blur button and sets its bar to blurLevel *
                // 4, e.g. 14 * 4 = 56; later results leave the user's blur value alone.
                if (buttonBlur != null && buttonBlur.getVisibility() != View.VISIBLE) {
                    this.blurSeekBar.setProgress(this.blurLevel * 4);
                    buttonBlur.setVisibility(View.VISIBLE);
                }
                this.showPage(5);
            }
        } else if (requestCode == 2311 && resultCode == -1 && data != null) {
            String stickerId = data.getStringExtra("is_use_sticker");
            // A finished download takes priority over the sticker id: the shop is refreshed and
            // the new item selected, and nothing is applied yet.
            if (data.getBooleanExtra("is_download_completed", false)) {
                ShopFragment shop = this.shopFragment;
                if (shop != null) {
                    // The position is looked up before refresh() and then passed to select().
                    int position = shop.findPosition(stickerId);
                    this.shopFragment.refresh();
                    this.shopFragment.select(position);
                }
            } else if (stickerId != null && !stickerId.equals("")) {
                ShopFragment shop = this.shopFragment;
                if (shop != null) {
                    shop.applySticker(stickerId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The sticker eraser frame is open: back closes its innermost panel in this order, and the
        // steps below the else are skipped.
        if (this.cropContainer2.isShown()) {
            if (!this.modeButtonsLayout.isShown()) {
                if (this.bottomLayout2.isShown()) {
                    this.hideCropFragment(false);

                } else if (this.bottomMenuLayout.isShown()) {
                    // This only deselects the sticker; the option bar stays visible.
                    if (stickerView != null) {
                        stickerView.setViewSelected(false);
                    }

                } else if (this.motionBlurLayout.isShown()) {
                    // The effect panels below each return to the option bar rather than closing
                    // the eraser frame.
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    this.motionBlurLayout.setVisibility(View.GONE);
                } else if (this.focalZoomLayout.isShown()) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    this.focalZoomLayout.setVisibility(View.GONE);
                } else if (this.blurLayout.isShown()) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    this.blurLayout.setVisibility(View.GONE);
                }
            } else {
                // The mode buttons row is the top layer, so it is closed first.
                bottomMenuLayout.setVisibility(View.VISIBLE);
                this.modeButtonsLayout.setVisibility(View.GONE);
            }

        } else {
            // The controller and handler are created on demand so the checks below never see null.
            if (stickerController == null) {
                stickerController = new StickerController();
            }

            if (this.backPressHandler == null) {
                this.backPressHandler = new TextStickerController();
            }

            // If either handler consumes the press, nothing else runs.
            if (this.backPressHandler.handleBack(this.activityRef) || PatternPicker.handleBack(this)) {
                return;
            }

            // The chain below is ordered from the topmost layer down; each branch consumes the
            // press, so reordering changes which panel closes first.
            if (this.activeFragment != null && this.activeFragment.Z()) {
                this.activeFragment.notifyCancelled();
            } else if (this.backPressHandler != null && this.backPressHandler.hideDialog(this.activityRef)) {
                Log.e("onBackPressed", "onBackPressed");
            } else if (this.stickerController != null && this.stickerController.handleBackPressed()) {
            } else if (this.stickerContainer != null && TextStickerController.removePanel(this.stickerContainer)) {
            } else if (this.colorContainer.getVisibility() == View.VISIBLE) {
                this.hideColorPanel();
            } else if (this.colorPanelVisible) {
                this.bottomBar2.setVisibility(View.INVISIBLE);
                this.colorPanelVisible = false;
            } else if (this.collageView != null && this.collageView.activeIndex2 >= 0) {
                this.collageView.hideSelection();
            } else if (this.isLocked) {
                this.dividerView.setVisibility(View.INVISIBLE);
                this.isLocked = false;
            } else {
                // Child 9 is the start page set in onCreate; from any other page back returns
                // there instead of leaving.
                if (this.viewFlipper != null && this.viewFlipper.getDisplayedChild() != 9) {
                    this.selectMode(10, -1);
                    return;
                }

                if (this.container != null && this.container.getVisibility() == View.VISIBLE) {
                    this.container.setVisibility(View.INVISIBLE);
                    return;
                }

                // finishOnBack skips the discard confirmation.
                if (this.finishOnBack) {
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = this.getWindowManager().getDefaultDisplay();
        // Screen size in pixels, not dp; it later sizes the square collage area.
        this.canvasWidth = display.getWidth();
        this.canvasHeight = display.getHeight();
        BitmapUtils2.init(this.context);
        float density = this.getResources().getDisplayMetrics().density;
        // dp converted to pixels, e.g. at density 2.0 this is 184 px and the next is 280 px.
        this.dpSizeSmall = 92.0F * density;
        this.dpSizeLarge = 140.0F * density;
        // Border widths are scaled by the screen density.
        this.borderScale = density;
        Bundle extras = this.getIntent().getExtras();

        // The layout must be set before bindViews() and every findViewById below, or the lookups
        // return null.
        this.setContentView(R.layout.activity_collage_art);
        this.bindViews();

        FrameLayout container = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        AdDisplayHelper.showBanner(this, container, 1, AdConfigProvider.getInstance().getConfig(this));
        // Raised so the banner is not covered by later views in the same parent.
        container.bringToFront();

        this.activityHelper = new AppHelper(this);
        // photoCount must be at least 1 and at most the number of template rows, since it is used
        // as photoCount - 1 below.
        int photoCount = this.countPhotos(extras);
        this.headerTextView = (TextView) this.findViewById(R.id.textView_header);
        this.borderSeekBar3 = (SeekBar) this.findViewById(R.id.seekbar_round);
        this.borderSeekBar3.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.borderSeekBar3);
        this.alphaSeekBar = (SeekBar) this.findViewById(R.id.seekbar_padding);
        this.alphaSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.alphaSeekBar);
        this.angleSeekBar = (SeekBar) this.findViewById(R.id.seekbar_size);
        this.angleSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.angleSeekBar);
        this.blurSeekBar = (SeekBar) this.findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.blurSeekBar);
        this.borderSeekBar = (SeekBar) this.findViewById(R.id.seekbar_collage_border);
        this.borderSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.borderSeekBar);
        this.blurSeekBar2 = (SeekBar) this.findViewById(R.id.seekbar_collage_blur_cascade);
        this.blurSeekBar2.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.blurSeekBar2);
        this.cascadeNumberSeekBar = (SeekBar) this.findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekListener);
        BitmapUtils2.styleSeekBar(this, this.cascadeNumberSeekBar);
        this.gridRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView_grid);
        this.menuBackgroundColor = this.getResources().getColor(R.color.main_bottom_menu_background);
        this.accentColor = this.getResources().getColor(R.color.red_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        // 0 is LinearLayoutManager.HORIZONTAL; the same applies to the other managers below.
        layoutManager.setOrientation(0);
        this.gridRecyclerView.setLayoutManager(layoutManager);
        // Templates are grouped by photo count, e.g. 3 photos read row 2.
        int[] counts = GridTemplates.templates[photoCount - 1];
        this.bottomMenu = new GridAdapter(counts, new GridAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                CollageArtActivity.this.collageView.setCurrentIndex(position);
            }
        }, this.menuBackgroundColor, this.accentColor, false, true);
        this.gridRecyclerView.setAdapter(this.bottomMenu);
        this.gridRecyclerView.setItemAnimator(new e.t.c.c_2());
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.collage_view_flipper);
        // Child 9 is the start page; onBackPressed treats any other child as a sub page.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(0);
        this.colorContainer = (LinearLayout) this.findViewById(R.id.color_container);
        recyclerView.setLayoutManager(manager);
        // Must run before the adapter is read on the next line.
        this.initPatternPicker();
        recyclerView.setAdapter(this.patternPicker.adapter);
        recyclerView.setItemAnimator(new e.t.c.c_2());
        this.colorRecycler = (RecyclerView) this.findViewById(R.id.recyclerView_color);
        LinearLayoutManager lm = new LinearLayoutManager(this.context);
        lm.setOrientation(0);
        this.colorRecycler.setLayoutManager(lm);
        if (IdentifierPrefs.shouldScrollFooter(this)) {
            // Scroll the footer to its end and back to show that it can be scrolled.
            final HorizontalScrollView footerScroll = (HorizontalScrollView) this.findViewById(R.id.collage_footer_scrollview);
            footerScroll.bringToFront();
            // At 350 ms the footer jumps to its right end (the child's full width); at 1500 ms it
            // scrolls back.
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.scrollTo(footerScroll.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350L);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 17 is View.FOCUS_LEFT, scrolling back to the start.
                    footerScroll.fullScroll(17);
                }
            }, 1500L);
        }

        LoadCollageTask task = new LoadCollageTask();
        task.setClickListener(this);
        // Both bundles are passed; savedInstanceState is null on a fresh start.
        task.execute(new Bundle[]{extras, savedInstanceState});
        this.contextDeleteButton = (Button) this.findViewById(R.id.button_collage_context_delete);
        this.brushButton = (Button) this.findViewById(R.id.button_collage_context_swap);
        this.cascadeButton = (Button) this.findViewById(R.id.button_collage_cascade);
        this.applyButton = (Button) this.findViewById(R.id.button_collage_screen_mode);
        this.centerButton = (Button) this.findViewById(R.id.button_collage_context_center);
        this.contextFitButton = (Button) this.findViewById(R.id.button_collage_context_fit);
        this.alignButton = (Button) this.findViewById(R.id.button_collage_context_crop);
        this.alignButton2 = (Button) this.findViewById(R.id.button_collage_context_rotate_left);
        this.rotateButton = (Button) this.findViewById(R.id.button_collage_context_rotate_right);
        this.contextFlipHorizontalButton = (Button) this.findViewById(R.id.button_collage_context_flip_horizontal);
        this.cancelButton = (Button) this.findViewById(R.id.button_collage_context_flip_vertical);
        this.contextZoomInButton = (Button) this.findViewById(R.id.button_collage_context_zoom_in);
        this.colorButton = (Button) this.findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) this.findViewById(R.id.button_collage_move);
        this.lockButton = (Button) this.findViewById(R.id.button_collage_grid_lock);
        this.bindContextButtons();
        this.cropContainer = (FrameLayout) this.findViewById(R.id.fl_sticker_edit);
        this.cropContainer2 = (FrameLayout) this.findViewById(R.id.fl_eraser_sticker);
        this.bottomMenuLayout = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_option);
        this.bottomLayout2 = (RelativeLayout) this.findViewById(R.id.ll_sticker_edit_eraser);
        this.modeButtonsLayout = (LinearLayout) this.findViewById(R.id.ll_sticker_edit_transparent);
        this.sizeCountTextView = (TextView) this.findViewById(R.id.tvSizeCount);
        this.hardnessCountTextView = (TextView) this.findViewById(R.id.tvHardnessCount);
        this.borderSeekBar2 = (SeekBar) this.findViewById(R.id.seekbar_size_cut);
        this.eraserHardnessBar = (SeekBar) this.findViewById(R.id.seekbar_hardness_cut);
        // Initial eraser size and hardness.
        this.borderSeekBar2.setProgress(25);
        this.eraserHardnessBar.setProgress(75);
        this.brushSeekBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_opacity);
        this.blurBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_blur);
        this.brushPreview = (CircleSizePaint) this.findViewById(R.id.circleSize);
        this.brushPreview.setShow(false);
        this.backButton2 = (ImageButton) this.findViewById(R.id.btnBackEraser);
        this.eraserLayout = (LinearLayout) this.findViewById(R.id.layout_eraser);
        this.modeDrawLayout = (LinearLayout) this.findViewById(R.id.layout_redraw);
        this.modeRestoreLayout = (LinearLayout) this.findViewById(R.id.layout_zoom);
        this.clearModeButton = (ImageButton) this.findViewById(R.id.btn_zoom_cut);
        this.modeSelectButton = (ImageButton) this.findViewById(R.id.btn_eraser_cut);
        // The first eraser mode starts selected.
        this.modeSelectButton.setSelected(true);
        this.eraserModeButton = (ImageButton) this.findViewById(R.id.btn_redraw_cut);
        this.bindEraserSeekBars();
        this.bindModeClickListeners();
        this.brushSeekBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_opacity);
        BitmapUtils2.styleSeekBar(this, this.brushSeekBar);
        this.brushSeekBar.setOnSeekBarChangeListener(this.seekListener);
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
        this.blurBar = (SeekBar) this.findViewById(R.id.seekbar_sticker_blur);
        this.blurBar.setOnSeekBarChangeListener(this.seekListener);
    }

    public void onClickPent(View view) {
        // The transparent pen panel and the color list are opened one at a time: showing one hides
        // the other, and tapping again hides it.
        if (view.getId() == R.id.btn_transparent_pen){
            if (checkWhereFrom.getVisibility() != View.VISIBLE){
                checkWhereFrom.setVisibility(View.VISIBLE);
                colorList.setVisibility(View.GONE);
            } else checkWhereFrom.setVisibility(View.GONE);

        } else if (view.getId() == R.id.btn_pen_color) {
            View viewColor = findViewById(R.id.list_color);
            if (viewColor.getVisibility() != View.VISIBLE){
                viewColor.setVisibility(View.VISIBLE);
                checkWhereFrom.setVisibility(View.GONE);
            } else viewColor.setVisibility(View.GONE);

        } else if (view.getId() == R.id.btn_pen_left) {
            undoSticker();
        } else if (view.getId() == R.id.btn_pen_right) {
            redoSticker();
        } else if (view.getId() == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");
            // Confirming returns to mode 10 with the mirror pen button as the selection.
            selectMode(10, R.id.button_mirror_pen);

        }
    }

}
