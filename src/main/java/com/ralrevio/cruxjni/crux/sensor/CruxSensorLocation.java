/*
 * Names sensor mounting locations as int codes 0 to 16, with UNKNOWN set apart at 0x00FF (255)
 * rather than following CHAIN_RING at 16. OTHER is 0, so a zero value means an explicit other
 * location, not an unknown one.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorLocation {

    public static final int OTHER = 0;
    public static final int TOP_OF_SHOE = 1;
    public static final int IN_SHOE = 2;
    public static final int HIP = 3;
    public static final int FRONT_WHEEL = 4;
    public static final int LEFT_CRANK = 5;
    public static final int RIGHT_CRANK = 6;
    public static final int LEFT_PEDAL = 7;
    public static final int RIGHT_PEDAL = 8;
    public static final int FRONT_HUB = 9;
    public static final int REAR_DROPOUT = 10;
    public static final int CHAINSTAY = 11;
    public static final int REAR_WHEEL = 12;
    public static final int REAR_HUB = 13;
    public static final int CHEST = 14;
    public static final int SPIDER = 15;
    public static final int CHAIN_RING = 16;
    public static final int UNKNOWN = 0x00FF;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorLocationEnum {}

}
