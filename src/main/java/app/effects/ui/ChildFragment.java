package app.effects.ui;

import androidx.fragment.app.Fragment;

/**
 * A fragment shown over a screen that takes the Back press while it is up.
 */
public abstract class ChildFragment extends Fragment {
    public boolean canHandleBack() {
        return isVisible();
    }

    public abstract void handleBackPress();
}
