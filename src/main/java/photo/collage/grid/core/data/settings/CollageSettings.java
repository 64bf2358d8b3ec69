package photo.collage.grid.core.data.settings;

/**
 * Settings shared by the collage screen: the zoom kept while the photo's own shape is shown, and
 * how far past the view's sides the cells are still drawn.
 */
public class CollageSettings {
    public static float savedScale;
    public static float sideMargin = 50f;
}
