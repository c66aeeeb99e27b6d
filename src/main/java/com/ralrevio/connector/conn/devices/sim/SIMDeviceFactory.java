/*
 * Maps the product type of simulated connection params to the simulator class that stands in for
 * it. Only some constructors take the CruxTrackCfg and sensor id, which those classes use to build
 * their CruxSensor; the rest get just the context, params and observer. A product type without a
 * case is reported through Log.assert_ and still receives a heart-rate simulator, so create never
 * returns null.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceFactory {

    public static SIMDevice create(Context context, SIMConnectionParams cp, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer externalObserver) {
        final ProductType ft = cp.getProductType();
        // Every case returns, so leaving the switch means the type is not listed.
        switch (ft) {
            case GENERIC_HEARTRATE:
                return new SIMDeviceHrm(context, cp, externalObserver);
            case GENERIC_FOOTPOD:
                return new SIMDeviceFoot(context, cp, externalObserver);
            case WAHOO_TICKR:
                return new SIMDeviceCruxHrBtle(context, cp, cruxTrackCfg, sensorId, externalObserver);
            case WAHOO_RFLKT_PLUS:
                return new SIMDeviceRflkt(context, cp, externalObserver);
            case PIONEER_PM:
                return new SIMDevicePioneer(context, cp, externalObserver);
            case GENERIC_BIKE_POWER:
                return new SIMDevicePwr(context, cp, externalObserver);
            case GENERIC_BIKE_SPEED_CADENCE:
                // The speed-cadence and speed-only types go to the ANT and BLE CRUX simulators
                // respectively.
                return new SIMDeviceCruxSpdCadAnt(context, cp, cruxTrackCfg, sensorId, externalObserver);
            case GENERIC_BIKE_SPEED:
                return new SIMDeviceCruxSpdBtle(context, cp, cruxTrackCfg, sensorId, externalObserver);
            case ASSIOMA_PM_LEFT:
                return new SIMDevicePwrSpdCad(context, cp, externalObserver);
            case WAHOO_POWER_PEDALS_LEFT:
                return new SIMDeviceCruxPwrBtle(context, cp, cruxTrackCfg, sensorId, externalObserver);
            case WAHOO_RPM_SPEED:
                return new SIMDeviceRpmSpeed(context, cp, externalObserver);
            case WAHOO_RPM:
                return new SIMDeviceRpmCrank(context, cp, externalObserver);
            case WAHOO_BLUESC:
                return new SIMDeviceBlueSc(context, cp, externalObserver);
            case SHIMANO_DI2:
                return new SIMDeviceCruxDi2(context, cp, cruxTrackCfg, sensorId, externalObserver);
            case WAHOO_KICKR_BIKE:
                return new SIMDeviceKickrBike(context, cp, externalObserver);
            case WAHOO_KICKR:
                return new SIMDeviceKickr(context, cp, externalObserver);
            case WAHOO_KICKR_ROLLR:
                return new SIMDeviceKickrRollr(context, cp, externalObserver);
            case GENERIC_TYRE_PRESSURE:
                // The tyre simulator receives these SIM params, though it builds its inner
                // ANTDevice from its own fixed ANT params.
                return new SIMDeviceCruxTyrePressure(context, cp, cruxTrackCfg, sensorId, externalObserver);
            case GENERIC_BIKE_RADAR:
                return new SIMDeviceCruxBikeRadar(context, cp, externalObserver);
        }
        // Flags the unlisted type, then falls back to a default device instead of returning null.
        Log.assert_(ft);
        return new SIMDeviceHrm(context, cp, externalObserver);
    }

}
