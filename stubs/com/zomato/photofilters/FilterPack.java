/*
 * Filters here are Java loops over the bitmap's pixels rather than the library's native image
 * processing.
 */
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Zomato's photo filters (its native code does not load here): a pack of named filters,
 * each a few colour steps computed in Java on the bitmap's pixels.
 */
public class FilterPack {
    /** A change of one pixel's red, green and blue. */
    public interface ChannelMap {
        int[] apply(int r, int g, int b);
    }

    /**
     * Returns seven filters of its own, not the library's named filter pack.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Bright", new BrightnessSubFilter(40), contrast(1.1f)));
        filters.add(filter("Mono", saturation(0f)));
        filters.add(filter("Vivid", saturation(1.6f), contrast(1.2f)));
        filters.add(filter("Warm", tint(1.15f, 1.0f, 0.85f)));
        filters.add(filter("Cool", tint(0.85f, 1.0f, 1.15f)));
        filters.add(filter("Fade", contrast(0.7f), new BrightnessSubFilter(30)));
        filters.add(filter("Night", new BrightnessSubFilter(-40), tint(0.9f, 0.95f, 1.2f)));
        return filters;
    }

    private static Filter filter(String name, SubFilter... steps) {
        Filter filter = new Filter();
        filter.setName(name);
        for (SubFilter step : steps) {
            filter.addSubFilter(step);
        }
        return filter;
    }

    private static SubFilter contrast(float factor) {
        return bitmap -> map(bitmap, (r, g, b) -> new int[]{
                Math.round((r - 128) * factor + 128), Math.round((g - 128) * factor + 128), Math.round((b - 128) * factor + 128)});
    }

    private static SubFilter saturation(float factor) {
        return bitmap -> map(bitmap, (r, g, b) -> {
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            return new int[]{Math.round(grey + (r - grey) * factor), Math.round(grey + (g - grey) * factor),
                    Math.round(grey + (b - grey) * factor)};
        });
    }

    private static SubFilter tint(float red, float green, float blue) {
        return bitmap -> map(bitmap, (r, g, b) -> new int[]{Math.round(r * red), Math.round(g * green), Math.round(b * blue)});
    }

    /** Applies the change to every pixel in place, clamping each channel and keeping alpha. */
    public static Bitmap map(Bitmap bitmap, ChannelMap change) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int[] c = change.apply((p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF);
            pixels[i] = (p & 0xFF000000) | clamp(c[0]) << 16 | clamp(c[1]) << 8 | clamp(c[2]);
        }
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
