/*
 * Declares one native lookup that returns a string for a category and an attribute id.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltDisplayCategoryResources {

    //
    // CPP Helpers
    //

    public static native String get_name(int category, final int attrId);

}
