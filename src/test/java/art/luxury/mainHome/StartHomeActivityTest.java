/*
 * Robolectric tests for the splash, home and settings screens, and for how the home tiles lead to
 * the editors. A home tile asks for storage if needed, starts a picker or the camera for a result
 * with its own request code, and once the result arrives it prepares the photo in the background
 * and starts an editor with it in the extras. The helpers follow that path: home builds the screen
 * with or without storage, galleryPhoto and photo write red test images, pick clicks a tile and
 * answers its picker with a uri, and next waits for the editor that follows. nextForResult pops
 * both shadow lists so that next sees only the editor.
 */
package art.luxury.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import app.util.BitmapUtils2;
import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.GalleryActivity;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.activity.SplashActivity;
import host.Background;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * Native graphics mode gives real JPEG and PNG encoding and decoding, so red pixels read back from
 * saved files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeActivityTest {
    /**
     * Both permissions are granted by home(true) and reported in the permission result test.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The screen asked for a result next; it leaves the list of started screens too. */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // The shadow records a started-for-result screen in the started list as well; popping both
        // keeps next from returning the picker rather than the editor.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return next;
    }

    StartHomeActivity home(boolean storageGranted) {
        if (storageGranted) {
            // Granting on the application before the screen is built lets it see storage as
            // allowed from its first click.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(StartHomeActivity.class).setup().get();
    }

    static File photo(File file) throws Exception {
        // A 40 by 30 red JPEG; JPEG is lossy, so the tests that compare colours use galleryPhoto's
        // PNG instead.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A photo put in the device's gallery, as a camera app would. */
    static Uri galleryPhoto(Activity activity) throws Exception {
        // The row is inserted into MediaStore first, and its uri is then opened for the PNG bytes;
        // PNG is lossless, so the red pixel comes back unchanged.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "red.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** The screen started next, once the background work that leads to it is done. */
    static Intent next(Activity activity) {
        // await returns false if no screen is started in time, and that fails the test.
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheHomeScreenAfterItsPause() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Moves the main looper's clock forward 2 seconds so the splash's delayed start runs;
        // before that nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(StartHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void createStickerPicksAPhotoAndOpensTheCutOut() throws Exception {
        StartHomeActivity activity = home(true);
        // The create-sticker tile asks with request code 106 and opens CutActivity with from set
        // to -6 and a path to a copy of the photo that decodes to red.
        Intent cut = pick(activity, R.id.rlt_home10_create_sticker, 106, galleryPhoto(activity));
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(-6, cut.getIntExtra("from", 0));
        assertEquals(Color.RED, BitmapFactory.decodeFile(cut.getStringExtra("path")).getPixel(5, 5));
    }

    /** Picks the photo at uri through the tile, as the picker would answer; the screen opened on it. */
    static Intent pick(StartHomeActivity activity, int tile, int requestCode, Uri uri) {
        activity.findViewById(tile).performClick();
        ShadowActivity.IntentForResult chooser = nextForResult(activity);
        assertEquals(requestCode, chooser.requestCode);
        // RESULT_OK with the uri as data is what the home screen reads as the picked photo.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return next(activity);
    }

    @Test
    public void hairAndOverlayTilesOpenTheirEditorsOnThePickedPhoto() throws Exception {
        StartHomeActivity activity = home(true);
        // The body tile uses request code 104 and sets HairColor, so the editor built from that
        // intent opens the hair screen on the red photo.
        Intent body = pick(activity, R.id.rlt_home10_body, 104, galleryPhoto(activity));
        assertTrue(body.getBooleanExtra("HairColor", false));
        SlimBodyActivity bodyEditor = Robolectric.buildActivity(SlimBodyActivity.class, body).setup().get();
        assertTrue(Background.await(() -> bodyEditor.scaleImage != null));
        assertEquals(Color.RED, bodyEditor.currentBitmap.getPixel(5, 5));

        Intent frame = pick(activity, R.id.rlt_home10_overlay, 105, galleryPhoto(activity));
        FrameEditorActivity frameEditor = Robolectric.buildActivity(FrameEditorActivity.class, frame).setup().get();
        // One second on the main looper lets the frame editor finish its startup work before the
        // overlay fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(frameEditor.getSupportFragmentManager().findFragmentByTag("overlayFragment").isVisible());
    }

    @Test
    public void aPhotoFromAUriWithoutAFileOpensWithItsOwnOrientation() throws Exception {
        StartHomeActivity activity = home(true);
        File turned = photo(new File(activity.getCacheDir(), "turned.jpg"));
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(turned.toPath());
        // This uri has no file behind it; the registered supplier serves the JPEG's bytes, so the
        // orientation of 90 can only come from the EXIF read from that stream.
        Uri document = Uri.parse("content://documents/turned");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(bytes));

        Intent cut = pick(activity, R.id.rlt_home10_create_sticker, 106, document);
        assertEquals(90, cut.getIntExtra("orientationImage", -1));
    }

    @Test
    public void takePhotoCapturesIntoTheTempFileAndOpensTheCutOut() throws Exception {
        // The host keeps androidx's classes across tests, each with its own storage folders; the
        // file provider's roots cached by an earlier test would be that test's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The temp file is resolved again below by the same name, so the roots this test caches
        // and the file it writes share one folder.
        StartHomeActivity activity = home(true);
        activity.findViewById(R.id.rlt_home10_take_photo).performClick();
        ShadowActivity.IntentForResult camera = nextForResult(activity);
        // The camera is asked with request code 511 and the image capture action.
        assertEquals(511, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The photo is written to the temp file path before the result comes in; the result
        // carries no data, so CutActivity is given that file's path.
        File shot = photo(BitmapUtils2.resolveFile("tmppic141218.jpg", activity, "", ""));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent cut = next(activity);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(shot.getPath(), cut.getStringExtra("path"));
    }

    @Test
    public void storageIsAskedForFirstAndOnlyAGrantOpensThePicker() {
        StartHomeActivity denied = home(false);
        denied.findViewById(R.id.rlt_home10_create_sticker).performClick();
        // Without storage the click asks for permission with request code 9 instead of opening the
        // picker.
        assertEquals(9, shadowOf(denied).getLastRequestedPermission().requestCode);
        // Pops the entry the permission request left, so the later null check sees only what the
        // result itself starts.
        nextForResult(denied);
        // One of the two permissions denied is enough to keep the picker closed.
        denied.onRequestPermissionsResult(9, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(denied).getNextStartedActivityForResult());

        StartHomeActivity granted = home(false);
        granted.findViewById(R.id.rlt_home10_create_sticker).performClick();
        nextForResult(granted);
        granted.onRequestPermissionsResult(9, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both granted, the pending action goes on and opens the picker with 106.
        assertEquals(106, shadowOf(granted).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void galleryAndMenuOpenTheirScreensAndBackTwiceLeaves() {
        StartHomeActivity activity = home(true);
        activity.findViewById(R.id.rlt_home10_gallery).performClick();
        // The gallery tile and the menu button start their screens directly, with no result asked
        // for.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.imb_home5_menu).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // The first back only shows the exit toast; a second back finishes the screen.
        assertEquals(activity.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowsThePrivacyPolicyAndSharesTheApp() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_privacy_policy).performClick();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        // The policy dialog holds a WebView that loads the policy page.
        WebView page = policy.findViewById(R.id.webview);
        assertEquals("https://policy.example/Privacy.html", shadowOf(page).getLastLoadedUrl());

        // The share row is the second child of the layout's root view, so the lookup depends on
        // the row order in that layout.
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(1).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent is wrapped in a chooser, and its text ends with a store link built from
        // the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + settings.getPackageName()));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
