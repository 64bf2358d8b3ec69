package photo.collage.grid.core.data.layout;

/**
 * A cell of a layout template that shows a sticker style instead of a plain photo cell.
 */
public class CellSpec {
    public int cell;
    public int sticker;
}
