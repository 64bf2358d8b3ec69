package base.app.ads;

/**
 * Where the house-ad feed is served from. The system property "ads.base.url" overrides the URL that
 * the app sets, so that a run or a test can point the feed at a server on this machine.
 */
public class AdConfig {
    public static final String BASE_URL_PROPERTY = "ads.base.url";

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = System.getProperty(BASE_URL_PROPERTY, url);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
