/*
 * Exposes a single native lookup of a plural category for a language.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxPlurals {
    
    public static native int get_category(long unitsToolbox, int language);
}
