/*
 * One Robolectric test checks what the application class sets up when it is created: getInstance
 * returns the running application, the app name in AppConfig comes from the store_app_name string,
 * and FontManager holds a loaded typeface that is not the default one.
 */
package art.luxury.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppConfig;
import base.app.res.font.FontManager;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void onCreateSetsUpTheApplication() {
        // Robolectric builds the manifest's application class before the test runs, so this cast
        // only holds while that class is AppController.
        AppController app = (AppController) RuntimeEnvironment.getApplication();

        assertSame(app, AppController.getInstance());
        assertEquals(app.getString(R.string.store_app_name), AppConfig.appName);
        Typeface font = FontManager.getInstance(app).typeface;
        assertNotNull(font);
        assertNotEquals(Typeface.DEFAULT, font);
    }
}
