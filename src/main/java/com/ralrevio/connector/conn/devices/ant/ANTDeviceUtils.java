/*
 * Maps ANT sensor descriptions to plain integer component codes. The two-argument overload splits
 * the packed sensor type through CruxAntSensorType. Network types 1 and 2 always give 1. Network
 * type 0 goes on to toComponentTypeAntPlus, which switches on the ANT device type. For device
 * types 11 and 34 it decodes the second argument into a component enum and maps that enum. Any
 * value not listed logs an assertion and gives 0.
 */
package com.ralrevio.connector.conn.devices.ant;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;
import com.ralrevio.connector.pages.antplus.bikepower.ANTPlusBikePowerComponentType;
import com.ralrevio.connector.pages.antplus.shifting.ANTPlusShiftingComponentType;

public class ANTDeviceUtils {

    /**
     * LEFT_PEDAL gives 13, RIGHT_PEDAL 12 and UNKNOWN 0. The trailing assertion is reached only by
     * an enum constant missing from the switch.
     */
    static int toComponentType(ANTPlusBikePowerComponentType componentType) {
        switch (componentType) {
        case LEFT_PEDAL:
            return 13;
        case RIGHT_PEDAL:
            return 12;
        case UNKNOWN:
            return 0;
        }
        Log.assert_(componentType);
        return 0;
    }

    /**
     * deviceType is used only on the network type 0 path, where it becomes the component code
     * passed to fromCode.
     */
    static int toComponentType(int cruxAntSensorType, int deviceType) { // Based on CruxAntSensorType
        final int networkType = CruxAntSensorType.getCruxAntNetworkType(cruxAntSensorType);

        switch (networkType) {
        case 1: // Shim
        case 2: // Pioneer
            return 1;

        case 0: // ANT+
            return toComponentTypeAntPlus(CruxAntSensorType.getAntDeviceType(cruxAntSensorType), deviceType);
        }

        Log.assert_(networkType);
        return 0;
    }

    private static int toComponentType(ANTPlusShiftingComponentType componentType) {
        switch (componentType) {
        case SYSTEM:
            return 1;
        case FRONT_DERAILLEUR:
            return 2;
        case REAR_DERAILLEUR:
            return 3;
        case LEFT_SHIFTER:
            return 4;
        case RIGHT_SHIFTER:
            return 5;
        case EXTENSION_SHIFTER_ONE:
            return 6;
        case LEFT_EXTENSION_SHIFTER_ONE:
            return 7;
        case RIGHT_EXTENSION_SHIFTER_ONE:
            return 8;
        case EXTENSION_SHIFTER_TWO:
            return 9;
        case LEFT_EXTENSION_SHIFTER_TWO:
            return 10;
        case RIGHT_EXTENSION_SHIFTER_TWO:
            return 11;
        case UNKNOWN:
            return 0;
        }
        Log.assert_(componentType);
        return 0;
    }

    /**
     * A null from fromCode, meaning a code with no enum constant, yields 0 without asserting. A
     * device type outside the listed cases asserts and yields 0, for example 99 gives 0.
     */
    private static int toComponentTypeAntPlus(int aDeviceType, int dType) { // Based on the ANT+ device type
        switch (aDeviceType) {
        case 11: // Bike power
            final ANTPlusBikePowerComponentType bikePowerComponentType = ANTPlusBikePowerComponentType.fromCode(dType);
            return bikePowerComponentType != null ? toComponentType(bikePowerComponentType) : 0;

        case 17:
            return 0;

        case 20:
            return 14;

        case 31:
        case 40:
        case 48:
        case 120:
        case 121:
        case 122:
        case 123:
        case 124:
            return 1;

        case 34: // External shifting
            final ANTPlusShiftingComponentType shiftingComponentType = ANTPlusShiftingComponentType.fromCode(dType);
            return shiftingComponentType != null ? toComponentType(shiftingComponentType) : 0;

        case 255:
            return 0;
        }

        Log.assert_(aDeviceType);
        return 0;
    }
}
