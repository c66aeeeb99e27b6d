/*
 * Simulates a footpod. SIMDeviceSingleHelper gets its one RSC helper from createHelper and its
 * packets from nextPacket, which hands off to a Runner. The Runner samples the speed and cadence
 * sine waves at the given uptime and adds up distance from the speed and the time since its last
 * call. encodeRscm then packs these into the little-endian RSC Measurement bytes that RSCM_Packet
 * wraps. The Runner keeps distance state between calls, so it must be called in increasing uptime
 * order from a single thread.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.RSCM_Helper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.rscm.RSCM_Packet;

import java.util.concurrent.TimeUnit;

/**
 * Simulated generic footpod. Once a second it sends an RSC Measurement (Bluetooth Running Speed
 * and Cadence) with a running speed swinging between 2.5 and 4.5 m/s, a cadence between 160 and
 * 185 steps per minute, the stride length that follows from them and the total distance run.
 */
public class SIMDeviceFoot extends SIMDeviceSingleHelper {

    private static final String TAG = "SIMDeviceFoot";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.FOOTPOD,
            ProductType.GENERIC_FOOTPOD, "SIM FOOTPOD");

    /**
     * Keeps the running total distance, so this one instance has to last for the device's whole
     * life.
     */
    private final Runner mRunner = new Runner();

    public SIMDeviceFoot(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    protected CharacteristicHelper createHelper() {
        return new RSCM_Helper(mHelperObserver);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected Packet nextPacket(long timeMs, long upTimeMs, long tick) {
        // Only the uptime drives the values, so timeMs and tick are unused.
        return mRunner.nextPacket(upTimeMs);
    }

    /**
     * The simulated runner that a footpod, or a strap that measures running (SIMDeviceCruxHrBtle),
     * measures: the speed and cadence above, and the distance run since its first measurement.
     * Used only on the poller's thread.
     */
    static final class Runner {

        /**
         * Speed in cm/s.
         */
        private final IValueGenerator mGeneratorSpeedCmps = new SineWaveGenerator(250, 450, TimeUnit.MINUTES.toMillis(4));

        private final IValueGenerator mGeneratorCadenceSpm = new SineWaveGenerator(160, 185, TimeUnit.MINUTES.toMillis(3));

        private double mTotalDistanceM = 0;

        /**
         * -1 means no measurement has been made yet.
         */
        private long mLastPollUpTimeMs = -1;

        /**
         * @return the RSC Measurement of the runner at that uptime
         */
        RSCM_Packet nextPacket(long upTimeMs) {
            final double speedMps = mGeneratorSpeedCmps.get(upTimeMs) / 100.0;
            final int cadenceSpm = (int) Math.round(mGeneratorCadenceSpm.get(upTimeMs));
            // The first measurement adds no distance. After that, each call adds speed times
            // elapsed time. For example, 3.5 m/s over 1000 ms adds 3.5 m.
            if (mLastPollUpTimeMs >= 0) {
                mTotalDistanceM += speedMps * (upTimeMs - mLastPollUpTimeMs) / 1000.0;
            }
            mLastPollUpTimeMs = upTimeMs;

            return new RSCM_Packet(encodeRscm(speedMps, cadenceSpm, mTotalDistanceM));
        }
    }

    /**
     * Encodes an RSC Measurement, little endian: flags (stride present, total distance present,
     * running), speed in 1/256 m/s (uint16), cadence in 1/min (uint8), stride length in cm
     * (uint16), total distance in dm (uint32).
     */
    static byte[] encodeRscm(double speedMps, int cadenceSpm, double totalDistanceM) {
        // For example, 3.5 m/s gives 896 (0x0380), which is sent as 0x80 then 0x03. The mask keeps
        // only the low 16 bits.
        final int speed256 = (int) Math.round(speedMps * 256) & 0xFFFF;
        // Clamped to 0..255 so it fits the single cadence byte.
        final int cadence = Math.min(Math.max(cadenceSpm, 0), 255);
        // Stride is metres per step times 100. For example, 3.5 m/s at 170 spm gives 3.5*60/170 =
        // 1.235 m, sent as 124 cm. A cadence of 0 gives stride 0, which avoids a division by zero.
        final int strideCm = (cadence > 0) ? ((int) Math.round(speedMps * 60 / cadence * 100) & 0xFFFF) : 0;
        // For example, 1234.56 m gives 12346 dm. Above 32 bits the value wraps.
        final long distanceDm = Math.round(totalDistanceM * 10) & 0xFFFFFFFFL;
        // Ten bytes, every multi-byte field low byte first, in the field order of the comment
        // above.
        return new byte[]{
                0x07,
                (byte) speed256, (byte) (speed256 >> 8),
                (byte) cadence,
                (byte) strideCm, (byte) (strideCm >> 8),
                (byte) distanceDm, (byte) (distanceDm >> 8), (byte) (distanceDm >> 16), (byte) (distanceDm >> 24)
        };
    }
}
