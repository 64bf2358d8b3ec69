/*
 * Sets the shared app typeface at construction, so layouts only need to name this class.
 */
package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import base.app.res.font.FontManager;

/**
 * A TextView in the app font.
 */
public class TextViewMainFont extends AppCompatTextView {
    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One instance for the whole app; the font asset is read once.
        setTypeface(FontManager.getInstance(context).typeface);
    }
}
