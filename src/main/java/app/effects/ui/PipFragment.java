/*
 * Builds a picture-in-picture editor screen. A PipView composites a foreground and a background
 * image into a frame taken from the pip/container and pip/mark asset folders, with a window
 * rectangle found from the white pixels of the matching mark. Three tabs switch sliding bottom
 * panels for the frame list, the foreground tools and the background tools. The image picker, the
 * frame list and an activity result all lead to createPip, which rebuilds the PipView from the
 * current sources and the selected frame. Window coordinates are scanned once per frame on a
 * background thread and cached as JSON in shared preferences, while filters run in an AsyncTask on
 * a copy of the unfiltered layer chosen by the selected tab.
 */
package app.effects.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;


import app.adapter.BrushAdapter;
import app.adapter.FilterAdapter;
import app.download.ThumbnailCache;
import app.crop.ui.CropCallback;
import app.sticker.model.BrushItem;
import app.listener.ItemCallback;
import app.model.ImageItem;
import app.util.AppHelper;
import app.effects.util.BitmapMatrixUtils;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.effects.view.pip.PipView;
import lib.core.kit.module.media.image.picker.ImagePicker;
import luxury.art.sticker.maker.whatsApp.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PipFragment extends Fragment {

    public TabLayout tabLayout;

    /**
     * Asset file names from pip/container, filled by loadContainerItems. loadAssets decodes the
     * same listing, so index i matches in both places.
     */
    public String[] containerFiles;
    public PipView pipView;
    public RecyclerView moduleRecycler, foregroundRecycler, backgroundRecycler;
    public BrushAdapter moduleAdapter;
    public ImagePicker imagePicker;
    public CropCallback listener;
    public RelativeLayout contentLayout;

    public SeekBar blurSeekBar;
    /**
     * Decoded frame and mark bitmaps, kept in asset listing order. createPip takes both at the
     * adapter's selected position, so the two folders pair up by index.
     */
    public List<Bitmap> containerBitmaps = new ArrayList<>(), markBitmaps = new ArrayList<>();
    public ConstraintLayout moduleBottomLayout, foregroundBottomLayout, backgroundBottomLayout, blurLayout;
    /**
     * Hides the blur panel when the PipView is touched. It is built in setupListeners and attached
     * to each PipView in createPip, so setupListeners must run before the first createPip.
     */
    public PipView.TouchListener touchListener;

    /**
     * Full images the PipView is built from. The picker replaces one or both of them, and each
     * rebuild goes through createPip.
     */
    public Bitmap foregroundSource, backgroundSource;

    public LinearLayout backgroundButton, foregroundButton, blurButton;
    public ImageButton moduleButton, cameraButton, saveButton, backButton;
    public AppHelper progressHelper;
    /**
     * Unfiltered bitmaps read from the PipView after each rebuild and after a module pick.
     * ApplyEffectTask copies these, so a second filter replaces the first instead of stacking on
     * it.
     */
    public Bitmap foregroundBitmap;
    public Bitmap backgroundBitmap;
    /**
     * Area given to the PipView: screen height less 136dp, and the full screen width. contentWidth
     * is also the distance the bottom panels slide.
     */
    public int contentHeight, contentWidth;

    /**
     * Which picker button was pressed: 0 for module, 1 for foreground, 2 for background.
     * onImagePicked reads it because handleResult is always passed 0, so the result itself does
     * not say which layer to replace.
     */
    public int pendingTab = 0;
    public boolean blurVisible = false;
    /**
     * currentTab and previousTab set the slide direction; previousTab is updated at the end of
     * each tab selection.
     */
    public int currentTab = 0;
    public int previousTab = 0;
    /**
     * Milliseconds for each panel slide, used as ViewPropertyAnimator durations.
     */
    public long animDuration = 200;

    public PipFragment() {
    }

    /**
     * Reports onDone(false) to the CropCallback without producing a bitmap.
     */
    public void onBackClicked() {
        listener.onDone(false);
    }

    /**
     * Sets up the controls and handles their events
     */
    public final void setupListeners() {
        backButton.setOnClickListener(v -> onBackClicked());
        // Save passes the PipView's current composite to the callback. pipView is read at click
        // time, so the latest rebuild is what gets saved.
        saveButton.setOnClickListener(v -> listener.onBitmapReady(pipView.getBitmap()));
        moduleButton.setOnClickListener(view -> {
            pendingTab = 0;
            // The request code equals pendingTab, but onActivityResult sends every code other than
            // 999 to the picker, so pendingTab alone decides what the image replaces.
            this.openImagePicker(0);
        });
        foregroundButton.setOnClickListener(view -> {
            pendingTab = 1;
            this.openImagePicker(1);
        });
        backgroundButton.setOnClickListener(view -> {
            pendingTab = 2;
            this.openImagePicker(2);
        });
        blurButton.setOnClickListener(view -> this.toggleBlurPanel());
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each progress step goes straight to the PipView. The starting 50 set in
                // onCreateView happens before this listener exists, so it is not forwarded.
                pipView.setBlur(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The picker is created here and fed by onActivityResult. Its loading callbacks show and
        // hide the shared progress indicator.
        imagePicker = new ImagePicker(getContext());
        imagePicker.setListener(new ImagePicker.Listener() {
            @Override
            public void onImagePicked() { // Picked image is ready at the picker's file path
                // Case 0 replaces both sources and updates the existing PipView in place. Cases 1
                // and 2 replace one source, keep the other, and rebuild the view from scratch.
                switch (pendingTab) {
                    case 0:
                        Bitmap moduleBitmap = BitmapFactory.decodeFile(imagePicker.imagePath);
                        setSourceBitmap(moduleBitmap);
                        pipView.setSourceBitmap(moduleBitmap);
                        // The filters start from the new image, as createPip sets them for a rebuild.
                        backgroundBitmap = pipView.getBackgroundBitmap();
                        foregroundBitmap = pipView.getForegroundBitmap();
                        break;
                    case 1:
                        foregroundSource = BitmapFactory.decodeFile(imagePicker.imagePath);
                        // Removing the old view before createPip keeps a single PipView in
                        // contentLayout, because createPip only adds.
                        contentLayout.removeView(pipView);
                        pipView = null;
                        createPip();
                        break;
                    case 2:
                        backgroundSource = BitmapFactory.decodeFile(imagePicker.imagePath);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        createPip();
                        break;
                }
            }

            @Override
            public void onLoadingEnd() {
                progressHelper.hideProgress();
            }

            @Override
            public void onLoadingStart() {
                progressHelper.showProgress();
            }
        });
        touchListener = () -> {
            blurLayout.setVisibility(View.GONE);
            blurVisible = false;
        };
    }

    /**
     * Sets up the default PipView
     */
    public final void showDefaultPip() {
        // Selects the first frame so that createPip, which reads the adapter's selected position,
        // builds with containerBitmaps[0] and markBitmaps[0].
        moduleAdapter.setSelectedPosition(0);
        createPip();
    }

    /**
     * Sets up the tab layout
     */
    public final void setupTabs() {
        BitmapUtils2.styleTabs(tabLayout, getActivity());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                currentTab = position;
                // Tab 0 always slides in from the left because no tab index is below it; tabs 1
                // and 2 come in from the right when moving to a higher index. Example: going from
                // 0 to 2 slides the module panel out left and the background panel in from the
                // right. Going from 2 to 1 slides the background panel out right and the
                // foreground panel in from the left.
                switch (position){
                    case 0:
                        moduleBottomLayout.setVisibility(View.VISIBLE);
                        animateBottomPanel(previousTab);
                        slideInFromLeft(moduleBottomLayout);

                        // Switching to the frame or foreground panel closes the blur panel and
                        // keeps blurVisible in step.
                        blurLayout.setVisibility(View.GONE);
                        blurVisible = false;
                        break;
                    case 1:
                        foregroundBottomLayout.setVisibility(View.VISIBLE);
                        animateBottomPanel(previousTab);
                        if(previousTab < currentTab) {
                            slideInFromRight(foregroundBottomLayout);
                        } else slideInFromLeft(foregroundBottomLayout);

                        blurLayout.setVisibility(View.GONE);
                        blurVisible = false;
                        break;
                    case 2:
                        backgroundBottomLayout.setVisibility(View.VISIBLE);
                        animateBottomPanel(previousTab);
                        if(previousTab < currentTab) {
                            slideInFromRight(backgroundBottomLayout);
                        } else slideInFromLeft(backgroundBottomLayout);
                        break;
                }
                previousTab = currentTab;
            }
        });
    }

    /**
     * blurVisible mirrors blurLayout's visibility. The other places that hide the panel also reset
     * the flag, so the toggle stays in sync.
     */
    public final void toggleBlurPanel() {
        if(blurVisible) {
            blurLayout.setVisibility(View.GONE);
            blurVisible = false;
        } else {
            blurLayout.setVisibility(View.VISIBLE);
            blurVisible = true;
        }
    }

    /**
     * Converts density-independent pixels using the display density; for example, 136dp at density
     * 3.0 gives 408px.
     */
    public final float dpToPx(float dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pip_fragment, container, false);
        // Order matters: loadAssets fills the bitmap lists, and the sizes below and
        // setupListeners' touchListener must all exist before setupModules builds the first
        // PipView through showDefaultPip.
        loadAssets();
        progressHelper = new AppHelper(getActivity());
        moduleRecycler = view.findViewById(R.id.rcyPip_module);
        foregroundRecycler = view.findViewById(R.id.rcyPip_foreground);
        backgroundRecycler = view.findViewById(R.id.rcyPip_background);
        contentLayout = (RelativeLayout) view.findViewById(R.id.layoutContent);
        saveButton = (ImageButton) view.findViewById(R.id.btnSave_pip);
        backButton = (ImageButton) view.findViewById(R.id.btnBack_pip);
        cameraButton = (ImageButton) view.findViewById(R.id.camera_foreground);
        blurButton = (LinearLayout) view.findViewById(R.id.blur_foreground);
        moduleButton = (ImageButton) view.findViewById(R.id.imvChose_module);
        foregroundButton = (LinearLayout) view.findViewById(R.id.imvChose_foreground);
        backgroundButton = (LinearLayout) view.findViewById(R.id.imvChose_background);
        moduleBottomLayout = (ConstraintLayout) view.findViewById(R.id.bottom_module);
        foregroundBottomLayout = (ConstraintLayout) view.findViewById(R.id.bottom_foreground);
        backgroundBottomLayout = (ConstraintLayout) view.findViewById(R.id.bottom_background);
        blurLayout = (ConstraintLayout) view.findViewById(R.id.layoutBlur);

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_pip);
        blurSeekBar = (SeekBar) view.findViewById(R.id.seekbarBlur_pip);
        // Set before setupListeners attaches the seek bar listener, so this starting value is not
        // passed to any PipView.
        blurSeekBar.setProgress(50);

        setupTabs();

        // Example: a screen 1920px tall at density 3.0 leaves 1920 − 408 = 1512px.
        contentHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels - dpToPx(136));
        contentWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels);

        setupListeners();
        setupModules();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act; a cancelled pick changes nothing.
        if(resultCode==Activity.RESULT_OK){
            // For code 999, the "position" extra (default 0) selects the frame, and one bitmap
            // read from a private app file becomes both sources before a rebuild. If the file is
            // missing, the stack trace is printed but the selection has already moved.
            if(requestCode==999){
                try {
                    moduleAdapter.setSelectedPosition(data.getIntExtra("position", 0));
                    Bitmap source = BitmapFactory.decodeStream(getActivity().openFileInput("tmp191119"));
                    // Two separate copies, so the foreground and the background can later differ.
                    backgroundSource = Bitmap.createBitmap(source);
                    foregroundSource = Bitmap.createBitmap(source);
                    contentLayout.removeView(pipView);
                    createPip();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                // Any other code, including 0–2 from openImagePicker, goes to the picker, which
                // ends in onImagePicked or in its loading callbacks.
                imagePicker.handleResult(data, 0);
            }
        }
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Makes copies instead of sharing one bitmap. Callers still decide when to rebuild the
        // PipView.
        backgroundSource = Bitmap.createBitmap(sourceBitmap);
        foregroundSource = Bitmap.createBitmap(sourceBitmap);
    }

    /**
     * Must be set before save or back is tapped, because both call listener directly.
     */
    public void setListener(CropCallback callback) {
        listener = callback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the current PipView's resources when the view hierarchy goes away.
        pipView.release();
    }

    /**
     * Builds one BrushItem per file in pip/container, each with id -1, type 3 and a path prefixed
     * by the folder. A failing item is skipped, and a listing failure returns an empty list.
     * Positions here line up with containerBitmaps because both use the same listing.
     */
    public final List<BrushItem> loadContainerItems(Context context) {
        List<BrushItem> BrushItems = new ArrayList<>();
        try {
            containerFiles = context.getAssets().list("pip/container");
            if (containerFiles != null && containerFiles.length > 0) {
                for (int i = 0; i < containerFiles.length; i++) {
                    try {
                        BrushItem BrushItem = new BrushItem(-1, "pip/container/" + containerFiles[i]);
                        BrushItem.setType(3);
                        BrushItems.add(BrushItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return BrushItems;
    }

    /**
     * Decodes every frame asset and then every mark asset, appending them in listing order. Any
     * exception ends loading silently and keeps whatever was decoded so far.
     */
    public final void loadAssets() {
        try {
            String[] files = getActivity().getAssets().list("pip/container");
            for (int i = 0; i < files.length; i++) {
                Bitmap bitmap = BitmapUtils.decodeAsset(getContext(), "pip/container/" + files[i], -1);
                containerBitmaps.add(bitmap);
            }
            files = getActivity().getAssets().list("pip/mark");
            for (int i = 0; i < files.length; i++) {
                Bitmap bitmap = BitmapUtils.decodeAsset(getContext(), "pip/mark/" + files[i], -1);
                markBitmaps.add(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives the PipView its window rectangle for the frame at index. A cached JSON entry
     * "coor"+index in the "coordinate" preferences is applied at once; a missing one starts the
     * pixel scan off the UI thread.
     */
    public void loadCoordinates(final int index) {
        /**
         * Runs on a background thread: stores the coordinates of the spot
         * where the photo is fitted in,
         * in the shared preferences, the first time only
         * */
        @SuppressLint("StaticFieldLeak") AsyncTask task = new AsyncTask<Integer, Void, float[]>() {
            @Override
            public void onPostExecute(float[] coordinates) {
                super.onPostExecute(coordinates);
                // Runs on the UI thread after the scan and targets whichever pipView is current at
                // that moment.
                pipView.setWindowRect(coordinates);
                progressHelper.hideProgress();
            }

            @Override
            public float[] doInBackground(Integer... indexes) {
                // Scans and commits first, then reads the same key back, so the value applied is
                // exactly the one stored.
                saveCoordinates(indexes[0]);
                Gson gson = new Gson();
                SharedPreferences prefs = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);

                String saved = prefs.getString("coor" + index, "");

                float[] coordinates = gson.fromJson(saved, float[].class);
                return coordinates;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressHelper.showProgress();
            }

        };
        Gson gson = new Gson();
        SharedPreferences prefs = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);

        String saved = prefs.getString("coor" + index, "");
        // getString returns "" only when nothing is cached for this index, so each frame is
        // scanned once until the preferences are cleared.
        if (saved.equals("")) {
            task.execute(new Integer[]{index});
        } else {
            float[] coordinates = gson.fromJson(saved, float[].class);
            pipView.setWindowRect(coordinates);
        }
    }

    /**
     * Opens a system chooser for any image type. The result comes back through onActivityResult
     * with request code i.
     */
    public final void openImagePicker(int i) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, i);
    }

    /**
     * Slides out the panel of the tab being left, away from the direction of travel: a panel below
     * the current tab exits left, otherwise it exits right.
     */
    public final void animateBottomPanel(int tabIndex) {
        if(tabIndex < currentTab) {
            switch(tabIndex) {
                case 0:
                    slideOutLeft(moduleBottomLayout);
                    break;
                case 1:
                    slideOutLeft(foregroundBottomLayout);
                    break;
                case 2:
                    slideOutLeft(backgroundBottomLayout);
                    break;
            }
        } else {
            switch(tabIndex) {
                case 0:
                    slideOutRight(moduleBottomLayout);
                    break;
                case 1:
                    slideOutRight(foregroundBottomLayout);
                    break;
                case 2:
                    slideOutRight(backgroundBottomLayout);
                    break;
            }
        }
    }

    /**
     * Finds the bounding box [left, top, right, bottom] of pure white pixels in the mark at index,
     * ignoring alpha and walking column by column. It then commits the box as JSON under
     * "coor"+index.
     */
    public final void saveCoordinates(int index) {

        // The first white pixel found overwrites all four bounds. If the mark has no white pixel,
        // these starting values are what gets stored.
        float left = 0, top = 100, right = 0, bottom = 11;
        boolean scan = true;
        float[] window = new float[4];
        Bitmap bitmap = markBitmaps.get(index);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
                if (red == 255 && green == 255 && blue == 255) {
                    // Example: a first white pixel at (10, 20) sets every bound from it. A later
                    // one at (30, 5) raises right to 30 and lowers top to 5, giving [10, 5, 30,
                    // 20].
                    if (scan) {
                        left = x;
                        right = x;
                        top = y;
                        bottom = y;
                        scan = false;
                    }
                    if (x < left) left = x;
                    else if (x > right) right = x;
                    if (y < top) top = y;
                    else if (y > bottom) bottom = y;
                }
            }
        }
        window[0] = left;
        window[1] = top;
        window[2] = right;
        window[3] = bottom;
        SharedPreferences prefs = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonCoordinate = gson.toJson(window);
        editor.putString("coor" + index, jsonCoordinate);
        // commit writes synchronously, so the read in doInBackground right after it sees the
        // value.
        editor.commit();
    }

    /**
     * Each slide first asks for a zero-length move to its start offset, then a move to the end
     * offset lasting animDuration. Slides out start at 0 and end one contentWidth away.
     */
    public final void slideOutRight(final View view) {
        view.animate().translationX(0)
                .setDuration(0)
                .start();
        view.animate().translationX(contentWidth)
                .setDuration(animDuration)
                .start();
    }

    public final void slideOutLeft(final View view) {
        view.animate().translationX(0)
                .setDuration(0)
                .start();
        view.animate().translationX(-contentWidth)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Slides in start one contentWidth off to the given side and end at 0.
     */
    public final void slideInFromLeft(View view) {
        view.animate().translationX(-contentWidth)
                .setDuration(0)
                .start();
        view.animate().translationX(0)
                .setDuration(animDuration)
                .start();
    }

    public final void slideInFromRight(View view) {
        view.animate().translationX(contentWidth)
                .setDuration(0)
                .start();
        view.animate().translationX(0)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Builds a PipView from the current sources and from the frame and mark at the selected
     * position, adds it, and fits the frame into contentWidth × contentHeight. Callers that
     * replace a view remove the old one first, because this method only adds.
     */
    public final void createPip() {
        int index = moduleAdapter.getSelectedPosition();
        pipView = new PipView(getContext(), foregroundSource, backgroundSource, containerBitmaps.get(index), markBitmaps.get(index));
        contentLayout.addView(pipView);
        pipView.setMatrix(BitmapMatrixUtils.getFitMatrix(containerBitmaps.get(index), contentWidth, contentHeight));
        pipView.setOnTouchListener(touchListener);
        // May finish later in a background task, so the window rectangle can arrive after this
        // method returns.
        loadCoordinates(index);
        // Taken after construction so that filters start from the PipView's unfiltered images.
        backgroundBitmap = pipView.getBackgroundBitmap();
        foregroundBitmap = pipView.getForegroundBitmap();
    }

    public final void setupModules() {
        // The frame list is built from the container assets; tapping an item selects it and
        // rebuilds the PipView.
        moduleAdapter = new BrushAdapter(loadContainerItems(getContext()), getContext(), R.layout.item_pip);
        moduleAdapter.setEditMode(false);
        moduleAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrushItem item, int position) {
                moduleAdapter.setSelectedPosition(position);
                contentLayout.removeView(pipView);
                createPip();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        moduleRecycler.setLayoutManager(layoutManager);
        moduleRecycler.setAdapter(moduleAdapter);

        // Builds the first PipView here, before the filter thumbnails below read its bitmaps.
        showDefaultPip();

        Context context = getContext();

        List<Filter> filterData = FilterPack.getFilterPack(context);
        Filter item = new Filter();
        item.setName("None");
        // A "None" entry with brightness 0 heads the list, so position 0 gives back the unfiltered
        // image.
        item.addSubFilter(new BrightnessSubFilter(0));
        filterData.add(0, item);

        // Clears previously queued thumbnails so the list holds only this set of filters.
        ThumbnailCache.resetThumbnails();
        if (filterData != null && filterData.size() > 0) {
            List<Filter> colorItems = new ArrayList<>(filterData);
            for (Filter colorItem : colorItems) {
                ImageItem imageItem = new ImageItem();
                // The condition is true for every tab except 2, so thumbnails preview the
                // foreground unless the background tab is selected. All filters share the one
                // source bitmap.
                imageItem.bitmap = (tabLayout.getSelectedTabPosition() == 1 || tabLayout.getSelectedTabPosition() != 2) ? pipView.getForegroundBitmap() : pipView.getBackgroundBitmap();
                imageItem.filter = colorItem;
                ThumbnailCache.addThumbnail(imageItem);
            }

            List<ImageItem> items = ThumbnailCache.loadThumbnails(context);
            LinearLayoutManager foregroundLayoutManager = new LinearLayoutManager(getContext());
            foregroundLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            foregroundRecycler.setLayoutManager(foregroundLayoutManager);
            ItemCallback itemCallback = new ItemCallback() {
                @Override
                public void onItemResult(ImageItem imageItem, Filter filter, int pos) {
                    // The layer the filter applies to is decided by the tab selected when the task
                    // runs, not by which list was tapped.
                    new ApplyEffectTask().execute(filter);
                }
            };
            FilterAdapter mAdapter = new FilterAdapter(items, context, itemCallback);

            foregroundRecycler.setAdapter(mAdapter);
            foregroundRecycler.setItemAnimator(new DefaultItemAnimator());
            mAdapter.notifyDataSetChanged();

            LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(getContext());
            backgroundLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            backgroundRecycler.setLayoutManager(backgroundLayoutManager);
            // One adapter serves both lists; ApplyEffectTask routes each result by tab.
            backgroundRecycler.setAdapter(mAdapter);
            backgroundRecycler.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * Applies one filter off the UI thread to a mutable ARGB_8888 copy of the unfiltered
     * foreground (tab 1) or background (tab 2). It then hands the result to the PipView, with
     * progress shown throughout.
     */
    public class ApplyEffectTask extends AsyncTask<Filter, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Filter... colorItems) {
            Bitmap mutableBitmap = null;
            if (tabLayout.getSelectedTabPosition() == 1) {mutableBitmap = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);}
            else if (tabLayout.getSelectedTabPosition() == 2){
                mutableBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return colorItems[0].processFilter(mutableBitmap);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (tabLayout.getSelectedTabPosition() == 1) {
                // foregroundBitmap itself is not replaced, so the next filter again starts from
                // the unfiltered image.
                pipView.setForeground(bitmap);
            } else if (tabLayout.getSelectedTabPosition() == 2){
                pipView.setBackground(bitmap);
            }

            progressHelper.hideProgress();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressHelper.showProgress();
        }
    }
}
