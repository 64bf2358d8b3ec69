package app.main.overlay.sticker;

import android.graphics.Bitmap;

import app.util.BitmapUtils;

/**
 * The pixel effects of a sticker: blur, motion blur and focal zoom, computed on its ARGB pixels.
 */
final class StickerEffects {
    static final int SAMPLES = 16;

    private StickerEffects() {
    }

    static Bitmap apply(Bitmap source, int blur, float motionDistance, float motionAngle, int zoomH, int zoomV) {
        if (blur == 0 && motionDistance == 0 && zoomH == 0 && zoomV == 0) {
            return source;
        }
        if (blur > 0) {
            source = BitmapUtils.blur(source, blur);
        }
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (motionDistance > 0) {
            double length = motionDistance / 100.0 * w, radians = Math.toRadians(motionAngle);
            pixels = smear(pixels, w, h, (float) (Math.cos(radians) * length), (float) (Math.sin(radians) * length));
        }
        if (zoomH > 0 || zoomV > 0) {
            pixels = zoom(pixels, w, h, zoomH / 100f, zoomV / 100f);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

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
                out[y * w + x] = BitmapUtils.average(a, r, g, b, SAMPLES);
            }
        }
        return out;
    }

    private static int sample(int[] in, int w, int h, float x, float y) {
        int ix = Math.round(x), iy = Math.round(y);
        return ix < 0 || iy < 0 || ix >= w || iy >= h ? 0 : in[iy * w + ix];
    }
}
