package app.effects.download;

import android.app.Activity;
import android.content.Context;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The effect tables: the textures and light overlays (entry 0 is none), how each texture blends,
 * and the lock on the items past the free ones, which holds unless allUnlocked is set.
 */
public class EffectConfig {
    public static final int MODE_SCREEN = 0, MODE_MULTIPLY = 1, MODE_OVERLAY = 2;

    public static boolean allUnlocked;
    /** The light overlays past this position are locked. */
    public static final int FREE_OVERLAY_COUNT = 20;

    public static int[] textureResources = {R.drawable.no_pattern_frame, R.drawable.texture_1, R.drawable.texture_2,
            R.drawable.texture_3, R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
            R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10, R.drawable.texture_11};
    public static int[] textureModes = {MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN, MODE_MULTIPLY,
            MODE_OVERLAY, MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY};
    public static int[] overlayResources = {R.drawable.no_pattern_frame, R.drawable.light_1, R.drawable.light_2,
            R.drawable.light_3, R.drawable.light_4, R.drawable.light_5, R.drawable.light_6, R.drawable.light_7,
            R.drawable.light_8, R.drawable.light_9, R.drawable.light_10, R.drawable.light_11, R.drawable.light_12,
            R.drawable.light_13, R.drawable.light_14, R.drawable.light_15, R.drawable.light_16, R.drawable.light_17,
            R.drawable.light_18, R.drawable.light_19, R.drawable.light_20, R.drawable.light_21};

    private static int thumbSize;

    public interface ReadyListener {
        void onReady();
    }

    public interface LoadedListener {
        void onLoaded();
    }

    /** Told when a locked item is picked. */
    public interface CompletionCallback {
        void onComplete();
    }

    /** Reads the sizes that depend on the screen. */
    public static void init(Context context) {
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
    }

    public static int getThumbSize(Activity activity) {
        if (thumbSize == 0) {
            init(activity);
        }
        return thumbSize;
    }

    /** Bytes the app can still take before it reaches its memory limit. */
    public static double availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
