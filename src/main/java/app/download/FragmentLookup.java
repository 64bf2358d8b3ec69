package app.download;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.effects.ui.ChildFragment;
import app.sticker.material.MaterialDownloadedFragment;
import app.sticker.material.PreviewFragment;
import app.sticker.model.BrushItem;

/**
 * Finds the fragments of an activity, and shows the shop's screens over it.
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

    /** The "my materials" screen, or null when it is not shown. */
    public static MaterialDownloadedFragment findMaterialFragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDownloadedFragment) {
                return (MaterialDownloadedFragment) fragment;
            }
        }
        return null;
    }

    /** Shows a fresh "my materials" screen in the container, after removeOld took away the last one. */
    public static void ensureFragment(FragmentActivity activity, int containerId, Runnable removeOld) {
        removeOld.run();
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, new MaterialDownloadedFragment()).commit();
    }

    /** Shows the material at position of the list in the container, over the shop. */
    public static void showPreview(FragmentActivity activity, int containerId, List<BrushItem> items, int position,
                                   boolean fromWorkspace) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, PreviewFragment.newInstance(items, position)).commit();
    }
}
