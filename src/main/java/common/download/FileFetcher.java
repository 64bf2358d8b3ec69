package common.download;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Fetches files over HTTP for a screen, and cancels what that screen still has running.
 */
public class FileFetcher {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void fetch(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }

    public static void cancel(Context context) {
        client.cancelRequests(context, true);
    }
}
