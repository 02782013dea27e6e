// Stand-in for the photo filter library's ColorOverlaySubfilter.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {

    private final int depth;
    private final float red, green, blue;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Takes a pixel array; the library's takes a Bitmap.
     */
    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doColorOverlay(pixels, depth, red, green, blue, width, height);
    }
}
