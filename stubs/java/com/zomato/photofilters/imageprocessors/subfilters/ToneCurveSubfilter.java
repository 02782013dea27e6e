// Stand-in for the photo filter library's ToneCurveSubfilter.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubfilter implements SubFilter {

    private final int[] red, green, blue;

    /** Each channel goes through the rgb curve, then its own; a null curve leaves levels alone. */
    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        int[] rgb = curve(rgbKnots);
        red = then(rgb, curve(redKnots));
        green = then(rgb, curve(greenKnots));
        blue = then(rgb, curve(blueKnots));
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.applyRGBCurve(pixels, red, green, blue, width, height);
    }

    /**
     * Knots sorted by x to a 256-entry table: straight lines between knots, flat beyond the
     * first and last knot, rounded and clamped to 0..255.
     */
    private static int[] curve(Point[] knots) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            if (knots == null) {
                table[x] = x;
                continue;
            }
            int k = 1;
            while (k < knots.length - 1 && knots[k].x < x) {
                k++;
            }
            Point a = knots[k - 1], b = knots[k];
            float y = x <= a.x ? a.y : x >= b.x ? b.y : a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
            table[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }

    private static int[] then(int[] first, int[] second) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            table[x] = second[first[x]];
        }
        return table;
    }
}
