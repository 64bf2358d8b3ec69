/*
 * Hosts the border-editing screen. It takes a source bitmap and wraps it in a BorderView that
 * draws a colored outline around it. The user sets the outline width with a seek bar and picks its
 * color from a palette strip or a color wheel dialog. setSourceBitmap must run before the view is
 * created, because setupListeners builds the BorderView from sourceBitmap during onCreateView, and
 * the BorderView is attached to imageContainer only after the first global layout pass. Next
 * renders the outlined bitmap and hands it to BorderCallback.onBitmapReady, while Cancel reports
 * onFinished(false).
 */
package app.sticker.border;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;

import app.adapter.ColorAdapter;

import app.model.ColorItem;

import app.util.BitmapUtils;

import androidx.fragment.app.FragmentActivity;

import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

public class BorderFragment extends Fragment {

    /**
     * Seek bar units, not pixels: 35 becomes a 14 px stroke after division by 2.5.
     */
    public int defaultStrokeWidth = 35;

    public BorderView borderView;
    public BorderCallback resultListener;
    public Bitmap sourceBitmap;
    public FragmentActivity hostActivity;
    public long lastTouchTime;

    // UI elements
    public SeekBar seekHardness, seekHardness1, seekHardness2;
    public TextView textHardness, textHardness1, textHardness2;
    public RelativeLayout bottomPanel, imageContainer;
    public RecyclerView colorRecycler;
    public ImageButton colorPickerButton;

    /**
     * Filled in setupListeners with the full display width and height in pixels.
     */
    public int halfScreenWidth;
    public int halfScreenHeight;

    /**
     * Drives only seekHardness. Programmatic setProgress calls arrive with fromUser false and are
     * ignored here, because the layout callback sets the stroke itself.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps progress to stroke radius with the same 2.5 ratio used for the default,
                // e.g. progress 50 gives 20 px.
                float strokeValue = progress / 2.5f;
                borderView.setStrokeWidth(strokeValue);
                textHardness.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            lastTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.getProgress();
        }
    };

    public static BorderFragment newInstance() {
        return new BorderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_border_bitmap, container, false);
        hostActivity = getActivity();
        bindViews(rootView);
        setupListeners();
        return rootView;
    }

    /**
     * Must be called before onCreateView, and a null bitmap throws here. BitmapUtils works on a
     * new mutable copy rather than on the caller's bitmap.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        sourceBitmap = BitmapUtils.prepareSource(bitmap, 130, 512, 512);
    }

    public void setResultListener(BorderCallback callback) {
        resultListener = callback;
    }

    /**
     * Gives the same outcome as the Cancel button, for callers outside the fragment's own views;
     * without a listener it does nothing.
     */
    public void notifyCancel() {
        if (resultListener != null) {
            resultListener.onFinished(false);
        }
    }

    public final void bindViews(View root) {
        seekHardness = root.findViewById(R.id.seekBarHardness);
        seekHardness1 = root.findViewById(R.id.seekBarHardness1);
        seekHardness2 = root.findViewById(R.id.seekBarHardness2);
        bottomPanel = root.findViewById(R.id.llBottom);
        imageContainer = root.findViewById(R.id.rootImage);
        textHardness = root.findViewById(R.id.textHardness);
        textHardness1 = root.findViewById(R.id.textHardness1);
        textHardness2 = root.findViewById(R.id.textHardness2);
        colorPickerButton = root.findViewById(R.id.btnPickerColor);
        colorRecycler = root.findViewById(R.id.reColor);

        root.findViewById(R.id.btnNext).setOnClickListener(v -> {
            if (resultListener != null) {
                // Renders the border at the source bitmap's size rather than taking what is on
                // screen, so the result does not depend on the view's fit scaling.
                Bitmap resultBitmap = BitmapUtils.prepareResult(borderView.getFinalBitmap());
                resultListener.onBitmapReady(resultBitmap);
            }
        });

        root.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (resultListener != null) {
                resultListener.onFinished(false);
            }
        });
    }

    /**
     * Runs from onCreateView after bindViews, because every view it touches must already be bound.
     */
    public void setupListeners() {
        seekHardness.setOnSeekBarChangeListener(seekBarListener);
        seekHardness1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        seekHardness2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // sourceBitmap must already be set, since BorderView reads its size on every draw.
        borderView = new BorderView(getActivity(), sourceBitmap);
        halfScreenWidth = getResources().getDisplayMetrics().widthPixels;
        halfScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // Deferred to the first layout pass. The listener removes itself first so the view is
        // added and the default applied only once; adding the same child twice would throw.
        bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bottomPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bottomPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                float headerHeight = getResources().getDimension(R.dimen.header_height);
                // Leaves room for the header so the fit matrix centers the image in the remaining
                // area.
                borderView.setHeightScreen((int) (halfScreenHeight - headerHeight));
                borderView.setWidthScreen(halfScreenWidth);
                imageContainer.addView(borderView);

                // Sets stroke, seek bar and label together so the UI starts in sync; this
                // setProgress does not reach seekBarListener's fromUser branch.
                borderView.setStrokeWidth(defaultStrokeWidth / 2.5f);
                seekHardness.setProgress(defaultStrokeWidth);
                textHardness.setText(String.valueOf(defaultStrokeWidth));
            }
        });

        colorPickerButton.setOnClickListener(v -> showColorPicker());
        populateColors();
    }

    public final void showColorPicker() {
        ColorPickerDialogBuilder picker = ColorPickerDialogBuilder.with(getContext());
        picker.setTitle("Color Picker");
        // -1 is opaque white as an ARGB int, the same as BorderView's starting fill.
        picker.initialColor(-1);
        picker.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        picker.density(12);
        picker.setOnColorSelectedListener(selectedColor -> {});
        // Only the OK button changes the fill; live selection in the wheel is ignored.
        picker.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
            if (borderView != null) {
                borderView.setColorFill(selectedColor);
            }
        });
        picker.setNegativeButton("Cancel", (dialog, which) -> {});
        picker.build().show();
    }

    public final void populateColors() {
        final List<ColorItem> colorItems = new ArrayList<>();
        // Only the first palette color is flagged (i == 0) as selected.
        for (int i = 0; i < getResources().getStringArray(R.array.list_colors).length; i++) {
            colorItems.add(new ColorItem(getResources().getStringArray(R.array.list_colors)[i], i == 0));
        }
        // Inserted after the loop so the picker takes index 0 and palette colors shift to 1..n.
        // Adapter positions index into this same list.
        colorItems.add(0, new ColorItem("colorPicker", false));

        ColorAdapter adapter = new ColorAdapter(colorItems, hostActivity, position -> {
            if (borderView != null) {
                String colorHex = colorItems.get(position).getColor();
                int color = Color.parseColor(colorHex);
                borderView.setColorFill(color);
            }
        });

        // The picker entry opens the same dialog as colorPickerButton.
        adapter.setOnColorPickerClickListener(this::showColorPicker);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(adapter);
    }

    /**
     * onBitmapReady carries the rendered result; onFinished(false) is sent on cancel.
     */
    public interface BorderCallback {
        void onBitmapReady(Bitmap bitmap);
        void onFinished(boolean success);
    }
}
