package app.model;

/**
 * One entry of a colour list: a colour as "#RRGGBB", or the tag "colorPicker" for the entry that
 * opens the colour picker.
 */
public class ColorItem {
    private final String color;
    public boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
