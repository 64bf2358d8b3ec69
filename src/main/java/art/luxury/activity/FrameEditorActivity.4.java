package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.lib.core.banner.manager.AdManager;
import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import common.ads.AdDisplayHelper;
import app.text.data.StickerData;
import e.m.a.d_2;
import e.m.a.o_2;
import luxury.art.sticker.maker.whatsApp.R;
import app.adapter.BrushAdapter;
import app.adapter.ColorController;
import app.adapter.FrameListAdapter;
import app.editor.analytics.EventLogger;
import app.sticker.model.BrushItem;
import app.main.overlay.sticker.EraserView;
import app.sticker.model.MaterialSelectListener;
import photo.editor.feature.sticker.FrameSettings;
import app.main.overlay.sticker.StickerView;
import app.watermark.list.WatermarkProvider;
import app.effects.ui.EffectEditorFragment;
import app.effects.ui.ImageLoader;
import app.effects.ui.ShareTask;
import app.util.BitmapUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends d_2 implements MaterialSelectListener {
    public static final int[] colorPalette;
    public int colorMode = 3;
    public int cellSize = 4;
    public EraserView activeStickerView;
    public SeekBar alphaSeekBar;
    public List<String> assetNames = new ArrayList<>();
    public AdManager bannerAd;
    public RelativeLayout bottomBar;
    public FrameLayout stickerEditLayout;
    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionBlurDistanceSeekBar;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public View addTextWatermarkView;
    public TextView focalZoomValueText;
    public LinearLayout alphaPanel;
    public Button[] toolButtons;
    public LinearLayout blurLayout;
    public FrameLayout blurLayer;
    public LinearLayout brushModeLayout;
    public Bitmap blurBitmap2;
    public SeekBar blurSeekBar;
    public BlurEraserView blurEraserView;
    public CircleSizePaint brushSizePaint;
    public BrushAdapter frameAdapter;
    public LinearLayout eraserModeLayout;
    public LinearLayout restoreModeLayout;
    public LinearLayout effectPanel;
    public int currentMode;
    public ImageButton backButton;
    public ImageButton brushModeButton;
    public ImageButton drawButton;
    public FrameSettings editingSticker;
    public EffectEditorFragment effectFragment2;
    public LinearLayout effectFooter;
    public ColorController colorAdapter;
    public FrameSettings skewStickerView;
    public boolean isBlurred = false;
    public SeekBar eraserHardnessSeekBar;
    public ImageButton eraserModeButton;
    public List<BrushItem> filterItems;
    public List<BrushItem> currentFrames = new ArrayList<>();
    public LinearLayout editOptionsLayout;
    public View bottomIndicator;
    public d_2 hostActivity = this;
    public Context appContext = this;
    public int pendingButtonId;
    public ImageLoader effectFragment;
    public RecyclerView frameRecycler;
    public TextView titleView;
    public Bitmap previewBitmap;
    public Bitmap originalBitmap;
    public boolean autoPadding = true;
    public ImageView previewImage;
    public boolean frameOpen;
    public List<BrushItem> frameItems2 = new ArrayList<>();
    public Bitmap pendingBitmap;
    public int selectedIndex = -1;
    public LinearLayoutManager frameLayoutManager;
    public SeekBar opacitySeekBar;
    public ShareTask editorToolsHelper;
    public LinearLayoutManager overlayLayoutManager;
    public View noneWatermarkView;
    public FrameLayout watermarkViewContainer;
    public WaterMarkView waterMarkView;
    public List<BrushItem> frameItems = new ArrayList<>();
    public LinearLayout patternContainer;
    public float zoomLevel;
    public StickerView pendingStickerView;
    public FrameListAdapter overlayManager;
    public StickerView stickerView;
    public List<BrushItem> effectItems = new ArrayList<>();
    public String[] frameFolders;
    public RecyclerView frameListView;
    public RecyclerView overlayListView;
    public boolean frameOverlayDisabled;

    public final void setupFrameOverlays() {
        previewImage = findViewById(R.id.back_frame1);
        Button frameOverlayButton = findViewById(R.id.button_frame_overlay);

        // When overlays are disabled, only the button is hidden. frameItems2 and the list keep
        // whatever they held before.
        if (frameOverlayDisabled) {
            frameOverlayButton.setVisibility(View.GONE);
            return;
        }

        // Load Frame Items
        frameItems2 = loadFrameItems();

        // Determine if any frame overlays are available
        boolean hasFrames = false;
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

            // A single pack skips the one-entry pack list and opens that pack's frames directly.
            // loadFrames makes previewImage visible again right after this line.
            if (frameItems2.size() == 1) {
                previewImage.setVisibility(View.GONE);
                effectItems = loadFrames(frameFolders[0]);
                setupOverlayList(effectItems, false);
            } else {
                setupOverlayList(frameItems2, true);
            }
        }

    }
    /**
     * Returns an empty list if the asset listing throws. Each item gets type 3 and an
     * assets-relative path "frames/<folder>/<name>", which loadFrameBitmap reads with
     * loadAssetBitmap.
     */
    public final List<BrushItem> loadFrames(String i) {
        previewImage.setVisibility(View.VISIBLE);
        List<BrushItem> courseItems = new ArrayList<>();
        try {
            // Get a list of image files in the assets folder
            String[] assetList = getAssets().list("frames/" + i);

            // Create an item for each asset and add it to the list
            for (String assetName : assetList) {
                BrushItem item = new BrushItem(-1, "frames/" + i + "/" + assetName);
                item.setType(3);
                courseItems.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return courseItems;
    }

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        /**
         * Connecting is asynchronous; the scan starts only in onMediaScannerConnected.
         */
        public MediaScanClient(Context context, File file, String type) {
            filePath = file.getAbsolutePath();
            mimeType = type;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Uses the static scan call. Its completion lambda disconnects the connection opened
            // in the constructor.
            MediaScannerConnection.scanFile(FrameEditorActivity.this, new String[]{filePath}, new String[]{mimeType}, (path, uri) -> {
                connection.disconnect();
            });
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only DecorateView children get the touch-up hook, which maps each finished gesture
            // through the combined matrix.
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                    @Override
                    public void onTouchUp(StickerData args) {
                        args.applyMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }
    }

    /**
     * Renders on a background thread. The progress indicator is shown before and hidden after,
     * both on the main thread.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getToolsManager(FrameEditorActivity.this).showProgress();
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            return blurEraserView.renderToBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getToolsManager(FrameEditorActivity.this).hideProgress();
            // Existing stickers are removed and the second sticker view cleared before the
            // rendered bitmap replaces the eraser's bitmap.
            stickerContainer.removeAllViews();
            if (!getViewStack(FrameEditorActivity.this).isEmpty()) {
                triggerUpdate(FrameEditorActivity.this);
            }

            setSecondStickerView(FrameEditorActivity.this, (StickerView) null);
            blurEraserView.setBlurEraserBitmap(bitmap);
        }
    }


    /**
     * Rebuilds the adapter on every call. When shouldUseFrameOverlayList is true the items are
     * packs and a click opens one; otherwise a click applies a frame.
     */
    public final void setupOverlayList(List<BrushItem> overlays, boolean shouldUseFrameOverlayList) {
        patternContainer = findViewById(R.id.pattern_container);

        frameAdapter = new BrushAdapter(overlays, this, R.layout.item_overlay_pattern);
        frameAdapter.setSelectable(true);
        frameAdapter.setShowLabels(false);
        frameAdapter.setWrapLayout(true);
        frameAdapter.setMultiSelect(false);

        // A pack opens its frames; a frame is applied to the image
        frameAdapter.setOnItemClickListener((item, position) -> {
            if (shouldUseFrameOverlayList) {
                // The clicked position indexes frameFolders, so the pack list must be in the same
                // order as frameFolders.
                effectItems = loadFrames(frameFolders[position]);
                setupOverlayList(effectItems, false);
            } else {
                selectFrame(item, position);
            }
        });

        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        overlayListView = findViewById(R.id.rcv_frame_overlay_list);
        frameListView.setLayoutAnimation(animationController);
        overlayListView.setLayoutManager(overlayLayoutManager);
        overlayListView.setAdapter(frameAdapter);
    }

    public final void finishActiveSticker(boolean committed) {
        EraserView stv = activeStickerView;
        if (stv == null) return;
        if (committed) {
            // Only a committed edit copies the eraser result back. Both paths still finish editing
            // and remove the view.
            stickerView.setBitmapSticker(stv.getSourceBitmap());
            stickerView.applyTransform(0.0f, 0.0f, 0, 0, 0);
        }
        stv.finishEditing();
        refreshStickers();
        // This reads activeStickerView before the field is set to null two lines down, so the
        // alpha still comes from the view being closed.
        stickerView.setBitmapAlpha(activeStickerView.getBitmapAlpha());
        blurLayer.removeView(activeStickerView);
        activeStickerView = null;
        bottomBar.setVisibility(View.GONE);
        editOptionsLayout.setVisibility(View.VISIBLE);

        // The watermark is hidden on close only when autoPadding is false.
        if (!autoPadding)
            hideWaterMark();
    }

    public final void finishSkewSticker(boolean committed) {
        FrameSettings skewView = skewStickerView;
        if (skewView == null) return;
        if (committed) {
            stickerView.setStickerSource(skewView.getSourceBitmap());
            stickerView.applyTransform(0.0f, 0.0f, 0, 0, 0);
        }
        // Opacity is reset to fully opaque whether or not the skew was committed.
        stickerView.setBitmapAlpha(255);
        blurLayer.removeView(skewStickerView);
        skewStickerView = null;
        effectFooter.setVisibility(View.GONE);
        editOptionsLayout.setVisibility(View.VISIBLE);
        // Closing the skew editor always clears the blurred flag.
        isBlurred = false;
    }

    public final void setupBlurEffectViews() {
        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        // All four blur sliders share one listener, which must tell them apart by the SeekBar it
        // receives.
        motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionBlurAngleSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalZoomVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }



    /**
     * The save mode is shown at once. It does not wait for the background render started when
     * startEditing is true.
     */
    public final void reloadBlurPreview(boolean startEditing) {
        showToolbars();
        if (startEditing) {
            new BlurBitmapTask().execute();
        }
        showSaveMode();
    }

    public final void bindEditorViews() {
        final boolean edit = true;
        // Toolbar and panels
        stickerEditLayout = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        blurLayer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        editOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        bottomBar = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        alphaPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        effectFooter = (LinearLayout) findViewById(R.id.ll_sticker_skew);
        blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        effectPanel = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);

        // Labels
        titleView = (TextView) findViewById(R.id.tvSizeCount);
        focalZoomValueText = (TextView) findViewById(R.id.tvHardnessCount);

        // SeekBars
        alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Initial brush size 25 and hardness 75.
        alphaSeekBar.setProgress(25);
        eraserHardnessSeekBar.setProgress(75);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);

        // Painter
        brushSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        brushSizePaint.setShow(false);

        // Toolbar buttons
        backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        brushModeLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        eraserModeLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        restoreModeLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        drawButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        brushModeButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        brushModeButton.setSelected(edit);
        eraserModeButton = (ImageButton) findViewById(R.id.btn_redraw_cut);

        // Listeners
        setupModeListeners();
        setupSeekBarListeners();

        // Styling
        BitmapUtils2.styleSeekBar(this, opacitySeekBar);
    }


    /**
     * Bitmap.createBitmap(Bitmap) may hand back the source itself when it is immutable, so these
     * two fields can refer to one object.
     */
    public final void storeBitmaps(Bitmap originalWallpaper) {
        blurBitmap2 = Bitmap.createBitmap(originalWallpaper);
        originalBitmap = Bitmap.createBitmap(originalWallpaper);
    }


    public final void selectFrame(BrushItem selectedOverlay, int position) {
        // Highlight the clicked overlay
        frameAdapter.setSelectedPosition(position);

        // Apply the selected overlay to the image
        Bitmap selectedBitmap = loadAssetBitmap(selectedOverlay.getPath());
        applyBitmapWithIndex(selectedBitmap, position);

    }

    /**
     * Matches by substring and takes the first hit. The same index is used for assetNames and
     * frameItems, so both lists must stay aligned. No match leaves the current frames unchanged.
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

    public void toggleEffectFragment(boolean show) {
        if (show) {
            if (effectFragment.R()) {
                o_2 transaction = g().a();
                transaction.e(effectFragment);
                transaction.b();
            }
        }
        if (!show) {
            if (effectFragment.Z()) {
                o_2 transaction = g().a();
                transaction.c(effectFragment);
                transaction.b();
            }
        }
        // The fragment container is raised in both directions, even when nothing was shown or
        // hidden.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public final void setupWatermarkViews() {
        addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noneWatermarkView = findViewById(R.id.imvNone);
        bottomIndicator = findViewById(R.id.watermarkView);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
        frameRecycler.setLayoutManager(frameLayoutManager);
        filterItems = WatermarkProvider.getWatermarks(hostActivity);
        setupWatermarks();

    }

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

    public final void applyStickerFromPath(String path) {
        // A null helper or a blank path skips the re-selection, but panel 3 still opens and the
        // event is still tracked.
        if(editorToolsHelper != null && !BitmapUtils2.isNullOrEmpty(path)){
            int index = editorToolsHelper.findIndex(path);
            editorToolsHelper.clearAll();
            editorToolsHelper.select(index);
        }
        showPanel(3);
        pendingButtonId = R.id.button_pip_sticker;

        EventLogger.track(this, "Frame-Sticker");
    }

    public final void clearFrameState() {

    }

    public void openShop(final int slot) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", slot);
        startActivityForResult(intent, slot);
    }

    public void openSaveAndShare(final String action) {
        AdDisplayHelper.runWithAd(this, () -> {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            // The share screen starts only after the interstitial callback runs and only when
            // action is non-null.
            if(action != null) {
                Bundle extras = new Bundle();
                extras.putString("KEY_CHOOSE", action);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });


    }

    public void onSaveClicked(int type) {
        // The save task starts for every type. Only types equal to colorMode (3) or cellSize (4)
        // are tracked.
        new SaveImageTask(null).execute(type);
        if (type == colorMode) {
            EventLogger.track(this, "Frame-SaveNormal");
        } else if (type == cellSize) {
            EventLogger.track(this, "Frame-SaveQuit");
        }
    }

    public final void selectFrameAt(int position) {
        // Positions past the end wrap to 0, so currentFrames must not be empty and position must
        // not be negative.
        if (position >= currentFrames.size()) {
            position = 0;
        }
        loadFrameBitmap(currentFrames.get(position), position);
    }


    /**
     * Adapter positions are one ahead of i. For example, i = 0 selects position 1, and only
     * positions above 4 (i = 4 gives 5) scroll the list.
     */
    public final void scrollToOverlay(int i) {
        BrushAdapter overlayAdapter = frameAdapter;
        if (overlayAdapter != null) {
            BrushItem item = overlayAdapter.getItem(i + 1);
            frameAdapter.setSelectedPosition(i + 1);
            applyFrameResource((i + 1), item.resourceId);
            if ((i + 1) > 4) {
                overlayListView.getLayoutManager().h(i + 1);
            }

        }
    }

    public final void addWatermark(Bitmap bitmap) {
        boolean isHide = false;
        if (waterMarkView != null) {
            isHide = waterMarkView.isHidden();
        }

        watermarkViewContainer.removeView(waterMarkView);
        waterMarkView = null;
        // The new view reuses the image offset and scale from blurEraserView so the watermark
        // lines up with the image. The old hidden state carries over; with no previous view it
        // starts visible.
        waterMarkView = new WaterMarkView(hostActivity, bitmap, blurEraserView.offsetX, blurEraserView.offsetY, BlurEraserView.getScale(blurEraserView), isHide, () -> {
            // Taps are ignored while the text-watermark view is on screen.
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            // Each tap toggles between the watermark panel (6, button id set) and panel 10 (button
            // id cleared).
            if (bottomIndicator.getVisibility() == View.VISIBLE) {
                bottomIndicator.setVisibility(View.INVISIBLE);
                showPanel(10);
                pendingButtonId = -1;
            } else {
                bottomIndicator.setVisibility(View.VISIBLE);
                showPanel(6);
                pendingButtonId = R.id.button_pip_watermark;
            }
        });
        watermarkViewContainer.addView(waterMarkView);
        waterMarkView.invalidate();
    }

    /**
     * Decodes on a worker thread and applies on the main thread. Types other than 3 and 0 leave
     * pendingBitmap at its previous value, which is then applied again.
     */
    public final void loadFrameBitmap(BrushItem overlay, int i) {
        // Highlight the selected item
        overlayManager.select(i);

        // Load the bitmap off the main thread
        new Thread(() -> {
            if (overlay.getType() == 3) {
                pendingBitmap = loadAssetBitmap(overlay.getPath());
            } else if (overlay.getType() == 0) {
                pendingBitmap = BitmapFactory.decodeFile(overlay.getPath());
            }

            // Apply the bitmap on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                // Clears any index chosen through applyBitmapWithIndex before the newly loaded
                // frame is applied.
                selectedIndex = -1;
                applyBitmap(pendingBitmap);
                setPreviewBitmaps(i, null, null);
                setTransparentMode(true);
            });
        }).start();
    }
}
