package app.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * How a cut-out outline is drawn while it is traced: its colour and its dashes.
 */
public class DrawStyle {
    public static int lineColor = Color.WHITE;

    public static DashPathEffect createDashEffect() {
        return new DashPathEffect(new float[]{12, 8}, 0);
    }
}
