package lib.core.kit.module.service;

import android.content.Context;
import android.os.Bundle;

/**
 * The service module's second start-up step: records the app that set it up.
 */
public class ServiceSetup {
    private static String packageName;

    public static void init(Context context, Bundle setupConfig) {
        packageName = setupConfig.getString(ConfigProvider.KEY_PACKAGE);
    }
}
