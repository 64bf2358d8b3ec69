package art.luxury.activity;

import android.annotation.TargetApi;
import app.util.AppHelper;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textsticker.DecorateView;

import app.adapter.ColorController;
import app.sticker.model.BrushItem;
import app.main.overlay.sticker.EraserView;
import photo.editor.feature.sticker.FrameSettings;
import app.sticker.model.MaterialSelectListener;
import app.editor.sticker.StickerPanel;
import app.main.overlay.sticker.StickerView;
import app.effects.ui.PipFragment;
import app.effects.ui.ImageLoader;
import app.text.data.StickerData;
import app.text.data.StickerMatrix;
import app.util.BitmapUtils;
import app.utils.ColorPalette;
import app.utils.SessionHelper;
import base.app.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements MaterialSelectListener {
    public static final int[] RESOURCE_IDS;
    public Bitmap originalBitmap;
    public FrameLayout blurLayer;
    public LinearLayout editOptionsLayout;
    public LinearLayout effectFooter;
    public ImageButton brushModeButton;
    public RelativeLayout bottomBar;
    public ImageButton eraserModeButton;
    public Matrix baseMatrix2;
    public LinearLayout alphaPanel;
    public ImageButton drawButton;
    public LinearLayout effectPanel;
    public int imageOrientation;
    public Matrix savedMatrix;
    public ColorController colorAdapter;
    public Bundle intentExtras;
    public SeekBar alphaSeekBar;
    public EraserView activeStickerView;
    public StickerView stickerView;
    public PipView blurEraserView;
    public Animation enterAnimation;
    public LinearLayout blurLayout;
    public Animation exitAnimation;
    public boolean isEditing;
    public Animation panelEnterAnimation;
    public Animation panelExitAnimation;
    public boolean frameOverlayDisabled;
    public StickerPanel stickerPanel;
    public SeekBar blurSeekBar;
    public View addBackgroundButton;
    public Button[] menuButtons;
    public FrameLayout stickerContainer;
    public FrameLayout editorContainer;
    public Bitmap drawBitmap;
    public PipFragment pipFragment;
    public k.a.a.a.a.a bannerAd;
    public float displayScale;
    public ViewFlipper viewFlipper;
    public String[] frameFolders;
    public ImageView backFrameButton;
    public ImageView frameBackButton;
    public StickerView pendingSticker;
    public FrameSettings blurTransform;
    public k.a.a.a.a.a colorFilterImage;
    public HorizontalScrollView toolbarScrollView;
    public WaterMarkView waterMarkView;
    public String currentFrameName;
    public boolean hasChanges;
    public int fromFrameType;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public Bitmap previewBitmap;
    public Bitmap maskBitmap;
    public Bitmap blurBitmap2;
    public Context appContext = this;
    public int editMode = 2;
    public Matrix baseMatrix = new Matrix();
    public Matrix cropMatrix = new Matrix();
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * -1 means no preview is selected, and setPreviewBitmaps sets it back to -1 when cleared.
     */
    public int selectedIndex = -1;
    public int textFragmentContainerId = luxury.art.sticker.maker.whatsApp.R.id.pip_text_view_fragment_container;
    public int selectedFrameIndex = -1;
    public boolean isEnabled = true;
    public List<String> assetNames = new ArrayList<>();
    public boolean isBlurred = false;
    public boolean isEraserMode = false;
    public boolean framePanelOpen = false;
    public boolean blurModeActive = false;
    public boolean isBlurMode = false;
    public boolean autoPadding = true;
    public List<BrushItem> frameItems = new ArrayList<>();
    public List<BrushItem> currentFrames = new ArrayList<>();
    public boolean isDirty = false;
    public boolean pendingTempImage = false;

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

    public final void showToolbars() {
        // Both calls target translationY, and the 200 ms one ends at 0, so the toolbar finishes in
        // place.
        toolbarScrollView.animate().translationY(toolbarScrollView.getHeight()).setDuration(0).start();
        toolbarScrollView.animate().translationY(0.0f).setDuration(200).start();
        viewFlipper.animate().translationY(0f).setDuration(200).start();
    }

    public final void showBlurPanel() {
        isBlurMode = true;
        editOptionsLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(BitmapUtils.blurToProgress(stickerView.getBlurSticker()));
    }

    public final void showSizePanel() {
        framePanelOpen = true;
        editOptionsLayout.setVisibility(View.GONE);
        effectPanel.setVisibility(View.VISIBLE);
    }

    public final void hideWaterMark() {
        if (!hasChanges || waterMarkView == null) {
            return;
        }
        // setHidden(false) makes the watermark visible again.
        waterMarkView.setHidden(false);
    }

    public final void startEraser() {
        isEraserMode = true;
        // Any earlier eraser reference is dropped before the new one is created. The new eraser
        // starts with the sticker's current alpha.
        activeStickerView = null;
        EraserView eraserView = new EraserView(this, stickerView);
        activeStickerView = eraserView;
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        activeStickerView.setUndoRedoStageChangeListener(eraserHistoryListener);
        activeStickerView.setPipMatrix(baseMatrix2);
        activeStickerView.setPipView(blurEraserView);
        // This runs 50 ms later from the view's queue. View.postDelayed holds it until the view is
        // attached, which happens at blurLayer.addView below.
        activeStickerView.postDelayed(() -> {
            brushModeButton.setSelected(true);
            drawButton.setSelected(false);
            eraserModeButton.setSelected(false);
            int eraserSize = AppHelper.getIntPreference(this, "sizeEraserSticker", 50);
            int eraserHardness = AppHelper.getIntPreference(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(eraserSize);
            eraserHardnessSeekBar.setProgress(eraserHardness);
            // Eraser size is a percentage of one fifth of the sticker width. For example, width
            // 1000 with progress 50 gives 0 + (200 - 0) * 50 / 100 = 100 px.
            activeStickerView.setSizeEraser((int) interpolate(eraserSize, 0.0f, stickerView.stickerBitmap.getWidth() / 5));
            activeStickerView.setHardnessEraser(eraserHardness);
        }, 50);
        blurLayer.addView(activeStickerView);
        updateStickers();
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.bringToFront();
        editOptionsLayout.setVisibility(View.INVISIBLE);
        // autoPadding is false only after loadInitialImage opened an internal-file image in
        // editing mode. Only then is the watermark hidden while erasing.
        if (!autoPadding) {
            showWaterMark();
        }
    }

    public final void deselectAllStickers() {
        // A null or empty container leaves nothing to deselect.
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

    public final void startFrameSticker() {
        isBlurred = true;
        blurTransform = new FrameSettings(this, stickerView, stickerView.getSavedStickerBitmap());
        // Alpha 0 hides the sticker itself, so only the FrameSettings overlay built from the saved
        // bitmap is seen.
        stickerView.setBitmapAlpha(0);
        blurLayer.addView(blurTransform);
        effectFooter.setVisibility(View.VISIBLE);
        editOptionsLayout.setVisibility(View.INVISIBLE);
    }

    public final void showAlphaPanel() {
        blurModeActive = true;
        editOptionsLayout.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        alphaSeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * assetNames is filled in step with the returned items, so assetNames.get(i) names the group
     * of items.get(i). Bundled groups get type 3, and groups under files/bg get type 0.
     */
    public final List<BrushItem> loadBackgroundItems() {
        backFrameButton.setVisibility(View.GONE);
        assetNames.clear();
        List<BrushItem> items = new ArrayList<>();
        try {
            String[] bgFolders = getAssets().list("cut");
            if (bgFolders != null && bgFolders.length > 0) {
                for (int i = 0; i < bgFolders.length; ++i) {
                    // Only non-image entries of "cut" count as groups. Loose image files there are
                    // matched to groups by findCutoutPath.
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
        File pathFile = new File("/data/data/luxury.art.sticker.maker.whatsApp/files/bg/");
        // list returns null when the directory does not exist, so no items are added then.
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

    public final void loadInitialImage() {
        isEditing = isEditingEnabled();
        Bundle bundle = intentExtras;
        int visibility = View.VISIBLE;
        // When "shop" is true, the "typeItem" extra must be present, because equals is called on
        // it directly.
        boolean blankBackground = bundle.getBoolean("shop", false) && intentExtras.getString("typeItem").equals("background");
        int fromFrameType = this.fromFrameType;
        // Types -3 and -6 take the image from an internal file instead of selectedImagePath.
        if (fromFrameType != -3 && fromFrameType != -6) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // If the path cannot be decoded, decodeFile returns null and getWidth throws. The
                // catch below then leaves blurBitmap2 unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(currentFrameName, options);
                // Images narrower than 500 px are scaled up, and wider than 1500 px are scaled
                // down. The result is then rotated by the orientation from the intent.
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
                // A fresh ARGB_8888 bitmap is fully transparent, so the shop background case
                // starts from an empty 500×500 canvas.
                setBackgroundBitmap(blankBackground ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) : loadDefaultCutout());
                autoPadding = false;
                pipButton = findViewById(luxury.art.sticker.maker.whatsApp.R.id.button_pip);
            } else {
                pipButton = findViewById(luxury.art.sticker.maker.whatsApp.R.id.button_pip);
                visibility = View.GONE;
            }
            pipButton.setVisibility(visibility);
            frameOverlayDisabled = true;
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                // Type -6 only stores the decoded image and flags it pending. The other
                // internal-file type adds it as a frame sticker right away.
                if (this.fromFrameType == -6) {
                    blurBitmap2 = bitmap;
                    pendingTempImage = true;
                } else {
                    // Handler.post defers this until after the current message, so the sticker is
                    // added only after initEditor has run.
                    new Handler().post(() -> addFrameSticker(bitmap, true));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Runs on every path, including when decoding failed.
        initEditor();
    }

    /**
     * The result always equals baseMatrix2, because cropMatrix is reset to identity just before
     * the concat. The returned object is the shared baseMatrix field, so the next call overwrites
     * it. A null baseMatrix2 makes Matrix.set produce identity.
     */
    public Matrix getCombinedMatrix() {
        this.baseMatrix.reset();
        this.cropMatrix.reset();
        this.baseMatrix.set(this.baseMatrix2);
        this.baseMatrix.postConcat(this.cropMatrix);
        return this.baseMatrix;
    }

    public final Bitmap loadDefaultCutout() {
        try {
            String[] tmp = getAssets().list("cut");
            // Uses the first entry of "cut" and the first file inside it. Returns null if the
            // assets cannot be listed or opened.
            String[] tmp2 = getAssets().list("cut/" + tmp[0]);
            return BitmapFactory.decodeStream(getAssets().open("cut/" + tmp[0] + "/" + tmp2[0]));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final List<BrushItem> loadFrameItems() {
        frameBackButton.setVisibility(View.GONE);
        List<BrushItem> items = new ArrayList<>();
        try {
            frameFolders = getAssets().list("frames");
            if (frameFolders != null && frameFolders.length > 0) {
                for (int i = 0; i < frameFolders.length; ++i) {
                    try {
                        String[] inFolder = getAssets().list("frames/" + frameFolders[i]);
                        // An empty frame folder throws at inFolder[0]. The outer catch then ends
                        // the loop, returning only the items gathered so far.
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

    public final void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        fromFrameType = intentExtras.getInt("fromFrame", 0);
        currentFrameName = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        frameOverlayDisabled = intentExtras.getBoolean("hideFrame", false);
        // Reset to true on every read of the extras. loadInitialImage may set it to false
        // afterwards.
        autoPadding = true;
    }

    public final boolean hasStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    public final void updateStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).update();
            }
        }
    }

    /**
     * hasChanges records whether the watermark was visible before it is hidden. hideWaterMark uses
     * that flag to restore it only in that case.
     */
    public final void showWaterMark() {
        if (waterMarkView == null) {
            return;
        }
        hasChanges = !waterMarkView.isHidden();
        if (hasChanges) {
            waterMarkView.hide();
        }
    }

    public final void hideToolbars() {
        toolbarScrollView.animate().translationY(toolbarScrollView.getHeight()).setDuration(200).start();
        // The flipper is moved by the toolbar's height, not its own.
        viewFlipper.animate().translationY(toolbarScrollView.getHeight()).setDuration(200).start();
    }

    public final void setupViews() {
        SessionHelper.init();
        addBackgroundButton = findViewById(luxury.art.sticker.maker.whatsApp.R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(v -> openShop(2313));
        backFrameButton = (ImageView) findViewById(luxury.art.sticker.maker.whatsApp.R.id.back_frame);
        backFrameButton.setOnClickListener(v -> {
            setupPatternList(loadBackgroundItems(), true);
        });
        frameItems = loadBackgroundItems();
        boolean allFrame = true;
        List<BrushItem> items;
        // With exactly one group, its contents are shown directly. isDirty then keeps the back
        // button hidden in loadCutoutItems.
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

    public final void setupColorPicker() {
        colorFilterImage = new k.a.a.a.a.a(this);
        bannerAd = new k.a.a.a.a.a(this);

        if (isEnabled) {
            new Thread() {
                @Override
                public void run() {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    if (activity.blurBitmap2 != null) {
                        FrameEditorActivity.bannerAdOf(activity).b(FrameEditorActivity.this.blurBitmap2);
                        // The flag is cleared only once blurBitmap2 exists. If the bitmap is still
                        // null, a later call starts the thread again.
                        FrameEditorActivity.this.isEnabled = false;
                    }
                }
            }.start();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(luxury.art.sticker.maker.whatsApp.R.id.rcv_frame_hair_color);
        colorAdapter = new ColorController(this, recyclerView, ColorPalette.hairColors);
        colorAdapter.setOnColorSelectedListener(new ColorController.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                StickerView sticker = FrameEditorActivity.stickerViewOf(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sticker.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.stickerViewOf(activity).stickerBitmap, color));
            }

            @Override
            public void onColorSelected(int position, int copy) {
                FrameEditorActivity.stickerViewOf(FrameEditorActivity.this).setColorStickerIndex(position);
                // Position is one-based here: position 1 selects hairColors[0], and position 0
                // would index out of bounds.
                int cLast = ColorPalette.hairColors[position - 1];
                StickerView sticker = FrameEditorActivity.stickerViewOf(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sticker.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.stickerViewOf(activity).stickerBitmap, cLast));
            }
        });
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(colorAdapter);
    }

    public float interpolate(int i, float f, float f2) {
        // Maps i from 0..100 linearly onto f..f2. For example, i = 25, f = 10, f2 = 50 gives 40 *
        // 25 / 100 + 10 = 20. Values outside 0..100 extrapolate past the ends.
        return (f2 - f) * i / 100.0f + f;
    }

    public final int readUriOrientation(Uri imageUri) {
        if (imageUri != null) {
            String path = FileUtils.getPath(this, imageUri);
            try {
                return BitmapUtils.getOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public final Bitmap decodeIntentBitmap(Intent data) {
        String path = FileUtils.getPath(this, data.getData());
        int rotation;
        try {
            // If the orientation cannot be read, the image is used unrotated.
            rotation = BitmapUtils.getOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
            rotation = 0;
        }
        return BitmapUtils.rotateBitmap(ImageLoader.decodeSampled(path, 1000), path, rotation);
    }

    public Bitmap createBlankBitmap(Bitmap source) {
        // Same size as source and filled opaque black, regardless of source content.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawColor(Color.BLACK);
        return out;
    }

    public Bitmap applyColorFilter(Bitmap source, int color) {
        colorFilterImage.b(source);
        drawBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(drawBitmap);
        k.a.a.a.a.q filter = new k.a.a.a.a.f_2();
        filter.a(drawBitmap);
        colorFilterImage.a(filter);
        c.drawColor(color);
        Bitmap bitmap2 = colorFilterImage.b().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        h.k.a.e.a processor = new h.k.a.e.a();
        processor.a(new h.k.a.e.d.a(50));
        return processor.a(bitmap2.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Prefers an image file directly in "cut" whose name contains the given name. Otherwise it
     * uses the first file inside that folder, and returns null when neither exists.
     */
    public final String findCutoutPath(String corlors) {
        try {
            String[] bgFolders = getAssets().list("cut");
            for (int i = 0; i < bgFolders.length; i++) {
                if (BitmapUtils.isImageFile(bgFolders[i])) {
                    if (bgFolders[i].contains(corlors)) {
                        return bgFolders[i];
                    }
                }
            }
            String[] inFolder = getAssets().list("cut/" + corlors);
            if (inFolder.length > 0) {
                return corlors + "/" + inFolder[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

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
            for (String f : mPatternFolder.list()) {
                // For type 0, names containing ".io" are left out of the list.
                if (!f.contains(".io")) {
                    BrushItem item = new BrushItem(-1, "/data/data/luxury.art.sticker.maker.whatsApp/files/bg/" + folder + "/" + f);
                    item.setType(0);
                    items.add(item);
                }
            }
        }
        return items;
    }

    public final void layoutPanels(int marginTop, int marginLeft, int marginRight, int marginBottom) {
        // Margins are given as top, left, right, bottom and applied identically to all five
        // panels.
        setViewMargins(effectFooter, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(editOptionsLayout, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(alphaPanel, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(blurLayout, marginTop, marginLeft, marginRight, marginBottom);
        setViewMargins(effectPanel, marginTop, marginLeft, marginRight, marginBottom);
    }

    /**
     * A negative index is clamped to 0. When either bitmap is null, both fields are cleared and
     * selectedIndex becomes -1, without recycling the old bitmaps.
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
                blurEraserView.reset();
                blurEraserView.invalidate();
            }
            return;
        }
        this.selectedIndex = selectedIndex;
        // The previous mask and preview are recycled before replacement, so no caller may keep
        // drawing them afterwards.
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = newMask;
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = newPreview;
        if (blurEraserView != null) {
            blurEraserView.reset();
            blurEraserView.invalidate();
        }
        BitmapUtils.freeMemory(appContext);
    }

    public final void addFrameSticker(Bitmap img, boolean changed) {
        BrushItem frame = new BrushItem();
        frame.setBitmap(img);
        frame.setType(3);
        selectFrame(frame, 0);
        if (changed) {
            // pendingSticker must be non-null by this point, because applyChanges is called on it
            // unconditionally.
            pendingSticker.applyChanges();
            resetPendingState();
        }
        if (isEditing) {
            deselectAllStickers();
        }
    }

    public void applyMatrixToStickers(Matrix mCrop) {
        if (mCrop == null || stickerContainer == null || stickerContainer.getChildCount() <= 0) {
            return;
        }
        int cStickers = stickerContainer.getChildCount();
        for (int i = 0; i < cStickers; i++) {
            // Every child of stickerContainer must be a DecorateView here, or this cast throws
            // ClassCastException.
            DecorateView sticker = (DecorateView) stickerContainer.getChildAt(i);
            StickerData data = sticker.getData();
            StickerMatrix mImageOrigin = data.getOriginMatrix();
            if (mImageOrigin != null) {
                sticker.setMatrix(mImageOrigin);
                StickerMatrix matrix = new StickerMatrix(data.getMatrix());
                // Every sticker is shifted by baseMatrix as last filled by getCombinedMatrix.
                // mCrop is only checked for null.
                matrix.postConcat(baseMatrix);
                sticker.setMatrix(matrix);
                sticker.postInvalidate();
            }
        }
    }
}
