package base.app.config;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.download.ShopData;
import app.sticker.model.BrushItem;
import app.util.AppConfig;
import base.app.ads.AdConfig;
import common.download.ArchiveExtractTask;
import common.download.PathCodec;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Start-up work that runs off the main thread: makes the app's working folders under its files
 * directory (backgrounds, stickers, frames), so the editors and downloads find them in place; then
 * loads the shop's catalogue, served beside the house-ad feed, and marks the materials that are
 * already downloaded whole.
 */
public class StartupLoader {
    static final String[] FOLDERS = {"bg", "s", "f"};
    static final String[] CATEGORIES = {"background", "sticker", "frame"};

    interface ShopService {
        @GET("catalogue.json")
        Call<ShopData> getCatalogue();
    }

    public static void load(Context context) {
        for (String folder : FOLDERS) {
            new File(context.getFilesDir(), folder).mkdirs();
        }
        loadShop(context);
    }

    /** Without a connection the catalogue stays null, and the shop says so. */
    static void loadShop(Context context) {
        try {
            String url = HttpUrl.get(AdConfig.getBaseUrl()).resolve("../shop/").toString();
            ShopData data = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build()
                    .create(ShopService.class).getCatalogue().execute().body();
            if (data == null) {
                return;
            }
            for (BrushItem item : data.getItems()) {
                item.pathPrefix = new File(context.getFilesDir(), folderOf(item.getCategory())) + "/";
                // A download that failed or came incomplete leaves a folder without all its files.
                List<String> missing = ArchiveExtractTask.missingFiles(new File(item.pathPrefix + item.getPackageName()),
                        new String(PathCodec.encodedName, StandardCharsets.UTF_8));
                boolean downloaded = missing != null && missing.isEmpty();
                item.setState(downloaded ? 2 : 1);
                item.setType(downloaded ? 2 : 1);
            }
            AppConfig.pageConfig = data.getConfig();
            AppConfig.shopData = data;
        } catch (IOException | RuntimeException e) {
            // No catalogue: the shop shows its no-connection view.
        }
    }

    /** The folder that a material of the category is downloaded into. */
    static String folderOf(String category) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i].equals(category)) {
                return FOLDERS[i];
            }
        }
        return FOLDERS[1];
    }
}
