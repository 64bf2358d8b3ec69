/*
 * Lazily creates one Typeface from a bundled asset and hands the same holder to every caller.
 */
package base.app.res.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app font, loaded once from the assets.
 */
public class FontManager {
    public static final String FONT_ASSET = "fonts/NanamiPro-Regular2.otf";

    private static FontManager instance;

    public final Typeface typeface;

    private FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
    }

    /**
     * synchronized so that two first calls don't both load the font; the application context keeps
     * no Activity alive.
     */
    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }
}
