package app.editor.model;

/**
 * An entry of the body editor's tool menu: its icon, its icon while selected, and its title.
 */
public class ToolItem {
    public final int iconRes;
    public final int selectedIconRes;
    public final String title;

    public ToolItem(int iconRes, int selectedIconRes, String title) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.title = title;
    }
}
