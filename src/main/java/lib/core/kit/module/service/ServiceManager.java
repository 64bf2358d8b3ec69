/*
 * Keeps one lazily created manager. Its start needs a configuration given first by configure, and
 * a later configure replaces that configuration.
 */
package lib.core.kit.module.service;

import android.content.Context;
import android.os.Bundle;

/**
 * The service module's manager: configured once, then started with that configuration.
 */
public class ServiceManager {
    private static ServiceManager instance;

    private Bundle config;
    private boolean started;

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void configure(Bundle config) {
        this.config = config;
    }

    public void start() {
        // start without configure throws; repeated start calls just set started again.
        if (config == null) {
            throw new IllegalStateException("configure must come before start");
        }
        started = true;
    }
}
