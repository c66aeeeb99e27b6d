/*
 * Classifies a sensor's hardware generation from its product type and the hardware-revision string
 * in its device info. One check matches the revision text by substring; the other parses it to an
 * integer and compares it with 6. Both return false when the revision is missing or empty.
 */
package com.ralrevio.support.stdsensors;

import androidx.annotation.Nullable;

import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;

/**
 * Helper class for checking the Wahoo hardware revision.
 */
public class StdHardwareRevisionHelper {

    public static boolean isKickr14(StdSensor sensor) {
        String revision = sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);

        if (revision == null || revision.isEmpty()) {
            return false;
        }

        boolean isKickr =  sensor.getProductType() == ProductType.WAHOO_KICKR;
        // This is a substring match, so a revision of "1.0" or "DX2" returns true for that product
        // type, while "3" returns false.
        return isKickr && (revision.contains("1") || revision.contains("DX"));
    }

    public static boolean isKickr20(StdSensor sensor) {
        ProductType productType = sensor.getProductType();
        final Integer revision = getHardwareRevision(sensor);
        // The null check must come before == 6 because the Integer is unboxed there. A missing or
        // empty revision gives null, so the result is false.
        return (productType == ProductType.WAHOO_KICKR) && (revision != null) && (revision == 6);
    }

    @Nullable
    private static Integer getHardwareRevision(StdSensor stdSensor) {
        @Nullable String revision = stdSensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
        if (revision == null || revision.isEmpty()) {
            return null;
        }
        return Convert.toInt(revision);
    }
}
