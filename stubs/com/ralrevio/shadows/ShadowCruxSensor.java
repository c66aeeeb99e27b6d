/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): crux CruxSensor's decoding of the standard Bluetooth measurements that
 * add_packet_btle is handed, as the Bluetooth SIG's GATT specifications lay them out: heart rate
 * (0x2A37), cycling power (0x2A63) and cycling speed and cadence (0x2A5B). Each reading goes back
 * to the sensor through its own putCruxResponse callbacks as the rate and accumulated value pair
 * the app's helpers read (heart rate in beats/s with its beats, power in W with its work in J,
 * cadence in revolutions/s with its crank revolutions, speed in m/s with its distance in m), the
 * pedal power balance as the left pedal's percent. Speed and cadence come from the cumulative
 * revolutions and last event times of two measurements, the distance of a wheel revolution being
 * the wheel circumference that the sensor's track configuration gives (sensor cfg 12, in m).
 * The measurements are read by the connector's own packets (HRM_Packet, CPMM_Packet, CSCM_Packet).
 * Every other characteristic (radar, Di2, tyre pressure: the engine's own formats) is left alone.
 */
package com.ralrevio.shadows;

import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmm.CPMM_Packet;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;
import com.ralrevio.connector.packets.hrm.HRM_Packet;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxDataType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CruxSensor.class)
public class ShadowCruxSensor {

    private static final int HEART_RATE_MEASUREMENT = 0x2A37;
    private static final int CSC_MEASUREMENT = 0x2A5B;
    private static final int CYCLING_POWER_MEASUREMENT = 0x2A63;

    /** The sensor configuration id of the wheel circumference (m). */
    private static final int WHEEL_CIRC_CFG = 12;

    /** The last cumulative revolutions and event time of one revolution field, to take deltas from. */
    private static final class Revs {
        boolean known;
        long revs;
        int eventTime;
    }

    @RealObject
    private CruxSensor realSensor;

    private long mLastHeartrateUpTimeMs = -1;
    private long mLastPowerUpTimeMs = -1;
    private final Revs mWheelRevs = new Revs();
    private final Revs mCrankRevs = new Revs();
    private long mLastWheelUpTimeMs;
    private long mLastCrankUpTimeMs;

    @Implementation
    protected void add_packet_btle(long cppObj, long packetUpTimeMs, int btleId, byte[] packetBytes, int numBytes) {
        switch (btleId) {
            case HEART_RATE_MEASUREMENT: {
                HRM_Packet packet = (HRM_Packet) Packet.create(btleId, packetBytes);
                if (packet == null) return;
                long deltaMs = mLastHeartrateUpTimeMs < 0 ? 0 : packetUpTimeMs - mLastHeartrateUpTimeMs;
                mLastHeartrateUpTimeMs = packetUpTimeMs;
                double beatsPerSec = packet.getHeartrate() / 60.0;
                putRateAccum(CruxDataType.HEARTRATE, CruxDataType.HEART_BEATS, packetUpTimeMs, deltaMs,
                        beatsPerSec, beatsPerSec * deltaMs / 1000.0);
                break;
            }
            case CYCLING_POWER_MEASUREMENT: {
                CPMM_Packet packet = Packet.create_CPMMW_Packet(packetBytes);
                if (packet == null) return;
                int watts = packet.getInstantaneousPower();
                long deltaMs = mLastPowerUpTimeMs < 0 ? 0 : packetUpTimeMs - mLastPowerUpTimeMs;
                mLastPowerUpTimeMs = packetUpTimeMs;
                putRateAccum(CruxDataType.POWER_BIKE, CruxDataType.WORK_BIKE, packetUpTimeMs, deltaMs,
                        watts, watts * deltaMs / 1000.0);
                Float balance = packet.getPedalPowerBalancePercent();
                if (balance != null && packet.isPedalPowerBalanceLeft()) {
                    putInstant(CruxDataType.POWER_BIKE_LR_BALANCE, packetUpTimeMs, balance);
                }
                if (packet.getWheelRevs() != null) {
                    // the power meter's last wheel event time is in 1/2048 s
                    onWheelRevs(packetUpTimeMs, packet.getWheelRevs(), packet.getWheelRevsTime(), 2048.0);
                }
                if (packet.getCrankRevs() != null) {
                    onCrankRevs(packetUpTimeMs, packet.getCrankRevs(), packet.getCrankRevsTime());
                }
                break;
            }
            case CSC_MEASUREMENT: {
                CSCM_Packet packet = (CSCM_Packet) Packet.create(btleId, packetBytes);
                if (packet == null) return;
                if (packet.hasWheelRevs()) {
                    onWheelRevs(packetUpTimeMs, packet.getWheelRevs(), packet.getWheelRevsTimeHires(), 1024.0);
                }
                if (packet.hasCrankRevs()) {
                    onCrankRevs(packetUpTimeMs, packet.getCrankRevs(), packet.getCrankRevsTimeHires());
                }
                break;
            }
            default:
                break;
        }
    }

    private void onWheelRevs(long upTimeMs, long revs, int eventTime, double ticksPerSec) {
        double[] delta = delta(mWheelRevs, revs, eventTime, 0xFFFFFFFFL, ticksPerSec);
        long packetDeltaMs = upTimeMs - mLastWheelUpTimeMs;
        mLastWheelUpTimeMs = upTimeMs;
        float circM = realSensor.getCruxTrackCfg().onGetValueNum(realSensor.getSensorId(), WHEEL_CIRC_CFG);
        if (delta == null || circM <= 0) return;
        double distanceM = delta[0] * circM;
        if (delta[1] > 0) {
            putRateAccum(CruxDataType.SPEED_BIKE, CruxDataType.DISTANCE_BIKE, upTimeMs, Math.round(delta[1] * 1000),
                    distanceM / delta[1], distanceM);
        } else {
            // no wheel revolution since the last measurement
            putRateAccum(CruxDataType.SPEED_BIKE, CruxDataType.DISTANCE_BIKE, upTimeMs, packetDeltaMs, 0, 0);
        }
    }

    private void onCrankRevs(long upTimeMs, long revs, int eventTime) {
        double[] delta = delta(mCrankRevs, revs, eventTime, 0xFFFFL, 1024.0);
        long packetDeltaMs = upTimeMs - mLastCrankUpTimeMs;
        mLastCrankUpTimeMs = upTimeMs;
        if (delta == null) return;
        if (delta[1] > 0) {
            putRateAccum(CruxDataType.CADENCE_BIKE, CruxDataType.CRANK_REVS, upTimeMs, Math.round(delta[1] * 1000),
                    delta[0] / delta[1], delta[0]);
        } else {
            // no crank revolution since the last measurement
            putRateAccum(CruxDataType.CADENCE_BIKE, CruxDataType.CRANK_REVS, upTimeMs, packetDeltaMs, 0, 0);
        }
    }

    /**
     * @return the revolutions and seconds since the last measurement of the field (both counters
     * rolling over at their size; the event time at 16 bits), null for its first measurement
     */
    private static double[] delta(Revs last, long revs, int eventTime, long revsMask, double ticksPerSec) {
        boolean known = last.known;
        long deltaRevs = (revs - last.revs) & revsMask;
        int deltaTicks = (eventTime - last.eventTime) & 0xFFFF;
        last.known = true;
        last.revs = revs;
        last.eventTime = eventTime;
        return known ? new double[]{deltaRevs, deltaTicks / ticksPerSec} : null;
    }

    /** Hands a rate and its accumulated value to the sensor, as the engine's callbacks do. */
    private void putRateAccum(CruxDataType rateType, CruxDataType accumType, long upTimeMs, long deltaMs,
            double rate, double accum) {
        realSensor.putCruxResponseInteger(11, "rate_data_type", rateType.getCode());
        realSensor.putCruxResponseInteger(12, "accum_data_type", accumType.getCode());
        realSensor.putCruxResponseLong(13, "up_time_ms", upTimeMs);
        realSensor.putCruxResponseLong(14, "delta_ms", deltaMs);
        realSensor.putCruxResponseDouble(15, "rate_value", rate);
        realSensor.putCruxResponseDouble(16, "accum_value", accum);
    }

    /** Hands an instant value to the sensor, as the engine's callbacks do. */
    private void putInstant(CruxDataType type, long upTimeMs, double value) {
        realSensor.putCruxResponseInteger(1, "instant_data_type", type.getCode());
        realSensor.putCruxResponseLong(2, "up_time_ms", upTimeMs);
        realSensor.putCruxResponseDouble(3, "instant_value", value);
    }
}
