package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.crop.CropFragment;
import app.main.overlay.sticker.StickerView;
import app.effects.ui.EffectEditorFragment;
import app.overlay.editor.OverlayFragment;
import host.Background;
import luxury.art.sticker.maker.whatsApp.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {

    /** The editor as the cut-out screen opens it: on a red 400 x 200 cut-out in tmp191119. */
    FrameEditorActivity open() throws Exception {
        return open(false);
    }

    FrameEditorActivity open(boolean overlay) throws Exception {
        Bitmap cut = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("fromFrame", -6).putExtra("shop", false).putExtra("openOverlay", overlay);
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    void click(FrameEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolsOpenFromTheirButtonsAndHandTheirResultToThePhoto() throws Exception {
        FrameEditorActivity activity = open();
        assertEquals(400, activity.blurBitmap2.getWidth());

        click(activity, R.id.button_pip_crop);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        crop.getView().findViewById(R.id.button2).performClick();
        crop.getView().findViewById(R.id.button_apply_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, activity.blurBitmap2.getWidth());
        assertEquals(200, activity.blurBitmap2.getHeight());

        for (int id : new int[]{R.id.button_pip_motion, R.id.button_pip_brush, R.id.btnFrameEditorBorderBitmap,
                R.id.button_pip_pip, R.id.button_pip_blur, R.id.button_pip_glitch}) {
            int before = activity.getSupportFragmentManager().getFragments().size();
            click(activity, id);
            assertEquals(before + 1, activity.getSupportFragmentManager().getFragments().size());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }

        click(activity, R.id.button_pip_blur_effect);
        EffectEditorFragment blur = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EffectEditorFragment) {
                blur = (EffectEditorFragment) fragment;
            }
        }
        Bitmap photo = activity.blurBitmap2;
        blur.getView().findViewById(R.id.btnSave).performClick();
        assertTrue(Background.await(() -> activity.blurBitmap2 != photo));
    }

    @Test
    public void saveOpensTheShareScreenAndTheShopButtonOpensTheStickerShop() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.btn_sticker_shop);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2311, shop.getIntExtra("request", 0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.button_save_pip_image);
        assertTrue(Background.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("KEY_CHOOSE")).length() > 0);
    }

    @Test
    public void theOverlayEditorOpensWhenAskedAndItsResultBecomesThePhoto() throws Exception {
        FrameEditorActivity activity = open(true);
        OverlayFragment overlay = (OverlayFragment) activity.getSupportFragmentManager().findFragmentByTag("overlayFragment");
        assertTrue(overlay.isVisible());
        Bitmap photo = activity.blurBitmap2;
        overlay.getView().findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.blurBitmap2 != photo);
        assertFalse(overlay.isVisible());
    }

    @Test
    public void aPackDownloadedFromTheShopOpensInTheStickerPanel() throws Exception {
        FrameEditorActivity activity = open();
        click(activity, R.id.btn_sticker_shop);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // What the shop's download leaves on the device: the pack's folder with its two stickers.
        File pack = new File(activity.getFilesDir(), "s/cats");
        pack.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Bitmap cat = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            cat.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(pack, "cat_" + i + ".png"))) {
                cat.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK,
                new Intent().putExtra("is_use_sticker", "cats").putExtra("is_download_completed", true));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView stickers = activity.shopFragment.getView().findViewById(R.id.rcv_sticker_list);
        assertEquals(2, stickers.getAdapter().getItemCount());
        stickers.measure(0, 0);
        stickers.layout(0, 0, 2000, 200);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerView added = (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        assertEquals(Color.BLUE, added.stickerBitmap.getPixel(10, 10));
    }
}
