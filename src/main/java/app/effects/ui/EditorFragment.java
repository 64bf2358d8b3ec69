package app.effects.ui;

/**
 * The listeners through which an effect editor tells its host what it shows.
 */
public interface EditorFragment {
    interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    /** Told when the editor's size changes. */
    interface OnSizeChangedListener {
    }
}
