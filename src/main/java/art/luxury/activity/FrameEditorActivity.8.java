package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textview.TextViewMainFont;

import app.adapter.BrushAdapter;
import app.adapter.FrameListAdapter;
import app.core.editor.action.callback.ResultListener;
import app.sticker.model.BrushItem;
import app.core.editor.frame.FrameData;
import app.core.editor.frame.FrameGroup;
import photo.editor.feature.sticker.FrameSettings;
import app.sticker.model.MaterialSelectListener;
import app.main.overlay.sticker.StickerView;
import app.overlay.editor.OverlayFragment;
import app.watermark.list.WatermarkAdapter;
import app.effects.ui.EffectEditorFragment;
import app.core.effect.EffectPanel;
import app.effects.ui.FilterFragment;
import app.session.SessionState;
import app.util.BitmapUtils2;
import app.core.widget.blur.BlurView;
import editor.core.widget.text.TextStickerController;
import app.core.widget.gesture.RotationDetector;
import e.m.a.o_2;
import lib.common.async.task.base.BackgroundTask;
import luxury.art.sticker.maker.whatsApp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends e.m.a.d_2 implements MaterialSelectListener {
    public RecyclerView toolRecyclerView;
    public Bitmap originalBitmap;
    public RelativeLayout rootLayout;
    public Matrix imageMatrix;
    public Matrix savedMatrix;
    public Matrix startMatrix;
    public LinearLayoutManager overlayLayoutManager;
    public FrameData frameData;
    public RecyclerView frameRecycler;
    public BlurEraserView blurEraserView;
    public View noneWatermarkView;
    public Animation showAnimation;
    public boolean isVisible;
    public Animation hideAnimation;
    public FrameSettings frameSettings;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public TextStickerController editorConfig;
    public OverlayFragment frameEffectProcessor;
    public float imageRatio;
    public boolean isFromActivity;
    public EffectPanel effectPanel;
    public ImageView previewImageView;
    public FilterFragment bitmapEffect;
    public FrameGroup frameGroup;
    public BrushAdapter overlayAdapter;
    public BrushAdapter frameAdapter;
    public List<BrushItem> filterItems;
    public WaterMarkView waterMarkView;
    public EffectEditorFragment effectFragment2;
    public int selectedTool;
    public LinearLayout toolsLayout;
    public Bitmap inputBitmap;
    public TextView headerTextView;
    public Bitmap resultBitmap;
    public FrameListAdapter frameListAdapter;
    public Bitmap blurBitmap2;
    public RecyclerView stickerRecyclerView;
    public String editorTag = "Editor";
    /**
     * Action codes passed to SaveImageTask. They must stay distinct from one another and from 0.
     */
    public int saveAction = 4;
    public int instagramAction = 5;
    public int shareAction = 3;
    public e.m.a.d_2 activity = this;
    public Context appContext = this;
    public Matrix displayMatrix = new Matrix();
    public Matrix tempMatrix = new Matrix();
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    /**
     * -1 means no frame is chosen. filterIndex uses the same convention.
     */
    public int frameIndex = -1;
    public boolean isDirty = false;
    public boolean autoPadding = true;
    public List<BrushItem> stickerItems = new ArrayList<>();
    public boolean removeWatermark = false;
    public ArrayList<View> pendingViews = new ArrayList<>();
    public int filterIndex = -1;
    public boolean isFrameReady = false;

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String path;
        public String mimeType;
        public MediaScannerConnection connection;

        /**
         * Connecting starts here. Every instance is closed only from a scan-completed callback.
         */
        public MediaScanClient(Context context, File f, String mimeType) {
            this.path = f.getAbsolutePath();
            this.mimeType = mimeType;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            MediaScannerConnection.scanFile(FrameEditorActivity.this, new String[]{ path }, new String[]{ mimeType },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            connection.disconnect();
                        }
                    });
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    public final void setupOverlays() {
        // With no overlay items, the overlay button stays hidden and overlayAdapter stays null.
        isVisible = SessionState.overlayItems != null && SessionState.overlayItems.size() > 0;
        if (!isVisible) {
            return;
        }
        Button button = findViewById(R.id.button_overlay);
        button.setVisibility(View.VISIBLE);
        LinearLayout mLlEditorOverlayTransparent = findViewById(R.id.ll_editor_overlay_transparent);
        overlayAdapter = new BrushAdapter(SessionState.overlayItems, this, R.layout.item_overlay_pattern);
        overlayAdapter.setSingleChoice(false);
        overlayAdapter.setShowIndicator(false);
        overlayAdapter.setSelectable(true);
        overlayAdapter.setOnItemClickListener((item, pos) -> {
            // Tapping the item that is already selected does nothing.
            if (overlayAdapter.getSelectedPosition() != pos) {
                int viewIndex;
                if (pos == 0) {
                    // the first entry clears the overlay
                    originalBitmap = null;
                    View eraserView = blurEraserView;
                    if (eraserView != null) {
                        eraserView.postInvalidate();
                    }
                    viewIndex = View.GONE;
                } else {
                    // filterIndex records the item's resource id, not its list position.
                    int resId = filterIndex = item.resId;
                    bitmapEffect.setAdjustment(true, resId);
                    bitmapEffect.startProcessing();
                    viewIndex = View.VISIBLE;
                }
                mLlEditorOverlayTransparent.setVisibility(viewIndex);
                overlayAdapter.setSelectedPosition(pos);
            }
        });
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rcvOverlay = findViewById(R.id.rcv_overlay_list);
        rcvOverlay.setLayoutManager(overlayLayoutManager);
        rcvOverlay.setAdapter(overlayAdapter);
        SeekBar seekBar = findViewById(R.id.skb_overlay_transparent);
        BitmapUtils2.styleSeekBar(this, seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The alpha is applied only when the user lets go, so the effect is not reworked
                // on every step of a drag.
                FrameEditorActivity.getEffectController(FrameEditorActivity.this).setBeautyAlpha(progress);
            }
        });
    }

    public final void showFragment() {
        FrameLayout editorFragmentContainer = findViewById(R.id.blur_fragment_container);
        // Raised so the fragment draws above the editor views.
        editorFragmentContainer.bringToFront();
        // An existing fragment under this tag is reused as is. Only a newly created one receives
        // the bitmap, the flag and the result listener.
        if ((frameEffectProcessor = (OverlayFragment) g().a("overlayFragment")) == null) {
            frameEffectProcessor = new OverlayFragment();
            frameEffectProcessor.setBitmapOnly(blurBitmap2);
            frameEffectProcessor.setFromActivity(isFromActivity);
            frameEffectProcessor.setResultListener(new ResultListener() {
                @Override
                public void onBitmapResult(Bitmap bitmap) {
                    FrameEditorActivity.updatePreviewFor(FrameEditorActivity.this, bitmap);
                    o_2 fragmentTransaction = FrameEditorActivity.this.g().a();
                    fragmentTransaction.d(FrameEditorActivity.getFrameEffectProcessor(FrameEditorActivity.this));
                    fragmentTransaction.a();
                }

                @Override
                public void onCancelled(boolean cancelled) {
                    o_2 fragmentTransaction = FrameEditorActivity.this.g().a();
                    fragmentTransaction.d(FrameEditorActivity.getFrameEffectProcessor(FrameEditorActivity.this));
                    fragmentTransaction.a();
                }
            });
        }
        o_2 fragmentTransaction = g().a();
        // The same tag is used here so that the lookup above finds this fragment next time.
        fragmentTransaction.b(R.id.blur_fragment_container, frameEffectProcessor, "overlayFragment");
        fragmentTransaction.a();
    }

    public final void setupWatermarks() {
        WatermarkAdapter frameMaterialListAdapter = new WatermarkAdapter(filterItems, this, R.layout.item_watermark);
        frameMaterialListAdapter.setSingleChoice(true);
        frameMaterialListAdapter.setShowTitle(false);
        frameMaterialListAdapter.setShowIndicator(false);
        // The first watermark is preselected. Picking any item makes the watermark visible again.
        frameMaterialListAdapter.setSelectedPosition(0);
        frameMaterialListAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrushItem item, int position) {
                frameMaterialListAdapter.setSelectedPosition(position);
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).setHidden(false);
            }
        });

        frameRecycler.setAdapter(frameMaterialListAdapter);
        frameRecycler.setItemAnimator(new e.t.c.c_2());

        updateOverlayPreview();

        noneWatermarkView.setOnClickListener(view -> {
            // Position -1 clears the selection in the adapter while the watermark is hidden.
            frameMaterialListAdapter.setSelectedPosition(-1);
            waterMarkView.hide();
        });
    }

    /**
     * Matches are collected before removal for the same reason: removing while indexing over the
     * children would skip views.
     */
    public final void removeStickerViews() {
        int count = stickerContainer.getChildCount();
        List<View> lst = new ArrayList<>();
        int i = 0;
        for (int j = 0; j < count; j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof StickerView) {
                lst.add(child);
            }
        }

        for (; i < lst.size(); i++) {
            View v = lst.get(i);
            stickerContainer.removeView(v);
        }
    }

    public final void showStickerMode() {
        // Header, button and watermark change only while autoPadding is set. showSaveMode follows
        // the same rule.
        if (autoPadding) {
            hideToolbars();
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            showWaterMark();
        }
    }

    public final void updateOverlayPreview() {
        int index = frameIndex;
        Bitmap preview;
        // A frameIndex of -1 means no frame, and the blur bitmap is used. Any other negative
        // index, a missing adapter, or an item with resId -1 leaves the preview unchanged. The
        // frame resource is decoded again on every call.
        if (index == -1) {
            preview = blurBitmap2;
        } else {
            BrushAdapter adapter = this.frameAdapter;
            if (adapter == null || index < 0) {
                return;
            }
            BrushItem item = adapter.getItem(index);
            if (item.resId == -1) {
                return;
            }
            preview = BitmapFactory.decodeResource(getResources(), item.resId);
        }
        addWatermark(preview);
    }

    public final void showSaveMode() {
        if (autoPadding) {
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText(editorTag);
            hideWaterMark();
        }
    }

    /**
     * Blur views are gathered first and removed afterwards. Removing during the index walk would
     * shift the children and skip the one after each removal.
     */
    public final void removeBlurViews() {
        pendingViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof BlurView) {
                pendingViews.add(v);
            }
        }
        for (int i = 0; i < pendingViews.size(); i++) {
            View v = pendingViews.get(i);
            // A view is removed only while it is still a child. The child count is re-read after
            // each removal.
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                if (v == stickerContainer.getChildAt(j)) {
                    stickerContainer.removeView(v);
                }
            }
        }
    }

    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Rendering runs off the UI thread. Progress is shown before it starts and hidden when
            // it ends.
            return FrameEditorActivity.this.blurEraserView.renderToBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.getToolsManager(FrameEditorActivity.this).hideProgress();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getViewStack(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.triggerUpdate(FrameEditorActivity.this);
            }
            FrameEditorActivity.setSecondStickerView(FrameEditorActivity.this, null);
            FrameEditorActivity.this.blurEraserView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getToolsManager(FrameEditorActivity.this).showProgress();
        }
    }

    public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        public long startTime;

        public int action = 0;

        public String outputPath = null;

        @Override
        public Object doInBackground(Object... voids) {
            // The first argument must be an Integer matching one of the action codes. With no
            // arguments, action stays 0, which matches no branch, so only the media scan runs.
            if (voids != null) {
                action = (Integer) voids[0];
            }
            outputPath = FrameEditorActivity.this.blurEraserView.exportToFile();
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            long now = System.currentTimeMillis();
            // The hide is delayed by a full 1000 ms, not by the time remaining. A save that takes
            // 300 ms keeps the indicator visible for about 1300 ms.
            if (now - startTime < 1000L) {
                // keep the progress indicator visible for at least a second
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The save branch below finishes the activity straight away, so by the time
                    // this delayed runnable runs the activity may be finishing. In that case the
                    // views are left untouched.
                    if (!FrameEditorActivity.this.isFinishing()) {
                        try {
                            findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                            findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
                        } catch (Exception te) {
                        }
                    }
                }, 1000L);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }
            if (action == saveAction) {
                super.onPostExecute(o);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                FrameEditorActivity.this.finish();
            } else if (action == instagramAction) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // From API 24, file URIs cannot be handed to other apps. The receiving app
                    // therefore needs a read grant on the stream URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, BitmapUtils2.getUriForFile(FrameEditorActivity.this, new File(outputPath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // Pinning the package means startActivity throws if that app is absent. The
                    // catch below then shows a message and falls back to the general share screen.
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveAndShare(outputPath);
                }
            } else if (action == shareAction) {
                openSaveAndShare(outputPath);
            }
            String ext = BitmapUtils2.getFileExtension(outputPath);
            // The static scanFile does not need the connection to be bound, so calling the
            // callback directly starts the scan at once. It runs for every action, including after
            // finish(). The connection opened in the constructor is closed when the scan reports
            // back.
            new MediaScanClient(FrameEditorActivity.this, new File(outputPath), "image/" + ext)
                    .onMediaScannerConnected();
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
        }
    }

    public class BlurEraserView extends View {

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current, so they are negated to make the
                // image follow the finger. The crop rectangle is recomputed after every move so it
                // stays in step with the matrix.
                FrameEditorActivity.this.imageMatrix.postTranslate(-distanceX, -distanceY);
                BlurEraserView.this.updateCropRect();
                BlurEraserView.this.invalidate();
                return true;
            }
        }

        public float touchStartX;
        public float touchStartY;
        public float lastTouchX;
        public float lastTouchY;
        public float fitHeight;
        public float bottomHeight;
        public float baseScale;
        public float baseTranslateX;
        public float baseTranslateY;
        public float pinchFocusX;
        public float pinchFocusY;
        public int exportSize = 1280;
        public RectF cropRect = new RectF();
        public RectF imageRect = new RectF();
        public int activePointerId = -1;
        public RectF clipRect = new RectF();
        public Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint brush2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] touchPoint = new float[2];
        public RectF converter = new RectF();
        public boolean isRetarget = true;
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] pointOriginToCanvas = new float[2];
        public PointF pointOrigin = new PointF();
        public Path clipPath = new Path();
        public Path maskPath = new Path();
        public boolean isSnapped = false;
        public RectF scaledRect = new RectF();
        public float rotation = 0.0F;
        // angle distance in degrees within which a rotation counts as snapped to a right angle
        public float snapThreshold = 4.0F;
        public RotationDetector.DrawingLayer rotateGestureListener = new RotationDetector.DrawingLayer() {
            @Override
            public void onRotationChanged(RotationDetector rotationDetector) {
                float degrees = rotationDetector.getAngle();
                float current = getRotation(FrameEditorActivity.this.imageMatrix);
                // If the image already sits on a right angle and the gesture has moved less than
                // snapThreshold since the last applied step, the event is dropped without updating
                // rotation. The difference then builds up until it passes 4 degrees and is applied
                // all at once. With rotation at 10, gesture angles of 12 and 13.9 are held, and
                // 14.5 rotates by -4.5.
                if (current == 0.0F || current == 90.0F || current == 180.0F || current == -180.0F || current == -90.0F) {
                    if (Math.abs(rotation - degrees) < snapThreshold) {
                        isSnapped = true;
                        return;
                    }
                }
                if (Math.abs(current - rotation + degrees) < snapThreshold) {
                    isSnapped = true;
                }
                if (Math.abs(90.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                }
                if (Math.abs(180.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                }
                if (Math.abs(-180.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                }
                if (Math.abs(-90.0F - (current - rotation + degrees)) < snapThreshold) {
                    isSnapped = true;
                } else {
                    isSnapped = false;
                }
                PointF cp = getCenterOfImage();
                // Rotates by the previous angle minus the new one, around the image centre.
                // Storing degrees below means the next event applies only the step since this one.
                // From 10 to 15, for example, this call is postRotate(-5).
                FrameEditorActivity.this.imageMatrix.postRotate(rotation - degrees, cp.x, cp.y);
                rotation = degrees;
                invalidate();
            }
        };
        public Paint guidePaint = new Paint();
        public int lastWidth = 0;
        public int lastHeight = 0;
        public float embedRateX = 0.0F;
        public float embedRateY = 0.0F;
        public Matrix transformMatrix = new Matrix();
        public Path topPath = new Path();
        public Path bottomPath = new Path();
        public float fitWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float bitmapWidth;
        public float bitmapHeight;
        public RotationDetector rotationDetector;

        public BlurEraserView(Context context) {
            super(context);
            // With SRC_IN, anything drawn with this paint shows only where the destination already
            // has pixels.
            brush2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fitWidth = FrameEditorActivity.this.canvasWidth;
            prepareLayout();
            resetImageMatrices();
            scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
            gestureDetector = new GestureDetector(context, new PanGestureListener());
            // blurBitmap2 must already be set when this view is built, because its size is read
            // here.
            bitmapWidth = FrameEditorActivity.this.blurBitmap2.getWidth();
            bitmapHeight = FrameEditorActivity.this.blurBitmap2.getHeight();
            rotationDetector = new RotationDetector(rotateGestureListener);
            scaledRect.set(0.0F, 0.0F, bitmapWidth, bitmapHeight);
            // The dash length scales with the canvas, and the fallback covers a width not yet
            // known as 0. A 1080-pixel canvas gives 27-pixel dashes and gaps with a 4.5-pixel
            // stroke.
            float scale = FrameEditorActivity.this.canvasWidth / 40.0F;
            if (scale <= 0.0F) {
                scale = 5.0F;
            }
            // Set the paint for the line in the selected image area.
            float strokeWidth = scale / 6.0F;
            if (strokeWidth <= 0.0F) {
                strokeWidth = 5.0F;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{scale, scale}, 0.0F));
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuideLines();
        }

        public float getRotation(Matrix imageMatrix) {
            float[] values = new float[9];
            imageMatrix.getValues(values);
            // rotation in degrees, taken from the skew and scale entries
            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }
    }
}
