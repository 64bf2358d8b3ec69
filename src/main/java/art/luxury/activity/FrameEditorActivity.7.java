package art.luxury.activity;

import android.annotation.TargetApi;
import app.util.AppHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textsticker.DecorateView;

import e.m.a.o_2;
import app.adapter.BrushAdapter;
import app.core.editor.motion.CropFragment;
import app.sticker.model.BrushItem;
import app.main.overlay.sticker.EraserView;
import app.core.editor.view.FrameController;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.effects.ui.EffectEditorFragment;
import app.effects.ui.FilterFragment;
import app.effects.ui.FrameFragment;
import app.effects.ui.ImageLoader;
import app.effects.ui.ShareTask;
import app.session.SessionState;
import app.download.ConfirmDialog;
import app.download.IdentifierPrefs;
import app.core.util.ActivityUtils;
import app.util.DensityUtils;
import image.adjust.ImageElement;
import app.text.data.StickerData;
import common.ads.AdDisplayHelper;

import luxury.art.sticker.maker.whatsApp.R;

import java.io.File;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity
extends e.m.a.d_2
implements MaterialSelectListener
{
    public RecyclerView overlayListView;
    public ImageButton backButton;
    public FrameLayout overlayContainer;
    public LinearLayout brushModeLayout;
    public Bitmap originalBitmap;
    public FrameLayout blurLayer;
    public LinearLayout eraserModeLayout;
    public LinearLayout editOptionsLayout;
    public LinearLayout restoreModeLayout;
    public LinearLayout effectFooter;
    public ImageButton brushModeButton;
    public RelativeLayout rootLayout;
    public ImageButton eraserModeButton;
    public ImageButton drawButton;
    public Matrix baseMatrix3;
    public Matrix baseMatrix4;
    public Bundle intentExtras;
    public SeekBar opacitySeekBar;
    public LinearLayoutManager overlayLayoutManager;
    public EraserView activeStickerView;
    public StickerView stickerView;
    public CanvasView canvasView;
    public boolean isVisible;
    public boolean frameOpen;
    public FrameController frameController;
    public SeekBar blurSeekBar;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public FrameLayout watermarkViewContainer;
    public boolean isFirstRun;
    public ViewFlipper viewFlipper;
    public ShareTask shopFragment;
    public ImageView previewImage;
    public ImageLoader effectFragment;
    public FilterFragment bitmapEffect;
    public BrushAdapter overlayAdapter;
    public List<BrushItem> filterItems;
    public HorizontalScrollView footerScrollView;
    public int pendingButtonId;
    public WaterMarkView waterMarkView;
    public FrameFragment frameFragment;
    public EffectEditorFragment effectFragment2;
    public CropFragment blurEraser;
    public float scaleFactor;
    public int selectedPosition;
    public Bitmap blurBitmap;
    public Bitmap colorSplashBitmap;
    public int fromFrameType;
    public LinearLayout bottomLayout;
    public int frameIndex;
    public ImageElement imageElement;
    public SeekBar alphaSeekBar;
    public LinearLayout patternContainer;
    public SeekBar eraserHardnessSeekBar;
    public TextView shadowText;
    public Bitmap blurBitmap2;
    public String editorTag = "Editor";
    public int cellSize = 4;
    public int alternateStep = 5;
    public int colorMode = 3;
    public int bitmapSource = 2;
    public int canvasHeight = 0;
    public int selectedIndex = -1;
    public boolean frameSelected = false;
    public boolean isProcessing = false;
    public boolean hasChanges = false;
    public boolean autoPadding = true;
    public boolean isLocked = false;
    public boolean isSaving = false;

    /**
     * Scanning starts only after the connection is up; the scan callback closes the connection
     * this client opened.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public String mimeType;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File file, String mime) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mime;
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            MediaScannerConnection.scanFile(
                    FrameEditorActivity.this, new String[]{filePath},
                    new String[]{mimeType}, (path, uri) -> connection.disconnect());
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Every DecorateView added to the sticker container gets the current display matrix applied
     * when a touch ends; views added before this listener is set get nothing.
     */
    public class HierarchyChangeListener
    implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    @Override
                    public void onTouchUp(StickerData args) {
                        args.applyMatrix(FrameEditorActivity.this.getDisplayMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Creates and wires the effect fragment only on the first call; while effectFragment is set,
     * later calls do nothing, so refreshFullFragment handles the repeat case.
     */
    public void showFullFragment() {
        if (effectFragment == null) {
            // The tag "FULL_FRAGMENT" is also used when the new fragment is added below, so the
            // two must stay the same or a second instance gets created.
            ImageLoader fragment = (ImageLoader) g().a("FULL_FRAGMENT");
            effectFragment = fragment;
            if (fragment == null) {
                effectFragment = new ImageLoader();
                effectFragment.m(getIntent().getExtras());
                effectFragment.setBitmap(blurBitmap2);
                // If adding fails, the exception is dropped and the code still goes on to use the
                // new instance.
                try {
                    o_2 ft = g().a();
                    ft.a(R.id.pip_effect_fragment_container, effectFragment, "FULL_FRAGMENT");
                    ft.b();
                } catch (Exception e) {
                    // the fragment is simply not added
                }
            } else {
                // A reused instance gets the current image element too, not just the bitmap.
                fragment.setBitmap(blurBitmap2, imageElement);
            }
            try {
                o_2 ft = g().a();
                ft.c(effectFragment);
                ft.b();
            } catch (Exception e) {
                // the transaction is simply skipped
            }
            // The callback is attached to both new and reused instances.
            effectFragment.setCallback(new ImageLoader.Callback() {
                @Override
                public void onCancel() {
                    FrameEditorActivity.this.toggleEffectFragment(false);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }

                @Override
                public void onValueChanged(int value) {
                    FrameEditorActivity.setEffectValue(FrameEditorActivity.this, value);
                }

                @Override
                public void onApply(Bitmap bitmap, ImageElement element) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // The applied bitmap replaces originalBitmap, so later blur, color splash and
                    // motion start from it while bitmapSource is 0 or 2.
                    activity.originalBitmap = bitmap;
                    if (FrameEditorActivity.getFilterFragment(activity) != null) {
                        FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setActive(false);
                    }
                    FrameEditorActivity.this.canvasView.setImageElement(element);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                    o_2 ft = FrameEditorActivity.this.g().a();
                    ft.c(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
                    ft.b();
                }
            });
            // Posted to the UI thread so the container is raised above sibling views.
            runOnUiThread(() -> findViewById(R.id.pip_effect_fragment_container).bringToFront());
        }
    }

    /**
     * The three mode layouts always leave exactly one of the three buttons selected. The buttons
     * update even when there is no active view to take the mode.
     */
    public final void setupModeListeners() {
        backButton.setOnClickListener(v -> onBackPressed());
        brushModeLayout.setOnClickListener(v -> {
            if (activeStickerView  != null)
                activeStickerView.setMode(2);
            brushModeButton.setSelected(true);
            eraserModeButton.setSelected(false);
            drawButton.setSelected(false);
        });
        eraserModeLayout.setOnClickListener(v -> {
            if (activeStickerView  != null)
                activeStickerView.setMode(3);
            brushModeButton.setSelected(false);
            drawButton.setSelected(false);
            eraserModeButton.setSelected(true);
        });
        restoreModeLayout.setOnClickListener(v -> {
            brushModeButton.setSelected(false);
            drawButton.setSelected(true);
            eraserModeButton.setSelected(false);
            if (activeStickerView  != null)
                activeStickerView.setMode(4);
        });
    }

    /**
     * The container is raised before the fragment is added or reused, so the fragment shows on top
     * either way.
     */
    public final void showMotionFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        blurEraser = (CropFragment) g().a("motion_fragment");
        if (blurEraser == null) {
            blurEraser = CropFragment.newInstance();
            blurEraser.setCallback(blurEraserListener);

            // Same source rule as in applyBlurEffect: use originalBitmap only if it is present,
            // not recycled and bitmapSource is 0 or 2; otherwise use blurBitmap2.
            if (originalBitmap != null && !originalBitmap.isRecycled() &&
                    (bitmapSource == 0 || bitmapSource == 2)) {
                blurEraser.setBitmap(originalBitmap);
            } else {
                blurEraser.setBitmap(blurBitmap2);
            }
            blurEraser.m(getIntent().getExtras());
            o_2 ft = g().a();
            ft.a(R.id.motion_fragment_container, blurEraser, "motion_fragment");
            ft.b();

        } else {
            // A reused fragment gets the listener and bitmap again, but not the intent extras.
            blurEraser.setCallback(blurEraserListener);

            if (originalBitmap != null && !originalBitmap.isRecycled() &&
                    (bitmapSource == 0 || bitmapSource == 2)) {
                blurEraser.setBitmap(originalBitmap);
            } else {
                blurEraser.setBitmap(blurBitmap2);
            }
        }
    }

    public final void setupSeekBarListeners() {
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this) != null) {
                    EraserView eraserView = FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // The top of the size range is a fifth of the content width with integer
                    // division; a width of 1003 px gives 200.
                    eraserView.setSizeEraser((int) activity.interpolate(progress, 0f,
                            FrameEditorActivity.getStickerView(activity).contentView.getWidth() / 5));

                    // The label and the stored value use the raw progress, not the scaled eraser
                    // size.
                    FrameEditorActivity.getBlurValueText(FrameEditorActivity.this).setText(progress + "");

                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setSize(progress);

                    // Saved under "sizeEraserSticker", so the value must be read back under the
                    // same key.
                    AppHelper.saveIntPreference(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The brush preview starts from the view's current hardness and size, not the seek
                // bar position.
                if (FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the preview even when no eraser view exists.
                FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });

        eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getFocalZoomValueText(FrameEditorActivity.this).setText(progress + "");

                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setHardness(progress);

                    // Saved under "hardnessEraser".
                    AppHelper.saveIntPreference(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.getUndoRedoManager(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getBrushSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });

        // Opacity and blur share one listener, which must tell the two bars apart by the SeekBar
        // it is given.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    public void showShopFragment() {
        // The shop fragment is created at most once; the tag "ShopFragmentTab" is used for both
        // the lookup and the add.
        if (this.shopFragment == null) {
            this.shopFragment = (ShareTask) g().a("ShopFragmentTab");
            if (this.shopFragment == null) {
                this.shopFragment = ShareTask.newInstance(getIntent().getExtras(), false);
                o_2 ft = g().a();
                ft.a(R.id.fml_sticker_shop_container, this.shopFragment, "ShopFragmentTab");
                ft.b();
            }
        }
    }

    public final void applyBlurEffect() {
        // The panel switch comes first; pendingButtonId is cleared only after the fragment is
        // requested.
        showPanel(10);
        Bitmap bitmap;
        // originalBitmap is used only when it is present, not recycled and bitmapSource is 0 or 2.
        // With the default bitmapSource of 2, it wins whenever it is usable.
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

    public void showDiscardDialog() {
        // Exit and finish run only from the AdDisplayHelper callback after the user confirms, so
        // the activity stays open until that callback fires.
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, (dialogInterface, i) ->
                        AdDisplayHelper.runWithAd(this, () -> {
                    ActivityUtils.onExit(this);
                    finish();
                }));
    }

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

    public final void resetSelection() {
        removeStickerViews();
        reloadBlurPreview(false);
        frameSelected = false;
        // pendingButtonId is cleared only when the panel actually changes; if panel 10 is already
        // shown, it is kept.
        if (viewFlipper.getDisplayedChild() != 10) {
            showPanel(10);
            pendingButtonId = -1;
        }
        // Deselects the sticker only while the edit options are visible.
        if (editOptionsLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    /**
     * intentExtras must be set before this runs. When "shop" is true, "typeItem" must be present,
     * because equals is called on it.
     */
    public final void handleIntentExtras() {
        int framePicker = 0;
        if (intentExtras.getBoolean("shop", false)) {
            String typeItem = intentExtras.getString("typeItem");
            if (typeItem.equals("background")) {
                framePicker  = 0;
                // Even with a zero delay, the selection runs after this method returns.
                new Handler().postDelayed(() -> {
                    selectFrameByName(intentExtras.getString("package"));
                    selectFrameAt(0);
                }, 0);
            } else if (typeItem.equals("frame")) {
                this.frameFragment = (FrameFragment) g().a("frameImageFragment");
                // The frame fragment is shown only if the lookup finds none or its check fails.
                // After 100 ms it is fetched again and selected only if the check passes.
                if ((this.frameFragment == null) || (!this.frameFragment.Z())) {
                    showFrameFragment();
                }
                new Handler().postDelayed(() -> {
                    String str = this.intentExtras.getString("package");

                    this.frameFragment = ((FrameFragment) this.g().a("frameImageFragment"));
                    if ((this.frameFragment != null) && (this.frameFragment.Z())) {
                        this.frameFragment.selectPackage(str);
                        this.frameFragment.selectItem(0);
                    }
                }, 100L);
                // Set only for frames, so a frame opened from the shop stops showStickerTool below
                // even when isSaving is true.
                framePicker = 1;
            } else if (typeItem.equals("sticker")) {
                isLocked = true;

                new Handler().postDelayed(() -> applyStickerFromPath(intentExtras.getString("package")), 50);
            }
        }
        // Runs 100 ms later, so it can override the panel chosen by the branches below.
        if (fromFrameType == -3) {
            new Handler().postDelayed(() -> {
                showPanel(1);
                pendingButtonId = R.id.button_pip;
            }, 100);
        }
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
        // Stored whether or not an earlier open flag wins the chain below.
        this.isFirstRun = intentExtras.getBoolean("openOverlay", false);

        String selectedSticker = intentExtras.getString("selectedSticker", null);
        // Only the first true flag in this chain acts, in this order: motion, PIP, glitch, splash,
        // brush, crop, blur, frame, overlay, selected sticker, selected frame.
        if (showMotion) {
            resetTool();
        } else if (showIPF) {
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
        }  else if (frameOpen) {
            if (!isLocked) {
                showPanel(0);
                scrollToOverlay(0);
                showFrameOverlayTool();
            }
        } else if (isFirstRun) {
            showOverlayFragment();
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // The default overlay is applied only if the adapter exists and the position lies
            // within SessionState.items. A missing or negative position does nothing beyond the
            // panel switch.
            if (selectedSticker.equals("_default_overlay")) {
                if (overlayAdapter != null) {
                    showPanel(8);
                    int selectedStickerPos = intentExtras.getInt("selectedStickerPos", -1);
                    if (selectedStickerPos >= 0) {
                        if (SessionState.items != null && SessionState.items.size() > selectedStickerPos) {
                            BrushItem packF = SessionState.items.get(selectedStickerPos);
                            bitmapEffect.setAdjustment(true, packF.adjustment);
                            bitmapEffect.startProcessing();
                            overlayAdapter.setSelectedPosition(selectedStickerPos);
                            if (overlayLayoutManager != null)
                                overlayLayoutManager.h(selectedStickerPos);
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

            // Only types 0, 2 and -2 have an effect; any other value leaves the panel unchanged.
            if (selectedFrameType == 0) {
                // The scroll target defaults to 0 when "selectedFrameRes" is missing.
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

        // The hide flags are applied after the open flags, so "hideGlitch" hides the glitch button
        // even if "openGlitch" just made it visible.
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

        if (autoPadding) {
            layoutPanels(0, 0, 0, 0);
        }

        // At 500 ms the footer scrolls by the measured width of child 0 or child 1, depending on
        // isVisible. At 1500 ms, fullScroll with 17 (View.FOCUS_LEFT) returns it to the start.
        if (IdentifierPrefs.shouldScrollFooter(this)) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            this.footerScrollView.postDelayed(() -> {
                this.footerScrollView.scrollTo(linearLayout.getChildAt(isVisible ? 0 : 1).getMeasuredWidth(), 0);
            }, 500);
            this.footerScrollView.postDelayed(() -> {
                this.footerScrollView.fullScroll(17);
            }, 1500L);
        }
    }

    public final void setupContainers() {
        // The hierarchy listener is set before any sticker is added, so every DecorateView placed
        // here gets the matrix hook.
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());

        watermarkViewContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        // Raised after the sticker container, so the watermark stays above it.
        watermarkViewContainer.bringToFront();
    }

    /**
     * Needs effectFragment already set by showFullFragment; otherwise this throws.
     */
    public void refreshFullFragment() {
        effectFragment.setBitmap(blurBitmap2, imageElement);
        toggleEffectFragment(true);
    }
}
