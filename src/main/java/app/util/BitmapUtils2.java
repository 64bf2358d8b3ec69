package app.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The app's shared helpers for views and bitmaps.
 */
public class BitmapUtils2 {
    /** Colours a tab bar: plain labels, the selected one and its indicator in the accent colour. */
    public static void styleTabs(TabLayout tabLayout, Activity activity) {
        int normal = ContextCompat.getColor(activity, R.color.main_title_text);
        int selected = ContextCompat.getColor(activity, R.color.red_main);
        tabLayout.setTabTextColors(normal, selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }
}
