package art.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import app.crop.CropView;
import app.effects.util.BitmapMatrixUtils;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import luxury.art.sticker.maker.whatsApp.R;

/**
 * The cut-out screen: the photo is shown in a CropView, a traced outline cuts it out, and the cut
 * can be moved and zoomed or given a soft edge. Apply writes the cut-out to the internal file
 * tmp191119. Started for a result (the frame editor's photo-in-photo cut, extra "from" -2, and the
 * motion tool's eraser, "from" 999, whose cut-out is already in tmp191119) it returns RESULT_OK;
 * otherwise (the home screen, "from" -6) it opens the frame editor on the cut-out.
 */
public class CutActivity extends FragmentActivity implements View.OnClickListener {
    /** The view's zoom and pan, shared with the CropView. */
    public static Matrix viewMatrix = new Matrix();

    /** The width of the soft edge. */
    public static final int SMOOTH_WIDTH = 20;

    public CropView cropView;
    public Bitmap sourceBitmap;
    public Bitmap cutBitmap;
    public Bitmap blurBitmap;
    public Path cutPath;
    public int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        from = getIntent().getIntExtra("from", -6);
        sourceBitmap = loadSource();
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        for (int id : new int[]{R.id.button_cancel_action, R.id.button_apply_action, R.id.btn_cut_draw,
                R.id.btn_cut_move, R.id.btn_cut_smooth}) {
            findViewById(id).setOnClickListener(this);
        }
        ViewGroup container = findViewById(R.id.cut_container);
        container.post(() -> {
            viewMatrix.set(BitmapMatrixUtils.getFitMatrix(sourceBitmap, container.getWidth(), container.getHeight()));
            cropView = new CropView(this, sourceBitmap);
            container.addView(cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    /** The motion tool's cut-out from tmp191119, or the photo at "path" turned upright. */
    public Bitmap loadSource() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        if (from == 999) {
            try {
                return BitmapFactory.decodeStream(openFileInput("tmp191119"), null, options);
            } catch (IOException e) {
                return null;
            }
        }
        String path = getIntent().getStringExtra("path");
        Bitmap bitmap = path == null ? null : BitmapUtils.loadFile(path, BitmapUtils2.getMaxSize(this, 1, 1500F));
        return bitmap == null ? null : BitmapUtils.rotateBitmap(bitmap, path, getIntent().getIntExtra("orientationImage", 0));
    }

    public void setCutBitmap(Bitmap bitmap) {
        cutBitmap = bitmap;
        blurBitmap = null;
    }

    public void setCutPath(Path path) {
        cutPath = path;
    }

    public void setBlurBitmap(Bitmap bitmap) {
        blurBitmap = bitmap;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_cancel_action) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.button_apply_action) {
            apply();
        } else if (cropView == null) {
            return;
        } else if (id == R.id.btn_cut_draw) {
            cropView.setStateBlur(false);
            cropView.setTranslate(false);
        } else if (id == R.id.btn_cut_move) {
            cropView.setStateBlur(false);
            cropView.setTranslate(!cropView.translateMode);
        } else if (id == R.id.btn_cut_smooth && cutPath != null) {
            cropView.setStateBlur(true);
            cropView.setPath(cutPath);
            cropView.drawBlurStroke(SMOOTH_WIDTH);
            cropView.setPath(null);
        }
    }

    /** Writes the cut-out (the whole picture when nothing was cut) and hands it on. */
    public void apply() {
        Bitmap result = blurBitmap != null ? blurBitmap : cutBitmap != null ? cutBitmap : sourceBitmap;
        try (FileOutputStream out = openFileOutput("tmp191119", 0)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK, new Intent());
        } else {
            Intent intent = new Intent(this, FrameEditorActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("fromFrame", from);
            intent.putExtra("selectedImagePath", getIntent().getStringExtra("path"));
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (cropView != null) {
            cropView.recycleBitmaps();
        }
        super.onDestroy();
    }
}
