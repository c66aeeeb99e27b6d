/*
 * Simulates a connected sensor with no hardware, for subclasses that supply the data. A
 * main-thread poller with interval 100, started in the constructor, calls onPoll_10Hz on each run;
 * when its poll count is a multiple of 1000 it first calls onPoll_1Hz and sends a simulated
 * battery packet. init() registers the battery, connection and firmware helpers and then steps the
 * state to CONNECTED, while disconnect() stops the poller and steps it to DISCONNECTED. Each state
 * change reaches the observer through a post to the main handler, and all helpers reach the device
 * through one shared MyHelperObserver.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.LinearValueGenerator;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.ANTHelper;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.Conn_Helper;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.batt.BatteryLevelPacket;
import com.ralrevio.connector.packets.batt.BatteryPercentPacket;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SIMDevice extends BaseDevice {
    private static final String TAG = "SIMDevice";

    //
    // force
    //

    private static final AtomicInteger sForceBatteryPercent = new AtomicInteger(-1);

    /**
     * The value is static, so it is shared by every SIMDevice instance; the next once-a-second
     * battery poll sends it in place of the generated value, and any negative value, like the
     * initial -1, hands control back to the generator.
     */
    public static void setForceBatteryPercent(int forceBatteryPercent) {
        Log.i(TAG, "setForceBatteryPercent", forceBatteryPercent);
        sForceBatteryPercent.set(forceBatteryPercent);
    }

    /**
     * Nothing here waits for init(), so subclass poll hooks must cope with helpers that init() has
     * not created yet; the battery helper is a field, so it already exists.
     */
    public SIMDevice(Context context, ConnectionParams connectionParams,
                     BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        mDataPoller.start();
    }

    /**
     * Called on every poll with the raw poll count, unchanged.
     */
    protected abstract void onPoll_10Hz(long timeMs, long upTimeMs, long tick);

    /**
     * Called only when the poll count is a multiple of 1000, with that count divided by 1000; e.g.
     * a count of 7000 arrives as 7.
     */
    protected abstract void onPoll_1Hz(long timeMs, long upTimeMs, long tick);

    /**
     * Adapts helper callbacks to this device: product type, connection state, sends and
     * capabilities go to the outer device, while the ANT device number is always 0 and RSSI
     * requests are refused by returning false.
     */
    protected class MyHelperObserver
            implements ANTHelper.Observer, Conn_Helper.Observer {

        @Override
        public ProductType getProductType() {
            return SIMDevice.this.getProductType();
        }

        @Override
        public int getAntDeviceNumber() {
            return 0;
        }

        @Override
        public boolean isConnected() {
            return SIMDevice.this.isConnected();
        }

        @Override
        public boolean sendAcknowledgedData(Object helper, byte[] data) {
            return SIMDevice.this.sendAcknowledgedData(helper, data);
        }

        @Override
        public boolean sendGetRssi() {
            return false;
        }

        @Override
        public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
            return SIMDevice.this.getCurrentCapability(capabilityType);
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            getObserver().onNewCapabilityDetected(SIMDevice.this, capabilityType);
        }
    }

    /**
     * One observer instance shared by every helper that this class and its subclasses register.
     */
    protected final MyHelperObserver mHelperObserver = new MyHelperObserver();

    @Override
    public MyHelperObserver getHelperObserver() {
        return mHelperObserver;
    }

    /// POLLING

    private final Handler mHandler = Handler.main(TAG);

    private final IValueGenerator mGeneratorBatteryPercent =
            new LinearValueGenerator(0, 100, 60000, 2); // Battery percent ramps from 0 to 100

    private final long mConnectionTimeMs = TimePeriod.upTimeMs();

    private final RunPoller mDataPoller = RunPoller.main(100, TAG + ".Data", new Runnable() {
        @Override
        public void run() {
            long timeMs = TimeInstant.nowMs();
            long upTimeMs = TimePeriod.upTimeMs();
            long tick = mDataPoller.getPollCountMs();

            // Elapsed time is measured from mConnectionTimeMs, set when this object was
            // constructed, so the battery ramp starts with the device object rather than with
            // init().
            long pollTick = TimePeriod.upTimeElapsedMs(mConnectionTimeMs);

            // ONCE A SEC

            if (tick % 1000 == 0) {
                onPoll_1Hz(timeMs, upTimeMs, tick / 1000);

                // Runs in the same poll as onPoll_1Hz and before that poll's onPoll_10Hz.
                simHelperSensorBattery(pollTick);
            }

            // 10 times per second

            onPoll_10Hz(timeMs, upTimeMs, tick);
        }
    });


    ////////////////////////////////////////////////////////////
    //
    // BaseDevice
    //
    ////////////////////////////////////////////////////////////

    private final Batt_Helper mHelperBattery = new Batt_Helper(mHelperObserver);

    /**
     * Starts DISCONNECTED and is changed only through setSensorConnectionState.
     */
    private HardwareConnectorEnums.SensorConnectionState mState = HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;

    @Override
    public int getRssi() {
        // A fixed value, since there is no radio to measure.
        return -55;
    }

    @Override
    public void init() {
        // Registration order is battery, connection, firmware version, then the upgrade helper,
        // which needs the version helper built just before it.
        registerHelper(mHelperBattery);

        Conn_Helper connHelper = new Conn_Helper(mHelperObserver);
        registerHelper(connHelper);
        connHelper.registerCapability();

        // The sensor's firmware: its version, and its update (SIMFirmware)
        FirmwareVersionHelper firmwareVersionHelper = new FirmwareVersionHelper(getContext(), mHelperObserver);
        registerHelper(firmwareVersionHelper);
        registerHelper(new SIMFirmwareUpgradeHelper(getContext(), mHelperObserver, firmwareVersionHelper,
                new SIMFirmware(getName(), firmwareVersionHelper)));

        // Mock the connection async
        setSensorConnectionState(HardwareConnectorEnums.SensorConnectionState.CONNECTING);
        // mState is already CONNECTED when init() returns, so isConnected() is true at once, even
        // though the observer hears both changes later from the handler.
        setSensorConnectionState(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
    }

    @Override
    public String getName() {
        return getConnectionParams().getName();
    }

    protected boolean sendAcknowledgedData(Object helper, byte[] data) {
        return false;
    }

    protected boolean isConnected() {
        return mState.isConnected();
    }

    @Override
    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        return mState;
    }

    @Override
    public void disconnect() {
        // Stopping the poller first ends battery and subclass packets before the state leaves
        // CONNECTED.
        mDataPoller.stop();

        setSensorConnectionState(HardwareConnectorEnums.SensorConnectionState.DISCONNECTING);
        setSensorConnectionState(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED);
    }

    private void setSensorConnectionState(final HardwareConnectorEnums.SensorConnectionState state) {
        // A request for the current state is dropped without a notification. mState updates at
        // once, while the callback is posted with the captured state, so each of two quick changes
        // such as CONNECTING then CONNECTED is delivered with its own value.
        if (state != mState) {
            mState = state;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSensorConnectionStateChanged(state);
                }
            });
        }
    }

    // Battery

    private void simHelperSensorBattery(long pollTick) {
        // Read on every battery poll, so a forced value takes effect at the next one; e.g. forcing
        // 40 sends 40, while the default -1 falls through to the generator.
        double batteryPercent = sForceBatteryPercent.get();

        if (batteryPercent < 0)
            batteryPercent = mGeneratorBatteryPercent.get(pollTick);


        // Gear-shift products get a percent packet and all others a level packet; both take the
        // value truncated to an int, e.g. 57.9 becomes 57.
        if (getProductType() == ProductType.GENERIC_GEAR_SELECTION
                || getProductType() == ProductType.SHIMANO_DI2) {
            BatteryPercentPacket packet = new BatteryPercentPacket((int) batteryPercent);
            Log.v(TAG, "SIMULATING", packet);
            mHelperBattery.processPacket(packet);
        } else {
            BatteryLevelPacket packet = new BatteryLevelPacket((int) batteryPercent);
            Log.v(TAG, "SIMULATING", packet);
            mHelperBattery.processPacket(packet);
        }
    }

}
