package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size, read once when the home screen opens, and the panel sizes that follow from it.
 */
public class Dimens {
    public static int screenWidth;
    public static int screenHeight;
    private static float density = 1;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /** The sticker shop panel takes the lower half of the screen. */
    public static int getStickerShopHeight() {
        return screenHeight / 2;
    }

    /** The side of a colour swatch, 40dp. */
    public static int getColorItemSize() {
        return Math.round(40 * density);
    }
}
