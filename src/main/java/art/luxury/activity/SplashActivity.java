package art.luxury.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import base.app.res.font.FontManager;
import art.luxury.mainHome.StartHomeActivity;

import luxury.art.sticker.maker.whatsApp.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        TextView logoText = findViewById(R.id.txt_splash_logo);
        logoText.setText("Sticker Maker for WhatsApp");
        FontManager fontManager = FontManager.getInstance(SplashActivity.this);
        logoText.setTypeface(fontManager.typeface);

        TextView copyrightText = findViewById(R.id.txt_splash_copy_right);
        copyrightText.setText(getString(R.string.copy_right) + " " + getString(R.string.store_app_name));
        Typeface typeface = Typeface.createFromAsset(getAssets(), FontManager.FONT_ASSET);
        copyrightText.setTypeface(typeface);


        Handler handler = new Handler(Looper.getMainLooper());

        // finish is called before starting the home activity, so back from the home screen does
        // not return to the splash.
        handler.postDelayed(() -> {
            finish();
            startActivity(new Intent(SplashActivity.this, StartHomeActivity.class));
        }, 2000);
    }
}
