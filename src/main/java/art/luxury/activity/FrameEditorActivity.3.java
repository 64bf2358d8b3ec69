package art.luxury.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.m.a.d_2;
import e.m.a.o_2;
import image.adjust.ImageElement;
import app.util.BitmapUtils;
import luxury.art.sticker.maker.whatsApp.R;
import app.adapter.BrushAdapter;
import app.adapter.FrameListAdapter;
import photo.editor.panel.EffectPanelFragment;
import photo.editor.panel.FilterPanelFragment;
import photo.editor.panel.FramePanelFragment;
import photo.editor.panel.StickerPanelFragment;
import editor.core.widget.text.TextStickerController;
import app.main.overlay.callback.EditCallbacks;
import app.sticker.model.BrushItem;
import photo.editor.tools.sticker.FrameAdapter;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.effects.util.BitmapMatrixUtils;
import app.util.BitmapUtils2;
import app.util.Dimens;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends d_2 implements MaterialSelectListener {
    public RecyclerView categoryRecyclerView;
    public FrameLayout fragmentContainer;
    public Bitmap editorBaseBitmap;
    public RelativeLayout canvasLayout;
    public Matrix imageMatrix;
    public StickerView stickerView;
    public BlurEraserView blurEraserView;
    public Animation slideTopBottomIn;
    public Animation slideTopBottomOut;
    public Animation slideBottomTopIn;
    public Animation slideBottomTopOut;
    public FrameAdapter frameHelper;
    public View addBackgroundButton;
    public FrameLayout stickerContainer;
    public FrameLayout overlayContainer;
    public TextStickerController imageDataSource;
    public ViewFlipper viewFlipper;
    public StickerPanelFragment stickerPanelFragment;
    public StickerView pendingSticker;
    public FramePanelFragment framePanelFragment;
    public EffectPanelFragment bitmapEffect;
    public BrushAdapter frameAdapter;
    public HorizontalScrollView footerScrollView;
    public FilterPanelFragment filterPanelFragment;
    public TextView blurTextView;
    public EditCallbacks blurFragment;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public int fromFrameType;
    public LinearLayout patternContainer;
    public int frameIndex;
    public ImageElement adjustmentHelper;
    public SeekBar alphaSeekBar;
    public LinearLayout bottomLayout;
    public TextView shadowText;
    public Bitmap sourceBitmap;
    public FrameListAdapter overlayManager;
    public Bitmap frameBaseBitmap;
    public RecyclerView frameListView;
    public String logTag = "Editor";
    public int defaultTool = 4;
    public d_2 activity = this;
    public Context context = this;
    public int editMode = 2;
    public Matrix matrix = new Matrix();
    public int containerId = R.id.pip_text_view_fragment_container;
    public int selectedIndex = -1;
    /**
     * Paint alpha runs from 0 to 255, so the default 255 is fully opaque.
     */
    public int blurAlpha = 255;
    public List<String> categories = new ArrayList<>();
    public boolean stickerAdded = false;
    public boolean frameSelected = false;
    public List<BrushItem> currentItems = new ArrayList<>();
    public int filterIndex = -1;
    public int effectLevel = -1;
    /**
     * This is the scale factor scaleStickerToDefault applies to new stickers, not an alpha value.
     */
    public float dimAmount = 0.4F;

    public class BlurrBitmap extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... voids) {
            return blurEraserView.renderToBitmap();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getProgressDialog(FrameEditorActivity.this).show();
        }

        /**
         * This runs on the main thread after the background render. The sticker views are cleared
         * and then rebuilt from the view stack only when that stack has entries, and the new
         * bitmap is set last.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getProgressDialog(FrameEditorActivity.this).dismiss();
            stickerContainer.removeAllViews();
            if (!getViewStack(FrameEditorActivity.this).isEmpty()) {
                restoreStickers(FrameEditorActivity.this);
            }
            setSecondStickerView(FrameEditorActivity.this, null);
            blurEraserView.setBlurEraserBitmap(bitmap);
        }
    }

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String path;
        public String mimeType;
        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file, String mimeType) {
            this.path = file.getAbsolutePath();
            this.mimeType = mimeType;
            (this.connection = new MediaScannerConnection(context, this)).connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Scanning starts only once the connection is up. The completion callback disconnects
            // it, so no connection is left open after the scan.
            MediaScannerConnection.scanFile(FrameEditorActivity.this, new String[]{path}, new String[]{mimeType},
                    (scannedPath, uri) -> connection.disconnect());
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            connection.disconnect();
        }
    }

    @Override
    public void onStickerDeselected(BrushItem brushItem, int i) {
    }

    @Override
    public void addSticker(BrushItem item, int index) {
        // Both icons are decoded once and reused by every sticker created afterwards.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        Bitmap bitmap ;
        // Type 0 loads from assets, type 2 from a file path, which is also handed to the sticker
        // view, and any other type uses the item's own bitmap. A null bitmap in any branch shows a
        // toast and adds no view.
        if (item.getType() == 0) {
            bitmap = BitmapUtils.decodeAsset(this, item.assetPath, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                pendingSticker = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, item.tag, null);
                pendingSticker.setTextAndStickerSelectedListner(FrameAdapter.getSelectedListener(this.stickerContainer));
                pendingSticker.setStickerViewEditModeListener(this.stickerEditListener);
                selectSticker(pendingSticker);
                this.stickerContainer.addView(this.pendingSticker);
                scaleStickerToDefault(pendingSticker);
            }
        } else if (item.getType() != 2) {
            bitmap = item.getBitmap();
            if (bitmap != null) {
                this.pendingSticker = new StickerView(this, bitmap, null, this.deleteIcon, zoomIcon, item.tag, null);
                this.pendingSticker.setTextAndStickerSelectedListner(FrameAdapter.getSelectedListener(this.stickerContainer));
                this.pendingSticker.setStickerViewEditModeListener(this.stickerEditListener);
                // Stickers built from an item's own bitmap are still added but are not selected
                // when fromFrameType is -3.
                if (this.fromFrameType != -3) {
                    this.selectSticker(pendingSticker);
                }
                scaleStickerToDefault(pendingSticker);
                stickerContainer.addView(pendingSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            bitmap = BitmapUtils.loadFile(item.filePath, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                pendingSticker = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, item.tag, item.filePath);
                pendingSticker.setTextAndStickerSelectedListner(FrameAdapter.getSelectedListener(stickerContainer));
                pendingSticker.setStickerViewEditModeListener(this.stickerEditListener);
                // Stickers loaded from a file are not selected when frameIndex is -1 or -2. Type 0
                // asset stickers, by contrast, are always selected.
                if (!(frameIndex == -1 || frameIndex == -2)) {
                    selectSticker(pendingSticker);
                }
                stickerContainer.addView(pendingSticker);
                scaleStickerToDefault(pendingSticker);
            }


        }
        this.stickerAdded = true;
        showStickerMode();
    }

    /**
     * Every newly added sticker goes through this, so it starts at dimAmount of its screen-fit
     * size.
     */
    public final void scaleStickerToDefault(StickerView stickerView2) {
        scaleSticker(stickerView2, dimAmount);
    }

    /**
     * The sticker is first fitted to the screen, then scaled about its mapped centre so it shrinks
     * in place. For example, with scale 0.4 a sticker fitted to 1000 px wide becomes 400 px wide
     * around the same centre point.
     */
    public final void scaleSticker(StickerView stickerView2, float scale) {
        Matrix stickerMatrix = BitmapMatrixUtils.getFitMatrix(stickerView2.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // This is the centre of the unscaled bitmap. It is mapped through the fit matrix before
        // use, so postScale pivots on where the centre lands on screen.
        float[] center = new float[]{((float) stickerView2.getSavedStickerBitmap().getWidth()) / 2.0f, ((float) stickerView2.getSavedStickerBitmap().getHeight()) / 2.0f};
        stickerMatrix.mapPoints(center);
        stickerMatrix.postScale(scale, scale, center[0], center[1]);
        stickerView2.setMatix(stickerMatrix);
    }

    public void selectSticker(StickerView stickerView2) {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {

                View childAt = this.stickerContainer.getChildAt(i);
                // Every sticker child is deselected first, so only the given sticker stays
                // selected.
                if (!(childAt == null || !(childAt instanceof StickerView) || !(childAt instanceof StickerView))) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
        stickerView2.setViewSelected(true);
    }

    public void showBlurFragment(String str, Bitmap bitmap, Bitmap bitmap2) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        this.blurFragment = (EditCallbacks) g().a("blur_fragment");
        if (this.blurFragment == null) {
            this.blurFragment = EditCallbacks.newInstance(str);
            this.blurFragment.setResultListener(this.echoListener);
            // For "eraser_sticker" the default echo listener set just above is replaced. Applying
            // writes the result into the second sticker view, and both apply and cancel clear the
            // echo effect's bitmap.
            if (str.equalsIgnoreCase("eraser_sticker")) {
                this.blurFragment.setStickerView(this.stickerView);
                this.blurFragment.setOffset(this.blurEraserView.getOffsetX(), this.blurEraserView.getOffsetY());
                this.blurFragment.setResultListener(new EditCallbacks.ResultListener() {
                    @Override
                    public void onApply(Bitmap bitmap) {
                        FrameEditorActivity.setMotionActive(FrameEditorActivity.this, false);
                        getSecondStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        getEchoEffect(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        o_2 transaction = g().a();
                        transaction.d(getEchoEffect(FrameEditorActivity.this));
                        transaction.a();
                    }

                    @Override
                    public void onCancel(boolean cancelled) {
                        getEchoEffect(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        o_2 transaction = g().a();
                        transaction.d(getEchoEffect(FrameEditorActivity.this));
                        transaction.a();
                    }
                });
            }
            if (bitmap2 != null) {
                this.blurFragment.setOverlayBitmap(bitmap2);
            }
            this.blurFragment.setBitmap(bitmap);
            o_2 transaction = g().a();
            transaction.a(R.id.blur_fragment_container, this.blurFragment, "blur_fragment");
            transaction.b();
            return;
        }

        // The fragment already exists: hand it the bitmap that matches the current edit mode
        this.blurFragment.setResultListener(this.echoListener);
        // Reusing the fragment found by tag only swaps its bitmap. The editor base bitmap is used
        // only in edit modes 0 and 2 and only while it is non-null and not recycled; in every
        // other case the frame base bitmap is passed.
        if (this.editorBaseBitmap != null && !this.editorBaseBitmap.isRecycled() && (this.editMode == 0 || this.editMode == 2)) {
            this.blurFragment.setBitmap(this.editorBaseBitmap);
        } else {
            this.blurFragment.setBitmap(this.frameBaseBitmap);
        }
    }

    public void showPermissionRationale(n.a.b request) {

        new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                request.a();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                request.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale).show();
    }

    public final void setupPatternList(List<BrushItem> items, final boolean showCategories) {
        patternContainer = (LinearLayout) this.findViewById(R.id.pattern_container);
        int layoutId = showCategories ? R.layout.item_frame_03 : R.layout.item_frame_02;
        FrameListAdapter adapter = overlayManager = new FrameListAdapter(items, this.activity, showCategories, layoutId);
        if (showCategories) {
            adapter.setCategories(categories);
        }
        this.overlayManager.setOnItemClickListener((BrushAdapter.OnItemClickListener) (itemData, position) -> {
            // The list has two levels. A click in category mode rebuilds the list with that
            // category's items and categories turned off, and a click in item mode selects the
            // frame.
            if (showCategories) {
                setupPatternList(this.currentItems = loadCutoutItems(categories.get(position), itemData.getType()), false);
            } else {
                selectFrame(itemData, position);
            }
        });
        this.overlayManager.setOnSelectionChangeListener((FrameListAdapter.SelectionChangeListener) (oldPosition, newPosition) -> {
            // Holders for positions that are off screen can be null, so each mark is updated only
            // when its holder is present. The values 4 and 0 are INVISIBLE and VISIBLE.
            FrameListAdapter.ViewHolder oldHolder = (FrameListAdapter.ViewHolder) this.frameListView.c(oldPosition);
            if (oldHolder != null) {
                oldHolder.selectionMark.setVisibility(4);
            }
            FrameListAdapter.ViewHolder newHolder = (FrameListAdapter.ViewHolder) this.frameListView.c(newPosition);
            if (newHolder != null) {
                newHolder.selectionMark.setVisibility(0);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.j(0);
        LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        (showCategories ? addBackgroundButton : findViewById(R.id.btnAddBackground)).setVisibility(View.GONE);
        this.frameListView = (RecyclerView) this.findViewById(R.id.recyclerView_pattern);
        this.frameListView.setLayoutManager(linearLayoutManager);
        this.frameListView.setLayoutAnimation(loadLayoutAnimation);
        this.frameListView.setAdapter(this.overlayManager);
        this.frameListView.setItemAnimator(new e.t.c.c_2());
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public final Bitmap loadAssetBitmap(String str) {
        Bitmap bitmap;
        AssetManager assetManager = this.context.getAssets();
        try {
            bitmap = BitmapFactory.decodeStream(assetManager.open(str));
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The list highlight moves before decoding, so it changes even if the resource then fails to
     * decode.
     */
    public final void applyFrameResource(int position, int resId) {
        BrushAdapter adapter = this.frameAdapter;
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        updateFrameBitmap(BitmapFactory.decodeResource(getResources(), resId), position);
    }

    public final void applyFrameBitmap(Bitmap bitmap) {
        setFrameBitmap(bitmap);
        if (this.bitmapEffect != null) {
            this.bitmapEffect.setSourceBitmap(this.frameBaseBitmap);
            // A stored adjustment is reapplied only when level or intensity is non-zero. The
            // filter is then always reapplied.
            if (this.adjustmentHelper.level != 0 || this.adjustmentHelper.intensity != 0) {
                this.bitmapEffect.applyAdjustment(this.adjustmentHelper);
            }
            this.bitmapEffect.applyEffect(this.filterIndex, this.adjustmentHelper);
            // effectLevel starts at -1, so the level is restored only after a positive value has
            // been stored.
            if (this.effectLevel > 0) {
                this.bitmapEffect.setLevel(this.bitmapEffect.getCurrentLevel(), this.effectLevel);
                this.bitmapEffect.refreshPreview();
            }
        }
        // The eraser view is rebuilt for each new frame bitmap. Inserting it at index 0 draws it
        // beneath the other canvas children, and it keeps the current blurAlpha.
        this.canvasLayout.removeView(this.blurEraserView);
        this.blurEraserView = new BlurEraserView(this.activity);
        // -2 is WRAP_CONTENT, and rule 13 with -1 is CENTER_IN_PARENT set to true, so the view is
        // centred in the canvas.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(13, -1);
        this.blurEraserView.bitmapPaint.setAlpha(this.blurAlpha);
        this.canvasLayout.addView(this.blurEraserView, 0, rlp);
        updateOverlayPreview();
    }

    /**
     * Transparent mode hides the bottom layout and the blender button. Leaving it shows the bottom
     * layout again but not the button.
     */
    public final void setTransparentMode(boolean transparent) {
        if (transparent) {
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        shadowText.setText(getString(transparent ? R.string.transparent_photo : R.string.transparent_frame));
    }

    public final void updateFrameBitmap(Bitmap bitmap, int fromPosition) {
        // A null bitmap, for example a failed resource decode, clears both previews and switches
        // to transparent mode instead of adding a watermark.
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
     * This does nothing unless the view's layout params support margins.
     */
    public final void setViewMargins(View view, int i, int i2, int i3, int i4) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams towMarginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            towMarginLayoutParams.setMargins(i, i2, i3, i4);
            view.requestLayout();
        }
    }

    public final void setFlipperAnimations(Animation animationIn, Animation animationOut) {
        this.viewFlipper.setInAnimation(animationIn);
        this.viewFlipper.setOutAnimation(animationOut);
    }

    public final void setupCanvasViews() {
        this.blurEraserView = new BlurEraserView(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(13, -1);
        this.canvasLayout.addView(this.blurEraserView, rlp);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        this.slideTopBottomIn = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        this.slideTopBottomOut = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        this.slideBottomTopIn = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        this.slideBottomTopOut = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    public final void initViews(Bundle bundle) {
        FrameLayout html = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = html.getLayoutParams();
        layoutParams.height = Dimens.getStickerShopHeight();
        // -1 is MATCH_PARENT; only the height comes from Dimens.
        layoutParams.width = -1;
        html.setLayoutParams(layoutParams);
        this.viewFlipper.bringToFront();

        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        this.footerScrollView = (HorizontalScrollView) findViewById(R.id.pip_footer);
        this.footerScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the top offset is taken once,
                // after layout has given the footer a real height. The older removal method is
                // used below API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                setTopOffset(FrameEditorActivity.this, getToolScrollView(FrameEditorActivity.this).getHeight());
            }
        });

        // Each bringToFront puts its view above the ones raised before it, so these calls set the
        // final stacking order.
        this.footerScrollView.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.containerId).bringToFront();
        this.imageDataSource = new TextStickerController();
        this.frameHelper = new FrameAdapter();
        // Saved text and sticker state are restored only when the activity is recreated with a
        // bundle. This has to happen after both helpers are created just above.
        if (bundle != null) {
            if (this.imageDataSource != null) {
                this.imageDataSource.restoreState(this.activity, this.stickerContainer, this.containerId);
            }
            if (this.frameHelper != null) {
                this.frameHelper.restoreState(this.activity, this.stickerContainer);
            }
        }

        this.bottomLayout = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        this.shadowText = (TextView) findViewById(R.id.txt_frame_transparent_frame);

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
        this.adjustmentHelper = new ImageElement();

        new Thread(() -> {

            showShopFragment();

            loadFullFragment();
        }).start();

        setupColorPicker();


        updatePipStickerButton();
    }
}
