/*
 * Registers configuration values and, when the process starts, sets up ads, shared services and
 * fonts before any activity runs. The static block runs when the class loads, so the four values
 * are set before onCreate. onCreate publishes the instance for getInstance, performs its setup on
 * the main thread and hands the remaining loading to a background thread.
 */
package art.luxury.mainHome;

import android.os.StrictMode;

import com.google.android.gms.ads.MobileAds;

import support.application.BaseApplication;

import base.app.config.StartupLoader;
import app.util.AppConfig;
import base.app.ads.AdConfig;
import base.app.init.Initializer;

import base.app.res.font.FontManager;

import lib.core.kit.module.service.ServiceSetup;
import lib.core.kit.module.service.StaticConfig;
import lib.core.kit.module.service.ConfigProvider;
import lib.core.kit.module.service.ServiceManager;

import luxury.art.sticker.maker.whatsApp.R;

public class AppController extends BaseApplication {

    static {
        StaticConfig.setPrimary("DW4GhFBMcmo5AGvwxT31iQUKv0XA6N90VhLKFakacLNOHZqtYJZIY/z+DF4u/QYw");
        StaticConfig.setSecondary("DW4GhFBMcmo5AGvwxT31iWRsHtf6plSEb66zcTOvvtfiCnoFiLZ0ZEIB/61Pc/wQ");
        StaticConfig.setTertiary("DW4GhFBMcmo5AGvwxT31iaMNhvq2I3WQ1QllFLG0tXmOOKYN5mu69BIx2n4yYQlk");
        StaticConfig.setQuaternary("DW4GhFBMcmo5AGvwxT31iTXTS34XYD8WUixnlqT7m8W48IX4GVa5QeMcFcrUgtxS");
    }

    /**
     * Null until onCreate runs.
     */
    public static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // An empty builder yields a VM policy with no checks enabled, and it replaces any policy
        // set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        MobileAds.initialize(this);
        AdConfig.setBaseUrl("https://cdn.example/datacenter/master/ads/");
        new Initializer(getApplicationContext()).start();
        AppConfig.appName = getString(R.string.store_app_name);
        // The service manager is configured before start is called on it.
        ServiceManager.getInstance(getApplicationContext()).configure(ConfigProvider.getInstance().getServiceConfig(getApplicationContext()));
        ServiceManager.getInstance(getApplicationContext()).start();
        ServiceSetup.init(getApplicationContext(), ConfigProvider.getInstance().getSetupConfig(getApplicationContext()));
        FontManager.getInstance(getApplicationContext());

        // Runs in parallel with the rest of startup, so onCreate returns without waiting for the
        // load.
        new Thread(() -> StartupLoader.load(AppController.this)).start();
    }
}
