/*
 * Holds the process-wide list of sticker packs in a static field and refills it from StickerStore
 * when a lookup finds it empty.
 */
package app.stickers;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class StickerRegistry {

    /**
     * During class initialization this field is still null, so the call returns a new empty list.
     */
    public static ArrayList<StickerPack> packs = getPacksOrEmpty();

    /**
     * Returns null when no pack has the identifier, even after a reload.
     */
    public static StickerPack findPack(String identifier, Context context){
        if(packs.isEmpty()) loadPacks(context);
        Log.w("THIS IS THE ALL STICKER", packs.toString());
        for(StickerPack pack : packs){
            if (pack.getIdentifier().equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    public static ArrayList<StickerPack> getPacksOrEmpty() {
        if(packs == null){
            Log.w("IS PACKS NULL?", "YES");
            return new ArrayList<StickerPack>();
        }else{
            Log.w("IS PACKS NULL?", "NO");
            return packs;
        }
    }

    /**
     * Keeps the current list when the store returns null or an empty list, so an empty save never
     * wipes packs already in memory.
     */
    public static void loadPacks(Context context) {
        ArrayList<StickerPack> packs = StickerStore.loadStickers(context);
        if(packs != null && packs.size() != 0){
            StickerRegistry.packs = packs;
        }
    }

    public static ArrayList<StickerPack> getPacks() { return packs; }
}
