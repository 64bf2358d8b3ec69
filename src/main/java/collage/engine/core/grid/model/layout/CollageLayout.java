package collage.engine.core.grid.model.layout;

import photo.collage.grid.core.data.piece.CollageCell;

/**
 * One layout page of the collage: its cells, its template's kind, and the cell that the template
 * marks (a mirrored copy), or -1.
 */
public class CollageLayout {
    public final CollageCell[] cells;
    public int type;
    private int highlightIndex = -1;

    public CollageLayout(CollageCell[] cells) {
        this.cells = cells;
    }

    public void setHighlightIndex(int index) {
        highlightIndex = index;
    }

    public int getSelectedIndex() {
        return highlightIndex;
    }
}
