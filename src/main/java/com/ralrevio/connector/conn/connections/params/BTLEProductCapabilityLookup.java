/*
 * Builds the set of capabilities a product is expected to have, in three layers: capabilities
 * every product gets, then ones from its sensor type, then ones tied to particular product checks
 * and product types. The result is an EnumSet, so a capability added by two layers appears once,
 * and iteration follows the declaration order of CapabilityType. SIMConnectionParams uses it to
 * predict what a simulated product offers before any device has connected.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * The capabilities a Bluetooth product is expected to offer, from its sensor type (the standard
 * services it has) and from what is known of the product itself.
 */
public class BTLEProductCapabilityLookup {

    /**
     * Returns a fresh mutable set on every call, and an empty one for a null product type.
     * Example: a battery-powered product with sensor type BIKE_SPEED_CADENCE that matches none of
     * the product checks below yields DeviceInfo, Battery, CrankRevs and WheelRevs.
     */
    public static Collection<CapabilityType> getCapabilities(ProductType productType) {
        final Set<CapabilityType> caps = EnumSet.noneOf(CapabilityType.class);
        if (productType == null) {
            return caps;
        }

        // Every non-null product gets DeviceInfo, whatever its sensor type.
        caps.add(CapabilityType.DeviceInfo);

        // Mains powered devices have no battery service.
        if (!productType.isWallPowered()) {
            caps.add(CapabilityType.Battery);
        }

        final SensorType sensorType = productType.getSensorType();
        // A null sensor type skips only this switch; the product checks and the product-type
        // switch below still run.
        if (sensorType != null) {
            switch (sensorType) {
                case HEARTRATE:
                    caps.add(CapabilityType.Heartrate);
                    break;
                case BIKE_POWER:
                    caps.add(CapabilityType.BikePower);
                    caps.add(CapabilityType.CrankRevs);
                    break;
                case BIKE_SPEED:
                    caps.add(CapabilityType.WheelRevs);
                    break;
                case BIKE_CADENCE:
                    caps.add(CapabilityType.CrankRevs);
                    break;
                case BIKE_SPEED_CADENCE:
                    caps.add(CapabilityType.CrankRevs);
                    caps.add(CapabilityType.WheelRevs);
                    break;
                case FOOTPOD:
                    caps.add(CapabilityType.RunSpeed);
                    caps.add(CapabilityType.RunStepRate);
                    caps.add(CapabilityType.RunDistance);
                    break;
                case DISPLAY:
                    caps.add(CapabilityType.ConfirmConnection);
                    caps.add(CapabilityType.ButtonInput);
                    break;
                case FITNESS_EQUIP:
                    caps.add(CapabilityType.FEMeasurement);
                    caps.add(CapabilityType.FEControl);
                    break;
                case GEAR_SELECTION:
                    caps.add(CapabilityType.GearSelection);
                    break;
                case TYRE_PRESSURE:
                    caps.add(CapabilityType.TyrePressure);
                    break;
                case HEADWIND:
                    caps.add(CapabilityType.Headwind);
                    break;
                case BIKE_RADAR:
                    caps.add(CapabilityType.BikeRadar);
                    break;
                case LEV:
                    caps.add(CapabilityType.Lev);
                    break;
                case MUSCLE_OXYGEN:
                    caps.add(CapabilityType.Moxy);
                    break;
                case ELEMNT:
                    caps.add(CapabilityType.BoltCfg);
                    caps.add(CapabilityType.BoltFile);
                    break;
                // Sensor types not listed here add nothing beyond the common capabilities.
                default:
                    break;
            }
        }

        if (productType.isRflkt()) {
            caps.add(CapabilityType.Rflkt);
        }
        // Both trainer checks also add BikePower. If the sensor type already added it, the set
        // still holds a single copy.
        if (productType.isKickr(false)) {
            caps.add(CapabilityType.Kickr);
            caps.add(CapabilityType.BikePower);
        }
        if (productType.isKickrBike()) {
            caps.add(CapabilityType.KickrBike);
            caps.add(CapabilityType.BikePower);
        }
        // Switching on the product type itself needs it non-null, which the early return at the
        // top guarantees.
        switch (productType) {
            case WAHOO_TICKR_X:
                caps.add(CapabilityType.XMotion);
                // fall through: the TICKR X also has the TICKR RUN's run features
            case WAHOO_TICKR_RUN:
                caps.add(CapabilityType.RunMotion);
                caps.add(CapabilityType.ActivityDownload);
                break;
            case PIONEER_PM:
                caps.add(CapabilityType.PioneerPedalMonitor);
                break;
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
                caps.add(CapabilityType.Powrlink);
                break;
            default:
                break;
        }
        return caps;
    }
}
