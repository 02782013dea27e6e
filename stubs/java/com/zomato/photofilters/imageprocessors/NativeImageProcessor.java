// Stand-in for the photo filter library's native bridge to libNativeImageProcessor (stubs/native).
package com.zomato.photofilters.imageprocessors;

/** Changes ARGB pixel arrays in place; the caller loads the library first. */
public final class NativeImageProcessor {

    public static native void doBrightness(int[] pixels, int value, int width, int height);

    public static native void doContrast(int[] pixels, float value, int width, int height);

    public static native void doSaturation(int[] pixels, float level, int width, int height);

    public static native void doColorOverlay(int[] pixels, int depth, float red, float green, float blue, int width, int height);

    public static native void applyRGBCurve(int[] pixels, int[] red, int[] green, int[] blue, int width, int height);

    public static native void doVignette(int[] pixels, int alpha, int width, int height);
}
