/*
 * Hosts the drawing screen: a BrushView canvas built from the source bitmap, a tab strip switching
 * between textured brushes, eraser, solid, stroke and a fourth colour mode, a shared horizontal
 * list that shows either brush folders or colours, and two seek bars whose listeners are swapped
 * per tab. onCreateView runs the setup steps in a fixed order, because later steps read fields set
 * by earlier ones (screen size, colorItems, listeners, brushView, hasBrushes). Brush folders come
 * from the assets "brushes" directory, and the eraser size persists in SharedPreferences. The
 * finished bitmap and close requests go out through BrushCallback.
 */
package app.brush.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.customview.CircleSizePaint;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import app.adapter.BrushAdapter;
import app.adapter.ColorAdapter;
import app.sticker.model.BrushItem;
import app.listener.ProgressListener;
import app.model.ColorItem;
import app.util.BitmapUtils2;
import app.util.ImageScaler;
import app.util.TabColors;
import app.util.BitmapUtils;

import luxury.art.sticker.maker.whatsApp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host must call setSourceBitmap before the view is created, because setupCanvas scales and
 * draws that bitmap. It should also call setCallback, because the save and back buttons call the
 * callback directly.
 */
public class BrushFragment extends Fragment {
    // Callbacks for the save and back buttons
    public interface BrushCallback {
        /**
         * Receives brushView's source bitmap when the save button is pressed.
         */
        void onBitmapReady(Bitmap result);
        /**
         * Called by the back button and by notifyClose.
         */
        void onClose();
    }

    public RelativeLayout brushesLayout;
    public CircleSizePaint sizePreview;
    public TabLayout tabLayout;
    public RecyclerView brushList;
    public LinearLayout customBrushesLayout, eraserLayout;
    public ImageButton backButton, saveButton;
    public BrushAdapter brushAdapter;
    public ColorAdapter colorAdapter;
    public ArrayList<BrushItem> brushItems;
    public String[] brushNames;
    public List<ColorItem> colorItems;
    public FrameLayout pipHeader;
    public SeekBar sizeBitmapSeekBar, eraserSizeSeekBar, alphaBitmapSeekBar;
    public ImageView circleView;
    public TextView eraserSizeText, alphaText, sizeText;
    public Bitmap sourceBitmap;
    public BrushView brushView;
    /**
     * Set by setupBrushes. It decides whether tab positions are shifted by one in
     * getAdjustedTabIndex, because the brush tab is removed when no brush folders exist.
     */
    public boolean hasBrushes;
    /**
     * Starts true and is only cleared by the eraser seek bar listener.
     */
    public boolean isFirstEraserChange = true; 

	/**
	 * Both icon arrays are indexed by the adjusted tab index (0 brush, 1 eraser, 2 to 4 colour
	 * modes), not by the raw tab position.
	 */
	public int[] selectedTabIcons = TabColors.selectedIcons;
	public int[] normalTabIcons = TabColors.normalIcons;

	/**
	 * screenWidth and screenHeight come from display metrics in bindViews. The bitmap size comes
	 * from the scaled bitmap in setupCanvas, and both feed the placement math in the global layout
	 * listener.
	 */
	public int bitmapWidth, bitmapHeight, screenWidth, screenHeight;
	public float translateX, translateY, scale;
	public int canvasHeight;
	public BrushCallback callback;
	/**
	 * Given to brushView in setupCanvas and later rewritten in place by updateMatrix, so the
	 * placement is computed after the first layout pass.
	 */
	public Matrix drawMatrix = new Matrix();
	/**
	 * Makes the global layout listener compute the canvas placement only on the first pass where
	 * it runs.
	 */
	public boolean needsLayout = true;
	public ProgressListener colorPickListener;
	public BrushView.BrushListener brushListener;
    /**
     * Built once in setupListeners. Tab selection attaches the matching pair to the two shared
     * seek bars, so the same bars edit bitmap size, stroke width, alpha or blur depending on the
     * tab.
     */
    public SeekBar.OnSeekBarChangeListener sizeBitmapListener, alphaBitmapListener, 
    strokeSizeListener, strokeAlphaListener, solidAlphaListener, solidSizeListener, textureSizeListener, blurRadiusListener;

	// ================= Factory =================
	public static BrushFragment newInstance() {
		// The bundle stays empty; the bitmap and callback are supplied through setters instead.
		BrushFragment fragment = new BrushFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	// ================= Lifecycle =================
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brushes, container, false);

		// Order matters: bindViews sets the screen size and colorItems, setupListeners creates
		// colorPickListener before setupColorPicker hands it to ColorAdapter, and setupCanvas
		// creates brushView before setupBrushes loads the first brush into it.
		bindViews(view);
        setupListeners();
		setupCanvas();
		setupColorPicker();
		setupBrushes();
		setupButtons();
        // Mirrors tab case 0 for the start state, putting brushView in mode 1 and wiring the seek
        // bars to the bitmap-brush listeners with the current size and alpha.
        if (hasBrushes) {
            brushView.setMode(1);
            sizeBitmapSeekBar.setOnSeekBarChangeListener(sizeBitmapListener);
            alphaBitmapSeekBar.setOnSeekBarChangeListener(alphaBitmapListener);
            sizeText.setText(brushView.getSizeBitmap() + "");
            alphaText.setText(brushView.getAlphaPaint() + "");
            sizeBitmapSeekBar.setProgress(brushView.getSizeBitmap());
            alphaBitmapSeekBar.setProgress(brushView.getAlphaPaint());
        }
		return view;
	}

	// ================= Public API =================
	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}

	public void setCallback(BrushCallback callback) {
		this.callback = callback;
	}

	/**
	 * Unlike the button handlers, this checks for null, so it does nothing after onDetach has
	 * cleared the callback.
	 */
	public void notifyClose() {
		if (callback != null) callback.onClose();
	}

	// ================= Setup =================
	public void bindViews(View view) {
		brushesLayout = view.findViewById(R.id.linear_brushes);
		tabLayout = view.findViewById(R.id.tablayout_brushes);
		brushList = view.findViewById(R.id.listBrushes);
		customBrushesLayout = view.findViewById(R.id.custom_brushes);
		eraserLayout = view.findViewById(R.id.eraser_brushes);
		backButton = view.findViewById(R.id.btnBack_brush);
		pipHeader = view.findViewById(R.id.pip_header_cut);
		sizeBitmapSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSizeSeekBar = view.findViewById(R.id.sizeEraser);
        alphaBitmapSeekBar = view.findViewById(R.id.alphaBitmap);
		eraserSizeText = view.findViewById(R.id.txtEraser);
        alphaText = view.findViewById(R.id.txtAlpha);
        sizeText = view.findViewById(R.id.txtSizeBitmap);
        // Reads the stored eraser size (default 50) so the eraser text and bar match what
        // BrushView receives later in loadBrushBitmaps.
        eraserSizeText.setText(getSavedBrushSize() + "");
        eraserSizeSeekBar.setProgress(getSavedBrushSize());
		saveButton = view.findViewById(R.id.btnSave_brush);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		circleView = view.findViewById(R.id.imvCircle);
		colorItems = new ArrayList<>();
        sizePreview = view.findViewById(R.id.circleSize);
        // The size preview circle stays hidden until a seek bar is dragged; each listener shows it
        // on change and hides it on stop.
        sizePreview.setShow(false);

        BitmapUtils2.styleTabs(tabLayout, getActivity());
        // The listener reads hasBrushes when it runs, not when it is registered, so it sees the
        // value that setupBrushes sets after bindViews returns.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Without brushes the adjusted index starts at 1, so the eraser tab is the lowest
                // index to reset here.
                int brushTabIndex = hasBrushes ? 0 : 1;
                if (getAdjustedTabIndex(tab) >= brushTabIndex) {
                    tab.setIcon(normalTabIcons[getAdjustedTabIndex(tab)]);
                    setTabTextColor(tab,R.color.main_title_text);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case below sets the BrushView mode, the list adapter and the seek bar
                // listeners together. The text and progress are then refreshed from brushView, so
                // the bars show that mode's values rather than the previous tab's.
                tab.setIcon(selectedTabIcons[getAdjustedTabIndex(tab)]);
                setTabTextColor(tab, R.color.red_main);
                int index = getAdjustedTabIndex(tab);
                switch (index) {
                    case 0:
                        showBrushView();
                        if (brushView != null) brushView.setEraserMode(false);
                        // Case 0 sets the size progress and both texts but not the alpha progress,
                        // so the alpha bar keeps its last position.
                        brushList.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        sizeBitmapSeekBar.setOnSeekBarChangeListener(sizeBitmapListener);
                        alphaBitmapSeekBar.setOnSeekBarChangeListener(alphaBitmapListener);
                        sizeBitmapSeekBar.setProgress(brushView.getSizeBitmap());
                        sizeText.setText(brushView.getSizeBitmap() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        break;
                    case 1:
                        showEraserView();
                        // The eraser panel has its own seek bar, so the shared bars keep whatever
                        // listeners they had.
                        brushView.setEraserMode(true);
                        break;
                    case 2:
                        showBrushView(); brushView.setMode(2);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeBitmapSeekBar.setOnSeekBarChangeListener(solidSizeListener);
                        alphaBitmapSeekBar.setOnSeekBarChangeListener(solidAlphaListener);
                        sizeText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        sizeBitmapSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaBitmapSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 3:
                        showBrushView(); brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeBitmapSeekBar.setOnSeekBarChangeListener(strokeSizeListener);
                        alphaBitmapSeekBar.setOnSeekBarChangeListener(strokeAlphaListener);
                        sizeText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        sizeBitmapSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaBitmapSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 4:
                        showBrushView(); brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeBitmapSeekBar.setOnSeekBarChangeListener(textureSizeListener);
                        // In mode 4 the second bar edits the blur radius instead of alpha, and its
                        // text shows the radius.
                        alphaBitmapSeekBar.setOnSeekBarChangeListener(blurRadiusListener);
                        sizeText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaText.setText(brushView.getBlurRadiusLight() + "");
                        sizeBitmapSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaBitmapSeekBar.setProgress(brushView.getBlurRadiusLight());
                        break;
                }
            }
        });
		TabColors.setupTabs(normalTabIcons,selectedTabIcons,tabLayout);
        // Icons are set by raw position before setupBrushes may remove the first tab. Tab 0 starts
        // with its selected icon and the others with normal ones.
        tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
        tabLayout.getTabAt(1).setIcon(normalTabIcons[1]);
        tabLayout.getTabAt(2).setIcon(normalTabIcons[2]);
        tabLayout.getTabAt(3).setIcon(normalTabIcons[3]);
        tabLayout.getTabAt(4).setIcon(normalTabIcons[4]);

		// Every change, including the one from setProgress in showEraserView, sets the eraser
		// width on brushView and stores it under "size". The preview is drawn fully opaque.
		eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserSizeText.setText(progress + "");
                brushView.setStrokeWidth(progress);
                saveSizeSetting(progress);

                // When the user adjusts the eraser, it's no longer the "first change".
                if (isFirstEraserChange) {
                    isFirstEraserChange = false;
                }

                sizePreview.setShow(true);
                sizePreview.setSize(progress);
                sizePreview.setAlphaPaint(255);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
			}
		});

		// Places the bitmap once the tab bar, list and header have real heights. Example: screen
		// 1080x2000 with header 150, list 200 and tabs 150 gives canvasHeight 1500. A 1080x1800
		// bitmap gives scale 1500/1800 ≈ 0.833 and translateX (1080 − 900)/2 = 90.
		tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (needsLayout) {
					canvasHeight = screenHeight - pipHeader.getHeight() - brushList.getHeight() - tabLayout.getHeight();
					scale = (float) canvasHeight / (float) bitmapHeight;
					translateX = (float) (screenWidth - bitmapWidth * scale) / 2f;
					// This subtracts the unscaled bitmapHeight from the same free height, so it
					// centres the bitmap vertically only when it already fits. With 1500 free and
					// a 1200 high bitmap it gives 150.
					translateY = (float) (screenHeight - pipHeader.getHeight() - brushList.getHeight() - tabLayout.getHeight() - bitmapHeight)/2;
					updateMatrix();
					needsLayout = false;
				}
			}
		});
	}

    public final int getAdjustedTabIndex(TabLayout.Tab tab) {
        int index = tab.getPosition();
        // With the brush tab removed, raw position 0 is the eraser, so adding 1 keeps the switch
        // cases and icon arrays aligned. Example: raw position 1 becomes mode index 2, the solid
        // colour tab.
        return hasBrushes ? index : index + 1; // Shift index for eraser if no brushes
    }

    public final void setTabTextColor(TabLayout.Tab tab, int color) {
        // Only tabs with a custom view containing android.R.id.text1 are recoloured; other tabs
        // are left unchanged.
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext(), color));
            }
        }
    }

	public void setupBrushes() {
		List<BrushItem> brushItems = loadBrushItems();
		// An empty list, including one caused by an asset listing error inside loadBrushItems,
		// turns off the brush tab entirely.
		hasBrushes = brushItems.size() > 0;

		LinearLayoutManager llmImg = new LinearLayoutManager(getContext());
		llmImg.setOrientation(LinearLayoutManager.HORIZONTAL);
		brushList.setLayoutManager(llmImg);
		brushList.setItemAnimator(new DefaultItemAnimator());

        if (hasBrushes) {
            brushAdapter = new BrushAdapter(brushItems, getContext(), R.layout.item_brush);
            brushAdapter.setEditMode(false);

        // Adapter positions match brushNames because loadBrushItems builds one item per folder in
        // that order. Clicking loads every file in the chosen folder as a brush bitmap and applies
        // the current size bar value.
        brushAdapter.setOnItemClickListener((item, position) -> {
            brushAdapter.setSelectedPosition(position);
            List<Bitmap> brushList = new ArrayList<>();
            try {
                String[] array = getActivity().getAssets().list("brushes/" + brushNames[position]);
                for (int i = 0; i < array.length; i++) {
                    BrushItem brushItem = new BrushItem(-1, "brushes/" + brushNames[position] + "/" + array[i]);
                    brushList.add(BitmapUtils.decodeAsset(getContext(), brushItem.path, -1));
                }
                brushView.setBitmaps(brushList);
                brushView.setSizeBitmap(sizeBitmapSeekBar.getProgress());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
            brushList.setAdapter(brushAdapter);
            loadBrushBitmaps();
        } else {
            // Removes the brush tab and selects the new position 1, which is the solid colour tab
            // (adjusted index 2), so the list shows colours instead.
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);
            tabLayout.removeTab(firstTab);
            TabLayout.Tab secondTab = tabLayout.getTabAt(1);
            secondTab.select();
        }
	}

	public final void setupCanvas() {
		// The source field is replaced by the ImageScaler result for the screen size. bitmapWidth
		// and bitmapHeight therefore describe the scaled bitmap, which is what the layout math
		// uses.
		sourceBitmap = ImageScaler.scale(sourceBitmap, screenWidth, screenHeight);
		bitmapWidth = sourceBitmap.getWidth();
		bitmapHeight = sourceBitmap.getHeight();

		brushView = new BrushView(getContext(), sourceBitmap);
        // brushListener must already exist, so setupListeners has to run before this.
        brushView.setOnBrushListener(brushListener);
		brushView.setMatrix(drawMatrix);
		brushesLayout.addView(brushView);
	}

    public final void setupListeners() {
        brushListener = new BrushView.BrushListener() {

            @Override
            public void onBrush() {

            }
        };

        // The progress argument is used as a position into colorItems. That list has the picker
        // entry at 0, so resource colours start at position 1.
        colorPickListener = new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                showBrushView();
                int color = Color.parseColor(colorItems.get(progress).getColor());
                brushView.setColor(color);
            }
        };

        sizeBitmapListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setSizeBitmap(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        alphaBitmapListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps a 0 to 100 bar to the 0 to 255 paint alpha. For example, 40 gives 102.0
                    // and 100 gives 255.0; the preview receives the truncated int.
                    float percent = progress * 2.55F;
                    brushView.setAlphaPaint(percent);
                    alphaText.setText(progress + "");
                    sizePreview.setShow(true);
                    sizePreview.setAlphaPaint((int) percent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        // The solid, stroke and texture size listeners all write the same setStrokeWidthSolid
        // value. Tab cases 2 to 4 read it back with getStrokeWidthSolid.
        solidSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        solidAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    float percent = progress * 2.55F;
                    brushView.setAlphaPaint(percent);
                    sizePreview.setAlphaPaint((int) percent);
                    alphaText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        strokeSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        strokeAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    float percent = progress * 2.55F;
                    brushView.setAlphaPaint(percent);
                    alphaText.setText(progress + "");
                    sizePreview.setAlphaPaint((int) percent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        textureSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

        // The radius goes to brushView unchanged. Only the preview's alpha uses the 2.55 scaling,
        // so a radius of 20 gives a preview alpha of 51.
        blurRadiusListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    brushView.setBlurRadiusLight(progress);
                    alphaText.setText(progress + "");
                    float percent = progress * 2.55F;
                    sizePreview.setAlphaPaint((int) percent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { sizePreview.setShow(false); }
        };

    }

	/**
	 * Start-up counterpart of the item click: it selects folder 0 and loads all its files. It then
	 * applies the stored eraser size as stroke width and the "brush"/"width" value (default 50) as
	 * bitmap size.
	 */
	public final void loadBrushBitmaps() {
        brushAdapter.setSelectedPosition(0);

        List<Bitmap> brushList = new ArrayList<>();
        try {
            String[] array = getActivity().getAssets().list("brushes/" + brushNames[0]);
            for (int i = 0; i < array.length; i++) {
                BrushItem brushItem = new BrushItem(-1, "brushes/" + brushNames[0] + "/" + array[i]);
                brushList.add(BitmapUtils.decodeAsset(getContext(), brushItem.path, -1));
            }
            brushView.setBitmaps(brushList);
            brushView.setStrokeWidth(getSavedBrushSize());
            brushView.setSizeBitmap(getSavedBrushWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	public final void setupColorPicker() {
		// loadColors fills the colorItems list created in bindViews, so bindViews must run first.
		// The cast holds because that field is an ArrayList.
		colorAdapter = new ColorAdapter((ArrayList<ColorItem>) loadColors(), getContext(), colorPickListener);
		colorAdapter.setOnColorPickerClickListener(() -> {
			showColorPicker();
		});
	}

	public final void setupButtons() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns brushView's current source bitmap as the result; the callback must be
				// set by then.
				Bitmap bitmap = brushView.getSourceBitmap();
				callback.onBitmapReady(bitmap);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onClose();
			}
		});
	}

	/**
	 * A bitmap taller than the free canvas is scaled down and centred horizontally with its top at
	 * 0. A shorter one keeps its size and is only shifted down by translateY, starting from its
	 * left edge.
	 */
	public final void updateMatrix() {
		drawMatrix.reset();
		if (bitmapHeight > canvasHeight) {
			drawMatrix.postScale(scale, scale);
			drawMatrix.postTranslate(translateX, 0);
		} else {
			drawMatrix.postTranslate(0, translateY);
		}
	}

	public void showColorPicker() {
		// Opens a flower-style wheel starting at white with density 12. Only the OK button applies
		// the colour; live selection and Cancel do nothing.
		ColorPickerDialogBuilder colorPickerDialog = ColorPickerDialogBuilder.with(getContext());
		colorPickerDialog.setTitle("Choose color");
		colorPickerDialog.initialColor(Color.WHITE);
		colorPickerDialog.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
		colorPickerDialog.density(12);
		colorPickerDialog.setOnColorSelectedListener(color -> {
		});
		colorPickerDialog.setPositiveButton("OK", new ColorPickerClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int color, Integer[] allColors) {
				brushView.setColor(color);
			}
		});
		colorPickerDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		colorPickerDialog.build().show();
	}

	/**
	 * Uses INVISIBLE rather than GONE for the hidden panel, so the list keeps its space and the
	 * brushList height used in the canvas placement stays valid.
	 */
	public void showBrushView() {
		brushList.setVisibility(View.VISIBLE);
		customBrushesLayout.setVisibility(View.VISIBLE);
		eraserLayout.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
	}

	/**
	 * Refreshes the eraser bar from preferences each time the tab is shown. This re-fires its
	 * listener, which saves the same size again and sets it on brushView.
	 */
	public void showEraserView() {
        eraserSizeText.setText(getSavedBrushSize() + "");
        eraserSizeSeekBar.setProgress(getSavedBrushSize());
		brushList.setVisibility(View.INVISIBLE);
		customBrushesLayout.setVisibility(View.INVISIBLE);
		eraserLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Each subfolder of assets/brushes becomes one item whose preview path is that folder's first
     * listed file, tagged with type 3. Any failure while listing the top folder leaves the list
     * empty.
     */
    public final List<BrushItem> loadBrushItems() {
        brushItems = new ArrayList<>();
        try {
            brushNames = getActivity().getAssets().list("brushes");
            if (brushNames != null && brushNames.length > 0) {
                for (int i = 0; i < brushNames.length; i++) {
                    try {
                        String[] files = getActivity().getAssets().list("brushes/" + brushNames[i]);
                        BrushItem brush = new BrushItem(-1,  "brushes/" + brushNames[i] + "/" + files[0]);
                        brush.setType(3);
                        brushItems.add(brush);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return brushItems;
    }

	public final List<ColorItem> loadColors() {
		// The colour strings from resources go first, then the picker entry is inserted at index
		// 0. This shifts every colour up by one, which is why positions 1 and above are real
		// colours.
		String[] colors = getResources().getStringArray(R.array.list_colors);
		for (int i = 0; i < colors.length; i++) {
			colorItems.add(new ColorItem(colors[i], false));
		}
		colorItems.add(0, new ColorItem("colorPicker", false));
		return colorItems;
	}

    public final void saveSizeSetting(int size) {
        // The eraser size is stored in the "setting" file under "size", and getSavedBrushSize
        // falls back to 50 when nothing is stored.
        SharedPreferences pref = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("size", size);
        editor.apply();
    }

    public final int getSavedBrushSize() {
        return getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size", 50);
    }

    public final void saveAlphaSetting(int alpha) {
        // Alpha lives in its own "alpha" preferences file; the only write in this class is the
        // reset to 255 in onDestroy.
        SharedPreferences pref = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("alpha", alpha);
        editor.apply();
    }

    /**
     * Reads a separate "brush" file under the "width" key, defaulting to 50. loadBrushBitmaps uses
     * it as the initial bitmap size.
     */
    public final int getSavedBrushWidth() {
        return getContext().getSharedPreferences("brush", Context.MODE_PRIVATE).getInt("width", 50);
    }

	/**
	 * After super.onDestroy(), the stored alpha is reset to 255.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        saveAlphaSetting(255);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the callback drops the host reference. After this, notifyClose does nothing.
		callback = null;
	}
}
