/*
 * Shows one material of a caller's list large, with back, previous, next and download buttons;
 * show keeps position inside the list and redraws the title, count line, button label and picture.
 * The download button either hands an item in state 2 straight to the host activity, or fetches it
 * with Downloader and, on success, marks it state 2 and type 2 before handing it over. newInstance
 * must be used, since it alone sets the list and starting index that onCreateView reads.
 */
package app.sticker.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.download.Downloader;
import app.effects.ui.ChildFragment;
import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * A shop material seen large, with the materials beside it in the list a tap away. Download fetches
 * it into its folder; a downloaded one goes to the host to be used.
 */
public class PreviewFragment extends ChildFragment {
    /**
     * The caller's list and the index shown now; show rewrites position, so download and use
     * always act on the item on screen.
     */
    private List<BrushItem> items;
    private int position;

    public static PreviewFragment newInstance(List<BrushItem> items, int position) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.items = items;
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_material, container, false);
        view.findViewById(R.id.btn_back).setOnClickListener(v -> handleBackPress());
        // Previous and next pass an index one off the current one and rely on show's clamping, so
        // a tap at either end redraws the same item.
        view.findViewById(R.id.btn_preview_prev).setOnClickListener(v -> show(view, position - 1));
        view.findViewById(R.id.btn_preview_next).setOnClickListener(v -> show(view, position + 1));
        view.findViewById(R.id.btn_preview_download).setOnClickListener(v -> download());
        show(view, position);
        return view;
    }

    private void show(View view, int index) {
        // Clamps into 0..size-1: with 5 items, -1 becomes 0 and 5 becomes 4. The list must hold at
        // least one item, or get(0) below throws.
        position = Math.max(0, Math.min(items.size() - 1, index));
        BrushItem item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_preview_title)).setText(item.getPackageName());
        ((TextView) view.findViewById(R.id.tv_preview_info)).setText(getResources()
                .getQuantityString(R.plurals.material_count, item.getCount(), item.getCount(), item.getCategory()));
        ((TextView) view.findViewById(R.id.btn_preview_download)).setText(item.getState() == 2 ? R.string.use : R.string.download);
        Picasso.with(getContext()).load(item.getThumbnailUrl()).into((ImageView) view.findViewById(R.id.imv_preview));
    }

    /**
     * An item already in state 2 skips the download and goes straight to the host.
     */
    private void download() {
        BrushItem item = items.get(position);
        if (item.getState() == 2) {
            use(item);
            return;
        }
        // Downloads the archive into the item's path prefix, with its name shown in the progress
        // text.
        new Downloader(requireContext()).download(requireActivity(), item.getThumbnailUrl(), item.getDownloadUrl(),
                getString(R.string.downloading, item.getPackageName()), item.getPackageName(),
                new Downloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        // Marks the item itself as downloaded, so anything else holding the same
                        // object sees state 2 and shows it as ready to use.
                        item.setState(2);
                        item.setType(2);
                        use(item);
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onMissingFiles(List<String> missingFiles) {
                        // Reports files missing after the download with a short toast; the item
                        // keeps its old state.
                        Toast.makeText(getContext(), R.string.download_failure, Toast.LENGTH_SHORT).show();
                    }
                }, item.getPathPrefix());
    }

    private void use(BrushItem item) {
        // The host is told only when the activity implements MaterialSelectListener; otherwise the
        // tap does nothing.
        if (getActivity() instanceof MaterialSelectListener) {
            ((MaterialSelectListener) getActivity()).onMaterialSelected(item, position);
        }
    }

    @Override
    public void handleBackPress() {
        // Back removes only this fragment from its parent's manager and leaves the screen beneath
        // it.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
