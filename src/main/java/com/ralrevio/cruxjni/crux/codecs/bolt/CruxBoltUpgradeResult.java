/*
 * Names the int result codes of a firmware upgrade, from SUCCESS through the device, download,
 * firmware and connection failures. The codes are plain int constants rather than a Java enum, and
 * the source-only annotation can mark int values meant to hold them.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltUpgradeResult {
    public final static int SUCCESS = 0;
    public final static int BUSY = 1;
    public final static int DEVICE_CONNECTION_ERROR = 2;
    public final static int DEVICE_CRC_ERROR = 3;
    public final static int DEVICE_ERROR = 4;
    public final static int DEVICE_NO_DFU_MODE = 5;
    public final static int DEVICE_TIMEOUT = 6;
    public final static int DOWNLOAD_CONNECTION_ERROR = 7;
    public final static int DOWNLOAD_SERVER_ERROR = 8;
    public final static int ENCRYPTED_NOT_SUPPORTED = 9;
    public final static int FIRMWARE_MISSING_ERROR = 10;
    public final static int FIRMWARE_PARSE_ERROR = 11;
    public final static int FIRMWARE_UPGRADE_NOT_SUPPORTED = 12;
    public final static int INVALID_TARGET_LOCATION_AB = 13;
    public final static int NOT_READY = 14;
    public final static int UNRECOGNIZED_DEVICE = 15;
    public final static int UPGRADE_ALREADY_IN_PROGRESS = 16;
    public final static int USER_CANCELLED = 17;
    public final static int FILE_ERROR = 18;
    public final static int INSUFFICIENT_BATTERY = 19;
    public final static int DISCOVERY_FAILED = 20;
    public final static int CONNECTION_FAILED = 21;
    /**
     * UNKNOWN sits at 255, apart from the contiguous 0 to 21 range, so a range check on 0..21 does
     * not cover it.
     */
    public final static int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE) public @interface CruxBoltUpgradeResultEnum {}
}
