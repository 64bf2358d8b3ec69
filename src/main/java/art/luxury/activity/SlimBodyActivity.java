/*
 * Runs the body-editing screen. It decodes the chosen photo on a worker thread, or reloads saved
 * files after the activity is recreated, and then builds the views and tool menu on the main
 * thread. Each edit a tool applies is drawn into currentBitmap and written as a numbered PNG in
 * private storage. Undo and redo reload those files asynchronously through ImageFileManager, and
 * onBitmapLoaded accepts or discards each result. The ids currentId, lastId and shownId tie this
 * history together and survive recreation through the instance state, while saving runs in a
 * background task that writes to the gallery and then opens the share screen.
 */
package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.imageview.ScaleImage;

import com.google.android.material.snackbar.Snackbar;

import app.adapter.ToolMenuAdapter;
import app.sticker.util.AdEligibility;
import app.util.AppHelper;
import app.editor.model.ToolItem;
import app.effects.ui.ChildFragment;
import app.editor.tools.body.color.HairColorTool;
import app.editor.tools.body.shape.EnhanceTool;
import app.editor.tools.body.shape.HipsTool;
import app.editor.tools.body.shape.RefineTool;
import app.editor.tools.body.shape.WaistTool;
import app.editor.tools.body.stretch.HeightTool;
import app.download.ConfirmDialog;
import app.download.FragmentLookup;
import app.download.IdentifierPrefs;
import app.download.ImageFileManager;
import com.ads.sdk.nativead.loader.AdConfigProvider;
import common.ads.AdDisplayHelper;
import lib.common.async.task.base.BackgroundTask;

import luxury.art.sticker.maker.whatsApp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the toolbar buttons, touches on the compare frame, and finished step loads
 * from ImageFileManager.
 */
public class SlimBodyActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ImageFileManager.ImageUpdateListener {

    /**
     * The open tool, or null after closeTool; it gets setActive(false) before another tool
     * replaces it and setActive(true) each time a step is saved.
     */
    public ToolController currentTool;
    /**
     * Step number held in currentBitmap; 0 means the unedited original, which has no main_ file,
     * and step n lives in main_n.png.
     */
    public int currentId;
    /**
     * Highest step number that has a file; saving after an undo lowers it to the new step.
     */
    public int lastId;
    /**
     * Step being shown or being loaded; it runs ahead of currentId while a load is pending and
     * falls back to the old step if the load returns null.
     */
    public int shownId;
    public String imagePath;
    public RecyclerView menuRecycler;
    public List<ToolItem> toolItems;
    /**
     * Scaled, rotated, mutable copy of the source photo; it serves as step 0, as the compare
     * image, and as the source when undo returns to step 0.
     */
    public Bitmap originalBitmap;
    public ImageButton redoButton;
    public ScaleImage scaleImage;
    public View shareView;
    public Snackbar savedSnackbar;
    public ConstraintLayout topUtils;
    public ImageButton undoButton;
    public String sharePath;
    public boolean hairColorMode;
    public AppHelper appHelper;
    public ToolMenuAdapter menuAdapter;
    public View backView;
    public FrameLayout beforeFrame;
    public Canvas canvas;
    /**
     * Working bitmap the tools edit; whenever a different step is loaded it is replaced and the
     * old one is recycled.
     */
    public Bitmap currentBitmap;
    /** What the screen showed when the compare was pressed: the edit, or a tool's preview. */
    public Drawable shownBeforeCompare;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * the decode threads run on the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Starts true so clicks and back are ignored until setupViews has run; opening a tool sets it
     * true again.
     */
    public boolean busy = true;
    public ToolMenuAdapter.ToolMenuListener toolMenuListener = new ToolSelectionHandler();
    /**
     * Orientation code from the launching intent, mapped to a rotation in ImageDecoder.
     */
    public int orientation = 0;

    /**
     * Must run on the main thread after currentBitmap is set, since it shows that bitmap and then
     * clears busy. Undo and redo start disabled because no history step exists yet.
     */
    public void setupViews() {
        this.scaleImage = (ScaleImage) findViewById(R.id.mScaleImage);
        this.topUtils = (ConstraintLayout) findViewById(R.id.mTopUtils);
        this.shareView = findViewById(R.id.mShare);
        this.backView = findViewById(R.id.mBack);
        this.beforeFrame = (FrameLayout) findViewById(R.id.mBefore);
        this.beforeFrame.setOnTouchListener(this);
        this.menuRecycler = (RecyclerView) findViewById(R.id.menuHome);
        this.undoButton = (ImageButton) findViewById(R.id.mUndoButton);
        this.redoButton = (ImageButton) findViewById(R.id.mRedoButton);
        this.scaleImage.setImageBitmap(this.currentBitmap);
        this.busy = false;
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory);
        // The snackbar is only built and kept in savedSnackbar here; its Share action shares
        // whatever sharePath holds when tapped.
        Snackbar savedSuccess = Snackbar.make(findViewById(R.id.page), "Saved Successfully in Folder: " + path, Snackbar.LENGTH_LONG);
        savedSuccess.setAction("Share", new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
        savedSuccess.setActionTextColor(Color.parseColor("#fa326b"));
        SlimBodyActivity.this.savedSnackbar = savedSuccess;
        savedSuccess.getView().setBackgroundColor(Color.parseColor("#262626"));
        this.menuRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.menuAdapter = new ToolMenuAdapter(this.toolItems, this);
        this.menuAdapter.setListener(this.toolMenuListener);
        this.menuRecycler.setAdapter(this.menuAdapter);
        this.shareView.setOnClickListener(this);
        this.backView.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.undoButton.setEnabled(false);
        this.redoButton.setOnClickListener(this);
        this.redoButton.setEnabled(false);
        TextView titleText = (TextView) findViewById(R.id.txt_slim_body_title);
        trackEvent("Page - Edit zone");
        // Shows the default colour controls, or the hair colour ones
        View skinColorTransparentView = findViewById(R.id.rlt_slim_skin_color_transparent);
        View colorTransparentView = findViewById(R.id.rlt_slim_color_transparent);
        View skinColorDrawView = findViewById(R.id.rlt_slim_skin_color_draw);
        View hairColorTransparentView = findViewById(R.id.rlt_slim_hair_color_transparent);

        RelativeLayout drawEraseBar = (RelativeLayout) findViewById(R.id.ll_editor_skin_draw_erase);
        RelativeLayout twoIconSeekBar = (RelativeLayout) findViewById(R.id.seekbarWithTwoIcon);


        // In hair colour mode the HairColorTool opens at once and the tool menu is hidden, so no
        // other tool can be chosen.
        if (hairColorMode) {
            this.currentTool = new HairColorTool(currentBitmap, this, scaleImage);
            findViewById(R.id.containerMenuHome).setVisibility(View.GONE);
            skinColorTransparentView.setVisibility(View.GONE);
            colorTransparentView.setVisibility(View.VISIBLE);
            skinColorDrawView.setVisibility(View.GONE);
            hairColorTransparentView.setVisibility(View.VISIBLE);
            drawEraseBar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_sub_menu));
            twoIconSeekBar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_title));
            titleText.setText("Hair Color");
        } else {
            skinColorTransparentView.setVisibility(View.VISIBLE);
            colorTransparentView.setVisibility(View.GONE);
            skinColorDrawView.setVisibility(View.VISIBLE);
            hairColorTransparentView.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor through which ImageDecoder reads the orientation code.
     */
    public static int getOrientation(SlimBodyActivity activity) {
        return activity.orientation;
    }

    /**
     * Draws the given bitmap over currentBitmap from the top-left corner, so a result of the same
     * size replaces it fully, then records the result as a new history step.
     */
    public void applyBitmap(Bitmap bitmap) {
        this.canvas = new Canvas(this.currentBitmap);
        this.canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        saveHistoryStep();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, int oldId, int newId) {
        if (bitmap == null) {
            shownId = oldId;
        } else if ((newId > oldId && currentId < newId) || (newId < oldId && newId < currentId)) {
            currentBitmap.recycle();
            // Tools draw on currentBitmap, so an immutable load is copied to a mutable ARGB_8888
            // bitmap and the loaded one is recycled.
            if (!bitmap.isMutable()) {
                currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
            } else {
                currentBitmap = bitmap;
            }
            scaleImage.setImageBitmap(currentBitmap);
            currentId = newId;
            shownId = newId;
            scaleImage.resetScale();
        }
    }

    public void trackEvent(String event) {}

    /**
     * Advances currentId by one and makes it the newest step. At currentId 2 with lastId 5, after
     * three undos, the new step is 3, main_3 to main_5 are deleted, and lastId and shownId become
     * 3.
     */
    public void saveHistoryStep() {
        trackEvent("Tool - V");
        int step = this.currentId + 1;
        this.currentId = step;

        if (step <= this.lastId) { // started again from middle, remove following files
            for (; step <= this.lastId; ++step) {
                String fileName = "main_" + step + ".png"; // Filename
                this.deleteFile(fileName);
            }
        }
        this.shownId = this.lastId = this.currentId;
        // The copy is what gets compressed on the worker thread, so later edits to currentBitmap
        // cannot change what is written; the copy is recycled once written.
        final Bitmap snapshot = this.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.currentTool.setActive(true);
        final String filePath = "main_" + this.currentId + ".png"; // Filename

        // Save to internal storage (thread)
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream out;
                try {
                    out = openFileOutput(filePath, Context.MODE_PRIVATE);
                    snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    snapshot.recycle();
                } catch (Exception e) {
                    Log.d("My", "Error (save Bitmap): " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        ChildFragment photoDialog = FragmentLookup.findChildFragment(this);
        if (photoDialog == null || !photoDialog.canHandleBack()) {
            if (!this.busy) {
                if (this.topUtils.getVisibility() == View.VISIBLE) {
                    confirmDiscard();
                } else {
                    ToolController controller = this.currentTool;
                    if (controller != null) {
                        controller.setActive(false);
                    }
                }
            }
        } else {
            photoDialog.handleBackPress();
        }
    }

    @Override
    public void onClick(View view) {
        if (this.busy) {
            return;
        }
        int id = view.getId();
        if (id == R.id.mBack) {
            if (!busy) {
                confirmDiscard();
            }
        } else if (id == R.id.mRedoButton) {
            // Redo moves shownId one step forward, up to lastId, and loads that step's file;
            // onBitmapLoaded later updates currentId. Redo is disabled once the newest step is
            // shown.
            int previousId = shownId;
            if (previousId < lastId) {
                this.shownId = previousId + 1;
                this.undoButton.setEnabled(true);
                if (shownId >= lastId) {
                    redoButton.setEnabled(false);
                }
                String path = "main_" + shownId + ".png";
                ImageFileManager.loadStep(previousId, shownId, path, this, this);
                trackEvent("Tool - Forward");
            }
        } else if (id == R.id.mShare) {
            // Share saves the image: a pending hair colour edit is committed first, the save task
            // starts, and a saved-photo counter in preferences named after the package goes up by
            // one.
            IdentifierPrefs.record(SlimBodyActivity.this);
            if (this.hairColorMode && (this.currentTool instanceof HairColorTool)) {
                ((HairColorTool) this.currentTool).commit();
            }
            trackEvent("Photo saved");
            String sharePrefName = getPackageName();
            SharedPreferences sharedPreferences = getSharedPreferences(sharePrefName, 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            startSaveTask();
            edit.putInt("numberOfSavedPhoto", sharedPreferences.getInt("numberOfSavedPhoto", 0) + 1);
            edit.apply();
        } else if (id == R.id.mUndoButton) {
            // Undo above step 1 loads the previous step's file. From step 1 there is no file to
            // load, because step 0 is the original, so currentBitmap is replaced directly with a
            // fresh copy of originalBitmap and undo is disabled. At shownId 0 nothing happens.
            int previousId = shownId;
            if (previousId > 1) {
                this.shownId = previousId - 1;
                String path = "main_" + shownId + ".png";
                ImageFileManager.loadStep(previousId, shownId, path, this, this);
                this.redoButton.setEnabled(true);
                trackEvent("Tool - Back");
            } else if (previousId == 1) {
                this.redoButton.setEnabled(true);
                this.undoButton.setEnabled(false);
                this.shownId = 0;
                this.currentId = 0;
                this.currentBitmap.recycle();
                this.currentBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.scaleImage.setImageBitmap(this.currentBitmap);
                trackEvent("Tool - Back");
                this.scaleImage.resetScale();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_slimbody);
        this.toolItems = new ArrayList<>();
        this.toolItems.add(new ToolItem(R.drawable.ic_refine, R.drawable.ic_refine_selected, getString(R.string.refine)));
        this.toolItems.add(new ToolItem(R.drawable.ic_enhance, R.drawable.ic_enhance_selected, getString(R.string.enhance)));
        this.toolItems.add(new ToolItem(R.drawable.ic_height, R.drawable.ic_height_selected, getString(R.string.height)));
        this.toolItems.add(new ToolItem(R.drawable.ic_waist, R.drawable.ic_waist_selected, getString(R.string.waist)));
        this.toolItems.add(new ToolItem(R.drawable.ic_hips, R.drawable.ic_hips_selected, getString(R.string.hips)));
        this.toolItems.add(new ToolItem(R.drawable.ic_skincolor, R.drawable.ic_skincolor_selected, getString(R.string.skin_color)));

        Intent intent = getIntent();
        hairColorMode = intent.getBooleanExtra("HairColor", false);
        this.appHelper = new AppHelper(this);
        if (AdEligibility.isEligible()) {
            AdDisplayHelper.showBanner(this, (FrameLayout) findViewById(R.id.fml_slimbody_sponsored), 1,
                    AdConfigProvider.getInstance().getConfig(this));
        }

        Thread thread;
        if (bundle == null) {
            // Clear all temporary files
            String[] tempFiles = getFilesDir().list();
            // Deleting every .jpg and .png here removes stale history files before the new history
            // starts at step 1.
            for (String tFile : tempFiles) {
                if (tFile.endsWith(".jpg") || tFile.endsWith(".png")) {
                    this.deleteFile(tFile);
                }
            }
            this.orientation = getIntent().getExtras().getInt("orientationImage");

            // Open current image
            this.imagePath = getIntent().getStringExtra("path");

            thread = new Thread(new ImageDecoder());
        } else {
            this.lastId = bundle.getInt("mIdLast");
            this.currentId = bundle.getInt("mIdCurrent");
            this.shownId = this.currentId;
            thread = new Thread(new ImageLoader());
        }
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up, unless the activity is recreated and restores its steps from these files
        if (!isChangingConfigurations()) {
            for (int i = 0; i <= this.lastId; i++) {
                String filename = "main_" + i + ".png"; // Filename
                this.deleteFile(filename);
            }
            this.deleteFile("original.png");
        }
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
        }
        if (this.currentBitmap != null) {
            this.currentBitmap.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCancelPendingInputEvents needs API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(R.id.page).onCancelPendingInputEvents();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mIdCurrent", this.currentId);
        bundle.putInt("mIdLast", this.lastId);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) { // If the user presses a finger to the screen
            this.shownBeforeCompare = this.scaleImage.getDrawable();
            this.scaleImage.setImageBitmap(this.originalBitmap);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.scaleImage.setImageDrawable(this.shownBeforeCompare);
        }

        return true;
    }

    /**
     * Asks before leaving; confirming runs the ad helper and finishes the activity from its
     * callback.
     */
    public final void confirmDiscard() {
        ConfirmDialog.show(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true,
                (dialog, which) -> AdDisplayHelper.runWithAd(this, () -> finish()));
    }

    /**
     * Clears the menu highlight and drops the tool reference; the tool itself is not deactivated
     * here.
     */
    public void closeTool() {
        this.menuAdapter.clearSelection();
        this.currentTool = null;
    }

    /**
     * Runs on the SaveTask background thread; sharePath takes whatever saveToGallery returns, and
     * onPostExecute checks it for emptiness.
     */
    public void saveSharedImage() {
        sharePath = ImageFileManager.saveToGallery(currentBitmap, getString(R.string.directory));
    }

    /**
     * Sends sharePath, parsed as a URI, as a JPEG stream through the system chooser.
     */
    public void shareImage() {
        trackEvent("Share buttons - tap");
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        //share uri
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sharePath));
        //open share dialog
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    public final void startSaveTask() {
        new SaveTask().execute();
    }

    /**
     * Contract for the open tool; the activity switches it on when a step is saved and off on back
     * or when another tool opens.
     */
    public interface ToolController {
        void setActive(boolean active);
    }

    /**
     * Restores after recreation. It deletes tool_1, tool_2 and so on until an index has neither a
     * .jpg nor a .png, so with tool_1 and tool_2 present it stops at tool_3. It then decodes
     * original.png and, on the main thread, the main_ file for currentId.
     */
    public class ImageLoader implements Runnable {

        @Override
        public void run() {
            int j = 0;

            while (true) {
                try {
                    j++;
                    if (!deleteFile("tool_" + j + ".jpg") && !deleteFile("tool_" + j + ".png")) {
                        // no more tool files to remove
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
            }

            try {
                // original.png is decoded here off the main thread; only the assignments, the step
                // decode and setupViews are posted to the handler.
                final Bitmap original = BitmapFactory.decodeStream(new FileInputStream(new File(SlimBodyActivity.this.getFilesDir(), "original.png")));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        originalBitmap = original;
                        try {
                            // Falls back to step 0 if the file for currentId is missing or cannot
                            // be decoded. The tools draw on the restored step, so it is mutable.
                            Options mutable = new Options();
                            mutable.inMutable = true;
                            currentBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(getFilesDir(), "main_" + SlimBodyActivity.this.currentId + ".png")), null, mutable);
                            if (currentBitmap == null) {
                                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                currentId = 0;
                                shownId = 0;
                            }
                        } catch (FileNotFoundException e) {
                            currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            currentId = 0;
                            shownId = 0;
                            e.printStackTrace();
                        }
                        // setupViews runs after currentBitmap is set, whichever branch was taken.
                        setupViews();
                    }
                });
            } catch (IOException e2) {
                // Without the original there is nothing to restore, as a failed decode above.
                handler.post(() -> finish());
            }
        }
    }

    public class ImageDecoder implements Runnable {

        @Override
        public void run() {
            Options options = new Options();
            options.inMutable = true;

            try {
                int rotate = 0;

                // Orientation 3 gives 180 degrees, 6 gives 90 and 8 gives 270; any other value
                // leaves the image unrotated.
                switch (SlimBodyActivity.getOrientation(SlimBodyActivity.this)) {
                    case 3:
                        rotate = 180;
                        break;
                    case 6:
                        rotate = 90;
                        break;
                    case 8:
                        rotate = 270;
                        break;
                    default:
                        break;
                }

                Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
                if (decoded == null) {
                    finish();
                    return;
                }

                int w = decoded.getWidth();
                int h = decoded.getHeight();
                // Example: 3000×2000 gives scale 0.5 and 1500×1000, while a 1200×800 photo is kept
                // as decoded.
                if (Math.max(w, h) > 1500.0f) {
                    float scale = 1500.0f / Math.max(w, h);
                    w = (int) (w * scale);
                    h = (int) (h * scale);
                    originalBitmap = Bitmap.createScaledBitmap(decoded, w, h, true);
                    decoded.recycle();
                } else {
                    originalBitmap = decoded;
                }
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotate);
                    // w and h hold the scaled size here, so the rotation covers the whole bitmap;
                    // for 90 or 270 degrees the result has width and height swapped.
                    Bitmap rotated = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, true);
                    originalBitmap.recycle();
                    originalBitmap = rotated;
                }
                if (originalBitmap == null) {
                    finish();
                    return;
                }
                if (!originalBitmap.isMutable()) {
                    Bitmap mutableImage = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    originalBitmap.recycle();
                    originalBitmap = mutableImage;
                }
                File origFile = new File(imagePath);
                // The source file is deleted only when it sits directly in the app's external
                // Pictures folder.
                boolean sourceIsOurs = origFile.getParentFile().equals(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                if (sourceIsOurs && origFile.delete()) {
                    trackEvent("Camera - Tap");
                }

                // currentBitmap starts as a separate copy so edits never touch originalBitmap,
                // which the compare view and undo to step 0 rely on.
                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OutputStream out;
                        try {
                            out = openFileOutput("original.png", MODE_PRIVATE);
                            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (Exception e) {
                            Log.d("My", "Error (save Original): " + e.getMessage());
                        }
                    }
                }).start();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupViews();
                    }
                });
            } catch (Throwable th) {
                finish();
            }
        }
    }

    public class SaveTask extends BackgroundTask<Object, Object, Object> {
        public SaveTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            saveSharedImage();
            return null;
        }

        @Override
        public void onPreExecute() {
            appHelper.showProgress();
        }

        @Override
        public void onPostExecute(Object result) {
            appHelper.hideProgress();
            AdDisplayHelper.runWithAd(SlimBodyActivity.this, () -> {
                if (TextUtils.isEmpty(sharePath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SlimBodyActivity activity = SlimBodyActivity.this;
                            Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Intent intent = new Intent(SlimBodyActivity.this, SaveAndShareActivity.class);
                    if (sharePath != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_CHOOSE", SlimBodyActivity.this.sharePath);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Maps menu positions to new tools: 0 refine, 1 enhance, 2 height, 3 waist, 4 hips and 5
     * HairColorTool, matching the order of toolItems. busy is set first and the old tool
     * deactivated; other positions create nothing. Each new tool receives the current bitmap and
     * the shared ScaleImage.
     */
    public class ToolSelectionHandler implements ToolMenuAdapter.ToolMenuListener {

        @Override
        public void onToolSelected(int position) {
            SlimBodyActivity.this.busy = true;

            trackEvent("Tool - open");
            if (SlimBodyActivity.this.currentTool != null) {
                SlimBodyActivity.this.currentTool.setActive(false);
            }
            switch (position) {
                case 0:
                    SlimBodyActivity.this.currentTool = new RefineTool(SlimBodyActivity.this.currentBitmap, SlimBodyActivity.this, SlimBodyActivity.this.scaleImage);
                    return;
                case 1:
                    SlimBodyActivity.this.currentTool = new EnhanceTool(SlimBodyActivity.this.currentBitmap, SlimBodyActivity.this, SlimBodyActivity.this.scaleImage);
                    return;
                case 2:
                    SlimBodyActivity.this.currentTool = new HeightTool(SlimBodyActivity.this.currentBitmap, SlimBodyActivity.this, SlimBodyActivity.this.scaleImage);
                    return;
                case 3:
                    SlimBodyActivity.this.currentTool = new WaistTool(SlimBodyActivity.this.currentBitmap, SlimBodyActivity.this, SlimBodyActivity.this.scaleImage);
                    return;
                case 4:
                    SlimBodyActivity.this.currentTool = new HipsTool(SlimBodyActivity.this.currentBitmap, SlimBodyActivity.this, SlimBodyActivity.this.scaleImage);
                    return;
                case 5:
                    SlimBodyActivity.this.currentTool = new HairColorTool(currentBitmap, SlimBodyActivity.this, scaleImage);
                    return;
                default:
                    return;
            }
        }
    }
}
