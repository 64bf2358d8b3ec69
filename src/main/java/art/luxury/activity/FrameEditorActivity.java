/*
 * Runs a full-screen photo editor that decodes the image named by the launch extras into
 * blurBitmap2 and originalBitmap, draws it through the inner BlurEraserView with baseMatrix2, and
 * can lay a frame mask over it. Footer buttons reach myClickHandler, which swaps ViewFlipper
 * panels through showPanel or opens a tool fragment. Each tool gets the current bitmap and hands
 * back a replacement, which setBlurEraserBitmap installs before the fragment is removed. Stickers
 * are StickerView children of stickerContainer with their own eraser, skew, opacity, blur and
 * colour panels. onCreate must load the photo before setupCanvasViews, because that view reads the
 * photo's size, and SaveImageTask renders everything on save.
 */
package art.luxury.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ads.lib.core.banner.manager.AdManager;
import app.adapter.BrushAdapter;
import app.adapter.ColorController;
import app.adapter.FrameListAdapter;
import app.brush.ui.BrushFragment;
import app.core.editor.glitch.GlitchFragment;
import app.core.text.item.TextItemView;
import app.core.util.ActivityUtils;
import app.core.util.AdChecker;
import art.luxury.feature.cut.BlurEffectView;
import app.core.widget.gesture.RotationDetector;
import app.crop.CropFragment;
import app.crop.ui.CropCallback;
import app.download.ConfirmDialog;
import app.download.IdentifierPrefs;
import app.editor.analytics.EventLogger;
import app.editor.common.ActionHelper;
import app.effects.model.text.TextItemModel;
import app.effects.ui.EffectEditorFragment;
import app.effects.ui.FilterFragment;
import app.effects.ui.PremiumDialogFragment;
import app.effects.ui.FrameFragment;
import app.effects.ui.PipFragment;
import app.effects.ui.PlaceholderFragment;
import app.effects.ui.ShareTask;
import app.effects.util.BitmapMatrixUtils;
import app.main.overlay.callback.EditCallbacks;
import app.main.overlay.sticker.EraserView;
import app.main.overlay.sticker.StickerView;
import app.overlay.editor.OverlayFragment;
import app.session.SessionState;
import app.sticker.border.BorderFragment;
import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import app.sticker.util.AdEligibility;
import app.text.data.StickerData;
import app.text.data.StickerMatrix;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.Dimens;
import app.watermark.list.WatermarkAdapter;
import app.watermark.list.WatermarkProvider;
import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import art.luxury.widgets.textview.TextViewMainFont;
import photo.editor.tools.sticker.StickerController;
import base.app.util.FileUtils;
import com.ads.sdk.nativead.loader.AdConfigProvider;
import com.google.android.gms.ads.AdSize;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import common.ads.AdDisplayHelper;
import editor.core.widget.text.TextStickerController;
import image.adjust.ImageElement;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import lib.common.async.task.base.BackgroundTask;
import lib.core.kit.module.media.image.picker.ImagePicker;
import luxury.art.sticker.maker.whatsApp.R;
import permissions.dispatcher.PermissionRequest;
import photo.editor.feature.sticker.FrameSettings;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements MaterialSelectListener {
    /**
     * Header title. initViews overwrites it with a fixed text, showStickerMode swaps the header to
     * a sticker title, and showSaveMode writes this value back.
     */
    public String editorTag = "Editor";
    /**
     * onSaveClicked compares the save type with colorMode (3) and cellSize (4) only to pick the
     * logged event, while SaveImageTask tests the same number against shareAction (3), saveAction
     * (4) and its third action (5). So type 4 logs a quit event and closes the editor after
     * writing, and type 3 logs a normal save and opens the share screen.
     */
    public int cellSize = 4;
    public int alternateStep = 5;
    public int colorMode = 3;
    /**
     * Both references point at this activity. hostActivity is what the watermark, text and
     * watermark-list helpers receive, and appContext is used for toasts, assets and pixel
     * conversion.
     */
    protected FragmentActivity hostActivity = this;
    public Context appContext = this;
    public boolean watermarkWasShown = false;
    /**
     * Progress indicator built in initViews with cancelling turned off. It is shown while the
     * image picker loads and while BlurBitmapTask flattens the canvas.
     */
    public AppHelper progressHelper;
    /**
     * Frame-mode bitmaps that setPreviewBitmaps sets together. previewBitmap is an opaque black
     * bitmap of the frame's size, drawn first inside a layer, and maskBitmap is the frame drawn
     * over the photo. Both are recycled when replaced and in onDestroy.
     */
    public Bitmap previewBitmap;
    /**
     * The adjusted photo. The adjustment and effect fragments write their output here, and the
     * drawing and tool-launch code prefers it over blurBitmap2 when it is set, not recycled, and
     * bitmapSource is 0 or 2.
     */
    public Bitmap originalBitmap;
    /**
     * Set in initViews to 140 times the display density, so a density of 2.0 gives 280 pixels.
     */
    public float scaleFactor;
    /**
     * Adjustment state handed to the filter fragments. applyFrameBitmap and cropBitmap replay it
     * onto a new photo only when primaryParam or secondaryParam is not 0, and setStateSnapshot
     * replaces it with a copy of the applied element.
     */
    public ImageElement adjustmentHelper;
    public FilterFragment adjustmentFragment;
    /**
     * Stays 2 here, so every choice between originalBitmap and blurBitmap2 takes originalBitmap
     * whenever that bitmap exists and is not recycled.
     */
    public int bitmapSource = 2;
    /**
     * Filled by initToolButtons in the same order as showPanel's ids 0 to 9, so highlightButton(i)
     * restyles the button of panel i.
     */
    public Button[] toolButtons;
    public RecyclerView overlayListView;
    public List<BrushItem> overlayItems;
    public BrushAdapter frameAdapter;

    /**
     * View id of the tool button whose panel is open, or -1 when panel 10 (no tool) is shown.
     * myClickHandler closes the panel when the same id is tapped again.
     */
    public int pendingButtonId;
    /**
     * The canvas view. applyFrameBitmap discards and rebuilds it, so other code must read this
     * field each time rather than keep a reference.
     */
    public BlurEraserView blurEraserView;
    /**
     * blurBitmap2 is the working photo that every tool starts from and that the canvas draws.
     * checkPhotoLoaded closes the editor if it is still null after loading.
     */
    public Bitmap blurBitmap;
    public Bitmap blurBitmap2;
    /**
     * Given blurBitmap2 on a background thread in setupColorPicker.
     */
    public GPUImage hairColorImage;
    public GPUImage adManager;
    public GlitchFragment glitchFragment;
    public EffectEditorFragment effectEditorFragment;
    public FrameFragment frameFragment;
    /**
     * Scratch matrices for getCombinedMatrix. It returns baseMatrix itself, so all callers share
     * one object that the next call overwrites.
     */
    public Matrix baseMatrix = new Matrix();
    public Matrix cropMatrix = new Matrix();
    /**
     * Screen size in pixels, read once in initViews. In prepareLayout, BlurEraserView copies the
     * width, and the height less actionBarHeight.
     */
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    /**
     * The photo's screen transform. resetImageMatrices builds it, and pan, pinch and rotate
     * gestures then change it in place. Stickers follow it through applyMatrixToStickers.
     */
    public Matrix baseMatrix2;
    public RelativeLayout stickerEraserLayout;
    public FrameLayout overlayContainer;
    public FrameLayout fragmentContainer;
    public FrameLayout watermarkViewContainer;
    public RelativeLayout editorRoot;
    /**
     * Height in pixels of the banner slot, or 0 when no ad is eligible. The export code adds it to
     * canvasHeight before halving, so the vertical centre moves down by half the banner.
     */
    public float zoomLevel;
    /**
     * Foreground alpha, 0..255, from the foreground slider. It is copied onto each new
     * BlurEraserView's bitmapPaint and reapplied after a crop.
     */
    public int alpha = 255;
    /**
     * True while a sticker is selected; stickerEditListener sets it. The save and cancel buttons
     * act on the sticker when it is true, and with autoPadding false they clear it first.
     */
    public boolean frameSelected = false;
    /**
     * isBlurred is true while the skew view (frameSettings) is open. isEraserMode is true while
     * the sticker eraser is open, framePanelOpen while the hair colour panel is shown, and
     * isBlurMode while the sticker blur panel is shown. onBackPressed checks them to decide which
     * panel to close.
     */
    public boolean isBlurred = false;
    public PipFragment pipFragment;
    public CropFragment cropFragment;
    /**
     * Screen matrix of maskBitmap. resetImageMatrices rebuilds it as a scale by bitmapScale
     * followed by a translation to (offsetX, offsetY).
     */
    public Matrix baseMatrix3;
    public boolean isEraserMode = false;
    public boolean framePanelOpen = false;
    public boolean isBlurMode = false;
    public ColorController colorAdapter;
    public LinearLayout alphaPanel;
    public LinearLayout hairColorLayout;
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
    /**
     * True by default. loadInitialImage sets it false when it builds a photo from cut assets. When
     * true, adding a sticker hides the footers and restyles the header, and handleIntentExtras
     * clears the sticker panels' margins. When false, back first closes any open sticker panel.
     */
    public boolean autoPadding = true;
    /**
     * Passed to applyTexture when cropBitmap replays the adjustments, whereas applyFrameBitmap
     * passes filterIndex.
     */
    public int selectedStickerIndex = -1;
    /**
     * Drawable id of the overlay picked in setupOverlays, or -1.
     */
    public int filterIndex = -1;
    /**
     * exportToFile sets it true when either canvas paint is translucent, which switches the output
     * to PNG. Nothing here sets it back to false.
     */
    public boolean isFrameReady = false;
    public boolean zoomRotate;
    public boolean multiTouch;

    /**
     * Height of the footer scroll view, measured once after its first layout in initFromBundle.
     * resetImageMatrices subtracts it from the free height and also uses it to shift the vertical
     * centre.
     */
    public int footerHeight;


    /**
     * Each static accessor below only reads or writes one field of the given activity, or forwards
     * to one instance method. Setters return the value they stored so that a call can be nested,
     * as seekBarListener does with setAlpha.
     */
    public static CropFragment getCropFragment(FrameEditorActivity frameEditorActivity){
        return frameEditorActivity.cropFragment;
    }


    public static StickerView setStickerView(FrameEditorActivity frameEditorActivity,
                                             StickerView sticker){
        frameEditorActivity.stickerView = sticker;
        return sticker;
    }


    public static ImageElement setAdjustmentHelper(FrameEditorActivity frameEditorActivity,
                                              ImageElement adjustmentHelper){
        frameEditorActivity.adjustmentHelper = adjustmentHelper;
        return adjustmentHelper;
    }


    public static void setPreviewBitmap(FrameEditorActivity frameEditorActivity,
                                        Bitmap bitmap){
        frameEditorActivity.applyFrameBitmap(bitmap);
    }


    public static void reloadBlurPreview(FrameEditorActivity frameEditorActivity, boolean startEditing){
        frameEditorActivity.reloadBlurPreview(startEditing);
    }

    public static int setAlpha(FrameEditorActivity frameEditorActivity,
                               int alpha){
        frameEditorActivity.alpha = alpha;
        return alpha;
    }

    public static StickerView setPendingSticker(FrameEditorActivity frameEditorActivity, StickerView sticker){
        frameEditorActivity.pendingSticker = sticker;
        return sticker;
    }

    public static void refreshOverlay(FrameEditorActivity frameEditorActivity){
        frameEditorActivity.updateOverlayPreview();
    }

    public static boolean setFrameReady(FrameEditorActivity frameEditorActivity, boolean ready){
        frameEditorActivity.isFrameReady = ready;
        return ready;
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

    public static int setFooterHeight(FrameEditorActivity frameEditorActivity,
                                   int height){
        frameEditorActivity.footerHeight = height;
        return height;
    }

    public static LinearLayout getEditOptionsLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.editOptionsLayout;
    }

    public static boolean setFrameSelected(FrameEditorActivity frameEditorActivity, boolean selected) {
        frameEditorActivity.frameSelected = selected;
        return selected;
    }

    public static RelativeLayout getStickerEraserLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerEraserLayout;
    }

    public static LinearLayout getAlphaPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.alphaPanel;
    }

    public static LinearLayout getHairColorLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hairColorLayout;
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

    public static StickerView getPendingSticker(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.pendingSticker;
    }

    public static StickerView.StickerViewListener getStickerListener(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerEditListener;
    }

    public static GPUImage getHairColorImage(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hairColorImage;
    }

    public static boolean isAutoPadding(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.autoPadding;
    }

    public static int getAlpha(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.alpha;
    }

    public static ImageElement getAdjustmentHelper(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.adjustmentHelper;
    }

    public static FilterFragment getAdjustmentFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.adjustmentFragment;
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

    /**
     * Returns footerHeight. renderToBitmap compares this value with -6 to decide whether to add
     * its margin.
     */
    public static int getCurrentMode(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.footerHeight;
    }

    public static float getZoomLevel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.zoomLevel;
    }

    public static AppHelper getProgressHelper(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.progressHelper;
    }

    public static List<View> getPendingViews(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.pendingViews;
    }

    public static EditCallbacks getBlurFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurFragment;
    }

    public static HorizontalScrollView getToolScrollView(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.footerScrollView;
    }

    public static FilterFragment getEffectFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectFragment;
    }

    public static EraserView getStickerEraser(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerEraser;
    }

    public static CircleSizePaint getBrushSizePaint(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.brushSizePaint;
    }

    public static TextView getSizeCountText(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.sizeCountText;
    }

    public static TextView getHardnessCountText(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hardnessCountText;
    }

    public static OverlayFragment getOverlayFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.overlayFragment;
    }

    public static FrameSettings getFrameSettings(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.frameSettings;
    }

    public static int getEffectLevel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectLevel;
    }

    /**
     * Returns actionBarHeight, which starts at 0. resetImageMatrices treats 0 as unset and falls
     * back to the header_height dimension.
     */
    public static float getHeaderHeight(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.actionBarHeight;
    }

    public static boolean isFrameReady(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.isFrameReady;
    }

    public static boolean isZoomRotate(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.zoomRotate;
    }

    public static boolean isMultiTouch(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.multiTouch;
    }

    /**
     * The footer height that setFooterHeight stores.
     */
    public static int getFooterHeight(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.footerHeight;
    }

    public static int setEffectLevel(FrameEditorActivity frameEditorActivity, int level) {
        frameEditorActivity.effectLevel = level;
        return level;
    }

    /**
     * Closes the editor with a centred long toast when loading left blurBitmap2 null. finish does
     * not stop the caller, so onCreate goes on to its next setup step.
     */
    public final void checkPhotoLoaded() {
        if (blurBitmap2 == null) {
            Toast makeText = Toast.makeText(this.appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // Centred, with the default offsets halved so the toast stays near
            // the middle.
            makeText.setGravity(Gravity.CENTER, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
            makeText.show();
            finish();
        }
    }


    /**
     * Marks the frame overlay button as active and shows its panel, 0.
     */
    public final void showFrameOverlayTool() {
        pendingButtonId = R.id.button_frame_overlay;

        showPanel(0);
    }

    /**
     * Empty; notifyToolState forwards here.
     */
    public final void refreshToolState() {}

    /**
     * Closes any tool panel, clears the active button and opens the motion tool fragment.
     */
    public final void resetTool() {
        showPanel(10);
        pendingButtonId = -1;
        showMotionFragment();
    }

    /**
     * True only when assets/cut lists at least one entry. A listing error is printed and gives
     * false. loadInitialImage stores the result in isEditing.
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

    /**
     * Resets the photo's transform with setScaleMatrix(0), then opens panel 3, the sticker panel.
     */
    public final void showStickerTool() {
        blurEraserView.setScaleMatrix(0);
        showPanel(3);
        pendingButtonId = R.id.button_pip_sticker;
    }


    // Shows the sticker button only when bundled or downloaded sticker packs exist.
    public final void updatePipStickerButton(){

        // Bundled packs are checked first: a non-empty stickers or stickerDefault asset folder
        // keeps the button visible without looking at downloads.
        try {
            String[] assetImageArrray = getAssets().list("stickers");
            String[] assetGifImageArrray = getAssets().list("stickerDefault");
            // Downloaded packs live under the "/s/" directory. listFiles gives null when that is
            // not a directory, which leads to the last branch.
            File[] files = BitmapUtils2.getDirectory(this, "/s/", "").listFiles();

            boolean isCollageResources = true;
            if (assetImageArrray!=null && assetImageArrray.length>0){

            }else if (assetGifImageArrray!=null && assetGifImageArrray.length>0){

            }else if (files != null && files.length > 0) {
                // Only downloaded packs exist here. The button shows only if some folder passes
                // isStickerFolder and holds more than one file, so a single folder with one file
                // hides it.
                isCollageResources = false;

                for (File file : files) {
                    if (file.isDirectory() && BitmapUtils2.isStickerFolder(file.getName())) {
                        if (file.listFiles().length > 1) {
                            isCollageResources = true;

                            break;
                        }
                    }
                }
            }else {
                // With no bundled and no downloaded stickers, the button is hidden and the method
                // stops. A listing error leaves the visibility unchanged.
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
                return;
            }
            if (isCollageResources){
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the frame image tool in frame_image_fragment_container, reusing a fragment already
     * registered under its tag. A new fragment gets the bitmap, the callback and the intent's
     * extras before it is added; a reused one gets only a fresh callback and bitmap. Its ready
     * callback makes the result the photo through setBlurEraserBitmap, removes the fragment and
     * rebuilds the watermark through refreshOverlay.
     */
    public final void showFrameFragment() {
        FrameFragment.Callback callback = new FrameFragment.Callback() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(frameFragment);
                transaction.commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean result) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(frameFragment);
                transaction.commit();
            }
        };
        ((FrameLayout) findViewById(R.id.frame_image_fragment_container)).bringToFront();
        frameFragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameFragment == null) {
            frameFragment = new FrameFragment();
            // Source choice shared by the tools: originalBitmap when it exists, is not recycled
            // and bitmapSource is 0 or 2, otherwise blurBitmap2.
            if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
                frameFragment.setBitmap(blurBitmap2);
            } else {
                frameFragment.setBitmap(originalBitmap);
            }
            frameFragment.setCallback(callback);
            frameFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_image_fragment_container, frameFragment, "frameImageFragment");
            // Committing with state loss lets the tool open even after the activity state was
            // saved; the add is then not kept across a restore.
            transaction.commitAllowingStateLoss();
            return;
        }

        frameFragment.setCallback(callback);
        if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
            frameFragment.setBitmap(blurBitmap2);
        } else {
            frameFragment.setBitmap(originalBitmap);
        }
    }

    /**
     * First setup step in onCreate. It builds the progress helper, reads the screen size into
     * canvasWidth and canvasHeight, sizes the banner slot, shows a banner when allowed, and sets
     * the header text.
     */
    public final void initViews(){
        this.autoPadding = true;

        progressHelper = new AppHelper(this);

        progressHelper.setCancelable(false);

        scaleFactor = (getResources().getDisplayMetrics().density) * 140f;

        WindowManager windowManager = getWindowManager();
        // Display.getSize exists from API 13; older devices use the deprecated width and height
        // getters.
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

        // Eligible devices reserve the smart banner's pixel height in zoomLevel. Others get 0 and
        // a zero-height banner container, so the export's vertical centring is not shifted.
        if (AdEligibility.isEligible()){
            zoomLevel = AdSize.SMART_BANNER.getHeightInPixels(this);
        }else{
            zoomLevel = 0;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }


        // Ad-free users get the container hidden; otherwise an eligible device loads a banner into
        // it.
        if (AdChecker.isAdFree(this.appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        } else if (AdEligibility.isEligible()){
            AdDisplayHelper.showBanner(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1, AdConfigProvider.getInstance().getConfig(this));
        }


        editorTag = "Sticker Maker Editor";
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText(editorTag);
    }

    /**
     * Opens the glitch tool in motion_fragment_container with the same reuse, source choice and
     * result handling as showFrameFragment.
     */
    public final void showGlitchFragment() {
        CropCallback cutoutFragmentCallback = new CropCallback() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(glitchFragment);
                transaction.commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean result) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(glitchFragment);
                transaction.commit();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
                glitchFragment.setBitmap(blurBitmap2);
            } else {
                glitchFragment.setBitmap(originalBitmap);
            }
            glitchFragment.setCallback(cutoutFragmentCallback);
            glitchFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }

        glitchFragment.setCallback(cutoutFragmentCallback);
        if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
            glitchFragment.setBitmap(blurBitmap2);
        } else {
            glitchFragment.setBitmap(originalBitmap);
        }
    }

    /**
     * Index i must match showPanel(i) and the entries of normalIconIds and selectedIconIds. For
     * example, showPanel(3) restyles toolButtons[3], the sticker button.
     */
    public final void initToolButtons(){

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

    /**
     * Closes the panel first, then opens the pip tool in motion_fragment_container with the same
     * reuse and result handling as the other tools.
     */
    public final void showPipFragment(){
        showPanel(10);
        pendingButtonId = -1;

        CropCallback cropFragmentCallback = new CropCallback() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pipFragment);
                transaction.commit();
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean result) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pipFragment);
                transaction.commit();
            }
        };
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        pipFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
                pipFragment.setSourceBitmap(blurBitmap2);
            } else {
                pipFragment.setSourceBitmap(originalBitmap);
            }
            pipFragment.setListener(cropFragmentCallback);
            pipFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }

        pipFragment.setListener(cropFragmentCallback);
        if (originalBitmap == null || originalBitmap.isRecycled() || (!(bitmapSource == 0 || bitmapSource == 2))) {
            pipFragment.setSourceBitmap(blurBitmap2);
        } else {
            pipFragment.setSourceBitmap(originalBitmap);
        }
    }



    /**
     * Leaves sticker blur mode and returns to the sticker option bar.
     */
    public final void hideBlurPanel(){
        isBlurMode = false;
        editOptionsLayout.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    /**
     * Moves the colour list's selection to the selected sticker's colour index. Nothing happens
     * without a sticker, or before setupColorPicker has made the adapter.
     */
    public final void applyStickerColor(){
        StickerView sticker = this.stickerView;
        if (sticker != null && this.colorAdapter != null) {
            this.colorAdapter.selectColor(sticker.getColorStickerIndex());
        }
    }

    /**
     * Leaves the hair colour panel and returns to the sticker option bar.
     */
    public final void hideHairColorPanel(){
        framePanelOpen = false;
        editOptionsLayout.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }
    public static final int[] RESOURCE_IDS = {};
    /**
     * Holds the eraser and skew views that sit over the selected sticker while those tools are
     * open.
     */
    public FrameLayout eraserContainer;
    public LinearLayout skewLayout;
    public ImageButton eraserCutButton;
    public ImageButton redrawCutButton;
    public ImageButton zoomCutButton;
    /**
     * EXIF orientation from the intent; loadInitialImage uses it to rotate the decoded photo.
     */
    public int imageOrientation;
    public Matrix savedMatrix;
    /**
     * The launching intent's extras, read once in readIntentExtras. loadInitialImage and
     * handleIntentExtras depend on it being non-null.
     */
    public Bundle intentExtras;
    public SeekBar eraserSizeSeekBar;
    public EraserView stickerEraser;
    public LinearLayout blurLayout;
    public boolean isEditing;
    public Animation panelEnterAnimation;
    public Animation panelExitAnimation;
    /**
     * True hides the frame overlay button in setupFrameOverlays. It comes from the hideFrame extra
     * and is forced true for the internal-file types -3 and -6.
     */
    public boolean frameOverlayDisabled;
    public SeekBar blurSeekBar;
    public View addBackgroundButton;
    public FrameLayout stickerContainer;
    public FrameLayout editorContainer;
    /**
     * Solid colour fill made by each applyColorFilter call; onDestroy recycles the last one.
     */
    public Bitmap drawBitmap;
    public float displayScale;
    public ViewFlipper viewFlipper;
    /**
     * Folder names under assets/frames, in list order. A click on pack position i opens
     * frameFolders[i].
     */
    public String[] frameFolders;
    public ImageView backFrameButton;
    public GPUImage colorFilterImage;
    public String currentFrameName;
    /**
     * The fromFrame extra. Types -3 and -6 load the photo from an internal file instead of
     * selectedImagePath. Type -3 also skips selecting added in-memory stickers and opens panel 1
     * after start.
     */
    public int fromFrameType;
    public SeekBar eraserHardnessSeekBar;
    public Bitmap maskBitmap;
    /**
     * Index of the applied frame, or -1 when there is none. drawEditorContent, resetImageMatrices
     * and both render methods switch to frame mode when it is not -1.
     */
    public int selectedIndex = -1;
    public int selectedFrameIndex = -1;
    public boolean isEnabled = true;
    /**
     * Category names in the same order as the category items from loadBackgroundItems. The
     * category list and selectFrameByName look names up by that index.
     */
    public List<String> assetNames = new ArrayList<>();
    /**
     * True while the sticker opacity panel is shown.
     */
    public boolean blurModeActive = false;
    public List<BrushItem> frameItems = new ArrayList<>();
    /**
     * Items of the open background category; selectFrameAt picks from this list.
     */
    public List<BrushItem> currentFrames = new ArrayList<>();
    /**
     * setupViews sets it when there is a single category, so loadCutoutItems keeps the back button
     * hidden.
     */
    public boolean isDirty = false;
    /**
     * Set when type -6 makes the internal file the photo.
     */
    public boolean pendingTempImage = false;

    /**
     * Asks every StickerView child to refresh and leaves other children alone. updateStickers runs
     * the same loop.
     */
    public final void refreshStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).refresh();
            }
        }
    }

    public final void hideAlphaPanel() {
        blurModeActive = false;
        editOptionsLayout.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    /**
     * Snaps the footer down by its own height with a zero-length animation, then slides it and the
     * panel flipper back to their resting place over 200 ms.
     */
    public final void showToolbars() {
        footerScrollView.animate().translationY(footerScrollView.getHeight()).setDuration(0).start();
        footerScrollView.animate().translationY(0.0f).setDuration(200).start();
        viewFlipper.animate().translationY(0f).setDuration(200).start();
    }

    /**
     * Shows the blur slider for the selected sticker. setProgress calls seekBarListener when the
     * value changes, and the listener writes the converted radius back to the sticker.
     */
    public final void showBlurPanel() {
        isBlurMode = true;
        editOptionsLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(BitmapUtils2.blurToProgress(stickerView.getBlurSticker()));
    }

    public final void showHairColorPanel() {
        framePanelOpen = true;
        editOptionsLayout.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the watermark again only if hideWaterMark found it visible.
     */
    public final void showWaterMark() {
        if (!watermarkWasShown || waterMarkView == null) {
            return;
        }
        waterMarkView.setHidden(false);
    }

    /**
     * Opens the eraser on the selected sticker. The previous eraser field is dropped; the new view
     * takes the sticker's alpha, the history listener and the photo's matrix, and is added to
     * eraserContainer. Its delayed task restores the saved size and hardness. Size maps 0..100
     * onto 0..width/5 of the sticker bitmap, so a 1000-pixel-wide sticker at 50 gives a 100-pixel
     * eraser. The width/5 division is integer, so a width of 1004 also gives 200.
     */
    public final void startEraser() {
        isEraserMode = true;
        stickerEraser = null;
        EraserView eraserView = new EraserView(this, stickerView);
        stickerEraser = eraserView;
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        stickerEraser.setUndoRedoStageChangeListener(eraserHistoryListener);
        stickerEraser.setPipMatrix(baseMatrix2);
        stickerEraser.setPipView(blurEraserView);
        // This runs 50 ms later from the view's queue. View.postDelayed holds it until the view is
        // attached, which happens at eraserContainer.addView below.
        stickerEraser.postDelayed(() -> {
            eraserCutButton.setSelected(true);
            zoomCutButton.setSelected(false);
            redrawCutButton.setSelected(false);
            int eraserSize = AppHelper.getIntPreference(this, "sizeEraserSticker", 50);
            int eraserHardness = AppHelper.getIntPreference(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(eraserSize);
            eraserHardnessSeekBar.setProgress(eraserHardness);
            stickerEraser.setSizeEraser((int) interpolate(eraserSize, 0.0f, stickerView.stickerBitmap.getWidth() / 5));
            stickerEraser.setHardnessEraser(eraserHardness);
        }, 50);
        eraserContainer.addView(stickerEraser);
        // Refreshes the stickers, then brings the eraser toolbar to the front and hides the option
        // bar. With autoPadding false the watermark is hidden as well.
        updateStickers();
        stickerEraserLayout.setVisibility(View.VISIBLE);
        stickerEraserLayout.bringToFront();
        editOptionsLayout.setVisibility(View.INVISIBLE);
        if (!autoPadding) {
            hideWaterMark();
        }
    }

    /**
     * Clears the selection on every StickerView child; an empty or missing container is skipped.
     */
    public final void deselectAllStickers() {
        if (stickerContainer == null || stickerContainer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child != null && (child instanceof StickerView)) {
                ((StickerView) child).setViewSelected(false);
            }
        }
    }

    /**
     * Opens the skew tool. The FrameSettings view draws the sticker's saved bitmap while the
     * sticker itself goes to alpha 0; finishSkewSticker sets the alpha back to 255.
     */
    public final void startFrameSticker() {
        isBlurred = true;
        frameSettings = new FrameSettings(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        eraserContainer.addView(frameSettings);
        skewLayout.setVisibility(View.VISIBLE);
        editOptionsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the opacity slider, set from the sticker's current alpha. The change reaches
     * seekBarListener, which writes the value back to the sticker.
     */
    public final void showAlphaPanel() {
        blurModeActive = true;
        editOptionsLayout.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Builds the background category list. Each non-image entry of assets/cut becomes a type 3
     * item pointing at the image that findCutoutPath picks for it. Each downloaded folder in the
     * app's bg directory becomes a type 0 item with a .dat path. assetNames gets one name per item
     * in the same order. The back button is hidden because this is the top level.
     */
    public final List<BrushItem> loadBackgroundItems() {
        backFrameButton.setVisibility(View.GONE);
        assetNames.clear();
        List<BrushItem> items = new ArrayList<>();
        try {
            String[] bgFolders = getAssets().list("cut");
            if (bgFolders != null && bgFolders.length > 0) {
                for (int i = 0; i < bgFolders.length; ++i) {
                    if (!BitmapUtils.isImageFile(bgFolders[i])) {
                        try {
                            String[] inFolder = getAssets().list("cut/" + bgFolders[i]);
                            if (inFolder != null) {
                                String colorBackground = findCutoutPath(bgFolders[i]);
                                BrushItem item = new BrushItem(-1, "cut/" + colorBackground);
                                item.setType(3);
                                items.add(item);
                                assetNames.add(bgFolders[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Errors while listing the assets are dropped above, keeping the items found so far.
        // Downloaded categories come from a fixed folder; a missing folder gives a null list and
        // adds nothing.
        File pathFile = new File("/data/data/luxury.art.sticker.maker.whatsApp/files/bg/");
        String[] pathFiles = pathFile.list();
        if (pathFiles != null && pathFiles.length > 0) {
            for (int i = 0; i < pathFiles.length; ++i) {
                File infolder = new File(pathFile, pathFiles[i]);
                String[] inFolder = infolder.list();
                if (inFolder != null) {
                    BrushItem item = new BrushItem(-1, pathFile.getAbsolutePath() + "/" + pathFiles[i] + ".dat");
                    item.setType(0);
                    items.add(item);
                    assetNames.add(pathFiles[i]);
                }
            }
        }
        return items;
    }

    /**
     * Decodes the starting photo. For ordinary types it reads selectedImagePath as a mutable
     * bitmap, upscales it when narrower than 500 pixels, downscales it when wider than 1500, and
     * rotates it by the orientation extra into blurBitmap2. Types -3 and -6 read an internal file
     * instead. checkPhotoLoaded then closes the editor if no photo was set. A decoding error is
     * printed and leaves blurBitmap2 unset.
     */
    public final void loadInitialImage() {
        isEditing = hasCutAssets();
        Bundle bundle = intentExtras;
        int visibility = View.VISIBLE;
        // A blank background is wanted when the shop opened the editor for a background item; in
        // that case the typeItem extra must be present.
        boolean blankBackground = bundle.getBoolean("shop", false) && intentExtras.getString("typeItem").equals("background");
        int fromFrameType = this.fromFrameType;
        if (fromFrameType != -3 && fromFrameType != -6) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(currentFrameName, options);
                if (bitmap.getWidth() < 500) {
                    bitmap = BitmapUtils.scaleUp(bitmap);
                }
                blurBitmap2 = BitmapUtils.rotateBitmap(bitmap.getWidth() > 1500 ? BitmapUtils.scaleDown(bitmap) : bitmap, currentFrameName, imageOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            View pipButton;
            if (isEditing) {
                // When cut assets exist, the photo is a blank 500 x 500 bitmap or the first cut
                // asset, and autoPadding goes off so the sticker panels keep their margins.
                storeBitmaps(blankBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadDefaultCutout());
                autoPadding = false;
                pipButton = findViewById(luxury.art.sticker.maker.whatsApp.R.id.button_pip);
            } else {
                pipButton = findViewById(luxury.art.sticker.maker.whatsApp.R.id.button_pip);
                visibility = View.GONE;
            }
            pipButton.setVisibility(visibility);
            // Editors started from an internal file never offer the frame overlay tool.
            frameOverlayDisabled = true;
            try (FileInputStream in = openFileInput("tmp191119")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Type -6 makes the decoded image the photo and flags it pending. The other
                // internal-file type adds it as a frame sticker right away.
                if (this.fromFrameType == -6) {
                    storeBitmaps(bitmap);
                    pendingTempImage = true;
                } else {
                    // The sticker is added on a later main-loop turn because stickerContainer is
                    // only found in setupContainers, later in onCreate.
                    new Handler().post(() -> addFrameSticker(bitmap, true));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        checkPhotoLoaded();
    }

    /**
     * cropMatrix has just been reset, so the concatenation leaves baseMatrix a copy of
     * baseMatrix2. The returned object is the shared field, which the next call overwrites.
     */
    public Matrix getCombinedMatrix() {
        this.baseMatrix.reset();
        this.cropMatrix.reset();
        this.baseMatrix.set(this.baseMatrix2);
        this.baseMatrix.postConcat(this.cropMatrix);
        return this.baseMatrix;
    }

    /**
     * Decodes the first file of the first entry in assets/cut, so that entry must be a folder with
     * at least one file. A read error gives null.
     */
    public final Bitmap loadDefaultCutout() {
        try {
            String[] tmp = getAssets().list("cut");
            String[] tmp2 = getAssets().list("cut/" + tmp[0]);
            return BitmapFactory.decodeStream(getAssets().open("cut/" + tmp[0] + "/" + tmp2[0]));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists frame packs. Each folder under assets/frames becomes a type 3 item for its first file,
     * and frameFolders keeps the folder names for later clicks. The back button (previewImage) is
     * hidden at this top level. Folders that fail to list are skipped.
     */
    public final List<BrushItem> loadFrameItems() {
        previewImage.setVisibility(View.GONE);
        List<BrushItem> items = new ArrayList<>();
        try {
            frameFolders = getAssets().list("frames");
            if (frameFolders != null && frameFolders.length > 0) {
                for (int i = 0; i < frameFolders.length; ++i) {
                    try {
                        String[] inFolder = getAssets().list("frames/" + frameFolders[i]);
                        BrushItem item = new BrushItem(-1, "frames/" + frameFolders[i] + "/" + inFolder[0]);
                        item.setType(3);
                        items.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return items;
    }

    /**
     * Reads the launch extras. fromFrame defaults to 0 and hideFrame to false; getExtras must be
     * non-null.
     */
    public final void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        fromFrameType = intentExtras.getInt("fromFrame", 0);
        currentFrameName = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        frameOverlayDisabled = intentExtras.getBoolean("hideFrame", false);
        autoPadding = true;
    }

    /**
     * True as soon as any child of stickerContainer is a StickerView.
     */
    public final boolean hasStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same loop as refreshStickers; startEraser calls this one.
     */
    public final void updateStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).refresh();
            }
        }
    }

    /**
     * watermarkWasShown records whether the watermark was visible before it is hidden. showWaterMark uses
     * that flag to restore it only in that case.
     */
    public final void hideWaterMark() {
        if (waterMarkView == null) {
            return;
        }
        watermarkWasShown = !waterMarkView.isHidden();
        if (watermarkWasShown) {
            waterMarkView.hide();
        }
    }

    /**
     * Slides the footer and the panel flipper down by the footer's height over 200 ms.
     */
    public final void hideToolbars() {
        footerScrollView.animate().translationY(footerScrollView.getHeight()).setDuration(200).start();
        viewFlipper.animate().translationY(footerScrollView.getHeight()).setDuration(200).start();
    }

    /**
     * Sets up the background picker. Its back button rebuilds the category list, and the add
     * button opens the shop with request 2313.
     */
    public final void setupViews() {
        SessionState.init();
        addBackgroundButton = findViewById(luxury.art.sticker.maker.whatsApp.R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(v -> openShop(2313));
        backFrameButton = (ImageView) findViewById(luxury.art.sticker.maker.whatsApp.R.id.back_frame);
        backFrameButton.setOnClickListener(v -> {
            setupPatternList(loadBackgroundItems(), true);
        });
        frameItems = loadBackgroundItems();
        boolean allFrame = true;
        List<BrushItem> items;
        // A single category skips the category level. Its items are shown at once and kept in
        // currentFrames, and isDirty stops loadCutoutItems from showing the back button.
        // assetNames and frameItems share indexes, so entry 0 names the only category and gives
        // its type.
        if (frameItems.size() == 1) {
            isDirty = true;
            backFrameButton.setVisibility(View.GONE);
            allFrame = false;
            items = loadCutoutItems(assetNames.get(0), frameItems.get(0).getType());
            currentFrames = items;
        } else {
            items = frameItems;
        }
        setupPatternList(items, allFrame);
    }

    /**
     * Creates the two GPUImage instances and the hair colour list. hairColorImage receives
     * blurBitmap2 on a worker thread once, after which isEnabled stays false. Choosing a colour
     * tints the selected sticker's originalBitmap through applyColorFilter and shows the result.
     */
    public final void setupColorPicker() {
        colorFilterImage = new GPUImage(this);
        hairColorImage = new GPUImage(this);

        if (isEnabled) {
            new Thread() {
                @Override
                public void run() {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    if (activity.blurBitmap2 != null) {
                        FrameEditorActivity.getHairColorImage(activity).setImage(FrameEditorActivity.this.blurBitmap2);
                        FrameEditorActivity.this.isEnabled = false;
                    }
                }
            }.start();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(luxury.art.sticker.maker.whatsApp.R.id.rcv_frame_hair_color);
        colorAdapter = new ColorController(this, recyclerView, colorPalette);
        colorAdapter.setOnColorSelectedListener(new ColorController.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                StickerView sticker = FrameEditorActivity.getStickerView(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sticker.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.getStickerView(activity).originalBitmap, color));
            }

            @Override
            public void onColorSelected(int position, int copy) {
                FrameEditorActivity.getStickerView(FrameEditorActivity.this).setColorStickerIndex(position);
                // Positions here are one ahead of colorPalette's twelve entries: position 1 uses
                // colorPalette[0] and position 12 the last one. Position must therefore be at
                // least 1.
                int cLast = colorPalette[position - 1];
                StickerView sticker = FrameEditorActivity.getStickerView(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sticker.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.getStickerView(activity).originalBitmap, cLast));
            }
        });
        // With clipping off, list items may draw into the padding and beyond their own bounds.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(colorAdapter);
    }

    /**
     * Eraser size uses this with minValue 0 and maxValue one fifth of the sticker width.
     */
    public float interpolate(int progress, float minValue, float maxValue) {
        // Maps progress from 0..100 linearly onto minValue..maxValue. For example, progress = 25, minValue = 10, maxValue = 50 gives 40 *
        // 25 / 100 + 10 = 20. Values outside 0..100 extrapolate past the ends.
        return (maxValue - minValue) * progress / 100.0f + minValue;
    }

    /**
     * EXIF orientation of the image behind the URI, or 0 when the URI is null or the read fails.
     */
    public final int readUriOrientation(Uri imageUri) {
        if (imageUri != null) {
            String path = FileUtils.getPath(this, imageUri);
            try {
                return BitmapUtils2.getExifOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Loads the picked image with a size limit of 1000 and turns it by its EXIF orientation, which
     * is 0 when it cannot be read.
     */
    public final Bitmap decodeIntentBitmap(Intent data) {
        String path = FileUtils.getPath(this, data.getData());
        int rotation;
        try {
            rotation = BitmapUtils2.getExifOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
            rotation = 0;
        }
        return BitmapUtils.rotateBitmap(BitmapUtils.loadFile(path, 1000), path, rotation);
    }

    /**
     * Opaque black ARGB bitmap of the source's size, used as the frame-mode backing drawn under
     * the photo.
     */
    public Bitmap createBlankBitmap(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawColor(Color.BLACK);
        return out;
    }

    /**
     * Tints a sticker. The source goes into colorFilterImage, a same-size bitmap filled with the
     * colour becomes the colour-blend filter's second input, and the GPU result is copied to a
     * mutable bitmap. A photofilters brightness sub-filter of 50 is then applied to a further
     * copy, which is returned. drawBitmap is replaced on every call.
     */
    public Bitmap applyColorFilter(Bitmap source, int color) {
        colorFilterImage.setImage(source);
        drawBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(drawBitmap);
        GPUImageTwoInputFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(drawBitmap);
        colorFilterImage.setFilter(filter);
        c.drawColor(color);
        Bitmap colored = colorFilterImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        Filter processor = new Filter();
        processor.addSubFilter(new BrightnessSubFilter(50));
        return processor.processFilter(colored.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Picks the preview image of a background category. An image file directly in assets/cut whose
     * name contains the category name wins. Otherwise the first file inside that category's folder
     * is returned as folder/file. Returns null when neither exists or listing fails.
     */
    public final String findCutoutPath(String colors) {
        try {
            String[] bgFolders = getAssets().list("cut");
            for (int i = 0; i < bgFolders.length; i++) {
                if (BitmapUtils.isImageFile(bgFolders[i])) {
                    if (bgFolders[i].contains(colors)) {
                        return bgFolders[i];
                    }
                }
            }
            String[] inFolder = getAssets().list("cut/" + colors);
            if (inFolder.length > 0) {
                return colors + "/" + inFolder[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists one background category's images. Type 3 reads the category's asset folder and type 0
     * the downloaded folder of that name, skipping names that contain ".io". The back button to
     * the category level is shown unless isDirty marks a single-category set.
     */
    public final List<BrushItem> loadCutoutItems(String folder, int type) {
        if (!isDirty) {
            backFrameButton.setVisibility(View.VISIBLE);
        }
        List<BrushItem> items = new ArrayList<>();
        // Type 3 lists a bundled asset folder, type 0 a folder under files/bg
        if (type == 3) {
            try {
                String[] files = getAssets().list("cut/" + folder);
                for (String file : files) {
                    BrushItem item = new BrushItem(-1, "cut/" + folder + "/" + file);
                    item.setType(3);
                    items.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            File mPatternFolder = new File("/data/data/luxury.art.sticker.maker.whatsApp/files/bg/" + folder);
            // list() gives null for a missing folder, so the downloaded folder must exist.
            for (String f : mPatternFolder.list()) {
                if (!f.contains(".io")) {
                    BrushItem item = new BrushItem(-1, "/data/data/luxury.art.sticker.maker.whatsApp/files/bg/" + folder + "/" + f);
                    item.setType(0);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Sets the same margins on the five sticker tool panels; handleIntentExtras calls it with
     * zeros to clear them.
     */
    public final void layoutPanels(int marginTop, int marginLeft, int marginRight, int marginBottom) {
        setViewMargins(skewLayout, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(editOptionsLayout, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(alphaPanel, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(blurLayout, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(hairColorLayout, marginTop, marginLeft, marginRight, marginBottom);
    }

    /**
     * Installs or clears the frame. A negative index becomes 0. If either bitmap is null, both
     * fields are cleared without recycling and selectedIndex becomes -1, so the plain photo is
     * drawn. Otherwise the old mask and preview are recycled before the new ones are stored, so
     * the caller must not still use them, and selectedIndex switches drawing to frame mode. Both
     * paths rebuild the matrices with setScaleMatrix(0) when the canvas view exists.
     */
    public final void setPreviewBitmaps(int selectedIndex, Bitmap newMask, Bitmap newPreview) {
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (newMask == null || newPreview == null) {
            previewBitmap = null;
            maskBitmap = null;
            this.selectedIndex = -1;
            if (blurEraserView != null) {
                blurEraserView.setScaleMatrix(0);
                blurEraserView.invalidate();
            }
            return;
        }
        this.selectedIndex = selectedIndex;
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = newMask;
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = newPreview;
        if (blurEraserView != null) {
            blurEraserView.setScaleMatrix(0);
            blurEraserView.invalidate();
        }
        BitmapUtils.freeMemory(appContext);
    }

    /**
     * Adds a bitmap as a sticker by wrapping it in a type 3 item, which onMaterialSelected handles
     * through its in-memory bitmap branch. If changed is true, the new sticker is refreshed. When
     * cut assets are present, every sticker is then deselected so no sticker tools open.
     */
    public final void addFrameSticker(Bitmap img, boolean changed) {
        BrushItem frame = new BrushItem();
        frame.setBitmap(img);
        frame.setType(3);
        onMaterialSelected(frame, 0);
        if (changed) {
            pendingSticker.refresh();
        }
        if (isEditing) {
            deselectAllStickers();
        }
    }

    /**
     * Re-anchors the stickers after the photo moved. Every child of stickerContainer is cast to
     * DecorateView, so all children must be one. A child with an origin matrix is first set to it,
     * then to its stored matrix followed by baseMatrix. Callers pass getCombinedMatrix(), which is
     * that same object, and mCrop is only checked for null.
     */
    public void applyMatrixToStickers(Matrix mCrop) {
        if (mCrop == null || stickerContainer == null || stickerContainer.getChildCount() <= 0) {
            return;
        }
        int cStickers = stickerContainer.getChildCount();
        for (int i = 0; i < cStickers; i++) {
            DecorateView sticker = (DecorateView) stickerContainer.getChildAt(i);
            StickerData data = sticker.getData();
            StickerMatrix mImageOrigin = data.getOriginMatrix();
            if (mImageOrigin != null) {
                sticker.setMatrix(mImageOrigin);
                StickerMatrix matrix = new StickerMatrix(data.getMatrix());
                matrix.postConcat(baseMatrix);
                sticker.setMatrix(matrix);
                sticker.postInvalidate();
            }
        }
    }
    public RecyclerView categoryRecyclerView;
    public Animation slideTopBottomIn;
    public Animation slideTopBottomOut;
    public Animation slideBottomTopIn;
    public Animation slideBottomTopOut;
    public StickerController stickerController;
    public HorizontalScrollView footerScrollView;
    public TextView blurTextView;
    public EditCallbacks blurFragment;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public LinearLayout patternContainer;
    /**
     * frameIndex -1 means the photo itself is the base image for the watermark. -2 is set after a
     * frame resource from the extras. onMaterialSelected leaves type 2 stickers unselected for
     * both values.
     */
    public int frameIndex = -1;
    public LinearLayout transparentPhotoLayout;
    public TextView transparentFrameText;
    public Bitmap sourceBitmap;
    public FrameListAdapter overlayManager;
    public RecyclerView frameListView;
    public FragmentActivity activity = this;
    public Matrix matrix = new Matrix();
    /**
     * Container for the text editor fragment; the text controller opens and restores its fragments
     * there.
     */
    public int containerId = R.id.pip_text_view_fragment_container;
    /**
     * Set after any material pick, even one whose decoding failed.
     */
    public boolean stickerAdded = false;
    public int effectLevel = -1;
    /**
     * Default scale for a new sticker relative to its screen-fitting size, so 0.4 makes it 40
     * percent of that size.
     */
    public float dimAmount = 0.4F;

    @Override
    public void onMaterialReselected(BrushItem brushItem, int i) {
    }

    /**
     * Turns a picked item into a StickerView in stickerContainer. Type 0 decodes an asset path,
     * type 2 a file path, and any other type uses the item's bitmap. Each sticker gets the shared
     * selection listener and stickerEditListener and is scaled to dimAmount. Type 0 is always
     * selected, other in-memory types unless fromFrameType is -3, and type 2 unless frameIndex is
     * -1 or -2. The delete and zoom icons are decoded once. A failed decode shows a toast.
     */
    @Override
    public void onMaterialSelected(BrushItem item, int index) {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        Bitmap bitmap ;
        if (item.getType() == 0) {
            bitmap = BitmapUtils.decodeAsset(this, item.getPath(), -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                pendingSticker = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, item.getPath(), null);
                pendingSticker.setTextAndStickerSelectedListener(StickerController.createListener(this.stickerContainer));
                pendingSticker.setStickerViewEditModeListener(this.stickerEditListener);
                selectSticker(pendingSticker);
                this.stickerContainer.addView(this.pendingSticker);
                scaleStickerToDefault(pendingSticker);
            }
        } else if (item.getType() != 2) {
            bitmap = item.getBitmap();
            if (bitmap != null) {
                this.pendingSticker = new StickerView(this, bitmap, null, this.deleteIcon, zoomIcon, item.getPath(), null);
                this.pendingSticker.setTextAndStickerSelectedListener(StickerController.createListener(this.stickerContainer));
                this.pendingSticker.setStickerViewEditModeListener(this.stickerEditListener);
                if (this.fromFrameType != -3) {
                    this.selectSticker(pendingSticker);
                }
                scaleStickerToDefault(pendingSticker);
                stickerContainer.addView(pendingSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            bitmap = BitmapUtils.loadFile(item.getPath(), -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                pendingSticker = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, item.getPath(), item.getPath());
                pendingSticker.setTextAndStickerSelectedListener(StickerController.createListener(stickerContainer));
                pendingSticker.setStickerViewEditModeListener(this.stickerEditListener);
                if (!(frameIndex == -1 || frameIndex == -2)) {
                    selectSticker(pendingSticker);
                }
                stickerContainer.addView(pendingSticker);
                scaleStickerToDefault(pendingSticker);
            }


        }
        // Runs whichever branch was taken: marks a sticker as added and switches to sticker mode.
        this.stickerAdded = true;
        showStickerMode();
    }

    public final void scaleStickerToDefault(StickerView sticker) {
        scaleSticker(sticker, dimAmount);
    }

    /**
     * Fits the sticker's saved bitmap to the screen size, then scales that result by scale about
     * the bitmap centre as mapped by the fit. If the fit makes a square bitmap 1080 pixels wide,
     * scale 0.4 leaves it 432 pixels wide, centred where the fit put it.
     */
    public final void scaleSticker(StickerView sticker, float scale) {
        Matrix stickerMatrix = BitmapMatrixUtils.getFitMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float[] center = new float[]{((float) sticker.getSavedStickerBitmap().getWidth()) / 2.0f, ((float) sticker.getSavedStickerBitmap().getHeight()) / 2.0f};
        stickerMatrix.mapPoints(center);
        stickerMatrix.postScale(scale, scale, center[0], center[1]);
        sticker.setMatix(stickerMatrix);
    }

    /**
     * Deselects every StickerView child, then selects the given one, so at most one sticker is
     * marked. The given sticker need not be a child yet.
     */
    public void selectSticker(StickerView sticker) {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {

                View childAt = this.stickerContainer.getChildAt(i);
                if (!(childAt == null || !(childAt instanceof StickerView) || !(childAt instanceof StickerView))) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
        sticker.setViewSelected(true);
    }

    /**
     * Opens the blur, colour splash or sticker eraser editor in blur_fragment_container. A new
     * fragment takes the mode, the bitmap and an optional overlay. Its results go to echoListener,
     * except in eraser_sticker mode, where a result replaces pendingSticker's bitmap and the
     * fragment removes itself. For a fragment found by tag, the bitmap and overlay arguments are
     * not used.
     */
    public void showBlurFragment(String mode, Bitmap bitmap, Bitmap overlay) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        this.blurFragment = (EditCallbacks) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (this.blurFragment == null) {
            this.blurFragment = EditCallbacks.newInstance(mode);
            this.blurFragment.setResultListener(this.echoListener);
            if (mode.equalsIgnoreCase("eraser_sticker")) {
                this.blurFragment.setStickerView(this.stickerView);
                this.blurFragment.setOffset(this.blurEraserView.getOffsetX(), this.blurEraserView.getOffsetY());
                this.blurFragment.setResultListener(new EditCallbacks.ResultListener() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        FrameEditorActivity.setEraserMode(FrameEditorActivity.this, false);
                        getPendingSticker(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(getBlurFragment(FrameEditorActivity.this));
                        transaction.commit();
                    }

                    @Override
                    public void onClose(boolean cancelled) {
                        getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(getBlurFragment(FrameEditorActivity.this));
                        transaction.commit();
                    }
                });
            }
            if (overlay != null) {
                this.blurFragment.setOverlayBitmap(overlay);
            }
            this.blurFragment.setBitmap(bitmap);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, this.blurFragment, "blur_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }

        // The fragment already exists: hand it the bitmap that matches the current edit mode
        this.blurFragment.setResultListener(this.echoListener);
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled() && (this.bitmapSource == 0 || this.bitmapSource == 2)) {
            this.blurFragment.setBitmap(this.originalBitmap);
        } else {
            this.blurFragment.setBitmap(this.blurBitmap2);
        }
    }

    /**
     * Explains the storage permission. The dialog cannot be dismissed, so the user either proceeds
     * with the request or cancels it.
     */
    public void showPermissionRationale(PermissionRequest request) {

        new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                request.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                request.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale).show();
    }

    /**
     * Shows the background list at one of two levels. Categories use item_frame_03 with assetNames
     * as labels, and items use item_frame_02. overlayManager is replaced on every call.
     */
    public final void setupPatternList(List<BrushItem> items, final boolean showCategories) {
        patternContainer = (LinearLayout) this.findViewById(R.id.pattern_container);
        int layoutId = showCategories ? R.layout.item_frame_03 : R.layout.item_frame_02;
        FrameListAdapter adapter = overlayManager = new FrameListAdapter(items, this.activity, showCategories, layoutId);
        if (showCategories) {
            adapter.setCategories(assetNames);
        }
        this.overlayManager.setOnItemClickListener((BrushAdapter.OnItemClickListener) (itemData, position) -> {
            // The list has two levels. A click in category mode rebuilds the list with that
            // category's items and assetNames turned off, and a click in item mode selects the
            // background, which becomes the photo.
            if (showCategories) {
                setupPatternList(this.currentFrames = loadCutoutItems(assetNames.get(position), itemData.getType()), false);
            } else {
                loadFrameBitmap(itemData, position);
            }
        });
        // Moves the selection mark between rows. Rows scrolled out of view have no holder and are
        // skipped.
        this.overlayManager.setOnSelectionChangeListener((FrameListAdapter.SelectionChangeListener) (oldPosition, newPosition) -> {
            FrameListAdapter.ViewHolder oldHolder = (FrameListAdapter.ViewHolder) this.frameListView.findViewHolderForAdapterPosition(oldPosition);
            if (oldHolder != null) {
                oldHolder.selectionMark.setVisibility(View.INVISIBLE);
            }
            FrameListAdapter.ViewHolder newHolder = (FrameListAdapter.ViewHolder) this.frameListView.findViewHolderForAdapterPosition(newPosition);
            if (newHolder != null) {
                newHolder.selectionMark.setVisibility(View.VISIBLE);
            }
        });
        // Both arms of the visibility choice below name the btnAddBackground view, so the add
        // button is hidden at either level.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        (showCategories ? addBackgroundButton : findViewById(R.id.btnAddBackground)).setVisibility(View.GONE);
        this.frameListView = (RecyclerView) this.findViewById(R.id.recyclerView_pattern);
        this.frameListView.setLayoutManager(linearLayoutManager);
        this.frameListView.setLayoutAnimation(loadLayoutAnimation);
        this.frameListView.setAdapter(this.overlayManager);
        this.frameListView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Decodes an asset; a missing asset gives null, as does one that cannot be decoded.
     */
    public final Bitmap loadAssetBitmap(String str) {
        Bitmap bitmap;
        AssetManager assetManager = this.appContext.getAssets();
        try (InputStream in = assetManager.open(str)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Marks the position in the frame adapter and applies the drawable resId as the frame. A
     * resource that cannot be decoded clears the frame through updateFrameBitmap.
     */
    public final void applyFrameResource(int position, int resId) {
        BrushAdapter adapter = this.frameAdapter;
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        updateFrameBitmap(BitmapFactory.decodeResource(getResources(), resId), position);
    }

    /**
     * Makes bitmap the new photo. Both photo fields are set. The adjustment fragment then gets the
     * new source and replays the stored parameters, filterIndex's texture and a positive
     * effectLevel. The canvas view is replaced by a fresh BlurEraserView, and updateOverlayPreview
     * rebuilds the watermark.
     */
    public final void applyFrameBitmap(Bitmap bitmap) {
        storeBitmaps(bitmap);
        if (this.adjustmentFragment != null) {
            this.adjustmentFragment.setSourceBitmap(this.blurBitmap2);
            if (this.adjustmentHelper.primaryParam != 0 || this.adjustmentHelper.secondaryParam != 0) {
                this.adjustmentFragment.applyParams(this.adjustmentHelper);
            }
            this.adjustmentFragment.applyTexture(this.filterIndex, this.adjustmentHelper);
            if (this.effectLevel > 0) {
                this.adjustmentFragment.setAdjustment(this.adjustmentFragment.isFilterApplied(), this.effectLevel);
                this.adjustmentFragment.refreshPreview();
            }
        }
        // The eraser view is rebuilt for each new frame bitmap. Inserting it at index 0 draws it
        // beneath the other canvas children, and it keeps the current alpha.
        this.editorRoot.removeView(this.blurEraserView);
        this.blurEraserView = new BlurEraserView(this.activity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
        // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE; -2 above is
        // WRAP_CONTENT.
        rlp.addRule(13, -1);
        this.blurEraserView.bitmapPaint.setAlpha(this.alpha);
        this.editorRoot.addView(this.blurEraserView, 0, rlp);
        updateOverlayPreview();
    }

    /**
     * true means no frame is applied: the blender button and the transparency row are hidden and
     * the label reads transparent_photo. false shows the row with transparent_frame. The blender
     * button is not brought back.
     */
    public final void setTransparentMode(boolean transparent) {
        if (transparent) {
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            transparentPhotoLayout.setVisibility(View.GONE);
        } else {
            transparentPhotoLayout.setVisibility(View.VISIBLE);
        }
        transparentFrameText.setText(getString(transparent ? R.string.transparent_photo : R.string.transparent_frame));
    }

    /**
     * A null bitmap clears the frame and rebuilds the watermark over the photo. Otherwise the
     * bitmap becomes the mask over a black backing of the same size, and the watermark is rebuilt
     * around the frame.
     */
    public final void updateFrameBitmap(Bitmap bitmap, int fromPosition) {
        if (bitmap == null) {
            setPreviewBitmaps(fromPosition, null, null);
            setTransparentMode(true);
            updateOverlayPreview();
        } else {
            Bitmap blankBitmap = createBlankBitmap(bitmap);
            setPreviewBitmaps(fromPosition, bitmap, blankBitmap);
            setTransparentMode(false);
            addWatermark(bitmap);
        }
    }

    /**
     * Views whose layout params are not MarginLayoutParams are left unchanged.
     */
    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams towMarginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            towMarginLayoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Sets the in and out animations that the flipper uses on its next change.
     */
    public final void setFlipperAnimations(Animation animationIn, Animation animationOut) {
        this.viewFlipper.setInAnimation(animationIn);
        this.viewFlipper.setOutAnimation(animationOut);
    }

    /**
     * Creates the first canvas view, which reads blurBitmap2's size, so it must run after
     * loadInitialImage. It then loads the flipper and four slide animations.
     */
    public final void setupCanvasViews() {
        this.blurEraserView = new BlurEraserView(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(13, -1);
        this.editorRoot.addView(this.blurEraserView, rlp);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        this.slideTopBottomIn = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        this.slideTopBottomOut = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        this.slideBottomTopIn = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        this.slideBottomTopOut = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    /**
     * Sizes the shop container, layers the footer, header and text container over the canvas,
     * records the footer height after the first layout, wires the three canvas sliders and builds
     * the controllers. The text and sticker controllers are attached only on a restore. The shop
     * and full effect fragments are created on a worker thread, and the colour picker and sticker
     * button are set up last.
     */
    public final void initFromBundle(Bundle bundle) {
        FrameLayout html = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = html.getLayoutParams();
        layoutParams.height = Dimens.getStickerShopHeight();
        layoutParams.width = -1;
        html.setLayoutParams(layoutParams);
        this.viewFlipper.bringToFront();

        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        this.footerScrollView = (HorizontalScrollView) findViewById(R.id.pip_footer);
        this.footerScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the pre-API-16 name of the same call. Removing
                // the listener first makes it run only once.
                if (Build.VERSION.SDK_INT >= 16) {
                    getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                setFooterHeight(FrameEditorActivity.this, getToolScrollView(FrameEditorActivity.this).getHeight());
            }
        });

        this.footerScrollView.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.containerId).bringToFront();
        this.textStickerController = new TextStickerController();
        this.stickerController = new StickerController();
        if (bundle != null) {
            if (this.textStickerController != null) {
                this.textStickerController.attach(this.activity, this.stickerContainer, this.containerId);
            }
            if (this.stickerController != null) {
                this.stickerController.attach(this.activity, this.stickerContainer);
            }
        }

        this.transparentPhotoLayout = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        this.transparentFrameText = (TextView) findViewById(R.id.txt_frame_transparent_frame);

        // Initialize and configure SeekBar for foreground opacity
        SeekBar foregroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        BitmapUtils2.styleSeekBar(this, foregroundSeekBar);

        // Initialize and configure SeekBar for background opacity
        SeekBar backgroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        BitmapUtils2.styleSeekBar(this, backgroundSeekBar);

        // Initialize and configure SeekBar for blur effect
        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        BitmapUtils2.styleSeekBar(this, blurSeekBar);

        // Initialize TextView for blur level
        this.blurTextView = (TextView) findViewById(R.id.pip_blur_text_view);
        // Fresh adjustment state; showFullFragment reads it when it reuses its fragment.
        this.adjustmentHelper = new ImageElement();

        new Thread(() -> {

            showShopFragment();

            showFullFragment();
        }).start();

        setupColorPicker();


        updatePipStickerButton();
    }
    /** The hair colours that a sticker can be tinted with. */
    public static final int[] colorPalette = {0xFF2C1B10, 0xFF4B2C20, 0xFF6A4E42, 0xFFA56B46, 0xFFB55239, 0xFFD6A55C,
            0xFFE8C887, 0xFF9E9E9E, 0xFF5D3A9B, 0xFF1E88E5, 0xFFE91E63, 0xFF43A047};
    public FrameLayout stickerEditLayout;
    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionBlurDistanceSeekBar;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public View addTextWatermarkView;
    public TextView hardnessCountText;
    public LinearLayout eraserModeLayout;
    public CircleSizePaint brushSizePaint;
    public LinearLayout redrawModeLayout;
    public LinearLayout zoomModeLayout;
    public ImageButton eraserBackButton;
    public FrameSettings frameSettings;
    public List<BrushItem> filterItems = new ArrayList<>();
    public View watermarkPanel;
    public FilterFragment effectFragment;
    public RecyclerView watermarkList;
    public TextView sizeCountText;
    public ImageView previewImage;
    public boolean frameOpen;
    public List<BrushItem> frameItems2 = new ArrayList<>();
    public Bitmap pendingBitmap;
    public LinearLayoutManager frameLayoutManager;
    public SeekBar opacitySeekBar;
    public LinearLayoutManager overlayLayoutManager;
    public View noneWatermarkView;
    public List<BrushItem> effectItems = new ArrayList<>();

    /**
     * Decides whether the frame overlay tool appears. It is hidden when disabled. Otherwise
     * bundled frames, or any downloaded file in the "/f/" directory, make frameOpen true, which
     * shows the button, hides the blender button and fills the list. One bundled pack opens its
     * frames directly; several packs are shown as a list.
     */
    public final void setupFrameOverlays() {
        previewImage = findViewById(R.id.back_frame1);
        Button frameOverlayButton = findViewById(R.id.button_frame_overlay);

        if (frameOverlayDisabled) {
            frameOverlayButton.setVisibility(View.GONE);
            return;
        }

        // Load Frame Items
        frameItems2 = loadFrameItems();

        // Determine if any frame overlays are available
        boolean hasFrames = false;
        // getDirectory may give null; a missing or empty directory leaves hasFrames false.
        File frameDir = BitmapUtils2.getDirectory(this, "/f/", "");
        if (frameDir != null) {
            File[] frameFiles = frameDir.listFiles();
            if (frameFiles != null && frameFiles.length > 0) {
                hasFrames = true;
            }
        }

        // Update UI based on frame availability
        frameOpen = frameItems2.size() > 0 || hasFrames;
        if (frameOpen) {
            frameOverlayButton.setVisibility(View.VISIBLE);
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);

            // Set Click Listener for Frame Packs
            previewImage.setOnClickListener(v -> setupOverlayList(loadFrameItems(), true));

            if (frameItems2.size() == 1) {
                previewImage.setVisibility(View.GONE);
                // loadFrameItems set frameFolders above, so index 0 is the only pack.
                effectItems = loadFrames(frameFolders[0]);
                setupOverlayList(effectItems, false);
            } else {
                setupOverlayList(frameItems2, true);
            }
        }

    }
    /**
     * Lists one pack's frames as type 3 items and shows the back button to the pack level. A
     * listing error gives an empty list.
     */
    public final List<BrushItem> loadFrames(String folder) {
        previewImage.setVisibility(View.VISIBLE);
        List<BrushItem> courseItems = new ArrayList<>();
        try {
            // Get a list of image files in the assets folder
            String[] assetList = getAssets().list("frames/" + folder);

            // Create an item for each asset and add it to the list
            for (String assetName : assetList) {
                BrushItem item = new BrushItem(-1, "frames/" + folder + "/" + assetName);
                item.setType(3);
                courseItems.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return courseItems;
    }


    /**
     * Builds the frame list with a single-choice, untitled, wrapping adapter. At pack level a
     * click opens frameFolders[position]; at frame level it applies the frame.
     */
    public final void setupOverlayList(List<BrushItem> overlays, boolean shouldUseFrameOverlayList) {
        patternContainer = findViewById(R.id.pattern_container);

        frameAdapter = new BrushAdapter(overlays, this, R.layout.item_overlay_pattern);
        frameAdapter.setSelectable(true);
        frameAdapter.setShowTitle(false);
        frameAdapter.setWrapLayout(true);
        frameAdapter.setSingleChoice(true);

        // A pack opens its frames; a frame is applied to the image
        frameAdapter.setOnItemClickListener((item, position) -> {
            if (shouldUseFrameOverlayList) {
                effectItems = loadFrames(frameFolders[position]);
                setupOverlayList(effectItems, false);
            } else {
                selectFrame(item, position);
            }
        });

        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        overlayListView = findViewById(R.id.rcv_frame_overlay_list);
        overlayListView.setLayoutAnimation(animationController);
        overlayListView.setLayoutManager(overlayLayoutManager);
        overlayListView.setAdapter(frameAdapter);
    }

    /**
     * Closes the sticker eraser. When committed is true, the eraser's result goes into the sticker
     * and its effect transform is reset; otherwise the sticker keeps its bitmap. The eraser is
     * released, the sticker takes the eraser's alpha, the view is removed and the option bar
     * returns, with the watermark when autoPadding is false. myClickHandler calls this with false,
     * so any footer tap discards eraser edits.
     */
    public final void finishActiveSticker(boolean committed) {
        EraserView stv = stickerEraser;
        if (stv == null) return;
        if (committed) {
            stickerView.setBitmapSticker(stv.getSourceBitmap());
            stickerView.applyTransform(0.0f, 0.0f, 0, 0, 0);
        }
        stv.release();
        refreshStickers();
        // This reads stickerEraser before the field is set to null two lines down, so the
        // alpha still comes from the view being closed.
        stickerView.setBitmapAlpha(stickerEraser.getBitmapAlpha());
        eraserContainer.removeView(stickerEraser);
        stickerEraser = null;
        stickerEraserLayout.setVisibility(View.GONE);
        editOptionsLayout.setVisibility(View.VISIBLE);

        if (!autoPadding)
            showWaterMark();
    }

    /**
     * Closes the skew tool, committing its bitmap when asked. The sticker's alpha goes back to 255
     * either way, undoing the 0 set in startFrameSticker.
     */
    public final void finishSkewSticker(boolean committed) {
        FrameSettings skewView = frameSettings;
        if (skewView == null) return;
        if (committed) {
            stickerView.setBitmapSticker(skewView.getSourceBitmap());
            stickerView.applyTransform(0.0f, 0.0f, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        eraserContainer.removeView(frameSettings);
        frameSettings = null;
        skewLayout.setVisibility(View.GONE);
        editOptionsLayout.setVisibility(View.VISIBLE);
        isBlurred = false;
    }

    /**
     * The four sticker effect sliders share seekBarListener, which reads both sliders of a pair on
     * each change.
     */
    public final void setupBlurEffectViews() {
        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionBlurAngleSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }



    /**
     * Brings the toolbars back. When startEditing is true, BlurBitmapTask flattens the canvas and
     * stickers into a new photo. showSaveMode restores the header either way.
     */
    public final void reloadBlurPreview(boolean startEditing) {
        showToolbars();
        if (startEditing) {
            new BlurBitmapTask().execute();
        }
        showSaveMode();
    }

    /**
     * Finds the sticker tool panels, labels, sliders and eraser toolbar. The eraser sliders are
     * set to 25 and 75 before setupSeekBarListeners attaches their listeners, so these starting
     * values save no preference.
     */
    public final void bindEditorViews() {
        final boolean edit = true;
        // Toolbar and panels
        stickerEditLayout = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        editOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        stickerEraserLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        alphaPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        skewLayout = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        hairColorLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);

        // Labels
        sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) findViewById(R.id.tvHardnessCount);

        // SeekBars
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        eraserSizeSeekBar.setProgress(25);
        eraserHardnessSeekBar.setProgress(75);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);

        // Painter
        brushSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        brushSizePaint.setShow(false);

        // Toolbar buttons
        eraserBackButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserModeLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        redrawModeLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        zoomModeLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        zoomCutButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // The eraser mode starts selected.
        eraserCutButton.setSelected(edit);
        redrawCutButton = (ImageButton) findViewById(R.id.btn_redraw_cut);

        // Listeners
        setupModeListeners();
        setupSeekBarListeners();

        // Styling
        BitmapUtils2.styleSeekBar(this, opacitySeekBar);
    }


    /**
     * Both photo fields are set from the same source bitmap, which must not be null.
     */
    public final void storeBitmaps(Bitmap originalWallpaper) {
        blurBitmap2 = Bitmap.createBitmap(originalWallpaper);
        originalBitmap = Bitmap.createBitmap(originalWallpaper);
    }


    /**
     * Highlights the frame and applies its asset as the frame; a failed decode clears the frame.
     */
    public final void selectFrame(BrushItem selectedOverlay, int position) {
        // Highlight the clicked overlay
        frameAdapter.setSelectedPosition(position);

        // Apply the selected overlay to the image
        Bitmap selectedBitmap = loadAssetBitmap(selectedOverlay.getPath());
        updateFrameBitmap(selectedBitmap, position);

    }

    /**
     * Opens the first background category whose name contains frameName; with no match the list
     * stays as it is. frameItems is indexed like assetNames.
     */
    public final void selectFrameByName(String frameName) {
        int assetIndex = -1;
        for (int i = 0; i < assetNames.size(); i++) {
            if (assetNames.get(i).contains(frameName)) {
                assetIndex = i;
                break;
            }
        }

        if (assetIndex != -1) {
            currentFrames = loadCutoutItems(assetNames.get(assetIndex), frameItems.get(assetIndex).getType());
            setupPatternList(currentFrames, false);
        }
    }

    /**
     * Shows or hides the full effect fragment only when that changes its state, then raises its
     * container. effectFragment must already exist.
     */
    public void toggleEffectFragment(boolean show) {
        if (show) {
            if (effectFragment.isHidden()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(effectFragment);
                transaction.commitAllowingStateLoss();
            }
        }
        if (!show) {
            if (effectFragment.isVisible()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(effectFragment);
                transaction.commitAllowingStateLoss();
            }
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Finds the watermark views, loads the watermark list and fills it through setupWatermarks.
     */
    public final void setupWatermarkViews() {
        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noneWatermarkView = findViewById(R.id.imvNone);
        watermarkPanel = findViewById(R.id.watermarkView);
        watermarkList = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
        watermarkList.setLayoutManager(frameLayoutManager);
        filterItems = WatermarkProvider.getWatermarks(hostActivity);
        setupWatermarks();

    }

    /**
     * Opens a chooser for any image; when no gallery app exists, a toast explains it. The result
     * comes back to onActivityResult under requestCode.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    getString(R.string.save_image_lib_no_gallery),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the shop fragment exists and path is not empty, opens the sticker panel on the group
     * holding path, then logs the event.
     */
    public final void applyStickerFromPath(String path) {
        if(shopFragment != null && !BitmapUtils2.isNullOrEmpty(path)){
            int index = shopFragment.findGroupIndex(path);
            shopFragment.reloadGroups();
            shopFragment.selectGroup(index);
        }
        showPanel(3);
        pendingButtonId = R.id.button_pip_sticker;

        EventLogger.logEvent(this, "Frame-Sticker");
    }

    public final void clearFrameState() {

    }

    /**
     * The slot goes into both the request extra and the request code, so onActivityResult tells
     * shop returns apart: 2311 for stickers, 2313 for backgrounds.
     */
    public void openShop(final int slot) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", slot);
        startActivityForResult(intent, slot);
    }

    /**
     * Opens the save-and-share screen after an ad chance, passing action under KEY_CHOOSE.
     * SaveImageTask passes the saved file's path; a null action starts nothing.
     */
    public void openSaveAndShare(final String action) {
        AdDisplayHelper.runWithAd(this, () -> {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            if(action != null) {
                Bundle extras = new Bundle();
                extras.putString("KEY_CHOOSE", action);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });


    }

    /**
     * Starts the save, then logs the event that matches the type.
     */
    public void onSaveClicked(int type) {
        new SaveImageTask().execute(type);
        if (type == colorMode) {
            EventLogger.logEvent(this, "Frame-SaveNormal");
        } else if (type == cellSize) {
            EventLogger.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Applies the background item at position in the open category, falling back to 0 when
     * position is past the end. currentFrames must not be empty.
     */
    public final void selectFrameAt(int position) {
        if (position >= currentFrames.size()) {
            position = 0;
        }
        loadFrameBitmap(currentFrames.get(position), position);
    }


    /**
     * Adapter positions are one ahead of index. For example, index = 0 selects position 1, and only
     * positions above 4 (index = 4 gives 5) scroll the list.
     */
    public final void scrollToOverlay(int index) {
        BrushAdapter overlayAdapter = frameAdapter;
        if (overlayAdapter != null) {
            BrushItem item = overlayAdapter.getItem(index + 1);
            frameAdapter.setSelectedPosition(index + 1);
            // item.id is a drawable resource, which applyFrameResource decodes as the frame.
            applyFrameResource((index + 1), item.id);
            if ((index + 1) > 4) {
                overlayListView.getLayoutManager().scrollToPosition(index + 1);
            }

        }
    }

    /**
     * Rebuilds the watermark over the image area and keeps its hidden state. Position and scale
     * come from the canvas view's offsetX, offsetY and bitmapScale, so the view's matrices must be
     * current. Tapping the watermark toggles watermark panel 6, unless the text watermark view is
     * showing.
     */
    public final void addWatermark(Bitmap bitmap) {
        boolean isHide = false;
        if (waterMarkView != null) {
            isHide = waterMarkView.isHidden();
        }

        watermarkViewContainer.removeView(waterMarkView);
        waterMarkView = null;
        waterMarkView = new WaterMarkView(hostActivity, bitmap, blurEraserView.offsetX, blurEraserView.offsetY, blurEraserView.bitmapScale, isHide, () -> {
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (watermarkPanel.getVisibility() == View.VISIBLE) {
                watermarkPanel.setVisibility(View.INVISIBLE);
                showPanel(10);
                pendingButtonId = -1;
            } else {
                watermarkPanel.setVisibility(View.VISIBLE);
                showPanel(6);
                pendingButtonId = R.id.button_pip_watermark;
            }
        });
        watermarkViewContainer.addView(waterMarkView);
        waterMarkView.invalidate();
    }

    /**
     * Applies a background as the photo. The row is highlighted at once, the bitmap is decoded on
     * a worker thread into pendingBitmap, and the main thread makes it the photo and clears any
     * frame. Type 3 reads an asset and type 0 a file; any other type keeps pendingBitmap's
     * previous value.
     */
    public final void loadFrameBitmap(BrushItem overlay, int position) {
        // Highlight the selected item
        overlayManager.select(position);

        // Load the bitmap off the main thread
        new Thread(() -> {
            if (overlay.getType() == 3) {
                pendingBitmap = loadAssetBitmap(overlay.getPath());
            } else if (overlay.getType() == 0) {
                pendingBitmap = BitmapFactory.decodeFile(overlay.getPath());
            }

            // Apply the bitmap on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                selectedIndex = -1;
                applyFrameBitmap(pendingBitmap);
                // Clearing the frame after applyFrameBitmap returns drawing to the plain photo.
                setPreviewBitmaps(position, null, null);
                setTransparentMode(true);
            });
        }).start();
    }

	/**
	 * All ten normal icons are the same drawable, as are all ten selected ones; the arrays stay
	 * indexed like toolButtons.
	 */
	public static final int[] normalIconIds = {R.drawable.ic_tool, R.drawable.ic_tool, R.drawable.ic_tool,
			R.drawable.ic_tool, R.drawable.ic_tool, R.drawable.ic_tool, R.drawable.ic_tool, R.drawable.ic_tool,
			R.drawable.ic_tool, R.drawable.ic_tool};
	public static final int[] selectedIconIds = {R.drawable.ic_tool_selected, R.drawable.ic_tool_selected,
			R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected,
			R.drawable.ic_tool_selected, R.drawable.ic_tool_selected, R.drawable.ic_tool_selected,
			R.drawable.ic_tool_selected, R.drawable.ic_tool_selected};
	public Animation fadeInAnimation;
	public Animation fadeOutAnimation;
	public Animation slideInAnimation;
	public Animation slideOutAnimation;
	public BorderFragment borderFragment;
	public BrushFragment brushFragment;
	public Bitmap colorSplashBitmap;
	public RecyclerView toolRecyclerView;
	public int saveRequestCode = 3;
	public int selectedToolIndex = -1;
	public boolean isEdited = false;
	/**
	 * BlurEffectView children that removeBlurViews sets aside; they are re-added after
	 * BlurBitmapTask replaces the sticker layer.
	 */
	public ArrayList<View> pendingViews = new ArrayList<>();

	/**
	 * Switches the flipper to child id and highlights its tool button; id 10 is the empty panel.
	 * The highlight runs even when the panel is already shown, but the flip and its animations
	 * happen only on a change. Panels 2 to 7 fade in when coming from panel 10 and slide in
	 * otherwise. Panels 0, 8 and 9 always fade in, and panel 1 slides in only from panel 0.
	 * Without a flipper nothing happens.
	 */
	public void showPanel(int id) {

		if (viewFlipper != null) {
			int currentId = viewFlipper.getDisplayedChild();

			if (id == 0) {
				highlightButton(0);
				if (currentId == 0) return;
				setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(0);
			} else if (id == 1) {
				highlightButton(1);
				if (currentId == 1) return;
				if (currentId == 0) {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				} else {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				}
				viewFlipper.setDisplayedChild(1);
			} else if (id == 2) {
				highlightButton(2);
				if (currentId == 2) return;
				if (currentId == 10) {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				} else {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				}
				viewFlipper.setDisplayedChild(2);
			} else if (id == 3) {
				highlightButton(3);
				if (currentId == 3) return;
				if (currentId == 10) {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				} else {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				}
				viewFlipper.setDisplayedChild(3);
			} else if (id == 4) {
				highlightButton(4);
				if (currentId == 4) return;
				if (currentId == 10) {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				} else {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				}
				viewFlipper.setDisplayedChild(4);
			} else if (id == 5) {
				highlightButton(5);
				if (currentId == 5) return;
				if (currentId == 10) {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				} else {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				}
				viewFlipper.setDisplayedChild(5);
			} else if (id == 6) {
				highlightButton(6);
				if (currentId == 6) return;
				if (currentId == 10) {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				} else {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				}
				viewFlipper.setDisplayedChild(6);
			} else if (id == 7) {
				highlightButton(7);
				if (currentId == 7) return;
				if (currentId == 10) {
					setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				} else {
					setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				}
				viewFlipper.setDisplayedChild(7);
			} else if (id == 8) {
				highlightButton(8);
				if (currentId == 8) return;
				setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(8);
			} else if (id == 9) {
				highlightButton(9);
				if (currentId == 9) return;
				setFlipperAnimations(fadeInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(9);
			} else if (id == 10) {
				// panel 10 has no tool button
				highlightButton(-1);
				if (currentId == 10) return;
				setFlipperAnimations(slideInAnimation, fadeOutAnimation);
				viewFlipper.setDisplayedChild(10);
			}
		}
	}

	/**
	 * Re-adds the views that removeBlurViews set aside, in their old order.
	 */
	public final void attachPendingViews() {
		for (int i = 0; i < pendingViews.size(); i++) {
			stickerContainer.addView(pendingViews.get(i));
		}

	}

	/**
	 * Restores the previous button's normal icon and title colour, then styles idx. toolButtons is
	 * built on first use.
	 */
	public final void highlightButton(int idx) {
		if (toolButtons == null) initToolButtons();
		// normalIconIds and selectedIconIds are indexed in step with toolButtons. selectedToolIndex is -1
		// when no button is highlighted, and then there is nothing to restore.
		if (selectedToolIndex >= 0) {
			Button prev = toolButtons[selectedToolIndex];
			prev.setCompoundDrawablesWithIntrinsicBounds(null,
					ContextCompat.getDrawable(this, normalIconIds[selectedToolIndex]), null, null);
			prev.setTextColor(ContextCompat.getColor(this,
					luxury.art.sticker.maker.whatsApp.R.color.main_title_text));
		}

		// An index outside selectedIconIds, such as -1, highlights nothing but is still stored as the
		// current selection.
		if (idx >= 0 && idx < selectedIconIds.length) {
			Button curr = toolButtons[idx];
			curr.setCompoundDrawablesWithIntrinsicBounds(null,
					ContextCompat.getDrawable(this, selectedIconIds[idx]), null, null);
			curr.setTextColor(ContextCompat.getColor(this, luxury.art.sticker.maker.whatsApp.R.color.colorAccent));
		}
		selectedToolIndex = idx;
	}

	/**
	 * Opens the border tool in motion_fragment_container. The fragment is found by tag or created,
	 * then given a listener that makes its result the photo and removes it, the usual source and
	 * the intent's extras, and then it is added.
	 */
	public final void showBorderFragment() {
		FrameLayout motionContainer = (FrameLayout) findViewById(
				luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container);
		motionContainer.bringToFront();

		borderFragment = (BorderFragment) getSupportFragmentManager().findFragmentByTag("borderBitmapFragment");

		if (borderFragment == null) {
			borderFragment = BorderFragment.newInstance();
		}

		borderFragment.setResultListener(new BorderFragment.BorderCallback() {
			@Override
			public void onBitmapReady(Bitmap bmp) {
				blurEraserView.setBlurEraserBitmap(bmp);
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.remove(borderFragment);
				tx.commit();

				refreshOverlay(FrameEditorActivity.this);
			}

			@Override
			public void onFinished(boolean applyEffect) {
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.remove(borderFragment);
				tx.commit();
			}
		});

		if (originalBitmap == null || originalBitmap.isRecycled()) {
			borderFragment.setSourceBitmap(blurBitmap2);
		} else if (bitmapSource == 0 || bitmapSource == 2) {
			borderFragment.setSourceBitmap(originalBitmap);
		} else {
			borderFragment.setSourceBitmap(blurBitmap2);
		}

		borderFragment.setArguments(getIntent().getExtras());

		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.add(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container,
				borderFragment, "borderBitmapFragment");
		tx.commitAllowingStateLoss();
	}

	/**
	 * Opens the brush tool the same way as showBorderFragment.
	 */
	public final void showBrushFragment() {
		FrameLayout container = findViewById(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container);
		container.bringToFront();

		brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
		if (brushFragment == null)
			brushFragment = BrushFragment.newInstance();
		brushFragment.setCallback(new BrushFragment.BrushCallback() {
			@Override
			public void onClose() {
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.remove(brushFragment);
				tx.commit();
			}

			@Override
			public void onBitmapReady(Bitmap bmp) {
				blurEraserView.setBlurEraserBitmap(bmp);
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.remove(brushFragment);
				tx.commit();

				refreshOverlay(FrameEditorActivity.this);
			}
		});

		if (originalBitmap == null || originalBitmap.isRecycled()) {
			brushFragment.setSourceBitmap(blurBitmap2);
		} else if (bitmapSource == 0 || bitmapSource == 2) {
			brushFragment.setSourceBitmap(originalBitmap);
		} else {
			brushFragment.setSourceBitmap(blurBitmap2);
		}

		brushFragment.setArguments(getIntent().getExtras());

		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.add(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container,
				brushFragment, "brushFragment");
		tx.commitAllowingStateLoss();
	}

	/**
	 * Dispatches every footer and panel button. Any open eraser is discarded and the sticker
	 * deselected first. A tool button opens its panel and becomes pendingButtonId, and a second
	 * tap on it returns to panel 10. Direct actions such as crop, blur, text, or rotate and flip
	 * through setScaleMatrix return to panel 10 or leave the panel alone. Ids not listed go to the
	 * full effect fragment when it is visible.
	 */
	public void myClickHandler(View v) {
		finishActiveSticker(false);

		if (stickerView != null) stickerView.setViewSelected(false);

		int id = v.getId();

		// tapping the active tool again closes its panel
		if (pendingButtonId == id) {
			showPanel(10);
			pendingButtonId = -1;
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_frame_overlay) {
			showPanel(0);
			pendingButtonId = id;
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_overlay) {
			showPanel(8);
			pendingButtonId = id;
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_sticker) {
			// With autoPadding on, opening stickers clears any frame.
			if (autoPadding) {
				setPreviewBitmaps(0, null, null);
			}
			showPanel(3);
			pendingButtonId = id;
			EventLogger.logEvent(this, "Frame-Sticker");
			blurEraserView.setScaleMatrix(0);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_text) {
			showPanel(10);
			if (textStickerController != null) {
				textStickerController.open(hostActivity, stickerContainer, containerId);
			}
			pendingButtonId = -1;
			EventLogger.logEvent(this, "Frame-Text");
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_adj) {
			showPanel(10);
			refreshFullFragment();
			pendingButtonId = -1;
			EventLogger.logEvent(this, "Frame-Adjustment");
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip) {
			showPanel(1);
			pendingButtonId = id;
			EventLogger.logEvent(this, "Frame-FrameBtn");
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_save_pip_image) {
			// Save: with a sticker selected and autoPadding on, the stickers are flattened into
			// the photo, with blur views set aside first, instead of saving the image. Otherwise
			// ActionHelper.save runs with saveRequestCode.
			if (!autoPadding) {
				frameSelected = false;
			}

			if (frameSelected) {
				deselectAllStickers();
				frameSelected = false;
				removeBlurViews();
				reloadBlurPreview(true);
			} else {
				ActionHelper.save(this, saveRequestCode);
			}
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_cancel_pip_image) {
			// Cancel: a selected sticker set is dropped; otherwise the discard dialog opens.
			if (!autoPadding) {
				frameSelected = false;
			}

			if (frameSelected) {
				deselectAllStickers();
				resetSelection();
			} else {
				showDiscardDialog();
			}
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_layout) {
			showPanel(2);
			pendingButtonId = id;
			EventLogger.logEvent(this, "Frame-Tool");
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_rotate_left) {
			// setScaleMatrix types: 3 turns left, 2 turns right, 4 flips horizontally and 5 flips
			// vertically.
			blurEraserView.setScaleMatrix(3);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_rotate_right) {
			blurEraserView.setScaleMatrix(2);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_flip_horizontal) {
			blurEraserView.setScaleMatrix(4);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_flip_vertical) {
			blurEraserView.setScaleMatrix(5);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_crop) {
			showPanel(10);
			showCropFragment();
			pendingButtonId = -1;
			EventLogger.logEvent(this, "Frame-Crop");
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_blur) {
			applyBlurEffect();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_brush) {
			showBrushFragment();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.btnFrameEditorBorderBitmap) {
			showBorderFragment();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_blender) {
			showPanel(4);
			pendingButtonId = id;
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.btn_sticker_shop) {
			openShop(2311);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_cut) {
			showPanel(10);
			pendingButtonId = -1;
			// Request 9 returns to onActivityResult, which sends the picked image to the cut
			// screen.
			pickImageFromGallery(9);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_dispersion) {
			showPanel(10);
			pendingButtonId = -1;
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_motion) {
			resetTool();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_watermark) {
			showPanel(6);
			pendingButtonId = id;
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_pip) {
			showPipFragment();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_glitch) {
			showGlitchFragment();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_color) {
			applyColorSplash();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_blur_effect) {
			showEffectFragment();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.btn_sticker_echo) {
			showPanel(9);
			pendingButtonId = id;
		} else if (effectFragment != null && effectFragment.isVisible()) {
			effectFragment.onCategorySelected(v.getId());
		}
	}

	/**
	 * Opens the crop tool in crop_fragment_container; cropListener applies the chosen box through
	 * cropBitmap. A new fragment is given the extras and added, and a reused one gets only the
	 * listener and source.
	 */
	public void showCropFragment() {
		FrameLayout container = (FrameLayout) findViewById(luxury.art.sticker.maker.whatsApp.R.id.crop_fragment_container);
		container.bringToFront();

		cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");

		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setListener(cropListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				cropFragment.setSourceBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				cropFragment.setSourceBitmap(originalBitmap);
			} else {
				cropFragment.setSourceBitmap(blurBitmap2);
			}

			cropFragment.setArguments(getIntent().getExtras());

			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.add(luxury.art.sticker.maker.whatsApp.R.id.crop_fragment_container,
					cropFragment, "crop_fragment");
			tx.commitAllowingStateLoss();

		} else {
			cropFragment.setListener(cropListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				cropFragment.setSourceBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				cropFragment.setSourceBitmap(originalBitmap);
			} else {
				cropFragment.setSourceBitmap(blurBitmap2);
			}
		}
	}

	/**
	 * Opens the blur effect editor in motion_fragment_container; its result goes through
	 * blurBrushListener.
	 */
	public final void showEffectFragment() {
		FrameLayout container = (FrameLayout) findViewById(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container);
		container.bringToFront();

		effectEditorFragment = (EffectEditorFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");

		if (effectEditorFragment == null) {
			effectEditorFragment = EffectEditorFragment.newInstance();
			effectEditorFragment.setListener(blurBrushListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				effectEditorFragment.setSourceBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				effectEditorFragment.setSourceBitmap(originalBitmap);
			} else {
				effectEditorFragment.setSourceBitmap(blurBitmap2);
			}

			effectEditorFragment.setArguments(getIntent().getExtras());

			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.add(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container,
					effectEditorFragment, "effect_fragment");
			tx.commitAllowingStateLoss();

		} else {
			effectEditorFragment.setListener(blurBrushListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				effectEditorFragment.setSourceBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				effectEditorFragment.setSourceBitmap(originalBitmap);
			} else {
				effectEditorFragment.setSourceBitmap(blurBitmap2);
			}
		}
	}
    public PlaceholderFragment blendHelper;
    public OverlayFragment overlayFragment;
    public ImagePicker imagePicker;
    public Matrix baseMatrix4;
    public BackgroundTask asyncTask;
    public TextStickerController textStickerController;
    public boolean isStickerEditing = false;
    public app.crop.ui.CropFragment cutoutFragment;

    /**
     * Routes results by request code. 2311 comes from the sticker shop, 9 from the gallery pick
     * for a cutout and 10 from the cut screen; 1 goes to imagePicker. 216 replaces the photo, 2312
     * comes from the frame shop and 2313 from the background shop, and 8181 and 8228 feed
     * overlayFragment. Most branches need RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (data != null) {
                String stickerName = data.getStringExtra("is_use_sticker");
                // A finished download reloads the groups and selects the one holding stickerName;
                // otherwise a non-empty name is added directly.
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (this.shopFragment != null) {
                        int groupIndex = this.shopFragment.findGroupIndex(stickerName);
                        this.shopFragment.reloadGroups();
                        this.shopFragment.selectGroup(groupIndex);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (this.shopFragment != null) {
                        this.shopFragment.addSticker(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The orientation is read before picking, so the cut screen gets it together with the
            // path. The from value -2 marks this origin, and request 10 returns the cutout.
            int orientation = this.readUriOrientation(data.getData());

            final ImagePicker picker = new ImagePicker(this);
            picker.setListener(new ImagePicker.Listener() {
                @Override
                public void onImagePicked() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.imagePath);
                    cutIntent.putExtra("orientationImage", orientation);
                    cutIntent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onLoadingEnd() {
                    getProgressHelper(FrameEditorActivity.this).hideProgress();
                }

                @Override
                public void onLoadingStart() {
                    getProgressHelper(FrameEditorActivity.this).showProgress();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // The cut screen leaves its result in an internal file, which becomes a new sticker.
            try (FileInputStream stream = this.openFileInput("tmp191119")) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                this.addFrameSticker(bitmap, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (this.imagePicker != null) {
                this.imagePicker.handleResult(data, 1);
            }
        } else if (requestCode != 1 || resultCode != 0) {
            // Reached when no earlier branch matched, unless this was request 1 with result 0.
            if (requestCode == 216 && resultCode == RESULT_OK) {
                // A new photo from the gallery. Both photo fields are replaced, the pending
                // sticker is rescaled, the background selection is cleared, the matrices are
                // rebuilt and the watermark is rebuilt over the new bitmap.
                Bitmap bitmap = this.decodeIntentBitmap(data);
                storeBitmaps(bitmap);

                if (this.pendingSticker != null) {
                    this.scaleStickerToDefault(this.pendingSticker);
                }

                if (this.overlayManager != null) {
                    this.overlayManager.setSelectedPosition(-1);
                }

                if (blurEraserView != null) {
                    blurEraserView.setScaleMatrix(0);
                    blurEraserView.invalidate();
                }

                setTransparentMode(true);
                this.addWatermark(bitmap);
            } else if (requestCode == 2312 && resultCode == RESULT_OK) {
                if (data != null) {
                    // Only a visible frame tool reacts. A finished download reloads its frames,
                    // and a non-empty sticker path selects that frame.
                    frameFragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                    if (frameFragment != null && frameFragment.isVisible()) {

                        if (data.getBooleanExtra("is_download_completed", false)) {
                            frameFragment.reloadFrames();
                        }

                        String stickerPath = data.getStringExtra("is_use_sticker");
                        if (stickerPath != null && !stickerPath.equals("")) {
                            frameFragment.selectFrame(stickerPath);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getBooleanExtra("is_download_completed", false)) {
                        // A finished download reloads the category list into filterItems, and a
                        // non-empty name then opens that category.
                        this.filterItems = this.loadBackgroundItems();
                    }

                    // Get Selections
                    String frameName = data.getStringExtra("is_use_sticker");
                    if (frameName != null && !frameName.equals("")) {
                        // Select frame
                        selectFrameByName(frameName);
                    }


                }
            } else if (requestCode == 8181 && resultCode == RESULT_OK) {
                if (this.overlayFragment != null) {
                    this.overlayFragment.setPhoto(decodeIntentBitmap(data));
                }
            } else if (requestCode == 8228 && resultCode == RESULT_OK) {
                if (this.overlayFragment != null) {
                    this.overlayFragment.addSticker(decodeIntentBitmap(data), null);
                }
            }
        }
    }

    /**
     * Back closes the innermost open thing, starting with the premium dialog. With autoPadding
     * off, open sticker panels close in this order: skew, eraser, hair colour, opacity, blur.
     * Then, when isStickerEditing is set, the sticker state is unwound. Otherwise the first
     * visible tool fragment handles back; failing that, an open panel returns to 10. After that
     * come the text and sticker controllers, then a text selection, and last the discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (premiumDialog != null && premiumDialog.isVisible()) {
            premiumDialog.closeDialog();
            return;
        }
        if (!autoPadding) {
            // With autoPadding off, isStickerEditing is cleared here before the checks that
            // follow.
            isStickerEditing = false;
            if (isBlurred) {
                if (this.frameSettings != null) {
                    this.finishSkewSticker(false);
                }

                return;
            } else if (isEraserMode) {
                isEraserMode = false;
                if (this.stickerEraser != null) {
                    this.finishActiveSticker(false);
                }

                return;
            } else if (framePanelOpen) {
                this.blurModeActive = false;
                this.hideHairColorPanel();
                return;
            } else if (blurModeActive) {
                isBlurMode = false;
                this.hideAlphaPanel();
                return;
            } else if (isBlurMode) {
                frameSelected = false;
                hideBlurPanel();
                return;
            }

        }

        if (isStickerEditing) {
            // Any drag in progress is dropped before the sticker state changes.
            blurEraserView.cancelTouch();
            if (this.isEraserMode) {
                this.isEraserMode = false;
                this.finishActiveSticker(false);
            } else if (this.framePanelOpen) {
                this.finishSkewSticker(false);
            } else if (this.blurModeActive) {
                this.blurModeActive = false;
                this.hideHairColorPanel();
            } else if (this.isBlurMode) {
                this.isBlurMode = false;
                this.hideAlphaPanel();
            } else if (this.frameSelected) {
                this.frameSelected = false;
                this.hideBlurPanel();
            } else {
                resetSelection();
            }
        } else {
            // Missing controllers are recreated so the final checks can use them.
            if (this.stickerController == null) {
                this.stickerController = new StickerController();
            }

            if (this.textStickerController == null) {
                this.textStickerController = new TextStickerController();
            }
            if (this.cropFragment != null && this.cropFragment.isVisible()) {
                this.cropFragment.notifyCancelled();
            } else if (this.cutoutFragment != null && this.cutoutFragment.isVisible()) {
                // The cutout tool closes as if its cancel button were clicked.
                this.cutoutFragment.onClick(this.cutoutFragment.getView().findViewById(R.id.button_cancel_action));
            } else if (this.pipFragment != null && this.pipFragment.isVisible()) {
                this.pipFragment.onBackClicked();
            } else if (this.glitchFragment != null && this.glitchFragment.isVisible()) {
                this.glitchFragment.onBackPressed();
            } else if (this.frameFragment != null && this.frameFragment.isVisible()) {
                this.frameFragment.onBackPressed();
            } else if (this.blurFragment != null && this.blurFragment.isVisible()) {
                this.blurFragment.onBackPressed();
            } else if (this.textStickerController != null && this.textStickerController.handleBackPressed(hostActivity)) {
                return;
            } else if (this.effectEditorFragment != null && this.effectEditorFragment.isVisible()) {
                this.effectEditorFragment.finishEditing();
            } else if (this.borderFragment != null && this.borderFragment.isVisible()) {
                this.borderFragment.notifyCancel();
            } else if (this.brushFragment != null && this.brushFragment.isVisible()) {
                this.brushFragment.notifyClose();
            } else if (this.blendHelper != null && this.blendHelper.isVisible()) {
                this.blendHelper.onUnavailable();
            } else if (this.overlayFragment != null && this.overlayFragment.isVisible()) {
                this.overlayFragment.handleBack();
            } else if (this.effectFragment != null && this.effectFragment.isVisible()) {


                if (!this.effectFragment.hasOpenSubPanel()) {
                    this.toggleEffectFragment(false);
                } else if (this.effectFragment != null && this.effectFragment.isVisible()) {
                    this.effectFragment.onCategorySelected(R.id.button_lib_cancel);
                }
            } else if (viewFlipper.getDisplayedChild() != 10) {
                showPanel(10);
                this.pendingButtonId = -1;
            } else {
                if (this.textStickerController != null && this.textStickerController.handleFinalBackPressed(hostActivity)) {
                    return;
                }
                if (this.stickerController != null && this.stickerController.handleBackPressed()) {
                    return;
                }
                if (this.textStickerController != null) {
                    if (this.stickerContainer != null && TextStickerController.clearSelection(this.stickerContainer)) {
                        if (this.editOptionsLayout.getVisibility() == View.VISIBLE) {
                            this.editOptionsLayout.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
                showDiscardDialog();
            }
        }
    }

    /** Removes a tool fragment once it has handed back its result or been closed. */
    public final void removeToolFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** The crop tool's box: the photo is cut to it on apply. */
    public final CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onApply(int leftX, int topY, int rightX, int bottomY) {
            // Box coordinates are in bitmap pixels; cropBitmap clamps right and bottom.
            blurEraserView.cropBitmap(leftX, topY, rightX, bottomY);
            removeToolFragment(cropFragment);
        }

        @Override
        public void onCancel() {
            removeToolFragment(cropFragment);
        }
    };

    /** A tool's result replaces the photo and closes the tool, which is read when it reports. */
    public final CropCallback photoResult(Supplier<Fragment> tool) {
        return new CropCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                blurEraserView.setBlurEraserBitmap(bitmap);
                removeToolFragment(tool.get());
                refreshOverlay(FrameEditorActivity.this);
            }

            @Override
            public void onDone(boolean stickerCreated) {
                removeToolFragment(tool.get());
            }
        };
    }

    /** The blur effect editor's result. */
    public final CropCallback blurBrushListener = photoResult(() -> effectEditorFragment);

    /** The motion tool's result. */
    public final CropCallback blurEraserListener = photoResult(() -> cutoutFragment);

    /** The blur and colour splash editor's result replaces the photo. */
    public final EditCallbacks.ResultListener echoListener = new EditCallbacks.ResultListener() {
        @Override
        public void onResult(Bitmap bitmap) {
            // The result becomes the photo, the editor is removed and the watermark rebuilt; a
            // close only removes the editor.
            blurEraserView.setBlurEraserBitmap(bitmap);
            removeToolFragment(blurFragment);
            refreshOverlay(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean changed) {
            removeToolFragment(blurFragment);
        }
    };

    /** The eraser's undo and redo buttons follow its history. */
    public final EraserView.UndoRedoListener eraserHistoryListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoEnabled() {
            // Each callback sets the enabled state of one history button.
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }
    };

    /**
     * A sticker over the photo: the selected one gets the sticker tools, a removed one loses them,
     * and a copy is added beside it.
     */
    public final StickerView.StickerViewListener stickerEditListener = new StickerView.StickerViewListener() {
        @Override
        public void addSticker(Bitmap bitmap, Matrix matrix) {
            // Copies share this listener, so a copy can be copied again, and the new copy is
            // selected.
            StickerView copy = new StickerView(FrameEditorActivity.this, bitmap, null, deleteIcon, zoomIcon, null, null);
            copy.setTextAndStickerSelectedListener(StickerController.createListener(stickerContainer));
            copy.setStickerViewEditModeListener(this);
            copy.setMatix(matrix);
            stickerContainer.addView(copy);
            selectSticker(copy);
        }

        @Override
        public void onStickerSelected(StickerView selected) {
            // Selecting a sticker makes it the target of the tool panels and syncs the colour
            // list.
            setStickerView(FrameEditorActivity.this, selected);
            setFrameSelected(FrameEditorActivity.this, true);
            getEditOptionsLayout(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            updateStickerColor(FrameEditorActivity.this);
        }

        @Override
        public void onStickerRemoved(StickerView removed) {
            // Only removing the current target clears it and closes the option bar.
            if (removed == stickerView) {
                setStickerView(FrameEditorActivity.this, null);
                getEditOptionsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            }
        }
    };

    /**
     * The editor's sliders: the photo's and the frame's opacity, the background blur, and the
     * selected sticker's opacity, blur, motion blur and focal zoom.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.skb_pip_foreground) {
                // The foreground value is stored in the activity's alpha and set on the photo
                // paint, so new canvas views keep it.
                blurEraserView.bitmapPaint.setAlpha(setAlpha(FrameEditorActivity.this, progress));
                blurEraserView.invalidate();
            } else if (id == R.id.skb_pip_background) {
                blurEraserView.maskPaint.setAlpha(progress);
                blurEraserView.invalidate();
            } else if (id == R.id.pip_blur_seek_bar) {
                blurTextView.setText(String.valueOf(progress));
            } else if (stickerView == null) {
                return;
            } else if (id == R.id.seekbar_sticker_opacity) {
                stickerView.setBitmapAlpha(progress);
            } else if (id == R.id.seekbar_sticker_blur) {
                stickerView.setBlurSticker((int) BitmapUtils2.progressToBlurRadius(progress));
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                // Both sliders of the pair are read, so moving either one applies it with the
                // other's current value.
                stickerView.setMotionBlur(motionBlurDistanceSeekBar.getProgress(), motionBlurAngleSeekBar.getProgress());
            } else if (id == R.id.seekbar_sticker_focal_zoom_horizontal || id == R.id.seekbar_sticker_focal_zoom_vertical) {
                stickerView.setFocalZoom(focalZoomHorizontalSeekBar.getProgress(), focalZoomVerticalSeekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /** The background blur is made once the slider is let go. */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.pip_blur_seek_bar) {
                blurEraserView.setBlurBitmap(seekBar.getProgress());
            }
        }
    };

    /**
     * Builds the editor in a fixed order. First come the views and panels, the intent extras, the
     * background picker and the photo, then the canvas view that needs the photo. The adjustment
     * fragment that takes blurBitmap2 follows, then the sticker and watermark containers and the
     * overlay, frame and watermark lists. Last come the rest of the UI and the actions the extras
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        initViews();
        bindEditorViews();
        readIntentExtras();
        setupBlurEffectViews();
        setupViews();
        loadInitialImage();
        setupCanvasViews();
        initStickerEffect();
        setupContainers();
        setupOverlays();
        setupFrameOverlays();
        setupWatermarkViews();
        clearFrameState();
        this.initFromBundle(savedInstanceState);
        this.handleIntentExtras();
    }

    /**
     * Recycles the preview, mask, photo and last tint bitmaps before the activity goes.
     */
    @Override
    public void onDestroy() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }

        previewBitmap = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }

        maskBitmap = null;
        if (blurBitmap2 != null) {
            blurBitmap2.recycle();
        }

        this.blurBitmap2 = null;
        if (drawBitmap != null) {
            drawBitmap.recycle();
        }

        super.onDestroy();
    }

    /**
     * Buttons of the sticker tool panels. Eraser undo and redo require an open eraser, and reset
     * skew an open skew view. The hair-colour-none, focal zoom and motion blur buttons require a
     * selected sticker.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            // Each case dispatches on the view id. The eraser undo and redo cases need
            // stickerEraser to be set.
            case R.id.apply_skew:
                this.finishSkewSticker(true);
                break;
            case R.id.btn_blur_sticker_done:
                this.hideBlurPanel();
                break;
            case R.id.btn_eraser_redo:
                this.stickerEraser.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                this.finishActiveSticker(true);
                break;
            case R.id.btn_eraser_undo:
                this.stickerEraser.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.editOptionsLayout.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_frame_hair_color:
                this.showHairColorPanel();
                break;
            case R.id.btn_frame_hair_color_back:
                this.hideHairColorPanel();
                break;
            case R.id.btn_frame_hair_color_none:
                // Removing the tint shows the sticker's originalBitmap again.
                this.stickerView.setColorBitmap(this.stickerView.originalBitmap);
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.editOptionsLayout.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                this.showBlurPanel();
                break;
            case R.id.btn_sticker_eraser:
                this.startEraser();
                break;
            case R.id.btn_sticker_focal_zoom:
                this.editOptionsLayout.setVisibility(View.GONE);
                this.focalZoomLayout.setVisibility(View.VISIBLE);
                // Setting the sliders from the sticker fires seekBarListener, which writes both
                // focal zoom values back.
                this.focalZoomHorizontalSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.focalZoomVerticalSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_motion_blur:
                this.editOptionsLayout.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                this.motionBlurDistanceSeekBar.setProgress((int) (this.stickerView.getMotionBlurDistance() * 1.0F));
                this.motionBlurDistanceSeekBar.setMax(100);
                this.motionBlurAngleSeekBar.setProgress((int) (this.stickerView.getMotionBlurAngle() * 1.0F));
                this.motionBlurAngleSeekBar.setMax(100);
                break;
            case R.id.btn_sticker_skew:
                this.startFrameSticker();
                break;
            case R.id.btn_sticker_transparent:
                this.showAlphaPanel();
                break;
            case R.id.btn_transparent_sticker_done:
                this.hideAlphaPanel();
                break;
            case R.id.resetSkew:
                this.frameSettings.resetSkew();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results go to ActionHelper as well.
        ActionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * After a restore, recreates any missing controllers and containers, brings the containers
     * forward and restores the text items into stickerContainer.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.textStickerController == null) {
            this.textStickerController = new TextStickerController();
        }

        if (this.stickerController == null) {
            this.stickerController = new StickerController();
        }

        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
        }
        if (this.watermarkViewContainer == null) {
            this.watermarkViewContainer = findViewById(R.id.watermark_view_container);
            this.watermarkViewContainer.bringToFront();
        }

        if (this.textStickerController != null) {
            this.textStickerController.restoreState(this.hostActivity, savedInstanceState, this.stickerContainer, this.containerId, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text items are written before super saves the view state.
        if (this.textStickerController != null) {
            this.textStickerController.saveState(outState, this.stickerContainer, null);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels the background task if one is held.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    public PremiumDialogFragment premiumDialog;

    /** The buy-premium screen over the editor; it sells nothing here, so the item stays locked. */
    public void showPremiumDialog() {
        premiumDialog = PremiumDialogFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, premiumDialog, "premium_dialog")
                .commitAllowingStateLoss();
    }

    /**
     * Creates the adjustment fragment once, with blurBitmap2 as its source. Both its preview and
     * its final output become originalBitmap and redraw the canvas, so adjustments reach the
     * screen without changing blurBitmap2.
     */
    public final void initStickerEffect() {
        if (this.adjustmentFragment == null) {
            this.adjustmentFragment = FilterFragment.newInstance();
            this.adjustmentFragment.setSourceBitmap(this.blurBitmap2);
            this.adjustmentFragment.setPreviewPending(true);
            this.adjustmentFragment.initFromActivity(this);
            this.adjustmentFragment.setBitmapListener(new FilterFragment.OnBitmapListener() {
                @Override
                public void onBitmapPreview(Bitmap bitmap) {
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    FrameEditorActivity.this.blurEraserView.postInvalidate();
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    FrameEditorActivity.this.blurEraserView.postInvalidate();
                }
            });
        }

    }
    /**
     * True when SessionState has overlay items. It also picks which footer child
     * handleIntentExtras scrolls by.
     */
    public boolean isVisible;
    /**
     * Taken from the openOverlay extra.
     */
    public boolean isFirstRun;
    /**
     * The sticker shop fragment, created on a worker thread in showShopFragment.
     */
    public ShareTask shopFragment;
    public BrushAdapter overlayAdapter;
    public int selectedPosition;
    public boolean isProcessing = false;
    /**
     * Set when the shop asked for a sticker group; it stops handleIntentExtras from opening the
     * frame overlay.
     */
    public boolean isLocked = false;
    public boolean isSaving = false;

    /**
     * Creates or finds the full effect fragment under FULL_FRAGMENT, adds it hidden to
     * pip_effect_fragment_container, and wires it. Cancel hides it, and a value change stores
     * effectLevel. Apply stores the result in originalBitmap, clears the adjustment fragment's
     * applied flag, snapshots the element and hides the fragment. This runs on the worker thread
     * started in initFromBundle, so raising the container is posted to the UI thread.
     */
    public void showFullFragment() {
        if (effectFragment == null) {
            FilterFragment fragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            effectFragment = fragment;
            if (fragment == null) {
                effectFragment = FilterFragment.newInstance();
                effectFragment.setArguments(getIntent().getExtras());
                effectFragment.setSourceBitmap(blurBitmap2);
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.pip_effect_fragment_container, effectFragment, "FULL_FRAGMENT");
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    // the fragment is simply not added
                }
            } else {
                fragment.setSourceBitmap(blurBitmap2);
                // A reused fragment gets the current photo and the stored adjustments.
                fragment.applyParams(adjustmentHelper);
            }
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.hide(effectFragment);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                // the transaction is simply skipped
            }
            // A locked light or texture opens the buy-premium screen over the editor.
            effectFragment.completionCallback = this::showPremiumDialog;
            effectFragment.setCallback(new FilterFragment.Callback() {
                @Override
                public void onCancel() {
                    FrameEditorActivity.this.toggleEffectFragment(false);
                    FrameEditorActivity.this.blurEraserView.postInvalidate();
                }

                @Override
                public void onValueChanged(int value) {
                    FrameEditorActivity.setEffectLevel(FrameEditorActivity.this, value);
                }

                @Override
                public void onApply(Bitmap bitmap, ImageElement element) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    if (FrameEditorActivity.getAdjustmentFragment(activity) != null) {
                        FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this).setFilterApplied(false);
                    }
                    FrameEditorActivity.this.blurEraserView.setStateSnapshot(element);
                    FrameEditorActivity.this.blurEraserView.postInvalidate();
                    FragmentTransaction ft = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                    ft.hide(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
                    ft.commitAllowingStateLoss();
                }
            });
            runOnUiThread(() -> findViewById(R.id.pip_effect_fragment_container).bringToFront());
        }
    }

    /**
     * Sets the three eraser modes, 2 to erase, 3 to redraw and 4 to zoom; each selects its own
     * button and clears the others. The back button runs onBackPressed.
     */
    public final void setupModeListeners() {
        eraserBackButton.setOnClickListener(v -> onBackPressed());
        eraserModeLayout.setOnClickListener(v -> {
            if (stickerEraser  != null)
                stickerEraser.setMode(2);
            eraserCutButton.setSelected(true);
            redrawCutButton.setSelected(false);
            zoomCutButton.setSelected(false);
        });
        redrawModeLayout.setOnClickListener(v -> {
            if (stickerEraser  != null)
                stickerEraser.setMode(3);
            eraserCutButton.setSelected(false);
            zoomCutButton.setSelected(false);
            redrawCutButton.setSelected(true);
        });
        zoomModeLayout.setOnClickListener(v -> {
            eraserCutButton.setSelected(false);
            zoomCutButton.setSelected(true);
            redrawCutButton.setSelected(false);
            if (stickerEraser  != null)
                stickerEraser.setMode(4);
        });
    }

    /**
     * Opens the motion tool under the motion_fragment tag; blurEraserListener makes its result the
     * photo and removes the fragment.
     */
    public final void showMotionFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        cutoutFragment = (app.crop.ui.CropFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (cutoutFragment == null) {
            cutoutFragment = app.crop.ui.CropFragment.newInstance();
            cutoutFragment.setCallback(blurEraserListener);

            if (originalBitmap != null && !originalBitmap.isRecycled() &&
                    (bitmapSource == 0 || bitmapSource == 2)) {
                cutoutFragment.setBitmap(originalBitmap);
            } else {
                cutoutFragment.setBitmap(blurBitmap2);
            }
            cutoutFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.motion_fragment_container, cutoutFragment, "motion_fragment");
            ft.commitAllowingStateLoss();

        } else {
            cutoutFragment.setCallback(blurEraserListener);

            if (originalBitmap != null && !originalBitmap.isRecycled() &&
                    (bitmapSource == 0 || bitmapSource == 2)) {
                cutoutFragment.setBitmap(originalBitmap);
            } else {
                cutoutFragment.setBitmap(blurBitmap2);
            }
        }
    }

    /**
     * Wires the eraser sliders. While an eraser is open, size maps to pixels as in startEraser,
     * and size and hardness each update their label, the preview circle and the saved preference.
     * The circle shows while dragging and hides on release. The opacity and blur sliders share
     * seekBarListener.
     */
    public final void setupSeekBarListeners() {
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getStickerEraser(FrameEditorActivity.this) != null) {
                    EraserView eraserView = FrameEditorActivity.getStickerEraser(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    eraserView.setSizeEraser((int) activity.interpolate(progress, 0f,
                            FrameEditorActivity.getStickerView(activity).stickerBitmap.getWidth() / 5));

                    FrameEditorActivity.getSizeCountText(FrameEditorActivity.this).setText(progress + "");

                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setSize(progress);

                    AppHelper.saveIntPreference(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getStickerEraser(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getStickerEraser(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getStickerEraser(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });

        eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getStickerEraser(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerEraser(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getHardnessCountText(FrameEditorActivity.this).setText(progress + "");

                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setHardness(progress);

                    AppHelper.saveIntPreference(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getStickerEraser(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getStickerEraser(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getStickerEraser(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Creates the sticker shop fragment once, reusing one found under ShopFragmentTab.
     */
    public void showShopFragment() {
        if (this.shopFragment == null) {
            this.shopFragment = (ShareTask) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (this.shopFragment == null) {
                this.shopFragment = ShareTask.newInstance(getIntent().getExtras(), false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fml_sticker_shop_container, this.shopFragment, "ShopFragmentTab");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Closes the panel and opens the blur editor on the usual source.
     */
    public final void applyBlurEffect() {
        showPanel(10);
        Bitmap bitmap;
        if (originalBitmap != null &&
                !originalBitmap.isRecycled() &&
                (bitmapSource == 0 || bitmapSource == 2)) {
            bitmap = originalBitmap;
        } else {
            bitmap = blurBitmap2;
        }
        showBlurFragment("blur", bitmap, null);
        pendingButtonId = -1;
    }

    /**
     * Asks whether to discard unsaved changes. Confirming runs the exit handling after an ad
     * chance and closes the editor.
     */
    public void showDiscardDialog() {
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, (dialogInterface, i) ->
                        AdDisplayHelper.runWithAd(this, () -> {
                    ActivityUtils.onExit(this);
                    finish();
                }));
    }

    /**
     * Opens the colour splash editor on the usual source, without changing the panel.
     */
    public final void applyColorSplash() {
        Bitmap bitmap;
        if (originalBitmap != null &&
                !originalBitmap.isRecycled() &&
                (bitmapSource == 0 || bitmapSource == 2)) {
            bitmap = originalBitmap;
        } else {
            bitmap = blurBitmap2;
        }
        showBlurFragment("colorSplash", bitmap, null);
    }

    /**
     * Drops all StickerView children, redraws without flattening, clears frameSelected and returns
     * to panel 10. The current sticker is deselected if the option bar is showing.
     */
    public final void resetSelection() {
        removeStickerViews();
        reloadBlurPreview(false);
        frameSelected = false;
        if (viewFlipper.getDisplayedChild() != 10) {
            showPanel(10);
            pendingButtonId = -1;
        }
        if (editOptionsLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    /**
     * Acts on what launched the editor. A shop start picks a background, a frame pack or a sticker
     * group after a delay, so the lists built in onCreate exist first, and type -3 opens panel 1.
     * Then one open-tool flag acts, with frame and selected-sticker fallbacks. The hide flags then
     * remove tool buttons, and the footer may scroll right and back once.
     */
    public final void handleIntentExtras() {
        int framePicker = 0;
        if (intentExtras.getBoolean("shop", false)) {
            String typeItem = intentExtras.getString("typeItem");
            if (typeItem.equals("background")) {
                framePicker  = 0;
                // A zero delay still waits for the next main-loop turn.
                new Handler().postDelayed(() -> {
                    selectFrameByName(intentExtras.getString("package"));
                    selectFrameAt(0);
                }, 0);
            } else if (typeItem.equals("frame")) {
                // The frame tool opens now, but the pack is chosen 100 ms later, after the add
                // transaction has run.
                this.frameFragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if ((this.frameFragment == null) || (!this.frameFragment.isVisible())) {
                    showFrameFragment();
                }
                new Handler().postDelayed(() -> {
                    String str = this.intentExtras.getString("package");

                    this.frameFragment = ((FrameFragment) this.getSupportFragmentManager().findFragmentByTag("frameImageFragment"));
                    if ((this.frameFragment != null) && (this.frameFragment.isVisible())) {
                        this.frameFragment.selectPackage(str);
                        this.frameFragment.selectItem(0);
                    }
                }, 100L);
                framePicker = 1;
            } else if (typeItem.equals("sticker")) {
                isLocked = true;

                // applyStickerFromPath skips the group pick if shopFragment is still null when the
                // delay ends.
                new Handler().postDelayed(() -> applyStickerFromPath(intentExtras.getString("package")), 50);
            }
        }
        // A type -3 start opens panel 1 and marks the frame button active after 100 ms.
        if (fromFrameType == -3) {
            new Handler().postDelayed(() -> {
                showPanel(1);
                pendingButtonId = R.id.button_pip;
            }, 100);
        }
        // Opens the sticker panel when isSaving is set and no frame pick is pending.
        if (isSaving && framePicker == 0) {
            showStickerTool();
        }
        boolean showMotion = intentExtras.getBoolean("openMotion", false);
        boolean showIPF = intentExtras.getBoolean("openPIP", false);
        boolean showGlitch = intentExtras.getBoolean("openGlitch", false);
        boolean showSplash = intentExtras.getBoolean("openSplash", false);
        boolean showBrush = intentExtras.getBoolean("openBrush", false);
        boolean showCrop = intentExtras.getBoolean("openCrop", false);
        boolean showBlur = intentExtras.getBoolean("openBlur", false);
        this.isFirstRun = intentExtras.getBoolean("openOverlay", false);

        String selectedSticker = intentExtras.getString("selectedSticker", null);
        // Only the first true flag in this chain acts, in this order: motion, PIP, glitch, splash,
        // brush, crop, blur, overlay, frame, selected sticker, selected frame.
        if (showMotion) {
            resetTool();
        } else if (showIPF) {
            // The requested tool's button is made visible before the tool opens.
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (showGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchFragment();
        } else if (showSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (showBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (showCrop) {
            showCropFragment();
            showStickerTool();
        } else if (showBlur) {
            applyBlurEffect();
        } else if (isFirstRun) {
            // The openOverlay extra opens the overlay editor in the blur container.
            showFragment();
        }  else if (frameOpen) {
            // A sticker group requested from the shop keeps the frame overlay panel from opening
            // over it.
            if (!isLocked) {
                showPanel(0);
                scrollToOverlay(0);
                showFrameOverlayTool();
            }
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // The default overlay is applied only if the adapter exists and the position lies
            // within SessionState.overlayItems. A missing or negative position does nothing beyond the
            // panel switch.
            if (selectedSticker.equals("_default_overlay")) {
                if (overlayAdapter != null) {
                    showPanel(8);
                    int selectedStickerPos = intentExtras.getInt("selectedStickerPos", -1);
                    if (selectedStickerPos >= 0) {
                        if (SessionState.overlayItems != null && SessionState.overlayItems.size() > selectedStickerPos) {
                            // The position must be within SessionState.overlayItems. The item's id
                            // is then applied as the overlay and the list scrolls to it.
                            BrushItem packF = SessionState.overlayItems.get(selectedStickerPos);
                            adjustmentFragment.setAdjustment(true, packF.id);
                            adjustmentFragment.startProcessing();
                            overlayAdapter.setSelectedPosition(selectedStickerPos);
                            if (overlayLayoutManager != null)
                                overlayLayoutManager.scrollToPosition(selectedStickerPos);
                        }
                    }
                }
            } else {
                showStickerTool();
            }
        }  else {
            // check selected frame
            int selectedFrameType = intentExtras.getInt("selectedFrameType", -1);
            intentExtras.getString("selectedPackFrame", null);

            // Type 0 applies frame resource selectedFrameRes and sets frameIndex to -2. Type 2
            // only opens the frame panel, and -2 shows panel 10.
            if (selectedFrameType == 0) {
                scrollToOverlay(intentExtras.getInt("selectedFrameRes", 0));
                showFrameOverlayTool();

                if (selectedFrameType == 1) {
                    frameIndex = -1;
                } else if (selectedFrameType == 0) {
                    frameIndex = -2;
                }
            } else if (selectedFrameType == 2) {
                showFrameOverlayTool();
            } else if (selectedFrameType == -2) {
                showPanel(10);
            }
        }

        boolean removePip = intentExtras.getBoolean("hideEffect", false);
        boolean removeBlur = intentExtras.getBoolean("hideBlur", false);
        boolean removeGlitch = intentExtras.getBoolean("hideGlitch", false);

        if (removePip) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }

        if (removeBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (removeGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }

        // Clears the sticker panels' margins.
        if (autoPadding) {
            layoutPanels(0, 0, 0, 0);
        }

        // The footer scrolls right by the width of its first or second child after 500 ms and back
        // to the left edge after 1500 ms; isVisible picks child 0 when overlays exist.
        if (IdentifierPrefs.shouldScrollFooter(this)) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            this.footerScrollView.postDelayed(() -> {
                this.footerScrollView.scrollTo(linearLayout.getChildAt(isVisible ? 0 : 1).getMeasuredWidth(), 0);
            }, 500);
            this.footerScrollView.postDelayed(() -> {
                this.footerScrollView.fullScroll(View.FOCUS_LEFT);
            }, 1500L);
        }
    }

    /**
     * Finds stickerContainer and the watermark container and raises them above the canvas. Each
     * DecorateView added later gets a touch-up hook from HierarchyChangeListener.
     */
    public final void setupContainers() {
        stickerContainer = findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());

        watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        watermarkViewContainer.bringToFront();
    }

    /**
     * Gives the full effect fragment the current photo and adjustments, then shows it.
     */
    public void refreshFullFragment() {
        effectFragment.setSourceBitmap(blurBitmap2);
        effectFragment.applyParams(adjustmentHelper);
        toggleEffectFragment(true);
    }
    public Matrix startMatrix;
    public Animation showAnimation;
    public Animation hideAnimation;
    public float imageRatio;
    public boolean isFromActivity;
    public ImageView previewImageView;
    public LinearLayout toolsLayout;
    public Bitmap inputBitmap;
    public TextView headerTextView;
    public Bitmap resultBitmap;
    public RecyclerView stickerRecyclerView;
    public int saveAction = 4;
    public int instagramAction = 5;
    public int shareAction = 3;
    public Matrix displayMatrix = new Matrix();
    public Matrix tempMatrix = new Matrix();
    public List<BrushItem> stickerItems = new ArrayList<>();
    public boolean removeWatermark = false;

    /**
     * Registers a written file with the media scanner. The constructor opens a connection, the
     * static scanFile call scans the file, and its completion callback closes the connection.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String path;
        public String mimeType;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File f, String mimeType) {
            this.path = f.getAbsolutePath();
            this.mimeType = mimeType;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            MediaScannerConnection.scanFile(FrameEditorActivity.this, new String[]{ path }, new String[]{ mimeType },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            connection.disconnect();
                        }
                    });
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Also closes the connection if the scanner reports through this client.
            connection.disconnect();
        }
    }

    /**
     * Shows the overlay tool only when SessionState has overlay items. Picking position 0 clears
     * originalBitmap, so the plain photo shows, and hides the strength row. Any other item is
     * applied by the adjustment fragment with its id and shows the row. Tapping the selected item
     * again does nothing. The strength slider applies its value only on release.
     */
    public final void setupOverlays() {
        isVisible = SessionState.overlayItems != null && SessionState.overlayItems.size() > 0;
        if (!isVisible) {
            return;
        }
        Button button = findViewById(R.id.button_overlay);
        button.setVisibility(View.VISIBLE);
        LinearLayout mLlEditorOverlayTransparent = findViewById(R.id.ll_editor_overlay_transparent);
        overlayAdapter = new BrushAdapter(SessionState.overlayItems, this, R.layout.item_overlay_pattern);
        overlayAdapter.setSingleChoice(false);
        overlayAdapter.setShowIndicator(false);
        overlayAdapter.setSelectable(true);
        overlayAdapter.setOnItemClickListener((item, pos) -> {
            if (overlayAdapter.getSelectedPosition() != pos) {
                int viewIndex;
                if (pos == 0) {
                    // the first entry clears the overlay
                    originalBitmap = null;
                    View eraserView = blurEraserView;
                    if (eraserView != null) {
                        eraserView.postInvalidate();
                    }
                    viewIndex = View.GONE;
                } else {
                    int resId = filterIndex = item.id;
                    adjustmentFragment.setAdjustment(true, resId);
                    adjustmentFragment.startProcessing();
                    viewIndex = View.VISIBLE;
                }
                mLlEditorOverlayTransparent.setVisibility(viewIndex);
                overlayAdapter.setSelectedPosition(pos);
            }
        });
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rcvOverlay = findViewById(R.id.rcv_overlay_list);
        rcvOverlay.setLayoutManager(overlayLayoutManager);
        rcvOverlay.setAdapter(overlayAdapter);
        SeekBar seekBar = findViewById(R.id.skb_overlay_transparent);
        BitmapUtils2.styleSeekBar(this, seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this).setBeautyAlpha(progress);
            }
        });
    }

    /**
     * Opens the overlay editor in blur_fragment_container, replacing whatever fragment is there.
     * Its result becomes the photo through setPreviewBitmap, which rebuilds the canvas view.
     */
    public final void showFragment() {
        FrameLayout editorFragmentContainer = findViewById(R.id.blur_fragment_container);
        editorFragmentContainer.bringToFront();
        if ((overlayFragment = (OverlayFragment) getSupportFragmentManager().findFragmentByTag("overlayFragment")) == null) {
            overlayFragment = new OverlayFragment();
            overlayFragment.setBitmapOnly(blurBitmap2);
            overlayFragment.setFromActivity(isFromActivity);
            overlayFragment.setResultListener(new EditCallbacks.ResultListener() {
                @Override
                public void onResult(Bitmap bitmap) {
                    FrameEditorActivity.setPreviewBitmap(FrameEditorActivity.this, bitmap);
                    FragmentTransaction fragmentTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(FrameEditorActivity.getOverlayFragment(FrameEditorActivity.this));
                    fragmentTransaction.commit();
                }

                @Override
                public void onClose(boolean cancelled) {
                    FragmentTransaction fragmentTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(FrameEditorActivity.getOverlayFragment(FrameEditorActivity.this));
                    fragmentTransaction.commit();
                }
            });
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.blur_fragment_container, overlayFragment, "overlayFragment");
        fragmentTransaction.commit();
    }

    /**
     * Fills the watermark list with the first item selected. Choosing an item shows the watermark,
     * and the none button clears the selection and hides it. updateOverlayPreview builds the
     * watermark first.
     */
    public final void setupWatermarks() {
        WatermarkAdapter frameMaterialListAdapter = new WatermarkAdapter(filterItems, this, R.layout.item_watermark);
        frameMaterialListAdapter.setSingleChoice(true);
        frameMaterialListAdapter.setShowTitle(false);
        frameMaterialListAdapter.setShowIndicator(false);
        frameMaterialListAdapter.setSelectedPosition(0);
        frameMaterialListAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrushItem item, int position) {
                frameMaterialListAdapter.setSelectedPosition(position);
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).setHidden(false);
            }
        });

        watermarkList.setAdapter(frameMaterialListAdapter);
        watermarkList.setItemAnimator(new DefaultItemAnimator());

        updateOverlayPreview();

        noneWatermarkView.setOnClickListener(view -> {
            frameMaterialListAdapter.setSelectedPosition(-1);
            waterMarkView.hide();
        });
    }

    /**
     * StickerViews are collected first and removed afterwards; removing while walking the children
     * by index would shift later ones down and skip them.
     */
    public final void removeStickerViews() {
        int count = stickerContainer.getChildCount();
        List<View> lst = new ArrayList<>();
        int i = 0;
        for (int j = 0; j < count; j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof StickerView) {
                lst.add(child);
            }
        }

        for (; i < lst.size(); i++) {
            View v = lst.get(i);
            stickerContainer.removeView(v);
        }
    }

    /**
     * In autoPadding mode, adding a sticker hides the footers, turns the save button into done,
     * titles the header Sticker and hides the watermark.
     */
    public final void showStickerMode() {
        if (autoPadding) {
            hideToolbars();
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            hideWaterMark();
        }
    }

    /**
     * Rebuilds the watermark for the current base image. frameIndex -1 uses the photo. A
     * non-negative index decodes that frame adapter item's drawable, unless the item's id is -1.
     * Other values, such as -2, or a missing adapter, change nothing.
     */
    public final void updateOverlayPreview() {
        int index = frameIndex;
        Bitmap preview;
        if (index == -1) {
            preview = blurBitmap2;
        } else {
            BrushAdapter adapter = this.frameAdapter;
            if (adapter == null || index < 0) {
                return;
            }
            BrushItem item = adapter.getItem(index);
            if (item.id == -1) {
                return;
            }
            preview = BitmapFactory.decodeResource(getResources(), item.id);
        }
        addWatermark(preview);
    }

    /**
     * Undoes showStickerMode, restoring the save icon, the editorTag title and the watermark if it
     * was shown.
     */
    public final void showSaveMode() {
        if (autoPadding) {
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText(editorTag);
            showWaterMark();
        }
    }

    /**
     * Sets aside every BlurEffectView child in pendingViews and removes it from stickerContainer,
     * so flattening leaves these views out and BlurBitmapTask can put them back.
     */
    public final void removeBlurViews() {
        pendingViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof BlurEffectView) {
                pendingViews.add(v);
            }
        }
        for (int i = 0; i < pendingViews.size(); i++) {
            View v = pendingViews.get(i);
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                if (v == stickerContainer.getChildAt(j)) {
                    stickerContainer.removeView(v);
                }
            }
        }
    }

    /**
     * Flattens the canvas and stickers. The render runs off the UI thread with progress shown.
     * Afterwards every child of stickerContainer is removed, the set-aside views are re-added,
     * pendingSticker is cleared and the render becomes the photo.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... voids) {
            return FrameEditorActivity.this.blurEraserView.renderToBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.getProgressHelper(FrameEditorActivity.this).hideProgress();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getPendingViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.this.attachPendingViews();
            }
            FrameEditorActivity.setPendingSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getProgressHelper(FrameEditorActivity.this).showProgress();
        }
    }

    /**
     * Writes the edited image off the UI thread, then acts on the requested type.
     */
    public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        public long startTime;

        public int action = 0;

        public String outputPath = null;

        @Override
        public Object doInBackground(Object... voids) {
            // The first argument is the action. Without one it stays 0, which matches no action
            // branch.
            if (voids != null && voids.length > 0) {
                action = (Integer) voids[0];
            }
            outputPath = FrameEditorActivity.this.blurEraserView.exportToFile();
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            long now = System.currentTimeMillis();
            // Keeps the spinner up for at least a second from the start. The delayed task skips
            // the views if the activity is finishing and ignores lookup errors.
            if (now - startTime < 1000L) {
                // keep the progress indicator visible for at least a second
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!FrameEditorActivity.this.isFinishing()) {
                        try {
                            findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                            findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
                        } catch (Exception te) {
                        }
                    }
                }, 1000L);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }
            // Nothing was written: the editor stays open with its work.
            if (outputPath == null) {
                Toast.makeText(appContext, R.string.error, Toast.LENGTH_LONG).show();
                return;
            }
            // saveAction shows where the file was saved and closes the editor.
            if (action == saveAction) {
                super.onPostExecute(o);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                FrameEditorActivity.this.finish();
            } else if (action == instagramAction) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // From API 24 the content URI needs a read grant for the receiving app.
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, BitmapUtils2.getUriForFile(FrameEditorActivity.this, new File(outputPath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    // If the target app is missing, a toast says so and the general share screen
                    // opens instead.
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveAndShare(outputPath);
                }
            } else if (action == shareAction) {
                openSaveAndShare(outputPath);
            }
            // Each successful write is registered with the media scanner, with a MIME type taken
            // from the file extension.
            String ext = BitmapUtils2.getFileExtension(outputPath);
            new MediaScanClient(FrameEditorActivity.this, new File(outputPath), "image/" + ext)
                    .onMediaScannerConnected();
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
        }
    }
    public int rowCount = 5;
    public int columnCount = 3;
    public AdManager nativeAdHelper;
    public int bgColorIndex;
    public Matrix sharedSrcMatrix = new Matrix();
    public Matrix sharedDstMatrix = new Matrix();
    public Bitmap blurredBitmap;
    Animation FadeInAnimation;
    Animation FadeOutAnimation;
    Animation SlideInRightAnimation;
    Animation SlideOutRightAnimation;
    public float actionBarHeight;
    protected SeekBar semicircleSeekBar;

    /**
     * Each DecorateView added to stickerContainer gets a touch-up hook that stores its data
     * against the photo's combined matrix, so applyMatrixToStickers can later move it with the
     * photo.
     */
    public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        @Override public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView){
                DecorateView dv = ((DecorateView) child);
                dv.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override public void onTouchUp(StickerData args) {
                        args.applyMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override public void onChildViewRemoved(View parent, View child) {

        }
    }

    /**
     * The canvas view. It draws the photo, the optional frame and the guide lines, and turns pan,
     * pinch and rotation into changes of the activity's baseMatrix2. It also renders the final
     * image for saving and flattening. The photo stays in the activity's fields, and this view
     * holds the layout numbers computed from them.
     */
    public class BlurEraserView extends View {

        public float touchStartX;
        public float touchStartY;
        public float lastTouchX;
        public float lastTouchY;
        public float fitHeight;
        public float bottomHeight;
        public float baseScale;
        public float baseTranslateX;
        public float baseTranslateY;
        public float pinchFocusX = 0.0F;
        public float pinchFocusY = 0.0F;
        /**
         * Export size in density-independent units; toPixels converts it, and the longer side of
         * the output gets that many pixels.
         */
        public int exportSize = 1280;
        public RectF cropRect = new RectF();
        public RectF imageRect = new RectF();
        public int activePointerId = -1;
        public RectF clipRect = new RectF();
        public Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint srcInPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] touchPoint = new float[2];
        public RectF converter = new RectF();
        public boolean isRetarget = true;
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] pointOriginToCanvas = new float[2];
        public PointF pointOrigin = new PointF();
        public Path clipPath = new Path();
        public Path maskPath = new Path();
        public boolean isSnapped = false;
        public RectF scaledRect = new RectF();
        public float rotation = 0.0F;
        // angle distance in degrees within which a rotation counts as snapped to a right angle
        public float snapThreshold = 4.0F;
        /**
         * Applies two-finger rotation to baseMatrix2 about the image centre, by the change since
         * the last callback. If the photo sits at a right angle and the gesture moved less than
         * snapThreshold since the last applied step, nothing turns and rotation is not updated, so
         * small moves add up. For example, at 90 degrees with rotation 0, an angle of 3 stops here
         * and an angle of 5 then turns by -5.
         */
        public RotationDetector.DrawingLayer rotateGestureListener = new RotationDetector.DrawingLayer() {
            @Override
            public void onRotationChanged(RotationDetector rotationDetector) {
                float degrees = rotationDetector.getAngle();
                float current = getRotation(FrameEditorActivity.this.baseMatrix2);
                if (current == 0.0F || current == 90.0F || current == 180.0F || current == -180.0F || current == -90.0F) {
                    if (Math.abs(rotation - degrees) < snapThreshold) {
                        isSnapped = true;
                        return;
                    }
                }
                // These tests compare current - rotation + degrees with 0, ±90 and ±180, and
                // isSnapped records whether any is within the threshold.
                if (Math.abs(current - rotation + degrees) < snapThreshold) {
                    isSnapped = true;
                } else if (Math.abs(90.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                } else if (Math.abs(180.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                } else if (Math.abs(-180.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                } else if (Math.abs(-90.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                } else {
                    isSnapped = false;
                }
                PointF cp = getCenterOfImage();
                FrameEditorActivity.this.baseMatrix2.postRotate(rotation - degrees, cp.x, cp.y);
                rotation = degrees;
                invalidate();
            }
        };
        public Paint guidePaint = new Paint();
        public int lastWidth = 0;
        public int lastHeight = 0;
        public float embedRateX = 0.0F;
        public float embedRateY = 0.0F;
        public Matrix transformMatrix = new Matrix();
        public Path topPath = new Path();
        public Path bottomPath = new Path();
        public float fitWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float bitmapWidth;
        public float bitmapHeight;
        public RotationDetector rotationDetector;

        /**
         * Sets up paints, layout, matrices and gesture detectors; blurBitmap2 must be set. The
         * guide dash is one fortieth of the screen width and its stroke one sixth of that, so a
         * 1080-pixel screen gives 27-pixel dashes and gaps and a 4.5-pixel line.
         */
        public BlurEraserView(Context context) {
            super(context);
            srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fitWidth = FrameEditorActivity.this.canvasWidth;
            prepareLayout();
            resetImageMatrices();
            scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
            gestureDetector = new GestureDetector(context, new PanGestureListener());
            bitmapWidth = FrameEditorActivity.this.blurBitmap2.getWidth();
            bitmapHeight = FrameEditorActivity.this.blurBitmap2.getHeight();
            rotationDetector = new RotationDetector(rotateGestureListener);
            scaledRect.set(0.0F, 0.0F, bitmapWidth, bitmapHeight);
            float scale = FrameEditorActivity.this.canvasWidth / 40.0F;
            // A width of 0 would give 0, so 5 is used instead; the stroke has the same fallback.
            if (scale <= 0.0F) {
                scale = 5.0F;
            }
            // Set the paint for the line in the selected image area.
            float strokeWidth = scale / 6.0F;
            if (strokeWidth <= 0.0F) {
                strokeWidth = 5.0F;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{scale, scale}, 0.0F));
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuideLines();
        }

        /**
         * For a matrix rotated by +30 degrees with postRotate, MSKEW_X is -sin 30 and MSCALE_X is
         * cos 30, so this returns -30. A uniform scale does not change the angle.
         */
        public float getRotation(Matrix imageMatrix) {
            float[] values = new float[9];
            imageMatrix.getValues(values);
            // rotation in degrees, taken from the skew and scale entries
            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        /**
         * targetWidth and targetHeight are the on-screen size of the image area, and offsetX and
         * offsetY its top-left corner, all set by resetImageMatrices.
         */
        public float targetWidth;
        public float offsetX;
        public float offsetY;
        public Paint bitmapPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public RectF layerRect = new RectF();
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float availableHeight;
        public float targetHeight;

        public float[] centerPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path guidePathA = new Path();
        public Path bottomPathTransformed = new Path();
        public boolean isScrolling = false;
        public float strokeWidth = 4.0F;
        /**
         * Last level that setBlurBitmap blurred at; asking for the same level does not blur again.
         */
        public int blurLevel = 0;
        /**
         * Quarter-turn total of this view: +90 per right turn and -90 per left turn, back to 0 in
         * resetImageMatrices. Type 0 turns an open skew view by it.
         */
        public int cropStep = 0;
        public Matrix initialMatrix = new Matrix();

        public void fitMatrixToView(Matrix stateMatrix, float srcBitmapW, float srcBitmapH) {
            stateMatrix.reset();
            // This is a centre-crop: max picks the larger ratio, so the bitmap covers the whole
            // targetWidth x targetHeight box and the overflow is split evenly on both sides. For
            // example, a 1000 x 500 box and a 2000 x 2000 bitmap give scale 0.5, a 1000 x 1000
            // image and dy = offsetY - 250.
            float scale = Math.max(targetWidth / srcBitmapW, targetHeight / srcBitmapH);
            float dx = offsetX + (targetWidth  - srcBitmapW * scale) / 2.0F;
            float dy = offsetY + (targetHeight - srcBitmapH * scale) / 2.0F;
            stateMatrix.postScale(scale, scale);
            stateMatrix.postTranslate(dx, dy);
        }
        /**
         * Keeps a copy of the applied element as the activity's adjustment state.
         */
        public void setStateSnapshot(ImageElement element) {
            FrameEditorActivity.setAdjustmentHelper(FrameEditorActivity.this, new ImageElement(element));
        }
        /**
         * True when the bitmap, scaled to fitWidth, still fits availableHeight. For example, a
         * width of 1080 and a 2000 x 1000 bitmap give scale 0.54 and a height of 540, which fits
         * any availableHeight of 540 or more.
         */
        public boolean fitsHeight(Bitmap bitmap) {
            float scaleToFitWidth = fitWidth / bitmap.getWidth();
            return availableHeight >= (bitmap.getHeight() * scaleToFitWidth);
        }

        /**
         * Returns baseMatrix2 to the copy that backupMatrix saved.
         */
        public void restoreInitialMatrix() {
            baseMatrix2.set(initialMatrix);
            updateCropRect();
            invalidate();
        }

        /**
         * Crops the photo to a box in bitmap pixels. Right and bottom are clamped to the bitmap
         * size, and a box with no width or height does nothing. The crop becomes both photo
         * fields, and the adjustment fragment replays the stored parameters, texture and effect
         * level on it. The old photo is recycled when it is a different bitmap, and the size,
         * guides and matrices are rebuilt.
         */
        public void cropBitmap(int left, int top, int right, int bottom)
        {
            Bitmap previousBitmap = blurBitmap2;
            if (right > bitmapWidth) {
                right = (int)bitmapWidth;
            }
            if (bottom > bitmapHeight) {
                bottom = (int)bitmapHeight;
            }
            int width = right - left;
            int height = bottom - top;
            if ((width > 0) && (height > 0))
            {
                Bitmap newBitmap = Bitmap.createBitmap(previousBitmap, left, top, width, height);
                blurBitmap2 = newBitmap;
                originalBitmap = blurBitmap2;
                if (FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this) != null)
                {
                    FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this).setSourceBitmap(blurBitmap2);
                    if ((FrameEditorActivity.getAdjustmentHelper(FrameEditorActivity.this).primaryParam != 0) ||
                            (FrameEditorActivity.getAdjustmentHelper(FrameEditorActivity.this).secondaryParam != 0)) {
                        FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this)
                                .applyParams(FrameEditorActivity.getAdjustmentHelper(FrameEditorActivity.this));
                    }
                    FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this)
                            .applyTexture(FrameEditorActivity.getSelectedStickerIndex(FrameEditorActivity.this),
                            FrameEditorActivity.getAdjustmentHelper(FrameEditorActivity.this));
                    if (FrameEditorActivity.getEffectLevel(FrameEditorActivity.this) > 0)
                    {
                        FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this)
                                .setAdjustment(FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this)
                                .isFilterApplied(), FrameEditorActivity.getEffectLevel(FrameEditorActivity.this));
                        FrameEditorActivity.getAdjustmentFragment(FrameEditorActivity.this).startProcessing();
                    }
                }
                FrameEditorActivity.this.blurEraserView.bitmapPaint
                        .setAlpha(FrameEditorActivity.getAlpha(FrameEditorActivity.this));
                if (previousBitmap != blurBitmap2) {
                    previousBitmap.recycle();
                }
                bitmapHeight = blurBitmap2.getHeight();
                bitmapWidth = blurBitmap2.getWidth();
                scaledRect.set(0.0F, 0.0F, bitmapWidth, bitmapHeight);
                prepareLayout();
                updateGuideLines();
                setScaleMatrix(0);
            }
        }
        /**
         * Sets cropRect to the photo's screen bounds and imageRect to its bitmap bounds, then
         * moves the stickers with the photo.
         */
        public final void updateCropRect()
        {
            cropRect.set(0.0F, 0.0F, blurBitmap2.getWidth(), blurBitmap2.getHeight());
            baseMatrix2.mapRect(cropRect);
            imageRect.set(0.0F, 0.0F, blurBitmap2.getWidth(), blurBitmap2.getHeight());
            FrameEditorActivity activity = FrameEditorActivity.this;
            activity.applyMatrixToStickers(activity.getCombinedMatrix());
        }
        /**
         * Applies a matrix to the whole photo and makes the result the new photo through
         * applyFrameBitmap. That removes this view and puts a new BlurEraserView in its place, so
         * fields of this instance do not carry over.
         */
        public void applyTransform(Matrix paramMatrix)
        {
            Bitmap bitmap = blurBitmap2;
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), blurBitmap2.getHeight(), paramMatrix, true);
            FrameEditorActivity.setPreviewBitmap(FrameEditorActivity.this, transformed);
        }

        /**
         * Draws one frame of the editor; selectedIndex -1 means no frame. In frame mode the black
         * backing goes into a saved layer under baseMatrix4 with maskPaint, and the photo over it
         * under baseMatrix2 with bitmapPaint2. The frame goes on top under baseMatrix3 with
         * bitmapPaint. Without a frame only the photo is drawn, under baseMatrix2 with
         * bitmapPaint. Guide lines follow the photo while isScrolling is set.
         */
        public final void drawEditorContent(Canvas canvas)
        {
            if (selectedIndex != -1)
            {
                layerRect.set(0.0F, 0.0F, canvasWidth, canvasHeight);
                if ((previewBitmap != null) && (!previewBitmap.isRecycled()))
                {
                    // 31 = Canvas.ALL_SAVE_FLAG
                    int layerId = canvas.saveLayer(layerRect, null, 31);
                    canvas.drawBitmap(previewBitmap, baseMatrix4, maskPaint);
                    if ((blurBitmap2 != null) && (!blurBitmap2.isRecycled())) {
                        Bitmap drawBlurBitmap;
                        if ((originalBitmap != null) && (!originalBitmap.isRecycled()))
                        {
                            if ((bitmapSource == 0) || (bitmapSource == 2)) {
                                drawBlurBitmap = originalBitmap;
                            } else {
                                drawBlurBitmap = blurBitmap2;
                            }
                        }
                        else {
                            drawBlurBitmap = blurBitmap2;
                        }
                        canvas.drawBitmap(drawBlurBitmap, baseMatrix2, bitmapPaint2);
                    }
                    canvas.restoreToCount(layerId);
                }
                if ((maskBitmap != null) && (!maskBitmap.isRecycled())) {
                    // bitmapPaint carries the foreground slider's alpha, so in frame mode it fades
                    // the frame while the photo keeps bitmapPaint2; the background slider's
                    // maskPaint fades the black backing.
                    canvas.drawBitmap(maskBitmap, baseMatrix3, bitmapPaint);
                }
            }
            else
            {
                if ((blurBitmap2 != null) && (!blurBitmap2.isRecycled()))
                {
                    Bitmap drawBlurBitmap;
                    if ((originalBitmap != null) && (!originalBitmap.isRecycled()))
                    {
                        if ((bitmapSource == 0) || (bitmapSource == 2)) {
                            drawBlurBitmap = originalBitmap;
                        } else {
                            drawBlurBitmap = blurBitmap2;
                        }
                    }
                    else {
                        drawBlurBitmap = blurBitmap2;
                    }
                    // Without a frame, the foreground slider's alpha fades the photo itself.
                    canvas.drawBitmap(drawBlurBitmap, baseMatrix2, bitmapPaint);
                }
            }
            if (isScrolling)
            {
                topPath.transform(baseMatrix2, guidePathA);
                bottomPath.transform(baseMatrix2, bottomPathTransformed);
                canvas.drawPath(guidePathA, guidePaint);
                canvas.drawPath(bottomPathTransformed, guidePaint);
            }
        }
        // Renders image, stickers, texts and watermark at export size, saves the result and returns
        // its path, or null when it could not be written.
        public final String exportToFile()
        {
            // Both modes measure the image area as shown on screen, scale it so its longer side
            // gets pixel pixels, and map screen coordinates by translating (left, top) to the
            // origin and then scaling. For a 1080 x 720 area and pixel 2560, scale is about 2.37
            // and the output 2560 x 1706. A size that comes out as 0 falls back to the on-screen
            // size.
            float scale;
            Canvas canvas;
            Bitmap canvasBitmap;

            int pixel = BitmapUtils2.toPixels(FrameEditorActivity.this.appContext, (float) exportSize);
            float left;
            float top;
            if (selectedIndex == -1)
            {
                int bitmapWidth = blurBitmap2.getWidth();
                int bitmapHeight = blurBitmap2.getHeight();
                float scaleToFit;
                if (fitsHeight(blurBitmap2))
                {
                    scaleToFit = fitWidth / blurBitmap2.getWidth();
                    left = (int)((FrameEditorActivity.this.canvasWidth - targetWidth) / 2.0F);
                }
                else
                {
                    scaleToFit = availableHeight / blurBitmap2.getHeight();
                    left = FrameEditorActivity.this.canvasWidth / 2.0F - blurBitmap2.getWidth() * scaleToFit / 2.0F;
                }
                top = (FrameEditorActivity.this.canvasHeight + FrameEditorActivity.getZoomLevel(FrameEditorActivity.this)) / 2.0F
                        - blurBitmap2.getHeight() * scaleToFit / 2.0F;

                bitmapWidth = (int)(bitmapWidth * scaleToFit);
                bitmapHeight = (int)(bitmapHeight * scaleToFit);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                canvasBitmap = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : bitmapWidth,
                        scaledHeight > 0 ? scaledHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
            }
            else
            {
                left = offsetX;
                top = offsetY;
                int bitmapWidth = maskBitmap.getWidth();
                int bitmapHeight = maskBitmap.getHeight();

                if (fitsHeight(maskBitmap)) {
                    // When the mask fits, the smaller ratio fits it inside targetWidth x
                    // targetHeight; otherwise the current bitmapScale is kept.
                    scale = Math.min(targetWidth / bitmapWidth,
                            targetHeight / bitmapHeight);
                } else {
                    scale = bitmapScale;
                }
                bitmapWidth = (int)(bitmapWidth * scale);
                bitmapHeight = (int)(bitmapHeight * scale);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                canvasBitmap = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : bitmapWidth,
                        scaledHeight > 0 ? scaledHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
            }
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            canvasMatrix.postTranslate(-left, -top);
            canvasMatrix.postScale(scale, scale);
            canvas.setMatrix(canvasMatrix);
            drawEditorContent(canvas);
            // Each sticker draws with its own matrix, moved into export space the same way, and
            // each text item is drawn through the text controller.
            canvas.save();
            for (int stickerIndex = 0; stickerIndex < stickerContainer.getChildCount(); ++stickerIndex)
            {
                Matrix stickerMatrix = new Matrix();
                View childView = stickerContainer.getChildAt(stickerIndex);
                if (childView instanceof StickerView) {
                    StickerView sticker = (StickerView)childView;
                    StickerData sticker_data = sticker.getStickerData();
                    stickerMatrix.set(sticker_data.getMatrix());

                    stickerMatrix.postTranslate(-left, -top);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap bitmap = sticker.getSavedStickerBitmap();
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        canvas.drawBitmap(bitmap, sticker_data.posX, sticker_data.posY, sticker.stickerPaint);
                    }
                } else if ((childView instanceof TextItemView)) {
                    TextItemModel textItemModel = ((TextItemView)childView).getTextData();
                    if (!textItemModel.isEmpty()) {
                        stickerMatrix.set(textItemModel.getMatrix());
                    }
                    stickerMatrix.postTranslate(-left, -top);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    TextStickerController.drawTextItem(canvas, textItemModel, FrameEditorActivity.this.canvasWidth);
                }
            }
            canvas.restore();
            // The watermark text is drawn through the restored canvas matrix, so its screen
            // position maps into export space like the photo.
            if ((FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this) != null) &&
                    (!FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).isHidden()))
            {
                canvas.drawText(FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
                        FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }
            // A translucent foreground or background paint makes the output PNG, so transparency
            // survives.
            if ((FrameEditorActivity.this.blurEraserView.bitmapPaint.getAlpha() < 255) || (FrameEditorActivity.this.blurEraserView.maskPaint
                    .getAlpha() < 255)) {
                FrameEditorActivity.setFrameReady(FrameEditorActivity.this, true);
            }
            // Files go under the external storage directory plus the directory string, named by
            // the current time in milliseconds.
            String path = Environment.getExternalStorageDirectory().toString()
                    + FrameEditorActivity.this.getString(luxury.art.sticker.maker.whatsApp.R.string.directory)
                    + String.valueOf(System.currentTimeMillis())
                    + (FrameEditorActivity.isFrameReady(FrameEditorActivity.this) ? ".png" : ".jpg");
            new File(path).getParentFile().mkdirs();
            try
            {
                OutputStream outputStream = new FileOutputStream(path);
                if (FrameEditorActivity.isFrameReady(FrameEditorActivity.this)) {
                    canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.flush();
                outputStream.close();
            }
            catch (FileNotFoundException e)
            {
                // A failed write still recycles the bitmap, and returns no path.
                e.printStackTrace();
                path = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                path = null;
            }
            canvasBitmap.recycle();
            return path;
        }
        /**
         * Renders the photo and stickers, without text or watermark, into a bitmap for flattening,
         * sized like exportToFile. When getCurrentMode is -6, a margin is added on each side and
         * the result goes through BitmapUtils.prepareResult.
         */
        public Bitmap renderToBitmap()
        {
            float scale;
            Canvas canvas;
            Bitmap canvasBitmap;

            int pixel = BitmapUtils2.toPixels(FrameEditorActivity.this.appContext, (float) exportSize);
            float left;
            float top;
            if (selectedIndex == -1)
            {
                int bitmapWidth = blurBitmap2.getWidth();
                int bitmapHeight = blurBitmap2.getHeight();
                float scaleToFit;
                if (fitsHeight(blurBitmap2))
                {
                    scaleToFit = fitWidth / blurBitmap2.getWidth();
                    left = (int)((FrameEditorActivity.this.canvasWidth - targetWidth) / 2.0F);
                }
                else
                {
                    scaleToFit = availableHeight / blurBitmap2.getHeight();
                    left = FrameEditorActivity.this.canvasWidth / 2.0F - blurBitmap2.getWidth() * scaleToFit / 2.0F;
                }
                top = (FrameEditorActivity.this.canvasHeight + FrameEditorActivity.getZoomLevel(FrameEditorActivity.this)) / 2.0F
                        - blurBitmap2.getHeight() * scaleToFit / 2.0F;

                bitmapWidth = (int)(bitmapWidth * scaleToFit);
                bitmapHeight = (int)(bitmapHeight * scaleToFit);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                if (scaledWidth > 0) {
                    bitmapWidth = scaledWidth;
                }
                if (scaledHeight > 0) {
                    bitmapHeight = scaledHeight;
                }
                if (FrameEditorActivity.getCurrentMode(FrameEditorActivity.this) == -6)
                {
                    // adds an 850 px margin on every side
                    bitmapWidth += 1700;
                    bitmapHeight += 1700;
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    // 850 output pixels are 850 / scale screen pixels, so the origin moves that
                    // far up and left; at scale 2 it moves 425 screen pixels.
                    left = -(850 / scale - left);
                    top = -(850 / scale - top);
                }
                else
                {
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(canvasBitmap);
            }
            else
            {
                left = offsetX;
                top = offsetY;
                int bitmapWidth = maskBitmap.getWidth();
                int bitmapHeight = maskBitmap.getHeight();

                if (fitsHeight(maskBitmap)) {
                    scale = Math.min(targetWidth / bitmapWidth,
                            targetHeight / bitmapHeight);
                } else {
                    scale = bitmapScale;
                }
                bitmapWidth = (int)(bitmapWidth * scale);
                bitmapHeight = (int)(bitmapHeight * scale);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                if (scaledWidth > 0) {
                    bitmapWidth = scaledWidth;
                }
                if (scaledHeight > 0) {
                    bitmapHeight = scaledHeight;
                }
                if (FrameEditorActivity.getCurrentMode(FrameEditorActivity.this) == -6)
                {
                    // adds an 850 px margin on every side
                    bitmapWidth += 1700;
                    bitmapHeight += 1700;
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    left = -(850 / scale - left);
                    top = -(850 / scale - top);
                }
                else
                {
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(canvasBitmap);
            }
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            canvasMatrix.postTranslate(-left, -top);
            canvasMatrix.postScale(scale, scale);
            canvas.setMatrix(canvasMatrix);
            drawEditorContent(canvas);
            canvas.save();
            for (int stickerIndex = 0; stickerIndex < stickerContainer.getChildCount(); ++stickerIndex)
            {
                Matrix stickerMatrix = new Matrix();
                View childView = stickerContainer.getChildAt(stickerIndex);
                if (childView instanceof StickerView) {
                    StickerView sticker = (StickerView)childView;
                    StickerData sticker_data = sticker.getStickerData();
                    stickerMatrix.set(sticker_data.getMatrix());

                    stickerMatrix.postTranslate(-left, -top);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap bitmap = sticker.getSavedStickerBitmap();
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        canvas.drawBitmap(bitmap, sticker_data.posX, sticker_data.posY, sticker.stickerPaint);
                    }
                }
            }
            canvas.restore();
            if (FrameEditorActivity.getCurrentMode(FrameEditorActivity.this) == -6) {
                return BitmapUtils.prepareResult(canvasBitmap);
            }
            return canvasBitmap;
        }
        public float imageScale;
        public float imageOffsetY;
        public float imageOffsetX;
        public float touchX;
        public float touchY;
        public float canvasHeight;
        public float canvasWidth;
        public float bitmapScale;
        public RectF bitmapRect = new RectF();
        public RectF displayRect = new RectF();
        public float[] centerMaskOfImage = new float[2];
        public boolean isOutsideMask = true;
        public float[] centerOfImage = new float[2];
        public Path brushPath = new Path();
        public float availableWidth;

        /**
         * Fits the bitmaps into the available space and rebuilds the image,
         * layout and mask matrices.
         */
        public void resetImageMatrices() {
            // There is nothing to fit until a photo exists.
            if (blurBitmap2 == null)
                return;
            prepareLayout();
            cropStep = 0;
            availableWidth = FrameEditorActivity.this.canvasWidth;

            float initWidth;
            Bitmap initBitmap;
            if (previewBitmap == null) {
                initWidth = blurBitmap2.getWidth();
                initBitmap = blurBitmap2;
            }
            else {
                initWidth = previewBitmap.getWidth();
                initBitmap = previewBitmap;
            }
            float initHeight = initBitmap.getHeight();

            float blurWidth = blurBitmap2.getWidth();
            float blurHeight = blurBitmap2.getHeight();

            // This factor makes blurBitmap2 cover the preview. Example: a 1000x800 preview over a
            // 500x500 effect gives max(2.0, 1.6) = 2.0, so the effect becomes 1000x1000.
            float scale = Math.max(initWidth / blurWidth, initHeight / blurHeight);
            // An actionBarHeight of 0 falls back to the header_height dimension.
            float headerHeight = FrameEditorActivity.getHeaderHeight(FrameEditorActivity.this) == 0
                    ? getResources().getDimension(luxury.art.sticker.maker.whatsApp.R.dimen.header_height)
                    : FrameEditorActivity.getHeaderHeight(FrameEditorActivity.this);

            // Free height for the image: the screen height less the padding dimension, the footer,
            // header_height and headerHeight. For example, 2000 - 40 - 200 - 100 - 100 = 1560
            // pixels.
            availableHeight = FrameEditorActivity.this.canvasHeight - getResources()
                    .getDimension(luxury.art.sticker.maker.whatsApp.R.dimen.frame_editor_padding_bitmap)
                    - FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)
                    - getResources().getDimension(luxury.art.sticker.maker.whatsApp.R.dimen.header_height)
                    - headerHeight;

            // The frame decides the image area in frame mode, and the photo otherwise.
            Bitmap fitBitmap = maskBitmap == null ? blurBitmap2 : maskBitmap;
            boolean scaleToWidth = fitsHeight(fitBitmap);
            int width = fitBitmap.getWidth();
            int height = fitBitmap.getHeight();
            if (scaleToWidth) {
                bitmapScale = availableWidth / width;
                // canvasWidth here is this view's own field, which prepareLayout copies from the
                // activity, so in this branch offsetX is 0.
                offsetX = (int) ((FrameEditorActivity.this.canvasWidth - canvasWidth) / 2.0F);
            }
            else {
                bitmapScale = availableHeight / height;
                offsetX = FrameEditorActivity.this.canvasWidth / 2.0F - width * bitmapScale / 2.0F;
            }
            targetWidth = width * bitmapScale;
            targetHeight = height * bitmapScale;

            // Centres the image on (canvasHeight + footerHeight) / 2. A 2000-pixel screen with a
            // 200-pixel footer and a 1000-pixel-high image gives offsetY 600.
            offsetY = (FrameEditorActivity.this.canvasHeight
                    + FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)) / 2.0F
                    - height * bitmapScale / 2.0F;

            // With nothing selected, baseMatrix2 fits blurBitmap2 on its own. Otherwise it covers
            // the preview and then follows the same fit as baseMatrix4.
            if (selectedIndex == -1) {
                if (baseMatrix2 == null)
                    baseMatrix2 = new Matrix();
                baseMatrix2.reset();
                if (fitsHeight(blurBitmap2)) {
                    imageScale = availableWidth / blurBitmap2.getWidth();
                    imageOffsetX = (int) ((FrameEditorActivity.this.canvasWidth - canvasWidth) / 2.0F);
                }
                else {
                    imageScale = availableHeight / blurBitmap2.getHeight();
                    imageOffsetX = FrameEditorActivity.this.canvasWidth / 2.0F
                            - blurBitmap2.getWidth() * imageScale / 2.0F;
                }

                imageOffsetY = (FrameEditorActivity.this.canvasHeight
                        + FrameEditorActivity.getFooterHeight(FrameEditorActivity.this)) / 2.0F
                        - blurBitmap2.getHeight() * imageScale / 2.0F;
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
            float correctY = -(scale * blurHeight - initHeight) / 2.0F;

            // baseMatrix3 and baseMatrix4 both map the frame-sized bitmaps onto the image area.
            baseMatrix3 = new Matrix();
            baseMatrix3.reset();
            baseMatrix3.postScale(bitmapScale, bitmapScale);
            baseMatrix3.postTranslate(offsetX, offsetY);

            baseMatrix4 = new Matrix();
            baseMatrix4.reset();
            baseMatrix4.postScale(bitmapScale, bitmapScale);
            if (selectedIndex != -1)
                baseMatrix2.postScale(bitmapScale, bitmapScale);

            baseMatrix4.postTranslate(offsetX, offsetY);

            if (selectedIndex != -1) {
                // The centring is in preview pixels, so it takes the fit scale as well.
                baseMatrix2.postTranslate(offsetX + correctX * bitmapScale, offsetY + correctY * bitmapScale);
                // clipRect becomes the on-screen bounds of the frame area; touches that start
                // outside it do not drag the photo.
                clipRect.set(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                baseMatrix4.mapRect(clipRect);
            }

            // Stickers move with the rebuilt photo matrix.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getCombinedMatrix());
        }

        /**
         * Builds the vertical and horizontal guide lines through the image center.
         */
        public final void updateGuideLines() {
            // Each line runs a fifth past the image at both ends. For a 1000 x 500 bitmap the
            // vertical line is x = 500 from -100 to 600.
            topPath.reset();
            bottomPath.reset();
            topPath.moveTo(bitmapWidth / 2.0F, -bitmapHeight / 5.0F);
            topPath.lineTo(bitmapWidth / 2.0F, bitmapHeight * 6.0F / 5.0F);
            bottomPath.moveTo(-bitmapWidth / 5.0F, bitmapHeight / 2.0F);
            bottomPath.lineTo(bitmapWidth * 6.0F / 5.0F, bitmapHeight / 2.0F);
        }

        /**
         * Saves baseMatrix2 so restoreInitialMatrix can return to it.
         */
        public void backupMatrix() {
            initialMatrix.set(FrameEditorActivity.this.baseMatrix2);
        }

        /**
         * @return the center of the image mapped by the current image matrix
         */
        public PointF getCenterOfImage() {
            // Reuses one PointF and one array, so the returned point changes on the next call.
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
         * Centre of the frame area on screen; previewBitmap must be set. The same array is
         * returned each time.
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
         * Copies the screen size into this view, with actionBarHeight taken off the height, and
         * rebuilds the guide lines.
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

            // Both detectors see every event first, and the pan detector's onScroll moves
            // baseMatrix2 in either mode.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            // When zoomRotate and multiTouch are both set, only the pinch focus is tracked and the
            // event is consumed.
            if (FrameEditorActivity.isZoomRotate(FrameEditorActivity.this)
                    && FrameEditorActivity.isMultiTouch(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    pinchFocusX = (event.getX(0) + event.getX(1)) / 2.0F;
                    pinchFocusY = (event.getY(0) + event.getY(1)) / 2.0F;
                }
                return true;
            }

            // Rotation runs before the frame check, so it also applies without a frame.
            rotationDetector.onTouchEvent(event);

            // Handle touch events here...
            int action = event.getAction();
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

                // A drag moves the photo only when it started inside the frame area.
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
                final float dy = y1 - touchY;
                // Moves the photo by the pointer's change since the last event and updates the
                // stickers.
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

            // Lifting a finger resets the rotation base, so the next two-finger gesture starts
            // from 0. If the tracked pointer lifted, the other finger takes over from its
            // position.
            case MotionEvent.ACTION_POINTER_UP:
                rotation = 0f;
                isScrolling = false;
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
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

            // Every handled event re-anchors the stickers and redraws.
            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this.getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Recomputes blurredBitmap from the photo only when the level changes; negative levels
         * count as 0.
         */
        public void setBlurBitmap(int level) {
            if (level < 0)
                level = 0;
            if (blurLevel != level) {
                blurredBitmap = BitmapUtils.blur(blurBitmap2, level);
                blurLevel = level;
                postInvalidate();
            }

        }

        /**
         * Makes a tool's result the photo. blurredBitmap is dropped, blurBitmap2 is replaced, the
         * full effect fragment is given the new source, the size fields are updated and the layout
         * is rebuilt. effectFragment must already exist. originalBitmap is not touched.
         */
        public void setBlurEraserBitmap(Bitmap targetBitmap) {
            blurredBitmap = null;
            blurBitmap2 = targetBitmap;

            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).setSourceBitmap(blurBitmap2);
            bitmapHeight = blurBitmap2.getHeight();
            bitmapWidth = blurBitmap2.getWidth();

            setScaleMatrix(0);
        }

        /**
         * Like setBlurEraserBitmap, but keeps blurredBitmap and resets the effect fragment's
         * state.
         */
        public void setBrushesBitmap(Bitmap targetBitmap) {
            blurBitmap2 = targetBitmap;
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).setSourceBitmap(blurBitmap2);
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).resetState();

            bitmapHeight = blurBitmap2.getHeight();
            bitmapWidth = blurBitmap2.getWidth();

            setScaleMatrix(0);
        }

        /**
         * Same steps as setBrushesBitmap.
         */
        public void setDispersionBitmap(Bitmap targetBitmap) {
            blurBitmap2 = targetBitmap;
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).setSourceBitmap(blurBitmap2);
            FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).resetState();

            bitmapHeight = blurBitmap2.getHeight();
            bitmapWidth = blurBitmap2.getWidth();

            setScaleMatrix(0);
        }

        /** Drops the gesture in progress, so its later moves are ignored. */
        public void cancelTouch() {
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            isScrolling = false;
        }

        /**
         * 0 resets, 1 fits the preview bitmap, 2 and 3 rotate by 90 degrees,
         * 4 flips horizontally and 5 flips vertically.
         */
        public void setScaleMatrix(int operationType) {
            // Refreshes centerPoint for the current matrix.
            getCenterOfImage();

            final Matrix flipMatrix = new Matrix();
            if (operationType == 0) {

                // Type 0 first turns an open skew view by cropStep, then refits everything and
                // clears the watermark's matrix; waterMarkView must exist.
                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).rotate(cropStep);
                resetImageMatrices();
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).clearMatrix();

            } else if (operationType == 1) {
                // Type 1 centre-crops the frame backing's size into the image area.
                fitMatrixToView(FrameEditorActivity.this.baseMatrix2, previewBitmap.getWidth(),
                                previewBitmap.getHeight());

            } else if (operationType == 3) {
                // cropStep is not wrapped: four calls of type 2 leave it at 360, and type 0 then
                // rotates the frame settings by 360. The frame settings always turn opposite to
                // the image.
                cropStep -= 90;
                // Types 2 to 5 pivot about the bitmap's own centre and replace the photo through
                // applyTransform; an open skew view turns the opposite way or flips with it.
                flipMatrix.postRotate(-90.0F, blurBitmap2.getWidth() / 2.0F,
                                      blurBitmap2.getHeight() / 2.0F);
                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).rotate(90f);

            } else if (operationType == 2) {
                cropStep += 90;
                flipMatrix.postRotate(90.0F, blurBitmap2.getWidth() / 2.0F,
                                      blurBitmap2.getHeight() / 2.0F);
                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).rotate(-90f);

            } else if (operationType == 4) // flip horizontal
            {
                // Flips pivot on the center of blurBitmap2 in its own coordinates. Both flip
                // types call the same flip() on the frame settings.
                flipMatrix.postScale(-1.0F, 1.0F, blurBitmap2.getWidth() / 2.0F,
                                     blurBitmap2.getHeight() / 2.0F);
                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).flip();

            } else if (operationType == 5)// flip vertical
            {

                flipMatrix.postScale(1.0F, -1.0F, blurBitmap2.getWidth() / 2.0F,
                                     blurBitmap2.getHeight() / 2.0F);

                applyTransform(flipMatrix);

                if (FrameEditorActivity.getFrameSettings(FrameEditorActivity.this) != null)
                    FrameEditorActivity.getFrameSettings(FrameEditorActivity.this).flip();
            }

            FrameEditorActivity.this.applyMatrixToStickers(FrameEditorActivity.this
                                                           .getCombinedMatrix());

            postInvalidate();
        }

        /**
         * onScroll reports the previous position minus the current one, so the photo moves by the
         * negated distance.
         */
        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            public PanGestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                FrameEditorActivity.this.baseMatrix2.postTranslate(-distanceX, -distanceY);
                BlurEraserView.this.updateCropRect();
                BlurEraserView.this.invalidate();
                return true;
            }
        }

        /**
         * Pinch zoom. Each step's factor is clamped to 0.1..5 and applied to baseMatrix2 about the
         * frame area's centre, so it needs previewBitmap. When zoomRotate and multiTouch are both
         * set, it pivots on the last touch point without clamping instead.
         */
        public class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public ZoomGestureListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector scaleDetector) {

                float factorScale = scaleDetector.getScaleFactor();
                if (FrameEditorActivity.isZoomRotate(FrameEditorActivity.this)
                        && FrameEditorActivity.isMultiTouch(FrameEditorActivity.this)) {
                    BlurEraserView view = BlurEraserView.this;
                    FrameEditorActivity.this.baseMatrix2.postScale(factorScale, factorScale,
                                                                   view.touchX,
                                                                   BlurEraserView.this.touchY);

                }
                else {
                    if (scaleDetector.isInProgress()) {

                        float[] mCenterOfImage = getCenterOfMask();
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
                BlurEraserView.this.updateCropRect();
                BlurEraserView.this.invalidate();
                return true;
            }

        }
    }
}
