/*
 * Builds the set value requests and decodes their answer. Each encode method starts with request,
 * which writes the op code and the value type. It then scales the caller's value to the wire unit,
 * rounds and clamps it with u8, u16 or s16, and appends it in the width that value type needs. The
 * answer only names the value type it is for, which the constructor maps back to
 * FEControlValueType. GCCCPR_Packet.decode creates it for op code SET_VALUE.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl.FEControlValueType;

/**
 * Sets one target or simulation value. Request: op code SET_VALUE, the value type as uint8, then
 * the value, little endian, in the Fitness Machine Service control point units:
 * <pre>
 * 0x01 speed                       uint16  0.01 km/h
 * 0x02 incline                     sint16  0.1 %
 * 0x03 resistance level            uint8
 * 0x04 target power                sint16  W
 * 0x05 target heart rate           uint8   bpm
 * 0x06 indoor bike sim settings    sint16 wind speed 0.001 m/s, sint16 grade 0.01 %,
 *                                  uint8 rolling resistance 0.0001, uint8 wind resistance 0.01 kg/m
 * 0x07 indoor bike sim constants   uint16 wheel circumference 0.1 mm, uint16 weight 0.01 kg
 * </pre>
 * Values beyond a field's range are clamped to it. The response carries the value type as uint8.
 */
public class GCCCPR_SetValuePacket extends GCCCPR_Packet {

    private static final int TYPE_SPEED = 0x01;
    private static final int TYPE_INCLINE = 0x02;
    private static final int TYPE_RESISTANCE = 0x03;
    private static final int TYPE_TARGET_POWER = 0x04;
    private static final int TYPE_TARGET_HEART_RATE = 0x05;
    private static final int TYPE_INDOOR_BIKE_SIM_SETTINGS = 0x06;
    private static final int TYPE_INDOOR_BIKE_SIM_CONSTANTS = 0x07;

    /**
     * Null when the response had no payload, or when it named a type code outside 0x01..0x07.
     */
    private final FEControlValueType mFEValueType;

    GCCCPR_SetValuePacket(GCCCP_RspCode rspCode, Decoder decoder) {
        super(246, rspCode);
        // Checked first, so an answer that ends at the result code yields null instead of a read
        // past the data.
        mFEValueType = decoder.remaining() > 0 ? toValueType(decoder.uint8()) : null;
    }

    /** @return the type of value the response is for, or null when unknown */
    public FEControlValueType getFEValueType() {
        return mFEValueType;
    }

    private static FEControlValueType toValueType(int code) {
        switch (code) {
        case TYPE_SPEED:
            return FEControlValueType.SPEED;
        case TYPE_INCLINE:
            return FEControlValueType.INCLINE;
        case TYPE_RESISTANCE:
            return FEControlValueType.RESISTANCE;
        case TYPE_TARGET_POWER:
            return FEControlValueType.TARGET_POWER;
        case TYPE_TARGET_HEART_RATE:
            return FEControlValueType.TARGET_HEART_RATE;
        case TYPE_INDOOR_BIKE_SIM_SETTINGS:
            return FEControlValueType.INDOOR_BIKE_SIM_SETTINGS;
        case TYPE_INDOOR_BIKE_SIM_CONSTANTS:
            return FEControlValueType.INDOOR_BIKE_SIM_CONSTANTS;
        default:
            return null;
        }
    }

    /**
     * Shared prefix of every request. Callers append the value fields to the returned encoder
     * before calling toByteArray.
     */
    private static Encoder request(int valueType) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_SET_VALUE);
        encoder.uint8(valueType);
        return encoder;
    }

    /**
     * Rounds to the nearest integer, then clamps to 0..255. For example, 300.4 becomes 255, and
     * -2.6 rounds to -3 and becomes 0.
     */
    private static int u8(double value) {
        return (int) Math.max(0, Math.min(0xFF, Math.round(value)));
    }

    private static int u16(double value) {
        return (int) Math.max(0, Math.min(0xFFFF, Math.round(value)));
    }

    /**
     * Clamps to -32768..32767 after rounding, so a grade of 400 % (raw 40000) is sent as 32767.
     */
    private static int s16(double value) {
        return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }

    public static byte[] encodeSetSpeed(double speedMps) {
        Encoder encoder = request(TYPE_SPEED);
        // Converts m/s to 0.01 km/h: 5 m/s is 18 km/h and is sent as 1800.
        encoder.uint16(u16(speedMps * 3.6 * 100));
        return encoder.toByteArray();
    }

    /**
     * @param incline percent
     */
    public static byte[] encodeSetIncline(double incline) {
        Encoder encoder = request(TYPE_INCLINE);
        // Converts percent to 0.1 %: 2.5 % is sent as 25.
        encoder.sint16(s16(incline * 10));
        return encoder.toByteArray();
    }

    /**
     * The level goes out unscaled in one byte, so it is clamped to 0..255.
     */
    public static byte[] encodeSetResistance(int level) {
        Encoder encoder = request(TYPE_RESISTANCE);
        encoder.uint8(u8(level));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetTargetPower(int watts) {
        Encoder encoder = request(TYPE_TARGET_POWER);
        // Watts go out unscaled; values beyond the sint16 range are clamped.
        encoder.sint16(s16(watts));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetTargetHR(int bpm) {
        Encoder encoder = request(TYPE_TARGET_HEART_RATE);
        encoder.uint8(u8(bpm));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetIndoorBikeSimulationSettings(double windSpeedMps, double gradePercent, double crr,
            double cwr) {
        Encoder encoder = request(TYPE_INDOOR_BIKE_SIM_SETTINGS);
        // Wind speed and grade are sint16, so they may be negative. For example, a grade of -3.25
        // % is sent as -325.
        encoder.sint16(s16(windSpeedMps * 1000));
        encoder.sint16(s16(gradePercent * 100));
        // Both coefficients are single bytes. A rolling resistance of 0.004 is sent as 40, and
        // anything above 0.0255 is clamped to 255. A wind coefficient of 0.51 kg/m is sent as 51.
        encoder.uint8(u8(crr * 10000));
        encoder.uint8(u8(cwr * 100));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetIndoorBikeSimulationConstants(double bicycleWheelCircumferenceMetres,
            double bicycleAndOtherWeightKg) {
        Encoder encoder = request(TYPE_INDOOR_BIKE_SIM_CONSTANTS);
        // Converts metres to 0.1 mm: 2.105 m is sent as 21050, and u16 caps the value at 65535,
        // about 6.55 m. A weight of 85 kg is sent as 8500, capped near 655 kg.
        encoder.uint16(u16(bicycleWheelCircumferenceMetres * 10000));
        encoder.uint16(u16(bicycleAndOtherWeightKg * 100));
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return "GCCCPR_SetValuePacket [" + getRspCode() + " " + mFEValueType + "]";
    }
}
