// Stand-in for the photo filter library's VignetteSubfilter: darkens toward the corners.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {

    private final int alpha;

    /** alpha 0..255 is the darkening at the corners (255 makes them black). */
    public VignetteSubfilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doVignette(pixels, alpha, width, height);
    }
}
