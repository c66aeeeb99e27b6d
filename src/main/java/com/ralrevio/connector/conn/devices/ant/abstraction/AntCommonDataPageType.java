/*
 * Holds int identifiers for common ANT data pages, with -1 standing for an unrecognized page.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AntCommonDataPageType {

    public static final int UNRECOGNIZED = -1;

    public static final int COMMAND_STATUS = 0x47;
    public static final int BATTERY_STATUS = 0x52;
    public static final int MANUFACTURER_IDENTIFICATION = 0x50;
    public static final int PRODUCT_INFORMATION = 0x51;

    /**
     * A source-retention annotation with no members; the compiler discards it, so it matters only
     * to source-level tools and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AntCommonDataPageTypeEnum {
    }
}
