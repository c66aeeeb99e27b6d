package com.ralrevio.cruxjni.crux.codecs.bolt;

/**
 * Native lookups of display page resources.
 */
public class CruxBoltDisplayPageResources {

    /**
     * Takes a CruxBoltDisplayPageType value and returns that type's name from native code.
     */
    public static native String get_name(int page_type);

}
