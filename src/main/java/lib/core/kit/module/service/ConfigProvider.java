package lib.core.kit.module.service;

import android.content.Context;
import android.os.Bundle;

/**
 * Builds the configurations that ServiceManager and ServiceSetup are given.
 */
public class ConfigProvider {
    public static final String KEY_VALUES = "values";
    public static final String KEY_PACKAGE = "package";

    private static final ConfigProvider instance = new ConfigProvider();

    public static ConfigProvider getInstance() {
        return instance;
    }

    /** The encoded values from StaticConfig, for the service manager. */
    public Bundle getServiceConfig(Context context) {
        Bundle config = new Bundle();
        config.putStringArray(KEY_VALUES, StaticConfig.getValues());
        return config;
    }

    /** The app's own identity, for the service set-up. */
    public Bundle getSetupConfig(Context context) {
        Bundle config = new Bundle();
        config.putString(KEY_PACKAGE, context.getPackageName());
        return config;
    }
}
