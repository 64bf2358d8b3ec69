package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * Opens a fragment in a FragmentActivity, as the editors add their tools to a container.
 */
public class FragmentHost {
    public static <T extends Fragment> T open(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Taps entry position of the list in the fragment; a filter list takes taps on its thumbnail. */
    public static void tap(Fragment fragment, int listId, int position) {
        RecyclerView list = fragment.getView().findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 10000, 200);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View thumbnail = item.findViewById(R.id.thumbnaill);
        (thumbnail != null ? thumbnail : item).performClick();
    }
}
