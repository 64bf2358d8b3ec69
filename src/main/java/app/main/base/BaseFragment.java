package app.main.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment built from its layout: it inflates getLayoutId, then runs onViewCreated(View),
 * initData and initListeners on the new view.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    /** The layout to inflate, or 0 for a fragment without a view. */
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
        initData();
        initListeners();
    }

    public void onViewCreated(View view) {
    }

    public void initData() {
    }

    public void initListeners() {
    }
}
