/*
 * Decodes one notification of a multi-part measurement into a map from data type to typed value,
 * and merges parts through the second constructor. The first constructor reads the flags byte,
 * then loops over type-value items until the decoder is empty, converting each raw value to its
 * unit type. A caller keeps the merged packet while parts arrive and treats it as complete once
 * isPacketEnd is set. getValue serves reads through FEMeasurement.Data.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Energy;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement.FEMeasurementDataType;
import com.ralrevio.connector.packets.Packet;

import java.util.HashMap;
import java.util.Map;

/**
 * Fitness equipment measurement (characteristic 0xE01D). A measurement may span several
 * notifications. Each starts with a flags byte (bit 0: first part, bit 1: last part), then holds
 * items, each a type code as uint8 followed by its value, little endian, in the units of the
 * Fitness Machine Service fields:
 * <pre>
 * 0x01 elapsed workout time   uint24  s
 * 0x02 speed                  uint16  0.01 km/h
 * 0x03 cadence                uint16  0.5 /min
 * 0x04 power                  sint16  W
 * 0x05 energy                 uint16  kcal
 * 0x06 horizontal distance    uint24  m
 * 0x07 heart rate             uint8   bpm
 * 0x08 movements              uint32  strides, strokes or revolutions
 * 0x09 grade                  sint16  0.1 %
 * </pre>
 * An unknown type code has no known length, so the items after it are dropped. Parts are merged
 * with {@link #GCMeasurementPacket(GCMeasurementPacket, GCMeasurementPacket)}.
 */
public class GCMeasurementPacket extends Packet implements FEMeasurement.Data {

    private static final Logger L = new Logger("GCMeasurementPacket");

    private static final int FLAG_START = 0x01;
    private static final int FLAG_END = 0x02;

    /**
     * Energy arrives in kcal and is stored in joules, using the thermochemical calorie.
     */
    private static final double JOULES_PER_KCAL = 4184.0;

    private final boolean mPacketStart;
    private final boolean mPacketEnd;
    /**
     * Filled only by the constructors; a type seen twice in one notification keeps its last value.
     */
    private final Map<FEMeasurementDataType, Object> mValues = new HashMap<>();

    public GCMeasurementPacket(Decoder decoder) {
        super(173);
        int flags = decoder.uint8();
        mPacketStart = (flags & FLAG_START) != 0;
        mPacketEnd = (flags & FLAG_END) != 0;

        // Stops when no byte is left, so a notification with nothing after the flags gives a
        // packet with no values.
        while (decoder.remaining() > 0) {
            int code = decoder.uint8();
            switch (code) {
            case 0x01:
                // Example: uint24 3725 gives 3725 s.
                mValues.put(FEMeasurementDataType.ELAPSED_WORKOUT_TIME, TimePeriod.fromSeconds(decoder.uint24()));
                break;
            case 0x02:
                // Example: 1234 gives 12.34 km/h.
                mValues.put(FEMeasurementDataType.SPEED, Speed.fromKilometersPerHour(decoder.uint16() / 100.0));
                break;
            case 0x03:
                // Example: 181 half-units give 90.5 per minute.
                mValues.put(FEMeasurementDataType.CADENCE, Rate.fromEventsPerMinute(decoder.uint16() / 2.0));
                break;
            case 0x04:
                mValues.put(FEMeasurementDataType.POWER, Power.fromWatts(decoder.sint16()));
                break;
            case 0x05:
                // Example: 2 kcal gives 8368 J.
                mValues.put(FEMeasurementDataType.ENERGY, Energy.fromJoules(decoder.uint16() * JOULES_PER_KCAL));
                break;
            case 0x06:
                mValues.put(FEMeasurementDataType.HORIZONTAL_DISTANCE, Distance.fromM(decoder.uint24()));
                break;
            case 0x07:
                mValues.put(FEMeasurementDataType.HEARTRATE_BPM, decoder.uint8());
                break;
            case 0x08:
                // Values of 2^31 and above come out negative after the int cast.
                mValues.put(FEMeasurementDataType.MOVEMENTS, (int) decoder.uint32());
                break;
            case 0x09:
                // Example: -25 gives -2.5 percent.
                mValues.put(FEMeasurementDataType.GRADE, Angle.fromPercent(decoder.sint16() / 10.0));
                break;
            default:
                L.e("unknown item type", code, "dropping", decoder.remaining(), "bytes");
                // An unknown item's length cannot be known, so the next type code cannot be found.
                // Reading every remaining byte ends the while loop.
                decoder.bytes(decoder.remaining());
                break;
            }
        }
    }

    /**
     * Merges a continuation part into the parts collected so far: the later part's values win,
     * the start flag comes from the earlier parts and the end flag from the later one.
     *
     * @param collected the parts so far, or null when the continuation came without its start
     * @param continuation the part just received
     */
    public GCMeasurementPacket(GCMeasurementPacket collected, GCMeasurementPacket continuation) {
        // The merged packet takes the continuation's timestamps through getTimeMs and getUpTimeMs,
        // so it is dated by its latest part.
        super(173, continuation.getTimeMs(), continuation.getUpTimeMs());
        if (collected != null) {
            // Copied first, so the continuation values put next replace them for any type found in
            // both.
            mValues.putAll(collected.mValues);
        }
        mValues.putAll(continuation.mValues);
        // Without collected parts this is false, whatever the continuation's own start flag says.
        mPacketStart = collected != null && collected.mPacketStart;
        mPacketEnd = continuation.mPacketEnd;
    }

    public boolean isPacketStart() {
        return mPacketStart;
    }

    public boolean isPacketEnd() {
        return mPacketEnd;
    }

    /**
     * @return the value of the type (TimePeriod, Speed, Rate, Power, Energy, Distance, Angle, or
     *         Integer for heart rate and movements), or null when not measured
     */
    @Override
    public Object getValue(FEMeasurementDataType dataType) {
        // Returns the object stored by the last part that reported this type.
        return mValues.get(dataType);
    }

    @Override
    public String toString() {
        return "GCMeasurementPacket [start=" + mPacketStart + " end=" + mPacketEnd + " " + mValues + "]";
    }
}
