package app.effects.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.FrameListAdapter;
import app.adapter.StickerAdapter;
import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The editors' sticker panel: the sticker packs (the bundled ones from the assets' stickerDefault/
 * and stickers/ folders, then the downloaded ones) as a row of tabs, and the stickers of the open
 * pack. A sticker tapped, or added by its path, goes to the host's MaterialSelectListener.
 */
public class ShareTask extends Fragment {
    static final String KEY_FROM_COLLAGE = "fromCollage";
    static final String DEFAULT_FOLDER = "stickerDefault", PACKS_FOLDER = "stickers";

    final List<String> groupNames = new ArrayList<>();
    final List<List<BrushItem>> groups = new ArrayList<>();
    private int group;
    private RecyclerView groupList, stickerList;

    public static ShareTask newInstance(Bundle extras, boolean fromCollage) {
        ShareTask fragment = new ShareTask();
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putBoolean(KEY_FROM_COLLAGE, fromCollage);
        fragment.setArguments(args);
        return fragment;
    }

    /** Reads the packs again, so that a pack downloaded meanwhile is listed. */
    public void reloadGroups() {
        groupNames.clear();
        groups.clear();
        try {
            addGroup(DEFAULT_FOLDER, requireContext().getAssets().list(DEFAULT_FOLDER), DEFAULT_FOLDER + "/", 0);
            String[] packs = requireContext().getAssets().list(PACKS_FOLDER);
            for (String pack : packs == null ? new String[0] : packs) {
                String folder = PACKS_FOLDER + "/" + pack;
                addGroup(pack, requireContext().getAssets().list(folder), folder + "/", 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] downloaded = BitmapUtils2.getDirectory(requireContext(), "/s/", "").listFiles();
        for (File folder : downloaded == null ? new File[0] : downloaded) {
            if (folder.isDirectory() && BitmapUtils2.isStickerFolder(folder.getName())) {
                addGroup(folder.getName(), folder.list(), folder.getAbsolutePath() + "/", 2);
            }
        }
        if (groupList != null) {
            showGroups();
        }
    }

    private void addGroup(String name, String[] files, String prefix, int type) {
        List<BrushItem> stickers = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (String file : files) {
                if (BitmapUtils.isImageFile(file)) {
                    BrushItem item = new BrushItem(-1, prefix + file);
                    item.setType(type);
                    stickers.add(item);
                }
            }
        }
        if (!stickers.isEmpty()) {
            groupNames.add(name);
            groups.add(stickers);
        }
    }

    /**
     * The pack of that name, or the one that holds the sticker at that path, as the packs stand on
     * the device (read again when it is not listed yet, as after a download); -1 when none.
     */
    public int findGroupIndex(String nameOrPath) {
        int index = indexOf(nameOrPath);
        if (index < 0) {
            reloadGroups();
            index = indexOf(nameOrPath);
        }
        return index;
    }

    private int indexOf(String nameOrPath) {
        for (int i = 0; i < groups.size(); i++) {
            if (groupNames.get(i).equals(nameOrPath)) {
                return i;
            }
            for (BrushItem sticker : groups.get(i)) {
                if (sticker.getPath().equals(nameOrPath)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Opens pack index; an index out of range opens none. */
    public void selectGroup(int index) {
        if (index < 0 || index >= groups.size()) {
            return;
        }
        group = index;
        if (stickerList != null) {
            stickerList.setAdapter(new StickerAdapter(groups.get(index), getContext(),
                    (MaterialSelectListener) requireActivity()));
        }
    }

    /** Puts the sticker at that path on the photo, as a tap on it would. */
    public void addSticker(String path) {
        BrushItem item = new BrushItem(-1, path);
        item.setType(path.startsWith("/") ? 2 : 0);
        ((MaterialSelectListener) requireActivity()).onMaterialSelected(item, findGroupIndex(path));
    }

    private void showGroups() {
        List<BrushItem> covers = new ArrayList<>();
        for (List<BrushItem> stickers : groups) {
            covers.add(stickers.get(0));
        }
        FrameListAdapter adapter = new FrameListAdapter(covers, requireActivity(), true, R.layout.item_frame_03);
        adapter.setCategories(groupNames);
        adapter.setSelectable(true);
        adapter.setOnItemClickListener((item, position) -> selectGroup(position));
        groupList.setAdapter(adapter);
        selectGroup(Math.min(group, groups.size() - 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sticker_tab, container, false);
        groupList = root.findViewById(R.id.rcv_sticker_groups);
        groupList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        stickerList = root.findViewById(R.id.rcv_sticker_list);
        stickerList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        reloadGroups();
    }
}
