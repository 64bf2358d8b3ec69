package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;
import java.time.Duration;

import base.app.ads.AdConfig;
import luxury.art.sticker.maker.whatsApp.R;
import server.FileServer;

/**
 * Starts the app as a device would: the Application, then the launcher activity, then each screen
 * that the shown one starts, up to MAX_SCREENS. Each screen is drawn to target/screens/N-Name.png.
 * Run with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    static final int MAX_SCREENS = 5;
    static FileServer server;

    /** The house-ad feed points at the local server before the Application reads its address. */
    @BeforeClass
    public static void serve() throws Exception {
        server = new FileServer(Paths.get("stubs/server/files").toAbsolutePath());
        System.setProperty(AdConfig.BASE_URL_PROPERTY, server.address() + "/ads/");
    }

    @AfterClass
    public static void stop() {
        server.stop();
        System.clearProperty(AdConfig.BASE_URL_PROPERTY);
    }

    @Test
    public void run() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        assertNotNull("no launcher activity is declared in the manifest", next);
        for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // Lets the screen's timers run, as a splash waits before it opens the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // A screen with a house-ad card waits for the feed's answer and its pictures.
            TextView adHeadline = activity.findViewById(R.id.ad_headline);
            if (adHeadline != null) {
                assertTrue("the house ad did not come", Background.await(() -> adHeadline.getText().length() > 0));
                Background.settle();
            }
            String name = n + "-" + screen.getSimpleName();
            Screen.shot(activity, name);
            System.out.println("Screen " + n + ": " + screen.getName() + " -> target/screens/" + name + ".png");
            next = shadowOf(activity).getNextStartedActivity();
        }
    }
}
