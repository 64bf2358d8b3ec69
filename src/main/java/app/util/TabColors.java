package app.util;

import com.google.android.material.tabs.TabLayout;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * Icons of the brush tool's tabs (brush, eraser, solid, stroke, texture) in their normal and
 * selected states.
 */
public class TabColors {
    public static int[] normalIcons = {R.drawable.ic_tab_brush, R.drawable.ic_tab_eraser, R.drawable.ic_tab_solid,
            R.drawable.ic_tab_stroke, R.drawable.ic_tab_texture};
    public static int[] selectedIcons = {R.drawable.ic_tab_brush_selected, R.drawable.ic_tab_eraser_selected,
            R.drawable.ic_tab_solid_selected, R.drawable.ic_tab_stroke_selected, R.drawable.ic_tab_texture_selected};

    /** Gives every tab an icon-and-label view, with the selected icon on the selected tab. */
    public static void setupTabs(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_tab);
            tab.setIcon(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
