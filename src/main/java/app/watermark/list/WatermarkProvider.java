/*
 * Supplies a new mutable list holding one BrushItem, the watermark drawable, for the watermark
 * list.
 */
package app.watermark.list;

import android.content.Context;

import app.sticker.model.BrushItem;

import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

public class WatermarkProvider {
    public static List<BrushItem> getWatermarks(Context context) {
        List<BrushItem> brushData = new ArrayList<>();
        brushData.add(new BrushItem(R.drawable.watermark_app));

        return brushData;
    }

}
