/*
 * Each developer field is a Def built in its holder class's static initialiser. The Def makes the
 * developer data id message and the field description message, which the holder exposes as ID and
 * DESC for a writer to put in the file before any data. It also makes or finds the field on data
 * messages. Writers call a holder's create to attach a value, and readers call its get method,
 * which matches on developer data index and field number through find and readNumber.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.DeveloperField;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgNum;
import com.ralrevio.crux.track.CruxDataType;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * The FIT developer data fields the app writes in its FIT files, on top of the standard fields.
 * Each field has its own developer data id (ID, with its developer data index) and its field
 * description (DESC); a FIT file declares both before any message that carries the field. The
 * fields are grouped by the message they belong to. create makes the value of a field for a
 * message; the get methods read a field back from a decoded message (a FIT SDK message; other
 * messages carry no developer fields and read as null).
 */
public final class StdFitDevFields {

    private StdFitDevFields() {
    }

    /**
     * One developer field: its data id and its description.
     */
    private static final class Def {

        /**
         * Set as the index in both ID and DESC. find uses it together with fieldNum to pick this
         * field out of a message.
         */
        final short developerDataIndex;

        final short fieldNum;

        final DeveloperDataIdMesg id;

        /**
         * Describes the field: its base type, name, units, native message number and, for arrays,
         * its element count.
         */
        final FieldDescriptionMesg desc;

        /**
         * The ints are narrowed to short. FIT stores the developer data index and the field
         * definition number as unsigned bytes, so both stay between 0 and 255.
         */
        Def(int developerDataIndex, int fieldNum, int baseType, int arraySize, String name, String units, int nativeMesgNum) {
            this.developerDataIndex = (short) developerDataIndex;
            this.fieldNum = (short) fieldNum;

            id = new DeveloperDataIdMesg();
            id.setDeveloperDataIndex(this.developerDataIndex);
            // The application version is fixed at 1 for every field.
            id.setApplicationVersion(1L);
            // A name based UUID keeps the application id of each field the same in every file.
            final UUID appId = UUID.nameUUIDFromBytes(("StdFitDevFields." + name).getBytes(StandardCharsets.UTF_8));
            // nameUUIDFromBytes makes an MD5-based (type 3) UUID, so the 16 bytes depend only on
            // the field name.
            final byte[] appIdBytes = toBytes(appId);
            // Each byte is written into its own element of the 16-element application id array,
            // most significant byte first.
            for (int i = 0; i < appIdBytes.length; i++) {
                id.setApplicationId(i, appIdBytes[i]);
            }

            desc = new FieldDescriptionMesg();
            desc.setDeveloperDataIndex(this.developerDataIndex);
            desc.setFieldDefinitionNumber(this.fieldNum);
            desc.setFitBaseTypeId((short) baseType);
            desc.setFieldName(0, name);
            desc.setUnits(0, units);
            desc.setNativeMesgNum(nativeMesgNum);
            // A single value leaves the array count unset. The session's per-level time field
            // passes 8 and so gets an array of 8.
            if (arraySize > 1) {
                desc.setArray((short) arraySize);
            }
        }

        DeveloperField create(Object value) {
            // Each call makes a fresh field tied to the shared desc and id, so every message
            // carries its own value.
            final DeveloperField field = new DeveloperField(desc, id);
            field.setValue(value);
            return field;
        }

        /**
         * @return this field of the message, or null when the message has none.
         */
        @Nullable
        DeveloperField find(@Nullable Object mesg) {
            // Anything that is not a FIT SDK Mesg, null included, has no developer fields to
            // search, and reads as null.
            if (!(mesg instanceof Mesg)) {
                return null;
            }
            for (DeveloperField field : ((Mesg) mesg).getDeveloperFields()) {
                // The first field matching both numbers wins. A field with the right number under
                // another index is skipped, which keeps the two fields under index 3 apart.
                if ((field.getDeveloperDataIndex() == developerDataIndex) && (field.getNum() == fieldNum)) {
                    return field;
                }
            }
            return null;
        }

        @Nullable
        Number readNumber(@Nullable Object mesg, int index) {
            final DeveloperField field = find(mesg);
            // An index past the values the field holds reads as missing. So does a value that is
            // not a Number, such as a string.
            if ((field == null) || (index >= field.getNumValues())) {
                return null;
            }
            final Object value = field.getValue(index);
            return (value instanceof Number) ? (Number) value : null;
        }

        private static byte[] toBytes(UUID uuid) {
            final byte[] bytes = new byte[16];
            long msb = uuid.getMostSignificantBits();
            long lsb = uuid.getLeastSignificantBits();
            // The bytes come out big-endian: byte 0 is the top byte of the most significant half
            // and byte 15 is the bottom byte of the least significant half. Each pass takes the
            // low byte of both halves and shifts them right by 8.
            for (int i = 7; i >= 0; i--) {
                bytes[i] = (byte) (msb & 0xFF);
                msb >>= 8;
                bytes[8 + i] = (byte) (lsb & 0xFF);
                lsb >>= 8;
            }
            return bytes;
        }
    }

    // Developer data indexes: one per field, unique in the file.

    public static final class StdFitDevFieldsDeviceInfoMesg {

        private StdFitDevFieldsDeviceInfoMesg() {
        }

        /**
         * Zero offset of a power meter's last manual calibration.
         */
        public static final class CalibrationData {
            /**
             * Only ID and DESC are exposed for the calibration field, with a signed 32-bit base
             * type. No create method is given here.
             */
            private static final Def DEF = new Def(0, 0, Fit.BASE_TYPE_SINT32, 1, "calibration", "", MesgNum.DEVICE_INFO);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;
        }

        /**
         * The device's battery level.
         */
        public static final class BatteryData {
            /**
             * Float percent on the device info message. encodeDeviceInfoMesg also sets the
             * standard one-byte battery level beside it, from the same value.
             */
            private static final Def DEF = new Def(1, 0, Fit.BASE_TYPE_FLOAT32, 1, "battery", "%", MesgNum.DEVICE_INFO);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(float batteryPercent) {
                return DEF.create(batteryPercent);
            }
        }

        public static final class CrankLength {
            /**
             * Developer data index 4 with a float in millimetres. It has no standard device info
             * counterpart.
             */
            private static final Def DEF = new Def(4, 0, Fit.BASE_TYPE_FLOAT32, 1, "crank_length", "mm", MesgNum.DEVICE_INFO);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(float crankLengthMm) {
                return DEF.create(crankLengthMm);
            }
        }

        /**
         * The device's full serial number text (the standard field holds a number only).
         */
        public static final class SerialNumber {
            /**
             * The string base type keeps the text whole. encodeDeviceInfoMesg adds this field
             * whenever the sensor reports a serial, even when the numeric serial field is left
             * unset.
             */
            private static final Def DEF = new Def(11, 0, Fit.BASE_TYPE_STRING, 1, "serial_number", "", MesgNum.DEVICE_INFO);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(String serialNumber) {
                return DEF.create(serialNumber);
            }
        }
    }

    public static final class StdFitDevFieldsRecordMesg {

        private StdFitDevFieldsRecordMesg() {
        }

        /**
         * Running smoothness.
         */
        public static final class SmoothnessData {
            /**
             * getSmoothness, like the other getters, reads element 0 and returns null when the
             * record has no such field.
             */
            private static final Def DEF = new Def(2, 0, Fit.BASE_TYPE_FLOAT32, 1, "smoothness", "", MesgNum.RECORD);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(float smoothness) {
                return DEF.create(smoothness);
            }

            @Nullable
            public static Float getSmoothness(@Nullable Object recordMesg) {
                final Number value = DEF.readNumber(recordMesg, 0);
                return value != null ? value.floatValue() : null;
            }
        }

        public static final class GlucoseData {
            /**
             * Float mg/dL, written from the GLUCOSE data type by encodeRecordMesg and read back
             * into it by createStdSample.
             */
            private static final Def DEF = new Def(5, 0, Fit.BASE_TYPE_FLOAT32, 1, "glucose", "mg/dL", MesgNum.RECORD);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(float glucose) {
                return DEF.create(glucose);
            }

            @Nullable
            public static Float getGlucose(@Nullable Object recordMesg) {
                final Number value = DEF.readNumber(recordMesg, 0);
                return value != null ? value.floatValue() : null;
            }
        }

        /**
         * Total ascent so far.
         */
        public static final class AscentData {
            /**
             * Float metres of ascent so far, attached per record when the sample has an ASCENT
             * value.
             */
            private static final Def DEF = new Def(8, 0, Fit.BASE_TYPE_FLOAT32, 1, "ascent", "m", MesgNum.RECORD);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(float ascentM) {
                return DEF.create(ascentM);
            }
        }
    }

    public static final class StdFitDevFieldsAntRxMesg {

        private StdFitDevFieldsAntRxMesg() {
        }

        /**
         * Time of a raw ANT message, in ms.
         */
        public static final class TimeData {
            /**
             * TimeData and AntDeviceNumData share developer data index 3 and are told apart by
             * field number, 0 and 1. Each Def still builds its own id message, with an application
             * id derived from its own name.
             */
            private static final Def DEF = new Def(3, 0, Fit.BASE_TYPE_UINT32, 1, "time", "ms", MesgNum.ANT_RX);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;
        }

        public static final class AntDeviceNumData {
            private static final Def DEF = new Def(3, 1, Fit.BASE_TYPE_UINT16, 1, "ant_device_num", "", MesgNum.ANT_RX);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;
        }
    }

    public static final class StdFitDevFieldsEventMesg {

        private StdFitDevFieldsEventMesg() {
        }

        /**
         * The assist level of a light electric vehicle, in a marker event when it changes.
         */
        public static final class LevTravelAssistLevelData {
            private static final Def DEF = new Def(6, 0, Fit.BASE_TYPE_UINT8, 1, "lev_travel_assist_level", "", MesgNum.EVENT);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(int level) {
                // The base type is one unsigned byte, so the level is narrowed to short before it
                // is stored.
                return DEF.create((short) level);
            }

            @Nullable
            public static Integer getLevTravelAssistLevel(@Nullable Object eventMesg) {
                final Number value = DEF.readNumber(eventMesg, 0);
                return value != null ? value.intValue() : null;
            }
        }
    }

    public static final class StdFitDevFieldsSessionMesg {

        private StdFitDevFieldsSessionMesg() {
        }

        /**
         * Time spent at each of the 8 assist levels (TIZ_TAL_1 to TIZ_TAL_8), in ms; -1 for a level
         * the vehicle does not have.
         */
        public static final class LevTravelAssistLevelTizData {
            private static final int LEVELS = 8;
            /**
             * One SINT32 array of 8 elements, one per level. The base type is signed so that an
             * element can carry -1.
             */
            private static final Def DEF = new Def(7, 0, Fit.BASE_TYPE_SINT32, LEVELS, "lev_travel_assist_level_tiz", "ms", MesgNum.SESSION);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(@NonNull Map<CruxDataType, Long> tizMs) {
                final DeveloperField field = new DeveloperField(DEF.desc, DEF.id);
                for (int level = 0; level < LEVELS; level++) {
                    // Level n maps to the nth assist-level zone type. A level with no entry in the
                    // map is written as -1. Example: a map holding only the level 0 zone at 60000
                    // ms gives 60000 followed by seven -1.
                    final Long ms = tizMs.get(CruxDataType.getLevTravelAssistLevelZone(level));
                    // The long is cast to int, so each time must fit in signed 32-bit
                    // milliseconds.
                    field.setValue(level, (Object) Integer.valueOf(ms != null ? (int) (long) ms : -1));
                }
                return field;
            }

            /**
             * @return the time at each level the session has, or null when it has none.
             */
            @Nullable
            public static Map<CruxDataType, Long> getLevTravelAssistLevelsTiz(@Nullable Object sessionMesg) {
                // The field is looked up once up front, so a session without it gives null rather
                // than an empty map.
                if (DEF.find(sessionMesg) == null) {
                    return null;
                }
                final Map<CruxDataType, Long> tiz = new EnumMap<>(CruxDataType.class);
                for (int level = 0; level < LEVELS; level++) {
                    final Number ms = DEF.readNumber(sessionMesg, level);
                    final CruxDataType type = CruxDataType.getLevTravelAssistLevelZone(level);
                    // Elements written as -1 come back as -1 entries, not as missing levels. Only
                    // absent elements, or levels with no zone type, are skipped.
                    if ((ms != null) && (type != null)) {
                        tiz.put(type, ms.longValue());
                    }
                }
                return tiz;
            }
        }

        public static final class AutoLapDurationSecData {
            /**
             * Session auto-lap duration as unsigned 32-bit seconds. Only ID and DESC are exposed.
             */
            private static final Def DEF = new Def(9, 0, Fit.BASE_TYPE_UINT32, 1, "auto_lap_duration", "s", MesgNum.SESSION);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;
        }

        public static final class AutoLapDistanceMData {
            /**
             * Session auto-lap distance as unsigned 32-bit metres. Only ID and DESC are exposed.
             */
            private static final Def DEF = new Def(10, 0, Fit.BASE_TYPE_UINT32, 1, "auto_lap_distance", "m", MesgNum.SESSION);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;
        }

        /**
         * The session's workout type (CruxWorkoutType), finer than the FIT sport.
         */
        public static final class WorkoutTypeData {
            /**
             * The app's own workout type code, narrowed to one byte. encodeSessionMesg always adds
             * it, and getWorkoutType reads it back as an int.
             */
            private static final Def DEF = new Def(13, 0, Fit.BASE_TYPE_UINT8, 1, "workout_type", "", MesgNum.SESSION);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;

            public static DeveloperField create(int cruxWorkoutType) {
                return DEF.create((short) cruxWorkoutType);
            }

            @Nullable
            public static Integer getWorkoutType(@Nullable Object sessionMesg) {
                final Number value = DEF.readNumber(sessionMesg, 0);
                return value != null ? value.intValue() : null;
            }
        }
    }

    public static final class StdFitDevFieldsLapMesg {

        private StdFitDevFieldsLapMesg() {
        }

        /**
         * The lap distance measured before the distance was snapped to the route.
         */
        public static final class LapDistanceBeforeSnapData {
            /**
             * Float metres measured before snapping, native to the lap message. Only ID and DESC
             * are exposed.
             */
            private static final Def DEF = new Def(12, 0, Fit.BASE_TYPE_FLOAT32, 1, "lap_distance_before_snap", "m", MesgNum.LAP);
            public static final DeveloperDataIdMesg ID = DEF.id;
            public static final FieldDescriptionMesg DESC = DEF.desc;
        }
    }
}
