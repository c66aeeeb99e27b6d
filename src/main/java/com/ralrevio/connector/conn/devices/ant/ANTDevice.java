/*
 * Manages one ANT sensor connection. A per-device handler thread runs a small state machine
 * (Ready, Discovering, Requesting, Connected, Recovering, Disconnected) that requests and releases
 * an ANT channel manager, can discover the sensor first, and recovers after timeouts, interrupts
 * or loss of the channel. Incoming pages go from the channel callback through onAntPageReceived,
 * which offers them to a CruxSensor and then sends common, device-data and manufacturer pages to
 * decoders that turn them into packets for processPacket. Outgoing acknowledged data is checked
 * against the channel state and queued on ANTCmdQueue. Mutable shared state lives in one MustLock
 * object that methods synchronize on, and state transitions go through setState, which keeps the
 * poller, wake lock and connection-state listeners in step with the new state.
 */
package com.ralrevio.connector.conn.devices.ant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.common.util.ReadOnlyHashMap;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.Battery.BatteryLevel;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.conn.characteristics.ANTHelper;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.conn.characteristics.ant.RawAntBtleHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxBikeRadarHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxLevHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxManualZeroCalibrationHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxMoxyHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxShiftingHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTrainerHelper;
import com.ralrevio.connector.conn.characteristics.pioneer.PioneerPedalMonitorHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCfg;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDevice;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDeviceCallback;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntDeviceState;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntSendAckDataResult;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;
import com.ralrevio.connector.packets.batt.BatteryStatePacket;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.ModelNumberPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;
import com.ralrevio.connector.packets.general.ANTManufacturerIdentificationPacket;
import com.ralrevio.connector.packets.ppm.PPM_Packet;
import com.ralrevio.connector.pages.antplus.ANTDataPageCommonBattStatus;
import com.ralrevio.connector.pages.antplus.ANTDataPageCommonManufacturerInfo;
import com.ralrevio.connector.pages.antplus.ANTDataPageCommonProductInfo;
import com.ralrevio.connector.util.CmdQueue;
import com.ralrevio.connector.util.PowerPartialWakeLock;
import com.ralrevio.cruxjni.crux.codecs.CruxAntPlusPageType;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ANT device impl.
 */
public class ANTDevice extends BaseDevice {

    /**
     * One Decoder per thread, reset onto each page before decoding, so pages handled on different
     * threads never share one decoder's read position; it starts on an empty array and is only
     * used after a reset.
     */
    protected static final ThreadLocal<Decoder> sDecoderRef = new ThreadLocal<Decoder>() {
        @Override
        protected Decoder initialValue() {
            return new Decoder(new byte[0]);
        }
    };

    // *****************************************************************************************************************

    private class MustLock {
        /**
         * Every field of MustLock is read and written inside synchronized (mLock). These maps hold
         * the latest battery level and voltage per sensor component and accumulate across status
         * pages, so each BatteryStatePacket reports every component heard so far, not only the one
         * on the latest page.
         */
        final Map<SensorComponent, Battery.BatteryLevel> batteryLevels = new HashMap<>();
        final Map<SensorComponent, Float> batteryVoltages = new HashMap<>();

        /**
         * 65535 marks the manufacturer as not yet learned: processPacket only overwrites it while
         * it still holds this value, and the constructor uses the same value as the default when
         * it reads the stored one.
         */
        int manufacturer = 65535;

        /**
         * Every device starts in Ready; only the connect event that init posts moves it on.
         */
        State state = new State_Ready();

        // Map<Client, auto-release-time-ms>
        Map<Object, Long> interruptClients = new HashMap<>();

        /**
         * Set only after a channel manager's requestAccess succeeds and cleared by the posted
         * releaseAccess; while it is set, requestAccess refuses to create a second one.
         */
        AntChannelManagerDevice antChannelManager = null;
    }

    /**
     * Single monitor for all MustLock fields. handleEvent and setState hold it, so state handlers
     * run under it and the nested synchronized blocks they reach re-enter the same monitor on the
     * same thread.
     */
    private final MustLock mLock = new MustLock();

    // *****************************************************************************************************************

    private final boolean mPreDiscover;

    /**
     * Fixed at construction; it decides Pioneer handling and maps battery component numbers to
     * component types.
     */
    private final int mAntSensorType;

    /**
     * Built as "ANT:" plus the short sensor type and the device number; it names the handler
     * thread, the wake lock and every log line.
     */
    private final String mTag;

    /**
     * Derived once from the connection params and passed to every channel manager that
     * requestAccess creates.
     */
    private final AntChannelCfg mAntChannelCfg;

    /**
     * Thread on which connect, disconnect, discovery matches, channel state changes, access
     * results and polls are handled; it is stopped three seconds after a disconnect.
     */
    private final HandlerThreadPoster mThread;

    /**
     * Ticks every 1000 ms on mThread while the current state polls; setState restarts or stops it
     * on each transition.
     */
    private final Poller mPoller;

    /**
     * Held while the current state reports hasWakeLock; setState passes that flag to acquire on
     * every transition.
     */
    private final PowerPartialWakeLock mWakeLock;

    /**
     * Receives pages and poll ticks, and reports decoded packets, outgoing ANT data and events
     * back through mCruxSensorParent.
     */
    private final CruxSensor mCruxSensor;

    /**
     * True when the cfg_ANTDevice_LogPackets file exists on the storage root; it gates hex logging
     * of received pages.
     */
    private final boolean mLogPackets;

    /**
     * Order matters here: the thread is started before its looper is read for the poller.
     * mCruxSensorParent is a field initializer, so it is already assigned when the CruxSensor is
     * built, because instance field initializers run before the constructor body.
     */
    public ANTDevice(Context context, ANTConnectionParams antDcp, CruxTrackCfg cfg, int parentIndex, boolean preDiscover, Observer observer) {
        super(context, antDcp, observer);

        mPreDiscover = preDiscover;

        mAntSensorType = antDcp.getAntSensorType();

        mLogPackets = FileHelper.isSdRootFileExists("cfg_ANTDevice_LogPackets");

        mTag = "ANT:" + CruxAntSensorType.toShortString(antDcp.getAntSensorType()) + ":" + antDcp.getDeviceNumber();

        mAntChannelCfg = AntChannelCfg.fromANTConnectionParams(antDcp);

        // The thread must be running before getLooper is called below.
        mThread = new HandlerThreadPoster(mTag);
        mThread.start();

        final Looper looper = mThread.getLooper();

        // Each tick passes the poller's count and no timestamp, so onPoll fills in the current
        // uptime itself.
        mPoller = new Poller(1000, looper, "ANTDevice") {
            @Override
            protected void onPoll() {
                ANTDevice.this.onPoll(mPoller.getPollCountSec(), null);
            }
        };

        mWakeLock = new PowerPartialWakeLock(mTag);

        mCruxSensor = new CruxSensor("STUB", mAntSensorType, cfg, parentIndex, mCruxSensorParent);

        // Reuses a manufacturer learned on an earlier run for the same device type and number.
        // Without a stored value it stays at 65535 until a manufacturer identification packet
        // arrives.
        mLock.manufacturer = getManufacturerPrefs(getContext()).getInt(getManufacturerKey(antDcp), 65535);
        Log.v(TAG(), "ANTDeviceCrux manufacturer", CruxFitManufacturer.toString(mLock.manufacturer));

        // Pioneer sensors block connection for the first 10 seconds
        if (CruxAntSensorType.isPioneer(mAntSensorType)) {
            // A fresh anonymous object is a unique key that nothing else can deregister; its
            // toString only labels it in the logs. The entry's release time is construction uptime
            // plus 10000 ms, after which isConnectionAllowed drops it.
            registerInterrupt(new Object() {
                @Override
                public String toString() {
                    return "InitialConnectionBlock-" + mAntSensorType;
                }
            }, 10000L);
        }
    }

    /**
     * Removes a block at once instead of waiting for its auto-release time; removing an unknown
     * client changes nothing. States see the change the next time they call isConnectionAllowed.
     */
    public void deregisterInterrupt(Object interruptClient) {
        Log.i(TAG(), "deregisterInterrupt", interruptClient);

        synchronized (mLock) {
            mLock.interruptClients.remove(interruptClient);
        }
    }

    /**
     * Returns immediately. The disconnect event and the later thread stop both run on mThread,
     * after any work already queued there.
     */
    @Override
    public void disconnect() {
        Log.v(TAG(), ">> Thread post disconnect in disconnect");

        mThread.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG(), "<< Thread run disconnect in disconnect");

                // In Connected this posts releaseAccess to this same thread, so that runnable is
                // queued ahead of the delayed stop below.
                handleEvent(Event.disconnect);

                Log.v(TAG(), ">> Thread post stopThread in disconnect");

                // Keep the ANT thread running for a few while we release access
                mThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG(), "<< Thread run stopThread in disconnect");
                        mThread.stop();
                    }
                }, 3000);
            }
        });
    }

    public ANTConnectionParams getANTSensorConnectionParams() {
        return (ANTConnectionParams) getConnectionParams();
    }

    /**
     * Reads the current state under the lock; Connected reports CONNECTED only while its tracking
     * flag is set, and CONNECTING otherwise.
     */
    @Override
    public SensorConnectionState getConnectionState() {
        synchronized (mLock) {
            return mLock.state.getSensorConnectionState();
        }
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    public final int getDeviceNumber() {
        return getANTSensorConnectionParams().getDeviceNumber();
    }

    /**
     * Registers the standard helpers on the caller's thread, then starts the state machine by
     * posting connect, so Ready is only left on mThread.
     */
    @Override
    public void init() {
        Log.i(TAG(), "init");

        final Context context = getContext();
        final ANTConnectionParams antDcp = getANTSensorConnectionParams();

        registerHelper(new DeviceInfo_Helper(context, antDcp.getId(), mANTHelperObserver));
        registerHelper(new Batt_Helper(mANTHelperObserver));
        registerHelper(new FirmwareVersionHelper(context, mANTHelperObserver));
        registerHelper(new CruxCapabilityHelper(mCruxSensor, mANTHelperObserver));
        registerHelper(new RawAntBtleHelper(mANTHelperObserver));
        // Registers the pedal monitor now if the stored manufacturer or the sensor type already
        // marks a Pioneer device; otherwise processPacket tries again once a manufacturer is
        // learned.
        checkRegisterPioneerPedalMonitorHelper();

        Log.v(TAG(), ">> Thread post connect in init");

        mThread.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG(), "<< Thread run connect in init");
                handleEvent(Event.connect);
            }
        });
    }

    /**
     * Handled on the caller's thread rather than posted; the lock serialises it with mThread. Only
     * Connected reacts, releasing access and moving to Recovering; all other states accept and
     * ignore it.
     */
    @Override
    public void interrupt(String reason) {
        Log.v(TAG(), "interrupt");
        handleEvent(Event.interrupt);
    }

    /**
     * Called for packets from CruxSensor and for the packets this class builds from common pages.
     * Every call also counts as traffic for Connected's packet timeout.
     */
    @Override
    public void processPacket(Packet packet) {
        int packetType = packet.getPacketType();

        // Type 234 is handled as a manufacturer identification packet, as the cast below shows.
        // Only the first such packet while the manufacturer is still 65535 is stored and
        // persisted; later ones, even with a different id, leave it unchanged.
        if (packetType == 234) {
            synchronized (mLock) {
                if (mLock.manufacturer == 65535) {
                    ANTManufacturerIdentificationPacket ampacket = (ANTManufacturerIdentificationPacket) packet;
                    int manufacturer = ampacket.getManufacturer();

                    mLock.manufacturer = manufacturer;
                    final ANTConnectionParams antDcp = getANTSensorConnectionParams();
                    getManufacturerPrefs(getContext()).putInt(getManufacturerKey(antDcp), manufacturer);

                    // A newly learned Pioneer manufacturer can now qualify the device for the
                    // pedal monitor helper.
                    checkRegisterPioneerPedalMonitorHelper();
                }
            }
        }

        // Connected records the packet time here; every other state logs the event as unexpected.
        handleEvent(Event.packet_processed);

        // The base class handles the packet after the state machine has recorded it.
        super.processPacket(packet);
    }

    /**
     * A null duration blocks until deregisterInterrupt; otherwise the block ends at now plus the
     * duration. Example: registered at uptime 5000 ms with 10000 gives 15000, and the first
     * isConnectionAllowed at or after 15000 removes it. Registering the same client again replaces
     * its release time.
     */
    public void registerInterrupt(Object interruptClient, Long autoReleaseDurationMs) {
        Log.i(TAG(), "registerInterrupt", interruptClient, ("autoReleaseDurationMs=" + autoReleaseDurationMs));

        long autoReleaseTimeMs = autoReleaseDurationMs != null ? TimePeriod.upTimeMs() + autoReleaseDurationMs : Long.MAX_VALUE;

        synchronized (mLock) {
            mLock.interruptClients.put(interruptClient, autoReleaseTimeMs);
        }
    }

    /**
     * Runs a page through the same path as pages from the channel callback, including the
     * CruxSensor and the raw-packet echo.
     */
    public void simulateAntPageReceived(long msSinceReboot, byte[] page) {
        onAntPageReceived(msSinceReboot, page);
    }

    // *****************************************************************************************************************

    public static void setSendClmRawPackets(boolean sendClmRawPackets) {
        // Static, so it applies to every ANTDevice: when set, both sent data and received pages
        // are also echoed through processPacket as RawAntBtlePacket.
        sSendClmRawPackets = sendClmRawPackets;
    }

    /**
     * Given to every helper. Helper sends go through sendAckData, so they face its channel-state
     * check and the command queue.
     */
    private final ANTHelper.Observer mANTHelperObserver = new ANTHelper.Observer() {

        @Override
        public int getAntDeviceNumber() {
            return ANTDevice.this.getDeviceNumber();
        }

        @Override
        public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
            return ANTDevice.this.getCurrentCapability(capabilityType);
        }

        @Override
        public ProductType getProductType() {
            return ANTDevice.this.getProductType();
        }

        @Override
        public boolean isConnected() {
            // Searching does not count: only the tracking case of Connected maps to CONNECTED.
            return ANTDevice.this.getConnectionState() == SensorConnectionState.CONNECTED;
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            ANTDevice.this.getObserver().onNewCapabilityDetected(ANTDevice.this, capabilityType);
        }

        @Override
        public boolean sendAcknowledgedData(Object cmdResponseId, byte[] data) {
            // True means the command was queued, not delivered; the outcome arrives later through
            // onSendAckDataResult.
            return ANTDevice.this.sendAckData(cmdResponseId, data);
        }

    };

    /**
     * Registered by startDiscovery and removed on Discovering's state_exit.
     */
    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDeviceDiscovered(ConnectionParams dcp) {
            handleDiscoveryResult(dcp);
        }

        @Override
        public void onDiscoveredDeviceRssiChanged(ConnectionParams dcp, int rssi) {
            // An RSSI update for a matching device counts as a sighting just like a first
            // discovery.
            handleDiscoveryResult(dcp);
        }

        // A lost device is not acted on; Discovering keeps restarting discovery on its own
        // schedule.
        @Override
        public void onDiscoveredDeviceLost(ConnectionParams dcp) {
        }

        @Override
        public String toString() {
            return ANTDevice.this.getConnectionParams().toString();
        }

        // Matches on device number only. The discovered event is posted to mThread like the other
        // transitions. After the first match the state is Requesting, which ignores repeats.
        private void handleDiscoveryResult(ConnectionParams dcp) {
            if (dcp instanceof ANTConnectionParams) {
                ANTConnectionParams antDcp = (ANTConnectionParams) dcp;
                ANTConnectionParams myEanDcp = (ANTConnectionParams) ANTDevice.this.getConnectionParams();

                if (antDcp.getDeviceNumber() == myEanDcp.getDeviceNumber()) {
                    Log.v(TAG(), ">> Thread post in handleDiscoveryResult", dcp);

                    // getThread falls back to a new Handler if mThread has already been stopped.
                    getThread().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG(), "<< Thread run in handleDiscoveryResult");
                            handleEvent(Event.discovered);
                        }
                    });
                }
            } else {
                Log.e(TAG(), "handleDiscoveryResult unexpected class", dcp);
            }
        }

    };

    /**
     * Passed to each channel manager that requestAccess creates. Channel state changes are posted
     * to mThread, while pages, send results and RSSI are handled on the calling thread.
     */
    protected final AntChannelManagerDeviceCallback mAntChannelManagerDeviceCallback = new AntChannelManagerDeviceCallback() {

        // Shared by all readings, so readings that come too soon after the last accepted one,
        // within its 5000 ms window, are dropped before reaching the connection params.
        private final RateReducer mRateReducerRssi = new RateReducer(5000);

        // Channel states map to two events. 2 and 3 become pcc_searching_tracking, which makes
        // Connected re-read its tracking flag. 0 and 1 become pcc_closed_dead, which sends
        // Connected to Recovering. Any other value posts a runnable that does nothing.
        @Override
        public void onDeviceStateChanged(final int deviceState) {
            Log.v(TAG(), ">> Thread post in onDeviceStateChanged", AntDeviceState.toString(deviceState));

            mThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG(), "<< Thread run in onDeviceStateChanged", AntDeviceState.toString(deviceState));
                    switch (deviceState) {
                        case 2:
                        case 3:
                            handleEvent(Event.pcc_searching_tracking);
                            break;
                        case 0:
                        case 1:
                            handleEvent(Event.pcc_closed_dead);
                            break;
                    }
                }
            });
        }

        @Override
        public void onAntPageReceived(long msSinceReboot, byte[] page) {
            ANTDevice.this.onAntPageReceived(msSinceReboot, page);
        }

        @Override
        public void onSendAckDataResult(Object cmdResponseId, boolean ok) {
            // Completes the queued command with this id, the same id that was given to
            // sendAckData.
            ANTCmdQueue.onCmdRsp(ANTDevice.this, cmdResponseId, ok);
        }

        @Override
        public void onRssiReceived(int rssi) {
            if (mRateReducerRssi.tooSoon()) return;

            Log.v(TAG(), "<< PCC onRssiData", rssi);

            ANTDevice.this.getConnectionParams().setRssi(rssi);
        }

    };

    /**
     * Callbacks from CruxSensor: its decoded packets enter processPacket, its ANT output leaves
     * through sendAckData or setBroadcastData, and its events reach the Crux helpers.
     */
    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {

        // Source of the generated command ids "TAG:0", "TAG:1" and so on, unique within this
        // device; atomic, so concurrent calls still get distinct ids.
        private final AtomicInteger mAckNum = new AtomicInteger();

        @Override
        public void onPacket(Packet packet) {
            processPacket(packet);
        }

        @Override
        public boolean onSendBtleReadData(int type) {
            Log.e(TAG(), "onSendBtleReadData unexpected", BluetoothCharacteristicType.toString(type));
            return false; // not supported for ANT sensors
        }

        @Override
        public boolean onSendBtleWriteData(int type, byte[] data) {
            Log.e(TAG(), "onSendBtleWriteData unexpected", BluetoothCharacteristicType.toString(type), ToString.toSmallString(data));
            return false; // not supported for ANT sensors
        }

        // seqnum 0 sends acknowledged data under a generated id, seqnum 1 replaces the channel's
        // broadcast payload, and any other value is dropped.
        @Override
        public void onSendAntAckData(byte[] data, int seqnum) {
            switch (seqnum) {
                case 0:
                    sendAckData("TAG:" + mAckNum.getAndIncrement(), data);

                    break;
                case 1:
                    setBroadcastData(data);
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCruxEvent(int type, int status, Object source) {
            ANTDevice.this.onCruxEvent(type, status, source);
        }

    };

    /**
     * This must be called every second (by data thread).
     */
    protected void onPoll(long pollCount, Long msPollTime) {
        // The count travels as params[0]. Discovering, Recovering and Requesting cast it back to
        // Long for their count-based timers.
        handleEvent(Event.poll, pollCount);

        // Every 20th poll lists the clients still blocking connection, for diagnosis.
        if ((pollCount % 20L) == 0L) {
            synchronized (mLock) {
                for (Entry<Object, Long> entry : mLock.interruptClients.entrySet()) {
                    Log.v(TAG(), "onPoll interruptClient", entry.getKey());
                }
            }
        }

        // The poller passes null, so the current uptime is used; other callers can supply their
        // own time.
        if (msPollTime == null) msPollTime = TimePeriod.upTimeMs();

        mCruxSensor.onPoll(msPollTime);
    }

    @Override
    protected final String TAG() {
        return mTag;
    }

    /**
     * Only devices marked as Pioneer, by the stored manufacturer 48 or by the sensor type, have
     * pages decoded as PPM packets. The lock covers only that check, not the decoding. Pages for
     * which PPM_Packet.decode returns null are dropped.
     */
    protected void checkHandlePioneerData(byte[] page) {
        synchronized (mLock) {
            if (mLock.manufacturer != 48 && !CruxAntSensorType.isPioneer(getAntSensorType())) {
                return; // not a Pioneer device
            }
        }

        Decoder decoder = sDecoderRef.get();
        decoder.reset(page);

        PPM_Packet packet = PPM_Packet.decode(decoder);
        if (packet != null) {
            processPacket(packet);
        }
    }

    @Override
    protected ANTHelper.Observer getHelperObserver() {
        return mANTHelperObserver;
    }

    /**
     * Keeps CruxSensor's view of the connection in step with every public state change, whether it
     * comes from setState or from refreshTrackingStates.
     */
    @Override
    protected void onSensorConnectionStateChanged(SensorConnectionState newState) {
        super.onSensorConnectionStateChanged(newState);
        mCruxSensor.setConnectionState(newState);
    }

    /**
     * Returns true only when the command was queued. Channel states 0, 1, 2 and 5 refuse at once
     * with false; any other state queues the command, for example 3, which refreshTrackingStates
     * treats as tracking.
     */
    protected boolean sendAckData(final Object cmdResponseId, final byte[] data) {
        // The raw echo happens before the channel checks, so it is emitted even when the send is
        // then refused.
        if (sSendClmRawPackets) {
            final ANTConnectionParams antDcp = getANTSensorConnectionParams();
            processPacket(new RawAntBtlePacket(antDcp, data, false, false, null));
        }

        final String logTag = cmdResponseId + " " + ToString.hex(data);
        final AntChannelManagerDevice antChannelManager = getAntChannelManagerDevice();

        if (antChannelManager == null) {
            Log.e(TAG(), "sendAckData no channel manager", logTag);
            return false;
        }

        final int state = antChannelManager.getAntDeviceState();

        if (state != 0 && state != 1 && state != 2 && state != 5) {
            Log.v(TAG(), ">> ANTCmdQueue sendAckData", logTag);

            ANTCmdQueue.add(2, new CmdQueue.Cmd(this, cmdResponseId, null, null, 2000, 3) {
                @Override
                public CmdQueue.CmdSendResult sendReq() {
                    Log.v(TAG(), "<< ANTCmdQueue sendAckData", logTag);

                    // Read again at send time because releaseAccess can clear the manager while
                    // the command waits in the queue.
                    AntChannelManagerDevice antChannelManager = getAntChannelManagerDevice();

                    if (antChannelManager == null) {
                        Log.e(TAG(), "sendAckData no channel manager", logTag);
                        return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                    }

                    final int state = antChannelManager.sendAckData(cmdResponseId, data);

                    Log.v(TAG(), "sendAckData", logTag, AntSendAckDataResult.toString(state));

                    // Send result 0 becomes SENT_OK, 2 becomes SEND_FAIL and any other value
                    // SEND_FAIL_DONE, so the queue can tell these cases apart.
                    switch (state) {
                        case 0:
                            return CmdQueue.CmdSendResult.SENT_OK;
                        case 2:
                            return CmdQueue.CmdSendResult.SEND_FAIL;
                        default:
                            return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                    }
                }
            });

            return true;
        } else {
            Log.w(TAG(), "sendAckData antDeviceState=" + AntDeviceState.toString(state), logTag);
            return false;
        }
    }

    /**
     * Without a channel manager the payload is logged and dropped; nothing is kept for a later
     * channel.
     */
    protected void setBroadcastData(byte[] data) {
        AntChannelManagerDevice antChannelManager = getAntChannelManagerDevice();

        if (antChannelManager == null) {
            Log.e(TAG(), "setBroadcastData no antChannelManager");
            return;
        }

        Log.v(TAG(), "setBroadcastData", ToString.obj(data));
        antChannelManager.setBroadcastData(data);
    }

    // *****************************************************************************************************************

    private void checkRegisterPioneerPedalMonitorHelper() {
        // The pedal monitor is off for every device unless enablePioneerPm received a frequency.
        if (!sEnablePioneerPm) return;

        synchronized (mLock) {
            // At most one pedal monitor helper: later calls, such as the one after the
            // manufacturer is learned, return once it exists. The lock keeps two concurrent calls
            // from both registering one.
            if (getCharacteristicHelper(PioneerPedalMonitorHelper.class) != null) return;

            final int antSensorType = getAntSensorType();
            final boolean isPioneerManufacturer = mLock.manufacturer == 48;
            final boolean isPioneerSensorType = CruxAntSensorType.isPioneer(antSensorType);

            if (isPioneerManufacturer || isPioneerSensorType) {
                Log.v(TAG(), "checkRegisterPioneerPedalMonitorHelper isPioneerManufacturer=" + isPioneerManufacturer, "isPioneerSensorType=" + isPioneerSensorType);

                registerHelper(new PioneerPedalMonitorHelper(antSensorType, getHelperObserver()));
            }
        }
    }

    /**
     * Chooses the next step from Ready or Recovering. Without pre-discovery, or when the last RSSI
     * is at most 60000 ms old, it requests access directly. Example: an RSSI age of 45000 ms goes
     * to Requesting, 75000 ms starts discovery instead, and a discovery that fails to start goes
     * to Recovering, which retries later.
     */
    private boolean checkRequest() {
        long msSinceInRoom = getConnectionParams().getRssiAgeMs();

        Log.i(TAG(), "checkRequest preDiscover=" + mPreDiscover, "msSinceInRoom=" + msSinceInRoom);

        if (mPreDiscover) {
            if (msSinceInRoom <= 60000) {
                Log.i(TAG(), ">> PCC requestAccess");
                // requestAccess runs before setState, but its result is posted to mThread, so the
                // result event only arrives once the state is already Requesting.
                requestAccess();
                setState(new State_Requesting());
                return true;
            } else {
                if (startDiscovery()) {
                    Log.i(TAG(), "checkRequest startDiscovery OK");
                    return setState(new State_Discovering());
                } else {
                    Log.e(TAG(), "checkRequest startDiscovery FAILED");
                    return setState(new State_Recovering());
                }
            }
        } else {
            Log.i(TAG(), ">> PCC requestAccess");
            requestAccess();
            setState(new State_Requesting());
            return true;
        }
    }

    private AntChannelManagerDevice getAntChannelManagerDevice() {
        synchronized (mLock) {
            return mLock.antChannelManager;
        }
    }

    private int getAntSensorType() {
        return getANTSensorConnectionParams().getAntSensorType();
    }

    /**
     * Handler for mThread. If the thread has been stopped, a Handler on the calling thread's
     * looper is returned instead, so callers still get one.
     */
    private Handler getThread() {
        Handler h = mThread.getHandler();

        if (h != null) {
            return h;
        } else {
            Log.e(TAG(), "getHandler called while thread stopped");
            return new Handler();
        }
    }

    /**
     * Dispatches to the current state under the lock. A handler that calls setState replaces
     * mLock.state while still inside this call.
     */
    private void handleEvent(Event event, Object... params) {
        synchronized (mLock) {
            mLock.state.handleEvent(event, params);
        }
    }

    /**
     * First removes every block whose release time has passed, then allows connection only when no
     * block remains. Entries set to Long.MAX_VALUE never expire here.
     */
    private boolean isConnectionAllowed() {
        final long msNow = TimePeriod.upTimeMs();
        synchronized (mLock) {
            Iterator<Entry<Object, Long>> i = mLock.interruptClients.entrySet().iterator();
            while (i.hasNext()) {
                Entry<Object, Long> entry = i.next();
                if (msNow >= entry.getValue()) {
                    Log.v(TAG(), "isConnectionAllowed auto-releasing", entry.getKey());
                    i.remove();
                }
            }
            return mLock.interruptClients.isEmpty();
        }
    }

    /**
     * UNKNOWN levels are dropped, so they never overwrite a known level. The component type comes
     * from the sensor type and the page's component id. The packet's battery count comes from the
     * latest page only, while the maps include every component seen so far.
     */
    private void onAntCommonDataBatteryStatusPageReceived(ANTDataPageCommonBattStatus pcbsPage) {
        Battery.BatteryLevel batteryLevel = pcbsPage.getBatteryLevel();

        if (batteryLevel == BatteryLevel.UNKNOWN) return;

        final Float voltage = pcbsPage.getBatteryVoltage();
        int batteryCount = pcbsPage.getBatteryCount();
        int componentNumber = pcbsPage.getAntBatteryComponentId();

        int componentType = ANTDeviceUtils.toComponentType(mAntSensorType, componentNumber);
        SensorComponent cmp = new SensorComponent(componentType, componentNumber);

        BatteryStatePacket packet;
        synchronized (mLock) {
            mLock.batteryLevels.put(cmp, batteryLevel);
            if (voltage != null) {
                mLock.batteryVoltages.put(cmp, voltage);
            }

            // The maps are wrapped while the lock is held, so no other page changes them during
            // the wrap.
            packet = new BatteryStatePacket(batteryCount, new ReadOnlyHashMap<SensorComponent, BatteryLevel>(mLock.batteryLevels),
                    new ReadOnlyHashMap<SensorComponent, Float>(mLock.batteryVoltages));
        }

        Log.v(TAG(), "<< PCC onNewBatteryStatus", batteryLevel, componentType);

        // Sent after the lock is released.
        processPacket(packet);
    }

    /**
     * One manufacturer page yields three packets. The identification packet goes first, so
     * processPacket has a chance to learn the manufacturer before the other two are handled.
     */
    private void onAntCommonDataManufacturerIdPageReceived(ANTDataPageCommonManufacturerInfo mi) {
        final int hardwareRevision = mi.getHardwareRevision();
        final int manufacturerId = mi.getManufacturerId();
        final int modelNumber = mi.getModelNumber();

        Log.v(TAG(), "<< PCC onNewManufacturerIdentification hw=" + hardwareRevision, "manufacturer=" + CruxFitManufacturer.toString(manufacturerId), "model=" + modelNumber);

        processPacket(new ANTManufacturerIdentificationPacket(hardwareRevision, manufacturerId, modelNumber));
        processPacket(new HardwareRevisionPacket(hardwareRevision));
        processPacket(new ModelNumberPacket(modelNumber));
    }

    /**
     * Dispatches on the page number in the first byte, read unsigned. 82 is battery status, 80
     * manufacturer identification and 81 product information; 71 (command status) and any unknown
     * number are only logged.
     */
    private void onAntCommonDataPageReceived(byte[] page) {
        if (mLogPackets) {
            Log.v(TAG(), "<< PCC onAntCommonDataPageReceived", ToString.hex(page));
        }

        switch (Decode.uint8(page[0])) {
            case 82:
                Log.v(TAG(), "onAntReceiveCommonDataMessage BATTERY_STATUS");
                onAntCommonDataBatteryStatusPageReceived(new ANTDataPageCommonBattStatus(page));
                break;
            case 80:
                Log.v(TAG(), "onAntReceiveCommonDataMessage MANUFACTURER_IDENTIFICATION");
                onAntCommonDataManufacturerIdPageReceived(new ANTDataPageCommonManufacturerInfo(page));
                break;
            case 81:
                Log.v(TAG(), "onAntReceiveCommonDataMessage PRODUCT_INFORMATION");
                onAntCommonDataProductInfoPageReceived(new ANTDataPageCommonProductInfo(page));
                break;
            case 71:
                Log.v(TAG(), "onAntReceiveCommonDataMessage COMMAND_STATUS");
                break;
            default:
                Log.v(TAG(), "onAntReceiveCommonDataMessage UNRECOGNIZED");
                break;
        }
    }

    /**
     * Example: main revision 3 with supplemental 12 gives "3.12", and with supplemental 255 gives
     * just "3".
     */
    private void onAntCommonDataProductInfoPageReceived(ANTDataPageCommonProductInfo pi) {
        int swrev = pi.getSoftwareRevisionMain();
        int suppsw = pi.getSoftwareRevisionSupplemental();
        long serial = pi.getSerialNumber();

        // "main", or "main.supplemental" when the supplemental revision is in 0..254
        StringBuilder fwVersion = new StringBuilder(Integer.toString(swrev));

        if (suppsw >= 0 && suppsw < 255) {
            fwVersion.append('.');
            fwVersion.append(suppsw);
        }

        Log.v(TAG(), "<< PCC onNewProductInformation sw=" + fwVersion, "serial=" + serial);

        String version = fwVersion.toString();

        // The same version string is reported both as the firmware revision and as the software
        // revision.
        processPacket(new FirmwareRevisionPacket(version));
        processPacket(new SoftwareRevisionPacket(version));
        processPacket(new SerialNumberPacket(serial));
    }

    /**
     * Device data pages are only used for Pioneer decoding here; other sensor types get theirs
     * through CruxSensor in onAntPageReceivedPhase1.
     */
    private void onAntDeviceDataPageReceived(byte[] page) {
        if (mLogPackets) {
            Log.v(TAG(), "<< PCC onAntDeviceDataPageReceived", ToString.hex(page));
        }

        checkHandlePioneerData(page);
    }

    private void onAntManufacturerSpecificPageReceived(byte[] page) {
        // Pages whose first byte is 0xFA are still decoded but are not hex-logged.
        boolean om = page[0] == (byte) 0xFA;

        if (mLogPackets && !om) {
            Log.v(TAG(), "<< PCC onAntManufacturerSpecificPageReceived", ToString.hex(page));
        }

        checkHandlePioneerData(page);
    }

    /**
     * Works in two phases. CruxSensor may classify the page itself; when it returns null, or for
     * Pioneer sensors that skip it, the type comes from the page number. Manufacturer-specific and
     * device data pages then go to Pioneer decoding, common pages go to the common-page decoders,
     * and types 2 and 4 are logged and ignored.
     */
    private void onAntPageReceived(long msSinceReboot, byte[] page) {
        Integer pageType = onAntPageReceivedPhase1(msSinceReboot, page);

        if (pageType == null) {
            pageType = CruxAntPlusPageType.fromPageNumber(Decode.uint8(page[0]));
        }

        switch (pageType) {

            case 3:
                onAntManufacturerSpecificPageReceived(page);
                break;

            case 1:
                onAntCommonDataPageReceived(page);
                break;

            case 0:
                onAntDeviceDataPageReceived(page);
                break;
            case 2:
            case 4:
                Log.v(TAG(), "<< AntChannelManagerDeviceAndroid onAntPageReceived (ignore)", CruxAntPlusPageType.toString(pageType));
                break;
        }
    }

    /**
     * Echoes the received page as a raw packet when enabled, then hands it to CruxSensor; a
     * non-null return value becomes the page type.
     */
    private Integer onAntPageReceivedPhase1(long msSinceReboot, byte[] page) {
        if (sSendClmRawPackets) {
            final ANTConnectionParams antDcp = getANTSensorConnectionParams();
            processPacket(new RawAntBtlePacket(antDcp, page, true, false, null));
        }

        if (CruxAntSensorType.isPioneer(getAntSensorType())) {
            return null; // Pioneer pages are not passed to the crux sensor
        }

        return mCruxSensor.addPacketAnt(msSinceReboot, page);
    }

    /**
     * Every registered CruxHelper receives every event. For a new-capability event the helpers are
     * notified before the new helper is registered, so that helper does not receive the event that
     * created it.
     */
    private void onCruxEvent(int type, int status, Object source) {
        // Notify all CruxHelpers
        for (CharacteristicHelper helper : mHelpers.values()) {
            if (helper instanceof CruxHelper) {
                ((CruxHelper) helper).onCruxEvent(type, status, source);
            }
        }

        // New capability event
        if (type == 4) {
            onCruxEventNewCapability(status);
        }
    }

    /**
     * Maps a Crux capability to the helper that exposes it: 0 trainer, 2 manual zero calibration,
     * 6 bike radar, 7 LEV, 8 Moxy and 9 shifting. Any other value registers nothing.
     */
    private void onCruxEventNewCapability(int capability) {
        switch (capability) {
            case 0:
                registerHelper(new CruxTrainerHelper(mCruxSensor, getHelperObserver()));
                break;

            case 2:
                registerHelper(new CruxManualZeroCalibrationHelper(mCruxSensor, getHelperObserver()));
                break;

            case 6:
                registerHelper(new CruxBikeRadarHelper(mCruxSensor, getHelperObserver()));
                break;

            case 7:
                registerHelper(new CruxLevHelper(mCruxSensor, getHelperObserver()));
                break;

            case 8:
                registerHelper(new CruxMoxyHelper(mCruxSensor, getHelperObserver()));
                break;

            case 9:
                registerHelper(new CruxShiftingHelper(mCruxSensor, getHelperObserver()));
                break;

        }
    }

    private void onPacketReceived() {
        handleEvent(Event.packet_processed);
    }

    /**
     * Posted to mThread, so a state handler that calls this gets the release only after the
     * current event has finished. The manager is cleared under the lock so a later requestAccess
     * can create a new one; a second release only logs.
     */
    private void releaseAccess() {
        Log.v(TAG(), ">> Thread post releaseAccess in releaseAccess");

        mThread.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG(), "<< Thread run releaseAccess in releaseAccess");
                Log.i(TAG(), ">> PCC releaseAccess");

                final long msStart = TimePeriod.upTimeMs();
                synchronized (mLock) {
                    if (mLock.antChannelManager != null) {
                        Log.v(TAG(), "releaseAccess");
                        mLock.antChannelManager.releaseAccess();
                        mLock.antChannelManager = null;
                    } else {
                        Log.e(TAG(), "releaseAccess already released");
                    }
                }
                Log.v(TAG(), "releaseAccess took", (TimePeriod.upTimeMs() - msStart), "ms");
            }
        });
    }

    /**
     * Runs on the caller's thread, which for state transitions is mThread. The manager is kept
     * only if its requestAccess succeeds, and a failed one is discarded. Either way the outcome is
     * posted back as an event instead of being handled inline.
     */
    private void requestAccess() {
        final Context context = getContext();
        Log.i(TAG(), "requestAccess");

        boolean success;

        synchronized (mLock) {
            // While a manager is held this returns without posting any result event, so a
            // Requesting state waits until its poll timeout.
            if (mLock.antChannelManager != null) {
                Log.e(TAG(), "requestAccess already requested - forgot to call releaseAccess");
                return;
            }

            // The manager reports through mAntChannelManagerDeviceCallback and gets mThread's
            // handler from getThread.
            AntChannelManagerDevice antChannelManager = AntAdapterFactory.getDefaultAdapter().createAntChannelManagerDevice(mAntChannelCfg, mAntChannelManagerDeviceCallback, mTag, getThread());

            success = antChannelManager.requestAccess(context);

            if (success) {
                mLock.antChannelManager = antChannelManager;
            }
        }

        Log.ve(TAG(), success, "requestAccess", ToString.ok(success));

        final boolean finalSuccess = success;

        Log.ve(TAG(), success, ">> Thread post request_result in onRequestAccessResult", ToString.ok(success));

        mThread.post(new Runnable() {
            @Override
            public void run() {
                if (finalSuccess) {
                    Log.v(TAG(), "<< Thread run request_result_ok in onRequestAccessResult OK");
                    handleEvent(Event.request_result_ok);
                } else {
                    Log.e(TAG(), "<< Thread run request_result_failed in onRequestAccessResult FAILED");
                    handleEvent(Event.request_result_failed);
                }
            }
        });
    }

    /**
     * Steps run in a fixed order: the old state receives state_exit while it is still current,
     * then it is replaced, then the poller, wake lock and listeners follow the new state.
     * Listeners are told only when the public state changes; Requesting to Connected stays
     * CONNECTING because a new Connected starts untracked, and refreshTrackingStates reports
     * CONNECTED later. Always returns true, so handlers can return its result.
     */
    private boolean setState(State newState) {
        synchronized (mLock) {
            handleEvent(Event.state_exit);

            SensorConnectionState oldCst = mLock.state.getSensorConnectionState();
            SensorConnectionState newCst = newState.getSensorConnectionState();

            Log.i(TAG(), "setState", mLock.state, "to", newState);

            mLock.state = newState;

            if (newState.polls()) {
                // Called on every transition into a polling state, including from one polling
                // state to another and from Recovering to a new Recovering.
                mPoller.restart();
            } else {
                mPoller.stop();
            }

            final Context context = getContext();
            mWakeLock.acquire(context, newState.hasWakeLock());

            if (oldCst != newCst) {
                onSensorConnectionStateChanged(newCst);
            }

            return true;
        }
    }

    /**
     * Asks the observer to start discovery on this device's network type with mDiscoveryListener,
     * and reads success from the result for that same network type.
     */
    private boolean startDiscovery() {
        final Observer observer = getObserver();
        final HardwareConnectorTypes.NetworkType networkType = getConnectionParams().getNetworkType();

        Log.i(TAG(), ">> DISCOVERER startDiscovery", networkType);

        return observer.startDiscovery(mDiscoveryListener, networkType).getResult(networkType).success();
    }

    // *****************************************************************************************************************

    private static boolean sSendClmRawPackets;

    /**
     * Shared by all devices; checkRegisterPioneerPedalMonitorHelper returns early while it is
     * false.
     */
    private static boolean sEnablePioneerPm = false;

    /**
     * null turns the Pioneer pedal monitor off for all devices; a frequency turns it on and passes
     * that frequency to AntChannelCfg.
     */
    public static void enablePioneerPm(Integer pioneerAntFrequency) {
        sEnablePioneerPm = pioneerAntFrequency != null;
        if (sEnablePioneerPm) {
            AntChannelCfg.setPioneerAntFrequency(pioneerAntFrequency);
        }
    }

    /**
     * Device type and number are concatenated with no separator; for example, type 11 and number
     * 1234 give "Manufacturer-111234".
     */
    private static String getManufacturerKey(ANTConnectionParams antDcp) {
        return "Manufacturer-" + antDcp.getDeviceType() + antDcp.getDeviceNumber();
    }

    /**
     * All devices share one preferences file, with a separate key for each device from
     * getManufacturerKey.
     */
    private static Prefs getManufacturerPrefs(Context context) {
        return new Prefs(context, "ANTDeviceCrux-Manufacturer");
    }

    /**
     * poll carries the poll count as its only parameter; every other event is sent without
     * parameters.
     */
    private static enum Event {
        poll, request_result_ok, request_result_failed, disconnect,

        pcc_closed_dead, pcc_searching_tracking,

        packet_processed, discovered, state_exit, connect, interrupt
    }

    // *****************************************************************************************************************
    // State
    // *****************************************************************************************************************

    private abstract class State {
        /**
         * Each state maps itself to a public connection state and says whether it needs polling
         * and a wake lock; setState applies these on entry.
         */
        abstract SensorConnectionState getSensorConnectionState();

        /**
         * Called with mLock held. It returns true when the event was handled or deliberately
         * ignored and false otherwise, but ANTDevice.handleEvent discards the result.
         */
        abstract boolean handleEvent(Event event, Object... params);

        abstract public String toString();

        abstract boolean hasWakeLock();

        abstract boolean polls();

        boolean ignore(Event event) {
            Log.i(TAG(), "handleEvent ignore", event, "in", toString());
            return true;
        }

        /**
         * Logs a warning and otherwise leaves the state unchanged.
         */
        boolean unexpected(Event event) {
            Log.w(TAG(), "handleEvent unexpected", event, "in", toString());
            return false;
        }
    }

    // *****************************************************************************************************************
    // Disconnected
    // *****************************************************************************************************************

    private class State_Disconnected extends State {
        /**
         * No handler in this state calls setState, so nothing leaves it, and the thread is stopped
         * shortly after the disconnect that leads here.
         */
        @Override
        /*package*/SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        public String toString() {
            return "Disconnected";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        boolean polls() {
            return false;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
                case state_exit:
                case interrupt: // ignore
                    return true;
                // A late access result after disconnecting: requestAccess had already stored the
                // granted manager, so it is released again instead of being left open.
                case request_result_ok:
                    Log.e(TAG(), "handleEvent", event, "unexpected");
                    releaseAccess();
                    return true;
                case connect:
                case packet_processed:
                case pcc_searching_tracking:
                case disconnect:
                case poll:
                case request_result_failed:
                case discovered:
                    return unexpected(event);
                case pcc_closed_dead:
                    return ignore(event); // ignored during shutdown

                default:
                    Log.assert_(event);
            }
            return false;
        }
    }

    // *****************************************************************************************************************
    // Connected
    // *****************************************************************************************************************

    private class State_Connected extends State {
        /**
         * A new Connected starts as searching, so it reports CONNECTING until
         * refreshTrackingStates sees the channel tracking.
         */
        boolean tracking = false; // false : SEARCHING, true : TRACKING

        /**
         * Set on entry, so the 60000 ms packet timeout counts from the connection itself if no
         * packet ever arrives.
         */
        long msLastPacket = TimePeriod.upTimeMs();

        @Override
        /*package*/SensorConnectionState getSensorConnectionState() {
            return tracking ? SensorConnectionState.CONNECTED : SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "Connected";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
                // Both events re-read the channel state, update the tracking flag and notify if
                // the public state flipped.
                case pcc_searching_tracking:
                case request_result_ok:
                    Log.i(TAG(), "handleEvent", event);
                    refreshTrackingStates();
                    return true;
                case packet_processed:
                    msLastPacket = TimePeriod.upTimeMs();
                    return true;
                // Loss of the channel or an interrupt releases access and retries through
                // Recovering; only disconnect leads to Disconnected.
                case pcc_closed_dead:
                case interrupt:
                    Log.w(TAG(), "handleEvent", event);
                    releaseAccess();
                    setState(new State_Recovering());
                    return true;
                case disconnect:
                    Log.i(TAG(), "handleEvent", event);
                    releaseAccess();
                    setState(new State_Disconnected());
                    return true;
                case poll:
                    // On every poll the connection stays while no block is registered and a packet
                    // arrived within the last 60000 ms. Example: a last packet at uptime 100000
                    // still passes at 130000 but not at 170000, when it releases access and
                    // recovers.
                    if (isConnectionAllowed() && !TimePeriod.upTimeHasElapsed(msLastPacket, 60000)) {
                        refreshTrackingStates();
                    } else {
                        Log.i(TAG(), "handleEvent packet timeout / connection paused");
                        releaseAccess();
                        setState(new State_Recovering());
                    }
                    return true;
                case state_exit:
                    return true;

                case connect:
                case discovered:
                    return unexpected(event);

                case request_result_failed:
                    return ignore(event); // ignore here

                default:
                    Log.assert_(event);
            }
            return false;
        }

        /**
         * Reads the manager's channel state and falls back to 2, handled as searching, when no
         * manager is held. It notifies only when the public state flips. A state not listed below,
         * such as 4, leaves tracking as it was.
         */
        SensorConnectionState refreshTrackingStates() {
            final SensorConnectionState csi1 = getSensorConnectionState();

            int antDeviceState = 2;

            AntChannelManagerDevice antChannelManager = getAntChannelManagerDevice();
            if (antChannelManager != null) {
                antDeviceState = antChannelManager.getAntDeviceState();
            }

            switch (antDeviceState) {
                case 2:
                    tracking = false;
                    break;
                case 3:
                    tracking = true;
                    break;
                case 5:
                    Log.e(TAG(), "refreshTrackingStates unexpected", AntDeviceState.toString(antDeviceState));
                    tracking = false;
                    break;
                case 0:
                case 1:
                    Log.e(TAG(), "refreshTrackingStates unexpected", AntDeviceState.toString(antDeviceState));
                    tracking = false; // closed
                    break;
            }

            final SensorConnectionState csi2 = getSensorConnectionState();

            if (csi1 != csi2) {
                Log.i(TAG(), "refreshTrackingStates", csi1, "to", csi2);
                onSensorConnectionStateChanged(csi2);
            }
            return csi2;
        }
    }

    // *****************************************************************************************************************
    // Ready
    // *****************************************************************************************************************

    private class State_Ready extends State {
        /**
         * Initial state: only connect moves it on, to checkRequest when no block is registered and
         * to Recovering otherwise.
         */
        @Override
        /*package*/SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        public String toString() {
            return "Ready";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        boolean polls() {
            return false;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
                case state_exit:
                case interrupt: // ignore
                    return true;
                case connect:
                    Log.i(TAG(), "handleEvent", event);
                    if (isConnectionAllowed()) {
                        return checkRequest();
                    } else {
                        return setState(new State_Recovering());
                    }

                // An access result arriving here is released again so the channel is not left
                // held.
                case request_result_ok:
                    Log.e(TAG(), "handleEvent", event, "unexpected");
                    releaseAccess();
                    return false;

                case packet_processed:
                case pcc_closed_dead:
                case pcc_searching_tracking:
                case disconnect:
                case poll:
                case request_result_failed:
                case discovered:
                    return unexpected(event);

                default:
                    Log.assert_(event);
            }
            return false;
        }
    }

    // *****************************************************************************************************************
    // Discovering
    // *****************************************************************************************************************

    private class State_Discovering extends State {
        /**
         * Owns the discovery registration; any transition out stops it through the state_exit
         * handler.
         */
        @Override
        /*package*/SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "Discovering";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
                case state_exit:
                    Log.i(TAG(), "handleEvent", event, "stop discovery");
                    getObserver().stopDiscovery(mDiscoveryListener);
                    return true;
                case interrupt: // ignore
                    return true;
                case disconnect:
                    Log.i(TAG(), "handleEvent", event);
                    setState(new State_Disconnected());
                    return true;
                case poll:
                    // While connection is allowed, discovery is restarted every tenth poll, and a
                    // failed restart goes to Recovering. A registered block sends it to Recovering
                    // at once.
                    final long pollCount = (Long) params[0];
                    if (isConnectionAllowed()) {
                        if ((pollCount % 10L) == 0L) {
                            Log.v(TAG(), "handleEvent still", this);
                            if (!startDiscovery()) {
                                Log.e(TAG(), "handleEvent", event, "restartDiscovery FAILED");
                                return setState(new State_Recovering());
                            }
                        }
                    } else {
                        setState(new State_Recovering());
                    }
                    return true;
                // requestAccess runs before setState, so its posted result arrives once the state
                // is Requesting.
                case discovered:
                    Log.i(TAG(), "handleEvent", event);
                    Log.i(TAG(), ">> PCC requestAccess");
                    requestAccess();
                    setState(new State_Requesting());
                    return true;

                case connect:
                case request_result_ok:
                case packet_processed:
                case pcc_closed_dead:
                case pcc_searching_tracking:
                case request_result_failed:
                    return unexpected(event);

                default:
                    Log.assert_(event);
            }
            return false;
        }
    }

    // *****************************************************************************************************************
    // Recovering
    // *****************************************************************************************************************

    private class State_Recovering extends State {
        /**
         * Waits before a new connection attempt and reports CONNECTING meanwhile.
         */
        @Override
        /*package*/SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "Recovering";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
                case state_exit:
                case interrupt: // ignore
                    return true;
                case disconnect:
                    Log.i(TAG(), "handleEvent", event);
                    return setState(new State_Disconnected());
                case request_result_ok:
                    Log.e(TAG(), "handleEvent", event, "unexpected");
                    releaseAccess();
                    return false;
                case poll:
                    // While connection is allowed, every poll from count 5 on calls checkRequest,
                    // which moves on to Requesting or Discovering, or enters a new Recovering if
                    // discovery cannot start. While blocked, it only logs on every 20th poll.
                    final long pollCount = (Long) params[0];
                    if (isConnectionAllowed()) {
                        if (pollCount >= 5) {
                            Log.i(TAG(), "handleEvent", event, "timeout");
                            checkRequest();
                        }
                    } else {
                        if ((pollCount % 20L) == 0L) {
                            Log.i(TAG(), "handleEvent", event, "connection not allowed");
                        }
                    }
                    return true;

                // Channel closure is expected here because Connected has just released access.
                case pcc_closed_dead:
                    return ignore(event); // ignore here

                case packet_processed:
                case pcc_searching_tracking:
                case connect:
                case request_result_failed:
                case discovered:
                    return unexpected(event);

                default:
                    Log.assert_(event);
            }
            return false;
        }
    }

    // *****************************************************************************************************************
    // Requesting
    // *****************************************************************************************************************

    private class State_Requesting extends State {
        /**
         * Waits for the result that requestAccess posts to mThread.
         */
        @Override
        /*package*/SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "Requesting";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        @Override
        boolean handleEvent(Event event, Object... params) {
            switch (event) {
                case state_exit:
                case interrupt: // ignore
                    return true;
                case request_result_ok:
                    Log.i(TAG(), "handleEvent", event);
                    return setState(new State_Connected());
                case disconnect:
                    Log.i(TAG(), "handleEvent", event);
                    setState(new State_Disconnected());
                    return true;

                case poll:
                    final long pollCount = (Long) params[0];
                    // Gives up once the count passes 60, about a minute at the poller's 1000 ms
                    // period, and retries through Recovering; every fifth poll until then logs
                    // that it is still waiting.
                    if (pollCount > 60) {
                        Log.e(TAG(), "handleEvent", event, "timeout");
                        setState(new State_Recovering());
                    } else if ((pollCount % 5L) == 0L) {
                        Log.i(TAG(), "handleEvent", event, "still", toString());
                    }
                    return true;

                // A failed request also goes to Recovering, which retries after its own delay.
                case request_result_failed:
                    Log.e(TAG(), "handleEvent", event);
                    return setState(new State_Recovering());
                // Repeat discovery results after the first match arrive here and are ignored.
                case discovered:
                    return ignore(event); // ignored here
                case connect:
                case packet_processed:
                case pcc_closed_dead:
                case pcc_searching_tracking:
                    return unexpected(event);

                default:
                    Log.assert_(event);
            }
            return false;
        }
    }

}
