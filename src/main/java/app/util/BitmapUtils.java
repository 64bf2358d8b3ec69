package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for stickers.
 */
public class BitmapUtils {
    /** The side of a sticker, in pixels. */
    public static final int STICKER_SIZE = 512;

    /**
     * Fits the bitmap into maxWidth x maxHeight and pads it with margin transparent pixels on every
     * side, so that an outline drawn around its subject has room.
     */
    public static Bitmap prepareSource(Bitmap bitmap, int margin, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width + 2 * margin, height + 2 * margin, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, null, new RectF(margin, margin, margin + width, margin + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Trims the transparent edges of the bitmap and centres what is left in a sticker-sized square,
     * scaled down to fit when it is larger.
     */
    public static Bitmap prepareResult(Bitmap bitmap) {
        Rect bounds = opaqueBounds(bitmap);
        if (bounds.isEmpty()) {
            bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        float scale = Math.min(1f, Math.min((float) STICKER_SIZE / bounds.width(), (float) STICKER_SIZE / bounds.height()));
        float width = bounds.width() * scale, height = bounds.height() * scale;
        float left = (STICKER_SIZE - width) / 2, top = (STICKER_SIZE - height) / 2;
        Bitmap result = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, bounds, new RectF(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** The smallest rectangle that holds every pixel that is not fully transparent. */
    static Rect opaqueBounds(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? new Rect() : new Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * Decodes an asset; with maxSize above 0 the bitmap is scaled down so that its longer side is at
     * most maxSize. Returns null when the asset cannot be read.
     */
    public static Bitmap decodeAsset(Context context, String assetPath, int maxSize) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
                return bitmap;
            }
            return ImageScaler.scale(bitmap, maxSize, maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes an image file; with maxSize above 0 the bitmap is scaled down so that its longer side
     * is at most maxSize. Returns null when the file cannot be read.
     */
    public static Bitmap loadFile(String path, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        return ImageScaler.scale(bitmap, maxSize, maxSize);
    }

    /** Whether the asset or file name is that of an image. */
    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase(java.util.Locale.US);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /** The narrowest and widest that an editor's photo is made. */
    static final int MIN_WIDTH = 500, MAX_WIDTH = 1500;

    /** The bitmap scaled up to MIN_WIDTH wide, keeping its proportions. */
    public static Bitmap scaleUp(Bitmap bitmap) {
        return scaleToWidth(bitmap, MIN_WIDTH);
    }

    /** The bitmap scaled down to MAX_WIDTH wide, keeping its proportions. */
    public static Bitmap scaleDown(Bitmap bitmap) {
        return scaleToWidth(bitmap, MAX_WIDTH);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The photo from path turned by the degrees that its orientation gives. */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Asks the runtime to collect the bitmaps that were let go. */
    public static void freeMemory(Context context) {
        System.gc();
    }

    /** A box blur of the given radius, twice over; beyond its edges the bitmap counts as transparent. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        return mapPixels(bitmap, (in, w, h) -> boxBlur(boxBlur(in, w, h, radius, true), w, h, radius, false));
    }

    /** Smears the bitmap along (dx, dy): each pixel is averaged with the ones behind it. */
    public static Bitmap motionBlur(Bitmap bitmap, float dx, float dy) {
        return mapPixels(bitmap, (in, w, h) -> smear(in, w, h, dx, dy));
    }

    /** Zoom-blurs the bitmap from its centre by the given fractions across and down. */
    public static Bitmap zoomBlur(Bitmap bitmap, float fx, float fy) {
        return mapPixels(bitmap, (in, w, h) -> zoom(in, w, h, fx, fy));
    }

    private interface PixelMap {
        int[] apply(int[] pixels, int w, int h);
    }

    private static Bitmap mapPixels(Bitmap bitmap, PixelMap map) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(map.apply(pixels, w, h), 0, w, 0, 0, w, h);
        return result;
    }

    static final int SAMPLES = 16;

    /** Where sample t (0 to 1) of pixel (x, y) is taken from. */
    private interface Trail {
        void at(int x, int y, float t, float[] out);
    }

    /** Averages each pixel with the ones behind it along (dx, dy). */
    static int[] smear(int[] in, int w, int h, float dx, float dy) {
        return streak(in, w, h, (x, y, t, out) -> {
            out[0] = x - dx * t;
            out[1] = y - dy * t;
        });
    }

    /** Averages each pixel with the ones farther out from the centre, up to the given fractions across and down. */
    static int[] zoom(int[] in, int w, int h, float fx, float fy) {
        float cx = w / 2f, cy = h / 2f;
        return streak(in, w, h, (x, y, t, out) -> {
            out[0] = cx + (x - cx) * (1 + fx * t);
            out[1] = cy + (y - cy) * (1 + fy * t);
        });
    }

    private static int[] streak(int[] in, int w, int h, Trail trail) {
        int[] out = new int[in.length];
        float[] at = new float[2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int s = 0; s < SAMPLES; s++) {
                    trail.at(x, y, (float) s / (SAMPLES - 1), at);
                    int p = sample(in, w, h, at[0], at[1]);
                    int alpha = p >>> 24;
                    a += alpha;
                    r += ((p >> 16) & 0xFF) * alpha;
                    g += ((p >> 8) & 0xFF) * alpha;
                    b += (p & 0xFF) * alpha;
                }
                out[y * w + x] = average(a, r, g, b, SAMPLES);
            }
        }
        return out;
    }

    private static int sample(int[] in, int w, int h, float x, float y) {
        int ix = Math.round(x), iy = Math.round(y);
        return ix < 0 || iy < 0 || ix >= w || iy >= h ? 0 : in[iy * w + ix];
    }


    /** One pass of a box blur of the given radius, across rows or down columns. */
    static int[] boxBlur(int[] in, int w, int h, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                // Beyond the edges the sticker is transparent, so its edges soften too.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    int alpha = p >>> 24;
                    a += alpha;
                    r += ((p >> 16) & 0xFF) * alpha;
                    g += ((p >> 8) & 0xFF) * alpha;
                    b += (p & 0xFF) * alpha;
                }
                out[horizontal ? line * w + i : i * w + line] = average(a, r, g, b, 2 * radius + 1);
            }
        }
        return out;
    }

    /** The alpha-weighted mean of summed channels, as one ARGB pixel. */
    static int average(long a, long r, long g, long b, int count) {
        if (a == 0) {
            return 0;
        }
        return (int) (a / count) << 24 | (int) (r / a) << 16 | (int) (g / a) << 8 | (int) (b / a);
    }
}
