/*
 * Builds a home screen inside another StartHomeActivity. It sets that activity's layout, wires
 * each tile to a camera, gallery, editor, shop or settings action, and puts a native ad into the
 * ad container. Every view lookup, click handler and started activity uses the held homeActivity,
 * not this instance, so onCreateHook needs homeActivity to exist already.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.ads.NativeAdFragment;

import art.luxury.activity.ShopActivity;
import art.luxury.mainHome.SettingsActivity;
import art.luxury.mainHome.StartHomeActivity;

import luxury.art.sticker.maker.whatsApp.R;

public class HomeOptionsActivity extends StartHomeActivity {
    public StartHomeActivity homeActivity;

    /**
     * The activity passed in hosts every view and receives every started activity and permission
     * request.
     */
    public HomeOptionsActivity(StartHomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        homeActivity.setContentView(R.layout.activity_home_option5);
        TextView txtTitle = homeActivity.findViewById(R.id.txt_home5_title);
        txtTitle.setText("Sticker Maker for WhatsApp");

        // The camera and create-sticker tiles use the default request codes 511 and 106.
        homeActivity.findViewById(R.id.rlt_home10_take_photo).setOnClickListener(v -> HomeOptionsActivity.this.requestCameraAccessDefault(homeActivity));

        homeActivity.findViewById(R.id.rlt_home10_gallery).setOnClickListener(v -> openGallery(homeActivity));

        homeActivity.findViewById(R.id.rlt_home10_create_sticker).setOnClickListener(v -> requestGalleryAccessDefault(homeActivity));

        // The hair and overlay tiles pick one for the body editor (104) and the overlay editor (105).
        homeActivity.findViewById(R.id.rlt_home10_body).setOnClickListener(v -> requestGalleryAccess(104, homeActivity));
        homeActivity.findViewById(R.id.rlt_home10_overlay).setOnClickListener(v -> requestGalleryAccess(105, homeActivity));
        homeActivity.findViewById(R.id.rlt_home10_shop).setOnClickListener(v -> homeActivity.startActivity(new Intent(homeActivity, ShopActivity.class)));

        homeActivity.findViewById(R.id.imb_home5_menu).setOnClickListener(v -> {
            Intent intent = new Intent(homeActivity, SettingsActivity.class);
            homeActivity.startActivity(intent);
        });

        // Corner radius 20, no fallback view (-1), and no forced load failure.
        showHomeFragment(NativeAdFragment.newInstance(R.layout.ads_custom_home5), false, 20,
                R.id.containerMyAdsApp, -1, homeActivity);
    }
}
