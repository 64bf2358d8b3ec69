package helper.core.app.graphics.text.style;

import android.graphics.Paint;

/**
 * The alignment of a paint as the text editor numbers it: 0 left, 1 centre, 2 right.
 */
public class TextAlignHelper {
    public static int getAlignment(Paint paint) {
        switch (paint.getTextAlign()) {
            case CENTER:
                return 1;
            case RIGHT:
                return 2;
            default:
                return 0;
        }
    }
}
