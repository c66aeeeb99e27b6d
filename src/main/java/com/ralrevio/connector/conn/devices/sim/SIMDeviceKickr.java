/*
 * Simulates a KICKR trainer. The app's own helpers write to it and read from it over mLink. A
 * control point write reaches onControlPointWrite through mLinkPeer, which applies it and answers
 * with a response that mLink posts back. That response is decoded and returns through
 * processPacket to the helpers that sent it. Device information reads are answered in the same
 * way. The 10 Hz poll runs the power and CSC base first, then records the tick for spindowns,
 * advances the advanced helper and sends a spindown result once the flywheel finishes its coast.
 * The mode is shared under synchronized (this) and the tick through a volatile field. The flywheel
 * is both the wheel speed source and the spindown model.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.CalibrationStatus.CalibrationType;
import com.ralrevio.connector.capabilities.Kickr.BikeTrainerMode;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.characteristics.CPMCPW_Helper;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.SpinDownAdvancedHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.sensors.BBTLESensorIdImplem;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPW_Packet.CPMCPW_OpCode;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPW_Scale;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Simulated KICKR smart trainer (WAHOO_KICKR), hardware revision 1 (the KICKR 1.4, which measures
 * its power with a strain gauge), or, paired by its CP_2020 params, the same trainer reporting
 * hardware revision 6 (a KICKR of 2020), with a KICKR CLIMB and a DIRCON bridge paired to it; see
 * SIMDeviceBikePower for its power and cadence. Its wheel speed is its flywheel's
 * (SIMKickrFlywheel). The app's own helpers talk to it over a simulated Bluetooth LE link
 * (SIMBtleLink): its device information answers the hardware revision, and its trainer control
 * point takes the trainer modes and settings the app sends and runs the spindowns: the rider spins
 * up and stops pedalling, the trainer times the coast of its flywheel (with the brake at the level
 * the app asks for) and reports the time with its brake temperature and offset; it reports its
 * brake model's strength at the brake percent the app asks for and takes the brake strength
 * factor the app sets. Its configuration and calibration status (SIMKickrCfgHelper), advanced
 * settings with the CLIMB (SIMKickrAdvancedHelper) and remote sensors (SIMBoltSensorHelper) are
 * simulated beside it.
 */
public class SIMDeviceKickr extends SIMDeviceBikePower {

    private static final String TAG = "SIMDeviceKickr";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.FITNESS_EQUIP,
            ProductType.WAHOO_KICKR, "KICKR 5IM2");

    /**
     * The same trainer reporting hardware revision 6, so the app treats it as a KICKR of 2020.
     */
    public static final ConnectionParams CP_2020 = new SIMConnectionParams(HardwareConnectorTypes.SensorType.FITNESS_EQUIP,
            ProductType.WAHOO_KICKR, "KICKR 5IM6");

    /**
     * A KICKR 1.4: not a KICKR 2.0 (6, which calibrates itself), so the spindowns are run from the
     * app, which offers the choice of spindown for its strain gauge.
     */
    private static final String HARDWARE_REVISION = "1";

    private static final String HARDWARE_REVISION_2020 = "6";

    /** The MAC address value of its DIRCON bridge's network port. */
    private static final int DIRCON_MAC_ADDRESS = 0x2D105EB2;

    /** The trainer control point characteristic. */
    private static final int CHAR_CONTROL_POINT = 0xE005;

    /** The hardware revision characteristic of the device information service. */
    private static final int CHAR_HARDWARE_REVISION = 0x2A27;

    /** The serial number characteristic of the device information service. */
    private static final int CHAR_SERIAL_NUMBER = 0x2A25;

    /** The trainer's own serial number, answered to a read of CHAR_SERIAL_NUMBER. */
    private static final String SERIAL_NUMBER = "120410100287";

    /** The result code of a response the trainer handled (the control point's SUCCESS). */
    private static final int RSP_SUCCESS = 0x01;

    /** The result code of a response to an op code the trainer does not know. */
    private static final int RSP_OPCODE_NOT_SUPPORTED = 0x02;

    /** The scale of the brake strength factor and model strength on the control point. */
    private static final float BRAKE_STRENGTH_SCALE = 10000f;

    /**
     * Set once in the constructor from the params: "6" for CP_2020, "1" otherwise.
     */
    private final String mHardwareRevision;

    private final SIMKickrFlywheel mFlywheel;

    /**
     * Brake temperature swings between 20 and 30 C over 30 minutes. It is sampled only when a
     * spindown result is sent.
     */
    private final IValueGenerator mGeneratorBrakeTempC = new SineWaveGenerator(20, 30, 1800000);

    /**
     * Brake offset swings between 0 and 100 over 10 minutes. It too is sampled only for spindown
     * results.
     */
    private final IValueGenerator mGeneratorBrakeOffset = new SineWaveGenerator(0, 100, 600000);

    /**
     * One link serves both DeviceInfo_Helper and the control point helpers through MyCpObserver,
     * so all their traffic reaches mLinkPeer.
     */
    private final SIMBtleLink mLink;

    private final ControlPointHelper.Observer mCpObserver = new MyCpObserver();

    private final SIMKickrCfgHelper mHelperKickrCfg;

    private final SIMKickrAdvancedHelper mHelperKickrAdvanced;

    /**
     * The trainer's mode, read and written only inside synchronized (this); mTickMs is the last
     * poll time, for the flywheel.
     */
    private BikeTrainerMode mMode = BikeTrainerMode.STANDARD;

    /**
     * Written by every 10 Hz poll and read when a spindown is started by a control point write.
     * Volatile makes the latest tick visible to that write.
     */
    private volatile long mTickMs = 0;

    public SIMDeviceKickr(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        // A single flywheel is passed both to the base as the wheel rpm generator and to the
        // field. As a result, the wheel revolutions sent follow the flywheel as a spindown slows
        // it.
        this(context, connectionParams, observer, new SIMKickrFlywheel());
    }

    private SIMDeviceKickr(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer,
                           SIMKickrFlywheel flywheel) {
        // Power swings between 120 and 300 W over 90 s.
        super(context, connectionParams, observer, 120, 300, 90000, flywheel);
        mFlywheel = flywheel;
        // Relies on the params' equals, so only params equal to CP_2020 report revision 6.
        mHardwareRevision = CP_2020.equals(connectionParams) ? HARDWARE_REVISION_2020 : HARDWARE_REVISION;
        // mLinkPeer is a field initializer, and those have all run once super returns, so it is
        // not null when handed to the link here.
        mLink = new SIMBtleLink(context, connectionParams, observer, mHelperObserver, mLinkPeer);
        // Offers both spindown calibrations and reports power from a strain gauge, matching
        // hardware revision 1.
        mHelperKickrCfg = new SIMKickrCfgHelper(mHelperObserver,
                EnumSet.of(CalibrationType.SYSTEM_DRAG_SPINDOWN, CalibrationType.BRAKE_STRENGTH_SPINDOWN),
                EnumSet.of(KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE));
        mHelperKickrAdvanced = new SIMKickrAdvancedHelper(mHelperObserver);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();

        // Given mLink, so its hardware revision and serial number reads go to mLinkPeer.onRead and
        // come back as packets.
        registerHelper(new DeviceInfo_Helper(getContext(), getConnectionParams().getId(), mHelperObserver, mLink));
        registerHelper(mHelperKickrCfg);
        // Both control point helpers get mCpObserver. Its getBtleDevice returns mLink, so their
        // writes go to onControlPointWrite.
        registerHelper(new CPMCPW_Helper(mCpObserver, getContext()));
        registerHelper(new SpinDownAdvancedHelper(mCpObserver));
        registerHelper(mHelperKickrAdvanced);
        // Two remote sensors: a KICKR CLIMB with one BTLE sensor id, and a DIRCON bridge with none
        // but with its MAC value.
        registerHelper(new SIMBoltSensorHelper(mHelperObserver, Arrays.asList(
                new SIMBoltSensorHelper.Remote(1, ProductType.WAHOO_KICKR_CLIMB, "1", "1.1.2", "200410300123",
                        Collections.<BoltSensor.BANTSensorId>emptyList(),
                        Collections.<BoltSensor.BBTLESensorId>singletonList(
                                new BBTLESensorIdImplem("C4:7B:2D:10:5E:A1", "KICKR CLIMB 5E3A")), true),
                new SIMBoltSensorHelper.Remote(2, ProductType.WAHOO_DIRCON_ETHERNET, "1", "1.0.4", "250110200042",
                        Collections.<BoltSensor.BANTSensorId>emptyList(),
                        Collections.<BoltSensor.BBTLESensorId>emptyList(), true, DIRCON_MAC_ADDRESS))));
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
        super.onPoll_10Hz(timeMs, upTimeMs, tick);
        // Recorded even while disconnected, so a spindown started right after a reconnect begins
        // from a recent tick.
        mTickMs = tick;
        if (!isConnected()) {
            return;
        }
        mHelperKickrAdvanced.onPoll(tick);
        // A value of 0 or more is the coast time of a spindown that has just finished. Any lower
        // value means there is no result this tick.
        final long coastMs = mFlywheel.sample(tick);
        if (coastMs >= 0) {
            sendSpindownResult(coastMs, upTimeMs);
        }
    }

    /**
     * The result of a spindown: the coast time (ms), the brake temperature (1/100 degree C) and
     * the brake offset.
     */
    private void sendSpindownResult(long coastMs, long upTimeMs) {
        final Encoder encoder = new Encoder();
        encoder.uint8(CPMCPW_OpCode.TRAINER_SPINDOWN_RESULT.getCode() & 0xFF);
        // Clamped to the uint16 range. For example, a 70000 ms coast is sent as 65535.
        encoder.uint16((int) Math.min(0xFFFF, coastMs));
        // In hundredths of a degree. For example, 24.5 C is sent as 2450.
        encoder.uint16((int) Math.round(mGeneratorBrakeTempC.get(upTimeMs) * 100));
        encoder.uint16((int) Math.round(mGeneratorBrakeOffset.get(upTimeMs)));
        mLink.send(CHAR_CONTROL_POINT, encoder.toByteArray());
    }

    /**
     * The trainer's side of its control point: what the app writes, and the response the trainer
     * sends back (the op code written, its result code and, for a handled one, the values).
     */
    private boolean onControlPointWrite(byte[] data) {
        // An empty write is refused, which the link reports as QUEUE_DISABLED.
        if (data == null || data.length == 0) {
            return false;
        }
        Log.v(TAG, "SIMULATING control point", ToString.toSmallString(data));
        final CPMCPW_OpCode opCode = CPMCPW_OpCode.fromCode(data[0]);
        // The op code's parameters, decoded by the cases below and echoed back in most responses.
        final byte[] values = Arrays.copyOfRange(data, 1, data.length);
        final Decoder decoder = new Decoder(values);
        switch (opCode) {
            // Each mode write switches the mode and echoes its parameters, which are not otherwise
            // applied.
            case TRAINER_SET_RESISTANCE_MODE:
                setMode(BikeTrainerMode.RESISTANCE);
                answer(opCode, values);
                break;
            case TRAINER_SET_STANDARD_MODE:
                setMode(BikeTrainerMode.STANDARD);
                answer(opCode, values);
                break;
            case TRAINER_SET_ERG_MODE:
                setMode(BikeTrainerMode.ERG);
                answer(opCode, values);
                break;
            case TRAINER_SET_SIM_MODE:
                setMode(BikeTrainerMode.SIM);
                answer(opCode, values);
                break;
            case TRAINER_SET_FTP_MODE:
                setMode(BikeTrainerMode.FTP);
                answer(opCode, values);
                break;
            // Accepted and echoed, but these settings change nothing in the simulation.
            case TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF:
            case TRAINER_SET_C:
            case TRAINER_SET_GRADE:
            case TRAINER_SET_WIND_SPEED:
            case TRAINER_SET_WHEEL_CIRCUMFERENCE:
                answer(opCode, values);
                break;
            case TRAINER_READ_MODE:
                // Read under the same lock that setMode takes. The mode is sent as a single code
                // byte.
                synchronized (this) {
                    answer(opCode, new byte[]{(byte) mMode.getCode()});
                }
                break;
            case TRAINER_INIT_SPINDOWN:
                // Starts a coast at the last poll time with the brake off. Its result comes later
                // from onPoll_10Hz.
                mFlywheel.startSpindown(mTickMs, 0);
                answer(opCode, new byte[0]);
                break;
            case TRAINER_INIT_BRAKE_ON_SPINDOWN:
                // As TRAINER_INIT_SPINDOWN, but the brake level is decoded from a uint16
                // resistance value.
                mFlywheel.startSpindown(mTickMs, CPMCPW_Scale.decodeResistance(decoder.uint16()));
                answer(opCode, new byte[0]);
                break;
            case TRAINER_READ_MODEL_BRAKE_STRENGTH: {
                final Encoder encoder = new Encoder();
                // Takes a brake percent as a uint8 and answers the model's strength at that
                // percent, scaled by BRAKE_STRENGTH_SCALE into a uint16.
                encoder.uint16(CPMCPW_Scale.encodeUnsigned(SIMKickrFlywheel.modelBrakeStrength(decoder.uint8()),
                        BRAKE_STRENGTH_SCALE));
                answer(opCode, encoder.toByteArray());
                break;
            }
            case TRAINER_SET_BRAKE_STRENGTH_FACTOR:
                // The decoded factor goes to the configuration helper, which holds it for the app.
                mHelperKickrCfg.onBrakeStrengthFactor(CPMCPW_Scale.decodeUnsigned(decoder.uint16(), BRAKE_STRENGTH_SCALE));
                answer(opCode, values);
                break;
            default:
                // The response names the op code and gives RSP_OPCODE_NOT_SUPPORTED with no
                // values. The write still returns true, so the link reports it as queued.
                final Encoder encoder = new Encoder();
                encoder.uint8(CPMCPW_OpCode.RESPONSE.getCode() & 0xFF);
                encoder.uint8(opCode.getCode() & 0xFF);
                encoder.uint8(RSP_OPCODE_NOT_SUPPORTED);
                mLink.send(CHAR_CONTROL_POINT, encoder.toByteArray());
                break;
        }
        return true;
    }

    private synchronized void setMode(BikeTrainerMode mode) {
        mMode = mode;
    }

    /**
     * Each handled write is answered in the same layout: the RESPONSE op code, the op code
     * answered, the RSP_SUCCESS bytes, then the values.
     */
    private void answer(CPMCPW_OpCode opCode, byte[] values) {
        final Encoder encoder = new Encoder();
        encoder.uint8(CPMCPW_OpCode.RESPONSE.getCode() & 0xFF);
        encoder.uint8(opCode.getCode() & 0xFF);
        encoder.uint8(RSP_SUCCESS);
        encoder.uint8(RSP_SUCCESS);
        encoder.bytes(values);
        mLink.send(CHAR_CONTROL_POINT, encoder.toByteArray());
    }

    private final SIMBtleLink.Peer mLinkPeer = new SIMBtleLink.Peer() {

        @Override
        public boolean onWrite(int charType, byte[] data) {
            // Short-circuits, so onControlPointWrite runs only for a control point write while
            // connected. Anything else is refused.
            return charType == CHAR_CONTROL_POINT && isConnected() && onControlPointWrite(data);
        }

        @Override
        public boolean onRead(int charType) {
            // Answers are sent later through mLink.send. Returning true only says the
            // characteristic exists.
            if (!isConnected()) {
                return false;
            } else if (charType == CHAR_HARDWARE_REVISION) {
                mLink.send(CHAR_HARDWARE_REVISION, mHardwareRevision.getBytes(StandardCharsets.UTF_8));
            } else if (charType == CHAR_SERIAL_NUMBER) {
                mLink.send(CHAR_SERIAL_NUMBER, SERIAL_NUMBER.getBytes(StandardCharsets.UTF_8));
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onPacket(Packet packet) {
            // The decoded value goes through the device's own packet processing, so it reaches the
            // registered helpers like any device packet.
            processPacket(packet);
        }

        @Override
        public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
            return SIMDeviceKickr.this.getConnectionState();
        }
    };

    /**
     * Adds the link and its packet size to the helper observer, so the control point helpers can
     * write through mLink.
     */
    private class MyCpObserver extends MyHelperObserver implements ControlPointHelper.Observer {

        @Override
        public BaseBTLEDevice getBtleDevice() {
            return mLink;
        }

        /**
         * The largest value a write carries on the simulated link (a Bluetooth LE default ATT MTU
         * of 23 less the 3 byte header).
         */
        @Override
        public int getMaxPacketSize() {
            return 20;
        }
    }
}
