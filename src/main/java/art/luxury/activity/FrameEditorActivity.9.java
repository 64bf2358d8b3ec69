package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ads.lib.core.banner.manager.AdManager;
import app.core.effect.EffectState;
import app.core.graphics.sticker.FrameAdapter;
import app.sticker.model.MaterialSelectListener;
import app.text.data.StickerData;
import app.main.overlay.sticker.StickerView;
import editor.core.widget.text.TextStickerController;
import app.effects.model.text.TextItemModel;
import app.core.text.item.TextItemView;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import art.luxury.widgets.customview.CircleSizePaint;
import image.adjust.ImageElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@TargetApi(13)
public class FrameEditorActivity extends e.m.a.d_2
        implements MaterialSelectListener
{
    public String editorTag = "Editor";
    public int cellSize = 4;
    public int rowCount = 5;
    public int columnCount = 3;
    public AdManager nativeAdHelper;
    public FrameLayout overlayContainer;
    public FrameLayout stickerContainer;
    public RecyclerView frameListView;
    public FrameAdapter frameAdapter;
    public int frameIndex;
    public int bgColorIndex;
    public Bitmap originalBitmap;
    public int bitmapSource = 2;
    public Bitmap previewBitmap;
    public Bitmap maskBitmap;
    public Bitmap blurBitmap2;
    public Animation slideOutAnimation;
    public Matrix baseMatrix2;
    public Matrix baseMatrix3;
    public Matrix baseMatrix4;
    public Matrix sharedSrcMatrix = new Matrix();
    public Matrix sharedDstMatrix = new Matrix();
    public int canvasWidth = 0;
    public int canvasHeight = 0;
    public int selectedIndex = -1;
    public boolean isBlurred = false;
    public e.m.a.d_2 hostActivity = this;

    public Context appContext = this;
    public TextView titleView;
    public BlurEraserView blurEraserView;
    public EffectState effectState;
    public CircleSizePaint circleSizePaint;

    /**
     * This view draws the edited image, optional preview and mask layers, and guide lines, and
     * renders the same scene off-screen for export.
     */
    public class BlurEraserView
            extends View
    {
        /**
         * Target length of the export's longer side, converted with toPixels before use.
         */
        public int exportSize = 1280;
        public RectF cropRect = new RectF();
        public RectF imageRect = new RectF();
        public float displayScale;
        public float fitWidth;

        public float targetWidth;
        public int activePointerId = -1;
        public float lastTouchY;

        public ScaleGestureDetector scaleDetector;
        public float offsetX;
        public float offsetY;
        public RectF clipRect = new RectF();
        /**
         * Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, giving smooth edges and filtered
         * scaling.
         */
        public Paint bitmapPaint = new Paint(3);
        public Paint bitmapPaint2 = new Paint(3);
        public RectF layerRect = new RectF();
        public Paint maskPaint = new Paint(3);
        public float availableHeight;
        public float headerOffset;

        public float[] centerPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path guidePathA = new Path();
        public Path bottomPathTransformed = new Path();
        public boolean isScrolling = false;
        public RectF scaledRect = new RectF();
        public float rotation = 0.0F;
        public float strokeWidth = 4.0F;
        public Paint guidePaint = new Paint();
        public float bitmapWidth;

        public float bitmapHeight;
        public int blurLevel = 0;
        public int cropStep = 0;
        public float pinchFocusX = 0.0F;
        public float pinchFocusY = 0.0F;
        public Matrix initialMatrix = new Matrix();
        public Path topPath = new Path();
        public Path bottomPath = new Path();

        public void fitMatrixToView(Matrix stateMatrix, float srcBitmapW, float srcBitmapH) {
            stateMatrix.reset();
            // This is a centre-crop: max picks the larger ratio, so the bitmap covers the whole
            // targetWidth x headerOffset box and the overflow is split evenly on both sides. For
            // example, a 1000 x 500 box and a 2000 x 2000 bitmap give scale 0.5, a 1000 x 1000
            // image and dy = offsetY - 250.
            float scale = Math.max(targetWidth / srcBitmapW, headerOffset / srcBitmapH);
            float dx = offsetX + (targetWidth  - srcBitmapW * scale) / 2.0F;
            float dy = offsetY + (headerOffset - srcBitmapH * scale) / 2.0F;
            stateMatrix.postScale(scale, scale);
            stateMatrix.postTranslate(dx, dy);
        }
        public void setStateSnapshot(ImageElement nativeAd) {
            FrameEditorActivity.setNativeAd(FrameEditorActivity.this, new ImageElement(nativeAd));
        }
        public boolean fitsHeight(Bitmap bitmap) {
            float scaleToFitWidth = fitWidth / bitmap.getWidth();
            // True when scaling the bitmap to fitWidth keeps its height within availableHeight.
            // For example, fitWidth 1080 and a 2000 x 1000 bitmap give height 540.
            return availableHeight >= (bitmap.getHeight() * scaleToFitWidth);
        }

        public class PanGestureListener
                extends GestureDetector.SimpleOnGestureListener
        {
            public PanGestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                return super.onDoubleTap(event);
            }
            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY)
            {
                // The scroll distance is the previous position minus the current one, so it is
                // negated to move the image with the finger.
                FrameEditorActivity.this.baseMatrix2.postTranslate(-distanceX, -distanceY);
                BlurEraserView.invalidateRotation(BlurEraserView.this);
                invalidate();
                return true;
            }
        }

        public void restoreInitialMatrix() {
            // Restoring the matrix alone is not enough: the crop rect and the sticker positions
            // are derived from it and must be recomputed.
            baseMatrix2.set(initialMatrix);
            updateCropRect();
            invalidate();
        }

        public void cropBitmap(int left, int top, int right, int bottom)
        {
            Bitmap previousBitmap = blurBitmap2;
            // Only right and bottom are clamped to the bitmap size; left and top are used as
            // given. A region that ends up empty (width or height <= 0) leaves everything
            // unchanged.
            if (right > bitmapWidth) {
                right = (int)bitmapWidth;
            }
            if (bottom > bitmapHeight) {
                bottom = (int)bitmapHeight;
            }
            int width = right - left;
            int height = bottom - top;
            if ((width > 0) && (height > 0))
            {
                Bitmap newBitmap = Bitmap.createBitmap(previousBitmap, left, top, width, height);
                blurBitmap2 = newBitmap;
                // After a crop both fields refer to the same bitmap, so drawing shows the cropped
                // image whatever bitmapSource is.
                originalBitmap = blurBitmap2;
                if (FrameEditorActivity.getEffectController(FrameEditorActivity.this) != null)
                {
                    // The effect controller gets the new source and has its parameters, texture
                    // and filter level re-applied before the old bitmap is recycled below.
                    FrameEditorActivity.getEffectController(FrameEditorActivity.this).setSourceBitmap(blurBitmap2);
                    if ((FrameEditorActivity.getNativeAd(FrameEditorActivity.this).primaryParam != 0) ||
                            (FrameEditorActivity.getNativeAd(FrameEditorActivity.this).secondaryParam != 0)) {
                        FrameEditorActivity.getEffectController(FrameEditorActivity.this)
                                .applyParams(FrameEditorActivity.getNativeAd(FrameEditorActivity.this));
                    }
                    FrameEditorActivity.getEffectController(FrameEditorActivity.this)
                            .applyTexture(FrameEditorActivity.getSelectedStickerIndex(FrameEditorActivity.this),
                            FrameEditorActivity.getNativeAd(FrameEditorActivity.this));
                    if (FrameEditorActivity.getPendingIndex(FrameEditorActivity.this) > 0)
                    {
                        FrameEditorActivity.getEffectController(FrameEditorActivity.this)
                                .applyFilterLevel(FrameEditorActivity.getEffectController(FrameEditorActivity.this)
                                .isFilterApplied(), FrameEditorActivity.getPendingIndex(FrameEditorActivity.this));
                        FrameEditorActivity.getEffectController(FrameEditorActivity.this).startProcessing();
                    }
                }
                FrameEditorActivity.this.blurEraserView.bitmapPaint
                        .setAlpha(FrameEditorActivity.getAlpha(FrameEditorActivity.this));
                if (previousBitmap != blurBitmap2) {
                    // createBitmap can hand back the source bitmap itself, so the old bitmap is
                    // recycled only when a new one replaced it. Otherwise the bitmap now on screen
                    // would be freed.
                    previousBitmap.recycle();
                }
                // Cached dimensions are refreshed from the new bitmap before layout, guide lines
                // and scale are recomputed from them.
                bitmapHeight = blurBitmap2.getHeight();
                bitmapWidth = blurBitmap2.getWidth();
                scaledRect.set(0.0F, 0.0F, bitmapWidth, bitmapHeight);
                prepareLayout();
                updateGuideLines();
                setScaleMatrix(0);
            }
        }
        public final void updateCropRect()
        {
            cropRect.set(0.0F, 0.0F, blurBitmap2.getWidth(), blurBitmap2.getHeight());
            // cropRect becomes the bitmap bounds in view coordinates, while imageRect stays in
            // bitmap coordinates.
            baseMatrix2.mapRect(cropRect);
            imageRect.set(0.0F, 0.0F, blurBitmap2.getWidth(), blurBitmap2.getHeight());
            FrameEditorActivity activity = FrameEditorActivity.this;
            // Stickers are re-mapped with the combined matrix so they stay aligned with the image
            // after any change to baseMatrix2.
            activity.applyMatrixToStickers(activity.getCombinedMatrix());
        }
        public void applyTransform(Matrix paramMatrix)
        {
            Bitmap bitmap = blurBitmap2;
            // filter = true smooths the result when the matrix scales or rotates.
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), blurBitmap2.getHeight(), paramMatrix, true);
            FrameEditorActivity.updatePreviewFor(FrameEditorActivity.this, transformed);
        }

        public final void drawEditorContent(Canvas canvas)
        {
            if (selectedIndex != -1)
            {
                layerRect.set(0.0F, 0.0F, canvasWidth, canvasHeight);
                if ((previewBitmap != null) && (!previewBitmap.isRecycled()))
                {
                    // 31 = Canvas.ALL_SAVE_FLAG
                    int layerId = canvas.saveLayer(layerRect, null, 31);
                    canvas.drawBitmap(previewBitmap, baseMatrix4, maskPaint);
                    if ((blurBitmap2 != null) && (!blurBitmap2.isRecycled())) {
                        Bitmap drawBlurBitmap;
                        if ((originalBitmap != null) && (!originalBitmap.isRecycled()))
                        {
                            // For source 0 or 2 the original bitmap is preferred while it exists
                            // and is not recycled. In every other case blurBitmap2 is drawn.
                            if ((bitmapSource == 0) || (bitmapSource == 2)) {
                                drawBlurBitmap = originalBitmap;
                            } else {
                                drawBlurBitmap = blurBitmap2;
                            }
                        }
                        else {
                            drawBlurBitmap = blurBitmap2;
                        }
                        canvas.drawBitmap(drawBlurBitmap, baseMatrix2, bitmapPaint2);
                    }
                    canvas.restoreToCount(layerId);
                }
                if ((maskBitmap != null) && (!maskBitmap.isRecycled())) {
                    canvas.drawBitmap(maskBitmap, baseMatrix3, bitmapPaint);
                }
            }
            else
            {
                if ((blurBitmap2 != null) && (!blurBitmap2.isRecycled()))
                {
                    Bitmap drawBlurBitmap;
                    if ((originalBitmap != null) && (!originalBitmap.isRecycled()))
                    {
                        if ((bitmapSource == 0) || (bitmapSource == 2)) {
                            drawBlurBitmap = originalBitmap;
                        } else {
                            drawBlurBitmap = blurBitmap2;
                        }
                    }
                    else {
                        drawBlurBitmap = blurBitmap2;
                    }
                    canvas.drawBitmap(drawBlurBitmap, baseMatrix2, bitmapPaint);
                }
            }
            if (isScrolling)
            {
                // The guide paths are kept in bitmap coordinates and mapped through baseMatrix2
                // each frame, so they follow pan and zoom.
                topPath.transform(baseMatrix2, guidePathA);
                bottomPath.transform(baseMatrix2, bottomPathTransformed);
                canvas.drawPath(guidePathA, guidePaint);
                canvas.drawPath(bottomPathTransformed, guidePaint);
            }
        }
        // Renders image, stickers, texts and watermark at export size, saves the result and returns its path.
        public final String exportToFile()
        {
            float scale;
            Canvas canvas;
            Bitmap canvasBitmap;

            int pixel = BitmapUtils2.toPixels(FrameEditorActivity.this.appContext, (float) exportSize);
            float left;
            float top;
            // -1 selects the single-image path sized from blurBitmap2. Any other value sizes the
            // output from maskBitmap at offsetX/offsetY.
            if (selectedIndex == -1)
            {
                int bitmapWidth = blurBitmap2.getWidth();
                int bitmapHeight = blurBitmap2.getHeight();
                float scaleToFit;
                if (fitsHeight(blurBitmap2))
                {
                    scaleToFit = fitWidth / blurBitmap2.getWidth();
                    left = (int)((FrameEditorActivity.this.canvasWidth - targetWidth) / 2.0F);
                }
                else
                {
                    scaleToFit = availableHeight / blurBitmap2.getHeight();
                    left = FrameEditorActivity.this.canvasWidth / 2.0F - blurBitmap2.getWidth() * scaleToFit / 2.0F;
                }
                // Vertical centring includes the ad height, matching where the image sits on
                // screen.
                top = (FrameEditorActivity.this.canvasHeight + FrameEditorActivity.getAdHeight(FrameEditorActivity.this)) / 2.0F
                        - blurBitmap2.getHeight() * scaleToFit / 2.0F;

                bitmapWidth = (int)(bitmapWidth * scaleToFit);
                bitmapHeight = (int)(bitmapHeight * scaleToFit);
                // The longer displayed side is scaled to the export pixel size. For example, 540 x
                // 360 on screen with pixel 1280 gives scale ~2.37 and a 1280 x 853 bitmap.
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                // If the scaled size truncates to 0, the displayed size is used instead so
                // createBitmap never gets a zero dimension.
                canvasBitmap = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : bitmapWidth,
                        scaledHeight > 0 ? scaledHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
            }
            else
            {
                left = offsetX;
                top = offsetY;
                int bitmapWidth = maskBitmap.getWidth();
                int bitmapHeight = maskBitmap.getHeight();

                if (fitsHeight(maskBitmap)) {
                    // When the mask fits, the smaller ratio fits it inside targetWidth x
                    // headerOffset; otherwise the current displayScale is kept.
                    scale = Math.min(targetWidth / bitmapWidth,
                            headerOffset / bitmapHeight);
                } else {
                    scale = displayScale;
                }
                bitmapWidth = (int)(bitmapWidth * scale);
                bitmapHeight = (int)(bitmapHeight * scale);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                canvasBitmap = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : bitmapWidth,
                        scaledHeight > 0 ? scaledHeight : bitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
            }
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            // Translating first and scaling second maps the displayed image's top-left corner
            // (left, top) to output pixel (0, 0). Swapping the order would scale the offset too.
            canvasMatrix.postTranslate(-left, -top);
            canvasMatrix.postScale(scale, scale);
            canvas.setMatrix(canvasMatrix);
            drawEditorContent(canvas);
            canvas.save();
            for (int stickerIndex = 0; stickerIndex < stickerContainer.getChildCount(); ++stickerIndex)
            {
                Matrix stickerMatrix = new Matrix();
                View childView = stickerContainer.getChildAt(stickerIndex);
                if (childView instanceof StickerView) {
                    StickerView sticker = (StickerView)childView;
                    StickerData sticker_data = sticker.getStickerData();
                    stickerMatrix.set(sticker_data.getMatrix());

                    // Each item's on-screen matrix gets the same translate and scale appended, so
                    // it lands where it appeared relative to the image.
                    stickerMatrix.postTranslate(-left, -top);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap bitmap = sticker.getSavedStickerBitmap();
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        canvas.drawBitmap(bitmap, sticker_data.posX, sticker_data.posY, sticker.stickerPaint);
                    }
                } else if ((childView instanceof TextItemView)) {
                    TextItemModel textItemModel = ((TextItemView)childView).getTextData();
                    if (!textItemModel.isEmpty()) {
                        // An empty text item keeps the identity matrix but still receives the
                        // export transform.
                        stickerMatrix.set(textItemModel.getMatrix());
                    }
                    stickerMatrix.postTranslate(-left, -top);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    TextStickerController.drawTextItem(canvas, textItemModel, FrameEditorActivity.this.canvasWidth);
                }
            }
            // The restore brings back canvasMatrix, which setMatrix had replaced with each
            // sticker's matrix. The watermark below is therefore drawn in view coordinates under
            // the export transform.
            canvas.restore();
            if ((FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this) != null) &&
                    (!FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).isWaterMarkHidden()))
            {
                canvas.drawText(FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
                        FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }
            // A translucent image or preview layer marks the export as PNG so the alpha survives.
            // With both paints opaque, and the flag not already set, the file is written as
            // 90-quality JPEG.
            if ((FrameEditorActivity.this.blurEraserView.bitmapPaint.getAlpha() < 255) || (FrameEditorActivity.this.blurEraserView.maskPaint
                    .getAlpha() < 255)) {
                FrameEditorActivity.setUnsavedChanges(FrameEditorActivity.this, true);
            }
            // The file name is the current time in milliseconds under the app's directory string.
            // The parent directories are created before writing.
            String path = Environment.getExternalStorageDirectory().toString()
                    + FrameEditorActivity.this.getString(luxury.art.sticker.maker.whatsApp.R.string.directory)
                    + String.valueOf(System.currentTimeMillis())
                    + (FrameEditorActivity.isUnsavedChanges(FrameEditorActivity.this) ? ".png" : ".jpg");
            new File(path).getParentFile().mkdirs();
            try
            {
                OutputStream outputStream = new FileOutputStream(path);
                if (FrameEditorActivity.isUnsavedChanges(FrameEditorActivity.this)) {
                    canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.flush();
                outputStream.close();
            }
            catch (FileNotFoundException e)
            {
                // Write errors are only logged; the method still recycles the bitmap and returns
                // the path.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // The export bitmap is used only here and is recycled once written.
            canvasBitmap.recycle();
            return path;
        }
        /**
         * Same sizing as exportToFile, but only the image and stickers are drawn, with no text
         * items or watermark. The caller receives the bitmap.
         */
        public Bitmap renderToBitmap()
        {
            float scale;
            Canvas canvas;
            Bitmap canvasBitmap;

            int pixel = BitmapUtils2.toPixels(FrameEditorActivity.this.appContext, (float) exportSize);
            float left;
            float top;
            if (selectedIndex == -1)
            {
                int bitmapWidth = blurBitmap2.getWidth();
                int bitmapHeight = blurBitmap2.getHeight();
                float scaleToFit;
                if (fitsHeight(blurBitmap2))
                {
                    scaleToFit = fitWidth / blurBitmap2.getWidth();
                    left = (int)((FrameEditorActivity.this.canvasWidth - targetWidth) / 2.0F);
                }
                else
                {
                    scaleToFit = availableHeight / blurBitmap2.getHeight();
                    left = FrameEditorActivity.this.canvasWidth / 2.0F - blurBitmap2.getWidth() * scaleToFit / 2.0F;
                }
                top = (FrameEditorActivity.this.canvasHeight + FrameEditorActivity.getAdHeight(FrameEditorActivity.this)) / 2.0F
                        - blurBitmap2.getHeight() * scaleToFit / 2.0F;

                bitmapWidth = (int)(bitmapWidth * scaleToFit);
                bitmapHeight = (int)(bitmapHeight * scaleToFit);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                if (scaledWidth > 0) {
                    bitmapWidth = scaledWidth;
                }
                if (scaledHeight > 0) {
                    bitmapHeight = scaledHeight;
                }
                // Only in mode -6 does the output grow by 1700 px in each dimension and pass
                // through BitmapUtils.process before being returned.
                if (FrameEditorActivity.getCurrentMode(FrameEditorActivity.this) == -6)
                {
                    // adds an 850 px margin on every side
                    bitmapWidth += 1700;
                    bitmapHeight += 1700;
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    // This subtracts 850 / scale view units from left (and top below). After the
                    // translate and scale, the content then starts 850 output pixels in, centred
                    // in the enlarged bitmap. With scale 2 that is 425 view units.
                    left = -(850 / scale - left);
                    top = -(850 / scale - top);
                }
                else
                {
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(canvasBitmap);
            }
            else
            {
                left = offsetX;
                top = offsetY;
                int bitmapWidth = maskBitmap.getWidth();
                int bitmapHeight = maskBitmap.getHeight();

                if (fitsHeight(maskBitmap)) {
                    scale = Math.min(targetWidth / bitmapWidth,
                            headerOffset / bitmapHeight);
                } else {
                    scale = displayScale;
                }
                bitmapWidth = (int)(bitmapWidth * scale);
                bitmapHeight = (int)(bitmapHeight * scale);
                scale = (float) pixel / Math.max(bitmapHeight, bitmapWidth);
                int scaledWidth = (int)(bitmapWidth * scale);
                int scaledHeight = (int)(bitmapHeight * scale);
                if (scaledWidth > 0) {
                    bitmapWidth = scaledWidth;
                }
                if (scaledHeight > 0) {
                    bitmapHeight = scaledHeight;
                }
                if (FrameEditorActivity.getCurrentMode(FrameEditorActivity.this) == -6)
                {
                    // adds an 850 px margin on every side
                    bitmapWidth += 1700;
                    bitmapHeight += 1700;
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    left = -(850 / scale - left);
                    top = -(850 / scale - top);
                }
                else
                {
                    canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(canvasBitmap);
            }
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            canvasMatrix.postTranslate(-left, -top);
            canvasMatrix.postScale(scale, scale);
            canvas.setMatrix(canvasMatrix);
            drawEditorContent(canvas);
            canvas.save();
            for (int stickerIndex = 0; stickerIndex < stickerContainer.getChildCount(); ++stickerIndex)
            {
                Matrix stickerMatrix = new Matrix();
                View childView = stickerContainer.getChildAt(stickerIndex);
                if (childView instanceof StickerView) {
                    StickerView sticker = (StickerView)childView;
                    StickerData sticker_data = sticker.getStickerData();
                    stickerMatrix.set(sticker_data.getMatrix());

                    stickerMatrix.postTranslate(-left, -top);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap bitmap = sticker.getSavedStickerBitmap();
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        canvas.drawBitmap(bitmap, sticker_data.posX, sticker_data.posY, sticker.stickerPaint);
                    }
                }
            }
            canvas.restore();
            if (FrameEditorActivity.getCurrentMode(FrameEditorActivity.this) == -6) {
                return BitmapUtils.process(canvasBitmap);
            }
            return canvasBitmap;
        }
    }
}
