/*
 * Hosts a full-screen crop editor: the bitmap given through setBitmap is scaled to the display
 * minus two header-height bands, centered, and shown in a CropView, whose crop-complete event
 * reveals the eraser button and footer. The seek bar passes a copy count to the view. The eraser
 * button writes the cut-out to an internal file and starts CutActivity, and an OK result reads
 * that same file back into the view. Apply passes the exported bitmap to the CropCallback, and
 * cancel reports onDone(false). setBitmap must run before onCreateView, and onCreate must cache
 * the activity before onCreateView uses it.
 */
package app.crop.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.ImageScaler;

import art.luxury.activity.CutActivity;

import luxury.art.sticker.maker.whatsApp.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CropFragment extends Fragment implements View.OnClickListener, CropView.CropListener {
    public FragmentActivity activity;
    public Bitmap bitmap;
    public CropCallback callback;
    public CropView cropView;
    public ImageButton applyButton;
    public View rootView;
    public AppCompatSeekBar seekBar;
    public TextView countLabel;
    public LinearLayout container;
    public LinearLayout footer, supportFooter;

    public LinearLayout.LayoutParams layoutParams;

    /**
     * Crop fragment creation method.
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes so the bitmap field survives, but
        // onCreateView still runs again and rescales it.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);
        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
        this.container = rootView.findViewById(R.id.linear);
        FrameLayout header = rootView.findViewById(R.id.apply_header);
        footer = rootView.findViewById(R.id.footer);
        supportFooter = rootView.findViewById(R.id.supportFooter);
        seekBar = rootView.findViewById(R.id.seekBar);
        countLabel = rootView.findViewById(R.id.tvCount);
        seekBar.setOnSeekBarChangeListener(seekListener);
        applyButton.setOnClickListener(this);
        Toast.makeText(activity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
        Display defualtDisplay = activity.getWindowManager().getDefaultDisplay();
        int width = defualtDisplay.getWidth();
        // Leaves room for one header band above and one below the image, e.g. a 1920 px display
        // with a 150 px header_height gives 1620.
        int height = defualtDisplay.getHeight() - ((int) getResources().getDimension(R.dimen.header_height)) * 2;

        // Rescale bitmap
        bitmap = ImageScaler.scale(this.bitmap, width, height);

        // Center bitmap
        int paddingVertical = (height - bitmap.getHeight()) / 2;
        // Centers the scaled image in the free area; a 1080x810 result in a 1080x1620 area gives
        // 405 vertical and 0 horizontal padding.
        int paddingHorizontal = (width - bitmap.getWidth()) / 2;
        cropView = new CropView(getContext(), bitmap, this);
        layoutParams = new LinearLayout.LayoutParams(-1, -1);
        // One header height is added to each vertical margin because it was subtracted twice from
        // the height, so the view's box is about the size of the image, which CropView draws at
        // its own origin.
        int hPadding = paddingVertical + ((int) getResources().getDimension(R.dimen.header_height));
        layoutParams.setMargins(paddingHorizontal, hPadding, paddingHorizontal, hPadding);
        this.container.addView(cropView, layoutParams);
        // The crop view was added after the header, so the header must be raised again to stay
        // visible on top of it.
        header.bringToFront();
        // The footer stays hidden until onCropApplied runs after the outline closes.
        footer.setVisibility(View.INVISIBLE);
        // Starts the count at 5, the same default that CropView uses for imagesCount.
        seekBar.setProgress(5);
        countLabel.setText("5");
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // cache the activity
        activity = getActivity();
    }

    /**
     * Called once the crop outline has been closed.
     */
    @Override
    public void onCropApplied() {
        // CropView calls this from applyCrop, so the eraser button and footer appear only after an
        // outline has been closed.
        this.rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        this.footer.setVisibility(View.VISIBLE);
    }

    /**
     * Setter for the source bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Setter for callback
     */
    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * Nullify references.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // onClick and onActivityResult check cropView for null, so they do nothing once this has
        // run.
        this.callback = null;
        this.cropView = null;
        this.rootView = null;
    }

    /**
     * Actions listener for the eraser, reset, apply and cancel buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReset:
                if (this.cropView != null) {
                    this.cropView.reset();
                    // Hides the footer again, undoing what onCropApplied showed.
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnEraser:
                if (this.cropView != null) {
                    Bitmap croppedAreaBitmap = this.cropView.getCroppedBitmap();
                    ArrayList<Point> listPoint = (ArrayList<Point>) this.cropView.getPointsList();
                    try {
                        // Mode 0 opens the internal file privately and overwrites any earlier
                        // content, so each eraser visit starts from the current cut-out.
                        FileOutputStream fileOutputStream = this.activity.openFileOutput("tmp191119", 0);
                        croppedAreaBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        // The cut-out screen would read a missing or stale file.
                        break;
                    }
                    Intent intent = new Intent(this.activity, CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", listPoint);
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", cropView.getListPoint());
                    // The bounds give the cut-out's top-left offset in view coordinates, which
                    // stays valid because cropRect is set once the outline has closed.
                    intent.putExtra("boundLeft", this.cropView.getBoundLeft());
                    intent.putExtra("boundTop", this.cropView.getBoundTop());
                    // onActivityResult checks for this same request code before reading the file
                    // back.
                    startActivityForResult(intent, 2312);
                    break;
                }
                break;
            case R.id.button_apply_action:
                if (this.cropView == null) {
                    return;
                }
                // exportBitmap renders the image plus the trail of copies without the dashed
                // outline.
                if (this.cropView.isCropReady()) {
                    Bitmap croppedBitmap = this.cropView.exportBitmap();
                    if (callback != null) {
                        callback.onBitmapReady(croppedBitmap);
                        return;
                    }
                    return;
                } else if (this.callback == null) {
                    return;
                }
            case R.id.button_cancel_action:
                if (this.callback != null) {
                    this.callback.onDone(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null && this.cropView != null) {
            // Reads back the same internal file the eraser branch wrote, and whatever it now holds
            // replaces the cut-out that the view draws.
            try (InputStream in = this.activity.openFileInput("tmp191119")) {
                Bitmap frameBitmap = BitmapFactory.decodeStream(in);
                this.cropView.setCroppedBitmap(frameBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "Finish" event from crop.
     */
    public void notifyFinished() {
        // Reports onDone(true), unlike the cancel button, which reports false.
        if (this.callback != null) {
            this.callback.onDone(true);
        }
    }

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Progress 0 or 1 both become 1, so CropView never gets an imagesCount of 0, which
            // onDraw divides by.
            if (i <= 1) {
                countLabel.setText(String.valueOf(1));
                cropView.setImageCount(1);
            } else {
                countLabel.setText(String.valueOf(i));
                cropView.setImageCount(i);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

}
