package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.download.ConfirmDialog;
import app.editor.download.PatternPicker;
import app.editor.shop.ShopFragment;
import editor.core.widget.text.TextStickerController;
import app.editor.analytics.EventLogger;
import app.util.AppConfig;
import app.util.BitmapUtils2;
import common.ads.AdDisplayHelper;
import java.util.ArrayList;
import luxury.art.sticker.maker.whatsApp.R;

@SuppressLint("NewApi")
public class CollageArtActivity extends e.m.a.d_2 implements MaterialSelectListener, View.OnClickListener {
    /**
     * Static, so the lock state is shared by every instance of this activity.
     */
    public static boolean isGridLocked = false;
    public CollageCellView canvasView;
    public StickerView stickerView;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public TextStickerController backPressHandler;
    public ViewFlipper viewFlipper;
    public int canvasWidth;
    public CollageView collageView;
    public e.b.k.a actionBar;
    public ShopFragment shopFragment;
    public int lastClickedId;
    public int maxWidth;
    public Button deleteSingleButton;
    public int screenHeight;
    public Button centerButton;
    public Button applyButton;
    public Button moveButton;
    public Button backButton;
    public Button canvasChanger;
    public PatternPicker patternPicker;
    public Button lockButton;
    public FrameLayout currentFrame;
    public View dividerView;
    public View bottomBar1;
    public SeekBar seekBar;
    public int selectedIndex = -1;
    public ArrayList<CollageCellView> stickerViews = new ArrayList<>();
    public boolean finishOnBack = false;
    public Paint paint = new Paint();
    public e.m.a.d_2 activityRef = this;
    public int blurLevel = 14;
    public Context context = this;
    /**
     * One listener serves both buttons of the unlock dialog.
     */
    public DialogInterface.OnClickListener clickListener = new ConfirmClickListener();
    public float ratioWidth = 1.0f;
    public float ratioHeight = 1.0f;
    public boolean isLocked = false;
    public boolean colorPanelVisible = false;
    public int textFragmentContainerId = R.id.collage_text_view_fragment_container;
    public int activeButtonIndex = -1;

    /**
     * Applies the grid layout for activeIndex2 with canvasWidth as both sizes, then unselects the
     * reset button.
     */
    public class ClearCanvasClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            CollageView.applyGridLayout(collageView, collageView.activeIndex2, canvasWidth, canvasWidth);
            getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
    }

    /**
     * Fills toolButtons on the first call. Their order must match toolIconIds and
     * toolIconSelectedIds, because the same position indexes all three arrays. A position of -1
     * clears the highlight, and anything above 9 goes out of bounds.
     */
    public final void setActiveTool(int position) {
        if (toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = (Button) findViewById(R.id.button_collage_layout);
            toolButtons[1] = (Button) findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = (Button) findViewById(R.id.button_collage_background);
            toolButtons[3] = (Button) findViewById(R.id.button_collage_custom);
            toolButtons[4] = (Button) findViewById(R.id.button_collage_ratio);
            toolButtons[5] = (Button) findViewById(R.id.button_collage_blur);
            toolButtons[6] = (Button) findViewById(R.id.button_collage_cascade);
            toolButtons[7] = (Button) findViewById(R.id.button_collage_border);
            toolButtons[8] = (Button) findViewById(R.id.button_mirror_pen);
            toolButtons[9] = (Button) findViewById(R.id.button_mirror_text);
        }
        // The previous tool goes back to its normal icon and colour before the new one is
        // highlighted.
        if (activeButtonIndex >= 0) {
            toolButtons[activeButtonIndex].setCompoundDrawablesWithIntrinsicBounds(null, e.i.e.a.c(this,
                    toolIconIds[activeButtonIndex]), null, null);
            toolButtons[activeButtonIndex].setTextColor(e.i.e.a.a(this, R.color.main_title_text));
        }
        // the text tool (9) is never shown as selected
        if (position >= 0 && position != 9) {
            toolButtons[position].setCompoundDrawablesWithIntrinsicBounds(null, e.i.e.a.c(this,
                    toolIconSelectedIds[position]), null, null);
            toolButtons[position].setTextColor(e.i.e.a.a(this, R.color.red_main));

        }
        // Stored even for -1 and 9, so the next call resets button 9 to its plain icon.
        activeButtonIndex = position;
        int lockIcon;
        // isGridLocked is static, so the lock icon is refreshed on every tool switch to follow the
        // shared state.
        if (isGridLocked) {
            lockIcon = R.drawable.ic_locked;
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, lockIcon, 0, 0);
        } else {
            lockIcon = R.drawable.ic_unlock;
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, lockIcon, 0, 0);
        }
        // the pen tool (8) draws on the frame
        if (position == 8) {
            // The pen listener stays on only while position is 8. Any other call, including -1,
            // removes it.
            currentFrame.setOnTouchListener(canvasTouchListener);
            Log.e("pentouch", "pentouch");

        } else {
            currentFrame.setOnTouchListener(null);
            Log.e("pentouch", "null");

        }
    }

    // Shows the message for a limit code returned by the collage view.
    public void showLimitToast(int toastType) {

        // Codes 1 and 2 are the zoom limits and 3 to 6 are the left, right, top and bottom limits.
        // Any other code, such as 0, leaves the message null and shows nothing.
        String limitMessage = null;
        if (toastType == 1) {
            limitMessage = getString(R.string.collage_lib_maximum_zoom);
        } else if (toastType == 2) {
            limitMessage = getString(R.string.collage_lib_minimum_zoom);
        } else if (toastType == 6) {
            limitMessage = getString(R.string.collage_lib_max_bottom);
        } else if (toastType == 5) {
            limitMessage = getString(R.string.collage_lib_max_top);
        } else if (toastType == 4) {
            limitMessage = getString(R.string.collage_lib_max_right);
        } else if (toastType == 3) {
            limitMessage = getString(R.string.collage_lib_max_left);
        }
        if (limitMessage != null) {
            Toast msg = Toast.makeText(context, limitMessage, Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        }
    }

    /**
     * A new ShopFragment is made only when both the field and the "ShopFragmentTab" lookup are
     * null. It is added under that same tag so later lookups find it.
     */
    public void loadShopFragment() {
        if (shopFragment == null) {
            shopFragment = (ShopFragment) g().a("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = ShopFragment.newInstance(getIntent().getExtras(), true);
                e.m.a.o_2 transaction = g().a();
                transaction.a(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
                transaction.b();
            }
        }
    }

    /**
     * finish runs only inside the callback given to AdDisplayHelper.runWithAd, after the
     * discard is confirmed.
     */
    public final void confirmDiscard() {
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true,
                true, (dialogInterface, i) -> AdDisplayHelper.runWithAd(this, () -> finish()));
    }

    /**
     * Mode 10 with id -1, flipper child 9 and no highlighted tool make up the default toolbar.
     */
    public void showDefaultToolbar() {
        selectMode(10, -1);
        viewFlipper.setDisplayedChild(9);
        setActiveTool(-1);
    }

    public void myClickHandler(View view) {
        // The crop view is hidden and the sticker deselected before any click is handled.
        hideCropFragment(false);
        StickerView selectedSticker = stickerView;
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        int id = view.getId();
        // A repeat click on the id held in lastClickedId goes to mode 10 instead of reopening the
        // same tool.
        if (lastClickedId == id) {
            selectMode(10, id);
        } else {
            if (id == R.id.button_collage_layout) {
                selectMode(0, id);

            } else if (id == R.id.button_collage_ratio) {
                selectMode(4, id);
            } else if (id == R.id.button_collage_blur) {
                // Blur and cascade both reload with blurLevel, which starts at 14. Only cascade
                // passes true.
                collageView.reloadBitmap(blurLevel, false);
                selectMode(5, id);
                collageView.startDelayedUpdate();
            } else if (id == R.id.button_collage_cascade) {
                collageView.reloadBitmap(blurLevel, true);
                selectMode(6, id);
            } else if (id == R.id.button_collage_background) {
                selectMode(2, id);
            } else if (id == R.id.button_collage_custom) {
                selectMode(3, id);
            } else if (id == R.id.button_collage_border) {
                selectMode(7, id);
            } else if (id == R.id.button_collage_context_swap) {
                // With exactly two cells on the selected page, cells 0 and 1 swap at once.
                // Otherwise the bottomBar1 prompt appears, and hide_select_image_warning hides it
                // again.
                if (collageView.cellList.get(collageView.selectedPage).cells.length == 2) {
                    CollageView.moveCell(collageView, 0, 1);
                } else {
                    bottomBar1.setVisibility(View.VISIBLE);
                    colorPanelVisible = true;
                }
            } else if (id == R.id.button_collage_context_delete) {
                deleteSingleButton.setSelected(true);
                clearSelection();
            } else if (id == R.id.button_collage_context_crop) {
                // Needs an active cell (activeIndex2 >= 0). The bitmap is read from page 0.
                if (collageView != null && collageView.activeIndex2 >= 0) {
                    showCropFragment(collageView.cellList.get(0).cells[collageView.activeIndex2].getBitmap());
                }
            } else if (id == R.id.button_save_collage_image) {
                // finishOnBack is set before the LoadTask starts with argument 3.
                finishOnBack = true;
                selectMode(10, id);
                LoadTask task = new LoadTask(null);
                task.b(new Object[]{Integer.valueOf(3)});
            } else if (id == R.id.button_cancel_collage_image) {
                confirmDiscard();
            } else if (id == R.id.button11) {
                // Each ratio button sets ratioWidth:ratioHeight before resizeCell, then highlights
                // its pattern index 0 to 10 in button order. For example, button169 gives 16:9 and
                // index 9.
                ratioWidth = 1.0f;
                ratioHeight = 1.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(0);
            } else if (id == R.id.button21) {
                ratioWidth = 2.0f;
                ratioHeight = 1.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(1);
            } else if (id == R.id.button12) {
                ratioWidth = 1.0f;
                ratioHeight = 2.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(2);
            } else if (id == R.id.button32) {
                ratioWidth = 3.0f;
                ratioHeight = 2.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(3);
            } else if (id == R.id.button23) {
                ratioWidth = 2.0f;
                ratioHeight = 3.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(4);
            } else if (id == R.id.button43) {
                ratioWidth = 4.0f;
                ratioHeight = 3.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(5);
            } else if (id == R.id.button34) {
                ratioWidth = 3.0f;
                ratioHeight = 4.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(6);
            } else if (id == R.id.button45) {
                ratioWidth = 4.0f;
                ratioHeight = 5.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(7);
            } else if (id == R.id.button57) {
                ratioWidth = 5.0f;
                ratioHeight = 7.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(8);
            } else if (id == R.id.button169) {
                ratioWidth = 16.0f;
                ratioHeight = 9.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(9);
            } else if (id == R.id.button916) {
                ratioWidth = 9.0f;
                ratioHeight = 16.0f;
                CollageView.resizeCell(collageView, canvasWidth, screenHeight);
                highlightPatternButton(10);
            } else if (id == R.id.hide_select_image_warning) {
                bottomBar1.setVisibility(View.INVISIBLE);
                colorPanelVisible = false;
            } else if (id == R.id.hide_select_image_warning_filter) {
                dividerView.setVisibility(View.INVISIBLE);
                isLocked = false;
            } else if (id == R.id.hide_color_container) {
                hideColorContainer();
            } else if (id == R.id.btn_sticker_shop) {
                // Being offline and missing shop data both show the same connection_error toast.
                if (BitmapUtils2.isConnected(this)) {
                    if (AppConfig.shopData != null && AppConfig.shopData.getItems() != null) {
                        Intent intent = new Intent(CollageArtActivity.this, ShopActivity.class);
                        intent.putExtra("is_frame_shop", false);
                        // The same value 2311 goes out as the "request" extra and as the request
                        // code.
                        intent.putExtra("request", 2311);
                        startActivityForResult(intent, 2311);
                    } else {
                        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.button_mirror_text) {
                // One TextStickerController is created and reused. showDefaultToolbar clears the highlight,
                // and then 9 is recorded as the active tool without a highlight.
                if (backPressHandler == null) {
                    backPressHandler = new TextStickerController();
                }
                backPressHandler.attach(activityRef, stickerContainer, textFragmentContainerId);
                showDefaultToolbar();
                setActiveTool(9);
            } else if (id == R.id.button_mirror_pen) {

                selectMode(8, id);
            } else if (id == R.id.button_mirror_sticker) {
                selectMode(1, id);
            }
        }
        // This chain runs on every click, even a repeated one, so the context controls keep
        // working when lastClickedId already matches. The operation codes are fit 0, center 1,
        // rotate right 2, rotate left 3, flip horizontal 4, flip vertical 5, rotate -6, rotate +7,
        // zoom in 8, zoom out 9, and move left, right, up and down 10 to 13.
        if (id == R.id.button_collage_context_fit) {
            CollageView.getCellPosition(collageView, 0);
        } else if (id == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            CollageView.getCellPosition(collageView, 1);
        } else if (id == R.id.button_collage_context_rotate_left) {
            CollageView.getCellPosition(collageView, 3);
        } else if (id == R.id.button_collage_context_rotate_right) {
            CollageView.getCellPosition(collageView, 2);

        } else if (id == R.id.button_collage_context_flip_horizontal) {
            CollageView.getCellPosition(collageView, 4);

        } else if (id == R.id.button_collage_context_flip_vertical) {
            CollageView.getCellPosition(collageView, 5);

        } else if (id == R.id.button_collage_context_rotate_negative) {
            CollageView.getCellPosition(collageView, 6);

        } else if (id == R.id.button_collage_context_rotate_positive) {
            CollageView.getCellPosition(collageView, 7);

        } else if (id == R.id.button_collage_context_zoom_in) {
            int result = CollageView.getCellPosition(collageView, 8);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_zoom_out) {
            int result = CollageView.getCellPosition(collageView, 9);
            showLimitToast(result);
        } else if (id == R.id.button_collage_move) {

            // Toggles layout_move between VISIBLE and GONE and keeps the move icon in step.
            int visibility = findViewById(R.id.layout_move).getVisibility();
            if (visibility == View.VISIBLE) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                this.moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_unpress, 0, 0);

            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                this.moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);

            }
        } else if (id == R.id.button_collage_context_move_left) {
            int result = CollageView.getCellPosition(collageView, 10);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_move_right) {
            int result = CollageView.getCellPosition(collageView, 11);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_move_up) {
            int result = CollageView.getCellPosition(collageView, 12);
            showLimitToast(result);
        } else if (id == R.id.button_collage_context_move_down) {
            int result = CollageView.getCellPosition(collageView, 13);
            showLimitToast(result);
        } else if (id == R.id.button_collage_grid_lock) {
            // Unlocking asks first, and Ok and cancel both go to clickListener. Locking happens at
            // once without a dialog.
            if (isGridLocked) {
                e.b.k.a.a_2 builder = new e.b.k.a.a_2(context);
                builder.a(R.string.collage_lib_unlock_message);
                builder.b("Ok", clickListener);
                builder.a("cancel", clickListener);
                builder.c();
            } else {
                lockGrid();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction("android.intent.action.GET_CONTENT");
            // patternPicker is prepared before the chooser opens with request code 244.
            patternPicker.prepare();
            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 244);
        } else if (id == R.id.button_collage_screen_mode) {
            // After cycleLayout, the label follows cellCount: 0, 1, or anything else. At 1 the
            // ratio highlight also returns to index 0.
            collageView.cycleLayout();
            if (backButton == null) {
                backButton = (Button) findViewById(R.id.button_collage_screen_mode);
            }
            if (collageView.cellCount == 0) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                backButton.setText(R.string.instagram);
            } else if (collageView.cellCount == 1) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                backButton.setText(R.string.hdr_fx_original);
                highlightPatternButton(0);
            } else {
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                backButton.setText(R.string.square);
            }
            backButton.setTextColor(e.i.e.a.a(this, R.color.red_main));
        }

        // Runs after every click, including repeat clicks and ids that match nothing.
        EventLogger.flush();
        BitmapUtils2.clearCache(context);

    }

    /**
     * Copies the first maxWidth sticker views, appends canvasView last, then grows maxWidth by
     * one, so each call returns one more view until clamped. With three sticker views and maxWidth
     * 1, calls return [s0, canvas], then [s0, s1, canvas], then [s0, s1, s2, canvas]; after that
     * maxWidth is clamped back to 3 and the list stays at four.
     */
    public final ArrayList<CollageCellView> getCollageCells() {
        if (maxWidth > stickerViews.size()) {
            maxWidth = stickerViews.size();
        }
        ArrayList<CollageCellView> cells = new ArrayList<>();
        for (int i = 0; i < maxWidth; i++) {
            cells.add(stickerViews.get(i));
        }
        cells.add(cells.size(), canvasView);
        maxWidth++;
        return cells;
    }

    /**
     * Deleting is refused while page 0 holds a single cell. The removal itself happens only from
     * the positive button, through ClearCanvasClickListener.
     */
    public void clearSelection() {
        if (collageView.cellList.get(0).cells.length == 1) {
            Toast msg = Toast.makeText(context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
        } else {
            e.b.k.a.a_2 dialog = new e.b.k.a.a_2(context);
            dialog.a(R.string.delete_image_message);
            dialog.a(true);
            dialog.b(getString(R.string.positive_dialog_button), new ClearCanvasClickListener());
            dialog.a(getString(R.string.negative_dialog_button), new NoOpClickListener());
            actionBar = dialog.a();
            actionBar.show();

        }
    }

}
