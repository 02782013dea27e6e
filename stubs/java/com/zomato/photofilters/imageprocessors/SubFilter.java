// Stand-in for the photo filter library's SubFilter: one step that changes ARGB pixels in place.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {

    void process(int[] pixels, int width, int height);
}
