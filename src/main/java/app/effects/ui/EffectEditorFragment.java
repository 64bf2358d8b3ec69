/*
 * Runs an interactive blur editor over a source bitmap that must be supplied through
 * setSourceBitmap before the view is created. onCreateView binds the views and registers
 * listeners. It then builds a full-size BlurEffectView in the remaining screen space, renders
 * three quarter-size previews (focal, motion, radial) and pushes default values into the view.
 * Tapping a preview switches blurView's mode and toggles that mode's option panel. Seek bars map
 * their 0–100 progress linearly onto effect parameters, with at most one live update per 250 ms
 * through the shared lastUpdateTime and the final value applied on release. Save, back and eraser
 * hand the rendered result to the CropCallback or the host FrameEditorActivity.
 */
package app.effects.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import art.luxury.activity.FrameEditorActivity;
import art.luxury.feature.cut.BlurEffectView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.crop.ui.CropCallback;
import app.effects.util.BitmapMatrixUtils;

import luxury.art.sticker.maker.whatsApp.R;

public class EffectEditorFragment extends Fragment {

    /**
     * Layout that receives the BlurEffectView built in setupBlurView. onCreateView's parameter has
     * the same name, so the assignment there needs "this.".
     */
    public RelativeLayout container;
    /**
     * Each label shows the raw 0–100 seek bar progress, not the mapped effect value; for example,
     * fade 70 shows "70" while blurView receives 178.5.
     */
    public TextView motionValueText, radialValueText, distanceFocalValueText, sizeFocalValueText, hardnessValueText, fadeValueText, fadeRadialValueText, motionAngleValueText, fadeMotionValueText;

    public SeekBar distanceFocalSeekBar, fadeFocalSeekBar, sizeFocalSeekBar, hardnessSeekBar, motionSeekBar, radialSeekBar, motionFadeSeekBar, fadeRadialSeekBar, motionAngleSeekBar;
    public ImageButton backButton, saveButton, eraserButton;
    /**
     * The three *Image views are both preview thumbnails and mode buttons; the matching *Mask view
     * is made visible to mark the selected mode.
     */
    public RoundedImageView focalImage, motionImage, radiusImage, focalMask, motionMask, radialMask;

    /**
     * After any mode tap, at most one of these panels is visible.
     */
    public LinearLayout focalOptions, motionOptions, radialOptions;

    /**
     * Receives onDone(true) from back and onBitmapReady from save; it must be set before either
     * button is tapped.
     */
    public CropCallback listener;

    public BlurEffectView blurView;
    public Bitmap bitmap;

    /**
     * Created in onCreateView on the UI thread, so work posted to it runs later on that same
     * thread.
     */
    public Handler handler;

    // Time of the last live blur update, used to throttle updates while a seek bar is dragged.
    public long lastUpdateTime = 0;


    public static EffectEditorFragment newInstance() {
        return new EffectEditorFragment();
    }


    /**
     * Linear map from 0–100 progress onto [valueFrom, valueTo], with no clamping. For example,
     * progress 25 from 1 to 300 gives 299 * 25 / 100 + 1 = 75.75.
     */
    public float interpolateProgress(int progress, float valueFrom, float valueTo) {
        return (valueTo - valueFrom) * progress / 100.0F + valueFrom;
    }

    /**
     * Same formula as interpolateProgress, used for the motion amount from 0 to 1, where progress
     * 25 gives 0.25.
     */
    public float interpolateProgressUnit(int progress, float valueFrom, float valueTo) {
        return (valueTo - valueFrom) * progress / 100.0F + valueFrom;
    }

    /**
     * Requires bitmap to be set already, since its width and height are read first. The view works
     * at the bitmap's full pixel size and is placed on screen through the fit matrix.
     */
    public final void setupBlurView() {
        blurView = new BlurEffectView(getContext(), bitmap, bitmap.getWidth(), bitmap.getHeight());

        int with = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Reserves 156 dp below the image. The float result is truncated to int by the compound
        // assignment, so at density 2.0 a 1920 px screen leaves 1920 - 312 = 1608.
        height -= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156, getResources().getDisplayMetrics());

        // getFitMatrix receives the full screen width and the reduced height, and blurView uses
        // the resulting matrix for placement.
        Matrix matrix = BitmapMatrixUtils.getFitMatrix(bitmap, with, height);

        blurView.setMatrixSetup(matrix);

        // Each call adds another view to container, so this runs once, from onCreateView.
        container.addView(blurView);
    }

    public final void generateModePreviews() {
        // Posted rather than run inline, so the previews are rendered after onCreateView returns,
        // on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer division shrinks each side by four, e.g. 1000x750 becomes 250x187. The
                // three preview renders therefore work on about 1/16 of the pixels, and
                // filter=false skips bilinear filtering.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
                BlurEffectView blurEffectView = new BlurEffectView(getContext(), scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                // Identity matrix, unlike the fit matrix given to the main view.
                blurEffectView.setMatrixSetup(new Matrix());
                // One offscreen view is reused. Each block sets a mode and that mode's parameter
                // at progress 50 (focal 0.001, motion 0.5 with raw 50, radial 0.05), invalidates
                // it, and copies its bitmap into the matching thumbnail.
                blurEffectView.setModeView(0);
                blurEffectView.setBlurFocal(
                        interpolateProgress(50, 0.0F, 0.002F));
                blurEffectView.invalidate();
                focalImage.setImageBitmap(blurEffectView.getBitmap());

                blurEffectView.setModeView(1);
                blurEffectView.setMotionBlur(
                        interpolateProgressUnit(50, 0.0F, 1.0F),
                        50);
                blurEffectView.invalidate();
                motionImage.setImageBitmap(blurEffectView.getBitmap());

                blurEffectView.setModeView(2);
                blurEffectView.setValueBlurRadius(
                        interpolateProgress(50, 0.0F, 0.1F));
                blurEffectView.invalidate();
                radiusImage.setImageBitmap(blurEffectView.getBitmap());
            }
        });

        // Runs immediately, before the posted previews, so focal is shown as the starting
        // selection.
        hideOptionMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE because the mode tap handlers open a panel only when its
     * saved visibility equals INVISIBLE.
     */
    public final void hideOptions() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    public final void hideOptionMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Listeners are already registered, and setProgress reports fromUser false. Most listeners
     * then only refresh their label, so each blur value is pushed to blurView directly here. The
     * motion fade and radial fade bars get only their progress and label.
     */
    public final void resetDefaults() {
        motionSeekBar.setProgress(25);
        // Progress 25 gives amount 0.25 and raw 25.
        blurView.setMotionBlur(interpolateProgressUnit(25, 0.0F, 1.0F), 25);
        motionValueText.setText("25");

        motionFadeSeekBar.setProgress(70);
        fadeMotionValueText.setText("70");

        motionAngleSeekBar.setProgress(0);
        // Progress 0 yields 0 regardless of what getDistanceMotion returns.
        blurView.setAngleMotion(interpolateProgress(0, 0, blurView.getDistanceMotion() / 2.0F));
        motionAngleValueText.setText("0");

        radialSeekBar.setProgress(50);
        blurView.setValueBlurRadius(interpolateProgress(50, 0.0F, 0.1F));
        radialValueText.setText("50");

        fadeRadialSeekBar.setProgress(70);
        fadeRadialValueText.setText("70");

        distanceFocalSeekBar.setProgress(25);
        blurView.setBlurFocal(
                interpolateProgress(25, 0.0F, 0.002F));
        distanceFocalValueText.setText("25");

        fadeFocalSeekBar.setProgress(70);
        // 70 maps to 255 * 0.7 = 178.5. Below, size 25 maps to 75.75 and hardness 25 to 25.0.
        blurView.setFadeFocal(interpolateProgress(70, 0.0F, 255.0F));
        fadeValueText.setText("70");

        sizeFocalSeekBar.setProgress(25);
        blurView.setSizeFocal(interpolateProgress(25, 1.0F, 300.0F));
        sizeFocalValueText.setText("25");

        hardnessSeekBar.setProgress(25);
        blurView.setHardness(interpolateProgress(25, 0.0F, 100.0F));
        hardnessValueText.setText("25");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the parent container's context and does not attach, since the fragment
        // manager attaches the returned view.
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.effect_fragment, container, false);

        this.container = view.findViewById(R.id.layout);

        distanceFocalSeekBar = view.findViewById(R.id.DistanceFocal);
        fadeFocalSeekBar = view.findViewById(R.id.fadeFocal);
        sizeFocalSeekBar = view.findViewById(R.id.sizeFocal);
        hardnessSeekBar = view.findViewById(R.id.hardnessFocal);
        motionSeekBar = view.findViewById(R.id.seekBarMotion);
        motionFadeSeekBar = view.findViewById(R.id.seekBarMotionFade);
        motionAngleSeekBar = view.findViewById(R.id.seekBarMotionAngle);
        radialSeekBar = view.findViewById(R.id.seekBarRadial);
        fadeRadialSeekBar = view.findViewById(R.id.fadeRadial);

        focalImage = view.findViewById(R.id.imvFocal);
        motionImage = view.findViewById(R.id.imvMotion);
        radiusImage = view.findViewById(R.id.imvRadius);

        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);

        focalOptions = view.findViewById(R.id.optionFocal);
        motionOptions = view.findViewById(R.id.optionMotion);
        radialOptions = view.findViewById(R.id.optionRadial);

        distanceFocalValueText = view.findViewById(R.id.textValueDistanceFocal);
        sizeFocalValueText = view.findViewById(R.id.textValuesizeFocal);
        hardnessValueText = view.findViewById(R.id.textValuehardnessFocal);
        fadeValueText = view.findViewById(R.id.textValueFade);
        motionValueText = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleValueText = view.findViewById(R.id.textValueseekBarMotionAngle);
        fadeMotionValueText = view.findViewById(R.id.textValueseekBarMotionFade);
        radialValueText = view.findViewById(R.id.textValueseekBarRadial);
        fadeRadialValueText = view.findViewById(R.id.textValuefadeRadial);

        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        eraserButton = view.findViewById(R.id.btnEraser);

        // Must exist before generateModePreviews, which posts to it.
        handler = new Handler();

        // The button listeners read blurView only when tapped, so they can be registered before
        // setupBlurView. resetDefaults does need blurView, so setupBlurView must come first.
        setupClickListeners();

        setupBlurView();

        generateModePreviews();

        resetDefaults();

        return view;
    }

    /**
     * Must be called before the fragment's view is created, because setupBlurView and the previews
     * read this bitmap.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setListener(CropCallback listener) {
        this.listener = listener;
    }

    /**
     * Reports completion through the CropCallback; listener must be non-null.
     */
    public void finishEditing() {
        listener.onDone(true);
    }

    public final void setupClickListeners() {

        // Passes both the unedited source and the current rendered result, tagged "effect", to the
        // host activity.
        eraserButton.setOnClickListener(view -> {
            Bitmap result = blurView.getBitmap();
            // The fragment must be hosted by FrameEditorActivity, or this cast throws
            // ClassCastException.
            FrameEditorActivity activity = (FrameEditorActivity) EffectEditorFragment.this.getActivity();
            activity.showBlurFragment("effect", bitmap, result);
        });
        backButton.setOnClickListener(v -> this.finishEditing());
        saveButton.setOnClickListener(
                v -> {
                    // Hands over whatever blurView currently renders, including the effects of any
                    // throttled updates already applied.
                    Bitmap result = blurView.getBitmap();
                    listener.onBitmapReady(result);
                });

        // The panel's visibility is read before hideOptions, so tapping the selected mode again
        // collapses its panel. The mode stays selected either way.
        focalImage.setOnClickListener(view -> {
            hideOptionMasks();
            int visibility = focalOptions.getVisibility();
            hideOptions();
            if (visibility == View.INVISIBLE) {
                focalOptions.setVisibility(View.VISIBLE);
            }
            // Mode numbers match the previews: 0 focal, 1 motion, 2 radial.
            blurView.setModeView(0);
            focalMask.setVisibility(View.VISIBLE);
        });
        radiusImage.setOnClickListener(view -> {
            hideOptionMasks();
            int visibility = radialOptions.getVisibility();
            hideOptions();
            if (visibility == View.INVISIBLE) {
                radialOptions.setVisibility(View.VISIBLE);
            }
            blurView.setModeView(2);
            radialMask.setVisibility(View.VISIBLE);
        });
        motionImage.setOnClickListener(view -> {
            hideOptionMasks();
            int visibility = motionOptions.getVisibility();
            hideOptions();
            if (visibility == View.INVISIBLE) {
                motionOptions.setVisibility(View.VISIBLE);
            }
            motionMask.setVisibility(View.VISIBLE);
            blurView.setModeView(1);
        });
        // Every seek bar below follows this pattern: the label updates on each change, the blur
        // view at most once per 250 ms, and release always applies the final value. All bars share
        // one lastUpdateTime.
        fadeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                fadeValueText.setText(progress + "");
                // With the touch stamped at 0 ms, changes at 100 ms and 200 ms only update the
                // label; a change at 300 ms is applied and restarts the 250 ms window.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Programmatic changes, such as those from resetDefaults, only refresh the
                    // label.
                    if (fomUser)
                        blurView.setFadeFocal(
                                interpolateProgress(progress, 0.0F, 255.0F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stamping the time at touch-down skips re-rendering for the first 250 ms of a
                // drag.
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the last progress unconditionally, so a value dropped by the throttle is
                // not lost.
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(
                        interpolateProgress(progress, 0.0F, 255.0F));
                fadeValueText.setText(progress + "");
            }
        });
        // Same pattern; the value goes through setFadeFocal with the 0–255 range.
        fadeRadialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                fadeRadialValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fomUser)
                        blurView.setFadeFocal(
                                interpolateProgress(progress, 0.0F, 255.0F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setFadeFocal(
                        interpolateProgress(progress, 0.0F, 255.0F));
                fadeRadialValueText.setText(progress + "");
            }
        });
        // Range starts at 1, so progress 0 gives size 1 rather than 0.
        sizeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                sizeFocalValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fomUser)
                        blurView.setSizeFocal(
                                interpolateProgress(progress, 1.0F, 300.0F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setSizeFocal(
                        interpolateProgress(progress, 1.0F, 300.0F));
                sizeFocalValueText.setText(progress + "");
            }
        });
        // Progress 0–100 maps to hardness of the same number, e.g. 40 gives 40.0.
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                hardnessValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fomUser)
                        blurView.setHardness(
                                interpolateProgress(progress, 0.0F, 100.0F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setHardness(
                        interpolateProgress(progress, 0.0F, 100.0F));
                hardnessValueText.setText(progress + "");
            }
        });
        // Progress 50 gives 0.001; the full range tops out at 0.002.
        distanceFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                distanceFocalValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fomUser)
                        blurView.setBlurFocal(
                                interpolateProgress(progress, 0.0F, 0.002F));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setBlurFocal(
                        interpolateProgress(progress, 0.0F, 0.002F));
                distanceFocalValueText.setText(progress + "");
            }
        });
        // This listener has no fromUser check, so programmatic changes also reach setFadeFocal
        // when the throttle allows. Its release handler leaves the label to onProgressChanged.
        motionFadeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                        fadeMotionValueText.setText(progress + "");
                        if (System.currentTimeMillis() - lastUpdateTime > 250) {
                            lastUpdateTime = System.currentTimeMillis();
                            blurView.setFadeFocal(
                                    EffectEditorFragment.this.interpolateProgress(progress, 0.0F, 255.0F));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastUpdateTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        blurView.setFadeFocal(
                                EffectEditorFragment.this.interpolateProgress(progress, 0.0F, 255.0F));
                    }
                }
        );
        // setMotionBlur receives both the 0–1 amount and the raw progress, e.g. progress 40 gives
        // (0.4, 40).
        motionSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                        motionValueText.setText(progress + "");
                        if (System.currentTimeMillis() - lastUpdateTime > 250) {
                            lastUpdateTime = System.currentTimeMillis();
                            if (fomUser)
                                blurView.setMotionBlur(
                                        EffectEditorFragment.this.interpolateProgressUnit(
                                                progress, 0.0F, 1.0F),
                                        progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastUpdateTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        blurView.setMotionBlur(
                                EffectEditorFragment.this.interpolateProgressUnit(
                                        progress, 0.0F, 1.0F),
                                progress);
                        motionValueText.setText(progress + "");
                    }
                });
        // Progress 50 gives radius value 0.05; 100 gives 0.1.
        radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                radialValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fomUser) {
                        blurView.setValueBlurRadius(interpolateProgress(progress, 0.0F, 0.1F));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                blurView.setValueBlurRadius(interpolateProgress(progress, 0.0F, 0.1F));
                radialValueText.setText(progress + "");
            }
        });
        setupAngleSeekBar();
    }

    /**
     * The angle's upper bound is half of blurView.getDistanceMotion(), read at each update. With a
     * distance of 200, progress 30 gives 30. Moving the motion bar does not recompute the current
     * angle.
     */
    public final void setupAngleSeekBar() {
        motionAngleSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fomUser) {
                        motionAngleValueText.setText(progress + "");
                        if (System.currentTimeMillis() - lastUpdateTime > 250) {
                            lastUpdateTime = System.currentTimeMillis();
                            if (fomUser)
                                blurView.setAngleMotion(
                                        interpolateProgress(progress, 0, (float) blurView.getDistanceMotion() / 2));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastUpdateTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        blurView.setAngleMotion(
                                interpolateProgress(progress, 0, (float) blurView.getDistanceMotion() / 2));
                        motionAngleValueText.setText(progress + "");
                    }
                });
    }
}
