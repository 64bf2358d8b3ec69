/*
 * Keeps one app-built sticker pack and hands it to the messaging app. addStickerToPack either
 * appends a file to the first pack in StickerRegistry.packs, when that pack is installed, or
 * builds a new pack and sends an enable intent for it; StickerStore persists the list on each
 * path. The pack identifier and a version counter live in IdentifierPrefs. clearStickerCache and
 * isStickerInstalled use the same identifier to find the on-disk sticker directory. The nested
 * dialog offers a store link when enabling the pack fails.
 */
package app.stickers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.download.IdentifierPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import luxury.art.sticker.maker.whatsApp.R;

public class StickerPackInstaller {

    /**
     * Expects at least one pack in the registry. Deletes the file of the first sticker whose path
     * contains the temp marker and drops that entry, so only one temp entry goes per call. It then
     * sorts the remaining stickers by path.
     */
    public static void removeTempSticker() {
        List<Sticker> l = StickerRegistry.packs.get(0).getStickers();
        Iterator<Sticker> iter = l.listIterator();

        while (iter.hasNext()) {
            Sticker sticker = iter.next();
            if(sticker.getUri().getPath().contains("010420tmp")) {
                new File(sticker.getUri().getPath()).delete();
                iter.remove();

                break;
            }
        }
        Collections.sort(l, (lhs, rhs) -> lhs.getUri().getPath().compareTo(rhs.getUri().getPath()));
    }

    public static void addPackToWhatsApp(Activity activity, StickerPack pack) {
        final Intent intent = new Intent();
        // Sends the pack id, this app's content-provider authority and the pack name. The
        // receiving app replies through onActivityResult with request code 104; if no app handles
        // the action, a toast is shown instead.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        Log.w("IS IT A NEW IDENTIFIER?",pack.getIdentifier());
        intent.putExtra("sticker_pack_id", pack.getIdentifier());
        intent.putExtra("sticker_pack_authority", "luxury.art.sticker.maker.whatsApp.stickercontentprovider");
        intent.putExtra("sticker_pack_name", pack.getName());

        try {
            activity.startActivityForResult(intent, 104);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns true when the sticker was appended to a pack that is already installed, and false
     * when a new pack had to be built and sent for enabling.
     */
    public static boolean addStickerToPack(final Activity activity, File stickerFile) {

        // Reuses the stored identifier so packs built on this device keep one id. A missing or
        // empty value gets a fresh random UUID, which is saved for later calls.
        String oldIdentifier = IdentifierPrefs.getIdentifier(activity);
        String identifier;
        if (oldIdentifier == null || oldIdentifier.equals("")) {
            identifier = UUID.randomUUID().toString();
            IdentifierPrefs.setIdentifier(activity, identifier);
        } else {
            identifier = oldIdentifier;
        }
        // The counter rises by one on every call and becomes the pack version; for example, a
        // stored 4 makes this pack's version 5.
        int counter = IdentifierPrefs.getCounter(activity);
        counter = counter +1;
        IdentifierPrefs.setCounter(activity, counter);

        if (StickerRegistry.packs != null && StickerRegistry.packs.size() > 0) {
            // A pack is extended in place only when the messaging app reports it as installed.
            // Otherwise the code below replaces the whole list.
            if (PackageChecker.isInstalled(activity, StickerRegistry.packs.get(0).identifier)) {
                StickerRegistry.packs.get(0).version = String.valueOf(counter);
                StickerRegistry.packs.get(0).addSticker(activity, stickerFile, "", true);
                // Runs after addSticker so any temp entry is gone before the list is saved.
                removeTempSticker();
                StickerStore.saveStickers(StickerRegistry.packs, activity);
                return true;
            }
        }

        StickerPack pack = new StickerPack(identifier,
                "Sticker Maker for WhatsApp",
                activity.getString(R.string.store_app_name),
                stickerFile,
                "", "", "", "",
                activity,String.valueOf(counter));

        // Discards any earlier packs, so the registry holds only this new one.
        StickerRegistry.packs = new ArrayList<>();
        StickerRegistry.packs.add(pack);
        StickerRegistry.packs.get(0).addSticker(activity,stickerFile, "", true);
        StickerRegistry.packs.get(0).addSticker(activity, null, "", true);
        StickerRegistry.packs.get(0).addSticker(activity, null, "", true);

        addPackToWhatsApp(activity, StickerRegistry.packs.get(0));
        StickerStore.saveStickers(StickerRegistry.packs, activity);
        return false;
    }

    public static final class UpdateWhatsAppDialog extends DialogFragment {

        public UpdateWhatsAppDialog() {
        }

        /**
         * Limits the view intent to the store app's package; if that app is absent, a toast is
         * shown instead.
         */
        public final void openPlayStoreUrl(String url) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), luxury.art.sticker.maker.whatsApp.R.string.cannot_find_play_store, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(luxury.art.sticker.maker.whatsApp.R.string.add_pack_fail_prompt_update_whatsapp);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, (di, i) -> dismiss());
            // The negative button carries the store-link action, while OK only closes the dialog.
            builder.setNegativeButton(luxury.art.sticker.maker.whatsApp.R.string.add_pack_fail_prompt_update_play_link, (di, i) -> openPlayStoreLink());
            return builder.create();
        }


        /**
         * Picks the link by which package variants are installed: both give the developer page,
         * one gives that package's details page, and neither opens nothing. Does nothing when the
         * fragment has no activity.
         */
        public final void openPlayStoreLink() {
            if(getActivity() != null) {
                PackageManager pm = getActivity().getPackageManager();
                String url;
                boolean hasPrimary = PackageChecker.isPackageInstalled(PackageChecker.primaryPackage, pm);
                boolean hasSecondary = PackageChecker.isPackageInstalled(PackageChecker.secondaryPackage, pm);

                if (hasPrimary && hasSecondary) {
                    url = "https://play.google.com/store/apps/developer?id=WhatsApp+Inc.";
                } else if (hasPrimary) {
                    url = "http://play.google.com/store/apps/details?id=" + PackageChecker.primaryPackage;
                } else if (hasSecondary) {
                    url = "http://play.google.com/store/apps/details?id=" + PackageChecker.secondaryPackage;
                } else {
                    return;
                }
                openPlayStoreUrl(url);
            }
        }

    }

    /**
     * Empties the in-memory list and the saved JSON first. It then deletes the sticker directory
     * for the stored identifier, if one exists; the identifier and counter stay in
     * IdentifierPrefs. Any exception ends the method quietly.
     */
    public static void clearStickerCache(Context context){
        try {
            StickerRegistry.packs = new ArrayList<>();
            StickerStore.clearStickers(context);

            String oldIdentifier = IdentifierPrefs.getIdentifier(context);
            if (oldIdentifier == null || oldIdentifier.equals("")) {
                return;
            } else {
                File stickerDestination = new File(StickerFileUtils.getStickerDirectory(context, oldIdentifier));
                if(stickerDestination.exists()) deleteRecursively(stickerDestination);
            }

        }catch(Exception ignored){
            return;
        }
    }

    /**
     * Deletes the children before the directory itself, because a directory that still has entries
     * cannot be deleted.
     */
    public static void deleteRecursively(File file){
        if(file.isDirectory()){
            for(File child : file.listFiles()){
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Reports whether a webp in the pack directory shares this file's sticker prefix. A missing
     * file, identifier or directory gives false, and so does any exception.
     */
    public static boolean isStickerInstalled(Context context, File file) {
        try {
            String oldIdentifier = IdentifierPrefs.getIdentifier(context);
            if (!file.exists() || oldIdentifier == null || oldIdentifier.equals("")) {
                return false;
            } else {
                File stickerDestination = new File(StickerFileUtils.getStickerDirectory(context, oldIdentifier));
                if(stickerDestination.exists()) {
                    // A directory left over from a pack the messaging app no longer has is
                    // deleted, and the answer is false.
                    if(!PackageChecker.isInstalled(context, oldIdentifier)){
                        deleteRecursively(stickerDestination);
                        return false;
                    }
                    String stickerPrefix = StickerFileUtils.getStickerPrefix(file.getName());
                    for (final File stickerFile : stickerDestination.listFiles()) {
                        if(stickerFile.getName().endsWith(("webp"))){
                            if(stickerFile.getName().contains(stickerPrefix)){
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }catch(Exception ignored){
            return false;
        }

    }
}
