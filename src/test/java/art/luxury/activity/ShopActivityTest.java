/*
 * Runs ShopActivity against a local FileServer serving stubs/server/files, with the ad base URL
 * pointed at that server through a system property. The catalogue in AppConfig.shopData is static.
 * open polls until it is loaded, builds the activity and settles background work, and the @After
 * hook clears it after every test. laidOut makes list rows exist, titles reads material titles
 * after the house-ad row, and tapMaterial finds a material by title. The tests cover downloading
 * from a preview, search and topic filters, failed downloads, removing a download, My materials
 * closed around its ad's arrival, an ad without a package name and a search within a topic.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.sticker.material.MaterialDownloadedFragment;
import app.sticker.model.BrushItem;
import app.util.AppConfig;
import base.app.ads.AdConfig;
import art.luxury.mainHome.StartHomeActivity;
import base.app.config.StartupLoader;
import host.Background;
import luxury.art.sticker.maker.whatsApp.R;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * One server is shared by every test in the class; it is started in serve and stopped in stop.
     */
    static FileServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // The path is resolved against the working directory, so the tests must run from the
        // directory that holds stubs.
        server = new FileServer(Paths.get("stubs/server/files").toAbsolutePath());
        // Set before any activity starts so the ad code reads this server's /ads/ folder, and the
        // catalogue is cleared so the first test waits for a fresh load.
        System.setProperty(AdConfig.BASE_URL_PROPERTY, server.address() + "/ads/");
        AppConfig.shopData = null;
    }

    @AfterClass
    public static void stop() {
        // Cleared so later test classes do not use the address of a stopped server.
        System.clearProperty(AdConfig.BASE_URL_PROPERTY);
        server.stop();
    }

    /** The next test waits for the catalogue that its own start loads. */
    @After
    public void forgetCatalogue() {
        AppConfig.shopData = null;
        AppConfig.pageConfig = null;
    }

    /**
     * The request code is passed unchanged as the "request" extra.
     */
    ShopActivity open(int request) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("request", request));
    }

    /** The whole shop, as the home screen's shop tile opens it. */
    ShopActivity fromHome() {
        // Clicking the shop tile and reusing exactly the intent the home screen started means the
        // shop gets whatever extras the home screen sets.
        StartHomeActivity home = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        home.findViewById(R.id.rlt_home10_shop).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    ShopActivity open(Intent intent) {
        // Fails the test if the catalogue never loads, rather than building the shop on an empty
        // catalogue.
        assertTrue(Background.await(() -> AppConfig.shopData != null));
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // Lets the activity's background work finish before the test reads its views.
        Background.settle();
        return activity;
    }

    RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        // A 1000x4000 box binds enough rows for findViewHolderForAdapterPosition to return a
        // holder for each position the tests read; rows left unbound would give null.
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** The titles of the materials listed, below the house-ad row. */
    String titles(ShopActivity activity) {
        RecyclerView list = laidOut(activity, R.id.rcvShopMaterial);
        StringBuilder titles = new StringBuilder();
        // Starting at 1 skips the ad row: four materials give an item count of 5 and the string
        // "cats hearts gold sky".
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            titles.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_material_title)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /**
     * Scans the same way as titles and settles after the click so the preview is in place; a title
     * not found fails with its name.
     */
    void tapMaterial(ShopActivity activity, String title) {
        RecyclerView list = laidOut(activity, R.id.rcvShopMaterial);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_material_title)).getText().toString().equals(title)) {
                row.performClick();
                Background.settle();
                return;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void aStickerPackDownloadedFromItsPreviewGoesBackToTheEditor() {
        ShopActivity activity = open(2311);
        // The stub catalogue lists four materials in this order.
        assertEquals("cats hearts gold sky", titles(activity));
        // The house-ad row above the materials shows its install button with its word.
        Button install = laidOut(activity, R.id.rcvShopMaterial).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_call_to_action);
        // The install button's text is filled in asynchronously, so the test waits for it before
        // checking what it says.
        assertTrue(Background.await(() -> install.getText().length() > 0));
        assertTrue(install.isShown());
        assertEquals("Install", install.getText().toString());

        tapMaterial(activity, "cats");
        assertNotNull(activity.findViewById(R.id.imv_preview));
        activity.findViewById(R.id.btn_preview_download).performClick();
        // A finished download closes the shop, leaving the pack's files under files/s/cats.
        assertTrue(Background.await(activity::isFinishing));

        File pack = new File(activity.getFilesDir(), "s/cats");
        assertTrue(new File(pack, "cat_1.png").exists());
        assertTrue(new File(pack, "cat_2.png").exists());
        // The result names the downloaded pack and marks the download complete.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("cats", result.getStringExtra("is_use_sticker"));
        assertTrue(result.getBooleanExtra("is_download_completed", false));
    }

    @Test
    public void searchAndTopicsNarrowTheList() {
        ShopActivity activity = fromHome();
        EditText search = activity.findViewById(R.id.edt_sticker_shop_search);
        search.setText("pet");
        Background.settle();
        // "pet" appears in no title, yet cats is listed, so the search matches something besides
        // the title.
        assertEquals("cats", titles(activity));
        search.setText("");
        Background.settle();

        RecyclerView topics = laidOut(activity, R.id.rcvTopicMaterial);
        // Tapping topic 1 narrows the list to gold, and tapping it again restores all four, so a
        // second tap clears the topic.
        topics.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("gold", titles(activity));
        topics.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("cats hearts gold sky", titles(activity));

        search.setText("nothing like this");
        Background.settle();
        // A search with no match shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewNoneData).getVisibility());
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesTheMaterialInTheShop() throws Exception {
        ShopActivity activity = open(2313);
        // Index 3 is sky in the catalogue order, and its archive is repointed to a file the server
        // does not have.
        BrushItem sky = AppConfig.shopData.getItems().get(3);
        sky.downloadUrl = server.address() + "/shop/missing.zip";
        tapMaterial(activity, "sky");
        activity.findViewById(R.id.btn_preview_download).performClick();
        assertTrue(Background.await(() -> ShadowToast.getLatestToast() != null));

        assertEquals(activity.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The state stays 1, the value gold returns to when removed later, against 2 after a
        // download.
        assertEquals(1, sky.getState());
        assertFalse(new File(activity.getFilesDir(), "bg/sky/sky_1.png").exists());

        // A material whose cover does not come fails too, though its archive is whole.
        sky.downloadUrl = server.address() + "/shop/sky.zip";
        sky.thumbnailUrl = server.address() + "/shop/missing.png";
        // The toast count is taken first because the toast from the earlier failure would already
        // satisfy a non-null check.
        int failed = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_preview_download).performClick();
        assertTrue(Background.await(() -> ShadowToast.shownToastCount() > failed));
        assertFalse(activity.isFinishing());
        assertEquals(1, sky.getState());
        sky.thumbnailUrl = server.address() + "/shop/sky.png";

        // An archive that lacks a file its index names fails too.
        File served = Files.createTempDirectory("broken").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "sky.zip")))) {
            zip.putNextEntry(new ZipEntry("files.txt"));
            zip.write("sky_1.png\nsky_2.png\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("sky_1.png"));
            zip.write(new byte[]{1});
        }
        // A second server serves the broken archive and is stopped once its attempt has failed.
        FileServer broken = new FileServer(served.toPath());
        sky.downloadUrl = broken.address() + "/sky.zip";
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_preview_download).performClick();
        assertTrue(Background.await(() -> ShadowToast.shownToastCount() > toasts));
        broken.stop();
        assertEquals(1, sky.getState());

        // The next start finds neither download whole, so the material can still be downloaded.
        StartupLoader.load(activity);
        sky = AppConfig.shopData.getItems().get(3);
        assertEquals(1, sky.getState());
        assertEquals(1, sky.getType());
    }

    @Test
    public void myMaterialsListsADownloadAndRemovesIt() {
        // Request 0 opens the whole shop straight away.
        ShopActivity activity = open(0);
        tapMaterial(activity, "gold");
        activity.findViewById(R.id.btn_preview_download).performClick();
        assertTrue(Background.await(activity::isFinishing));

        ShopActivity again = fromHome();
        // Reopened from home, gold (index 2) is in state 2 and the My materials button is visible.
        assertEquals(2, AppConfig.shopData.getItems().get(2).getState());
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonDownload).getVisibility());
        MaterialDownloadedFragment mine = openMyMaterials(again);
        Background.settle();
        RecyclerView list = laidOut(again, R.id.rcvMaterialDownloaded);
        assertEquals(1, list.getAdapter().getItemCount());
        // Removing asks first; the positive button of the latest alert dialog confirms it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.settle();

        // Removal deletes files/f/gold, puts gold back to state 1 and shows the empty view in My
        // materials.
        assertFalse(new File(again.getFilesDir(), "f/gold").exists());
        assertEquals(1, AppConfig.shopData.getItems().get(2).getState());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.viewNoneData).getVisibility());

        // Back in the shop, the removed material offers its preview and download again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        mine.getView().findViewById(R.id.btn_back).performClick();
        Background.settle();
        tapMaterial(again, "gold");
        assertFalse(again.isFinishing());
        // The gold preview no longer finishes the shop, and its button reads "download" again.
        assertEquals(again.getString(R.string.download), ((TextView) again.findViewById(R.id.btn_preview_download)).getText().toString());
    }

    /** Opens My materials with no answer of the network taken in yet. */
    MaterialDownloadedFragment openMyMaterials(ShopActivity activity) {
        activity.findViewById(R.id.buttonDownload).performClick();
        // Running pending transactions commits the fragment now, so findFragmentById can return
        // it; no settle follows, so no network answer has arrived yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (MaterialDownloadedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fml_main_sticker_shop_fragment);
    }

    @Test
    public void myMaterialsClosedBeforeOrJustAfterItsAdComesLeavesTheShopWorking() {
        ShopActivity activity = fromHome();
        MaterialDownloadedFragment mine = openMyMaterials(activity);
        // Waits until the ad is set, then closes at once.
        assertTrue(Background.await(() -> mine.nativeAd != null));
        // Closed within the 100 ms in which the ad's height is set.
        mine.getView().findViewById(R.id.btn_back).performClick();
        // 200 ms covers the 100 ms step, which then runs with the fragment already gone; the test
        // passes only if nothing fails and the fragment is detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(mine.isAdded());

        // Closed before the ad has come.
        MaterialDownloadedFragment again = openMyMaterials(activity);
        // Closed straight after opening; the removal is committed and background work settled, so
        // the ad answer arrives after the fragment is gone and the shop still lists all four
        // materials.
        again.getView().findViewById(R.id.btn_back).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Background.settle();
        assertFalse(again.isAdded());
        assertEquals("cats hearts gold sky", titles(activity));
    }

    @Test
    public void aHouseAdWithoutAPackageNameShowsInTheShop() throws Exception {
        File feed = Files.createTempDirectory("feed").toFile();
        // The feed holds one ad without a packageName and one with; the headline shown must be the
        // one without.
        Files.write(new File(feed, "promo.json").toPath(), ("{\"ads\": [{\"headline\": \"On the web\"},"
                + " {\"packageName\": \"com.example.other\", \"headline\": \"Other\"}]}").getBytes(StandardCharsets.UTF_8));
        FileServer ads = new FileServer(feed.toPath());
        // The catalogue is awaited first, then the property is switched to the temporary feed and
        // setBaseUrl(null) is called.
        assertTrue(Background.await(() -> AppConfig.shopData != null));
        System.setProperty(AdConfig.BASE_URL_PROPERTY, ads.address() + "/");
        AdConfig.setBaseUrl(null);
        try {
            ShopActivity activity = open(0);
            TextView headline = laidOut(activity, R.id.rcvShopMaterial).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_headline);
            assertTrue(Background.await(() -> headline.getText().length() > 0));
            assertEquals("On the web", headline.getText().toString());
        } finally {
            System.setProperty(AdConfig.BASE_URL_PROPERTY, server.address() + "/ads/");
            AdConfig.setBaseUrl(null);
            ads.stop();
        }
    }

    @Test
    public void mySearchWithinATopicStillListsItsMatchesBesideAMaterialWithoutCategory() {
        ShopActivity activity = fromHome();
        // cats and hearts as downloaded, hearts with no category.
        AppConfig.shopData.getItems().get(0).setState(2);
        AppConfig.shopData.getItems().get(1).setState(2);
        AppConfig.shopData.getItems().get(1).category = null;
        View mine = openMyMaterials(activity).getView();
        Background.settle();
        RecyclerView topics = mine.findViewById(R.id.rcvTopicMaterial);
        topics.measure(0, 0);
        // The topic list is laid out in a 1000x200 box so its first holder exists before it is
        // tapped.
        topics.layout(0, 0, 1000, 200);
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) mine.findViewById(R.id.edt_sticker_shop_search)).setText("s");
        Background.settle();
        // Both cats and hearts contain "s", yet one row is expected: the topic keeps one of them,
        // and hearts' null category must not break the filtering.
        assertEquals(1, ((RecyclerView) mine.findViewById(R.id.rcvMaterialDownloaded)).getAdapter().getItemCount());
    }
}
