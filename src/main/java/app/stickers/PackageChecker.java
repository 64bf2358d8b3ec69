/*
 * Checks whether a sticker pack is already added by going through two fixed package names in turn.
 * For each package it first asks PackageManager whether the app exists and is enabled, and only
 * then queries that app's whitelist content provider with this app's provider authority and the
 * pack identifier. A pack counts as added when either app returns a row whose result column is 1.
 * Any missing app, null or empty cursor, or runtime failure counts as not added.
 */
package app.stickers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the WhatsApp apps on the device whether they are there and whether they already hold a
 * pack.
 */
public class PackageChecker {
    /**
     * Public and non-final, so other code can change which packages are asked.
     */
    public static String primaryPackage = "com.whatsapp";
    public static String secondaryPackage = "com.whatsapp.w4b";

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // An installed but disabled app counts as absent.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when an installed WhatsApp app reports the pack as added. */
    public static boolean isInstalled(Context context, String identifier) {
        // Primary first; the first app that reports the pack ends the search with true.
        for (String packageName : new String[]{primaryPackage, secondaryPackage}) {
            if (isPackageInstalled(packageName, context.getPackageManager()) && isAdded(context, packageName, identifier)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAdded(Context context, String packageName, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(packageName + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        // try-with-resources closes the cursor; a null cursor or one with no rows gives false.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
