/*
 * Keeps one active protocol helper and its generation number under ML and forwards work to it.
 * processPacket caches the device info and firmware revision packets, builds the generation 2
 * helper once both are present, and then passes every packet on. The connection-state callbacks
 * record the state and pass it on, and the FirmwareUpgrade calls delegate to the helper, with
 * neutral defaults when there is none. Generations 3 and 4 come from outside through the
 * setDfuCharacteristicsRcvd methods or, for 4, from the constructor; setHelper only ever raises
 * the generation and replays the last connection state to the helper it installs.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.firmware.FCP_Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_ReadDeviceInfoPacket;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the firmware upgrade of a Wahoo device with the firmware control point protocol the device
 * speaks: generation 2 on the firmware control point alone (once its device info and firmware
 * revision are known), generation 3 when the device also has the Nordic DFU characteristics,
 * generation 4 when it has the Wahoo DFU characteristics (or is already in DFU recovery mode). A
 * later generation replaces an earlier one. The FirmwareUpgrade capability is the active
 * helper's, with the listeners kept here; the firmware versions available for the device come
 * from a FirmwareChecker2.
 */
public class FCP_HelperManager extends ControlPointHelper implements FirmwareUpgrade {

    private static final String TAG = "FCP_HelperManager";

    /** upgradeFirmware result when no protocol helper is active yet. */
    static final int RESULT_NOT_READY = 18;

    /** upgradeFirmware result when the requested or recommended version is unknown. */
    static final int RESULT_UNKNOWN_VERSION = 19;

    private static final int FIRMWARE_CONTROL_POINT = 57346;

    public interface Observer extends ControlPointHelper.Observer {
    }

    /**
     * Passed to every protocol helper and to the firmware checker.
     */
    private final Context mContext;

    /**
     * One listener set for all generations: helpers reach it through mFcpObserver, so listeners
     * stay attached when a later generation replaces an earlier one.
     */
    private final CopyOnWriteArraySet<FirmwareUpgrade.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * generation is 0 and helper null until a helper is installed; generation never decreases.
         */
        FCP_Helper helper;
        int generation;
        /**
         * The two packets generation 2 needs, each kept from whenever it arrives until both are
         * present.
         */
        FCPR_ReadDeviceInfoPacket readDeviceInfoPacket;
        FirmwareRevisionPacket firmwareRevisionPacket;
        /**
         * Created on the first firmware revision packet and reused afterwards.
         */
        FirmwareChecker2 firmwareChecker;
        /**
         * The last state forwarded, so that a helper installed later can be brought up to it.
         */
        SensorConnectionState connectionState = SensorConnectionState.DISCONNECTED;
    }

    private final MustLock ML = new MustLock();

    /**
     * The observer the protocol helpers see: this device's, plus the listeners and the interrupt
     * kept here.
     */
    private final FCP_Helper.Observer mFcpObserver = new FCP_Helper.Observer() {

        @Override
        public Collection<FirmwareUpgrade.Listener> getFirmwareUpgradeListeners() {
            return mListeners;
        }

        @Override
        public void interrupt(String msg) {
            getCpObserver().getBtleDevice().interrupt(msg);
        }

        @Override
        public BaseBTLEDevice getBtleDevice() {
            return getCpObserver().getBtleDevice();
        }

        @Override
        public int getMaxPacketSize() {
            return getCpObserver().getMaxPacketSize();
        }

        @Override
        public boolean isConnected() {
            return getCpObserver().isConnected();
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            getCpObserver().onNewCapabilityDetected(capabilityType);
        }

        @Override
        public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
            return getCpObserver().getCurrentCapability(capabilityType);
        }

        @Override
        public ProductType getProductType() {
            return getCpObserver().getProductType();
        }
    };

    /**
     * @param isDfuRecoveryMode true when the device shows only the Wahoo DFU characteristics: it
     *                          is in DFU mode and speaks generation 4 from the start
     */
    public FCP_HelperManager(Context context, boolean isDfuRecoveryMode, Observer observer) {
        super(observer, FIRMWARE_CONTROL_POINT);
        mContext = context;
        // In recovery mode generation 4 is installed at once; since the generation is then
        // nonzero, neither the device info read nor a generation 2 helper follows. The state is
        // still DISCONNECTED, so nothing is replayed.
        if (isDfuRecoveryMode) {
            setHelper(4, new FCP_HelperGen4(context, true, mFcpObserver));
        }
    }

    //
    // Protocol generations
    //

    /**
     * The device has the Nordic DFU characteristics: generation 3, unless 4 is active.
     */
    public void setDfuCharacteristicsRcvdGen3() {
        Log.i(TAG, "setDfuCharacteristicsRcvdGen3");
        // The helper is built before setHelper checks the generation, so with generation 4 active
        // the new one is simply dropped.
        setHelper(3, new FCP_HelperGen3(mContext, mFcpObserver));
    }

    /**
     * The device has the Wahoo DFU characteristics: generation 4.
     */
    public void setDfuCharacteristicsRcvdGen4() {
        Log.i(TAG, "setDfuCharacteristicsRcvdGen4");
        setHelper(4, new FCP_HelperGen4(mContext, false, mFcpObserver));
    }

    /**
     * Installs the helper of a generation unless the same or a later one is active. The new
     * helper is told the current connection state.
     */
    private void setHelper(int generation, FCP_Helper helper) {
        final SensorConnectionState connectionState;
        synchronized (ML) {
            // Example: with 3 active, a generation 4 call installs its helper; with 4 active, a
            // generation 3 call is ignored, as is a second call with the same generation.
            if (ML.generation >= generation) {
                Log.v(TAG, "setHelper generation", ML.generation, "kept over", generation);
                return;
            }
            ML.generation = generation;
            ML.helper = helper;
            connectionState = ML.connectionState;
        }
        Log.i(TAG, "setHelper generation", generation);
        // The state is replayed outside the lock; a helper installed while disconnected gets its
        // first state from the next forwardConnectionState.
        if (connectionState != SensorConnectionState.DISCONNECTED) {
            helper.onDeviceConnectionStateChanged(connectionState);
        }
        // Registered on every installation, not only the first.
        registerCapability(Capability.CapabilityType.FirmwareUpgrade);
    }

    private FCP_Helper getHelper() {
        synchronized (ML) {
            return ML.helper;
        }
    }

    /**
     * @return true for a trainer still on the original (generation 2) firmware protocol, whose
     *         power measurements use the legacy layout
     */
    public boolean isLegacyCpmmDevice() {
        synchronized (ML) {
            return ML.generation == 2 && getCpObserver().getProductType().isKickr(false);
        }
    }

    /**
     * @return the checker of the firmware versions for this device, or null until its firmware
     *         revision is known
     */
    public FirmwareChecker2 getFirmwareChecker() {
        synchronized (ML) {
            return ML.firmwareChecker;
        }
    }

    //
    // CharacteristicHelper
    //

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 34: // FCPR_ReadDeviceInfoPacket
                synchronized (ML) {
                    ML.readDeviceInfoPacket = (FCPR_ReadDeviceInfoPacket) packet;
                }
                checkCreateGen2();
                break;
            case 37: // FirmwareRevisionPacket
                onFirmwareRevision((FirmwareRevisionPacket) packet);
                checkCreateGen2();
                break;
            default:
                break;
        }
        // Every packet, including the two cached above, goes to the helper fetched after the
        // caching, so a generation 2 helper built from a packet also receives that packet.
        final FCP_Helper helper = getHelper();
        if (helper != null) {
            helper.processPacket(packet);
        }
    }

    private void onFirmwareRevision(FirmwareRevisionPacket packet) {
        final FirmwareChecker2 checker;
        final int hardwareRevision;
        synchronized (ML) {
            ML.firmwareRevisionPacket = packet;
            if (ML.firmwareChecker == null) {
                ML.firmwareChecker = new FirmwareChecker2(mContext, getCpObserver().getProductType());
            }
            checker = ML.firmwareChecker;
            // -1 stands for no device info yet; the check runs again, with the real value, only
            // when another revision packet arrives.
            hardwareRevision = (ML.readDeviceInfoPacket != null) ? ML.readDeviceInfoPacket.getHardwareRevision() : -1;
        }
        // Called outside ML, with the checker and hardware revision copied while locked.
        checker.checkFirmwareUsingDeviceInfo(packet.getFirmwareRevisionName(), hardwareRevision);
    }

    /**
     * Generation 2 needs both the device info and the firmware revision, and applies only while
     * no DFU characteristics were found.
     */
    private void checkCreateGen2() {
        final FCPR_ReadDeviceInfoPacket rdip;
        final FirmwareRevisionPacket frp;
        synchronized (ML) {
            // Any installed generation stops this, including 2 itself, so generation 2 is built at
            // most once and never over a DFU generation.
            if (ML.generation != 0 || ML.readDeviceInfoPacket == null || ML.firmwareRevisionPacket == null) {
                return;
            }
            rdip = ML.readDeviceInfoPacket;
            frp = ML.firmwareRevisionPacket;
        }
        // setHelper checks the generation again under ML, so a DFU generation installed in between
        // still wins.
        setHelper(2, new FCP_HelperGen2(mContext, mFcpObserver, rdip, frp));
    }

    /**
     * Asks for the device info as soon as the device is connected, unless a DFU generation
     * already runs.
     */
    @Override
    protected void onDeviceConnected() {
        // The helper hears CONNECTED before the device info request is written.
        forwardConnectionState(SensorConnectionState.CONNECTED);
        final boolean needDeviceInfo;
        synchronized (ML) {
            needDeviceInfo = ML.generation == 0 && ML.readDeviceInfoPacket == null;
        }
        if (needDeviceInfo) {
            // The result is only logged; this method does not retry a failed write.
            final BTLEQueueResult result = executeWriteCommand(FCP_Packet.FCP_OpCode.READ_DEVICE_INFO.getCode(), 24);
            Log.v(TAG, "onDeviceConnected read device info", result);
        }
    }

    @Override
    protected void onDeviceConnecting() {
        forwardConnectionState(SensorConnectionState.CONNECTING);
    }

    @Override
    protected void onDeviceDisconnecting() {
        forwardConnectionState(SensorConnectionState.DISCONNECTING);
    }

    @Override
    protected void onDeviceDisconnected() {
        forwardConnectionState(SensorConnectionState.DISCONNECTED);
    }

    private void forwardConnectionState(SensorConnectionState state) {
        final FCP_Helper helper;
        synchronized (ML) {
            ML.connectionState = state;
            helper = ML.helper;
        }
        if (helper != null) {
            helper.onDeviceConnectionStateChanged(state);
        }
    }

    @Override
    protected void clearListeners() {
        // The listeners stay across reconnections: an upgrade reconnects the device.
    }

    //
    // FirmwareUpgrade
    //

    @Override
    public void addListener(FirmwareUpgrade.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(FirmwareUpgrade.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void cancelFirmwareUpgrade() {
        // Does nothing while no helper is installed; the queries below answer 0, null or false in
        // that case.
        final FCP_Helper helper = getHelper();
        if (helper != null) {
            helper.cancelFirmwareUpgrade();
        }
    }

    @Override
    public int getFirmwareDownloadProgess() {
        final FCP_Helper helper = getHelper();
        return (helper != null) ? helper.getFirmwareDownloadProgess() : 0;
    }

    @Override
    public int getFirmwareFlashProgess() {
        final FCP_Helper helper = getHelper();
        return (helper != null) ? helper.getFirmwareFlashProgress() : 0;
    }

    @Override
    public Integer getLastFirmwareUpgradeResult() {
        final FCP_Helper helper = getHelper();
        return (helper != null) ? helper.getLastFirmwareResult() : null;
    }

    @Override
    public boolean isFirmwareUpgradeInProgress() {
        final FCP_Helper helper = getHelper();
        return (helper != null) && helper.isFirmwareUpgradeInProgress();
    }

    /**
     * Upgrades to the version the firmware checker recommends.
     */
    @Override
    public int upgradeFirmware() {
        final FirmwareChecker2 checker = getFirmwareChecker();
        // Without a checker, before any firmware revision, the version is null, which
        // upgradeFirmware(FirmwareVersion) answers with RESULT_UNKNOWN_VERSION once a helper is
        // installed.
        final FirmwareVersion version = (checker != null) ? checker.getRecommendedVersion() : null;
        return upgradeFirmware(version);
    }

    /**
     * Upgrades to the available version of that name.
     */
    @Override
    public int upgradeFirmware(String binaryName) {
        final FirmwareChecker2 checker = getFirmwareChecker();
        // A null result from the checker ends the same way.
        final FirmwareVersion version = (checker != null) ? checker.getFirmwareVersion(binaryName) : null;
        return upgradeFirmware(version);
    }

    @Override
    public int upgradeFirmware(FirmwareVersion version) {
        final FCP_Helper helper = getHelper();
        // The helper is checked first: with neither helper nor version the answer is
        // RESULT_NOT_READY, 18.
        if (helper == null) {
            Log.w(TAG, "upgradeFirmware no firmware protocol yet");
            return RESULT_NOT_READY;
        }
        if (version == null) {
            Log.w(TAG, "upgradeFirmware no firmware version");
            return RESULT_UNKNOWN_VERSION;
        }
        // Otherwise the result is whatever the active helper returns.
        return helper.upgradeFirmware(version);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
