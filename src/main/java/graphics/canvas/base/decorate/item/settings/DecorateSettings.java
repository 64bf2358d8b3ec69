package graphics.canvas.base.decorate.item.settings;

/**
 * Settings of the decorations (stickers and texts) over a photo: the scale of their handles.
 */
public class DecorateSettings {
    public static float handleScale = 1f;
}
