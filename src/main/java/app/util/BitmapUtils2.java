package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The app's shared helpers for views and bitmaps.
 */
public class BitmapUtils2 {
    /** Colours a tab bar: plain labels, the selected one and its indicator in the accent colour. */
    public static void styleTabs(TabLayout tabLayout, Context context) {
        int normal = ContextCompat.getColor(context, R.color.main_title_text);
        int selected = ContextCompat.getColor(context, R.color.red_main);
        tabLayout.setTabTextColors(normal, selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }

    /** Colours a slider's track and thumb in the accent colour. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_main));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /** Converts dp to whole pixels on the context's screen. */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
