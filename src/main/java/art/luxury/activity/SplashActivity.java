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

        TextView txt_splash_logo = (TextView) findViewById(R.id.txt_splash_logo);
        txt_splash_logo.setText("Sticker Maker for WhatsApp");
        FontManager fontHelper = FontManager.getInstance(SplashActivity.this);
        txt_splash_logo.setTypeface(fontHelper.typeface);

        TextView txt_splash_copy_right = (TextView) findViewById(R.id.txt_splash_copy_right);
        txt_splash_copy_right.setText(getString(R.string.copy_right) + " " + getString(R.string.store_app_name));
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/NanamiPro-Regular2.otf");
        txt_splash_copy_right.setTypeface(type);


        Handler handler = new Handler(Looper.getMainLooper());

        // Opens the home screen after 2000 ms.
        handler.postDelayed(() -> {
            // Finishing removes the splash from the back stack, so Back on the home screen does
            // not return here.
            finish();
            startActivity(new Intent(SplashActivity.this, StartHomeActivity.class));
        }, 2000);
    }
}
