package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stand-in for Zomato's photo filters (its native code does not load here): one step of a filter,
 * computed in Java.
 */
public interface SubFilter {
    Bitmap process(Bitmap bitmap);
}
