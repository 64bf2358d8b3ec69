package app.session;

import java.util.List;

import app.sticker.model.BrushItem;

/**
 * What the editors share while the app runs: the overlay list, or null when there is none.
 */
public class SessionState {
    public static List<BrushItem> overlayItems;
}
