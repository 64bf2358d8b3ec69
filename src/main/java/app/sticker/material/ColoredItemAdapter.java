/*
 * Replaces BrushAdapter's inherited themeColor at construction with the page config's theme color,
 * but only when a config exists and its color string is non-empty; Color.parseColor throws on a
 * string it cannot parse.
 */
package app.sticker.material;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.adapter.BrushAdapter;
import app.sticker.model.BrushItem;
import app.util.AppConfig;

import java.util.List;

public class ColoredItemAdapter extends BrushAdapter {

    public ColoredItemAdapter(List<BrushItem> list, Context context, int thumbSize) {
        super(list, context, thumbSize);
        if (AppConfig.pageConfig != null) {
            if (!TextUtils.isEmpty(AppConfig.pageConfig.getThemeColor())) {
                this.themeColor = Color.parseColor(AppConfig.pageConfig.getThemeColor());
            }
        }
    }
}
