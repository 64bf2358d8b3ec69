/*
 * Exercises SaveAndShareActivity under Robolectric with native graphics. picture writes a
 * solid-colour 300x200 PNG into the app's files, and open resets the static StickerRegistry.packs
 * before starting the activity on that file through the KEY_CHOOSE extra. stickers reads a pack's
 * sticker file names back from the app's own sticker content provider. The tests cover sending a
 * pack to WhatsApp and the metadata, sticker image and button state that result, and adding a
 * second picture once WhatsApp reports the pack added. They also cover sharing through a chooser
 * and the edit-more path through the home screen to CutActivity.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.download.IdentifierPrefs;
import app.stickers.StickerPackInstaller;
import app.stickers.StickerRegistry;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {
    static final String PACKS = "content://luxury.art.sticker.maker.whatsApp.stickercontentprovider/";

    /** WhatsApp's answer to "is this pack added?": yes. */
    public static class WhatsAppCheck extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI or selection, gets one row whose result column is 1;
         * insert, update and delete change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{1});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The file lands in the app's files directory and is overwritten if the name repeats. Its base
     * name becomes the sticker's name, so "my_sticker.png" is served as "my_sticker.webp".
     */
    File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    SaveAndShareActivity open(File file) {
        // packs is static, so without this reset packs built by an earlier test would still be
        // registered when the activity starts.
        StickerRegistry.packs = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class).putExtra("KEY_CHOOSE", file.getPath());
        return Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
    }

    /**
     * Collects the sticker_file_name column row by row in the order the provider returns;
     * try-with-resources closes the cursor.
     */
    List<String> stickers(String id) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(PACKS + "stickers/" + id), null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name")));
            }
        }
        return names;
    }

    @Test
    public void addToWhatsAppBuildsThePackThatTheProviderServes() throws Exception {
        SaveAndShareActivity activity = open(picture("my_sticker.png", Color.GREEN));
        activity.findViewById(R.id.btn_add_whatsapp).performClick();

        // The add button starts the enable-pack intent for a result under request code 104, with
        // the pack id as an extra.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.intent.getAction());
        assertEquals(104, sent.requestCode);
        String id = sent.intent.getStringExtra("sticker_pack_id");
        // The id sent is the one stored by IdentifierPrefs, and the metadata row below must carry
        // the same id.
        assertEquals(IdentifierPrefs.getIdentifier(activity), id);

        try (Cursor cursor = activity.getContentResolver().query(Uri.parse(PACKS + "metadata"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(id, cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("tray.png", cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        List<String> names = stickers(id);
        // The pack lists three stickers though only one picture was chosen; only the first is
        // checked, as the chosen picture under a .webp name.
        assertEquals(3, names.size());
        assertEquals("my_sticker.webp", names.get(0));
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(PACKS + "stickers_asset/" + id + "/my_sticker.webp"))) {
            Bitmap sticker = BitmapFactory.decodeStream(in);
            // The 300x200 picture comes out 512 wide. Scaled to that width its height is
            // 200*512/300 ≈ 341, leaving about 85 rows above it, so row 10 lies in a fully
            // transparent margin while the centre stays green.
            assertEquals(512, sticker.getWidth());
            int middle = sticker.getPixel(256, 256);
            // Ranges rather than exact values allow for colour shifts from the conversion to webp.
            assertTrue(Color.green(middle) > 240 && Color.red(middle) < 16);
            assertEquals(0, Color.alpha(sticker.getPixel(256, 10)));
        }

        // WhatsApp added it: the button says so.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertFalse(activity.findViewById(R.id.btn_add_whatsapp).isEnabled());
    }

    @Test
    public void aStickerForAnAddedPackTakesAPlaceholdersPlace() throws Exception {
        // The first picture builds the pack through the button before WhatsApp is made to appear
        // installed.
        SaveAndShareActivity first = open(picture("one.png", Color.RED));
        first.findViewById(R.id.btn_add_whatsapp).performClick();
        String id = IdentifierPrefs.getIdentifier(first);

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // A package named com.whatsapp plus WhatsAppCheck under the whitelist-check authority make
        // the installer see WhatsApp present and the pack already added.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Robolectric.setupContentProvider(WhatsAppCheck.class, "com.whatsapp.provider.sticker_whitelist_check");

        File two = picture("two.png", Color.BLUE);
        // Before the call the second picture is not in the pack; after it, it is.
        assertFalse(StickerPackInstaller.isStickerInstalled(first, two));
        assertTrue(StickerPackInstaller.addStickerToPack(first, two));
        assertTrue(StickerPackInstaller.isStickerInstalled(first, two));
        List<String> names = stickers(id);
        // The count stays at three, so the new sticker replaced an entry instead of being appended
        // as a fourth.
        assertEquals(3, names.size());
        assertTrue(names.contains("one.webp"));
        assertTrue(names.contains("two.webp"));
    }

    @Test
    public void shareHandsThePictureToAChooserAndAFailedAddOffersAnUpdate() throws Exception {
        SaveAndShareActivity activity = open(picture("shared.png", Color.RED));
        activity.findViewById(R.id.btn_share).performClick();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the picture travels as its
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_add_whatsapp).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // WhatsApp answering RESULT_CANCELED counts as a failed add.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        // The main looper is idled so the posted update dialog is committed before it is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("update_whatsapp"));
        assertTrue(activity.findViewById(R.id.btn_add_whatsapp).isEnabled());
    }

    @Test
    public void editMoreReopensTheCutOutScreenOnTheSavedPicture() throws Exception {
        File saved = picture("saved.png", Color.GREEN);
        SaveAndShareActivity activity = open(saved);
        activity.findViewById(R.id.btn_edit_more).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartHomeActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the home screen come back above any screens started over
        // it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Started with that intent, the home screen at once starts CutActivity with the saved
        // file's path; a green pixel at (5,5) shows it is the same picture.
        StartHomeActivity started = Robolectric.buildActivity(StartHomeActivity.class, home).setup().get();
        Intent cut = shadowOf(started).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(cut.getStringExtra("path")).getPixel(5, 5));
    }
}
