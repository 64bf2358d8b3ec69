package photo.collage.base.core.model.style;

import android.graphics.Color;

/**
 * The collage's cell borders: their width, colour and corner radius.
 */
public class FrameStyle {
    public static float cornerRadius;
    public static float strokeWidth;
    public static int lineColor = Color.WHITE;
}
