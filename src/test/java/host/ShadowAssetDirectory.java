package host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's asset manager lists every file below a folder, with sub-paths, where Android lists
 * only the folder's own entries ("dots", not "dots/1.png"). This brings the listing back to
 * Android's, so the app's folder scans (brushes/, overlay/, ...) see what a device shows them.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowAssetDirectory extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] listed = ShadowArscAssetManager14.nativeList(ptr, path);
        if (listed == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String name : listed) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
