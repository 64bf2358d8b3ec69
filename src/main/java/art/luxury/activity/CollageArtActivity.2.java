package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import app.crop.CropFragment;
import app.sticker.model.BrushItem;
import app.main.overlay.sticker.EraserView;
import app.sticker.model.MaterialSelectListener;
import photo.editor.tools.sticker.StickerController;
import app.main.overlay.sticker.StickerView;
import collage.core.menu.EditorMenu;
import collage.core.pattern.PatternPicker;
import app.effects.util.BitmapMatrixUtils;
import com.flask.colorpicker.ColorPickerView;
import app.text.data.StickerData;
import app.text.data.StickerMatrix;
import graphics.canvas.base.decorate.item.loader.bitmap.BitmapDecoder;
import graphics.canvas.base.decorate.item.settings.DecorateSettings;
import java.util.ArrayList;
import luxury.art.sticker.maker.whatsApp.R;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {
    /**
     * Static, so the lock state is shared by every instance of this activity in the process and
     * outlives a recreated activity.
     */
    public static boolean isGridLocked = false;
    public Animation slideInAnimation;
    public EraserView eraserView;
    public StickerView stickerView;
    public FrameLayout stickerContainer;
    public Bitmap[] bitmaps;
    public ViewFlipper viewFlipper;
    public EditorMenu bottomMenu;
    public CollageView collageView;
    public boolean eraserEnabled;
    public LinearLayout colorContainer;
    public LinearLayout bottomLayout;
    public int accentColor;
    public int lastClickedId;
    public Bitmap backgroundBitmap;
    public int maxWidth;
    public Bitmap overlayBitmap;
    public int maxHeight;
    public CropFragment activeFragment;
    public Button applyButton;
    public PatternPicker patternPicker;
    public Button lockButton;
    public Button[] menuButtons;
    public RecyclerView colorRecycler;
    public FrameLayout cropContainer2;
    public LinearLayout bottomMenuLayout;
    public RelativeLayout bottomLayout2;
    public SeekBar angleSeekBar;
    public FrameLayout currentFrame;
    public SeekBar borderSeek;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public ImageView previewImage;
    public Animation slideOutAnimation;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public Paint paint = new Paint();
    public int buttonCount = 11;
    public Activity hostActivity = this;
    public e.m.a.d_2 activityRef = this;
    public boolean collageNotReady = false;
    public int blurLevel = 14;
    public Bitmap previewBitmap = null;
    public Bitmap tempBitmap = null;
    public Context context = this;
    public boolean isBusy = false;
    public boolean fullScreenMode = false;
    public float borderScale = 1.0f;
    public int redoCount = 0;

    public void initPatternPicker() {
        // The color recycler is created only once. The pattern container and the picker are
        // rebuilt on every call.
        if (colorRecycler == null) {
            colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.j(0);
            colorRecycler.setLayoutManager(linearLayoutManager);
        }
        bottomLayout = (LinearLayout) findViewById(R.id.pattern_container);
        patternPicker = new PatternPicker(this, new ImageSelectionListener(), bottomLayout, colorContainer, colorRecycler, getResources().getColor(R.color.main_bottom_menu_background), accentColor);
        patternPicker.initialize(this, getResources().getColor(R.color.main_bottom_menu_background), accentColor);
    }

    @Override
    public void onMaterialSelected(BrushItem brushItem, int position) {
        // Both handle bitmaps are decoded once, on first use, and the same instances are passed to
        // every sticker created later.
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_delete);
        }
        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.ic_zoom);
        }
        StickerView stickerView;
        // Source type 0 loads from an asset path and type 2 from a file path. Any other type adds
        // nothing. A failed decode shows a toast and also adds nothing.
        if (brushItem.getSourceType() == 0) {
            Bitmap bitmap = BitmapDecoder.decodeWithContext(this, brushItem.assetPath, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            } else {
                stickerView = new StickerView(
                        hostActivity, bitmap, null, backgroundBitmap, overlayBitmap, brushItem.assetPath, null);
            }
        } else if (brushItem.getSourceType() == 2) {
            Bitmap bitmap = BitmapDecoder.decodeFromPath(brushItem.filePath, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            } else {
                stickerView = new StickerView(
                        hostActivity, bitmap, null, backgroundBitmap, overlayBitmap, brushItem.stickerId, brushItem.filePath);
            }
        } else {
            return;
        }

        // Listeners are set before the view is attached, and fitting runs after it. This way the
        // new sticker is the one selected and the others are cleared.
        stickerView.setTextAndStickerSelectedListner(StickerController.createListener(stickerContainer));
        stickerView.setStickerViewEditModeListener(stickerListener);
        stickerContainer.addView(stickerView);
        fitSticker(stickerView);
    }

    @Override
    public void onMaterialReselected(BrushItem brushItem, int position) {
    }

    /**
     * Puts the next removed cell view back into the frame.
     */
    public final void redoSticker() {
        // Restores the view at index maxWidth and advances the cursor, reversing the last undo.
        // Continuing the example, redo adds index 2 back, sets maxWidth to 3 and redoCount to 0.
        // redoCount is decremented even when the cursor is already at the end of the list and
        // nothing is added.
        if (this.redoCount > 0) {
            // A negative cursor is clamped to 0, so get() is never called with a negative index.
            if (this.maxWidth < 0) {
                this.maxWidth = 0;
            }
            if (this.maxWidth < this.stickerViews.size()) {
                this.currentFrame.addView(this.stickerViews.get(this.maxWidth));
                this.currentFrame.invalidate();
                this.maxWidth++;
            }
            this.redoCount--;
        }
    }

    public void initCollageViews() {
        // Visibility 8 is View.GONE and 0 is View.VISIBLE. The fit button is offered only while
        // the grid is unlocked.
        if (isGridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(8);
            return;
        }
        lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
        findViewById(R.id.button_collage_context_fit).setVisibility(0);
    }

    public final void hideContextButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(8);
        findViewById(R.id.button_collage_custom).setVisibility(8);
        findViewById(R.id.button_collage_context_swap).setVisibility(8);
        findViewById(R.id.button_collage_context_fit).setVisibility(8);
        findViewById(R.id.button_collage_context_center).setVisibility(8);
        findViewById(R.id.button_collage_context_delete).setVisibility(8);
        lockButton.setVisibility(8);
    }

    public final void showBlurControls() {
        findViewById(R.id.seekbar_corner_container).setVisibility(8);
        findViewById(R.id.seekbar_space_container).setVisibility(8);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!this.isBusy) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!this.isBusy) {
            // The first cell is rotated 45 when the eraser is off and 0 when it is on. The angle
            // seek bar is then moved to match, so the two stay in sync.
            int rotation;
            if (!eraserEnabled) {
                rotation = 45;
            } else {
                rotation = 0;
            }
            CollageView collage = this.collageView;
            CollageView.applyMatrixToCell(collage, 0, collage.animMatrix, rotation, false);
            if (this.angleSeekBar != null) {
                this.angleSeekBar.setProgress(rotation);
            }
        }
        this.collageView.reloadBitmap(this.blurLevel, false);
        if (this.fullScreenMode) {
            showPage(0);
        } else {
            if (!this.isBusy) {
                showPage(3);
            }
        }
        // A border scale of zero or less would make the division below infinite or negative, so
        // the field itself is reset to 1. For example, a scale of 1.0 gives a handle scale of 9,
        // and 1.5 gives 6.
        if (this.borderScale <= 0.0f) {
            this.borderScale = 1.0f;
        }
        DecorateSettings.handleScale = 9.0f / this.borderScale;
    }

    public final void refreshStickers() {
        // Only StickerView children are refreshed. Other views in the container are left as they
        // are.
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
        h.b.a.j.b d = h.b.a.j.b.a(this);
        d.a("Choose color");
        d.b(-1);
        d.a(ColorPickerView.c_2.FLOWER);
        d.a(12);
        // The live color callback is left empty. Only OK applies a color, which is stored in
        // maxHeight and used for the paint and the preview tint.
        d.a(color -> {
        });
        d.a("OK", (dialogInterface, selectedColor, allColors) -> {
            maxHeight = selectedColor;
            paint.setColor(selectedColor);
            previewImage.setColorFilter(selectedColor);
            stickerContainer.requestLayout();
        });
        d.a("Cancel", (dialogInterface, i2) -> {
        });
        d.b().show();
    }

    /**
     * Removes the last added cell view from the frame.
     */
    public final void undoSticker() {
        // maxWidth is the count of cell views from stickerViews now in the frame, and the index of
        // the next one to remove or restore. It is clamped to the list size first, so the
        // decrement always points at an existing entry. For example, with 3 views and maxWidth 3,
        // undo removes index 2, leaves maxWidth at 2 and raises redoCount to 1.
        if (this.maxWidth > this.stickerViews.size()) {
            this.maxWidth = this.stickerViews.size();
        }
        if (this.maxWidth > 0) {
            this.maxWidth--;
            this.currentFrame.removeView(stickerViews.get(this.maxWidth));
            this.currentFrame.invalidate();
            this.redoCount++;
        }
    }

    /**
     * Maps a progress value of 0..100 onto the range from minValue to maxValue.
     */
    public float interpolate(int i, float minValue, float maxValue) {
        // Inputs outside 0..100 are not clamped and extrapolate past the range. For example, i =
        // 50 with 2..10 gives 50 * 8 / 100 + 2 = 6.
        return (((float) i) * (maxValue - minValue)) / 100.0f + minValue;
    }

    /**
     * Returns the number of photos passed in the extras, or 1 when there are none.
     */
    public int countPhotos(Bundle extras) {
        // extras must not be null. An array that is present but empty returns 0, not 1.
        long[] qvalues = extras.getLongArray("photo_id_list");
        if (qvalues == null) {
            return 1;
        }
        return qvalues.length;
    }

    public void selectMode(int position, int buttonType) {
        // Position 10 always records -1, whatever button type is passed.
        if (position == 10) {
            buttonType = -1;
        }
        this.lastClickedId = buttonType;
        showPage(position);
    }

    public void showCropFragment(Bitmap sourceBitmap) {
        FrameLayout container = (FrameLayout) findViewById(R.id.crop_fragment_container);
        container.bringToFront();
        // A fragment already added under this tag is reused and only given the new listener and
        // bitmap. Only a newly created one receives the intent extras and is added, so the
        // container never holds two. The container is brought to the front so the fragment is
        // drawn above the collage.
        activeFragment = (CropFragment) g().a("crop_fragment");
        if (activeFragment == null) {
            activeFragment = new CropFragment();
            activeFragment.setListener(this.editListener);
            activeFragment.setSourceBitmap(sourceBitmap);
            activeFragment.m(getIntent().getExtras());
            e.m.a.o_2 fragmentTransaction = g().a();
            fragmentTransaction.a(R.id.crop_fragment_container, this.activeFragment, "crop_fragment");
            fragmentTransaction.b();
            return;
        }
        activeFragment.setListener(this.editListener);
        activeFragment.setSourceBitmap(sourceBitmap);
    }

    public final void hideCropFragment(boolean applyChanges) {
        // Without an eraser view there is nothing to close. The field is nulled at the end, so a
        // second call returns here.
        if (eraserView == null) {
            return;
        }
        // Only when applying does the sticker take the erased bitmap and a reset transform. The
        // bitmap alpha is carried over in both cases.
        if (applyChanges) {
            stickerView.setStickerSource(this.eraserView.getSourceBitmap());
            stickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.release();
        refreshStickers();
        stickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        cropContainer2.removeView(this.eraserView);
        eraserView = null;
        bottomLayout2.setVisibility(View.GONE);
        bottomMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Centers the sticker on the screen at 40% of its fitted size and selects it.
     */
    public final void fitSticker(StickerView stickerView2) {
        Matrix m = BitmapMatrixUtils.createFitMatrix(
                stickerView2.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The centre of the bitmap is mapped through the fit matrix. The 0.4 scale is then applied
        // around that mapped point, so the sticker shrinks in place rather than toward the origin.
        // For example, a fitted width of 1000 px becomes 400 px.
        float[] fArr = new float[]{((float) stickerView2.getSavedStickerBitmap().getWidth()) / 2.0f, ((float) stickerView2.getSavedStickerBitmap().getHeight()) / 2.0f};
        m.mapPoints(fArr);
        m.postScale(0.4f, 0.4f, fArr[0], fArr[1]);
        stickerView2.setMatix(m);
        selectSticker(stickerView2);
    }

    /**
     * Deselects every sticker in the container and selects the given one.
     */
    public void selectSticker(StickerView stickerView2) {
        // Only StickerView children are deselected. The given sticker is selected even if it is
        // not in the container.
        if (!(stickerContainer == null || stickerContainer.getChildCount() <= 0)) {
            for (int i2 = 0; i2 < stickerContainer.getChildCount(); i2++) {
                View childAt = stickerContainer.getChildAt(i2);
                if (!(childAt == null || !(childAt instanceof StickerView))) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
        stickerView2.setViewSelected(true);
    }

    public final void highlightPatternButton(int id) {
        int j;
        // The buttons are looked up once, on first call. The array order fixes which index stands
        // for which button. id must lie in 0..10, or the array access throws.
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
        // Every button is first reset to the title color, so exactly one shows the highlight
        // color.
        for (j = 0; j < buttonCount; j++) {
            menuButtons[j].setTextColor(e.i.e.a.a(this, R.color.main_title_text));
        }
        menuButtons[id].setTextColor(e.i.e.a.a(this, R.color.red_main));
    }

    /**
     * Switches the bottom view flipper to the page of the given tool.
     */
    public void showPage(int id) {
        if (viewFlipper != null) {
            // Tool 0 is set on every call, and each case then overrides it with its own tool. An
            // id with no case, 9 for example, therefore leaves tool 0 active.
            setActiveTool(0);
            // The child index is read once, before any switch. The early returns below compare
            // against it so that a page already on screen is not animated again. A null
            // viewFlipper makes this method do nothing.
            int displayedChild = viewFlipper.getDisplayedChild();
            // Tool panels are hidden on every page change except when leaving child 1.
            if (displayedChild != 1) {
                hideToolPanels();
            }
            switch (id) {
                case 0:
                    if (displayedChild == 0) {
                        return;
                    }
                    viewFlipper.setInAnimation(fadeInAnimation);
                    viewFlipper.setOutAnimation(slideInAnimation);
                    viewFlipper.setDisplayedChild(0);
                    return;
                case 1:
                    setActiveTool(1);
                    if (displayedChild == 1) {
                        return;
                    }
                    // Moving to a higher child uses slideOut in and fadeOut out. Moving to a lower
                    // child uses fadeIn and slideIn. The later cases follow the same rule.
                    if (displayedChild == 0) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(1);
                    return;
                case 2:
                    setActiveTool(2);
                    if (displayedChild == 2) {
                        return;
                    }
                    if (displayedChild == 0 || displayedChild == 1) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(2);
                    return;
                case 3:
                    setActiveTool(3);
                    if (displayedChild == 3) {
                        return;
                    }
                    if (displayedChild == 10) {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    } else {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    }
                    viewFlipper.setDisplayedChild(3);
                    return;
                case 4:
                    setActiveTool(4);
                    if (displayedChild == 4) {
                        return;
                    }
                    if (displayedChild == 0) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(4);
                    return;
                case 5:
                    setActiveTool(5);
                    if (displayedChild == 5) {
                        return;
                    }
                    if (displayedChild < 5) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(5);
                    return;
                case 6:
                    setActiveTool(6);
                    if (displayedChild == 6) {
                        return;
                    }
                    if (displayedChild < 6) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(6);
                    return;
                case 7:
                    setActiveTool(7);
                    if (displayedChild == 7) {
                        return;
                    }
                    if (displayedChild < 7) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(7);
                    return;
                case 8:
                    setActiveTool(8);
                    if (displayedChild == 8) {
                        return;
                    }
                    if (displayedChild < 8) {
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
                    } else {
                        viewFlipper.setInAnimation(fadeInAnimation);
                        viewFlipper.setOutAnimation(slideInAnimation);
                    }
                    viewFlipper.setDisplayedChild(8);
                    return;
                default:
                    // Page id 10 is shown as flipper child 9 with the active tool set to -1. This
                    // matches selectMode, which records -1 for position 10.
                    if (id == 10) {
                        setActiveTool(-1);
                        if (displayedChild == 10) {
                            return;
                        }
                        viewFlipper.setInAnimation(slideOutAnimation);
                        viewFlipper.setOutAnimation(fadeOutAnimation);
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
                        StickerMatrix initialMatix = data.getInitialMatrix();
                        if (initialMatix != null) {
                            decorateView.setMatrix(initialMatix);
                            // The base matrix is copied before concatenation so the data's own
                            // base matrix is not changed. Views without an initial matrix are
                            // skipped. postInvalidate may be called from any thread.
                            StickerMatrix initialMatixCopy = new StickerMatrix(data.getBaseMatrix());
                            initialMatixCopy.postConcat(matrix);
                            decorateView.setMatrix(initialMatixCopy);
                            decorateView.postInvalidate();
                        }
                    }
                }
            }
        }
    }
}
