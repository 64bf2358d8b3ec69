/*
 * Draws a source bitmap with a solid, colored outline grown around its opaque pixels. renderBitmap
 * builds the outline in steps: it blurs the source's alpha outward by strokeWidth, forces any
 * covered pixel to full alpha, feathers the silhouette's edge, fills it with colorFill and draws
 * the source on top. onDraw renders at source size and scales the result to fit screenWidth by
 * screenHeight with createFitMatrix, while getFinalBitmap returns the unscaled render. Setters
 * that change appearance call invalidate, so each frame rebuilds the whole outline from scratch.
 */
package app.sticker.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class BorderView extends View {

    public Bitmap bitmap;
    /**
     * -1 is opaque white as an ARGB int.
     */
    public int colorFill = -1;
    /**
     * Alpha multiplier for the feathered edge layers: 2.0 doubles their alpha, e.g. 100 becomes
     * 200 and 200 clamps to 255.
     */
    public float factor = 2.0f;
    public Matrix inverseMatrix = new Matrix();
    public Matrix matrix = new Matrix();
    public Path path;
    /**
     * Outline radius in source pixels; the fragment overrides it after layout.
     */
    public float strokeWidth = 10.0f;
    /**
     * Blur radius used to feather the outline's edge.
     */
    public float antialias = 2.0f;
    public int screenWidth;
    public int screenHeight;

    public BorderView(Context context, Bitmap bitmap) {
        super(context);
        new Matrix();
        this.bitmap = bitmap;
        this.path = new Path();
        this.matrix.invert(this.inverseMatrix);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public final void applyPaintDefaults(Paint paint) {
    }

    public final RectF insetRect(RectF within, float dx, float dy) {
        RectF rect = new RectF(within);
        rect.inset(dx, dy);
        return rect;
    }

    public final RectF offsetRect(RectF within, float dx, float dy) {
        RectF rect = new RectF(within);
        rect.offset(dx, dy);
        return rect;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        invalidate();
    }

    public void setAntialias(float antialiasAmount) {
        this.antialias = antialiasAmount;
        invalidate();
    }

    public void setFactor(float factorValue) {
        this.factor = factorValue;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getColorFill() {
        return this.colorFill;
    }

    public void setColorFill(int color) {
        this.colorFill = color;
        invalidate();
    }

    public Path getPath() {
        return this.path;
    }

    public Bitmap getFinalBitmap() {
        return renderBitmap();
    }

    /**
     * The fragment passes the screen height minus its header, so fitting and centering use that
     * area.
     */
    public void setHeightScreen(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setWidthScreen(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw, so each invalidate redoes all the mask work.
        Bitmap bitmap = renderBitmap();
        canvas.drawBitmap(bitmap, createFitMatrix(bitmap), null);
    }

    public Bitmap renderBitmap() {
        // The output has the source's size, so only the part of the stroke layer that overlaps the
        // source bounds ends up in it.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(output);
        RectF bounds = new RectF();
        bounds.left = 0;
        bounds.top = 0;
        bounds.bottom = (float) bitmap.getHeight();
        bounds.right = (float) bitmap.getWidth();
        // A zero stroke also zeroes the blur and factor. The stroke and rim masks then come out
        // empty, and only the source is copied.
        if (this.strokeWidth == 0.0f) {
            drawStrokeOnCanvas(bitmap, new Paint(), this.strokeWidth, bounds, this.colorFill, 0.0f, 0.0f, true, workingCanvas);
        } else {
            drawStrokeOnCanvas(bitmap, new Paint(), this.strokeWidth, bounds, this.colorFill, this.antialias, this.factor, true, workingCanvas);
        }
        return output;
    }

    public void setupMatrix(Matrix matrix) {

    }


    public final Matrix createFitMatrix(Bitmap source) {
        float ratio;
        // Fits the longer side: a 2000 by 1000 source on a 1000 px wide screen gets ratio 0.5.
        // Sources already within bounds keep ratio 1 and are never enlarged.
        if (source.getWidth() > source.getHeight()) {
            if (source.getWidth() <= this.screenWidth) {
                ratio = 1.0f;
            } else {
                ratio = ((float) this.screenWidth) / ((float) source.getWidth());
            }
        } else if (source.getHeight() <= this.screenHeight) {
            ratio = 1.0f;
        } else {
            ratio = ((float) this.screenHeight) / ((float) source.getHeight());
        }
        Matrix fit = new Matrix();
        fit.postScale(ratio, ratio);
        // Centers the scaled image, e.g. a 512 px wide source at ratio 1 on a 1080 px screen
        // shifts (1080 - 512) / 2 = 284 px.
        fit.postTranslate((((float) this.screenWidth) - (((float) source.getWidth()) * ratio)) / 2.0f, (((float) this.screenHeight) - (((float) source.getHeight()) * ratio)) / 2.0f);
        return fit;
    }

    /**
     * Builds a feathered rim just inside the source's edge. It draws a hard alpha silhouette, then
     * clears it through an INNER blur of itself, which clears the interior fully and the edge only
     * partly. With radius 0 it returns a fully transparent mask.
     */
    public final Bitmap createBlurMask(Bitmap source, Paint paint, float radius) {
        Bitmap blurMask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
        if (radius > 0.0f) {
            Paint blurPaint = new Paint(paint.getFlags());
            applyPaintDefaults(blurPaint);
            Canvas blurCanvas = new Canvas(blurMask);
            Bitmap blurred = createAlphaMask(source, blurPaint, false);
            blurCanvas.drawBitmap(blurred, 0.0f, 0.0f, blurPaint);
            blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
            blurCanvas.drawBitmap(blurred, 0.0f, 0.0f, blurPaint);
        }
        return blurMask;
    }

    public final Bitmap createShadowMask(Bitmap source, Paint paint, float radius, RectF region, float shadowDx, float shadowDy) {
        Paint shadowPaint = new Paint(paint.getFlags());
        applyPaintDefaults(shadowPaint);
        // Sized to the region plus radius on each side so the outward blur has room.
        Bitmap shadowBitmap = Bitmap.createBitmap((int) Math.ceil((double) (region.width() + (2.0f * radius))), (int) Math.ceil((double) (region.height() + (2.0f * radius))), Bitmap.Config.ALPHA_8);
        if (radius > 0.0f) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            Canvas shadowCanvas = new Canvas(shadowBitmap);
            Bitmap shadowMask = createAlphaMask(source, shadowPaint, false);
            // The caller passes shadowDx and shadowDy as -radius, so the source lands radius
            // pixels in from the top-left, centered in the enlarged bitmap.
            shadowCanvas.drawBitmap(shadowMask, null, offsetRect(region, -shadowDx, -shadowDy), shadowPaint);
        }
        return shadowBitmap;
    }

    public final void drawStrokeOnCanvas(Bitmap source, Paint paint, float radius, RectF region, int color, float blurRadius, float alphaFactor, boolean keepInner, Canvas targetCanvas) {
        // The stroke layer is larger than the source by the stroke radius on each side
        float left = region.left - radius;
        float top = region.top - radius;
        // Drawing the layer at -radius on each axis puts the source copy inside it back at
        // region's origin on the target.
        targetCanvas.drawBitmap(drawStrokeLayers(source, paint, radius, region, color, blurRadius, alphaFactor, keepInner, left, top), left, top, paint);
    }

    /**
     * shadowDx and shadowDy are the layer's placement offsets, so offsetting region by their
     * negatives gives the source's position inside the layer.
     */
    public final Bitmap drawStrokeLayers(Bitmap source, Paint paint, float radius, RectF region, int color, float blurRadius, float alphaFactor, boolean keepInner, float shadowDx, float shadowDy) {
        RectF rectF = region;
        Paint shadowPaint = new Paint(paint.getFlags());
        applyPaintDefaults(shadowPaint);
        Canvas shadowCanvas = new Canvas();
        shadowPaint.setColor(color);
        Bitmap shadowMask = createShadowMask(source, shadowPaint, radius, region, shadowDx, shadowDy);
        Bitmap alphaMask = Bitmap.createBitmap(shadowMask.getWidth(), shadowMask.getHeight(), Bitmap.Config.ALPHA_8);
        shadowCanvas.setBitmap(alphaMask);
        // Saturating the blurred spread turns it into a hard silhouette grown by radius.
        shadowCanvas.drawBitmap(createAlphaMask(shadowMask, shadowPaint, false), 0.0f, 0.0f, shadowPaint);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the grown silhouette through its own inner rim, with alpha scaled by alphaFactor,
        // which softens the outline's outer edge. CLEAR removes destination alpha in proportion to
        // the mask's alpha.
        shadowCanvas.drawBitmap(applyAlphaFilter(createBlurMask(shadowMask, shadowPaint, blurRadius), shadowPaint, false, alphaFactor), 0.0f, 0.0f, shadowPaint);
        shadowPaint.setXfermode(null);
        // renderBitmap always passes true. False would punch the source's silhouette out of the
        // outline and leave only the outer ring.
        if (!keepInner) {
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            shadowCanvas.drawBitmap(createAlphaMask(source, shadowPaint, false), null, offsetRect(rectF, -shadowDx, -shadowDy), shadowPaint);
            shadowPaint.setXfermode(null);
        }
        Bitmap finalBitmap = Bitmap.createBitmap(alphaMask.getWidth(), alphaMask.getHeight(), source.getConfig());
        shadowCanvas.setBitmap(finalBitmap);
        // Offsetting and then insetting by -radius gives the full layer rectangle, e.g. region
        // 0,0,512,512 with radius 14 becomes 0,0,540,540.
        RectF regionWithOffsets = insetRect(offsetRect(rectF, -shadowDx, -shadowDy), -radius, -radius);
        // An ALPHA_8 bitmap is drawn tinted with the paint color, so the silhouette appears in
        // colorFill.
        shadowCanvas.drawBitmap(alphaMask, null, regionWithOffsets, shadowPaint);
        shadowCanvas.drawBitmap(source, null, offsetRect(rectF, -shadowDx, -shadowDy), shadowPaint);
        RectF alignedRegion = offsetRect(rectF, -shadowDx, -shadowDy);
        // Adds a colorFill-tinted rim just inside the source's own edge, on top of the source.
        shadowCanvas.drawBitmap(applyAlphaFilter(createBlurMask(source, shadowPaint, blurRadius), shadowPaint, false, alphaFactor), null, alignedRegion, shadowPaint);
        return finalBitmap;
    }

    /**
     * Draws the source through an alpha-scaling color matrix into an ALPHA_8 bitmap, or into
     * ARGB_8888 when fullColor is set.
     */
    public final Bitmap applyAlphaFilter(Bitmap source, Paint paint, boolean fullColor, float alpha) {
        Paint maskPaint = new Paint(paint.getFlags());
        applyPaintDefaults(maskPaint);
        Bitmap maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
        Bitmap rendered = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(rendered).drawBitmap(source, 0.0f, 0.0f, maskPaint);
        // Keeps RGB unchanged and multiplies alpha by the given factor; results above 255 clamp.
        maskPaint.setColorFilter(new ColorMatrixColorFilter(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, alpha, 0.0f}));
        new Canvas(maskBitmap).drawBitmap(rendered, 0.0f, 0.0f, maskPaint);
        return maskBitmap;
    }

    public final Bitmap createAlphaMask(Bitmap source, Paint paint, boolean fullColor) {
        // A factor of 255 pushes any nonzero alpha to full, e.g. alpha 1 becomes 255, which yields
        // a hard-edged mask.
        return applyAlphaFilter(source, paint, fullColor, 255.0f);
    }
}
