/*
 * Tests the native-ad fragment against ad responses read from local stub files through a small
 * file server. Class setup starts the server and points the ad base URL system property at its
 * "/ads/" path before any test runs. Class teardown clears the property and stops the server. One
 * test checks that a promo for another app fills the ad views and opens its store page on click.
 * The other checks that a fragment removed before its promo arrives stays detached once background
 * work has settled.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import base.app.ads.AdConfig;
import host.Background;
import host.FragmentHost;
import luxury.art.sticker.maker.whatsApp.R;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFragmentTest {
    /**
     * Static because JUnit's class-level setup and teardown are static, and the one server is
     * shared by every test in the class.
     */
    static FileServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = new FileServer(Paths.get("stubs/server/files").toAbsolutePath());
        // Ad requests made while this property is set resolve against the files under
        // stubs/server/files, so the expected headline and package come from those stubs.
        System.setProperty(AdConfig.BASE_URL_PROPERTY, server.address() + "/ads/");
    }

    @AfterClass
    public static void stop() {
        // Cleared before stopping the server so that later test classes do not pick up the URL of
        // a server that is no longer running.
        System.clearProperty(AdConfig.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void unfilledAdFallsBackToThePromoOfAnotherApp() {
        NativeAdFragment fragment = FragmentHost.open(NativeAdFragment.newInstance(R.layout.ads_custom_home5));
        TextView headline = fragment.getView().findViewById(R.id.ad_headline);

        // The promo loads in the background, so the headline is empty at first; await polls the
        // condition and returns a boolean for assertTrue to check.
        assertTrue(Background.await(() -> headline.getText().length() > 0));
        assertEquals("Photo Collage", headline.getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.fmlNativeAds).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.imvCover).getVisibility());

        // getNextStartedActivity returns the intent the click recorded, which is expected to be
        // the store link of the promoted package.
        fragment.getView().findViewById(R.id.tnaRoot).performClick();
        Intent market = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.collage", market.getDataString());
    }

    @Test
    public void aPromoThatComesAfterItsScreenHasGoneIsDropped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NativeAdFragment fragment = NativeAdFragment.newInstance(R.layout.ads_custom_home5);
        // commitNow attaches the fragment synchronously, so its ad load starts before the remove
        // transaction below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Lets any background load that was started finish after removal; the test expects
        // delivering that late result not to crash or re-attach the fragment.
        Background.settle();
        assertFalse(fragment.isAdded());
    }
}
