/*
 * Previews the saved picture whose path comes in the "KEY_CHOOSE" extra. The add button starts out
 * disabled when the pack already holds the picture. It becomes disabled after a direct add
 * succeeds, or when WhatsApp answers `REQUEST_ADD_PACK` with RESULT_OK. Share sends the file
 * through a content URI, and Edit more hands the path back to the home screen.
 */
package art.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.stickers.StickerPackInstaller;
import app.util.BitmapUtils2;
import art.luxury.mainHome.StartHomeActivity;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The share screen: shows the saved picture (extra "KEY_CHOOSE", its path), adds it to the app's
 * WhatsApp sticker pack, shares it with another app, or takes it back to the cut-out screen.
 */
public class SaveAndShareActivity extends FragmentActivity implements View.OnClickListener {
    /** The request code under which WhatsApp answers the pack's add intent. */
    public static final int REQUEST_ADD_PACK = 104;

    public File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        // The extra must be present; without it `getExtras` or the File constructor fails before
        // anything is shown.
        imageFile = new File(getIntent().getExtras().getString("KEY_CHOOSE"));
        ((ImageView) findViewById(R.id.img_preview)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_add_whatsapp).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_edit_more).setOnClickListener(this);
        showAdded(StickerPackInstaller.isStickerInstalled(this, imageFile));
    }

    public void showAdded(boolean added) {
        TextView addButton = findViewById(R.id.btn_add_whatsapp);
        // Once the picture is in the pack, the button is disabled and relabelled so the same
        // picture is not added twice.
        addButton.setEnabled(!added);
        addButton.setText(added ? R.string.added_to_whatsapp : R.string.add_to_whatsapp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_add_whatsapp) {
            // Only a true result marks the button at once; on false the button keeps its state.
            if (StickerPackInstaller.addStickerToPack(this, imageFile)) {
                showAdded(true);
            }
        } else if (id == R.id.btn_share) {
            Uri uri = BitmapUtils2.getUriForFile(this, imageFile, false);
            // The read grant lets the chosen app open the content URI without access to the file
            // path.
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.share)));
        } else if (id == R.id.btn_edit_more) {
            // The home, with the screens above it closed, opens the cut-out screen on this picture.
            startActivity(new Intent(this, StartHomeActivity.class).putExtra("editMore", true)
                    .putExtra("imagePath", imageFile.getPath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_ADD_PACK) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            showAdded(true);
        } else if (data == null) {
            new StickerPackInstaller.UpdateWhatsAppDialog().show(getSupportFragmentManager(), "update_whatsapp");
        } else {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
}
