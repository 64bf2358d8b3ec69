package app.effects.ui;

import app.main.base.BaseFragment;

public class PlaceholderFragment extends BaseFragment {

    // Always fails with a NullPointerException.
    public void onUnavailable() {
        throw null;
    }
}
