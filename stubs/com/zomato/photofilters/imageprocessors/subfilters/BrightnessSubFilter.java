package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Stand-in for Zomato's photo filters (its native code does not load here): adds the brightness
 * (-255 to 255) to each colour channel.
 */
public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return FilterPack.map(bitmap, (r, g, b) -> new int[]{r + brightness, g + brightness, b + brightness});
    }
}
