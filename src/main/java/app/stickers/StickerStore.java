/*
 * Persists the sticker pack list as one JSON string under the key stickerbook in the private
 * StickerMaker preferences. It uses Gson with adapters that turn Uri values into plain strings and
 * back. saveStickers and loadStickers rely on these matching adapters, so a Uri written as text is
 * parsed back into a Uri.
 */
package app.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StickerStore {

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return Uri.parse(json.toString().replace("\"", ""));
        }
    }

    public static class UriSerializer implements JsonSerializer<Uri> {

        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * When nothing is stored, the empty string goes to Gson, which returns null rather than an
     * empty list. loadPacks checks for that null.
     */
    public static ArrayList<StickerPack> loadStickers(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);
        String json = preferences.getString("stickerbook", "");

        Type listOfTestObject = new TypeToken<ArrayList<StickerPack>>() {
        }.getType();


        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        return (ArrayList<StickerPack>) gsonBuilder.create().fromJson(json, listOfTestObject);
    }

    public static boolean saveStickers(List<StickerPack> packs, Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());
            String json = gsonBuilder.create().toJson(packs, new TypeToken<ArrayList<StickerPack>>() {
            }.getType());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("stickerbook", json);
            // apply writes asynchronously, so true means the change was queued. An exception
            // during serialization gives false.
            editor.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void clearStickers(Context context){
        SharedPreferences preferences = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes only the pack JSON; other keys in the same preferences file stay.
        editor.remove("stickerbook");
        editor.apply();
    }
}
