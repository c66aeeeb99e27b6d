/*
 * Carries one sensor setting, identified by its type and a sensor id, with a value whose Java type
 * depends on the setting. One pair of methods moves such values into and out of CruxPrefs, keyed
 * by the type's code; the other pair converts version 1 packets to and from bytes. On the wire,
 * the encoder writes byte 2, the type code as uint8, the sensor id as uint16 and then the value if
 * there is one. decodeReqRspV1 starts at the type code.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.utility.CruxPrefs;

public class BSensorCfgPacket extends BCfgPacket {

    private static final Logger L = new Logger("BSensorCfgPacket");

    private final BoltCfg.BSensorCfg type;

    private final int sensorId;

    /**
     * Null when the packet carried no value bytes; otherwise a String, Integer, Long, Boolean,
     * Float or byte[], depending on the type.
     */
    private final Object value;

    private BSensorCfgPacket(BoltCfg.BSensorCfg type, int sensorId, Object value) {
        super(165);
        this.type = type;
        this.sensorId = sensorId;
        this.value = value;
    }

    public BoltCfg.BSensorCfg getCfgType() {
        return type;
    }

    public int getSensorId() {
        return sensorId;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "BSensorCfgPacket [" + type + " " + value + "]";
    }

    // ///////////////////////////////////////////////////////////////
    // Packet type specific codecs
    // ///////////////////////////////////////////////////////////////

    public static Object decodeFromCruxPrefs(CruxPrefs prefs, BoltCfg.BSensorCfg type) {
        int code = type.getCode();
        switch (type) {
            case FRONT_GEAR_CFG:
            case REAR_GEAR_CFG:
                return prefs.getBytes(code);
            case CRANK_LENGTH_M:
                return prefs.getFloat(code);
            case DISPLAY_NAME:
                return prefs.getStr(code);
            case SENSOR_LOCATION:
                return prefs.getUint8(code);
            case WHEEL_CIRC_MM:
            case CHARGE_COUNT:
            case CTF_OFFSET_HZ:
                return prefs.getUint16(code);
            case ODOMETER_M:
                return prefs.getUint32(code);
            case WHEEL_CIRC_AUTO_CAL:
                return prefs.getBool(code);
            default:
                Log.assert_(type);
                return null;
        }
    }

    /**
     * The value must already have the Java type that its case casts to, such as an Integer for
     * WHEEL_CIRC_MM or a Long for ODOMETER_M; any other type throws a ClassCastException, which is
     * not caught here.
     */
    public static void encodeToCruxPrefs(CruxPrefs prefs, BoltCfg.BSensorCfg type, Object value) {
        int code = type.getCode();
        switch (type) {
            case DISPLAY_NAME:
                prefs.putStr(code, (String) value);
                break;
            case SENSOR_LOCATION:
                prefs.putInt8(code, (Integer) value);
                break;
            case WHEEL_CIRC_MM:
            case CHARGE_COUNT:
            case CTF_OFFSET_HZ:
                prefs.putInt16(code, (Integer) value);
                break;
            case ODOMETER_M:
                prefs.putInt32(code, (Long) value);
                break;
            case WHEEL_CIRC_AUTO_CAL:
                prefs.putBool(code, (Boolean) value);
                break;
            case FRONT_GEAR_CFG:
            case REAR_GEAR_CFG:
                prefs.putBytes(code, (byte[]) value);
                break;
            case CRANK_LENGTH_M:
                prefs.putFloat(code, (Float) value);
                break;
            default:
                Log.assert_(type);
                break;
        }
    }

    public static BSensorCfgPacket decodeReqRspV1(Decoder decoder) {
        try {
            int sensorCfgCode = decoder.uint8();

            BoltCfg.BSensorCfg type = BoltCfg.BSensorCfg.fromCode(sensorCfgCode);
            // An unknown type code ends decoding before the sensor id is read.
            if (type == null) {
                L.e("decodeReqRspV1 failed to decode sensorCfgCode", sensorCfgCode);
                return null;
            }

            int sensorId = decoder.uint16();

            // If no bytes follow the sensor id, there is no value and the packet keeps a null
            // value.
            if (decoder.remaining() <= 0) {
                return new BSensorCfgPacket(type, sensorId, null);
            }

            Object value;
            switch (type) {
                case FRONT_GEAR_CFG:
                case REAR_GEAR_CFG:
                    // Gear configurations have no length field and take every remaining byte, so
                    // they must be the last thing in the packet.
                    value = decoder.bytes(decoder.remaining());
                    break;
                case CRANK_LENGTH_M:
                    value = decoder.float4();
                    break;
                case DISPLAY_NAME:
                    value = decoder.stringWithLen();
                    break;
                case SENSOR_LOCATION:
                    value = decoder.uint8();
                    break;
                case WHEEL_CIRC_MM:
                case CHARGE_COUNT:
                case CTF_OFFSET_HZ:
                    value = decoder.uint16();
                    break;
                case ODOMETER_M:
                    value = decoder.uint32();
                    break;
                case WHEEL_CIRC_AUTO_CAL:
                    value = decoder.bool();
                    break;
                // Types with no case here keep a null value even when bytes remain, and those
                // bytes are left unread.
                default:
                    value = null;
                    break;
            }

            return new BSensorCfgPacket(type, sensorId, value);

        } catch (Exception e) {
            L.e("decodeReqRspV1 Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encodeReqRspV1(BoltCfg.BSensorCfg type, int sensorId, Object value) {
        Encoder encoder = new Encoder();
        encoder.uint8(2);
        encoder.uint8(type.getCode());
        encoder.uint16(sensorId);

        // A null value sends only the header byte, the type code and the sensor id, which
        // decodeReqRspV1 reads back as a null value.
        if (value == null) {
            return encoder.toByteArray();
        }

        switch (type) {
            case DISPLAY_NAME:
                String val = (String) value;
                // Names longer than 13 characters are cut, so a 20-character name keeps only its
                // first 13 characters.
                if (val.length() > 13) {
                    val = val.substring(0, 13);
                }
                encoder.stringWithLen(val);
                break;
            case WHEEL_CIRC_MM:
            case CTF_OFFSET_HZ:
            case CHARGE_COUNT:
                // The cast requires an Integer; a value of any other type throws a
                // ClassCastException, which encodeReqRspV1 does not catch.
                encoder.uint16((Integer) value);
                break;
            case ODOMETER_M:
                encoder.uint32((Long) value);
                break;
            case WHEEL_CIRC_AUTO_CAL:
                encoder.bool((Boolean) value);
                break;
            case SENSOR_LOCATION:
                encoder.uint8((Integer) value);
                break;
            case FRONT_GEAR_CFG:
            case REAR_GEAR_CFG:
                // Written with no length, to match the decoder, which takes all remaining bytes
                // for these types.
                encoder.bytes((byte[]) value);
                break;
            case CRANK_LENGTH_M:
                encoder.float4((Float) value);
                break;
            // Other types send no value bytes, so the receiver decodes a null value.
            default:
                break;
        }

        return encoder.toByteArray();
    }

}
