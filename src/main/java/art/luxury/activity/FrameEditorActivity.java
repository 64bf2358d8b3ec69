package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textview.TextViewMainFont;

import com.google.android.gms.ads.AdSize;

import app.adapter.ColorController;
import app.adapter.FrameListAdapter;
import app.core.editor.crop.CropFragment;
import app.crop.ui.CropCallback;
import app.core.editor.glitch.GlitchFragment;
import app.sticker.model.BrushItem;
import app.core.editor.sticker.FrameAdapter;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.effects.ui.EffectEditorFragment;
import app.effects.ui.FilterFragment;
import app.effects.ui.FrameFragment;
import app.effects.ui.PipFragment;
import app.core.util.AdChecker;
import app.sticker.util.AdEligibility;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import e.m.a.o_2;
import luxury.art.sticker.maker.whatsApp.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Editor screen that hosts the frame, glitch and pip fragments over a shared blur/eraser canvas.
 * The API level 13 target matches the Display.getSize branch in initViews.
 */
@TargetApi(13)
public class FrameEditorActivity extends e.m.a.d_2 implements MaterialSelectListener {
    /**
     * Replaced with the screen title in initViews, so this value is only seen before that runs.
     */
    public String editorTag = "Editor";
    public int cellSize = 4;
    public int alternateStep = 5;
    public int colorMode = 3;
    public e.m.a.d_2 hostActivity = this;
    public Context appContext = this;
    public boolean hasChanges;
    public AppHelper adLoader;
    public Bitmap previewBitmap;
    public Bitmap originalBitmap;
    public float scaleFactor;
    public h.c.a.d.d.e.d_2 adjustmentHelper;
    public FilterFragment bitmapEffect;
    /**
     * With 0 or 2, the fragments are handed originalBitmap when it is usable. Any other value
     * makes them fall back to blurBitmap2.
     */
    public int bitmapSource = 2;
    public Button[] toolButtons;
    public FrameListAdapter overlayRowAdapter;
    public RecyclerView overlayListView;
    public List<BrushItem> overlayItems;
    public FrameAdapter frameAdapter;

    public int pendingButtonId;
    public BlurEraserView blurEraserView;
    public Bitmap blurBitmap;
    public Bitmap blurBitmap2;
    public k.a.a.a.a.a bannerAd;
    public k.a.a.a.a.a adManager;
    public GlitchFragment stickersEraserFrameFragment;
    public EffectEditorFragment effectFragment2;
    public FrameFragment frameFragment;
    public Matrix baseMatrix = new Matrix();
    public Matrix cropMatrix = new Matrix();
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    public Matrix baseMatrix2;
    public RelativeLayout bottomBar;
    public FrameLayout overlayContainer;
    public FrameLayout fragmentContainer;
    public FrameLayout watermarkViewContainer;
    public RelativeLayout editorRoot;
    public float zoomLevel;
    /**
     * Full opacity. Callers pass values in 0..255.
     */
    public int alpha = 255;
    public boolean frameSelected = false;
    public boolean isBlurred = false;
    public PipFragment pipFragment;
    public CropFragment cropFragment;
    public Matrix baseMatrix3;
    public boolean isEraserMode = false;
    public boolean framePanelOpen = false;
    public boolean isBlurMode = false;
    public ColorController colorAdapter;
    public LinearLayout alphaPanel;
    public LinearLayout effectPanel;
    public LinearLayout footerLayout;
    public LinearLayout sideLayout;
    public RelativeLayout sidePanel;
    public RelativeLayout headerLayout;
    public LinearLayout editOptionsLayout;
    public StickerView stickerView;
    public StickerView pendingSticker;
    public WaterMarkView waterMarkView;
    public Animation enterAnimation;
    public Animation exitAnimation;
    public Animation toolAnimation;
    public boolean autoPadding = true;
    /**
     * -1 means no sticker is selected. The same convention holds for filterIndex.
     */
    public int selectedStickerIndex = -1;
    public int filterIndex = -1;
    public boolean isFrameReady = false;
    public int activeTool;

    public int currentMode;


    /**
     * Static accessors let inner classes and other editor classes reach these fields. Each setter
     * returns the value it stored, so a call can sit inside an expression.
     */
    public static CropFragment getImageHolder(FrameEditorActivity frameEditorActivity){
        return frameEditorActivity.cropFragment;
    }


    public static StickerView setStickerView(FrameEditorActivity frameEditorActivity,
                                             StickerView stickerView2){
        frameEditorActivity.stickerView = stickerView2;
        return stickerView2;
    }


    /**
     * Despite its name, this stores the value in adjustmentHelper.
     */
    public static h.c.a.d.d.e.d_2 setNativeAd(FrameEditorActivity frameEditorActivity,
                                              h.c.a.d.d.e.d_2 imageElement){
        frameEditorActivity.adjustmentHelper = imageElement;
        return imageElement;
    }


    public static void setPreviewBitmap(FrameEditorActivity frameEditorActivity,
                                        Bitmap bitmap){
        frameEditorActivity.applyBitmap(bitmap);
    }


    /**
     * Despite its name, this only forwards the flag to reloadBlurPreview.
     */
    public static void setBusyState(FrameEditorActivity frameEditorActivity, boolean busy){
        frameEditorActivity.reloadBlurPreview(busy);
    }

    public static int setAlpha(FrameEditorActivity frameEditorActivity,
                               int alpha){
        frameEditorActivity.alpha = alpha;
        return alpha;
    }

    public static StickerView setSecondStickerView(FrameEditorActivity frameEditorActivity, StickerView stickerView2){
        frameEditorActivity.pendingSticker = stickerView2;
        return stickerView2;
    }

    public static void refreshOverlay(FrameEditorActivity frameEditorActivity){
        frameEditorActivity.updateOverlayPreview();
    }

    /**
     * Despite its name, this sets isFrameReady.
     */
    public static boolean setSaving(FrameEditorActivity frameEditorActivity, boolean saving){
        frameEditorActivity.isFrameReady = saving;
        return saving;
    }

    public static int setSelectedStickerIndex(FrameEditorActivity frameEditorActivity, int index) {
        frameEditorActivity.selectedStickerIndex = index;
        return index;
    }

    public static FrameLayout getOverlayContainer(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.overlayContainer;
    }

    public static boolean setEraserMode(FrameEditorActivity frameEditorActivity, boolean eraserMode) {
        frameEditorActivity.isEraserMode = eraserMode;
        return eraserMode;
    }

    /**
     * Despite its name, this sets currentMode.
     */
    public static int setTopOffset(FrameEditorActivity frameEditorActivity,
                                   int mode){
        frameEditorActivity.currentMode = mode;
        return mode;
    }

    public static LinearLayout getEditOptionsLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.editOptionsLayout;
    }

    public static boolean setFrameSelected(FrameEditorActivity frameEditorActivity, boolean selected) {
        frameEditorActivity.frameSelected = selected;
        return selected;
    }

    public static RelativeLayout getBottomBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.bottomBar;
    }

    public static LinearLayout getAlphaPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.alphaPanel;
    }

    public static LinearLayout getEffectPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectPanel;
    }

    public static RelativeLayout getSidePanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.sidePanel;
    }

    public static LinearLayout getSideLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.sideLayout;
    }

    public static RelativeLayout getHeaderLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.headerLayout;
    }

    public static void updateStickerColor(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.applyStickerColor();
    }

    public static StickerView getStickerView(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerView;
    }

    public static boolean checkStickers(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hasStickers();
    }

    public static void notifyToolState(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.refreshToolState();
    }

    public static StickerView getSecondStickerView(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.pendingSticker;
    }

    public static StickerView.Listener getStickerListener(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerListener;
    }

    public static k.a.a.a.a.a getBannerAd(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.bannerAd;
    }

    public static boolean isAutoPadding(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.autoPadding;
    }

    public static int getAlpha(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.alpha;
    }

    public static h.c.a.d.d.e.d_2 getNativeAd(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.adjustmentHelper;
    }

    public static FilterFragment getBitmapEffect(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.bitmapEffect;
    }

    public static int getSelectedStickerIndex(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.selectedStickerIndex;
    }

    public static int getFilterIndex(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.filterIndex;
    }

    public static WaterMarkView getWaterMarkView(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.waterMarkView;
    }

    public static int getCurrentMode(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.currentMode;
    }

    public static float getZoomLevel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.zoomLevel;
    }

    /**
     * Every fragment falls back to blurBitmap2, so without it the editor cannot continue. It shows
     * a long, centred toast and closes the activity.
     */
    public final void checkLibraryLoaded() {
        if (blurBitmap2 == null) {
            Toast makeText = Toast.makeText(this.appContext, getString(R.string.save_image_lib_loading_error_message), 1);
            // Gravity 17 is Gravity.CENTER. The default offsets are halved so the toast stays near
            // the middle.
            makeText.setGravity(17, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
            makeText.show();
            finish();
        }
    }


    public final void showFrameOverlayTool() {
        // The button id is set after the tool is chosen. resetTool and showPipFragment clear it to
        // -1.
        pendingButtonId = R.id.button_frame_overlay;

        showPanel(0);
    }

    public final void refreshToolState() {}

    public final void resetTool() {
        showPanel(10);
        pendingButtonId = -1;
        showMotionFragment();
    }

    /**
     * True only when the "cut" asset folder lists at least one entry. A read failure counts as no
     * assets.
     */
    public final boolean hasCutAssets(){
        try {
            if (getAssets().list("cut").length > 0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public final void showStickerTool() {
        // The working bitmap is reset before the sticker panel opens, so the panel starts from a
        // fresh copy.
        blurEraserView.resetWorkingBitmap();
        showPanel(3);
        pendingButtonId = R.id.button_pip_sticker;
    }


    // Shows the sticker button only when bundled or downloaded sticker packs exist.
    public final void updatePipStickerButton(){

        try {
            String[] assetImageArrray = getAssets().list("stickers");
            String[] assetGifImageArrray = getAssets().list("stickerDefault");
            File[] files = BitmapUtils2.getDirectory(this, "/s/", "").listFiles();

            // Bundled assets win. A non-empty "stickers" or "stickerDefault" asset folder shows
            // the button without checking downloads.
            boolean isCollageResources = true;
            if (assetImageArrray!=null && assetImageArrray.length>0){

            }else if (assetGifImageArrray!=null && assetGifImageArrray.length>0){

            }else if (files != null && files.length > 0) {
                // Downloaded packs count only if they pass the folder check below.
                isCollageResources = false;

                for (File file : files) {
                    if (file.isDirectory() && BitmapUtils2.isStickerFolder(file.getName())) {
                        // A folder must hold more than one entry to count. For example, a folder
                        // with a single file leaves the button hidden.
                        if (file.listFiles().length > 1) {
                            isCollageResources = true;

                            break;
                        }
                    }
                }
            }else {
                // No assets and no downloaded directory listing means there is nothing to offer.
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
                return;
            }
            if (isCollageResources){
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
            }
        } catch (IOException e) {
            // On an asset read failure the button keeps its current visibility.
            e.printStackTrace();
        }
    }


    public final void showFrameFragment() {
        // onBitmapReady passes the edited image to blurEraserView before the fragment transaction,
        // then redraws the overlay. onDone runs the same transaction without touching the canvas.
        FrameFragment.Callback callback = new FrameFragment.Callback() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                o_2 transaction = g().a();
                transaction.d(frameFragment);
                transaction.a();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean result) {
                o_2 transaction = g().a();
                transaction.d(frameFragment);
                transaction.a();
            }
        };
        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        // The fragment is looked up by tag first. This way an instance the fragment manager
        // already holds, for example after recreation, is reused rather than added a second time.
        frameFragment = (FrameFragment) g().a("frameImageFragment");
        if (frameFragment == null) {
            frameFragment = new FrameFragment();
            // originalBitmap is used only when it exists, is not recycled and bitmapSource is 0 or
            // 2. In every other case blurBitmap2 is passed.
            if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
                frameFragment.setBitmap(blurBitmap2);
            } else {
                frameFragment.setBitmap(originalBitmap);
            }
            frameFragment.setCallback(callback);
            frameFragment.m(getIntent().getExtras());
            o_2 transaction = g().a();
            transaction.a(R.id.frame_image_fragment_container, frameFragment, "frameImageFragment");
            transaction.b();
            return;
        }

        // A reused fragment still gets a fresh callback, because the old one belongs to an earlier
        // call of this method.
        frameFragment.setCallback(callback);
        if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
            frameFragment.setBitmap(blurBitmap2);
        } else {
            frameFragment.setBitmap(originalBitmap);
        }
    }

    public final void initViews(){
        this.autoPadding = true;

        adLoader = new AppHelper(this);

        adLoader.setCancelable(false);

        // 140dp converted to pixels. For example, density 3.0 gives 420px.
        scaleFactor = (getResources().getDisplayMetrics().density) * 140f;

        WindowManager windowManager = getWindowManager();
        // Display.getSize exists from API 13. Older devices use the deprecated width and height
        // getters. Both give the full display size in pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            canvasWidth = size.x;
            canvasHeight = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            canvasWidth = display.getWidth();
            canvasHeight = display.getHeight();
        }

        editorRoot = findViewById(R.id.layout_pip_main);

        // With ads disabled, zoomLevel is 0 and the sponsored container is collapsed to zero
        // height, so it takes no layout space.
        if (AdEligibility.isEnabled()){
            zoomLevel = AdSize.g.a(this);
        }else{
            zoomLevel = 0;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }


        // Ad-free users get the container hidden. Otherwise an ad is requested only when ads are
        // enabled.
        if (AdChecker.isAdFree(this.appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        } else if (AdEligibility.isEnabled()){
            h.c.a.d.b.c_2.a(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1, h.c.a.d.b.e_2.a().a(this));
        }


        // Overwrites the default "Editor" tag set in the field.
        editorTag = "Sticker Maker Editor";
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText(editorTag);
    }

    public final void showGlitchFragment() {
        CropCallback cutoutFragmentCallback = new CropCallback() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                o_2 transaction = g().a();
                transaction.d(stickersEraserFrameFragment);
                transaction.a();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean result) {
                o_2 transaction = g().a();
                transaction.d(stickersEraserFrameFragment);
                transaction.a();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        stickersEraserFrameFragment = (GlitchFragment) g().a("glitch_fragment");
        if (stickersEraserFrameFragment == null) {
            stickersEraserFrameFragment = new GlitchFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
                stickersEraserFrameFragment.setBitmap(blurBitmap2);
            } else {
                stickersEraserFrameFragment.setBitmap(originalBitmap);
            }
            stickersEraserFrameFragment.setCallback(cutoutFragmentCallback);
            stickersEraserFrameFragment.m(getIntent().getExtras());
            o_2 transaction = g().a();
            transaction.a(R.id.motion_fragment_container, stickersEraserFrameFragment, "glitch_fragment");
            transaction.b();
            return;
        }

        stickersEraserFrameFragment.setCallback(cutoutFragmentCallback);
        if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
            stickersEraserFrameFragment.setBitmap(blurBitmap2);
        } else {
            stickersEraserFrameFragment.setBitmap(originalBitmap);
        }
    }

    public final void initToolButtons(){

        // Array order is fixed: index 0 is the frame overlay button and index 9 is the echo
        // button. Code that indexes toolButtons depends on this order.
        int toolCount = 10;
        toolButtons = new Button[toolCount];
        toolButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
        toolButtons[1] = (Button) findViewById(R.id.button_pip);
        toolButtons[2] = (Button) findViewById(R.id.button_pip_layout);
        toolButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
        toolButtons[4] = (Button) findViewById(R.id.button_pip_blender);
        toolButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        toolButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
        toolButtons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = (Button) findViewById(R.id.button_overlay);
        toolButtons[9] = (Button) findViewById(R.id.btn_sticker_echo);
    }

    public final void showPipFragment(){
        // Matches resetTool: panel 10 is shown and no tool button stays pending.
        showPanel(10);
        pendingButtonId = -1;

        CropCallback cropFragmentCallback = new CropCallback() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                o_2 transaction = g().a();
                transaction.d(pipFragment);
                transaction.a();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean result) {
                o_2 transaction = g().a();
                transaction.d(pipFragment);
                transaction.a();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        // Shares motion_fragment_container with the glitch fragment. Each is found by its own tag.
        pipFragment = (PipFragment) g().a("pip_fragment");
        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
                pipFragment.setBitmap(blurBitmap2);
            } else {
                pipFragment.setBitmap(originalBitmap);
            }
            pipFragment.setCallback(cropFragmentCallback);
            pipFragment.m(getIntent().getExtras());
            o_2 transaction = g().a();
            transaction.a(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            transaction.b();
            return;
        }

        pipFragment.setCallback(cropFragmentCallback);
        if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
            pipFragment.setBitmap(blurBitmap2);
        } else {
            pipFragment.setBitmap(originalBitmap);
        }
    }



    public final void showStickerPanel(){
        isBlurMode = false;
        editOptionsLayout.setVisibility(View.VISIBLE);
        sideLayout.setVisibility(View.GONE);
    }

    public final void applyStickerColor(){
        StickerView stickerView2 = this.stickerView;
        // Both the sticker view and the colour adapter may still be null before setup, so the sync
        // is skipped until both exist.
        if (stickerView2 != null && this.colorAdapter != null) {
            this.colorAdapter.selectColor(stickerView2.getColorStickerIndex());
        }
    }

    public final void showFramePanel(){
        framePanelOpen = false;
        editOptionsLayout.setVisibility(View.VISIBLE);
        effectPanel.setVisibility(View.GONE);
    }

    /**
     * Renders blurEraserView off the main thread. The tools manager is shown in onPreExecute and
     * dismissed in onPostExecute, so it stays up for the whole render.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voidArr) {
            return blurEraserView.renderToBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Dismissed first so it closes before the views are rebuilt.
            getToolsManager(FrameEditorActivity.this).dismiss();
            stickerContainer.removeAllViews();
            // An update is triggered only when the view stack holds entries.
            if (!getViewStack(FrameEditorActivity.this).isEmpty()) {
                triggerUpdate(FrameEditorActivity.this);
            }
            // The pending sticker is cleared before the rendered bitmap replaces the canvas
            // content.
            setSecondStickerView(FrameEditorActivity.this, (StickerView) null);
            blurEraserView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getToolsManager(FrameEditorActivity.this).show();
        }
    }

}
