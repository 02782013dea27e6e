// Stand-in for the photo filter library's Filter: runs its subfilters in order on a copy.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Returns a new mutable ARGB_8888 bitmap; the input is left as it is. */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap output = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int w = output.getWidth(), h = output.getHeight();
        int[] pixels = new int[w * h];
        output.getPixels(pixels, 0, w, 0, 0, w, h);
        for (SubFilter subFilter : subFilters) {
            subFilter.process(pixels, w, h);
        }
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }
}
