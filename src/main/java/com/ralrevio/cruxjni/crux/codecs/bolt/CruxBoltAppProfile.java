/*
 * Int constants 0 to 4 for app profiles, plus a source-retained annotation for marking int values
 * that should hold one of them.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppProfile {
    public static final int STD = 0;
    public static final int BETA = 1;
    public static final int ALPHA = 2;
    public static final int DEV = 3;
    public static final int FACTORY = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppProfileEnum {}
}
