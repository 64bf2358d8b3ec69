/*
 * Shows the premium layout and, through closeDialog, notifies an optional CloseListener and then
 * removes itself via the host's support fragment manager. newInstance stores a light-background
 * flag in the arguments, and onCreateView records the host activity that closeDialog needs later.
 */
package app.effects.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import art.luxury.mainHome.AppController;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import luxury.art.sticker.maker.whatsApp.R;

public class PremiumDialogFragment extends Fragment {

    public static final String BUNDLE_LIGHT_BG = "lightBg";
    public FragmentActivity fragmentHost;

    public CloseListener listener;

    /**
     * The flag is stored under BUNDLE_LIGHT_BG in the arguments.
     */
    public static PremiumDialogFragment newInstance(boolean lightBg) {
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_LIGHT_BG, lightBg);
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);

        // Kept in a field because closeDialog needs the host's fragment manager, so closeDialog
        // must not run before onCreateView.
        fragmentHost = getActivity();
        // The application object must be an AppController, or this cast throws ClassCastException.
        AppController appController = (AppController) fragmentHost.getApplication();
        return root;
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is optional and is notified before the removal is committed; the method returns
     * true in every case.
     */
    public boolean closeDialog() {
        if (listener != null) {
            listener.onClose();
        }
        FragmentTransaction ft = fragmentHost.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
        return true;
    }

    public interface CloseListener {
        void onClose();
    }
}
