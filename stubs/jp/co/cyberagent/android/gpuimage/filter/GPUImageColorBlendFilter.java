/*
 * Stand-in for GPUImage's colour blend: the hue and saturation of the second bitmap with the
 * lightness of the image, mixed in by the second bitmap's alpha. See GPUImage in this folder.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

/**
 * This stub keeps the base pixel's HSL lightness. The GPUImage colour blend shader instead keeps
 * the base's weighted luminosity and clips the overlay colour to it, so results can differ.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {
    @Override
    protected int blend(int base, int overlay) {
        float[] baseHsl = hsl(base), overlayHsl = hsl(overlay);
        int colored = rgb(overlayHsl[0], overlayHsl[1], baseHsl[2]);
        float a = Color.alpha(overlay) / 255f;
        return Color.argb(Color.alpha(base),
                Math.round(Color.red(base) * (1 - a) + Color.red(colored) * a),
                Math.round(Color.green(base) * (1 - a) + Color.green(colored) * a),
                Math.round(Color.blue(base) * (1 - a) + Color.blue(colored) * a));
    }

    static float[] hsl(int color) {
        float r = Color.red(color) / 255f, g = Color.green(color) / 255f, b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2, h = 0, s = 0, d = max - min;
        if (d > 0) {
            s = d / (1 - Math.abs(2 * l - 1));
            if (max == r) {
                h = ((g - b) / d + 6) % 6;
            } else if (max == g) {
                h = (b - r) / d + 2;
            } else {
                h = (r - g) / d + 4;
            }
        }
        return new float[]{h * 60, s, l};
    }

    static int rgb(float h, float s, float l) {
        float c = (1 - Math.abs(2 * l - 1)) * s, x = c * (1 - Math.abs(h / 60 % 2 - 1)), m = l - c / 2;
        float r, g, b;
        if (h < 60) { r = c; g = x; b = 0; } else if (h < 120) { r = x; g = c; b = 0; }
        else if (h < 180) { r = 0; g = c; b = x; } else if (h < 240) { r = 0; g = x; b = c; }
        else if (h < 300) { r = x; g = 0; b = c; } else { r = c; g = 0; b = x; }
        return Color.rgb(Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
    }
}
