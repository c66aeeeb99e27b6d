/*
 * Keeps one process-wide map from each StdTypeface constant to the Typeface loaded for it.
 * register loads a font from the app's assets and stores it under its constant, and a second call
 * for the same constant replaces the earlier typeface. register is synchronized on the class, so
 * registrations from several threads take turns writing the EnumMap.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.graphics.Typeface;

import com.ralrevio.common.log.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's typefaces, loaded from assets once at start-up and kept for the life of the process.
 */
public class StdTypefaces {

    private static final Logger L = new Logger("StdTypefaces");

    public enum StdTypeface {
        RB21aBold,
        RB31Medium,
        TradeGothicBoldCond
    }

    /**
     * EnumMap has one slot per constant, and a constant whose load failed has no entry at all.
     */
    private static final Map<StdTypeface, Typeface> TYPEFACES = new EnumMap<>(StdTypeface.class);

    /**
     * Loads the font file at assetPath (relative to the assets folder) as the typeface. A missing
     * or unreadable file is logged and leaves the typeface unregistered.
     */
    public static synchronized void register(Context context, StdTypeface stdTypeface, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            TYPEFACES.put(stdTypeface, typeface);
            L.i("register", stdTypeface, assetPath);
        } catch (RuntimeException e) {
            L.e("register FAILED", stdTypeface, assetPath, e);
        }
    }
}
