package com.pelberen.third;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Stand-in for a small third-party helper: loads a font from the APK's assets once and keeps it.
 * A font that cannot be loaded gives null, so the view keeps its default font.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(Context context, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cache.put(assetPath, typeface);
            }
            return cache.get(assetPath);
        }
    }
}
