package art.luxury.mainHome;

import android.os.Bundle;

import app.ui.BaseActivity;

import luxury.art.sticker.maker.whatsApp.R;

/**
 * The home menu's page: the privacy policy, and sharing the app (the layout's shareApp handler).
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(v -> showPrivacyPolicy(this));
    }

    /** Back returns to the home screen; the press-twice-to-exit rule is the home screen's. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
