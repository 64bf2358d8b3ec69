package art.luxury.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import e.m.a.o_2;

import app.editor.common.ActionHelper;
import app.editor.analytics.EventLogger;
import app.editor.tools.frame.FramePanel;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.sticker.border.BorderFragment;
import app.brush.ui.BrushFragment;
import app.editor.tools.crop.CropFragment;
import app.effects.ui.EffectEditorFragment;
import app.effects.ui.ImageLoader;
import editor.core.widget.text.TextStickerController;
import image.adjust.ImageElement;
import app.text.data.StickerData;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends e.m.a.d_2 implements MaterialSelectListener {

	public static final int[] normalIconIds;
	public static final int[] colorMode;
	public FrameLayout overlayContainer;
	public Bitmap originalBitmap;
	public LinearLayout editOptionsLayout;
	public LinearLayout effectFooter;
	public RelativeLayout editorRoot;
	public RelativeLayout bottomBar;
	public StickerView stickerView;
	public FrameAdapter frameAdapter;
	public Animation fadeInAnimation;
	public Animation fadeOutAnimation;
	public Animation slideInAnimation;
	public SeekBar motionBlurDistanceSeekBar;
	public Animation slideOutAnimation;
	public FramePanel framePanel;
	public Button[] toolButtons;
	public FrameLayout stickerContainer;
	public TextStickerController Configure;
	public ViewFlipper viewFlipper;
	public ImageLoader effectFragment;
	/**
	 * View id of the tool whose panel is open. -1 means no panel is open.
	 */
	public int pendingButtonId;
	public EffectEditorFragment effectFragment2;
	public BorderFragment borderFragment;
	public BrushFragment brushFragment;
	public CropFragment cropFragment;
	public Bitmap blurBitmap;
	public Bitmap colorSplashBitmap;
	public ImageElement adjustmentHelper;
	public Bitmap blurBitmap2;
	public RecyclerView toolRecyclerView;
	public String editorTag = "Editor";
	public int alternateStep = 5;
	public int saveRequestCode = 3;
	public e.m.a.d_2 hostActivity = this;
	/**
	 * Values 0 and 2 make the tool fragments start from originalBitmap. Any other value makes them
	 * start from blurBitmap2.
	 */
	public int bitmapSource = 2;
	public int containerId = luxury.art.sticker.maker.whatsApp.R.id.pip_text_view_fragment_container;
	/**
	 * Index of the highlighted tool button, or -1 for none.
	 */
	public int selectedIndex2 = -1;
	public boolean frameSelected = false;
	public boolean isBlurred = false;
	public boolean autoPadding = true;
	public boolean isEdited = false;
	public ArrayList<View> pendingViews = new ArrayList<>();

	public void showPanel(int id) {

		if (viewFlipper != null) {
			int currentId = viewFlipper.getDisplayedChild();

			// Each branch highlights its tool button before the early return, so the highlight is
			// refreshed even when the panel is already shown. Panels 0, 8 and 9 always use
			// fade-in/slide-out. Panels 2 to 7 use fade-in/slide-out only when leaving panel 10,
			// and slide-in/fade-out otherwise. With a null viewFlipper nothing changes, not even
			// the highlight.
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

	public final void attachPendingViews() {
		// Views are added in list order, so later entries draw above earlier ones. The list is
		// left as it is after attaching.
		for (int i = 0; i < pendingViews.size(); i++) {
			stickerContainer.addView(pendingViews.get(i));
		}

	}

	public final void highlightButton(int idx) {
		if (toolButtons == null) initToolButtons();
		// normalIconIds and colorMode are indexed in step with toolButtons. selectedIndex2 is -1
		// when no button is highlighted, and then there is nothing to restore.
		if (selectedIndex2 >= 0) {
			Button prev = toolButtons[selectedIndex2];
			prev.setCompoundDrawablesWithIntrinsicBounds(null,
					e.i.e.a.c(this, normalIconIds[selectedIndex2]), null, null);
			prev.setTextColor(e.i.e.a.a(this,
					luxury.art.sticker.maker.whatsApp.R.color.main_title_text));
		}

		// An index outside colorMode, such as -1, highlights nothing but is still stored as the
		// current selection.
		if (idx >= 0 && idx < colorMode.length) {
			Button curr = toolButtons[idx];
			curr.setCompoundDrawablesWithIntrinsicBounds(null,
					e.i.e.a.c(this, colorMode[idx]), null, null);
			curr.setTextColor(e.i.e.a.a(this, luxury.art.sticker.maker.whatsApp.R.color.colorAccent));
		}
		selectedIndex2 = idx;
	}

	public final void showBorderFragment() {
		FrameLayout motionContainer = (FrameLayout) findViewById(
				luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container);
		// This puts the shared fragment container above the editor views so the tool fragment is
		// drawn on top.
		motionContainer.bringToFront();

		borderFragment = (BorderFragment) g()
				.a("borderBitmapFragment");

		if (borderFragment == null) {
			borderFragment = BorderFragment.newInstance();
		}

		// The callback is set on every call, so a fragment reused by tag reports back to this
		// activity's current frameAdapter. Both outcomes remove the fragment, and only a ready
		// bitmap refreshes the overlay.
		borderFragment.setCallback(new BorderFragment.BorderCallback() {
			@Override
			public void onBitmapReady(Bitmap bmp) {
				frameAdapter.setBlurEraserBitmap(bmp);
				o_2 tx = g().a();
				tx.d(borderFragment);
				tx.a();

				refreshOverlay(FrameEditorActivity.this);
			}

			@Override
			public void onFinished(boolean applyEffect) {
				o_2 tx = g().a();
				tx.d(borderFragment);
				tx.a();
			}
		});

		// This bitmap choice repeats for every tool fragment. originalBitmap is used only when it
		// exists, is not recycled and bitmapSource is 0 or 2. Every other case falls back to
		// blurBitmap2.
		if (originalBitmap == null || originalBitmap.isRecycled()) {
			borderFragment.setBitmap(blurBitmap2);
		} else if (bitmapSource == 0 || bitmapSource == 2) {
			borderFragment.setBitmap(originalBitmap);
		} else {
			borderFragment.setBitmap(blurBitmap2);
		}

		borderFragment.m(getIntent().getExtras());

		o_2 tx = g().a();
		tx.a(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container,
				borderFragment, "borderBitmapFragment");
		tx.b();
	}

	public final void showBrushFragment() {
		FrameLayout container = (FrameLayout) findViewById(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container);
		container.bringToFront();

		brushFragment = (BrushFragment) g()
				.a("brushFragment");
		if (brushFragment == null)
			brushFragment = BrushFragment.newInstance();
		brushFragment.setCallback(new BrushFragment.BrushCallback() {
			@Override
			public void onClose() {
				o_2 tx = g().a();
				tx.d(brushFragment);
				tx.a();
			}

			@Override
			public void onBitmapReady(Bitmap bmp) {
				frameAdapter.setBlurEraserBitmap(bmp);
				o_2 tx = g().a();
				tx.d(brushFragment);
				tx.a();

				refreshOverlay(FrameEditorActivity.this);
			}
		});

		if (originalBitmap == null || originalBitmap.isRecycled()) {
			brushFragment.setBitmap(blurBitmap2);
		} else if (bitmapSource == 0 || bitmapSource == 2) {
			brushFragment.setBitmap(originalBitmap);
		} else {
			brushFragment.setBitmap(blurBitmap2);
		}

		brushFragment.m(getIntent().getExtras());

		o_2 tx = g().a();
		tx.a(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container,
				brushFragment, "brushFragmemt");
		tx.b();
	}

	public void myClickHandler(View v) {
		// Any active sticker is finished and deselected before a tool is handled, so no tool runs
		// while a sticker is still being edited.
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
			// With autoPadding on, the preview bitmaps are reset before the sticker panel opens.
			if (autoPadding) {
				setPreviewBitmaps(0, null, null);
			}
			showPanel(3);
			pendingButtonId = id;
			EventLogger.logEvent(this, "Frame-Sticker");
			frameAdapter.prepareStickers();
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_text) {
			showPanel(10);
			if (Configure != null) {
				Configure.open(hostActivity, stickerContainer, containerId);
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
			// Save is two-step while autoPadding is on and a frame edit is pending. The first
			// press commits the edit, clears frameSelected and reloads the blur preview. Only a
			// later press, with frameSelected false, calls ActionHelper.save. With autoPadding
			// off, frameSelected is forced false, so the save happens at once.
			if (!autoPadding) {
				frameSelected = false;
			}

			if (frameSelected) {
				frameAdapter.applyPendingEdit();
				frameSelected = false;
				removeBlurViews();
				reloadBlurPreview(true);
			} else {
				ActionHelper.save(this, saveRequestCode);
			}
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_cancel_pip_image) {
			// Cancel follows the same rule as save. A pending frame edit is committed and the
			// selection reset rather than discarded. The discard dialog appears only when nothing
			// is pending or autoPadding is off.
			if (!autoPadding) {
				frameSelected = false;
			}

			if (frameSelected) {
				frameAdapter.applyPendingEdit();
				resetSelection();
			} else {
				showDiscardDialog();
			}
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_pip_layout) {
			showPanel(2);
			pendingButtonId = id;
			EventLogger.logEvent(this, "Frame-Tool");
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_rotate_left) {
			frameAdapter.setScaleMatrix(3);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_rotate_right) {
			frameAdapter.setScaleMatrix(2);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_flip_horizontal) {
			frameAdapter.setScaleMatrix(5);
		} else if (id == luxury.art.sticker.maker.whatsApp.R.id.button_straighten_flip_vertical) {
			frameAdapter.setScaleMatrix(4);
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
		} else if (effectFragment != null && effectFragment.Z()) {
			effectFragment.myClickHandler(v);
		}
	}

	public void showCropFragment() {
		FrameLayout container = (FrameLayout) findViewById(luxury.art.sticker.maker.whatsApp.R.id.crop_fragment_container);
		container.bringToFront();

		cropFragment = (CropFragment) g()
				.a("crop_fragment");

		// A new crop fragment is added only when none is found under its tag. A reused one just
		// gets its listener and bitmap refreshed, with no new transaction.
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCropListener(cropListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				cropFragment.setBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				cropFragment.setBitmap(originalBitmap);
			} else {
				cropFragment.setBitmap(blurBitmap2);
			}

			cropFragment.m(getIntent().getExtras());

			o_2 tx = g().a();
			tx.a(luxury.art.sticker.maker.whatsApp.R.id.crop_fragment_container,
					cropFragment, "crop_fragment");
			tx.b();

		} else {
			cropFragment.setCropListener(cropListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				cropFragment.setBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				cropFragment.setBitmap(originalBitmap);
			} else {
				cropFragment.setBitmap(blurBitmap2);
			}
		}
	}

	public final void showEffectFragment() {
		FrameLayout container = (FrameLayout) findViewById(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container);
		container.bringToFront();

		effectFragment2 = (EffectEditorFragment) g()
				.a("effect_fragment");

		// This follows the crop pattern: the effect fragment is added to the container once, and
		// later calls only refresh its listener and bitmap.
		if (effectFragment2 == null) {
			effectFragment2 = EffectEditorFragment.newInstance();
			effectFragment2.setListener(blurBrushListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				effectFragment2.setBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				effectFragment2.setBitmap(originalBitmap);
			} else {
				effectFragment2.setBitmap(blurBitmap2);
			}

			effectFragment2.m(getIntent().getExtras());

			o_2 tx = g().a();
			tx.a(luxury.art.sticker.maker.whatsApp.R.id.motion_fragment_container,
					effectFragment2, "effect_fragment");
			tx.b();

		} else {
			effectFragment2.setListener(blurBrushListener);

			if (originalBitmap == null || originalBitmap.isRecycled()) {
				effectFragment2.setBitmap(blurBitmap2);
			} else if (bitmapSource == 0
					|| bitmapSource == 2) {
				effectFragment2.setBitmap(originalBitmap);
			} else {
				effectFragment2.setBitmap(blurBitmap2);
			}
		}
	}

	/**
	 * Hooks every DecorateView added to the watched container. getCombinedMatrix is read at each
	 * touch-up, so the matrix current at that moment is applied, not the one from when the view
	 * was added.
	 */
	public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			if (child instanceof DecorateView) {
				((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
					@Override
					public void onTouchUp(StickerData args) {
						args.applyMatrix(getCombinedMatrix());
					}
				});
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}

}
