package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour picker library (not served here): called when a colour is chosen.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
