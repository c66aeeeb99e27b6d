package com.ralrevio.connector.conn.characteristics.pioneer;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.characteristics.ANTHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ppm.PPM_AutoZeroModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_CrankLengthCodec;
import com.ralrevio.connector.packets.ppm.PPM_ForcePreviewCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetCalibModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetStatusCodec;
import com.ralrevio.connector.packets.ppm.PPM_ManualZeroCodec;
import com.ralrevio.connector.packets.ppm.PPM_PedalMonitorCodec;
import com.ralrevio.connector.packets.ppm.PPM_SensorModeCodec;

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

    private final int mAntSensorType;

    private final CopyOnWriteArraySet<PioneerPedalMonitor.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        int sensorMode = SensorMode.UNKNOWN;
        int magnetCalibMode = MagnetCalibMode.UNKNOWN;
        int magnetCalibTurns = 0;
        int magnetStatus = MagnetStatus.UNKNOWN;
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
        final boolean queued = ((ANTHelper.Observer) getObserver()).sendAcknowledgedData(this, data);
        Log.ve(TAG, queued, what, queued);
        return queued;
    }

    @Override
    public boolean sendEnterConnectionMode(int connectionMode, int otherAntDeviceNumber) {
        if (!ConnectionMode.isKnown(connectionMode)) {
            Log.e(TAG, "sendEnterConnectionMode invalid", ConnectionMode.toString(connectionMode));
            return false;
        }
        return send("sendEnterConnectionMode " + ConnectionMode.toString(connectionMode),
                PPM_SensorModeCodec.encodeSetReq(connectionMode, otherAntDeviceNumber));
    }

    @Override
    public boolean sendEnterMagnetCalibMode() {
        return send("sendEnterMagnetCalibMode", PPM_MagnetCalibModeCodec.encodeEnterReq());
    }

    @Override
    public boolean sendExitMagnetCalibMode(boolean save) {
        return send("sendExitMagnetCalibMode save=" + save, PPM_MagnetCalibModeCodec.encodeExitReq(save));
    }

    @Override
    public boolean sendForcePreview(int pressurePa) {
        return send("sendForcePreview", PPM_ForcePreviewCodec.encodeReq(pressurePa));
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
                final double crankLengthMm = ((PPM_CrankLengthCodec.GetRsp) packet).getCrankLengthMm();
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onCrankLength(mAntSensorType, crankLengthMm);
                }
                break;
            }
            case 292: // PPM_SensorModeCodec_GetRsp
            case 293: { // PPM_SensorModeCodec_SetRsp
                final int sensorMode = ((PPM_SensorModeCodec.Rsp) packet).getSensorMode();
                synchronized (ML) {
                    ML.sensorMode = sensorMode;
                }
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onSensorMode(mAntSensorType, sensorMode);
                }
                break;
            }
            case 289: // PPM_MagnetCalibModeCodec_EnterRsp
            case 290: // PPM_MagnetCalibModeCodec_ExitRsp
            case 291: { // PPM_MagnetCalibModeCodec_GetRsp
                final PPM_MagnetCalibModeCodec.Rsp rsp = (PPM_MagnetCalibModeCodec.Rsp) packet;
                synchronized (ML) {
                    ML.magnetCalibMode = rsp.getMagnetCalibMode();
                    ML.magnetCalibTurns = rsp.getMagnetCalibTurns();
                }
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onMagnetCalibrationMode(mAntSensorType, rsp.getMagnetCalibMode());
                }
                break;
            }
            case 287: // PPM_AutoZeroModeCodec_GetRsp
            case 288: { // PPM_AutoZeroModeCodec_SetRsp
                final PPM_AutoZeroModeCodec.Rsp rsp = (PPM_AutoZeroModeCodec.Rsp) packet;
                for (PioneerPedalMonitor.Listener listener : mListeners) {
                    listener.onAutoZeroMode(rsp.isAutoZeroModeSupported(), rsp.isInAutoZeroMode());
                }
                break;
            }
            default:
                if (packet instanceof PPM_PedalMonitorCodec.PedalMonitorPacket) {
                    onPedalMonitorPacket((PPM_PedalMonitorCodec.PedalMonitorPacket) packet);
                }
                break;
        }
    }

    private void onPedalMonitorPacket(PPM_PedalMonitorCodec.PedalMonitorPacket packet) {
        final long upTimeMs = TimePeriod.upTimeMs();
        for (PioneerPedalMonitor.Listener listener : mListeners) {
            listener.onPioneerPedalMonitorData(mAntSensorType, packet);
            if (packet.hasPowerValues()) {
                listener.onPowerValues(mAntSensorType, packet.getAntTimeMs(), upTimeMs, packet.getPowerWatts(),
                        packet.getLeverageFactor(), packet.getCadenceRps(), packet.getEfficiencyPercent());
            }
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
        return TAG + " [" + mAntSensorType + "]";
    }
}
