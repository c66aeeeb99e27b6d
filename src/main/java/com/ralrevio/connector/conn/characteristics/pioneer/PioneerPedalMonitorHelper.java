/*
 * Drives a Pioneer pedal monitor over ANT and keeps the last known sensor mode, magnet calibration
 * mode, calibration turn count and magnet status. Commands are encoded by the PPM codecs and
 * queued through the ANT observer as acknowledged data; their boolean result only says whether the
 * data was queued. Answers come back later through processPacket, which updates the locked state
 * and tells the listeners, while force-vector pages go to onDataPage, which assembles one
 * revolution from three pages. Every callback carries mAntSensorType so listeners of both pedals
 * can tell them apart.
 */
package com.ralrevio.connector.conn.characteristics.pioneer;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.characteristics.ANTHelper;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ppm.PPM_AutoZeroModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_CrankLengthCodec;
import com.ralrevio.connector.packets.ppm.PPM_ForcePreviewCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetCalibModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetStatusCodec;
import com.ralrevio.connector.packets.ppm.PPM_ManualZeroCodec;
import com.ralrevio.connector.packets.ppm.PPM_PedalMonitorCodec;
import com.ralrevio.connector.packets.ppm.PPM_SensorModeCodec;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The pedal monitor of a Pioneer power meter over ANT: its command pages (sensor and connection
 * mode, magnet calibration, crank length, manual zero, force preview) are sent as acknowledged
 * data, and its answers and pedal monitor pages are passed to the listeners with this sensor's
 * ANT sensor type (left or right pedal).
 */
public class PioneerPedalMonitorHelper extends ANTHelper implements PioneerPedalMonitor {

    private static final String TAG = "PioneerPedalMonitorHelper";

    /**
     * Pressure sent with a manual zero request, in Pa: the standard atmosphere, the phone having
     * no barometer reading for an ANT sensor.
     */
    static final double STANDARD_ATMOSPHERE_PA = 101325;

    /** Magnet calibration modes sent with enter and exit. */
    static final int MAGNET_CALIB_ACTIVE = 1;
    static final int MAGNET_CALIB_SAVE = 2;
    static final int MAGNET_CALIB_DISCARD = 0;

    /** Force vector payload pages. */
    static final int PAGE_PAYLOAD_0 = 0x10;
    static final int PAYLOAD_PARTS = 3;
    static final int PAYLOAD_PART_LENGTH = 7;

    /**
     * Compared with CruxAntSensorType.PIONEER_PM_L to choose the left or the right sensor mode
     * codes; any other value gets the right-pedal codes.
     */
    private final int mAntSensorType;

    /**
     * Listeners are called directly on the thread that runs processPacket or the lifecycle
     * callbacks; no handler is used in this class.
     */
    private final CopyOnWriteArraySet<PioneerPedalMonitor.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        int sensorMode = SensorMode.UNKNOWN;
        int magnetCalibMode = MagnetCalibMode.UNKNOWN;
        int magnetCalibTurns = 0;
        int magnetStatus = MagnetStatus.UNKNOWN;
        /**
         * 21 values, three parts of seven, with part n copied from offset 7n.
         */
        final short[] payload = new short[PAYLOAD_PARTS * PAYLOAD_PART_LENGTH];
        /**
         * Bit mask of the parts received for the current revolution: bit n is set when page 0x10 +
         * n arrives.
         */
        int payloadParts;
    }

    private final MustLock ML = new MustLock();

    public PioneerPedalMonitorHelper(int antSensorType, ANTHelper.Observer observer) {
        super(observer);
        mAntSensorType = antSensorType;
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.PioneerPedalMonitor);
        notifyConnectionStateChanged(true);
    }

    @Override
    protected void onDeviceDisconnected() {
        // The modes and magnet status are unknown again until the pedal answers, while the turn
        // count and any partial payload stay as they were.
        synchronized (ML) {
            ML.sensorMode = SensorMode.UNKNOWN;
            ML.magnetCalibMode = MagnetCalibMode.UNKNOWN;
            ML.magnetStatus = MagnetStatus.UNKNOWN;
        }
        notifyConnectionStateChanged(false);
    }

    private void notifyConnectionStateChanged(boolean connected) {
        for (PioneerPedalMonitor.Listener listener : mListeners) {
            listener.onConnectionStateChanged(connected);
        }
    }

    //
    // Commands
    //

    private boolean send(String what, byte[] data) {
        // The cast holds because the constructor only accepts an ANTHelper.Observer.
        final boolean queued = ((ANTHelper.Observer) getObserver()).sendAcknowledgedData(this, data);
        Log.ve(TAG, queued, what, queued);
        return queued;
    }

    /**
     * The sensor mode of a connection mode for this pedal: pedal monitor, single (power from this
     * pedal alone) or dual (power with the other pedal).
     */
    int toSensorMode(int connectionMode) {
        // Example: SINGLE gives 5 on the left pedal and 4 on the right; a connection mode not
        // listed gives UNKNOWN, which the caller rejects.
        final boolean left = mAntSensorType == CruxAntSensorType.PIONEER_PM_L;
        switch (connectionMode) {
            case ConnectionMode.PEDAL_MONITOR:
                return left ? 1 : 0;
            case ConnectionMode.SINGLE:
                return left ? 5 : 4;
            case ConnectionMode.DUAL:
                return left ? 8 : 7;
            default:
                return SensorMode.UNKNOWN;
        }
    }

    /**
     * The pedal pairs with the other pedal by itself in dual mode: its ANT device number is only
     * logged.
     */
    @Override
    public boolean sendEnterConnectionMode(int connectionMode, int otherAntDeviceNumber) {
        final int sensorMode = toSensorMode(connectionMode);
        // An invalid mode sends nothing and returns false, the same result as a failed queueing.
        if (sensorMode == SensorMode.UNKNOWN) {
            Log.e(TAG, "sendEnterConnectionMode invalid", ConnectionMode.toString(connectionMode));
            return false;
        }
        return send("sendEnterConnectionMode " + ConnectionMode.toString(connectionMode) + " other=" + otherAntDeviceNumber,
                PPM_SensorModeCodec.encodeSetReq(sensorMode));
    }

    @Override
    public boolean sendEnterMagnetCalibMode() {
        synchronized (ML) {
            // The count restarts when the request is queued, before the pedal confirms; onDataPage
            // counts turns only once an answer has set the stored mode to active.
            ML.magnetCalibTurns = 0;
        }
        return send("sendEnterMagnetCalibMode", PPM_MagnetCalibModeCodec.encodeEnterReq(MAGNET_CALIB_ACTIVE));
    }

    @Override
    public boolean sendExitMagnetCalibMode(boolean save) {
        // save chooses MAGNET_CALIB_SAVE (2), otherwise MAGNET_CALIB_DISCARD (0); the stored mode
        // changes only when the exit answer arrives.
        return send("sendExitMagnetCalibMode save=" + save,
                PPM_MagnetCalibModeCodec.encodeExitReq(save ? MAGNET_CALIB_SAVE : MAGNET_CALIB_DISCARD));
    }

    /**
     * The pedal previews the force it measures now; the pressure is only logged, the request
     * carries none.
     */
    @Override
    public boolean sendForcePreview(int pressurePa) {
        return send("sendForcePreview pressurePa=" + pressurePa, PPM_ForcePreviewCodec.encodeReq());
    }

    @Override
    public boolean sendGetCrankLength() {
        return send("sendGetCrankLength", PPM_CrankLengthCodec.encodeGetReq());
    }

    @Override
    public boolean sendGetMagnetStatus() {
        return send("sendGetMagnetStatus", PPM_MagnetStatusCodec.encodeGetReq());
    }

    @Override
    public boolean sendGetSensorMode() {
        return send("sendGetSensorMode", PPM_SensorModeCodec.encodeGetReq());
    }

    @Override
    public boolean sendStartManualZeroCalibration() {
        return send("sendStartManualZeroCalibration", PPM_ManualZeroCodec.encodeReq(STANDARD_ATMOSPHERE_PA));
    }

    //
    // Answers and data pages
    //

    @Override
    public void processPacket(Packet packet) {
        // Packet types are matched by number and each case casts to that codec's response class,
        // so a number and its cast have to stay paired.
        switch (packet.getPacketType()) {
            case 285: { // PPM_ManualZeroCodec_Rsp
                final PPM_ManualZeroCodec.Rsp rsp = (PPM_ManualZeroCodec.Rsp) packet;
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onManualZeroCalibrationResult(mAntSensorType, rsp);
                }
                break;
            }
            case 295: { // PPM_MagnetStatusCodec_GetRsp
                final int status = ((PPM_MagnetStatusCodec.GetRsp) packet).getStatus();
                synchronized (ML) {
                    ML.magnetStatus = status;
                }
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onMagnetStatus(mAntSensorType, status);
                }
                break;
            }
            case 294: { // PPM_CrankLengthCodec_GetRsp
                final Double crankLengthMm = ((PPM_CrankLengthCodec.GetRsp) packet).getCrankLengthMm();
                // An answer without a length reaches no listener.
                if (crankLengthMm == null) {
                    break;
                }
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onCrankLength(mAntSensorType, crankLengthMm);
                }
                break;
            }
            case 292: // PPM_SensorModeCodec_GetRsp
            case 293: { // PPM_SensorModeCodec_SetRsp
                final PPM_SensorModeCodec.Rsp rsp = (PPM_SensorModeCodec.Rsp) packet;
                // A refused answer leaves the stored mode untouched and no listener is told.
                if (!rsp.isSuccess()) {
                    Log.w(TAG, "processPacket sensor mode refused", rsp);
                    break;
                }
                synchronized (ML) {
                    ML.sensorMode = rsp.getMode();
                }
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onSensorMode(mAntSensorType, rsp.getMode());
                }
                break;
            }
            case 289: // PPM_MagnetCalibModeCodec_EnterRsp
            case 290: // PPM_MagnetCalibModeCodec_ExitRsp
            case 291: { // PPM_MagnetCalibModeCodec_GetRsp
                final PPM_MagnetCalibModeCodec.Rsp rsp = (PPM_MagnetCalibModeCodec.Rsp) packet;
                // As with the sensor mode, a refused answer changes neither the stored calibration
                // mode nor the listeners.
                if (!rsp.isSuccess()) {
                    Log.w(TAG, "processPacket magnet calibration refused", rsp);
                    break;
                }
                synchronized (ML) {
                    ML.magnetCalibMode = rsp.getMode();
                }
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onMagnetCalibrationMode(mAntSensorType, rsp.getMode());
                }
                break;
            }
            case 287: // PPM_AutoZeroModeCodec_GetRsp
            case 288: { // PPM_AutoZeroModeCodec_SetRsp
                final PPM_AutoZeroModeCodec.Rsp rsp = (PPM_AutoZeroModeCodec.Rsp) packet;
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    // Listeners get (success, enabled), and enabled is true only for a successful
                    // answer with mode 1, so a failed answer gives (false, false); this mode is
                    // not stored.
                    listener.onAutoZeroMode(rsp.isSuccess(), rsp.isSuccess() && rsp.getMode() == 1);
                }
                break;
            }
            default:
                // Any other packet is ignored unless it is a pedal monitor data page.
                if (packet instanceof PPM_PedalMonitorCodec.DataPage) {
                    onDataPage((PPM_PedalMonitorCodec.DataPage) packet);
                }
                break;
        }
    }

    /**
     * The force vectors of a revolution come in three payload pages (0x10, 0x11, 0x12) of seven
     * bytes: the first six bytes are the normal components, the next eleven the tangential ones.
     * A complete set is one revolution; in magnet calibration it counts as a turn.
     */
    private void onDataPage(PPM_PedalMonitorCodec.DataPage page) {
        // Example: page 0x11 gives part 1, while a page below 0x10 or from 0x13 up falls outside 0
        // to 2 and is dropped.
        final int part = page.getPage() - PAGE_PAYLOAD_0;
        if (part < 0 || part >= PAYLOAD_PARTS) {
            return; // coasting or another page: no force data
        }
        final PedalMonitorData data;
        synchronized (ML) {
            // Part 0 starts a revolution by clearing the mask. Example: parts arriving 0, 1, 2
            // build the masks 1, 3, 7, and 7 equals (1 << 3) - 1, so the set is complete; parts
            // arriving 1, 2, 0 build 2, 6, then part 0 resets the mask to 1 and nothing is sent.
            if (part == 0) {
                ML.payloadParts = 0;
            }
            final short[] raw = page.getRawData();
            // A page shorter than seven values fills only the start of its slot, and the rest
            // keeps values from an earlier revolution; a longer page is cut at seven.
            System.arraycopy(raw, 0, ML.payload, part * PAYLOAD_PART_LENGTH, Math.min(raw.length, PAYLOAD_PART_LENGTH));
            ML.payloadParts |= 1 << part;
            if (ML.payloadParts != (1 << PAYLOAD_PARTS) - 1) {
                return;
            }
            // Cleared at once so the next revolution again needs all three parts.
            ML.payloadParts = 0;
            // A turn is counted only while the stored mode is active, a mode that only a magnet
            // calibration answer sets.
            if (ML.magnetCalibMode == MAGNET_CALIB_ACTIVE) {
                ML.magnetCalibTurns++;
            }
            // The data is built inside the lock from copies of the shared buffer, and the
            // listeners are called after the lock is released, so it is not held while listener
            // code runs.
            final short[] normal = new short[6];
            final short[] tangential = new short[11];
            // Values 0 to 5 of the payload go to normal and values 6 to 16 go to tangential.
            System.arraycopy(ML.payload, 0, normal, 0, normal.length);
            System.arraycopy(ML.payload, normal.length, tangential, 0, tangential.length);
            // The time is that of the page that completed the set.
            data = new PedalMonitorData(page.getTimeMs(),
                    PioneerPedalMonitorUtils.decodeNormalComponents(normal),
                    PioneerPedalMonitorUtils.decodeTangentialComponents(tangential));
        }
        for (PioneerPedalMonitor.Listener listener : mListeners) {
            listener.onPioneerPedalMonitorData(mAntSensorType, data);
        }
    }

    /**
     * The normal and tangential force components of one revolution, twelve each, in [-1, 1].
     */
    static class PedalMonitorData extends CapabilityData implements PioneerPedalMonitor.Data {
        /**
         * Both arrays are kept as given, not copied.
         */
        final float[] normal;
        final float[] tangential;

        PedalMonitorData(long timeMs, float[] normal, float[] tangential) {
            super(timeMs);
            this.normal = normal;
            this.tangential = tangential;
        }

        @Override
        public String toString() {
            return "PioneerPedalMonitor.Data [normal=" + Arrays.toString(normal) + " tangential="
                    + Arrays.toString(tangential) + "]";
        }
    }

    //
    // State
    //

    @Override
    public void addListener(PioneerPedalMonitor.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getAntSensorType() {
        return mAntSensorType;
    }

    @Override
    public int getSensorMode() {
        // Each getter reads under the lock, so it sees what processPacket or onDeviceDisconnected
        // last wrote on another thread.
        synchronized (ML) {
            return ML.sensorMode;
        }
    }

    @Override
    public int getMagnetCalibMode() {
        synchronized (ML) {
            return ML.magnetCalibMode;
        }
    }

    @Override
    public int getMagnetCalibTurns() {
        synchronized (ML) {
            return ML.magnetCalibTurns;
        }
    }

    @Override
    public int getMagnetStatus() {
        synchronized (ML) {
            return ML.magnetStatus;
        }
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        // Showing the sensor type tells the left and right helpers apart in logs.
        return TAG + " [" + mAntSensorType + "]";
    }
}
