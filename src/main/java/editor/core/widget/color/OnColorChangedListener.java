package editor.core.widget.color;

/**
 * Told when the user picks a colour in a colour list.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
