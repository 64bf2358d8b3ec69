/*
 * Lets the user pick a photo filter, a frame (the "light" list) and a texture, renders them onto a
 * mutable copy of a source bitmap, and hands previews and finished renders to an OnBitmapListener.
 * setSourceBitmap must supply the source before the view is built. onActivityCreated then restores
 * effectParams, builds the frame and texture lists, and posts the filter list's setup to run
 * later. Frame and texture taps store list indices in effectParams (primaryParam for frames,
 * secondaryParam for textures) and start a ProcessTask, which repaints the working bitmap from the
 * source, then blends the frame and the texture. Filter-list taps and the beauty slider skip the
 * task and send a preview at once.
 */
package app.effects.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.effects.adapter.EffectAdapter;
import app.adapter.FilterAdapter;
import app.effects.download.EffectConfig;
import app.download.ThumbnailCache;
import app.listener.ItemCallback;
import app.model.ImageItem;
import app.util.BitmapUtils2;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import image.adjust.ImageElement;

import lib.common.async.task.base.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

public class FilterFragment extends Fragment {

    // Color matrix paints for sepia and grayscale filter effects
    public static Paint sepiaPaint, grayPaint;
    /**
     * Static, so it is shared by every instance; when it is set before onCreate, EffectConfig.init
     * runs again for the new fragment.
     */
    public static boolean reloadOnResume;
    /**
     * sourceBitmap is never drawn on. workingBitmap is the reused render target and is set to null
     * whenever the source changes. The only thing done with cachedBitmap here is recycling it in
     * replaceBitmap.
     */
    public Bitmap sourceBitmap, workingBitmap, cachedBitmap;

    /**
     * primaryParam holds the frame list's selected index and secondaryParam the texture list's,
     * with 0 meaning none in both. It is restored in onActivityCreated and written out in
     * onSaveInstanceState.
     */
    public ImageElement effectParams;
    /**
     * Snapshot taken by onCategorySelected for every button except cancel; restoreParams copies it
     * back when cancel is pressed.
     */
    public ImageElement savedParams = new ImageElement();

    /**
     * Cached from the source by setSourceBitmap; loadResourceBitmap and loadFrameBitmap compare
     * them with a decoded image's size to decide whether to rotate it.
     */
    public int bitmapWidth, bitmapHeight;

    // Listener for control page changes and the page shown first
    public EditorFragment.OnPageSelectedListener pageListener;
    /**
     * With 2 the frame page is shown first, but updateCategoryVisibility runs later in
     * onActivityCreated and moves the flipper on to page 5.
     */
    public int initialTab = 2;

    /**
     * True stretches a frame separately on each axis to the target size. False scales it evenly by
     * the larger factor, so it covers the target and the overflow is cut off. The style button
     * toggles it.
     */
    public boolean fitMode;

    public Context context;
    public Activity activity;
    /**
     * Shows the current category's name, copied from the text of a categoryButtons entry.
     */
    public TextView labelView;

    // Animation objects for ViewFlipper transitions
    public Animation enterRightAnim, exitRightAnim, enterLeftAnim, exitLeftAnim;

    /**
     * Child 0 shows a control page from controlFlipper and child 1 shows the menu; hasOpenSubPanel
     * reports whether child 0 is displayed.
     */
    public ViewSwitcher viewSwitcher;
    /**
     * showControlPage uses its children 0 to 5, and child 4 is shared by page indices 4 and 6 to
     * 12.
     */
    public ViewFlipper controlFlipper;

    public TabLayout tabLayout;
    public RelativeLayout styleLayout;
    /**
     * beautyLayout, overlayLayout and textureLayout each hold one seek bar. They start invisible,
     * and a handler shows one only when a real (non-zero) item of its list is selected.
     */
    public LinearLayout resetToggle, beautyLayout, overlayLayout, textureLayout;
    public Button styleButton;
    public SeekBar transparencySeekBar, beautySeekBar, textureSeekBar;
    /**
     * Filled lazily by updateLabel: index 0 is the light button, 1 the texture button and 2 the
     * beauty filter button.
     */
    public Button[] categoryButtons;

    /**
     * When filterApplied is true, ProcessTask decodes overlayIndex as a drawable id instead of
     * using a frame index. navigationVisible is read only in onCreateView, so it must be set
     * before the view is built. firstLoad stops showControlPage from telling pageListener anything
     * during setup.
     */
    public boolean filterApplied, navigationVisible, firstLoad = true;

    /**
     * Passed to both EffectAdapter constructors.
     */
    public int sliderMax = 1000;

    /**
     * startProcessing starts a new task only when this one is absent or no longer running.
     */
    public ProcessTask processTask;

    /**
     * processing is true from onPreExecute until the task's work ends. previewPending lets
     * rendering go on while the fragment is not added.
     */
    public boolean processing, previewPending;

    /**
     * The texture list; its selection feeds effectParams.secondaryParam and applyOverlay.
     */
    public EffectAdapter textureAdapter;

    /**
     * The frame list; its selection feeds effectParams.primaryParam and the frame blend in
     * ProcessTask.
     */
    public EffectAdapter overlayAdapter;

    /**
     * Called once each, near the end of onActivityCreated, after the views and lists are set up.
     */
    public EffectConfig.ReadyListener readyListener;

    public EffectConfig.LoadedListener loadedListener;
    /**
     * Called by notifyCompletion, which runs when a locked list item is tapped while
     * EffectConfig.allUnlocked is false.
     */
    public EffectConfig.CompletionCallback completionCallback;

    /**
     * blendBitmaps uses beautyPaint for the frame, and its alpha comes from transparencySeekBar
     * through setBeautyAlpha. applyOverlay uses overlayPaint for the texture, and its alpha comes
     * from textureSeekBar through setTextureAlpha.
     */
    public Paint beautyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Called with no null check in onPostExecute, in the filter-list callback, in applyTexture and
     * in the beauty slider, so it must be set before any render.
     */
    public OnBitmapListener bitmapListener;
    public OnSelectionListener selectionListener;
    /**
     * Cleared when the light category is opened.
     */
    public boolean autoApply = true;
    public Callback callback;
    /** The last render, which apply hands on. */
    public Bitmap renderedBitmap;
    /**
     * Holds the page's cancel and apply buttons; it is visible only while a Callback is set.
     */
    public View pageActions;
    /**
     * All three seek bars share this timestamp, so dragging one also throttles the others.
     */
    public long lastUpdateTime = 0L;
    /**
     * A drawable resource id, not a list index; it is read only when filterApplied is true.
     */
    public int overlayIndex;
    /**
     * The filter list's adapter. It stays null until the runnable posted by loadOverlayList has
     * run.
     */
    public FilterAdapter adapter;

    /**
     * Initializes sepia and grayscale filter paint objects using color matrices.
     * Sepia: applies a warm brownish tone.
     * Grayscale: desaturates the image via setSaturation(0).
     */
    public static void initFilterPaints() {
        float[] sepiaMatrix = new float[]{0.393f, 0.769f, 0.189f, 0.0f, 0.0f, 0.349f, 0.686f, 0.168f, 0.0f, 0.0f, 0.272f, 0.534f, 0.131f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        // The sepia and gray paints are static, so every call replaces them for all instances.
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(sepiaMatrix);
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        grayPaint = new Paint();
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0.0f);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
    }

    /**
     * Plain construction. The source bitmap, listeners and flags are set afterwards through the
     * setters.
     */
    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    // Overrides

    @Override
    public void onAttach(Activity activity) {
        // The activity parameter is overwritten with getActivity() before it is stored, so both
        // fields hold whatever getActivity() returns after attachment.
        super.onAttach(activity);
        context = getActivity();
        activity = getActivity();
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments; a new empty params object is used when neither
        // holds one.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                effectParams = (ImageElement) getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            effectParams = (ImageElement) savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        if (effectParams == null) {
            effectParams = new ImageElement();
        }
        // Re-read here because onAttach may not run, for example when initFromActivity was used
        // instead.
        Context context = getActivity();
        this.context = context;
        Activity activity = getActivity();
        this.activity = activity;
        // setupSliders needs getView() and effectParams, so it has to come after the params are
        // resolved. loadOverlayList only posts a runnable, so the filter list is built after this
        // method returns.
        initFilterPaints();
        setupSliders();
        loadOverlayList(this.sourceBitmap);
        // The switcher, the flipper and the animations must exist before showControlPage, which
        // reads all of them.
        this.viewSwitcher = getView().findViewById(R.id.viewswitcher);
        this.controlFlipper = getView().findViewById(R.id.control_container);
        this.enterRightAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_start);
        this.exitRightAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_exit);
        this.enterLeftAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_start);
        this.exitLeftAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_exit);
        this.labelView = getView().findViewById(R.id.lib_current_adjustmen_label);
        // pageListener is not called here because firstLoad is still true.
        showControlPage(this.initialTab);
        // showControlPage has just displayed child 0, and this switches back to the menu.
        this.viewSwitcher.setDisplayedChild(1);
        // Replaces the label that showControlPage set; with initialTab 2 it shows the beauty
        // filter button's text.
        updateLabel(this.initialTab);
        EffectConfig.ReadyListener bVar = this.readyListener;
        if (bVar != null) {
            bVar.onReady();
        }
        EffectConfig.LoadedListener c_2Var = this.loadedListener;
        if (c_2Var != null) {
            c_2Var.onLoaded();
        }
        // The filter adapter is still null here, so this only hides the style row and moves the
        // flipper to page 5.
        updateCategoryVisibility();
        // From here on, showControlPage reports page changes to pageListener.
        this.firstLoad = false;
    }

    /**
     * Renders frame and texture into workingBitmap off the UI thread and delivers it through
     * onBitmapReady. It reads and writes the outer fragment's fields directly.
     */
    public class ProcessTask extends BackgroundTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Cleared again in onPostExecute, or in doInBackground when no render happens.
            FilterFragment.this.processing = true;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Renders only while the fragment is added or a preview is pending; otherwise it only
            // clears processing.
            if (FilterFragment.this.isAdded() || FilterFragment.this.previewPending) {
                if (FilterFragment.this.workingBitmap == null) {
                    FilterFragment filterFragment = FilterFragment.this;
                    // The first run makes a mutable ARGB_8888 copy, so sourceBitmap must be
                    // non-null here.
                    filterFragment.workingBitmap = filterFragment.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    // Later runs repaint the source over the reused working bitmap, so effects
                    // always start from the original pixels instead of stacking on the previous
                    // result. This assumes the working bitmap matches the source size;
                    // setSourceBitmap nulls it so a new source gets a fresh copy. It is cleared
                    // first, so no effect stays under the source's transparent pixels.
                    FilterFragment.this.workingBitmap.eraseColor(Color.TRANSPARENT);
                    new Canvas(FilterFragment.this.workingBitmap).drawBitmap(FilterFragment.this.sourceBitmap, 0.0f, 0.0f, new Paint());
                }
                // Checked again because the fragment can be detached while the copy is made; in
                // that case the task cancels itself instead of drawing.
                if (FilterFragment.this.isAdded() || FilterFragment.this.previewPending) {
                    applyEffects(FilterFragment.this.workingBitmap);
                    return null;
                }
                cancel(true);
            }
            FilterFragment.this.processing = false;
            return null;
        }

        public void applyEffects(Bitmap workingBitmap) {
            Bitmap texture;

            // With filterApplied set, overlayIndex is passed on as a drawable resource id.
            // Otherwise effectParams.primaryParam is passed on as an index into
            // EffectConfig.overlayResources.
            if (FilterFragment.this.filterApplied) {
                texture = FilterFragment.this.loadResourceBitmap(FilterFragment.this.overlayIndex);
            } else {
                texture = FilterFragment.this.loadFrameBitmap(FilterFragment.this.effectParams.primaryParam);
            }
            // A missing or recycled frame skips the blend and leaves the repainted source in
            // place.
            if (texture != null && !texture.isRecycled()
                    && (Build.VERSION.SDK_INT > 10 || FilterFragment.normalizeBlendIndex(FilterFragment.this.overlayAdapter.getSelectedIndex()) != 0)) {
                // Blend type 2 comes only from primaryParam 2 and draws plainly; every other index
                // gives 1, which is SCREEN. For example, primaryParam 5 becomes 1.
                FilterFragment.this.blendBitmaps(texture, workingBitmap,
                        FilterFragment.normalizeBlendIndex(FilterFragment.this.effectParams.primaryParam), FilterFragment.this.fitMode);
            }
            FilterFragment filterFragment = FilterFragment.this;
            // secondaryParam is the texture index, and 0 does nothing. fullSize false lets
            // applyOverlay decode at half size when memory is low.
            filterFragment.applyOverlay(workingBitmap, filterFragment.effectParams.secondaryParam, false);
            new Canvas(workingBitmap).drawBitmap(workingBitmap, 0.0f, 0.0f, new Paint());
        }

        @Override
        public void onPostExecute(Void result) {
            // Cleared before the listener call, so a render started from inside the listener is
            // not skipped.
            FilterFragment.this.processing = false;
            if (FilterFragment.this.isAdded() || FilterFragment.this.previewPending) {
                // The listener gets workingBitmap itself, the same object that later runs draw
                // into.
                FilterFragment.this.bitmapListener.onBitmapReady(FilterFragment.this.workingBitmap);
            }
        }

    }

    /**
     * Maps 2 to 2 and every other value to 1. In blendBitmaps, 2 is a plain draw and 1 is SCREEN,
     * so OVERLAY (type 0) never comes out of this path.
     */
    public static int normalizeBlendIndex(int adjustmentType) {
        return adjustmentType == 2 ? 2 : 1;
    }

    public void startProcessing() {
        BackgroundTask<Void, Void, Void> status = this.processTask;
        // A request that arrives during a run is dropped, not queued, so the preview reflects the
        // last change only once something triggers another render.
        if (status == null || status.getStatus() != BackgroundTask.Status.RUNNING) {
            this.processTask = new ProcessTask();
            try {
                // Any exception from execute is swallowed, and that request produces no render.
                this.processTask.execute();
            } catch (Exception e) {
            }
        }
    }

    // Public API

    public boolean isFilterApplied() {
        return this.filterApplied;
    }

    public final void setupSliders() {
        // Texture list over EffectConfig.textureResources. Its thumbnails use sourceBitmap as it
        // stands now, so the source should be set first.
        this.textureAdapter = new EffectAdapter(this.sourceBitmap, EffectConfig.textureResources,
                new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 0 is the "none" entry and hides all three alpha rows.
                        if (position == 0) {
                            FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                            FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                            FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                        } else {
                            FilterFragment.this.textureLayout.setVisibility(View.VISIBLE);
                        }
                        // With freeItemCount 10, position 11 and above count as locked while
                        // position 10 is still free, because the test is strictly greater. A
                        // locked tap only fires completionCallback and neither saves nor renders.
                        if (!EffectConfig.allUnlocked && position > FilterFragment.this.textureAdapter.freeItemCount) {
                            FilterFragment.this.notifyCompletion();
                        } else {
                            // Copies both lists' selections into effectParams and starts a render.
                            FilterFragment.this.saveParams();
                        }
                    }
                }, R.color.main_bottom_menu_background, R.color.red_main, this.sliderMax, EffectConfig.getThumbSize(this.activity), getContext(), 10);
        this.textureAdapter.setOnSelectionChangedListener(new EffectAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int value) {
                // Only records the index; no render starts from this listener.
                FilterFragment.this.effectParams.secondaryParam = value;
            }
        });

        // Frame list over EffectConfig.overlayResources, with EffectConfig.FREE_OVERLAY_COUNT free
        // items.
        this.overlayAdapter = new EffectAdapter(this.sourceBitmap,
                EffectConfig.overlayResources, new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    FilterFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                    FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    FilterFragment.this.overlayLayout.setVisibility(View.VISIBLE);
                }

                if (!EffectConfig.allUnlocked && position > FilterFragment.this.overlayAdapter.freeItemCount) {
                    FilterFragment.this.notifyCompletion();
                } else {
                    FilterFragment.this.saveParams();
                    if (FilterFragment.this.callback != null) {
                        // The callback receives the drawable resource id at that position, not the
                        // position.
                        FilterFragment.this.callback.onValueChanged(EffectConfig.overlayResources[position]);
                    }
                }
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, this.sliderMax, EffectConfig.getThumbSize(this.activity), getContext(), EffectConfig.FREE_OVERLAY_COUNT);
        this.overlayAdapter.setOnSelectionChangedListener(new EffectAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int value) {
                FilterFragment.this.effectParams.primaryParam = value;
            }
        });

        RecyclerView textureRecyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(layoutManager);
        textureRecyclerView.setAdapter(this.textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView overlayRecyclerView = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        // 0 is LinearLayoutManager.HORIZONTAL, the same as the texture list.
        linearLayoutManager.setOrientation(0);
        overlayRecyclerView.setLayoutManager(linearLayoutManager);
        overlayRecyclerView.setAdapter(this.overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Re-selects the restored indices, so after recreation the lists match effectParams.
        this.textureAdapter.setSelectedIndex(this.effectParams.secondaryParam);
        this.overlayAdapter.setSelectedIndex(this.effectParams.primaryParam);
    }

    /**
     * Shows the filter page (5) and hides the fit/scale row, which applies only to frames.
     */
    public final void updateCategoryVisibility() {
        this.styleLayout.setVisibility(View.GONE);
        showControlPage(5);
        if (this.adapter != null) {
            // A clicked index of 0 ("None") or -1 (nothing clicked) hides all rows; any other
            // shows only the beauty row. While the adapter is null, the row visibility is left
            // unchanged.
            if (this.adapter.getClickedIndex() == 0 || this.adapter.getClickedIndex() == -1) {
                this.overlayLayout.setVisibility(View.INVISIBLE);
                this.beautyLayout.setVisibility(View.INVISIBLE);
                this.textureLayout.setVisibility(View.INVISIBLE);
                return;
            }
            this.beautyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void resetFilters() {
        // Also re-renders, unlike resetState, which only resyncs the lists.
        this.effectParams.reset();
        refreshPreview();
    }

    public void resetState() {
        // Clears the params and moves the list selections, but starts no render.
        this.effectParams.reset();
        syncSliderProgress();
        onRefresh();
    }

    /**
     * Runs the hook, resyncs the list selections to effectParams, then starts a render.
     */
    public void refreshPreview() {
        onRefresh();
        syncSliderProgress();
        startProcessing();
    }

    /**
     * Empty hook called by resetState and refreshPreview.
     */
    public void onRefresh() {
    }

    /**
     * Null-checked because it can run before setupSliders has created the adapters.
     */
    public void syncSliderProgress() {
        EffectAdapter textures = this.textureAdapter;
        if (textures != null) {
            textures.setSelectedIndex(this.effectParams.secondaryParam);
        }
        EffectAdapter overlays = this.overlayAdapter;
        if (overlays != null) {
            overlays.setSelectedIndex(this.effectParams.primaryParam);
        }
    }

    /**
     * Reached from the lists when a locked item is tapped.
     */
    public void notifyCompletion() {
        EffectConfig.CompletionCallback callback = this.completionCallback;
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with the input drawn at the given paint
     * alpha over transparency. For example, 255 gives full opacity and 128 gives about half. A new
     * bitmap is made on every call.
     */
    public Bitmap withAlpha(Bitmap bitmap, int alpha) {
        Bitmap withAlpha = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(withAlpha);
        c.drawARGB(0, 0, 0, 0);
        Paint p = new Paint();
        p.setAlpha(alpha);
        c.drawBitmap(bitmap, 0.0f, 0.0f, p);
        return withAlpha;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources().getDimension(R.dimen.thumb_save_size);
        View rootView = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        ((LinearLayout) rootView.findViewById(R.id.ll_fragment_effect_navigation)).setVisibility(this.navigationVisible ? 0 : 8);
        this.styleButton = rootView.findViewById(R.id.btn_filter_change_style);
        this.styleLayout = rootView.findViewById(R.id.rlt_filter_change_style);
        this.tabLayout = rootView.findViewById(R.id.tabLayoutFilter);
        BitmapUtils2.styleTabs(this.tabLayout, this.context);
        setupTabs(this.tabLayout);
        this.resetToggle = rootView.findViewById(R.id.btn_toggle_reset);
        // Routes through onCategorySelected, so the reset also snapshots the params and restores
        // full beauty alpha.
        this.resetToggle.setOnClickListener(v -> onCategorySelected(R.id.button_filter_reset));
        this.pageActions = rootView.findViewById(R.id.ll_filter_page_actions);
        // Reflects whether a callback is set when the view is built; setCallback shows the row
        // later if needed.
        this.pageActions.setVisibility(this.callback == null ? View.GONE : View.VISIBLE);
        // Both lambdas dereference callback; the buttons are hidden while callback is null.
        rootView.findViewById(R.id.button_filter_page_cancel).setOnClickListener(v -> this.callback.onCancel());
        // Passes the last recorded render, or the source when nothing has rendered yet, together
        // with a new ImageElement built from effectParams.
        rootView.findViewById(R.id.button_filter_page_apply).setOnClickListener(v -> this.callback.onApply(
                this.renderedBitmap != null ? this.renderedBitmap : this.sourceBitmap, new ImageElement(this.effectParams)));
        this.transparencySeekBar = rootView.findViewById(R.id.skb_filter_transparent);
        this.beautySeekBar = rootView.findViewById(R.id.beauty_filter_transparent);
        this.textureSeekBar = rootView.findViewById(R.id.texture_filter_transparent);
        this.overlayLayout = rootView.findViewById(R.id.llOverlay);
        this.beautyLayout = rootView.findViewById(R.id.llBeauty);
        this.textureLayout = rootView.findViewById(R.id.llTexture);
        BitmapUtils2.styleSeekBar(this.activity, this.transparencySeekBar);
        this.transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Throttle re-rendering while the slider is dragged
                if (System.currentTimeMillis() - FilterFragment.this.lastUpdateTime > 350) {
                    FilterFragment.this.lastUpdateTime = System.currentTimeMillis();
                    // This slider sets beautyPaint's alpha, which is the frame blend's opacity,
                    // and re-renders the whole image.
                    setBeautyAlpha(FilterFragment.this.transparencySeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting the timer on touch means moves within the first 350 ms are skipped.
                // onStopTrackingTouch always applies the final value, so the last position still
                // takes effect.
                FilterFragment.this.lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBeautyAlpha(FilterFragment.this.transparencySeekBar.getProgress());
            }
        });
        if (this.fitMode) {
            this.styleButton.setText("Fit");
        } else {
            this.styleButton.setText("Scale");
        }
        BitmapUtils2.styleSeekBar(this.activity, this.textureSeekBar);
        this.textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same throttle as the frame slider, at 400 ms; this one drives overlayPaint, the
                // texture blend.
                if (System.currentTimeMillis() - FilterFragment.this.lastUpdateTime > 400) {
                    FilterFragment.this.lastUpdateTime = System.currentTimeMillis();
                    setTextureAlpha(FilterFragment.this.textureSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FilterFragment.this.lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTextureAlpha(FilterFragment.this.textureSeekBar.getProgress());
            }
        });
        BitmapUtils2.styleSeekBar(this.activity, this.beautySeekBar);
        this.beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - FilterFragment.this.lastUpdateTime > 350) {
                    FilterFragment.this.lastUpdateTime = System.currentTimeMillis();
                    // Does not re-render. It fades the current workingBitmap by the progress (for
                    // example 0 is fully transparent) and sends that as a preview.
                    Bitmap withAlpha = FilterFragment.this.withAlpha(FilterFragment.this.workingBitmap, progress);
                    FilterFragment.this.bitmapListener.onBitmapPreview(withAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FilterFragment.this.lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Bitmap withAlpha = FilterFragment.this.withAlpha(FilterFragment.this.workingBitmap, seekBar.getProgress());
                FilterFragment.this.bitmapListener.onBitmapPreview(withAlpha);
            }
        });
        // All three alpha rows start hidden and appear once a real item is picked.
        this.overlayLayout.setVisibility(View.INVISIBLE);
        this.beautyLayout.setVisibility(View.INVISIBLE);
        this.textureLayout.setVisibility(View.INVISIBLE);
        return rootView;
    }

    public void applyTexture(int index, ImageElement params) {
        Bitmap out;
        // index is a FilterPack position, already one less than the filter adapter's position.
        if (index < -1) {
            return;
        }
        // Only acts while both effectParams.primaryParam and effectParams.secondaryParam are 0. Index -1, the "None"
        // entry, shows the untouched source; anything below -1 is ignored.
        if (params.primaryParam == 0 && params.secondaryParam == 0) {
            if (index == -1) {
                this.bitmapListener.onBitmapPreview(this.sourceBitmap);
                return;
            }
            if (this.workingBitmap == null) {
                // Reused if it exists; a fresh copy is made only when it is null.
                this.workingBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // FilterPack's list has no "None" entry, which is why callers pass the adapter
            // position minus one.
            out = FilterPack.getFilterPack(this.context).get(index).processFilter(this.workingBitmap);
            this.bitmapListener.onBitmapPreview(out);
        }
    }

    public void loadOverlayList(final Bitmap bitmap) {
        // The Handler uses the calling thread's looper, so the runnable runs after the current
        // call returns and the fragment's view exists by then.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Filter> filterList = FilterPack.getFilterPack(FilterFragment.this.context);
                Filter baseFilter = new Filter();
                baseFilter.setName("None");
                baseFilter.addSubFilter(new BrightnessSubFilter(0));
                // A "None" entry is inserted at position 0, so adapter positions are one ahead of
                // the filter list returned by getFilterPack. That is why positions are reduced by one
                // before use.
                filterList.add(0, baseFilter);
                // Clears old thumbnails before adding, so repeated calls do not pile up entries.
                ThumbnailCache.resetThumbnails();
                if (filterList != null && filterList.size() > 0) {
                    // Iterates over a copy of the list, with one thumbnail item per filter and the
                    // same source bitmap for each.
                    for (Filter curFilterFromList : new ArrayList<>(filterList)) {
                        ImageItem item = new ImageItem();
                        item.bitmap = bitmap;
                        item.filter = curFilterFromList;
                        ThumbnailCache.addThumbnail(item);
                    }
                    List<ImageItem> stickerItemList = ThumbnailCache.loadThumbnails(FilterFragment.this.context);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(FilterFragment.this.context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView recyclerView = (RecyclerView) FilterFragment.this.getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);
                    ItemCallback itemCallback = new ItemCallback() {
                        @Override
                        public void onItemResult(ImageItem item, Filter filter, int position) {
                            LinearLayout view = FilterFragment.this.beautyLayout;
                            // Position 0 is the inserted "None" filter; it hides the rows and
                            // leaves effectParams alone.
                            if (position == 0) {
                                view.setVisibility(View.INVISIBLE);
                                FilterFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                                FilterFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                            } else {
                                view.setVisibility(View.VISIBLE);
                                // Picking a real filter clears both effectParams.primaryParam and
                                // effectParams.secondaryParam and resyncs both adapters, so this filter is not
                                // combined with a texture or frame.
                                FilterFragment.this.effectParams.primaryParam = 0;
                                FilterFragment.this.effectParams.secondaryParam = 0;
                                FilterFragment.this.textureAdapter.setSelectedIndex(FilterFragment.this.effectParams.secondaryParam);
                                FilterFragment.this.overlayAdapter.setSelectedIndex(FilterFragment.this.effectParams.primaryParam);
                            }
                            // A new filter render starts at full opacity for the beauty slider.
                            FilterFragment.this.beautySeekBar.setProgress(255);
                            // A fresh copy on every tap, so filters never stack on an earlier
                            // result.
                            FilterFragment.this.workingBitmap = FilterFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            FilterFragment.this.bitmapListener.onBitmapPreview(filter.processFilter(FilterFragment.this.workingBitmap));
                            if (FilterFragment.this.selectionListener != null) {
                                // Passes the FilterPack index, which is -1 for "None".
                                FilterFragment.this.selectionListener.onSelected(position - 1);
                            }
                        }
                    };
                    FilterFragment.this.adapter = new FilterAdapter(stickerItemList, FilterFragment.this.context, itemCallback);
                    recyclerView.setAdapter(FilterFragment.this.adapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (FilterFragment.this.adapter != null) {
                        // Re-selects the last clicked item and applies it. A clicked index of -1
                        // becomes -2, which applyTexture ignores; 0 becomes -1, which previews the
                        // untouched source.
                        FilterFragment.this.adapter.setSelectedPosition(FilterFragment.this.adapter.getClickedIndex());
                        FilterFragment.this.applyTexture(FilterFragment.this.adapter.getClickedIndex() - 1, FilterFragment.this.effectParams);
                    }
                    FilterFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void applyOverlay(Bitmap in, int index, boolean fullSize) {
        if (index != 0 && (isAdded() || this.previewPending)) {
            PorterDuffXfermode filterType;
            // MULTIPLY entries use MULTIPLY. OVERLAY entries use OVERLAY above SDK 10 and MULTIPLY
            // on older ones. Any other mode value uses SCREEN.
            PorterDuff.Mode type = PorterDuff.Mode.SCREEN;
            if (EffectConfig.textureModes[index] == EffectConfig.MODE_MULTIPLY) {
                type = PorterDuff.Mode.MULTIPLY;
            } else if (EffectConfig.textureModes[index] == EffectConfig.MODE_OVERLAY && Build.VERSION.SDK_INT > 10) {
                type = PorterDuff.Mode.OVERLAY;
            } else if (EffectConfig.textureModes[index] == EffectConfig.MODE_OVERLAY && Build.VERSION.SDK_INT <= 10) {
                type = PorterDuff.Mode.MULTIPLY;
            }

            filterType = new PorterDuffXfermode(type);
            this.overlayPaint.setXfermode(filterType);

            Matrix m = new Matrix();
            Bitmap overlay;
            if (fullSize) {
                overlay = BitmapFactory.decodeResource(this.activity.getResources(), EffectConfig.textureResources[index]);
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // When EffectConfig.availableMemory() is at most 1.024E7, a sample size of 2
                // halves each dimension of the decoded texture.
                opt.inSampleSize = EffectConfig.availableMemory() > 1.024E7 ? 1 : 2;
                overlay = BitmapFactory.decodeResource(this.activity.getResources(), EffectConfig.textureResources[index], opt);
            }
            // Scales each axis separately so the texture fills the input exactly. For example, a
            // 1000x800 input and a 500x500 texture give 2.0 and 1.6.
            float scalex = ((float) in.getWidth()) / ((float) overlay.getWidth());
            float scaley = ((float) in.getHeight()) / ((float) overlay.getHeight());
            m.reset();
            Canvas c = new Canvas(in);
            m.postScale(scalex, scaley);
            c.drawBitmap(overlay, m, this.overlayPaint);
            // The decoded texture is only needed for this draw, so it is recycled right away.
            if (overlay != null && in != overlay) {
                overlay.recycle();
            }
        }
    }

    @SuppressLint("NewApi")
    public void blendBitmaps(Bitmap overlay, Bitmap bottom, int type,
                             boolean fitMode) {
        PorterDuffXfermode filterType;
        // Smooths the frame when it is scaled.
        this.beautyPaint.setFilterBitmap(true);

        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (type == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }

        filterType = new PorterDuffXfermode(mode);
        if (type == 2) {
            filterType = null;
        }
        this.beautyPaint.setXfermode(filterType);
        Matrix m = new Matrix();
        float scalex = ((float) bottom.getWidth()) / ((float) overlay.getWidth());
        float scaley = ((float) bottom.getHeight()) / ((float) overlay.getHeight());
        m.reset();
        Canvas c = new Canvas(bottom);
        // Take a 1000x800 bottom and a 500x500 frame. Fit mode stretches by 2.0 and 1.6. Otherwise
        // both axes use 2.0, giving 1000x1000, and the bottom 200 rows fall outside the canvas,
        // because the frame is anchored at the top left.
        if (fitMode) {
            m.postScale(scalex, scaley);
        } else {
            float scale = Math.max(scalex, scaley);
            m.postScale(scale, scale);
        }
        c.drawBitmap(overlay, m, this.beautyPaint);
    }

    public final void setupTabs(final TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Tab 0 opens the beauty filters, tab 1 the textures and tab 2 the lights;
                        // any other position does nothing.
                        switch (tab.getPosition()) {
                            case 0:
                                onCategorySelected(R.id.button_beauty_filter);
                                break;
                            case 1:
                                onCategorySelected(R.id.button_texture);
                                break;
                            case 2:
                                onCategorySelected(R.id.button_light);
                                break;
                        }
                    }
                }
        );
    }

    /** Shows the page's apply and cancel, and keeps each render for apply. */
    public void setCallback(Callback callback) {
        // Sets only the field; the apply and cancel lambdas read it each time they are clicked.
        this.callback = callback;
        if (pageActions != null) {
            pageActions.setVisibility(View.VISIBLE);
        }
        // Replaces any earlier bitmap listener with one that records the latest render for apply.
        // Calling setBitmapListener afterwards stops that recording.
        setBitmapListener(new OnBitmapListener() {
            @Override
            public void onBitmapPreview(Bitmap preview) {
                renderedBitmap = preview;
            }

            @Override
            public void onBitmapReady(Bitmap resized) {
                renderedBitmap = resized;
            }
        });
    }

    /** Whether a list of lights, textures or filters is open over the page's menu. */
    public boolean hasOpenSubPanel() {
        // False until onActivityCreated has found the switcher.
        return this.viewSwitcher != null && this.viewSwitcher.getDisplayedChild() == 0;
    }

    public void setBitmapListener(OnBitmapListener listener) {
        this.bitmapListener = listener;
    }

    public void setSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Accepts the listener and ignores it.
     */
    public void setOnSizeChangedListener(EditorFragment.OnSizeChangedListener listener) {
    }

    public void setPageListener(EditorFragment.OnPageSelectedListener listener) {
        this.pageListener = listener;
    }

    public void applyParams(ImageElement params) {
        // Copies the given values into the existing params object, then resyncs the lists and
        // renders.
        this.effectParams.set(params);
        refreshPreview();
    }

    public void setAdjustment(boolean enabled, int overlayType) {
        // overlayType must be a drawable id; ProcessTask decodes it through loadResourceBitmap
        // when enabled is true.
        this.filterApplied = enabled;
        this.overlayIndex = overlayType;
    }

    /**
     * For use without the fragment lifecycle. If onActivityCreated runs later, it replaces these
     * params with saved or argument values when those exist.
     */
    public void initFromActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.effectParams = new ImageElement();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // The bitmap must be non-null, since its size is read at once.
        this.bitmapWidth = this.sourceBitmap.getWidth();
        this.bitmapHeight = this.sourceBitmap.getHeight();
        // Forces the next ProcessTask to copy the new source, so the working bitmap always matches
        // its size.
        this.workingBitmap = null;
    }

    public void replaceBitmap(Bitmap bitmap) {
        // Recycles the cached bitmap and drops the reference.
        setSourceBitmap(bitmap);
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
        }
        this.cachedBitmap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any views or lists exist, so the resource tables can be reloaded first.
        if (reloadOnResume) {
            EffectConfig.init(getActivity());
        }
    }

    /**
     * Gives both lists a new preview bitmap; either list may still be null.
     */
    public void updateSliderBitmaps(Bitmap bitmap) {
        EffectAdapter overlayAdapter = this.overlayAdapter;
        if (overlayAdapter != null) {
            overlayAdapter.setPreviewBitmap(bitmap);
        }
        EffectAdapter textureAdapter = this.textureAdapter;
        if (textureAdapter != null) {
            textureAdapter.setPreviewBitmap(bitmap);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getCategoryName(int category) {
        // Negative values give "Effect". 3 maps to the texture button, and 2 or 5 map to
        // categoryButtons[0]; only these, 0 and 1 are valid. categoryButtons must already have
        // been filled by updateLabel.
        if (category < 0) {
            return "Effect";
        }

        if (category == 3) {
            category = 1;
        } else if (category == 2 || category == 5) {
            category = 0;
        }

        TextView button = this.categoryButtons[category];
        String label = button.getText().toString();
        return label;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onActivityCreated reads on recreation.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), this.effectParams);
        super.onSaveInstanceState(outState);
    }

    public Bitmap loadResourceBitmap(int resourceId) {
        Bitmap texture;
        // This drawable stands for "no frame" and returns null, so ProcessTask skips the blend.
        if (resourceId == R.drawable.no_pattern_frame) {
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = EffectConfig.availableMemory() > 1.024E7 ? 1 : 2;
        texture = BitmapFactory.decodeResource(this.activity.getResources(), resourceId, opt);

        // The decoder may ignore inPreferredConfig. Any other config is copied to ARGB_8888 and
        // the original is recycled, because the blend draws into an ARGB_8888 target.
        if (texture.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap temp = texture.copy(Bitmap.Config.ARGB_8888, false);
            if (temp != texture) {
                texture.recycle();
                texture = temp;
            }
        }
        int width = texture.getWidth();
        int height = texture.getHeight();

        // Rotate the texture so its orientation matches the source bitmap
        if ((this.bitmapHeight > this.bitmapWidth && height < width) || (this.bitmapHeight < this.bitmapWidth && height > width)) {
            Matrix mat = new Matrix();
            mat.postRotate(90.0f);
            // A 90-degree turn swaps the sides. For example, a 1200x800 texture for a 600x900
            // source becomes 800x1200. A square on either side is never rotated.
            Bitmap rotatedTexture = Bitmap.createBitmap(texture, 0, 0, texture.getWidth(), texture.getHeight(), mat, true);
            if (rotatedTexture != texture) {
                texture.recycle();
                texture = rotatedTexture;
            }
        }

        return texture;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * index counts into EffectConfig.overlayResources, as stored in primaryParam.
     */
    public Bitmap loadFrameBitmap(int index) {
        Bitmap frameBitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = EffectConfig.availableMemory() > 1.024E7 ? 1 : 2;
        // 0 is the "none" entry, and anything outside the table also returns null, so ProcessTask
        // draws no frame.
        if (index <= 0 || index >= EffectConfig.overlayResources.length) {
            return null;
        }
        frameBitmap = BitmapFactory.decodeResource(this.activity.getResources(), EffectConfig.overlayResources[index], opt);
        if (frameBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap temp = frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (temp != frameBitmap) {
                frameBitmap.recycle();
                frameBitmap = temp;
            }
        }
        int width = frameBitmap.getWidth();
        int height = frameBitmap.getHeight();

        // Same orientation rule as loadResourceBitmap: rotate when one image is portrait and the
        // other landscape.
        if ((bitmapHeight > bitmapWidth && height < width) || (bitmapHeight < bitmapWidth && height > width)) {
            Matrix mat = new Matrix();
            mat.postRotate(90.0f);
            Bitmap rotatedFrame = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), mat, true);
            if (rotatedFrame != frameBitmap) {
                frameBitmap.recycle();
                frameBitmap = rotatedFrame;
            }
        }
        return frameBitmap;
    }

    public void onCategorySelected(int buttonId) {
        // Every button except cancel takes a new snapshot, so cancel returns to the state from
        // when the current category was opened. OK also overwrites the snapshot.
        if (buttonId != R.id.button_lib_cancel) {
            this.savedParams.set(this.effectParams);
            this.beautySeekBar.setProgress(255);
        }

        if (buttonId == R.id.button_light) {
            this.styleLayout.setVisibility(View.VISIBLE);
            // The light (frame) page also shows the fit/scale row.
            showControlPage(2);
            if (this.overlayAdapter != null) {
                if (this.overlayAdapter.getSelectedIndex() == 0) {
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            autoApply = false;

        } else if (buttonId == R.id.button_texture) {
            this.styleLayout.setVisibility(View.GONE);
            // The texture page hides the fit/scale row; the frame's fit mode still applies to
            // renders.
            showControlPage(3);

            if (this.textureAdapter != null) {
                if (this.textureAdapter.getSelectedIndex() == 0) {
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.textureLayout.setVisibility(View.VISIBLE);
                }
            }

        } else if (buttonId == R.id.button_beauty_filter) {
            updateCategoryVisibility();

        } else if (buttonId == R.id.button_filter_reset) {
            // Clears the params, resyncs the lists and renders, then shows the beauty layer at
            // full opacity.
            resetFilters();
            this.beautySeekBar.setProgress(255);

        } else if (buttonId == R.id.button_lib_cancel) {
            // restoreParams copies back and re-renders only when effectParams.isChanged(savedParams)
            // is true.
            restoreParams();
            this.viewSwitcher.setDisplayedChild(1);

        } else if (buttonId == R.id.button_lib_ok) {
            this.viewSwitcher.setDisplayedChild(1);

        } else if (buttonId == R.id.btn_filter_change_style) {
            // Flips between stretch and cover for the frame, then re-renders with the new mode.
            if (this.fitMode) {
                this.fitMode = false;
                this.styleButton.setText("Scale");
            } else {
                this.fitMode = true;
                this.styleButton.setText("Fit");
            }
            refreshPreview();
        }
    }

    /**
     * Also switches to the page view. Page 2 labels as light, 3 as texture and 5 as beauty filter;
     * indices 4 and 6 to 12 share flipper child 4.
     */
    public void showControlPage(int index) {
        EditorFragment.OnPageSelectedListener listener;
        // The page listener is not told during the first load; firstLoad is cleared at the end of
        // onActivityCreated().
        if (!this.firstLoad && (listener = this.pageListener) != null) {
            listener.onPageSelected(index);
        }
        // Child 0 of the switcher is the page area, so every call leaves a page showing.
        this.viewSwitcher.setDisplayedChild(0);
        // The child shown now decides the slide direction, and whether nothing needs to happen.
        int currentIndex = this.controlFlipper.getDisplayedChild();
        if (index == 0) {
            updateLabel(0);
            if (currentIndex == 0) {
                return;
            }
            this.controlFlipper.setInAnimation(this.enterRightAnim);
            this.controlFlipper.setOutAnimation(this.exitLeftAnim);
            this.controlFlipper.setDisplayedChild(0);
        }

        if (index == 1) {
            updateLabel(1);
            if (currentIndex == 1) {
                return;
            }
            if (currentIndex == 0) {
                this.controlFlipper.setInAnimation(this.enterLeftAnim);
                this.controlFlipper.setOutAnimation(this.exitRightAnim);
            } else {
                this.controlFlipper.setInAnimation(this.enterRightAnim);
                this.controlFlipper.setOutAnimation(this.exitLeftAnim);
            }
            this.controlFlipper.setDisplayedChild(1);
        }

        if (index == 2) {
            updateLabel(0);
            if (currentIndex == 2) {
                return;
            }
            // Coming from a lower page sets no animation, so the flipper reuses whichever pair it
            // last had.
            if (currentIndex > 2) {
                this.controlFlipper.setInAnimation(this.enterLeftAnim);
                this.controlFlipper.setOutAnimation(this.exitLeftAnim);
            }
            this.controlFlipper.setDisplayedChild(2);
        }

        if (index == 3) {
            updateLabel(1);
            if (currentIndex == 3) {
                return;
            }
            // From a higher page the slide uses the left pair; from a lower page, the right pair.
            if (currentIndex > 3) {
                this.controlFlipper.setInAnimation(this.enterLeftAnim);
                this.controlFlipper.setOutAnimation(this.exitLeftAnim);
            } else if (currentIndex < 3) {
                this.controlFlipper.setInAnimation(this.enterRightAnim);
                this.controlFlipper.setOutAnimation(this.exitRightAnim);
            }
            this.controlFlipper.setDisplayedChild(3);
        }

        if (index == 5) {
            updateLabel(2);
            if (currentIndex == 5) {
                return;
            }
            if (currentIndex > 5) {
                this.controlFlipper.setInAnimation(this.enterLeftAnim);
                this.controlFlipper.setOutAnimation(this.exitLeftAnim);
            } else if (currentIndex < 5) {
                this.controlFlipper.setInAnimation(this.enterRightAnim);
                this.controlFlipper.setOutAnimation(this.exitRightAnim);
            }
            this.controlFlipper.setDisplayedChild(5);
        }

        if (index == 4 || index == 6 || index == 7 || index == 8 || index == 9 || index == 10 || index == 11 || index == 12) {
            updateLabel(index);
            // Animates only when moving onto child 4 from another child; the label changes every
            // time.
            if (currentIndex != 4) {
                this.controlFlipper.setInAnimation(this.enterLeftAnim);
                this.controlFlipper.setOutAnimation(this.exitRightAnim);
                this.controlFlipper.setDisplayedChild(4);
            }
        }
    }

    public final void updateLabel(int index) {
        // Filled lazily because the buttons can only be found once getView() returns the built
        // view.
        Button[] buttonArr = this.categoryButtons;
        if (buttonArr == null) {
            this.categoryButtons = new Button[3];
            this.categoryButtons[0] = getView().findViewById(R.id.button_light);
            this.categoryButtons[1] = getView().findViewById(R.id.button_texture);
            this.categoryButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }
        // Negative indices leave the label unchanged.
        if (index >= 0) {
            this.labelView.setText(this.categoryButtons[index].getText());
        }
    }

    public void setBeautyAlpha(int alpha) {
        // Alpha is a paint alpha from 0 to 255, taken from transparencySeekBar's progress, and
        // changing it re-renders.
        this.beautyPaint.setAlpha(alpha);
        refreshPreview();
    }

    public void setTextureAlpha(int alpha) {
        // The texture blend's alpha; changing it also re-renders.
        this.overlayPaint.setAlpha(alpha);
        refreshPreview();
    }

    public void setSkipTransition(boolean skip) {
        // Sets EffectConfig.allUnlocked, so true unlocks every item in both lists.
        EffectConfig.allUnlocked = skip;
    }

    public void setPreviewPending(boolean pending) {
        // Lets ProcessTask and applyOverlay run while the fragment is not added.
        this.previewPending = pending;
    }

    public void setFilterApplied(boolean applied) {
        this.filterApplied = applied;
    }

    public void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
    }

    public void saveParams() {
        // Each adapter is copied only if it exists; the render then starts either way.
        if (this.textureAdapter != null) {
            this.effectParams.secondaryParam = this.textureAdapter.getSelectedIndex();
        }
        if (this.overlayAdapter != null) {
            this.effectParams.primaryParam = this.overlayAdapter.getSelectedIndex();
        }
        startProcessing();
    }

    public final void restoreParams() {
        // Copies back and renders only when the params differ from the snapshot. Both adapters
        // must already exist.
        if (this.effectParams.isChanged(this.savedParams)) {
            this.effectParams.set(this.savedParams);
            this.textureAdapter.setSelectedIndex(this.effectParams.secondaryParam);
            this.overlayAdapter.setSelectedIndex(this.effectParams.primaryParam);
            startProcessing();
        }
    }

    /** Told of the page's own results when it is shown on its own: apply, cancel and the light chosen. */
    public interface Callback {
        /**
         * Called by the page's cancel button.
         */
        void onCancel();

        /**
         * Receives the frame's drawable resource id when a free frame is tapped.
         */
        void onValueChanged(int value);

        /**
         * Receives the last render, or the source, together with a new ImageElement built from the
         * params.
         */
        void onApply(Bitmap bitmap, ImageElement element);
    }

    /**
     * onBitmapPreview gets quick results such as filter renders, alpha fades and the untouched
     * source. onBitmapReady gets ProcessTask's workingBitmap.
     */
    public interface OnBitmapListener {
        void onBitmapPreview(Bitmap preview);
        void onBitmapReady(Bitmap resized);
    }

    public interface OnSelectionListener {
        /**
         * part is the FilterPack index of the tapped filter, or -1 for "None".
         */
        void onSelected(int part);
    }
}
