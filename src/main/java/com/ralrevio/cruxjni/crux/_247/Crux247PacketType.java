/*
 * Integer codes for packet kinds: a start, sample and end group, an RHR code, and RR session
 * packet, start and end codes.
 */
package com.ralrevio.cruxjni.crux._247;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Crux247PacketType {
    public static final int PHILLIPS_START   = 0;

    public static final int PHILLIPS_SAMPLE  = 1;

    public static final int PHILLIPS_END     = 2;

    public static final int RHR              = 3;

    public static final int RR_SESSION_PACKET = 4;

    /**
     * Start and end are numbered after RR_SESSION_PACKET, so numeric order does not match session
     * order.
     */
    public static final int RR_SESSION_START  = 5;
    public static final int RR_SESSION_END    = 6;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface Crux247PacketTypeEnum{}
}
