// Stand-in for the photo filter library's SaturationSubfilter.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    /**
     * Takes pixels; the library's version takes a Bitmap.
     */
    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doSaturation(pixels, level, width, height);
    }
}
