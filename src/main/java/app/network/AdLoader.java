package app.network;

import android.os.Handler;
import android.os.Looper;

import app.model.NativeAdResponse;
import base.app.ads.AdConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Fetches the promo feed, a JSON file under the house-ad base URL, and answers on the main thread.
 */
public class AdLoader {
    static final String DEFAULT_FEED = "promo";

    interface AdService {
        @GET("{feed}.json")
        Call<NativeAdResponse> getAds(@Path("feed") String feed);
    }

    public static void load(Callback<NativeAdResponse> callback) {
        load(callback, DEFAULT_FEED);
    }

    /** Fetches the feed of the given name. */
    public static void load(Callback<NativeAdResponse> callback, String feed) {
        new Retrofit.Builder()
                .baseUrl(AdConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(AdService.class)
                .getAds(feed)
                .enqueue(callback);
    }
}
