/*
 * Builds an overlay editor: a background bitmap is drawn by the inner PreviewView, fitted to the
 * screen, and draggable StickerView layers sit above it in stickerContainer. Images listed from
 * the "overlay" asset folder fill a horizontal list, and picking one swaps the background. The
 * adjust panel sets the selected sticker's alpha and blur, and the eraser panel puts an EraserView
 * over that sticker and can write its bitmap back. saveResult maps every sticker back through the
 * preview's scale and translation onto a copy of the background and passes the result to
 * resultListener. setBitmapOnly must supply a non-null background before onViewCreated runs,
 * because setupFrameList calls setPhoto, which copies it.
 */
package app.overlay.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.activity.FrameEditorActivity;
import art.luxury.widgets.constraint.MenuConstrainLayout;
import art.luxury.widgets.customview.CircleSizePaint;

import app.adapter.BrushAdapter;
import app.adapter.FrameListAdapter;
import app.main.base.BaseFragment;
import app.main.overlay.callback.EditCallbacks;
import app.main.overlay.sticker.EraserView;
import app.main.overlay.sticker.StickerView;
import app.effects.util.BitmapMatrixUtils;
import app.sticker.model.BrushItem;

import luxury.art.sticker.maker.whatsApp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OverlayFragment extends BaseFragment {

    /**
     * Views and menus bound in onViewCreated; every handler below assumes they are non-null.
     */
    public ImageButton backButton;
    public ImageButton saveButton;
    public LinearLayout canvasLayout;
    public RelativeLayout backgroundPanel;
    public LinearLayout adjustPanel;
    public RelativeLayout stickerContainer;

    public MenuConstrainLayout backgroundMenu;
    public MenuConstrainLayout photoMenu;
    public MenuConstrainLayout adjustMenu;
    public MenuConstrainLayout eraserMenu;

    public SeekBar opacitySeekBar;
    public SeekBar blurSeekBar;

    /**
     * Current background, shown by previewView and drawn first by saveResult; setPhoto turns the
     * previous value into a sticker.
     */
    public Bitmap sourceBitmap;
    /**
     * Its matrix is the screen-to-bitmap mapping that saveResult inverts, so it must be set before
     * saving.
     */
    public PreviewView previewView;
    /**
     * Screen size in pixels, read once in onViewCreated and used when fitting the background.
     */
    public int screenWidth;
    public int screenHeight;

    public FrameListAdapter frameAdapter;
    public RecyclerView backgroundList;

    /**
     * Filled by loadOverlayAssets before the adapter is built, so the list starts with every asset
     * found.
     */
    public List<BrushItem> frameItems = new ArrayList<>();
    public EditCallbacks.ResultListener resultListener;

    /**
     * Target of the opacity, blur and eraser controls; null after the selected sticker is removed,
     * which makes the adjust and eraser menus show a toast instead.
     */
    public StickerView selectedSticker;
    /**
     * Icons decoded on first use in addSticker and then shared by every sticker.
     */
    public Bitmap zoomIcon;
    public Bitmap deleteIcon;
    /**
     * Built in onViewCreated before setupFrameList, because stickers created from then on attach
     * it.
     */
    public StickerView.StickerViewListener stickerListener;

    public RelativeLayout eraserPanel;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public CircleSizePaint circleSizePaint;
    /**
     * A new instance is made each time showEraser runs; finishErasing detaches it from the
     * container.
     */
    public EraserView eraserView;
    public ImageButton eraserBackButton;
    public ImageButton doneButton;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessSeekBar;
    /**
     * When true, back opens the host activity's discard dialog instead of calling
     * resultListener.onClose.
     */
    public boolean fromActivity;

    public LinearLayout eraserModeLayout, redrawModeLayout, zoomModeLayout;
    public ImageButton eraserCutButton, redrawCutButton, zoomCutButton;

    /**
     * Layout whose ids onViewCreated and bindEraserViews look up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.overlay_fragment;
    }

    /**
     * Builds the background list: a tap marks the row and replaces only the background bitmap. The
     * first item is then loaded through setPhoto, which also turns the previous background into a
     * sticker. Asset read failures are printed and leave the picture unchanged.
     */
    public final void setupFrameList() {
        frameAdapter = new FrameListAdapter(frameItems, getActivity(), false, R.layout.item_frame_02);
        frameAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrushItem item, int position) {
                OverlayFragment.this.frameAdapter.setSelectedPosition(position);
                try {
                    OverlayFragment.this.updateSourceBitmap(BitmapFactory.decodeStream(getActivity().getAssets().open(item.getPath())));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        this.backgroundList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        this.backgroundList.setAdapter(frameAdapter);
        // With no overlay assets the preview is never created, so later calls to
        // updateSourceBitmap would have no previewView to update.
        if (frameItems != null && frameItems.size() > 0) {
            try {
                setPhoto(BitmapFactory.decodeStream(getActivity().getAssets().open(frameItems.get(0).getPath())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True once onViewCreated has assigned the listener; the eraser mode buttons check it before
     * calling eraserView.
     */
    public final boolean hasStickerListener() {
        return stickerListener != null;
    }

    /**
     * Switches the selected sticker into erasing. The sticker stops taking touches, and its alpha
     * is copied into the eraser and then set to 0, so only the eraser's copy is visible.
     * finishErasing later restores the alpha from the eraser. The undo and redo buttons follow the
     * eraser's history callbacks.
     */
    public final void showEraser() {
        selectedSticker.touchable = false;
        eraserView = new EraserView(getActivity(), selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoEnabled() {
                undoButton.setEnabled(true);
            }

            @Override
            public void onUndoDisabled() {
                undoButton.setEnabled(false);
            }

            @Override
            public void onRedoEnabled() {
                redoButton.setEnabled(true);
            }

            @Override
            public void onRedoDisabled() {
                redoButton.setEnabled(false);
            }
        });
        hideEditPanels();
        selectedSticker.setBitmapAlpha(0);
        stickerContainer.addView(eraserView);
        // eraserView is assigned before these calls because setProgress fires the seekbar
        // listeners, which write the values back into eraserView.
        sizeSeekBar.setProgress(eraserView.getSizeEraser());
        hardnessSeekBar.setProgress(eraserView.getHardness());
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both bottom panels so they do not overlap the eraser panel.
     */
    public final void hideEditPanels() {
        adjustPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
    }

    /**
     * Adds one list item per file in the "overlay" asset folder, for example "overlay/a.png", with
     * id -1 and type 3.
     */
    public final void loadOverlayAssets() {
        // The empty default means a failed listing adds no items instead of breaking the loop.
        String[] overlays = new String[0];
        try {
            overlays = getActivity().getAssets().list("overlay");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String asset : overlays) {
            BrushItem brushItem = new BrushItem(-1, "overlay" + "/" + asset);
            brushItem.setType(3);
            frameItems.add(brushItem);
        }
    }

    @Override
    public void onViewCreated(View view) {
        // The eraser controls are bound first, and the assets are listed before setupFrameList
        // runs at the end, so the adapter sees the full list.
        bindEraserViews(view);
        loadOverlayAssets();
        backgroundPanel = (RelativeLayout) view.findViewById(R.id.llExtendsBackground);
        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        saveButton = (ImageButton) view.findViewById(R.id.btnSave);
        canvasLayout = (LinearLayout) view.findViewById(R.id.layout);
        adjustPanel = (LinearLayout) view.findViewById(R.id.llExtendsAdjust);
        stickerContainer = (RelativeLayout) view.findViewById(R.id.llStickerContainer);
        backgroundMenu = (MenuConstrainLayout) view.findViewById(R.id.llBackground);
        photoMenu = (MenuConstrainLayout) view.findViewById(R.id.llPhoto);
        adjustMenu = (MenuConstrainLayout) view.findViewById(R.id.llAdjust);
        eraserMenu = (MenuConstrainLayout) view.findViewById(R.id.llEraser);
        backgroundMenu.setResDrawableImv(R.drawable.ic_background_overlay);
        backgroundMenu.setResDrawableSelect(R.drawable.ic_background_select_overlay);
        backgroundMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        backgroundMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        backgroundMenu.setSelected(true);
        adjustMenu.setResDrawableImv(R.drawable.ic_adjust_overlay);
        adjustMenu.setResDrawableSelect(R.drawable.ic_adjust_select_overlay);
        adjustMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        adjustMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        opacitySeekBar = (SeekBar) view.findViewById(R.id.sbOpacity);
        blurSeekBar = (SeekBar) view.findViewById(R.id.sbBlur);
        eraserPanel = (RelativeLayout) view.findViewById(R.id.ll_sticker_edit_eraser);
        sizeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = (SeekBar) view.findViewById(R.id.seekbar_hardness_cut);
        circleSizePaint = (CircleSizePaint) view.findViewById(R.id.circleSize);
        // The size preview circle is shown only while a size or hardness bar is being dragged.
        circleSizePaint.setShow(false);
        backgroundList = (RecyclerView) view.findViewById(R.id.reBackground);

        backButton.setOnClickListener(v -> handleBack());

        saveButton.setOnClickListener(v -> saveResult());

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The circle and the eraser get the same value, so the preview matches the brush.
                circleSizePaint.setSize(progress);
                eraserView.setSizeEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Each drag starts by loading the eraser's current size and hardness into the
                // circle, so it does not show stale values.
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(eraserView.getSizeEraser());
                circleSizePaint.setHardness(eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circleSizePaint.setHardness(progress);
                eraserView.setHardnessEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(eraserView.getSizeEraser());
                circleSizePaint.setHardness(eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        });

        // Set before the listener is attached, so no callback fires here. Through interpolate, 39
        // would map to 0.39 × 255 = 99.45, cast to 99, close to the alpha of 100 that initSticker
        // gives each new sticker.
        opacitySeekBar.setProgress(39);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha((int) OverlayFragment.this.interpolate(progress, 0.0f, 255.0f));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Also set before its listener; 50 matches the blur that addSticker applies to every new
        // sticker.
        blurSeekBar.setProgress(50);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setSizeBlur(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        backgroundMenu.setOnClickListener(v -> toggleBackgroundPanel());
        // Forwards request code 8228 to the host activity's gallery picker.
        photoMenu.setOnClickListener(v -> openEditorPage(8228));
        // The adjust and eraser panels act on selectedSticker, so both refuse with a toast when
        // nothing is selected.
        adjustMenu.setOnClickListener(v -> {
            if (selectedSticker == null) {
                Toast.makeText(context, getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
            } else {
                backgroundMenu.setSelected(false);
                toggleAdjustPanel();
            }
        });
        eraserMenu.setOnClickListener(v -> {
            if (selectedSticker == null) {
                Toast.makeText(context, getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
            } else {
                showEraser();
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Routes sticker callbacks back here: stickers created by a sticker go through addSticker,
        // selection is recorded, and removal is handled by onStickerRemoved.
        stickerListener = new StickerView.StickerViewListener() {
            @Override
            public void addSticker(Bitmap bitmap, Matrix matrix) {
                OverlayFragment.this.addSticker(bitmap, matrix);
            }

            @Override
            public void onStickerSelected(StickerView stickerView) {
                selectedSticker = stickerView;
            }

            @Override
            public void onStickerRemoved(StickerView stickerView) {
                OverlayFragment.this.onStickerRemoved(stickerView);
            }
        };
        // Runs last because setPhoto needs the listener, the container, the screen size and
        // canvasLayout, all set above.
        setupFrameList();
    }

    public final void openEditorPage(int requestCode) {
        // getActivity is null when the fragment is detached, and then the tap does nothing.
        FrameEditorActivity frameEditorActivity = (FrameEditorActivity) getActivity();
        if (frameEditorActivity != null) {
            frameEditorActivity.pickImageFromGallery(requestCode);
        }
    }

    /**
     * Binds the eraser panel. The three mode rows send 2 (erase), 3 (redraw) or 4 (zoom) to
     * EraserView.setMode, and clearModeSelection keeps exactly one mode button highlighted.
     */
    public final void bindEraserViews(View view) {
        undoButton = (ImageButton) view.findViewById(R.id.btn_eraser_undo);
        redoButton = (ImageButton) view.findViewById(R.id.btn_eraser_redo);
        eraserBackButton = (ImageButton) view.findViewById(R.id.btnBackEraser);
        doneButton = (ImageButton) view.findViewById(R.id.btn_eraser_sticker_done);
        eraserModeLayout = (LinearLayout) view.findViewById(R.id.layout_eraser);
        redrawModeLayout = (LinearLayout) view.findViewById(R.id.layout_redraw);
        zoomModeLayout = (LinearLayout) view.findViewById(R.id.layout_zoom);
        eraserCutButton = (ImageButton) view.findViewById(R.id.btn_eraser_cut);
        // Erase is highlighted first, matching the eraser's starting mode.
        eraserCutButton.setSelected(true);
        redrawCutButton = (ImageButton) view.findViewById(R.id.btn_redraw_cut);
        zoomCutButton = (ImageButton) view.findViewById(R.id.btn_zoom_cut);

        eraserModeLayout.setOnClickListener(v -> {
            clearModeSelection();
            eraserCutButton.setSelected(true);
            if (hasStickerListener()) {
                eraserView.setMode(2);
            }
        });
        redrawModeLayout.setOnClickListener(v -> {
            clearModeSelection();
            redrawCutButton.setSelected(true);
            if (hasStickerListener()) {
                eraserView.setMode(3);
            }
        });
        zoomModeLayout.setOnClickListener(v -> {
            clearModeSelection();
            zoomCutButton.setSelected(true);
            if (hasStickerListener()) {
                eraserView.setMode(4);
            }
        });
        // Back discards the erased bitmap; done copies it onto the sticker.
        eraserBackButton.setOnClickListener(v -> finishErasing(false));
        doneButton.setOnClickListener(v -> finishErasing(true));
    }

    /**
     * Unhighlights all mode buttons so that the caller can highlight just one.
     */
    public final void clearModeSelection() {
        eraserCutButton.setSelected(false);
        redrawCutButton.setSelected(false);
        zoomCutButton.setSelected(false);
    }

    /**
     * Closes the eraser panel. With saveToSticker, the sticker takes the eraser's bitmap before
     * release is called. Either way the sticker accepts touches again and gets back the alpha the
     * eraser held. Returns early if the eraser was never opened.
     */
    public final void finishErasing(boolean saveToSticker) {
        if (eraserView == null) {
            return;
        }
        if (saveToSticker) {
            selectedSticker.setBitmapSticker(eraserView.getSourceBitmap());
        }
        selectedSticker.touchable = true;
        eraserView.release();
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserPanel.setVisibility(View.INVISIBLE);
        stickerContainer.removeView(eraserView);
    }

    public final void saveResult() {
        // The output has the background's size and config, so stickers are placed in bitmap
        // pixels, not screen pixels.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        float[] matrixValues = new float[9];
        previewView.getMatrixValues(matrixValues);
        // Android's 3×3 matrix value order puts translation at indices 2 and 5 and scale at 0 and
        // 4; a rotation or skew in the preview matrix would not be undone here.
        float translateX = matrixValues[2];
        float translateY = matrixValues[5];
        float scaleX = matrixValues[0];
        float scaleY = matrixValues[4];
        // Map each sticker from screen space into the coordinates of the source bitmap
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                Matrix stickerMatrix = new Matrix(stickerView.getStickerData().matrix);
                // Undoes the preview fit. Example: with scale 0.5 and offset (0, 200), a sticker
                // point at screen (100, 300) goes to (100, 100), then ×2 to (200, 200) in the
                // bitmap. setMatrix replaces the canvas matrix, so each sticker's mapping stays
                // independent.
                stickerMatrix.postTranslate(-translateX, -translateY);
                stickerMatrix.postScale(1.0f / scaleX, 1.0f / scaleY);
                canvas.setMatrix(stickerMatrix);
                Paint paint = new Paint();
                // Each sticker keeps its own opacity in the output. Children are drawn in
                // container order, so later stickers land on top, and an EraserView child is
                // skipped because it is not a StickerView.
                paint.setAlpha(stickerView.getBitmapAlpha());
                canvas.drawBitmap(stickerView.getSavedStickerBitmap(), 0.0f, 0.0f, paint);
            }
        }
        // resultListener must have been set through setResultListener before saving.
        resultListener.onResult(resultBitmap);
    }

    /**
     * The background and adjust panels are exclusive: opening one hides the other, and a second
     * tap on the same menu closes it.
     */
    public final void toggleBackgroundPanel() {
        adjustMenu.setSelected(false);
        adjustPanel.setVisibility(View.INVISIBLE);
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.INVISIBLE);
            backgroundMenu.setSelected(false);
        } else {
            backgroundPanel.setVisibility(View.VISIBLE);
            backgroundMenu.setSelected(true);
        }
    }

    public final void toggleAdjustPanel() {
        backgroundPanel.setVisibility(View.INVISIBLE);
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.INVISIBLE);
            adjustMenu.setSelected(false);
        } else {
            adjustPanel.setVisibility(View.VISIBLE);
            adjustMenu.setSelected(true);
        }
    }

    /**
     * Maps a 0–100 progress linearly onto [min, max]; for example, 50 on 0–255 gives 127.5.
     */
    public float interpolate(int progress, float min, float max) {
        return ((max - min) * ((float) progress) / 100.0f) + min;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void setPhoto(Bitmap bitmap) {
        // A failed decode gives null, and the current background and stickers are then kept.
        if (bitmap == null) {
            return;
        }
        // The current photo becomes a sticker, the given bitmap becomes the background
        addSticker(Bitmap.createBitmap(sourceBitmap), null);
        sourceBitmap = bitmap;
        // A new PreviewView is created and added on each call; updateSourceBitmap reuses the
        // existing one.
        previewView = new PreviewView(getContext(), bitmap);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 106 dp becomes pixels (318 px at density 3)
        // and is taken off the screen height before fitting.
        float topInset = TypedValue.applyDimension(1, 106.0f, getResources().getDisplayMetrics());
        previewView.setCanvasMatrix(BitmapMatrixUtils.getFitMatrix(sourceBitmap, screenWidth, (int) (screenHeight - topInset)));
        canvasLayout.addView(previewView);
    }

    /**
     * Creates a sticker, places it, and makes it the only selected one. With a null matrix it gets
     * initSticker's default placement only.
     */
    public void addSticker(Bitmap bitmap, Matrix matrix) {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        final StickerView stickerView = new StickerView(getContext(), bitmap, null, deleteIcon, zoomIcon, "", null);
        stickerView.setStickerViewEditModeListener(stickerListener);
        stickerView.touchable = true;
        stickerView.refresh();
        // The default place first, so that a requested matrix below wins over it.
        initSticker(stickerView);
        if (matrix != null) {
            // The caller's matrix is changed in place: it is shifted 100 px right, so the new
            // sticker does not cover its source.
            matrix.postTranslate(100.0f, 0.0f);
            stickerView.setMatix(matrix);
        }
        // Blur 50 matches the blur seekbar's starting position.
        stickerView.setSizeBlur(50);
        stickerContainer.addView(stickerView);
        // The sticker is already in the container, so the loop deselects it along with the others
        // before selecting it again.
        selectSticker(stickerView);
    }

    public void setResultListener(EditCallbacks.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Clears the selected flag on every StickerView child, then sets it on the given one. A null
     * container skips the clearing step.
     */
    public void selectSticker(StickerView stickerView) {
        if (stickerContainer != null) {
            if (stickerContainer.getChildCount() > 0) {
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View childAt = stickerContainer.getChildAt(i);
                    if (childAt != null && (childAt instanceof StickerView)) {
                        ((StickerView) childAt).setViewSelected(false);
                    }
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * Swaps the background in the existing preview and refits it, leaving the stickers alone.
     * Needs previewView, which only setPhoto creates.
     */
    public void updateSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        previewView.setSrcBitmap(sourceBitmap);
        float topInset = TypedValue.applyDimension(1, 106.0f, getResources().getDisplayMetrics());
        previewView.setCanvasMatrix(BitmapMatrixUtils.getFitMatrix(sourceBitmap, screenWidth, (int) (screenHeight - topInset)));
    }

    /**
     * Fits the sticker bitmap to the full screen, then scales by 0.4 about the fitted centre. For
     * a 1000×500 bitmap, the centre (500, 250) is mapped first, so the shrunken sticker stays
     * where the fit centred it. It also becomes the selection, with alpha 100 of 255.
     */
    public final void initSticker(StickerView stickerView) {
        Matrix fitMatrix = BitmapMatrixUtils.getFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float[] center = {stickerView.getSavedStickerBitmap().getWidth() / 2.0f, stickerView.getSavedStickerBitmap().getHeight() / 2.0f};
        fitMatrix.mapPoints(center);
        fitMatrix.postScale(0.4f, 0.4f, center[0], center[1]);
        stickerView.setMatix(fitMatrix);
        stickerView.setBitmapAlpha(100);
        stickerView.setViewSelected(true);
        selectedSticker = stickerView;
    }

    /**
     * Sets the background without building the preview; it must be called before the view is
     * created so setPhoto has a bitmap to copy.
     */
    public void setBitmapOnly(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Clears the selection only when the removed sticker is the selected one, and closes the
     * adjust panel, whose bars would otherwise act on no sticker.
     */
    public void onStickerRemoved(StickerView stickerView) {
        if (selectedSticker != null && selectedSticker.equals(stickerView)) {
            selectedSticker = null;
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                adjustPanel.setVisibility(View.INVISIBLE);
                adjustMenu.setSelected(false);
            }
        }
    }

    /**
     * Draws the background through matrix. saveResult reads the same matrix to map stickers back
     * into bitmap space.
     */
    public class PreviewView extends View {
        public Bitmap bitmap;
        public Matrix matrix = new Matrix();

        public PreviewView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        public void getMatrixValues(float[] values) {
            matrix.getValues(values);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }

        /**
         * Keeps the given Matrix object itself; postInvalidate schedules a redraw and may be
         * called from any thread.
         */
        public void setCanvasMatrix(Matrix matrix) {
            this.matrix = matrix;
            postInvalidate();
        }

        public void setSrcBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            postInvalidate();
        }
    }

    /**
     * Back first closes an open eraser without saving. Otherwise, with fromActivity and a
     * FrameEditorActivity host, it shows the discard dialog. Otherwise it reports onClose(false)
     * when a listener is set.
     */
    public void handleBack() {
        if (eraserPanel.getVisibility() == View.VISIBLE) {
            finishErasing(false);
            return;
        }
        if (this.fromActivity) {
            FragmentActivity activity = getActivity();
            if (activity != null && (activity instanceof FrameEditorActivity)) {
                ((FrameEditorActivity) activity).showDiscardDialog();
                return;
            } else if (this.resultListener == null) {
                return;
            }
        } else if (this.resultListener == null) {
            return;
        }
        this.resultListener.onClose(false);
    }

    public void setFromActivity(boolean from) {
        this.fromActivity = from;
    }

    /**
     * Setup happens in onViewCreated, so this hook and initListeners are left empty.
     */
    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }
}
