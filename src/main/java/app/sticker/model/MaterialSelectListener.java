package app.sticker.model;

/**
 * Told when a material (a sticker, frame or background) is chosen from a list, and when the one
 * already chosen is chosen again.
 */
public interface MaterialSelectListener {
    void onMaterialSelected(BrushItem item, int position);

    void onMaterialReselected(BrushItem item, int position);
}
