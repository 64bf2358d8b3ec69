package app.download;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.effects.ui.ChildFragment;

/**
 * Finds the fragments of an activity.
 */
public class FragmentLookup {
    /** The last added fragment that takes the Back press, or null. */
    public static ChildFragment findChildFragment(FragmentActivity activity) {
        ChildFragment found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChildFragment) {
                found = (ChildFragment) fragment;
            }
        }
        return found;
    }
}
