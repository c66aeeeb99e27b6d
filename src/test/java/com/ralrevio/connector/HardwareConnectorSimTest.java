/*
 * Drives the simulated sensors through HardwareConnector on Robolectric's main looper, whose clock
 * runFor advances. A connection asked for by its params is returned at once and reaches CONNECTED
 * only as the looper runs. It then reports its capabilities and delivers heart rate readings to a
 * capability listener. The connector hands back the same connection for the same params until that
 * connection is disconnected. SIM discovery reports the simulated params to the listener that
 * started it and forgets them when that listener stops. Radio networks without hardware report
 * that they are not supported.
 */
package com.ralrevio.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;


import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.capabilities.Heartrate;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The simulated sensors run through the HardwareConnector the way the app uses them: requested
 * by their connection params, connected, delivering readings; and found by SIM discovery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareConnectorSimTest {

    /**
     * Built fresh for each test in setUp, so connections and discoveries do not carry over between
     * tests.
     */
    private HardwareConnector mHardwareConnector;

    /**
     * Every state change seen by mConnectionListener, in the order it arrived.
     */
    private final List<SensorConnectionState> mStates = new ArrayList<>();

    /**
     * Capabilities that the connection reported as newly detected.
     */
    private final List<CapabilityType> mCapabilities = new ArrayList<>();

    private final SensorConnection.Listener mConnectionListener = new SensorConnection.Listener() {
        @Override
        public void onNewCapabilityDetected(SensorConnection sensorConnection, CapabilityType capabilityType) {
            mCapabilities.add(capabilityType);
        }

        @Override
        public void onSensorConnectionError(SensorConnection sensorConnection, SensorConnectionError error) {
        }

        @Override
        public void onSensorConnectionStateChanged(SensorConnection sensorConnection, SensorConnectionState state) {
            mStates.add(state);
        }
    };

    @Before
    public void setUp() {
        // The second argument is the connector's state listener. It ignores every network and
        // state change.
        mHardwareConnector = new HardwareConnector(RuntimeEnvironment.getApplication(),
                (networkType, state) -> { });
    }

    /**
     * Advances the main looper clock by seconds × 1000 ms in 100 ms steps, running whatever the
     * connector posted along the way. For example, runFor(2) makes 20 steps.
     */
    private static void runFor(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void simHeartrateSensorConnectsAndDeliversHeartrate() {
        // The connection comes back at once, but the asserts below pass only after the looper has
        // run.
        final SensorConnection connection = mHardwareConnector.requestSensorConnection(SIMDeviceHrm.CP, mConnectionListener);
        runFor(2);

        assertEquals(SensorConnectionState.CONNECTED, connection.getConnectionState());
        assertTrue(mStates.contains(SensorConnectionState.CONNECTED));
        assertTrue(mCapabilities.contains(CapabilityType.Heartrate));

        // The capability is read only after Heartrate has been reported as detected.
        final Heartrate heartrate = (Heartrate) connection.getCurrentCapability(CapabilityType.Heartrate);
        assertNotNull(heartrate);
        final List<Heartrate.Data> readings = new ArrayList<>();
        // Registered after connecting, so only readings from the next 3 s are collected.
        heartrate.addListener(new Heartrate.Listener() {
            @Override
            public void onHeartrateData(Heartrate.Data data) {
                readings.add(data);
            }

            @Override
            public void onHeartrateDataReset() {
            }

            @Override
            public void onRrIntervalData(int[] rrIntervals) {
            }
        });
        runFor(3);

        // 3 s of looper time should give at least two readings.
        assertTrue("a reading a second", readings.size() >= 2);
        for (Heartrate.Data data : readings) {
            // Readings stay within 80 to 170 bpm, the range used for the SIM sensors' generator.
            assertTrue(data.getHeartrateBpm() >= 80 && data.getHeartrateBpm() <= 170);
        }
        // The accumulated beats follow the rate over the time accumulated.
        final Heartrate.Data last = readings.get(readings.size() - 1);
        assertTrue(last.getAccumulatedBeats() > 0);
    }

    @Test
    public void requestingTheSameParamsGivesTheSameConnectionUntilDisconnected() {
        final SensorConnection first = mHardwareConnector.requestSensorConnection(SIMDeviceHrm.CP, mConnectionListener);
        // A second request with equal params returns the existing connection and does not open
        // another.
        assertSame(first, mHardwareConnector.requestSensorConnection(SIMDeviceHrm.CP, mConnectionListener));
        assertSame(first, mHardwareConnector.getSensorConnection(SIMDeviceHrm.CP.getId()));

        // Once disconnected and the looper has run, the connector no longer lists the connection.
        first.disconnect();
        runFor(1);
        assertEquals(SensorConnectionState.DISCONNECTED, first.getConnectionState());
        assertTrue(mHardwareConnector.getSensorConnections().isEmpty());
    }

    @Test
    public void simDiscoveryFindsTheSimulatedSensorsForItsListenerOnly() {
        final List<ConnectionParams> found = new ArrayList<>();
        final DiscoveryListener listener = new RecordingDiscoveryListener(found);
        final DiscoveryListener other = new RecordingDiscoveryListener(new ArrayList<>());

        // startDiscovery gives a result for each network asked for; only SIM is checked here.
        assertEquals(DiscoveryResultCode.SUCCESS,
                mHardwareConnector.startDiscovery(listener, NetworkType.SIM).getResult(NetworkType.SIM));
        runFor(1);

        assertTrue(found.contains(SIMDeviceHrm.CP));
        assertTrue(mHardwareConnector.getDiscoveredConnectionParams().contains(SIMDeviceHrm.CP));
        assertTrue(mHardwareConnector.isDiscovering(listener, NetworkType.SIM));
        // Discovery is tracked per listener, so a listener that never started it is not
        // discovering.
        assertFalse(mHardwareConnector.isDiscovering(other, NetworkType.SIM));

        mHardwareConnector.stopDiscovery(listener, NetworkType.SIM);
        assertFalse(mHardwareConnector.isDiscovering(listener));
        // With its only listener stopped, the connector's list of discovered params is empty.
        assertTrue(mHardwareConnector.getDiscoveredConnectionParams().isEmpty());
    }

    @Test
    public void radioNetworksWithoutHardwareReportItInsteadOfDiscovering() {
        // No ANT radio service is installed, and Robolectric's location manager has no GPS
        // provider enabled by default.
        assertEquals(HardwareConnectorState.HARDWARE_NOT_SUPPORTED,
                mHardwareConnector.getHardwareConnectorState(NetworkType.ANT));
        assertEquals(HardwareConnectorState.HARDWARE_READY,
                mHardwareConnector.getHardwareConnectorState(NetworkType.SIM));
        assertEquals(HardwareConnectorState.HARDWARE_READY,
                mHardwareConnector.getHardwareConnectorState(NetworkType.INTERNAL));

        final DiscoveryListener listener = new RecordingDiscoveryListener(new ArrayList<>());
        // TNP discovery is refused with HARDWARE_NOT_SUPPORTED, and the listener is not recorded
        // as discovering.
        assertEquals(DiscoveryResultCode.HARDWARE_NOT_SUPPORTED,
                mHardwareConnector.startDiscovery(listener, NetworkType.TNP).getResult(NetworkType.TNP));
        assertFalse(mHardwareConnector.isDiscovering(listener, NetworkType.TNP));
    }

    /**
     * Adds discovered params to the given list and removes them when they are lost, so the list
     * holds what is currently found.
     */
    private static class RecordingDiscoveryListener implements DiscoveryListener {
        private final List<ConnectionParams> mFound;

        RecordingDiscoveryListener(List<ConnectionParams> found) {
            mFound = found;
        }

        @Override
        public void onDeviceDiscovered(ConnectionParams connectionParams) {
            mFound.add(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
            mFound.remove(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceRssiChanged(ConnectionParams connectionParams, int rssi) {
        }
    }
}
