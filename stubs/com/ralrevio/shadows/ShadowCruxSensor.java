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
 * Every other characteristic (radar, Di2, tyre pressure: the engine's own formats) is left alone.
 */
package com.ralrevio.shadows;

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
                int flags = u8(packetBytes, 0);
                // flags bit 0: the heart rate is a uint16 rather than a uint8 (bpm)
                int bpm = (flags & 0x01) != 0 ? u16(packetBytes, 1) : u8(packetBytes, 1);
                long deltaMs = mLastHeartrateUpTimeMs < 0 ? 0 : packetUpTimeMs - mLastHeartrateUpTimeMs;
                mLastHeartrateUpTimeMs = packetUpTimeMs;
                double beatsPerSec = bpm / 60.0;
                putRateAccum(CruxDataType.HEARTRATE, CruxDataType.HEART_BEATS, packetUpTimeMs, deltaMs,
                        beatsPerSec, beatsPerSec * deltaMs / 1000.0);
                break;
            }
            case CYCLING_POWER_MEASUREMENT: {
                int flags = u16(packetBytes, 0);
                int watts = (short) u16(packetBytes, 2);
                int pos = 4;
                long deltaMs = mLastPowerUpTimeMs < 0 ? 0 : packetUpTimeMs - mLastPowerUpTimeMs;
                mLastPowerUpTimeMs = packetUpTimeMs;
                putRateAccum(CruxDataType.POWER_BIKE, CruxDataType.WORK_BIKE, packetUpTimeMs, deltaMs,
                        watts, watts * deltaMs / 1000.0);
                if ((flags & 0x01) != 0) {
                    // pedal power balance in 1/2 %, of the left pedal when flags bit 1 says so
                    if ((flags & 0x02) != 0) {
                        putInstant(CruxDataType.POWER_BIKE_LR_BALANCE, packetUpTimeMs, u8(packetBytes, pos) / 2.0);
                    }
                    pos += 1;
                }
                if ((flags & 0x04) != 0) pos += 2; // accumulated torque
                if ((flags & 0x10) != 0) {
                    // wheel revolutions (uint32) and last wheel event time in 1/2048 s
                    onWheelRevs(packetUpTimeMs, u32(packetBytes, pos), u16(packetBytes, pos + 4), 2048.0);
                    pos += 6;
                }
                if ((flags & 0x20) != 0) {
                    // crank revolutions (uint16) and last crank event time in 1/1024 s
                    onCrankRevs(packetUpTimeMs, u16(packetBytes, pos), u16(packetBytes, pos + 2));
                }
                break;
            }
            case CSC_MEASUREMENT: {
                int flags = u8(packetBytes, 0);
                int pos = 1;
                if ((flags & 0x01) != 0) {
                    // wheel revolutions (uint32) and last wheel event time in 1/1024 s
                    onWheelRevs(packetUpTimeMs, u32(packetBytes, pos), u16(packetBytes, pos + 4), 1024.0);
                    pos += 6;
                }
                if ((flags & 0x02) != 0) {
                    // crank revolutions (uint16) and last crank event time in 1/1024 s
                    onCrankRevs(packetUpTimeMs, u16(packetBytes, pos), u16(packetBytes, pos + 2));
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

    private static int u8(byte[] bytes, int pos) {
        return bytes[pos] & 0xFF;
    }

    private static int u16(byte[] bytes, int pos) {
        return u8(bytes, pos) | u8(bytes, pos + 1) << 8;
    }

    private static long u32(byte[] bytes, int pos) {
        return u16(bytes, pos) | (long) u16(bytes, pos + 2) << 16;
    }
}
