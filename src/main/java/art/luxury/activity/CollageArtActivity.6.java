package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.textsticker.DecorateView;
import editor.core.adapter.LayoutAdapter;
import editor.core.background.BackgroundPanel;
import app.sticker.model.MaterialSelectListener;
import photo.editor.tools.sticker.StickerController;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.Dimens;
import editor.core.widget.color.OnColorChangedListener;
import editor.core.widget.text.TextStickerController;
import luxury.art.sticker.maker.whatsApp.R;
import common.ads.AdDisplayHelper;
import app.text.data.StickerData;
import photo.collage.base.core.model.grid.CellItem;
import photo.collage.base.core.model.grid.CollageGrid;
import photo.collage.base.core.model.layout.GridLayouts;
import photo.collage.base.core.model.palette.ColorPalette;
import photo.collage.base.core.model.shape.ShapeLayout;
import photo.collage.base.core.model.style.FrameStyle;
import lib.common.async.task.base.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements MaterialSelectListener, View.OnClickListener {
	public static boolean isGridLocked = false;
	public int selectedIndex = -1;
	public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
	public Activity hostActivity = this;
	
	public FragmentActivity activityRef = this;

	
	public CellItem[] cellItems;

	public boolean collageNotReady = false;
	
	public TextStickerController backPressHandler;
	public StickerController stickerController;
	public FrameLayout stickerContainer;

	public Bitmap[] bitmaps;
	public Bitmap previewBitmap = null;
	public Bitmap tempBitmap = null;
	public Context context = this;
	public boolean isBusy = false;
	public boolean fullScreenMode = false;
	public CollageView collageView;

	public ViewFlipper viewFlipper;
	public Button applyButton;
	public Button alignButton2;
	public RelativeLayout bottomBar;
	public FrameLayout currentFrame;
	public TextView titleText;
	public ViewGroup container;

	public int canvasWidth;
	public int screenHeight;
	public int stickerFragmentContainerId = R.id.sticker_grid_fragment_container;
	public int textFragmentContainerId = R.id.collage_text_view_fragment_container;

	public LayoutAdapter bottomMenu;
	public LinearLayout bottomMenuLayout;
	public SeekBar borderSeekBar;
	public SeekBar borderSeekBar2;

	public NinePatchDrawable frameDrawable;
	public View dividerView;

	public View bottomDivider;

	public ColorListPicker colorListPicker;

	public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			CollageView collage = collageView;
			CollageView.applyGridLayout(collage, collage.activeIndex2, canvasWidth, canvasWidth);
			getResetButton(CollageArtActivity.this).setSelected(false);
		}
	}

	
	public class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {

		}
	}

	
	public class LoadTask extends BackgroundTask<Object, Object, Object> {
		public String savedImagePath = null;
		public int saveAction = 0;

		@Override
		public Object doInBackground(Object... params) {
			if (params != null) {
				// params[0] must be an Integer action code; with no params the action stays 0,
				// which means save.
				saveAction = (Integer) params[0];
			}
			savedImagePath = CollageView.getCellLabel(collageView, canvasWidth, screenHeight);
			return null;
		}

		@Override
		public void onPreExecute() {
			getEditorManager(CollageArtActivity.this).show();
		}

		@Override
		public void onPostExecute(Object result) {
			getEditorManager(CollageArtActivity.this).dismiss();
			int i = saveAction;
			// 0 saves, 4 saves and closes, 1 shares the image, 3 opens the share screen
			if (i == 0 || i == 4) {
				super.onPostExecute(result);
				Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), Toast.LENGTH_LONG);
				// Gravity 17 is Gravity.CENTER; the offsets are halved from the toast defaults.
				toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				new MediaScanClient(getApplicationContext(), new File(savedImagePath), null);
				if (saveAction == 4) {
					finish();
				}
			} else if (i == 1) {
				super.onPostExecute(result);
				try {
					Intent intent = new Intent("android.intent.action.SEND");
					// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(268435456);
					intent.setType("image/jpeg");
					if (savedImagePath != null) {
						intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(savedImagePath)));
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast toast2 = Toast.makeText(context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
					toast2.setGravity(17, toast2.getXOffset() / 2, toast2.getYOffset() / 2);
					toast2.show();
				}
			}
			else if (i == 3) {
				// The share screen opens only after the ad callback finishes, and only if a path
				// was produced.
				AdDisplayHelper.runWithAd(CollageArtActivity.this, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, SaveAndShareActivity.class);
						if (savedImagePath != null) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY_CHOOSE", savedImagePath);

							intent.putExtras(bundle);
							// The result comes back to this activity with request code 1543.
							startActivityForResult(intent, 1543);
						}
					}
				});
			}
			// Runs after every action, so a save (0 or 4) is scanned here as well as above;
			// savedImagePath must not be null here, since new File(null) throws
			// NullPointerException.
			new MediaScanClient(getApplicationContext(), new File(savedImagePath), null);
		}

		public LoadTask() {
		}

		/**
		 * The listener argument is not stored.
		 */
		public LoadTask(CollageGestureListener listener) {
			this();
		}
	}

	public class LoadCollageTask extends BackgroundTask<Bundle, Void, Void> {
		public Bundle argsBundle;
		public Bundle restoreState;
		public View.OnClickListener clickListener;
		public int photoCount;

		public LoadCollageTask setClickListener(View.OnClickListener onClickListener) {
			this.clickListener = onClickListener;
			return this;
		}

		@Override
		public Void doInBackground(Bundle... bundles) {
			Bitmap bitmap;
			// execute must be given two bundles: the arguments first, then the saved state, which
			// may be null.
			argsBundle = bundles[0];
			restoreState = bundles[1];
			// isBusy holds the is_scrap_book flag, and fullScreenMode holds is_shape.
			isBusy = argsBundle.getBoolean("is_scrap_book", false);
			fullScreenMode = argsBundle.getBoolean("is_shape", false);
			setSquareCollage(CollageArtActivity.this, argsBundle.getBoolean("is_square_collage", false));
			long[] photoIds = argsBundle.getLongArray("photo_id_list");
			// The orientation list runs parallel to photo_id_list and needs at least as many
			// entries.
			int[] intArray = argsBundle.getIntArray("photo_orientation_list");

			photoCount = 0;
			if (photoIds != null) {
				photoCount = photoIds.length;
				bitmaps = new Bitmap[photoCount];
				// Sizes are budgeted as if there were at least 3 photos, so 1 or 2 photos get the
				// same per-image limit as 3.
				int max = Math.max(photoCount, 3);
				int width = BitmapUtils2.getMaxSize(context, max, 1500.0f);
				int i = 0;
				int failedCount = 0;
				while (i < photoCount) {
					bitmap = BitmapUtils2.loadFromMediaStore(context, photoIds[i], intArray[i], width, isBusy);
					if (bitmap != null) {
						bitmaps[i] = bitmap;
					} else {
						failedCount++;
					}
					i++;
				}
				// drop the photos that failed to load
				if (failedCount > 0) {
					// Compacts the array so the loaded photos keep their order; failedCount is
					// reused as the write index. For example, 5 ids with 2 failures give a
					// 3-element array.
					int loadedCount = photoCount - failedCount;
					Bitmap[] bitmapArr = new Bitmap[loadedCount];
					failedCount = 0;
					for (int index = 0; index < photoCount; index++) {
						if (bitmaps[index] != null) {
							bitmapArr[failedCount] = bitmaps[index];
							failedCount++;
						}
					}
					photoCount = loadedCount;
					bitmaps = bitmapArr;
				}
			} else {
				String string = argsBundle.getString("selected_image_path");
				if (string != null) {
					photoCount = 1;
					bitmaps = new Bitmap[1];
					int max = Math.max(1, 3);
					bitmaps[0] = BitmapUtils2.loadFromPath(string, BitmapUtils2.getMaxSize(context, max, 1500.0f), isBusy);
					// Rotation is applied only when an orientation list was supplied with the
					// path.
					if (intArray != null) {
						bitmaps[0] = BitmapUtils.rotateBitmap(bitmaps[0], string, intArray[0]);
					}
				}
			}
			// One CellItem per loaded photo, so the cells match bitmaps after failures are
			// dropped.
			cellItems = new CellItem[photoCount];
			for (int i = 0; i < cellItems.length; i++) {
				cellItems[i] = new CellItem();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			getEditorManager(CollageArtActivity.this).dismiss();
			// An empty result must return before the layout lookup below, where bitmaps.length - 1
			// would be -1; this also covers every photo failing to load.
			if (photoCount <= 0) {
				Toast toast = Toast.makeText(context, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
				toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				finish();
				return;
			}
			if (!isBusy) {
				// isGridLocked is static and shared by all instances; the stored preference wins,
				// and the current value is only the default.
				isGridLocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_grid_locked2", isGridLocked);
				initCollageViews();
			}
			// The layout table is indexed by photo count minus one, so the count must stay within
			// its size. The != compares array identity, so the menu only refreshes when a
			// different layout array is selected.
			int[] layout = GridLayouts.layouts[bitmaps.length - 1];
			if (layout != bottomMenu.layoutIds) {
				bottomMenu.setLayoutIds(GridLayouts.layouts[bitmaps.length - 1]);
				bottomMenu.refresh();
			}
			if (isBusy) {
				previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
				tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
			}
			if (isBusy) {
				frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.shadow_7);
			}
			collageView = new CollageView(context, canvasWidth, screenHeight);
			bottomBar = (RelativeLayout) findViewById(R.id.collage_main_layout);
			setCurrentFrame(CollageArtActivity.this, new FrameLayout(context));
			getCurrentFrame(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(canvasWidth, screenHeight));
			getCurrentFrame(CollageArtActivity.this).setDrawingCacheEnabled(true);
			getCurrentFrame(CollageArtActivity.this).bringToFront();
			// The collage view is added before the frame, so the frame draws on top of it.
			bottomBar.addView(collageView);
			bottomBar.addView(getCurrentFrame(CollageArtActivity.this));
			setFadeInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_top_bottom_for_start));
			setFadeOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_top_bottom_for_exit));
			setSlideOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_bottom_top_for_start));
			setSlideDownAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(hostActivity, R.anim.slide_bottom_top_for_exit));
			collageView.setOnClickListener(clickListener);
			if (photoCount == 1) {
				refreshSticker(CollageArtActivity.this);
			} else {
				setCurrentPage(CollageArtActivity.this, 0);
			}
			if (isBusy) {
				initScrapBookLayout(CollageArtActivity.this);
			}
			// FrameStyle.cornerRadius is static, so this change affects every collage that reads
			// it afterwards.
			if (isEraserEnabled(CollageArtActivity.this)) {
				FrameStyle.cornerRadius = 0.0f;
				collageView.setCurrentIndex(1);
			}
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_collage_sticker_shop_container);
			ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
			layoutParams.height = Dimens.getStickerShopHeight();
			// -1 is ViewGroup.LayoutParams.MATCH_PARENT.
			layoutParams.width = -1;
			frameLayout.setLayoutParams(layoutParams);
			loadShopFragment();

			// bringToFront puts each view above the ones raised before it, so the order of these
			// calls sets the final stacking from bottom to top.
			stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();
			findViewById(R.id.collage_footer_container).bringToFront();
			if (viewFlipper == null) {
				viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
			}
			viewFlipper.bringToFront();

			findViewById(R.id.collage_header).bringToFront();
			findViewById(R.id.rlt_collage_decoration).bringToFront();

			container = (ViewGroup) findViewById(R.id.collage_context_menu);
			container.bringToFront();
			bottomDivider = findViewById(R.id.select_image_swap);
			bottomDivider.bringToFront();
			bottomDivider.setVisibility(View.INVISIBLE);
			dividerView = findViewById(R.id.select_image_filter);
			dividerView.bringToFront();
			dividerView.setVisibility(View.INVISIBLE);
			stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
			colorListPicker = (ColorListPicker) findViewById(R.id.line_color_picker);
			colorListPicker.setColors(ColorPalette.colors);
			colorListPicker.setSelectedColor(Color.WHITE);
			colorListPicker.setOnColorChangedListener(new ColorChangeListener());
			findViewById(textFragmentContainerId).bringToFront();

			backPressHandler = new TextStickerController();
			findViewById(stickerFragmentContainerId).bringToFront();

			stickerController = new StickerController();
			// The text and sticker controllers are attached only when a saved state bundle was
			// passed.
			if (restoreState != null) {
				backPressHandler.attach(activityRef, stickerContainer, textFragmentContainerId);
				stickerController.attach(activityRef, stickerContainer);
			}
			CollageView view = collageView;
		}

		@Override
		public void onPreExecute() {
			getEditorManager(CollageArtActivity.this).show();
		}

		public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child instanceof DecorateView) {
					((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
						@Override
						public void onTouchUp(StickerData item) {
							// The touch matrix is applied to the item on touch-up; when it is
							// null, the item is left unchanged.
							Matrix touchMatrix = getTouchMatrix();
							if (touchMatrix != null) {
								item.applyMatrix(touchMatrix);
							}
						}
					});
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}
		}

		public class ColorChangeListener implements OnColorChangedListener {
			@Override
			public void onColorChanged(int i) {
				// FrameStyle.lineColor is static and shared; the redraw picks up the new color.
				FrameStyle.lineColor = i;
				if (collageView != null) {
					collageView.invalidate();
				}
			}
		}
	}

	public class ImageSelectionListener implements BackgroundPanel.OnBackgroundSelectedListener {
		@Override
		public void onImageSelected(Bitmap bitmap) {
			if (bitmap != null) {
				// Records that a background was picked before the collage view existed.
				if (collageView == null) {
					collageNotReady = true;
				} else {
					collageNotReady = false;
				}
				if (collageView != null && collageView.sourceBitmap != null) {
					// The old source bitmap is recycled before the reload replaces it.
					collageView.sourceBitmap.recycle();
				}
				if (collageView != null) {
					collageView.reloadBitmap(getCollageSize(CollageArtActivity.this), false);
					collageView.animStep = 1;
					collageView.invalidate();
				}
			}
		}

		@Override
		public void onNoneSelected() {
			// Expects collageView to exist already, as do the color and pattern callbacks below.
			collageView.animStep = 0;
		}

		@Override
		public void onColorSelected(int i) {
			collageView.applyBackgroundColor(i);
		}

		@Override
		public void onPatternSelected(int i, Bitmap bitmap) {
			collageView.setPatternBitmap(i, bitmap);
		}
	}


	public class CollageView extends View {
		public Bitmap shapeBitmap;
		public RectF shapeRect;
		public int shapeIndex;
		public float startX;
		public float startY;
		public float lastX;
		public float lastY;
		public Bitmap[] cellBitmaps;
		public int viewWidth;
		public int viewHeight;
		public boolean isDragging;
		public Bitmap frameBitmap;
		public Bitmap sourceBitmap;
		public int selectedCellIndex;
		public CollageGrid grid;
		public float[] matrixValues;
		public ShapeLayout shapeLayout;
		public Matrix tempMatrix;
		public int touchTolerance = 5;
		public float minScale = 0.1F;
		public RectF tempRect = new RectF();
		public int offsetX;
		public int offsetY;
		public int borderWidth;
		public int cellCount;
		public int currentCell;
		public Runnable animationRunnable;
		public int animStep;
		public RectF bitmapRect;
		public Rect srcRect;
		public Paint paint;
		public RectF dstRect;
		public int touchMode;
		public float scale;
		public float rotation;
		public RectF[] cellRects;
		public float pinchDistance;
		public int pointerId;
		public RectF clipRect;
		public float cornerSize;
		public int patternIndex;
		public Matrix drawMatrix;
	}

	/**
	 * Connects in the constructor, scans once the connection is up, and disconnects when the scan
	 * completes.
	 */
	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String filePath;
		public String mimeType;
		public MediaScannerConnection scannerConnection;

		@Override
		public void onMediaScannerConnected() {
			scannerConnection.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scannerConnection.disconnect();
		}

		/**
		 * file must not be null; the mimeType argument is not stored, so the field stays null.
		 */
		public MediaScanClient(Context context, File file, String mimeType) {
			filePath = file.getAbsolutePath();
			scannerConnection = new MediaScannerConnection(context, this);
			scannerConnection.connect();
		}
	}
}
