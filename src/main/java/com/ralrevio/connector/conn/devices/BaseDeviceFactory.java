/*
 * Turns connection params into a concrete device by switching on the network type and, for
 * internal sensors, on the sensor type. Each case casts the params to the subclass its device
 * needs and passes along the context, the observer and, where used, the track config and id. An
 * unknown network or internal sensor type is logged as an assertion and yields an inert StubDevice
 * instead of an exception.
 */
package com.ralrevio.connector.conn.devices;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.ant.ANTDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEDevice;
import com.ralrevio.connector.conn.devices.internal.AccelDevice;
import com.ralrevio.connector.conn.devices.internal.BaromDevice;
import com.ralrevio.connector.conn.devices.internal.GPSDevice;
import com.ralrevio.connector.conn.devices.internal.TempDevice;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceFactory;
import com.ralrevio.connector.conn.devices.tnp.WFTNPDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public abstract class BaseDeviceFactory {
    public static BaseDevice create(Context context,
                                    ConnectionParams connectionParams,
                                    CruxTrackCfg cruxTrackCfg,
                                    int id,
                                    BaseDevice.Observer deviceConnectionObserver) {

        // The params must be the subclass matching their network type; otherwise the cast in that
        // case throws ClassCastException.
        final HardwareConnectorTypes.NetworkType network = connectionParams.getNetworkType();

        switch (network) {
            // All three ANT variants build the same ANTDevice, which gets the pre-discovery
            // setting read from the ANT params.
            case ANT_SHIMANO:
            case ANT_PIONEER:
            case ANT: {
                final ANTConnectionParams antConnectionParams = (ANTConnectionParams) connectionParams;
                final boolean antPreDiscovery = antConnectionParams.isPreDiscoveryEnabled();
                return new ANTDevice(context, antConnectionParams, cruxTrackCfg, id, antPreDiscovery,
                        deviceConnectionObserver);
            }
            case BTLE: {
                final BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams) connectionParams;
                return new BTLEDevice(context, btleConnectionParams, cruxTrackCfg, id, deviceConnectionObserver);
            }

            // GPS, and the internal sensors below, take no track config or id.
            case GPS: {
                final GPSConnectionParams gpsConnectionParams = (GPSConnectionParams) connectionParams;
                return new GPSDevice(context, gpsConnectionParams, deviceConnectionObserver);
            }

            // TNP params are always WFTNPConnectionParams, whose service the device connects
            // through.
            case TNP: {
                final WFTNPConnectionParams tnpConnectionParams = (WFTNPConnectionParams) connectionParams;
                return new WFTNPDevice(context, tnpConnectionParams, cruxTrackCfg, id, deviceConnectionObserver);
            }

            case SIM: {
                final SIMConnectionParams simConnectionParams = (SIMConnectionParams) connectionParams;
                // Simulated devices are built by their own factory, which receives the same
                // arguments as the other cases.
                return SIMDeviceFactory.create(context, simConnectionParams, cruxTrackCfg, id, deviceConnectionObserver);
            }
            case INTERNAL: {
                // Internal sensors share one network type, so the sensor type picks the device
                // class.
                final HardwareConnectorTypes.SensorType sensorType = connectionParams.getSensorType();
                switch (sensorType) {
                    case BAROM: {
                        final BaromConnectionParams baromConnectionParams = (BaromConnectionParams) connectionParams;
                        return new BaromDevice(context, baromConnectionParams, deviceConnectionObserver);
                    }
                    case TEMP: {
                        final TempConnectionParams tempConnectionParams = (TempConnectionParams) connectionParams;
                        return new TempDevice(context, tempConnectionParams, deviceConnectionObserver);
                    }
                    case ACCEL: {
                        final AccelConnectionParams accelConnectionParams = (AccelConnectionParams) connectionParams;
                        return new AccelDevice(context, accelConnectionParams, deviceConnectionObserver);
                    }
                    // Internal sensor types other than barometer, temperature and accelerometer
                    // fall back to a stub after the assertion log.
                    default:
                        Log.assert_("Invalid sensorType", sensorType);
                        return new StubDevice(context, connectionParams, deviceConnectionObserver);
                }
            }
            default: {
                // Reached for any network type not handled above; the caller still gets a device
                // object.
                Log.assert_("Invalid networkType", network);
                return new StubDevice(context, connectionParams, deviceConnectionObserver);
            }
        }
    }

    /**
     * An inert device: it never connects, and init and disconnect do nothing. Its connection state
     * is fixed at DISCONNECTED, so getRssi returns 0 and registerHelper never sends CONNECTED to a
     * helper.
     */
    private static class StubDevice extends BaseDevice {
        static final String TAG = "StubDevice";

        /**
         * Helper observer with fixed answers: no capabilities, nothing done on detection, a
         * generic heart-rate product type and never connected.
         */
        final CharacteristicHelper.Observer mObserver = new CharacteristicHelper.Observer() {
            @Override public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
                return null;
            }

            @Override public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            }

            @Override public ProductType getProductType() {
                return ProductType.GENERIC_HEARTRATE;
            }

            @Override public boolean isConnected() {
                return false;
            }
        };

        //////////////////////////////////////////////////////////////////////

        /**
         * Constructor.
         *
         * @param context          Android context.
         * @param connectionParams Connection params
         * @param observer         Observer to notify.
         */
        StubDevice(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
            super(context, connectionParams, observer);
        }

        @Override
        protected String TAG() {
            return TAG;
        }

        @Override public void init() {
        }

        @Override public void disconnect() {
        }

        /**
         * Fixed state; no code in this class ever reports a change through
         * onSensorConnectionStateChanged.
         */
        @Override public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }

        @Override
        protected CharacteristicHelper.Observer getHelperObserver() {
            return mObserver;
        }
    }
}
