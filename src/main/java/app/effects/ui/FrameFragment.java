/*
 * Collects frame packs, each a name with a sorted list of image paths, from the bundled assets and
 * from a downloads directory, and shows the open pack's frames in a horizontal row. The chosen
 * frame is decoded on demand and stretched over a copy of the photo, both for the preview and for
 * Apply. Choices flow from pack to framePath to the preview: showPack records the pack and
 * installs its frame adapter, and selectItem records a frame and redraws. setBitmap may arrive
 * before the view exists; the photo is then only stored and drawn once onViewCreated runs.
 */
package app.effects.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.BrushAdapter;
import app.adapter.FrameListAdapter;
import app.sticker.model.BrushItem;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The frame picker: frame packs from the assets' frames/ folder and the downloaded ones, the
 * frames of the chosen pack, and the photo with the chosen frame drawn over it. Apply hands the
 * framed photo back through Callback.onBitmapReady; cancel and back call onDone(false).
 */
public class FrameFragment extends Fragment {
    public interface Callback {
        void onBitmapReady(Bitmap bitmap);

        void onDone(boolean result);
    }

    static final String ASSET_FOLDER = "frames";

    private Bitmap bitmap;
    private Callback callback;
    /** The packs' names, and for each the paths of its frames. */
    final List<String> packNames = new ArrayList<>();
    /**
     * Kept parallel to packNames: addPack adds to both together and only for packs with at least
     * one image, so every inner list is non-empty.
     */
    final List<List<BrushItem>> packFrames = new ArrayList<>();
    /**
     * -1 while no pack is open, and selectItem ignores every index until one is.
     */
    private int pack = -1;
    /**
     * Null means no frame, in which case framed returns the photo itself.
     */
    private String framePath;
    private ImageView preview;
    private RecyclerView frameList;
    private FrameListAdapter packAdapter;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        showPreview();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onBackPressed() {
        if (callback != null) {
            callback.onDone(false);
        }
    }

    /** Reads the packs again, so that a pack downloaded meanwhile is listed. */
    public void reloadFrames() {
        // Both lists are cleared together so they stay parallel; pack is not reset, so if the
        // packs change it may point at a different pack.
        packNames.clear();
        packFrames.clear();
        try {
            String[] names = requireContext().getAssets().list(ASSET_FOLDER);
            // A null listing is taken as no folders; bundled packs are added before downloaded
            // ones, so they take the lower indices.
            for (String name : names == null ? new String[0] : names) {
                String[] files = requireContext().getAssets().list(ASSET_FOLDER + "/" + name);
                addPack(name, files, ASSET_FOLDER + "/" + name + "/");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] downloaded = BitmapUtils2.getDirectory(requireContext(), "/f/", "").listFiles();
        for (File folder : downloaded == null ? new File[0] : downloaded) {
            // folder.list() gives null for a plain file, and addPack then adds nothing.
            addPack(folder.getName(), folder.list(), folder.getAbsolutePath() + "/");
        }
        if (packAdapter != null) {
            showPacks();
        }
    }

    private void addPack(String name, String[] files, String prefix) {
        List<BrushItem> frames = new ArrayList<>();
        if (files != null) {
            // Sorting by name keeps each frame's index the same from one reload to the next.
            Arrays.sort(files);
            for (String file : files) {
                if (BitmapUtils.isImageFile(file)) {
                    frames.add(new BrushItem(-1, prefix + file));
                }
            }
        }
        if (!frames.isEmpty()) {
            packNames.add(name);
            packFrames.add(frames);
        }
    }

    /** Opens the pack of that name; an unknown name opens none. */
    public void selectPackage(String name) {
        // An unknown name gives -1 from indexOf, which showPack ignores.
        showPack(packNames.indexOf(name));
    }

    /** Puts frame index of the open pack over the photo. */
    public void selectItem(int index) {
        // The index is checked against the open pack, so a position from another pack's list
        // cannot reach past its end.
        if (pack >= 0 && index >= 0 && index < packFrames.get(pack).size()) {
            framePath = packFrames.get(pack).get(index).getPath();
            showPreview();
        }
    }

    /** Opens the pack that holds the frame at path and puts that frame over the photo. */
    public void selectFrame(String path) {
        for (int i = 0; i < packFrames.size(); i++) {
            for (int j = 0; j < packFrames.get(i).size(); j++) {
                // The scan stops at the first pack that holds the path.
                if (packFrames.get(i).get(j).getPath().equals(path)) {
                    showPack(i);
                    selectItem(j);
                    return;
                }
            }
        }
    }

    private void showPack(int index) {
        // Also covers an empty pack list, as when onViewCreated asks for pack 0 and none were
        // found.
        if (index < 0 || index >= packFrames.size()) {
            return;
        }
        pack = index;
        // Before onCreateView the list is null; the pack is still recorded, so onViewCreated shows
        // it later.
        if (frameList != null) {
            BrushAdapter adapter = new BrushAdapter(packFrames.get(index), getContext(), R.layout.item_frame_02);
            adapter.setSelectable(true);
            adapter.setOnItemClickListener((item, position) -> selectItem(position));
            frameList.setAdapter(adapter);
        }
    }

    /** The photo with the frame stretched over it. */
    static Bitmap frame(Bitmap photo, Bitmap frame) {
        // A mutable copy is needed to draw on, and it leaves the caller's photo untouched.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The frame is stretched to the photo's size; a 1080 by 1080 frame over a 1080 by 1920
        // photo is stretched vertically.
        new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    Bitmap framed() {
        if (framePath == null) {
            return bitmap;
        }
        // A leading slash marks an absolute file from a downloaded pack; anything else is an asset
        // path.
        Bitmap frame = framePath.startsWith("/") ? BitmapFactory.decodeFile(framePath)
                : BitmapUtils.decodeAsset(requireContext(), framePath, -1);
        // A frame that fails to decode gives the plain photo instead.
        return frame == null ? bitmap : frame(bitmap, frame);
    }

    private void showPreview() {
        if (preview != null && bitmap != null) {
            // Each call decodes the frame again and makes a new framed bitmap.
            preview.setImageBitmap(framed());
        }
    }

    private void showPacks() {
        List<BrushItem> covers = new ArrayList<>();
        for (List<BrushItem> frames : packFrames) {
            // The first frame of each pack serves as its cover; no pack list is empty, so get(0)
            // has something to return.
            covers.add(frames.get(0));
        }
        packAdapter = new FrameListAdapter(covers, requireActivity(), true, R.layout.item_frame_03);
        // The names are given in the same order as the covers, so position i matches name i.
        packAdapter.setCategories(packNames);
        packAdapter.setSelectable(true);
        packAdapter.setOnItemClickListener((item, position) -> showPack(position));
        ((RecyclerView) requireView().findViewById(R.id.rcv_frame_packs)).setAdapter(packAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_frame, container, false);
        preview = root.findViewById(R.id.imv_frame_preview);
        RecyclerView packList = root.findViewById(R.id.rcv_frame_packs);
        packList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        frameList = root.findViewById(R.id.rcv_frame_items);
        frameList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Cancel takes the same path as Back and reports onDone(false).
        root.findViewById(R.id.button_cancel_action).setOnClickListener(v -> onBackPressed());
        root.findViewById(R.id.button_apply_action).setOnClickListener(v -> {
            if (callback != null && bitmap != null) {
                // The frame is decoded again here rather than the preview's bitmap being reused.
                callback.onBitmapReady(framed());
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        reloadFrames();
        // A pack chosen earlier is reopened when the view is recreated; the first time, pack 0 is
        // opened.
        showPack(pack >= 0 ? pack : 0);
        showPreview();
    }
}
