package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import ads.lib.core.banner.manager.AdManager;
import app.adapter.FrameListAdapter;
import editor.core.widget.text.TextStickerController;
import app.main.overlay.callback.EditCallbacks;
import app.sticker.border.BorderFragment;
import app.brush.ui.BrushFragment;
import base.app.editor.crop.CropFragment;
import base.app.editor.eraser.BlurEraserFragment;
import base.app.editor.glitch.GlitchFragment;
import app.overlay.editor.OverlayFragment;
import app.sticker.model.BrushItem;
import app.main.overlay.sticker.EraserView;
import base.app.editor.sticker.FrameAdapter;
import photo.editor.feature.sticker.FrameSettings;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.effects.ui.EffectEditorFragment;
import app.effects.ui.FilterFragment;
import app.effects.ui.FrameFragment;
import app.effects.ui.ImageLoader;
import app.effects.ui.PipFragment;
import app.effects.ui.PlaceholderFragment;
import base.app.fragment.StickerFragment;
import base.app.permission.PermissionHelper;
import luxury.art.sticker.maker.whatsApp.R;
import lib.common.async.task.base.BackgroundTask;
import app.text.data.StickerData;
import lib.core.kit.module.media.image.picker.ImagePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for frames, stickers and effects. It routes activity results by request code and
 * sends the back key to whichever mode or panel is open. It also frees its bitmaps when destroyed.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends e.m.a.d_2 implements MaterialSelectListener {
    public Animation slideInAnimation;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;
    public FrameAdapter frameAdapter;
    public e.m.a.d_2 hostActivity = this;
    public ImageView previewImage;
    public EraserView activeStickerView;
    public Matrix baseMatrix3;
    public PlaceholderFragment blendHelper;
    public BorderFragment borderFragment;
    public CropFragment cropFragment;
    public LinearLayout editOptionsLayout;
    public HorizontalScrollView footerScrollView;
    public LinearLayout effectFooter;
    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public FilterFragment bitmapEffect;
    public FrameLayout watermarkViewContainer;
    public FrameListAdapter overlayManager;
    public OverlayFragment frameEffectProcessor;
    public PipFragment backgroundController;
    public EditCallbacks blurFragment;
    public boolean blurModeActive = false;
    public ImageLoader effectFragment2;
    public RecyclerView frameListView;
    public ImagePicker imagePicker;
    public Bitmap originalBitmap;
    public StickerView stickerView;
    public Matrix baseMatrix4;
    public BackgroundTask asyncTask;
    public int imageSource;
    public BrushFragment brushFragment;
    public FrameFragment frameFragment;
    public boolean isBlurMode = false;
    public boolean isEraserMode = false;
    public List<BrushItem> filterItems = new ArrayList<>();
    public StickerView pendingSticker;
    public SeekBar motionBlurDistanceSeekBar;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public GlitchFragment glitchFragment;
    public LinearLayout patternContainer;
    public Matrix baseMatrix2;
    public FrameSettings editingSticker;
    public boolean frameSelected = false;
    public Matrix cropMatrix = new Matrix();
    public ViewFlipper viewFlipper;
    public FrameLayout stickerContainer;
    public int selectedIndex = -1;
    public Bitmap maskBitmap;
    public Matrix baseMatrix = new Matrix();
    public boolean autoPadding = true;
    public BlurEraserView blurEraserView;
    public int canvasHeight = 0;
    public int selectedIndex2 = -1;
    public AdManager bannerAd;
    public int pendingButtonId;
    public int alternateStep = 5;
    public TextStickerController editorConfig;
    public boolean framePanelOpen = false;
    public boolean isStickerEditing = false;
    public BlurEraserFragment blurEraser;
    public Bitmap blurBitmap2;
    public List<BrushItem> frameItems;
    public int canvasWidth = 0;
    public EffectEditorFragment effectFragment;
    public StickerFragment stickerFragment;
    public int containerId = R.id.pip_text_view_fragment_container;
    public int colorMode = 3;
    public Bitmap previewBitmap;
    public Bitmap drawBitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is RESULT_OK. Every branch below acts only on a successful result, except a cancelled
        // code 1, which is ignored.
        if (requestCode == 2311 && resultCode == -1) {
            if (data != null) {
                String stickerName = data.getStringExtra("is_use_sticker");
                if (data.getBooleanExtra("is_download_completed", false)) {
                    if (this.stickerFragment != null) {
                        // The group index is looked up before the groups are reloaded, and that
                        // index is selected again afterwards.
                        int groupIndex = this.stickerFragment.findGroupIndex(stickerName);
                        this.stickerFragment.reloadGroups();
                        this.stickerFragment.selectGroup(groupIndex);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (this.stickerFragment != null) {
                        this.stickerFragment.addSticker(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == -1) {
            int orientation = this.readUriOrientation(data.getData());

            // This is the first step of a two-step pick. The picked image goes to CutActivity with
            // request code 10, and the branch for code 10 reads what it produced.
            final ImagePicker picker = new ImagePicker(this);
            picker.setCallback(new ImagePicker.Callback() {
                @Override
                public void onPicked() {
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", picker.path);
                    cutIntent.putExtra("orientationImage", orientation);
                    cutIntent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onFinished() {
                    getToolsManager(FrameEditorActivity.this).hide();
                }

                @Override
                public void onStarted() {
                    getToolsManager(FrameEditorActivity.this).show();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == 10 && resultCode == -1) {
            try {
                // Reads the file that the cut step left in app-private storage. If the file is
                // missing, nothing is added.
                FileInputStream stream = this.openFileInput("tmp191119");
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                this.addFrameSticker(bitmap, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == -1) {
            if (this.imagePicker != null) {
                this.imagePicker.handleResult(data, 1);
            }
        } else if (requestCode != 1 || resultCode != 0) {
            if (requestCode == 216 && resultCode == -1) {
                Bitmap bitmap = this.decodeIntentBitmap(data);
                // Steps run in this order: store the bitmap, reset the pending sticker's scale,
                // clear the overlay selection (-1 means none), and reset the eraser view. Only
                // then is transparent mode switched on and the watermark added.
                storeBitmaps(bitmap);

                if (this.pendingSticker != null) {
                    this.resetStickerScale(this.pendingSticker);
                }

                if (this.overlayManager != null) {
                    this.overlayManager.setSelectedPosition(-1);
                }

                if (blurEraserView != null) {
                    blurEraserView.resetView();
                    blurEraserView.invalidate();
                }

                setTransparentMode(true);
                this.addWatermark(bitmap);
            } else if (requestCode == 2312 && resultCode == -1) {
                if (data != null) {
                    // The field is replaced by this lookup, and nothing happens unless the lookup
                    // is non-null and Z() holds.
                    frameFragment = (FrameFragment) g().a("frameImageFragment");
                    if (frameFragment != null && frameFragment.Z()) {

                        // Frames are reloaded before the selection, so a frame downloaded just now
                        // is in the list when it is chosen by path.
                        if (data.getBooleanExtra("is_download_completed", false)) {
                            frameFragment.reloadFrames();
                        }

                        String stickerPath = data.getStringExtra("is_use_sticker");
                        if (stickerPath != null && !stickerPath.equals("")) {
                            frameFragment.selectFrame(stickerPath);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == -1) {
                if (data != null) {
                    if (data.getBooleanExtra("is_download_completed", false)) {
                        // The item list is rebuilt only when a download has finished. Otherwise
                        // the current list stays.
                        this.filterItems = this.loadBackgroundItems();
                    }

                    // Get Selections
                    String frameName = data.getStringExtra("is_use_sticker");
                    if (frameName != null && !frameName.equals("")) {
                        // Select frame
                        selectFrameByName(frameName);
                    }


                }
            } else if (requestCode == 8181 && resultCode == -1) {
                if (this.frameEffectProcessor != null) {
                    this.frameEffectProcessor.setBackgroundBitmap(decodeIntentBitmap(data));
                }
            } else if (requestCode == 8228 && resultCode == -1) {
                if (this.frameEffectProcessor != null) {
                    this.frameEffectProcessor.setMaskBitmap(decodeIntentBitmap(data), null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With autoPadding off, each back press closes one sub-mode and returns, checked in this
        // order. isStickerEditing is cleared first, even when no sub-mode is open and the press
        // falls through.
        if (!autoPadding) {
            isStickerEditing = false;
            if (framePanelOpen) {
                if (this.editingSticker != null) {
                    this.finishEditingSticker(false);
                }

                return;
            } else if (isEraserMode) {
                isEraserMode = false;
                if (this.activeStickerView != null) {
                    this.finishActiveSticker(false);
                }

                return;
            } else if (blurModeActive) {
                this.blurModeActive = false;
                this.showFramePanel();
                return;
            } else if (isBlurMode) {
                isBlurMode = false;
                this.hideAlphaPanel();
                return;
            } else if (frameSelected) {
                frameSelected = false;
                showStickerPanel();
                return;
            }

        }

        // Any touch in progress on the eraser view is cancelled first. Then the innermost open
        // mode is closed, and edit mode is left only when none is open.
        if (isStickerEditing) {
            blurEraserView.cancelTouch();
            if (this.isEraserMode) {
                this.isEraserMode = false;
                this.finishActiveSticker(false);
            } else if (this.framePanelOpen) {
                this.finishEditingSticker(false);
            } else if (this.blurModeActive) {
                this.blurModeActive = false;
                this.showFramePanel();
            } else if (this.isBlurMode) {
                this.isBlurMode = false;
                this.hideAlphaPanel();
            } else if (this.frameSelected) {
                this.frameSelected = false;
                this.showStickerPanel();
            } else {
                exitStickerEditMode();
            }
        } else {
            // Created on demand so the checks further down find an instance.
            if (this.frameAdapter == null) {
                this.frameAdapter = new FrameAdapter();
            }

            if (this.editorConfig == null) {
                this.editorConfig = new TextStickerController();
            }
            // The first fragment in this chain for which Z() holds takes the back press, so the
            // order sets priority when several qualify.
            if (this.cropFragment != null && this.cropFragment.Z()) {
                this.cropFragment.onBackPressed();
            } else if (this.blurEraser != null && this.blurEraser.Z()) {
                this.blurEraser.onBackPressed();
            } else if (this.backgroundController != null && this.backgroundController.Z()) {
                this.backgroundController.onBackPressed();
            } else if (this.glitchFragment != null && this.glitchFragment.Z()) {
                this.glitchFragment.onBackPressed();
            } else if (this.frameFragment != null && this.frameFragment.Z()) {
                this.frameFragment.onBackPressed();
            } else if (this.blurFragment != null && this.blurFragment.Z()) {
                this.blurFragment.onBackPressed();
            } else if (this.editorConfig != null && this.editorConfig.handleBackPressed(hostActivity)) {
                return;
            } else if (this.effectFragment2 != null && this.effectFragment2.Z()) {
                this.effectFragment2.onBackPressed();
            } else if (this.borderFragment != null && this.borderFragment.Z()) {
                this.borderFragment.onBackPressed();
            } else if (this.brushFragment != null && this.brushFragment.Z()) {
                this.brushFragment.onBackPressed();
            } else if (this.blendHelper != null && this.blendHelper.Z()) {
                this.blendHelper.onBackPressed();
                throw null;
            } else if (this.frameEffectProcessor != null && this.frameEffectProcessor.Z()) {
                this.frameEffectProcessor.onBackPressed();
            } else if (this.effectFragment != null && this.effectFragment.Z()) {


                // An open sub-panel is closed first. The effect fragment itself is toggled off
                // only when no sub-panel is open.
                if (!this.effectFragment.hasOpenSubPanel()) {
                    this.toggleEffectFragment(false);
                } else if (this.effectFragment != null && this.effectFragment.Z()) {
                    this.effectFragment.closeSubPanel();
                }
            } else if (viewFlipper.getDisplayedChild() != 10) {
                showPanel(10);
                this.pendingButtonId = -1;
            } else {
                // On child 10 the handlers are tried in order. An active sticker selection is
                // cleared, together with the edit options, before the discard dialog is shown. So
                // one press deselects and the next asks to discard.
                if (this.editorConfig != null && this.editorConfig.handleFinalBackPressed(hostActivity)) {
                    return;
                }
                if (this.frameAdapter != null && this.frameAdapter.handleBackPressed()) {
                    return;
                }
                if (this.editorConfig != null) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these two calls stay
        // ahead of setContentView and super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // Later steps read views and fields set by earlier ones, so this order matters. The saved
        // bundle and the intent extras are applied last, once every container exists.
        initViews();
        bindEditorViews();
        readIntentExtras();
        bindBlurControls();
        setupViews();
        loadEditorImage();
        initCanvasAndAnimations();
        initStickerEffect();
        setupContainers();
        setupOverlays();
        setupFrameOverlays();
        setupWatermarkViews();
        clearFrameState();
        this.initFromBundle(savedInstanceState);
        this.handleIntentExtras();
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled and its reference dropped before super.onDestroy.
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

    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            // Each case dispatches on the view id. The eraser undo and redo cases need
            // activeStickerView to be set.
            case R.id.apply_skew:
                this.finishEditingSticker(true);
                break;
            case R.id.btn_blur_sticker_done:
                this.showStickerPanel();
                break;
            case R.id.btn_eraser_redo:
                this.activeStickerView.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                this.finishActiveSticker(true);
                break;
            case R.id.btn_eraser_undo:
                this.activeStickerView.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.editOptionsLayout.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_frame_hair_color:
                this.showSizePanel();
                break;
            case R.id.btn_frame_hair_color_back:
                this.showFramePanel();
                break;
            case R.id.btn_frame_hair_color_none:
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
                // The seek bars start from the sticker's current values, so opening a panel does
                // not change the sticker.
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
                this.editingSticker.resetSkew();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.editorConfig == null) {
            this.editorConfig = new TextStickerController();
        }

        if (this.frameAdapter == null) {
            this.frameAdapter = new FrameAdapter();
        }

        // The containers are looked up again if they are null, and brought to the front so
        // stickers and the watermark draw above the other children. restoreState gets this
        // container, so it is set up first.
        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
        }
        if (this.watermarkViewContainer == null) {
            this.watermarkViewContainer = findViewById(R.id.watermark_view_container);
            this.watermarkViewContainer.bringToFront();
        }

        if (this.editorConfig != null) {
            this.editorConfig.restoreState(this.hostActivity, savedInstanceState, this.stickerContainer, this.containerId, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state is written into outState before super is called.
        if (this.editorConfig != null) {
            this.editorConfig.saveState(outState, this.stickerContainer, null);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Any running background task is cancelled when the activity stops.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Created only once. Later calls keep the existing fragment and its callback.
     */
    public final void initStickerEffect() {
        if (this.bitmapEffect == null) {
            this.bitmapEffect = FilterFragment.newInstance();
            this.bitmapEffect.setSourceBitmap(this.blurBitmap2);
            this.bitmapEffect.setEditorMode(true);
            this.bitmapEffect.setHost(this);
            this.bitmapEffect.setBitmapCallback(new FilterFragment.OnBitmapListener() {
                // Both callbacks replace originalBitmap and request a redraw. postInvalidate may
                // be called from any thread.
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    FrameEditorActivity.this.blurEraserView.postInvalidate();
                }

                @Override
                public void onBitmapUpdated(Bitmap bitmap) {
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    FrameEditorActivity.this.blurEraserView.postInvalidate();
                }
            });
        }

    }

    /**
     * Scans one file into the media store. The connection opens in the constructor, and scanning
     * starts only once it reports connected.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        public MediaScanClient(Context context, File file, String type) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = type;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The static scanFile runs its own scan. The lambda closes this client's connection
            // once that scan reports back.
            MediaScannerConnection.scanFile(FrameEditorActivity.this, new String[]{filePath},
                    new String[]{mimeType}, (path, uri) -> MediaScanClient.this.connection.disconnect());
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }


    /**
     * Builds the eraser's result bitmap off the UI thread, with the progress indicator shown from
     * start to finish.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... unused) {
            // Runs on a worker thread, so it only reads the eraser view and touches no other
            // views.
            return FrameEditorActivity.this.blurEraserView.createResultBitmap();
        }

        @Override
        public void onPostExecute(Bitmap Bitmap) {
            // Runs on the UI thread, in this order: hide progress, remove all stickers, update
            // only if the view stack is non-empty, clear the second sticker view, and last hand
            // the result to the eraser view.
            super.onPostExecute(Bitmap);
            FrameEditorActivity.getToolsManager(FrameEditorActivity.this).hide();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getViewStack(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.triggerUpdate(FrameEditorActivity.this);
            }

            FrameEditorActivity.setSecondStickerView(FrameEditorActivity.this, null);
            FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(Bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getToolsManager(FrameEditorActivity.this).show();
        }
    }

    public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only DecorateView children get the listener. On each touch-up the view's transform
            // is mapped through the combined matrix as it is at that moment.
            if (child instanceof DecorateView) {
                DecorateView decorateView = (DecorateView) child;
                decorateView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                    @Override
                    public void onTouchUp(StickerData args) {
                        args.applyMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

    }
}
