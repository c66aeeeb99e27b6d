/*
 * Static helpers between the app's workout data and FIT SDK messages. Encoding builds one message
 * per call from samples, periods, sensors and segments, converting units on the way. It attaches
 * the app's developer fields from StdFitDevFields, so a file writer must have written those
 * fields' id and description messages first. Sessions are built by reusing the lap encoder.
 * Decoding turns record messages into StdSampleGen samples and lap or session messages into
 * overrides on a StdDataAvgMinMaxSet, with the reverse conversions. fixHeader repairs the header
 * of a file whose writing stopped early.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.HrvMesg;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.PausedRecordMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SourceType;
import com.garmin.fit.Sport;
import com.garmin.fit.SportMesg;
import com.garmin.fit.SrmBikeProfileMesg;
import com.garmin.fit.SubSport;
import com.garmin.fit.TimerTrigger;
import com.garmin.fit.WahooClmMesg;
import com.garmin.fit.WahooIdMesg;
import com.garmin.fit.WahooSegmentLeaderboardEntryMesg;
import com.garmin.fit.WorkoutMesg;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.fit.CruxFitUtils;
import com.ralrevio.crux.fit.ICruxFitPeriodMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.segments.StdSegment;
import com.ralrevio.support.segments.StdSegmentEffortType;
import com.ralrevio.support.segments.StdSegmentId;
import com.ralrevio.support.segments.StdSegmentResult;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsDeviceInfoMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsEventMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsRecordMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsSessionMesg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * FIT helpers: building the app's FIT messages from workout data (records from sample values,
 * laps and sessions from periods, events, device info...) and reading decoded messages back into
 * workout data (samples, period overrides).
 * <p>
 * Units: workout data uses Hz for heart rate and cadence, m/s, m, W, degrees for grade and
 * position, ms for durations; FIT uses bpm and rpm, % for grade, semicircles for position and s
 * for durations.
 */
public final class StdFitUtils {

    private static final String TAG = "StdFitUtils";

    /**
     * FIT positions are semicircles: 2^31 of them make 180 degrees.
     */
    private static final double SEMICIRCLES_PER_DEGREE = Math.pow(2, 31) / 180.0;

    /**
     * A FIT message that is only built when it is written.
     */
    public interface StdFitMesg {

        /**
         * @return the message, or null if it cannot be built
         */
        @Nullable
        Mesg getMesg();
    }

    private StdFitUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Conversions
    // ---------------------------------------------------------------------------------------------

    @NonNull
    public static DateTime toFitDateTime(long timeMs) {
        // The time goes through java.util.Date, which the FIT SDK DateTime turns into its own time
        // base. getTimeMs reverses this.
        return new DateTime(new Date(timeMs));
    }

    /**
     * @return epoch ms, -1 for a null time
     */
    public static long getTimeMs(@Nullable DateTime dateTime) {
        // A null FIT time maps to -1, so a plain long can carry the missing case.
        return dateTime != null ? dateTime.getDate().getTime() : -1;
    }

    public static int convertDegreesToFitSemis(double degrees) {
        // Rounded to the nearest semicircle: 45 degrees gives 2^31 / 4 = 536870912.
        return (int) Math.round(degrees * SEMICIRCLES_PER_DEGREE);
    }

    /**
     * The app's version as FIT software versions are written, e.g. 86 becomes 0.86, to which the
     * app's product type is added in the thousands: product 2, version code 86 give 2000.86. The
     * FIT software version is a float, so the code is kept below 1000.
     */
    public static float getFitCompatibleVersion(int cruxWahooProductTypeApp, int appVersionCode) {
        // The modulo keeps only the last three digits of the code. Version code 1086 therefore
        // gives the same 2000.86 as 86, and 100 gives 2001.0.
        return cruxWahooProductTypeApp * 1000f + (appVersionCode % 1000) / 100f;
    }

    private static Sport toSport(int cruxWorkoutType) {
        // A workout type whose FIT sport code the SDK does not know falls back to GENERIC instead
        // of leaving the sport null.
        final Sport sport = Sport.getByValue((short) CruxWorkoutType.getFitSportCode(cruxWorkoutType));
        return sport != null ? sport : Sport.GENERIC;
    }

    private static SubSport toSubSport(int cruxWorkoutType) {
        // The sub sport has the same fallback, so a known sport can still carry a GENERIC sub
        // sport.
        final SubSport subSport = SubSport.getByValue((short) CruxWorkoutType.getFitSubSportCode(cruxWorkoutType));
        return subSport != null ? subSport : SubSport.GENERIC;
    }

    // ---------------------------------------------------------------------------------------------
    // Encoding
    // ---------------------------------------------------------------------------------------------

    /**
     * An activity file id made by the app.
     */
    @NonNull
    public static FileIdMesg encodeFileIdMesg(@Nullable Integer product, @Nullable Long serialNumber) {
        final FileIdMesg mesg = new FileIdMesg();
        mesg.setType(File.ACTIVITY);
        mesg.setManufacturer(32);
        // Product and serial number are optional; a null leaves its field unset.
        if (product != null) {
            mesg.setProduct(product);
        }
        if (serialNumber != null) {
            mesg.setSerialNumber(serialNumber);
        }
        // The creation time is the moment of encoding, not the workout's start.
        mesg.setTimeCreated(toFitDateTime(System.currentTimeMillis()));
        return mesg;
    }

    @NonNull
    public static SportMesg encodeSportMesg(int cruxWorkoutType) {
        final SportMesg mesg = new SportMesg();
        // Both codes come from the same workout type, through the same GENERIC fallbacks that laps
        // and sessions use.
        mesg.setSport(toSport(cruxWorkoutType));
        mesg.setSubSport(toSubSport(cruxWorkoutType));
        return mesg;
    }

    @NonNull
    public static WorkoutMesg encodeWorkoutMesg(@Nullable String workoutName) {
        final WorkoutMesg mesg = new WorkoutMesg();
        if (workoutName != null) {
            // A null name leaves the workout message without a name.
            mesg.setWktName(workoutName);
        }
        return mesg;
    }

    /**
     * Identifies the workout (app token and workout number) and its workout type.
     */
    @NonNull
    public static WahooIdMesg encodeWahooIdMesg(@NonNull String appToken, int workoutNum, int cruxWorkoutType) {
        final WahooIdMesg mesg = new WahooIdMesg();
        // Ties the file to the app token and the workout number, and repeats the workout type
        // alongside them.
        mesg.setAppToken(appToken);
        mesg.setWorkoutId((long) workoutNum);
        mesg.setStdWorkoutType(cruxWorkoutType);
        return mesg;
    }

    @NonNull
    public static EventMesg encodeTimerEventMesg(long timeMs, @NonNull EventType eventType, @NonNull TimerTrigger trigger) {
        final EventMesg mesg = encodeEventMesg(timeMs, Event.TIMER, eventType);
        // A timer event is a plain event of type TIMER plus the trigger that caused it.
        mesg.setTimerTrigger(trigger);
        return mesg;
    }

    @NonNull
    public static EventMesg encodeEventMesg(long timeMs, @NonNull Event event, @NonNull EventType eventType) {
        final EventMesg mesg = new EventMesg();
        // Every event built here goes through this method, so all of them carry a timestamp.
        mesg.setTimestamp(toFitDateTime(timeMs));
        mesg.setEvent(event);
        mesg.setEventType(eventType);
        return mesg;
    }

    /**
     * A marker event carrying a light electric vehicle's new assist level.
     */
    @NonNull
    public static EventMesg encodeLevTravelAssistLevelEventMesg(long timeMs, int level) {
        final EventMesg mesg = encodeEventMesg(timeMs, Event.USER_MARKER, EventType.MARKER);
        // The developer field rides on a user marker event. A decoder finds it again through
        // getLevTravelAssistLevel.
        mesg.addDeveloperField(StdFitDevFieldsEventMesg.LevTravelAssistLevelData.create(level));
        return mesg;
    }

    /**
     * A front (frontRear 0) or rear (1) gear change event, whose data holds both gears as FIT
     * packs them: rear gear number (1-based), rear tooth count, front gear number (1-based),
     * front tooth count, one byte each from the lowest.
     */
    @NonNull
    public static EventMesg encodeGearChangeEventMesg(long timeMs, int frontRear,
                                                      int cogIndexFront, int cogToothCountFront,
                                                      int cogIndexRear, int cogToothCountRear) {
        // Only frontRear 0 makes a front gear change; any other value makes a rear gear change.
        final EventMesg mesg = encodeEventMesg(timeMs,
                frontRear == 0 ? Event.FRONT_GEAR_CHANGE : Event.REAR_GEAR_CHANGE, EventType.MARKER);
        // A negative index or tooth count means unknown and is written as 0xFF in its byte.
        // Indexes come in 0-based and go out 1-based.
        final long rearTeeth = cogToothCountRear >= 0 ? cogToothCountRear : 0xFF;
        final long rearNum = cogIndexRear >= 0 ? cogIndexRear + 1 : 0xFF;
        final long frontTeeth = cogToothCountFront >= 0 ? cogToothCountFront : 0xFF;
        final long frontNum = cogIndexFront >= 0 ? cogIndexFront + 1 : 0xFF;
        // The value is built in long, so shifting the top byte by 24 keeps it positive. Example:
        // front gear index 1 with 36 teeth and rear index 4 with 17 teeth give the bytes 5, 17, 2,
        // 36, which is 0x24021105. A count above 255 keeps only its low byte.
        mesg.setGearChangeData((rearNum & 0xFF)
                | ((rearTeeth & 0xFF) << 8)
                | ((frontNum & 0xFF) << 16)
                | ((frontTeeth & 0xFF) << 24));
        return mesg;
    }

    /**
     * One record of the workout's values at a time; a PausedRecordMesg while paused.
     */
    @NonNull
    public static RecordMesg encodeRecordMesg(long timeMs, @NonNull CruxDataTypeProviderInstant values, boolean active) {
        // A paused sample becomes the paused subclass of the record, so the same setters serve
        // both.
        final RecordMesg mesg = active ? new RecordMesg() : new PausedRecordMesg();
        mesg.setTimestamp(toFitDateTime(timeMs));

        final Double lat = values.getValue(CruxDataType.LAT);
        final Double lon = values.getValue(CruxDataType.LON);
        // Position is written only as a pair; a lone latitude or longitude is dropped.
        if ((lat != null) && (lon != null)) {
            mesg.setPositionLat(convertDegreesToFitSemis(lat));
            mesg.setPositionLong(convertDegreesToFitSemis(lon));
        }

        final Double elevation = values.getValue(CruxDataType.ELEVATION);
        if (elevation != null) mesg.setAltitude(elevation.floatValue());

        final Double heartrateHz = values.getValue(CruxDataType.HEARTRATE);
        // Hz to bpm: 2.5 Hz is written as 150. Cadence below is converted to rpm in the same way.
        if (heartrateHz != null) mesg.setHeartRate((short) Math.round(heartrateHz * 60));

        final Double cadenceHz = values.getValue(CruxDataType.CADENCE);
        if (cadenceHz != null) mesg.setCadence((short) Math.round(cadenceHz * 60));

        final Double distance = values.getValue(CruxDataType.DISTANCE);
        if (distance != null) mesg.setDistance(distance.floatValue());

        final Double speed = values.getValue(CruxDataType.SPEED);
        if (speed != null) mesg.setSpeed(speed.floatValue());

        final Double power = values.getValue(CruxDataType.POWER_BIKE);
        // Power and calories are rounded to whole units. Temperature is rounded to a signed byte.
        if (power != null) mesg.setPower((int) Math.round(power));

        final Double temperature = values.getValue(CruxDataType.TEMPERATURE);
        if (temperature != null) mesg.setTemperature((byte) Math.round(temperature));

        final Double grade = values.getValue(CruxDataType.GRADE);
        // Grade is held in degrees and written as percent.
        if (grade != null) mesg.setGrade((float) Angle.convertDegreesToPercent(grade));

        final Double calories = values.getValue(CruxDataType.CALORIES);
        if (calories != null) mesg.setCalories((int) Math.round(calories));

        final Double horAcc = values.getValue(CruxDataType.HOR_ACC_GPS);
        // Clamped to 255 to fit the field's one-byte range.
        if (horAcc != null) mesg.setGpsAccuracy((short) Math.min(255, Math.round(horAcc)));

        final Double vertSpeed = values.getValue(CruxDataType.VERT_SPEED);
        if (vertSpeed != null) mesg.setVerticalSpeed(vertSpeed.floatValue());

        final Double thc = values.getValue(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION);
        if (thc != null) mesg.setTotalHemoglobinConc(thc.floatValue());

        final Double smo2 = values.getValue(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT);
        if (smo2 != null) mesg.setSaturatedHemoglobinPercent(smo2.floatValue());

        final Double smoothness = values.getValue(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED);
        if (smoothness != null) mesg.setCombinedPedalSmoothness(smoothness.floatValue());

        final Double smoothnessLeft = values.getValue(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT);
        if (smoothnessLeft != null) mesg.setLeftPedalSmoothness(smoothnessLeft.floatValue());

        final Double smoothnessRight = values.getValue(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT);
        if (smoothnessRight != null) mesg.setRightPedalSmoothness(smoothnessRight.floatValue());

        final Double teLeft = values.getValue(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT);
        if (teLeft != null) mesg.setLeftTorqueEffectiveness(teLeft.floatValue());

        final Double teRight = values.getValue(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT);
        if (teRight != null) mesg.setRightTorqueEffectiveness(teRight.floatValue());

        final Double runSmoothness = values.getValue(CruxDataType.MA_SMOOTHNESS);
        // Smoothness, glucose and ascent have no standard record field, so they go out as
        // developer fields. Each needs its id and description message earlier in the file.
        if (runSmoothness != null) mesg.addDeveloperField(StdFitDevFieldsRecordMesg.SmoothnessData.create(runSmoothness.floatValue()));

        final Double glucose = values.getValue(CruxDataType.GLUCOSE);
        if (glucose != null) mesg.addDeveloperField(StdFitDevFieldsRecordMesg.GlucoseData.create(glucose.floatValue()));

        final Double ascent = values.getValue(CruxDataType.ASCENT);
        if (ascent != null) mesg.addDeveloperField(StdFitDevFieldsRecordMesg.AscentData.create(ascent.floatValue()));

        return mesg;
    }

    /**
     * A course record: the crumb's position, elevation and distance along the route.
     */
    @NonNull
    public static RecordMesg encodeRecordMesg(long timeMs, @NonNull StdCrumb crumb) {
        // A course record is always an active record and carries no values besides the crumb's.
        final RecordMesg mesg = new RecordMesg();
        mesg.setTimestamp(new DateTime(timeMs));
        mesg.setPositionLat(convertDegreesToFitSemis(crumb.getLatDeg()));
        mesg.setPositionLong(convertDegreesToFitSemis(crumb.getLonDeg()));
        // Position and distance are always set; elevation is set only when the crumb has one.
        final Double elevationM = crumb.getElevationM();
        if (elevationM != null) {
            mesg.setAltitude(elevationM.floatValue());
        }
        mesg.setDistance((float) crumb.getDistanceM(0));
        return mesg;
    }

    /**
     * Heart rate variability: the RR intervals (ms) as FIT times (s).
     */
    @NonNull
    public static HrvMesg encodeHrvMesgFromRrIntervals(@NonNull int[] rrIntervalsMs) {
        final HrvMesg mesg = new HrvMesg();
        for (int i = 0; i < rrIntervalsMs.length; i++) {
            // Each interval goes into its own element of the time array: 800 ms becomes 0.8 s.
            mesg.setTime(i, rrIntervalsMs[i] / 1000f);
        }
        return mesg;
    }

    @NonNull
    public static WahooClmMesg encodeWahooClmMesg(long timeMs, int fitDeviceIndex, @NonNull byte[] clmMessage) {
        final WahooClmMesg mesg = new WahooClmMesg();
        mesg.setTimestamp(toFitDateTime(timeMs));
        // A negative device index leaves the message's device index unset.
        if (fitDeviceIndex >= 0) {
            mesg.setDeviceIndex((short) fitDeviceIndex);
        }
        // The length is written first, then each byte into its own element of the data array.
        mesg.setDataLen(clmMessage.length);
        for (int i = 0; i < clmMessage.length; i++) {
            mesg.setData(i, clmMessage[i]);
        }
        return mesg;
    }

    /**
     * The device info of a sensor of the workout, at its FIT device index.
     */
    @NonNull
    public static DeviceInfoMesg encodeDeviceInfoMesg(long timeMs, short deviceIndex, @NonNull StdFitSensor sensor) {
        final DeviceInfoMesg mesg = new DeviceInfoMesg();
        mesg.setTimestamp(toFitDateTime(timeMs));
        // The device index links this device info to the sensor's other messages in the file.
        mesg.setDeviceIndex(deviceIndex);
        mesg.setProductName(sensor.getProductTypeName());

        final HardwareConnectorTypes.NetworkType networkType = sensor.getPreferredNetworkType();
        // A BTLE sensor is marked Bluetooth Low Energy even if it also has an ANT id. ANT+ fields
        // are written only for a non-BTLE sensor with an ANT id above 0; any other sensor leaves
        // the source type unset.
        if (networkType == HardwareConnectorTypes.NetworkType.BTLE) {
            mesg.setSourceType(SourceType.BLUETOOTH_LOW_ENERGY);
        } else if (sensor.getAntId() > 0) {
            mesg.setSourceType(SourceType.ANTPLUS);
            mesg.setAntDeviceNumber(sensor.getAntId());
            mesg.setAntplusDeviceType((short) sensor.getAntSensorType());
        }

        final String manufacturerName = sensor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME);
        if (manufacturerName != null) {
            // The text name is mapped to a FIT manufacturer code by CruxFitManufacturer.
            mesg.setManufacturer(CruxFitManufacturer.fromKey(manufacturerName));
        }

        final String serialNumber = sensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
        if (serialNumber != null) {
            final long fitSerialNumber = CruxFitUtils.getFitCompatibleSerialNumber(serialNumber);
            // The numeric serial is set only when the text yields a number above 0. The full text
            // is kept in the developer field either way.
            if (fitSerialNumber > 0) {
                mesg.setSerialNumber(fitSerialNumber);
            }
            mesg.addDeveloperField(StdFitDevFieldsDeviceInfoMesg.SerialNumber.create(serialNumber));
        }

        final String firmwareVersion = sensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
        if (firmwareVersion != null) {
            mesg.setDescriptor(firmwareVersion);
        }

        final StdSensorBatteryInfo batteryInfo = sensor.getStdSensorBatteryInfo();
        // A negative percent means unknown and writes neither field. A known percent goes into
        // both the one-byte standard field and the float developer field.
        if ((batteryInfo != null) && (batteryInfo.getBatteryPercent() >= 0)) {
            mesg.setBatteryLevel((short) batteryInfo.getBatteryPercent());
            mesg.addDeveloperField(StdFitDevFieldsDeviceInfoMesg.BatteryData.create(batteryInfo.getBatteryPercent()));
        }

        final Float crankLengthMm = sensor.getCrankLengthMm();
        if (crankLengthMm != null) {
            // Crank length has no standard device info field, so it appears only as a developer
            // field.
            mesg.addDeveloperField(StdFitDevFieldsDeviceInfoMesg.CrankLength.create(crankLengthMm));
        }

        return mesg;
    }

    /**
     * The SRM power meter profile of a sensor: its zero (CTF) offset, when it has one.
     */
    @NonNull
    public static SrmBikeProfileMesg encodeSrmBikeProfileMesg(int sensorId, short deviceIndex, long timeMs) {
        final SrmBikeProfileMesg mesg = new SrmBikeProfileMesg();
        mesg.setTimestamp(toFitDateTime(timeMs));
        mesg.setDeviceIndex(deviceIndex);
        // The sensor is looked up by id in the global StdSensorManager. An unknown id, or a null
        // offset, leaves the stored zero offset unset.
        final StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
        if (sensor != null) {
            final Double ctfOffsetHz = sensor.getSensorCtfOffsetHz();
            if (ctfOffsetHz != null) {
                // The offset in Hz is rounded to a whole number: 503.6 becomes 504.
                mesg.setStoredZeroOffset((int) Math.round(ctfOffsetHz));
            }
        }
        return mesg;
    }

    /**
     * A lap: its start, durations and summary values.
     */
    @NonNull
    public static LapMesg encodeLapMesg(@NonNull StdPeriod lap) {
        final LapMesg mesg = new LapMesg();
        final long endTimeMs = lap.getStartTimeMs() + lap.getTotalDurationMs();
        // The FIT timestamp is the lap's end, and its start goes in the start time. A lap starting
        // at 1000000 ms that lasted 600000 ms is stamped 1600000 ms.
        mesg.setTimestamp(toFitDateTime(endTimeMs));
        mesg.setStartTime(toFitDateTime(lap.getStartTimeMs()));
        mesg.setEvent(Event.LAP);
        mesg.setEventType(EventType.STOP);
        // A negative lap index leaves the message index unset.
        if (lap.getLapIndex() >= 0) {
            mesg.setMessageIndex(lap.getLapIndex());
        }
        // Elapsed time counts pauses and timer time does not. Both go from ms to s, so 600000
        // becomes 600.
        mesg.setTotalElapsedTime(lap.getTotalDurationMs() / 1000f);
        mesg.setTotalTimerTime(lap.getActiveDurationMs() / 1000f);
        // A live lap has no workout type of its own: it carries the one its workout gives its
        // session, read as the workout reads its own (47 when none was recorded).
        final int cruxWorkoutType = (int) Math.round(lap.getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, 47.0));
        // Sport and sub sport use the same mapping and GENERIC fallbacks as encodeSportMesg.
        mesg.setSport(toSport(cruxWorkoutType));
        mesg.setSubSport(toSubSport(cruxWorkoutType));

        // Totals use ACCUM, averages AVG and extremes MAX or MIN. A value the lap lacks leaves its
        // field unset.
        final Double distance = lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);
        if (distance != null) mesg.setTotalDistance(distance.floatValue());
        final Double calories = lap.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM);
        if (calories != null) mesg.setTotalCalories((int) Math.round(calories));
        final Double ascent = lap.getValue(CruxDataType.ASCENT, CruxAvgType.ACCUM);
        if (ascent != null) mesg.setTotalAscent((int) Math.round(ascent));
        final Double descent = lap.getValue(CruxDataType.DESCENT, CruxAvgType.ACCUM);
        if (descent != null) mesg.setTotalDescent((int) Math.round(descent));
        final Double work = lap.getValue(CruxDataType.WORK, CruxAvgType.ACCUM);
        // Work is rounded to a long, the type the total work field takes.
        if (work != null) mesg.setTotalWork(Math.round(work));
        final Double avgSpeed = lap.getValue(CruxDataType.SPEED, CruxAvgType.AVG);
        if (avgSpeed != null) mesg.setAvgSpeed(avgSpeed.floatValue());
        final Double maxSpeed = lap.getValue(CruxDataType.SPEED, CruxAvgType.MAX);
        if (maxSpeed != null) mesg.setMaxSpeed(maxSpeed.floatValue());
        final Double avgHr = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG);
        // Heart rate and cadence go from Hz to bpm and rpm, as in the records.
        if (avgHr != null) mesg.setAvgHeartRate((short) Math.round(avgHr * 60));
        final Double maxHr = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
        if (maxHr != null) mesg.setMaxHeartRate((short) Math.round(maxHr * 60));
        final Double avgCadence = lap.getValue(CruxDataType.CADENCE, CruxAvgType.AVG);
        if (avgCadence != null) mesg.setAvgCadence((short) Math.round(avgCadence * 60));
        final Double maxCadence = lap.getValue(CruxDataType.CADENCE, CruxAvgType.MAX);
        if (maxCadence != null) mesg.setMaxCadence((short) Math.round(maxCadence * 60));
        final Double avgPower = lap.getValue(CruxDataType.POWER_BIKE, CruxAvgType.AVG);
        if (avgPower != null) mesg.setAvgPower((int) Math.round(avgPower));
        final Double maxPower = lap.getValue(CruxDataType.POWER_BIKE, CruxAvgType.MAX);
        if (maxPower != null) mesg.setMaxPower((int) Math.round(maxPower));
        final Double np = lap.getValue(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
        // Normalized power is taken as its LAST value rather than averaged over the lap.
        if (np != null) mesg.setNormalizedPower((int) Math.round(np));
        final Double avgElevation = lap.getValue(CruxDataType.ELEVATION, CruxAvgType.AVG);
        if (avgElevation != null) mesg.setAvgAltitude(avgElevation.floatValue());
        final Double maxElevation = lap.getValue(CruxDataType.ELEVATION, CruxAvgType.MAX);
        if (maxElevation != null) mesg.setMaxAltitude(maxElevation.floatValue());
        final Double minElevation = lap.getValue(CruxDataType.ELEVATION, CruxAvgType.MIN);
        if (minElevation != null) mesg.setMinAltitude(minElevation.floatValue());
        final Double avgTemperature = lap.getValue(CruxDataType.TEMPERATURE, CruxAvgType.AVG);
        if (avgTemperature != null) mesg.setAvgTemperature((byte) Math.round(avgTemperature));
        final Double maxTemperature = lap.getValue(CruxDataType.TEMPERATURE, CruxAvgType.MAX);
        if (maxTemperature != null) mesg.setMaxTemperature((byte) Math.round(maxTemperature));
        // Zones are walked from 0 until getHrZone runs out. A zone the lap has no time for is
        // written as 0 s, so every known zone is present. Example: 90000 ms in a zone becomes 90
        // s.
        for (int zone = 0; ; zone++) {
            final CruxDataType hrZone = CruxDataType.getHrZone(zone);
            if (hrZone == null) break;
            final Double ms = lap.getValue(hrZone, CruxAvgType.ACCUM);
            mesg.setTimeInHrZone(zone, ms != null ? (float) (ms / 1000.0) : 0f);
        }
        // Power zones are walked the same way, with the same 0 s for zones without time.
        for (int zone = 0; ; zone++) {
            final CruxDataType pwrZone = CruxDataType.getPwrZone(zone);
            if (pwrZone == null) break;
            final Double ms = lap.getValue(pwrZone, CruxAvgType.ACCUM);
            mesg.setTimeInPowerZone(zone, ms != null ? (float) (ms / 1000.0) : 0f);
        }
        return mesg;
    }

    /**
     * A session: the lap fields plus the session's own (FTP, NP, IF, TSS, laps, workout type).
     */
    @NonNull
    public static SessionMesg encodeSessionMesg(@NonNull StdPeriod session) {
        // The session is built from a lap encoding of the same period, and the lap's fields are
        // copied over. A lap and a session over the same period therefore read alike, and fields
        // the lap left unset are passed on as they read back from it.
        final LapMesg lap = encodeLapMesg(session);
        final SessionMesg mesg = new SessionMesg();
        mesg.setTimestamp(lap.getTimestamp());
        mesg.setStartTime(lap.getStartTime());
        // The SESSION event, the session index and the session-only values below are what set the
        // message apart from the lap.
        mesg.setEvent(Event.SESSION);
        mesg.setEventType(EventType.STOP);
        if (session.getSessionIndex() >= 0) {
            mesg.setMessageIndex(session.getSessionIndex());
        }
        mesg.setSport(lap.getSport());
        mesg.setSubSport(lap.getSubSport());
        mesg.setTotalElapsedTime(lap.getTotalElapsedTime());
        mesg.setTotalTimerTime(lap.getTotalTimerTime());
        mesg.setTotalDistance(lap.getTotalDistance());
        mesg.setTotalCalories(lap.getTotalCalories());
        mesg.setTotalAscent(lap.getTotalAscent());
        mesg.setTotalDescent(lap.getTotalDescent());
        mesg.setTotalWork(lap.getTotalWork());
        mesg.setAvgSpeed(lap.getAvgSpeed());
        mesg.setMaxSpeed(lap.getMaxSpeed());
        mesg.setAvgHeartRate(lap.getAvgHeartRate());
        mesg.setMaxHeartRate(lap.getMaxHeartRate());
        mesg.setAvgCadence(lap.getAvgCadence());
        mesg.setMaxCadence(lap.getMaxCadence());
        mesg.setAvgPower(lap.getAvgPower());
        mesg.setMaxPower(lap.getMaxPower());
        mesg.setNormalizedPower(lap.getNormalizedPower());
        mesg.setAvgAltitude(lap.getAvgAltitude());
        mesg.setMaxAltitude(lap.getMaxAltitude());
        mesg.setMinAltitude(lap.getMinAltitude());
        mesg.setAvgTemperature(lap.getAvgTemperature());
        mesg.setMaxTemperature(lap.getMaxTemperature());
        // Zones are copied up to the count the lap message holds.
        for (int zone = 0; zone < lap.getNumTimeInHrZone(); zone++) {
            mesg.setTimeInHrZone(zone, lap.getTimeInHrZone(zone));
        }
        for (int zone = 0; zone < lap.getNumTimeInPowerZone(); zone++) {
            mesg.setTimeInPowerZone(zone, lap.getTimeInPowerZone(zone));
        }

        final int ftp = session.getFtp();
        // An FTP of 0 or less means none and leaves the threshold power unset.
        if (ftp > 0) mesg.setThresholdPower(ftp);
        final Double intensityFactor = session.getValue(CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST);
        if (intensityFactor != null) mesg.setIntensityFactor(intensityFactor.floatValue());
        final Double tss = session.getValue(CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST);
        if (tss != null) mesg.setTrainingStressScore(tss.floatValue());
        final Double lapIndex = session.getValue(CruxDataType.LAP_INDEX, CruxAvgType.MAX);
        // Lap indexes are 0-based, so a maximum index of 3 means 4 laps.
        if (lapIndex != null) mesg.setNumLaps((int) Math.round(lapIndex) + 1);

        // Always added, so every session written here carries its workout type.
        mesg.addDeveloperField(StdFitDevFieldsSessionMesg.WorkoutTypeData.create(session.getCruxWorkoutType()));

        final Map<CruxDataType, Long> levTiz = new EnumMap<>(CruxDataType.class);
        // Levels are walked until getLevTravelAssistLevelZone runs out. Only levels with time are
        // collected; create fills the others with -1.
        for (int level = 0; ; level++) {
            final CruxDataType levZone = CruxDataType.getLevTravelAssistLevelZone(level);
            if (levZone == null) break;
            final Double ms = session.getValue(levZone, CruxAvgType.ACCUM);
            // The time in ms is rounded to a whole long.
            if (ms != null) levTiz.put(levZone, Math.round(ms));
        }
        // A session with no assist-level time gets no such developer field at all.
        if (!levTiz.isEmpty()) {
            mesg.addDeveloperField(StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.create(levTiz));
        }
        return mesg;
    }

    /**
     * The activity: the workout's end, timer time and session count.
     */
    @NonNull
    public static ActivityMesg encodeActivityMesg(@NonNull StdPeriod workout) {
        final ActivityMesg mesg = new ActivityMesg();
        // The activity is stamped at the workout's end, like laps and sessions.
        final long endTimeMs = workout.getStartTimeMs() + workout.getTotalDurationMs();
        mesg.setTimestamp(toFitDateTime(endTimeMs));
        mesg.setTotalTimerTime(workout.getActiveDurationMs() / 1000f);
        final Double sessionIndex = workout.getValue(CruxDataType.SESSION_INDEX, CruxAvgType.MAX);
        // Session indexes are 0-based: a maximum of 1 means 2 sessions, and no index at all counts
        // as 1 session.
        mesg.setNumSessions(sessionIndex != null ? (int) Math.round(sessionIndex) + 1 : 1);
        mesg.setType(Activity.MANUAL);
        mesg.setEvent(Event.ACTIVITY);
        mesg.setEventType(EventType.STOP);
        return mesg;
    }

    /**
     * A segment completed during the ride.
     */
    @NonNull
    public static SegmentLapMesg encodeSegmentLapMesg(@NonNull StdSegment stdSegment, @NonNull StdSegmentResult result) {
        final SegmentLapMesg mesg = new SegmentLapMesg();
        // Start and end come from the result, and the uuid is the segment's FIT id.
        mesg.setTimestamp(toFitDateTime(result.getEndTime().asMs()));
        mesg.setStartTime(toFitDateTime(result.getStartTime().asMs()));
        mesg.setName(result.getSegmentName());
        mesg.setUuid(result.getSegmentId().getFitId());
        // The effort time fills both elapsed and timer time, so the segment lap shows no paused
        // time.
        final float effortSec = (float) result.getEffortTime().asSeconds();
        mesg.setTotalElapsedTime(effortSec);
        mesg.setTotalTimerTime(effortSec);
        // The distance is the segment's own length, not the distance ridden.
        mesg.setTotalDistance((float) stdSegment.getDistanceM());
        return mesg;
    }

    /**
     * One leaderboard time of a segment (KOM, PR...), kept with the ride for comparison.
     */
    @NonNull
    public static WahooSegmentLeaderboardEntryMesg encodeSegmentLeaderboardEntryMesg(@NonNull StdSegmentId stdSegmentId,
                                                                                   @NonNull StdSegmentEffortType effortType,
                                                                                   @NonNull TimePeriod effortTime) {
        final WahooSegmentLeaderboardEntryMesg mesg = new WahooSegmentLeaderboardEntryMesg();
        mesg.setSegmentUuid(stdSegmentId.getFitId());
        // The leaderboard type comes from the effort type, whose enum constant name also serves as
        // the entry's name.
        mesg.setType(effortType.getSegmentLeaderboardType());
        mesg.setName(effortType.name());
        mesg.setSegmentTime((float) effortTime.asSeconds());
        return mesg;
    }

    /**
     * Builds the Pioneer pedal monitor message from its data.
     */
    @Nullable
    public static Mesg encodePedalMonitorMesg(@NonNull com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor.Data data) {
        final com.garmin.fit.WahooPedalMonitorMesg mesg = new com.garmin.fit.WahooPedalMonitorMesg();
        mesg.setTimestamp(toFitDateTime(data.getTimeMs()));
        return mesg;
    }

    // ---------------------------------------------------------------------------------------------
    // Decoding
    // ---------------------------------------------------------------------------------------------

    /**
     * The workout sample of a decoded record.
     */
    @NonNull
    public static StdSampleGen createStdSample(@NonNull ICruxFitRecordMesg mesg, long timeMs,
                                               int sessionIndex, int lapIndex, boolean active) {
        // The sample starts with its time, indexes and active flag. Each field the record has is
        // converted back to the app's units; fields it lacks stay out of the sample.
        final StdSampleGen sample = new StdSampleGen(timeMs, sessionIndex, lapIndex, active);

        final Integer lat = mesg.getPositionLat();
        final Integer lon = mesg.getPositionLong();
        if ((lat != null) && (lon != null)) {
            // Semicircles are turned back into degrees, the reverse of convertDegreesToFitSemis.
            sample.put(CruxDataType.LAT, Angle.semi_to_deg(lat));
            sample.put(CruxDataType.LON, Angle.semi_to_deg(lon));
        }

        final Float altitude = mesg.getAltitude();
        if (altitude != null) sample.put(CruxDataType.ELEVATION, altitude);

        final Short heartRate = mesg.getHeartRate();
        // bpm to Hz: 150 becomes 2.5. Cadence below is turned from rpm into Hz the same way.
        if (heartRate != null) sample.put(CruxDataType.HEARTRATE, heartRate / 60.0);

        final Short cadence = mesg.getCadence();
        if (cadence != null) sample.put(CruxDataType.CADENCE, cadence / 60.0);

        final Float distance = mesg.getDistance();
        if (distance != null) sample.put(CruxDataType.DISTANCE, distance);

        final Float speed = mesg.getSpeed();
        if (speed != null) sample.put(CruxDataType.SPEED, speed);

        final Integer power = mesg.getPower();
        if (power != null) sample.put(CruxDataType.POWER_BIKE, power);

        final Byte temperature = mesg.getTemperature();
        if (temperature != null) sample.put(CruxDataType.TEMPERATURE, temperature);

        final Float grade = mesg.getGrade();
        // Percent grade is turned back into degrees.
        if (grade != null) sample.put(CruxDataType.GRADE, Angle.fromPercent(grade).asDegrees());

        final Integer calories = mesg.getCalories();
        if (calories != null) sample.put(CruxDataType.CALORIES, calories);

        final Short gpsAccuracy = mesg.getGpsAccuracy();
        if (gpsAccuracy != null) sample.put(CruxDataType.HOR_ACC_GPS, gpsAccuracy);

        final Float thc = mesg.getTotalHemoglobinConc();
        if (thc != null) sample.put(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, thc);

        final Float smo2 = mesg.getSaturatedHemoglobinPercent();
        if (smo2 != null) sample.put(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, smo2);

        final Float smoothness = mesg.getCombinedPedalSmoothness();
        if (smoothness != null) sample.put(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, smoothness);

        final Float smoothnessLeft = mesg.getLeftPedalSmoothness();
        if (smoothnessLeft != null) sample.put(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT, smoothnessLeft);

        final Float smoothnessRight = mesg.getRightPedalSmoothness();
        if (smoothnessRight != null) sample.put(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT, smoothnessRight);

        final Float teLeft = mesg.getLeftTorqueEffectiveness();
        if (teLeft != null) sample.put(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, teLeft);

        final Float teRight = mesg.getRightTorqueEffectiveness();
        if (teRight != null) sample.put(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT, teRight);

        final Float verticalOscillationMm = mesg.getVerticalOscillation();
        // Vertical oscillation is read in mm and stored in cm, so 85 mm becomes 8.5.
        if (verticalOscillationMm != null) sample.put(CruxDataType.MA_VERT_OCS_CM, verticalOscillationMm / 10.0);

        final Float stanceTimeMs = mesg.getStanceTime();
        if (stanceTimeMs != null) sample.put(CruxDataType.MA_GCT_MS, stanceTimeMs);

        // The developer fields are found only when the record is also a FIT SDK message. Otherwise
        // both read as null and stay out of the sample.
        final Float glucose = StdFitDevFieldsRecordMesg.GlucoseData.getGlucose(mesg);
        if (glucose != null) sample.put(CruxDataType.GLUCOSE, glucose);

        final Float runSmoothness = StdFitDevFieldsRecordMesg.SmoothnessData.getSmoothness(mesg);
        if (runSmoothness != null) sample.put(CruxDataType.MA_SMOOTHNESS, runSmoothness);

        return sample;
    }

    /**
     * Writes the summary values of a decoded lap or session over the ones computed from its
     * records, so that the period reads as the device recorded it.
     */
    public static void putOverridesFromPeriodMesg(@NonNull StdDataAvgMinMaxSet set, @NonNull ICruxFitPeriodMesg mesg) {
        // Durations come in seconds and are stored in ms, rounded.
        final Float elapsedSec = mesg.getTotalElapsedTime();
        if (elapsedSec != null) set.putOverride(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, Math.round(elapsedSec * 1000.0));
        final Float timerSec = mesg.getTotalTimerTime();
        if (timerSec != null) set.putOverride(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Math.round(timerSec * 1000.0));
        if ((elapsedSec != null) && (timerSec != null)) {
            // Paused time is derived as elapsed minus timer, never below 0: 3600.5 s and 3400 s
            // give 200500 ms.
            set.putOverride(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, Math.max(0, Math.round((elapsedSec - timerSec) * 1000.0)));
        }

        final Float distance = mesg.getTotalDistance();
        // Each summary value the message has replaces the one computed from records. A value it
        // lacks leaves the computed one in place.
        if (distance != null) set.putOverride(CruxDataType.DISTANCE, CruxAvgType.ACCUM, distance);
        final Integer calories = mesg.getTotalCalories();
        if (calories != null) set.putOverride(CruxDataType.CALORIES, CruxAvgType.ACCUM, calories);
        final Integer ascent = mesg.getTotalAscent();
        if (ascent != null) set.putOverride(CruxDataType.ASCENT, CruxAvgType.ACCUM, ascent);
        final Integer descent = mesg.getTotalDescent();
        if (descent != null) set.putOverride(CruxDataType.DESCENT, CruxAvgType.ACCUM, descent);
        final Long work = mesg.getTotalWork();
        if (work != null) set.putOverride(CruxDataType.WORK, CruxAvgType.ACCUM, work);

        final Float avgSpeed = mesg.getAvgSpeed();
        if (avgSpeed != null) set.putOverride(CruxDataType.SPEED, CruxAvgType.AVG, avgSpeed);
        final Float maxSpeed = mesg.getMaxSpeed();
        if (maxSpeed != null) set.putOverride(CruxDataType.SPEED, CruxAvgType.MAX, maxSpeed);

        final Short avgHr = mesg.getAvgHeartRate();
        // Average, maximum and minimum heart rate go from bpm to Hz; cadence below goes from rpm
        // to Hz.
        if (avgHr != null) set.putOverride(CruxDataType.HEARTRATE, CruxAvgType.AVG, avgHr / 60.0);
        final Short maxHr = mesg.getMaxHeartRate();
        if (maxHr != null) set.putOverride(CruxDataType.HEARTRATE, CruxAvgType.MAX, maxHr / 60.0);
        final Short minHr = mesg.getMinHeartRate();
        if (minHr != null) set.putOverride(CruxDataType.HEARTRATE, CruxAvgType.MIN, minHr / 60.0);

        final Short avgCadence = mesg.getAvgCadence();
        if (avgCadence != null) set.putOverride(CruxDataType.CADENCE, CruxAvgType.AVG, avgCadence / 60.0);
        final Short maxCadence = mesg.getMaxCadence();
        if (maxCadence != null) set.putOverride(CruxDataType.CADENCE, CruxAvgType.MAX, maxCadence / 60.0);

        final Integer avgPower = mesg.getAvgPower();
        if (avgPower != null) set.putOverride(CruxDataType.POWER_BIKE, CruxAvgType.AVG, avgPower);
        final Integer maxPower = mesg.getMaxPower();
        if (maxPower != null) set.putOverride(CruxDataType.POWER_BIKE, CruxAvgType.MAX, maxPower);
        final Integer np = mesg.getNormalizedPower();
        if (np != null) set.putOverride(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, np);

        final Float avgAltitude = mesg.getAvgAltitude();
        if (avgAltitude != null) set.putOverride(CruxDataType.ELEVATION, CruxAvgType.AVG, avgAltitude);
        final Float maxAltitude = mesg.getMaxAltitude();
        if (maxAltitude != null) set.putOverride(CruxDataType.ELEVATION, CruxAvgType.MAX, maxAltitude);
        final Float minAltitude = mesg.getMinAltitude();
        if (minAltitude != null) set.putOverride(CruxDataType.ELEVATION, CruxAvgType.MIN, minAltitude);

        final Float avgGrade = mesg.getAvgGrade();
        // Average grade is read in percent and stored in degrees.
        if (avgGrade != null) set.putOverride(CruxDataType.GRADE, CruxAvgType.AVG, Angle.fromPercent(avgGrade).asDegrees());

        final Byte avgTemperature = mesg.getAvgTemperature();
        if (avgTemperature != null) set.putOverride(CruxDataType.TEMPERATURE, CruxAvgType.AVG, avgTemperature);
        final Byte maxTemperature = mesg.getMaxTemperature();
        if (maxTemperature != null) set.putOverride(CruxDataType.TEMPERATURE, CruxAvgType.MAX, maxTemperature);

        // Zones are read up to the message's own count. A zone past the types the app knows, or
        // one with no time, is skipped.
        for (int zone = 0; zone < mesg.getNumTimeInHrZone(); zone++) {
            final CruxDataType hrZone = CruxDataType.getHrZone(zone);
            final Float sec = mesg.getTimeInHrZone(zone);
            if ((hrZone != null) && (sec != null)) set.putOverride(hrZone, CruxAvgType.ACCUM, Math.round(sec * 1000.0));
        }
        for (int zone = 0; zone < mesg.getNumTimeInPowerZone(); zone++) {
            final CruxDataType pwrZone = CruxDataType.getPwrZone(zone);
            final Float sec = mesg.getTimeInPowerZone(zone);
            if ((pwrZone != null) && (sec != null)) set.putOverride(pwrZone, CruxAvgType.ACCUM, Math.round(sec * 1000.0));
        }
    }

    /**
     * The period values of a session, plus those only a session has.
     */
    public static void putOverridesFromSessionMesg(@NonNull StdDataAvgMinMaxSet set, @NonNull ICruxFitSessionMesg mesg) {
        // The period values come first, then the two values only a session has.
        putOverridesFromPeriodMesg(set, mesg);

        final Float intensityFactor = mesg.getIntensityFactor();
        if (intensityFactor != null) set.putOverride(CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST, intensityFactor);
        final Float tss = mesg.getTrainingStressScore();
        if (tss != null) set.putOverride(CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST, tss);
    }

    /**
     * The workout values from all its sessions: sums of the totals, extremes of the extremes,
     * time-weighted averages of the averages.
     */
    public static void putOverridesFromSessionMesgs(@NonNull StdDataAvgMinMaxSet set, @NonNull Array<ICruxFitSessionMesg> mesgs) {
        // The sums start at 0, so the has-flags decide whether a total is written. A workout with
        // no distance in any session keeps its computed distance instead of getting an override of
        // 0.
        double elapsedSec = 0, timerSec = 0, distance = 0, calories = 0, ascent = 0, descent = 0, work = 0;
        boolean hasElapsed = false, hasTimer = false, hasDistance = false, hasCalories = false;
        boolean hasAscent = false, hasDescent = false, hasWork = false;
        // Null until a session supplies the value, so max and min take the first value as is.
        Double maxSpeed = null, maxHr = null, maxPower = null, maxAltitude = null, minAltitude = null;
        double speedSum = 0, speedWeight = 0, hrSum = 0, hrWeight = 0, powerSum = 0, powerWeight = 0;

        for (ICruxFitSessionMesg mesg : mesgs) {
            // Null sessions are skipped.
            if (mesg == null) continue;
            final Float mesgTimer = mesg.getTotalTimerTime();
            // A session's timer time weights its averages; one without timer time weighs 0 and
            // adds nothing. Example: 1000 s at 8 m/s and 3000 s at 6 m/s average (8000 + 18000) /
            // 4000 = 6.5 m/s.
            final double weight = mesgTimer != null ? mesgTimer : 0;

            if (mesg.getTotalElapsedTime() != null) { elapsedSec += mesg.getTotalElapsedTime(); hasElapsed = true; }
            if (mesgTimer != null) { timerSec += mesgTimer; hasTimer = true; }
            if (mesg.getTotalDistance() != null) { distance += mesg.getTotalDistance(); hasDistance = true; }
            if (mesg.getTotalCalories() != null) { calories += mesg.getTotalCalories(); hasCalories = true; }
            if (mesg.getTotalAscent() != null) { ascent += mesg.getTotalAscent(); hasAscent = true; }
            if (mesg.getTotalDescent() != null) { descent += mesg.getTotalDescent(); hasDescent = true; }
            if (mesg.getTotalWork() != null) { work += mesg.getTotalWork(); hasWork = true; }

            if (mesg.getMaxSpeed() != null) maxSpeed = max(maxSpeed, mesg.getMaxSpeed());
            // Heart rates are turned into Hz before they are compared or averaged.
            if (mesg.getMaxHeartRate() != null) maxHr = max(maxHr, mesg.getMaxHeartRate() / 60.0);
            if (mesg.getMaxPower() != null) maxPower = max(maxPower, mesg.getMaxPower());
            if (mesg.getMaxAltitude() != null) maxAltitude = max(maxAltitude, mesg.getMaxAltitude());
            if (mesg.getMinAltitude() != null) minAltitude = min(minAltitude, mesg.getMinAltitude());

            if (mesg.getAvgSpeed() != null) { speedSum += mesg.getAvgSpeed() * weight; speedWeight += weight; }
            if (mesg.getAvgHeartRate() != null) { hrSum += mesg.getAvgHeartRate() / 60.0 * weight; hrWeight += weight; }
            if (mesg.getAvgPower() != null) { powerSum += mesg.getAvgPower() * weight; powerWeight += weight; }
        }

        // A total is written only when some session had it, with the same unit conversions as
        // putOverridesFromPeriodMesg.
        if (hasElapsed) set.putOverride(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, Math.round(elapsedSec * 1000.0));
        if (hasTimer) set.putOverride(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Math.round(timerSec * 1000.0));
        if (hasElapsed && hasTimer) set.putOverride(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, Math.max(0, Math.round((elapsedSec - timerSec) * 1000.0)));
        if (hasDistance) set.putOverride(CruxDataType.DISTANCE, CruxAvgType.ACCUM, distance);
        if (hasCalories) set.putOverride(CruxDataType.CALORIES, CruxAvgType.ACCUM, calories);
        if (hasAscent) set.putOverride(CruxDataType.ASCENT, CruxAvgType.ACCUM, ascent);
        if (hasDescent) set.putOverride(CruxDataType.DESCENT, CruxAvgType.ACCUM, descent);
        if (hasWork) set.putOverride(CruxDataType.WORK, CruxAvgType.ACCUM, work);
        if (maxSpeed != null) set.putOverride(CruxDataType.SPEED, CruxAvgType.MAX, maxSpeed);
        if (maxHr != null) set.putOverride(CruxDataType.HEARTRATE, CruxAvgType.MAX, maxHr);
        if (maxPower != null) set.putOverride(CruxDataType.POWER_BIKE, CruxAvgType.MAX, maxPower);
        if (maxAltitude != null) set.putOverride(CruxDataType.ELEVATION, CruxAvgType.MAX, maxAltitude);
        if (minAltitude != null) set.putOverride(CruxDataType.ELEVATION, CruxAvgType.MIN, minAltitude);
        // A weight of 0 would divide by zero. An average is skipped when no session that had the
        // value also had timer time.
        if (speedWeight > 0) set.putOverride(CruxDataType.SPEED, CruxAvgType.AVG, speedSum / speedWeight);
        if (hrWeight > 0) set.putOverride(CruxDataType.HEARTRATE, CruxAvgType.AVG, hrSum / hrWeight);
        if (powerWeight > 0) set.putOverride(CruxDataType.POWER_BIKE, CruxAvgType.AVG, powerSum / powerWeight);
    }

    /**
     * A null current means no value yet, so the first value is taken as it is.
     */
    private static double max(@Nullable Double current, double value) {
        return current == null ? value : Math.max(current, value);
    }

    private static double min(@Nullable Double current, double value) {
        return current == null ? value : Math.min(current, value);
    }

    // ---------------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------------

    /**
     * Makes the data size in the header of a FIT file match the file, for a file whose writing was
     * cut short (e.g. the app was killed while recording). The data size is the file length less
     * the header and, when present, the 2-byte CRC; the header's own CRC (14-byte headers) is set
     * to 0, meaning "not checked".
     *
     * @return true if the header is now right
     */
    public static boolean fixHeader(@NonNull java.io.File file) {
        // The file is opened read-write, and try-with-resources closes it on every path, including
        // the early returns.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            final long length = raf.length();
            // Fewer than 12 bytes cannot hold even the short header.
            if (length < 12) {
                Log.e(TAG, "fixHeader file too short", file, length);
                return false;
            }
            // The first byte is the header size. Only the 12-byte and 14-byte headers are handled.
            final int headerSize = raf.readUnsignedByte();
            if ((headerSize != 12) && (headerSize != 14)) {
                Log.e(TAG, "fixHeader invalid header size", file, headerSize);
                return false;
            }
            // The 4-byte signature sits at offset 8 for both header sizes.
            raf.seek(8);
            final byte[] signature = new byte[4];
            raf.readFully(signature);
            if ((signature[0] != '.') || (signature[1] != 'F') || (signature[2] != 'I') || (signature[3] != 'T')) {
                Log.e(TAG, "fixHeader not a FIT file", file);
                return false;
            }

            // The data size at offset 4 is little-endian. readInt reads big-endian, so the bytes
            // are reversed and the result is taken as unsigned.
            raf.seek(4);
            final long storedDataSize = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
            // Everything after the header, including the 2-byte CRC if the file has one.
            final long available = length - headerSize;
            // A complete file ends with the data CRC; a truncated one does not.
            final long dataSize = (storedDataSize == available - 2) ? storedDataSize : available;
            // Example: a 1014-byte file with a 14-byte header has 1000 bytes after the header. A
            // stored 998 means data plus CRC and is kept. A stored 500 is replaced by 1000,
            // counting every remaining byte as data.
            if (dataSize == storedDataSize) {
                return true;
            }

            Log.w(TAG, "fixHeader data size", storedDataSize, ">>", dataSize, file);
            raf.seek(4);
            // Written back little-endian. The int cast keeps the low 32 bits, which is all an
            // unsigned size needs.
            raf.writeInt(Integer.reverseBytes((int) dataSize));
            // Only the 14-byte header has its own CRC, and the new size no longer matches it.
            if (headerSize == 14) {
                raf.seek(12);
                // writeShort writes two zero bytes, so byte order does not matter here.
                raf.writeShort(0);
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure, including one while writing, reports false.
            Log.e(TAG, "fixHeader IOException", file, e);
            return false;
        }
    }
}
