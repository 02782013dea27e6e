/*
 * Loads typefaces by name from the fonts folder in assets and keeps them in a static map, so each
 * font file is read once per process.
 */
package com.tortarel.manmakeup.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceHelper {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Loads assets/fonts/name.ttf once and reuses it afterwards.
     */
    public static Typeface getTypeface(Context context, String name) {
        // A miss creates the typeface from assets and stores it under the same name for later
        // calls.
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            cache.put(name, typeface);
        }
        return typeface;
    }
}
