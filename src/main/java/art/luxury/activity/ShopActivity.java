package art.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.sticker.material.ShopFragment;
import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The materials shop, opened for a result by the editors with the request code of the material
 * kind ("request": 2311 stickers, 2312 frames, 2313 backgrounds). A material chosen comes back
 * under "is_use_sticker" (its name), with "is_download_completed" set when it is on the device.
 */
public class ShopActivity extends FragmentActivity implements MaterialSelectListener, ShopFragment.ShopCallback {
    public ShopFragment shopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        shopFragment = new ShopFragment();
        shopFragment.setCategoryType(getIntent().getIntExtra("request", 0));
        shopFragment.setCallback(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fml_shop_fragment, shopFragment, "ShopFragmentTag").commit();
    }

    @Override
    public void onMaterialSelected(BrushItem item, int position) {
        Intent data = new Intent();
        data.putExtra("is_use_sticker", item.getPackageName());
        data.putExtra("is_download_completed", item.getState() == 2);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onMaterialReselected(BrushItem item, int position) {
        onMaterialSelected(item, position);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (shopFragment.handleBackPress()) {
            finish();
        }
    }
}
