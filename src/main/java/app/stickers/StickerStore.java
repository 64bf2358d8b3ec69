package app.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import h.e.c.k_2;
import h.e.c.l_2;
import h.e.c.q;
import h.e.c.r;
import h.e.c.s;
import h.e.c.z.a;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the whole sticker pack list as one serialized string under the "stickerbook" key of the
 * private "StickerMaker" preferences. Load, save and clear must all use this same file and key.
 */
public class StickerStore {

    public static class UriDeserializer implements k_2<Uri> {
        @Override
        public Uri a(l_2 json, Type typeOfT, h.e.c.j_2 context) {
            // Every double quote is stripped from the element's text before parsing, so a quoted
            // value becomes the bare URI. A quote inside the URI itself is lost as well.
            return Uri.parse(json.toString().replace("\"", ""));
        }
    }

    public static class UriSerializer implements s<Uri> {

        @Override
        public l_2 a(Uri src, Type typeOfSrc, r context) {
            return new q(src.toString());
        }
    }

    /**
     * The Uri handler registered here has to match the one registered in saveStickers, or stored
     * URIs will not read back.
     */
    public static ArrayList<StickerPack> loadStickers(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);
        String json = preferences.getString("stickerbook", "");

        Type listOfTestObject = new a<ArrayList<StickerPack>>() {
        }.b();


        h.e.c.g_2 gsonBuilder = new h.e.c.g_2();
        gsonBuilder.a(Uri.class, new UriDeserializer());
        return (ArrayList<StickerPack>) gsonBuilder.a().a(json, listOfTestObject);
    }

    /**
     * Returns false if anything throws. True only means the write was queued, because apply()
     * writes to disk asynchronously.
     */
    public static boolean saveStickers(List<StickerPack> packs, Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);

            h.e.c.g_2 gsonBuilder = new h.e.c.g_2();
            gsonBuilder.a(Uri.class, new UriSerializer());
            String json = gsonBuilder.a().a(packs, new a<ArrayList<StickerPack>>() {
            }.b());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("stickerbook", json);
            editor.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the stored string is removed; StickerRegistry.packs in memory is left as it is.
     */
    public static void clearStickers(Context context){
        SharedPreferences preferences = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("stickerbook");
        editor.apply();
    }
}
