package helper.core.app.graphics.text.style;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets once each. A null context uses the assets of the last call, so a
 * saved text item can find its font again.
 */
public class FontLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();
    private static AssetManager assets;

    /** The font at the asset path, or null when there is none. */
    public static synchronized Typeface load(Context context, String assetPath) {
        if (context != null) {
            assets = context.getApplicationContext().getAssets();
        }
        Typeface font = cache.get(assetPath);
        if (font == null && assets != null) {
            try {
                font = Typeface.createFromAsset(assets, assetPath);
                cache.put(assetPath, font);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return font;
    }
}
