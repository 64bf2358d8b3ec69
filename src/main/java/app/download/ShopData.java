package app.download;

import java.util.LinkedHashSet;
import java.util.List;

import app.sticker.model.BrushItem;

/**
 * The shop's catalogue: its settings, its materials (sticker packs, frames and backgrounds) and the
 * topics that they are filed under.
 */
public class ShopData {
    private PageConfig config;
    private List<BrushItem> items;
    private LinkedHashSet<String> topics;

    public PageConfig getConfig() {
        return config;
    }

    public List<BrushItem> getItems() {
        return items;
    }

    public LinkedHashSet<String> getTopics() {
        return topics;
    }
}
