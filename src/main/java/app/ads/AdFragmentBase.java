/*
 * Ad slot fragment contract: accepts a corner radius and a remote-failure notice.
 */
package app.ads;

import androidx.fragment.app.Fragment;

public abstract class AdFragmentBase extends Fragment {
    public abstract void setCornerRadius(int pixelFromDp);

    public abstract void onAdLoadFailed();
}
