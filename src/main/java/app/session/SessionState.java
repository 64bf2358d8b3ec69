package app.session;

import java.util.ArrayList;
import java.util.List;

import app.effects.download.EffectConfig;
import app.sticker.model.BrushItem;

/**
 * What the editors share while the app runs: the overlay list, or null until an editor fills it.
 */
public class SessionState {
    public static List<BrushItem> overlayItems;

    /**
     * Fills the overlay list once a run with the light overlays, "none" first; those past the free
     * ones are left out unless all are unlocked.
     */
    public static void init() {
        if (overlayItems != null) {
            return;
        }
        overlayItems = new ArrayList<>();
        for (int i = 0; i < EffectConfig.overlayResources.length; i++) {
            if (EffectConfig.allUnlocked || i <= EffectConfig.FREE_OVERLAY_COUNT) {
                overlayItems.add(new BrushItem(EffectConfig.overlayResources[i]));
            }
        }
    }
}
