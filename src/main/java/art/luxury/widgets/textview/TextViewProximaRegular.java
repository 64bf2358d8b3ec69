package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextView of the shop's ad rows, in the app font.
 */
public class TextViewProximaRegular extends TextViewMainFont {
    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
