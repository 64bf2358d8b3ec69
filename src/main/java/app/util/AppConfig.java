package app.util;

import app.download.PageConfig;
import app.download.ShopData;

/**
 * Process-wide values set at start-up.
 */
public class AppConfig {
    /** The store name of the app, set by AppController.onCreate. */
    public static String appName;

    /** The shop's catalogue and its settings, loaded by StartupLoader; null until then. */
    public static ShopData shopData;
    public static PageConfig pageConfig;

    /** The width of the material preview in pixels; 0 until a preview has been laid out. */
    public static int previewWidth;
}
