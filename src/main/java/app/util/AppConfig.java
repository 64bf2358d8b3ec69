package app.util;

/**
 * Process-wide values set at start-up.
 */
public class AppConfig {
    /** The store name of the app, set by AppController.onCreate. */
    public static String appName;
}
