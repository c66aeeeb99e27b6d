/*
 * Buffers workout data in a time-ordered queue with one FitSample per whole second, then writes it
 * to a FIT activity file and, optionally, a CSV copy once each second is old enough. Callers feed
 * in values, FIT messages and workout events through add, addValue, startWorkout, pauseWorkout,
 * resumeWorkout, newLap, newSession and stopWorkout. Each of these finds or creates the sample for
 * its second through propagateQueue. flush later encodes, in queue order, every sample more than
 * DELAY_WRITE_QUEUE_LENGTH_MS older than the stop time, using FileEncoderHelper, whose timer state
 * machine decides how records are written and ignores out-of-order events. open must come before
 * flushing or startWorkout, and setAppInfo should run before the first flush, because the file id
 * and app device info read the shared static message it fills.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.TimerTrigger;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.fit.CruxFitSdkDeviceInfoMesg;
import com.ralrevio.crux.fit.CruxFitSdkHrZoneMesg;
import com.ralrevio.crux.fit.CruxFitSdkMesg;
import com.ralrevio.crux.fit.CruxFitSdkPowerZoneMesg;
import com.ralrevio.crux.fit.CruxFitUtils;
import com.ralrevio.crux.fit.ICruxFitMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsAntRxMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsDeviceInfoMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsEventMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsLapMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsRecordMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsSessionMesg;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Two monitors are involved. The synchronized public methods hold this instance, and every access
 * to the queue also holds ML. Where both are taken, the instance monitor is always acquired first,
 * then ML.
 */
public class StdFitBuilder {

    private static final Logger L = new Logger("StdFitBuilder");

    private static final String TAG = "StdFitBuilder";

    /**
     * Shared by every builder. setAppInfo and setAppProductName fill it, encodeFileId reads its
     * product and serial number, and encodeAppDeviceInfoMesg restamps and rewrites it at start and
     * for each sample carrying BATTERY_LOCAL.
     */
    private static final DeviceInfoMesg sAppDeviceInfoMesg = new DeviceInfoMesg();

    /**
     * A sample is written only once the flush stop time is more than this many milliseconds after
     * its time. This leaves a 20 second window in which late values, messages and events can still
     * be added to it.
     */
    public static final int DELAY_WRITE_QUEUE_LENGTH_MS = 20000;

    private static class MustLock {
        /**
         * Time-ordered (oldest first) delay write queue
         */
        final LinkedList<FitSample> delayedWriteQueue = new LinkedList<>();
    }

    /**
     * Lock object and owner of the queue. propagateIndex, addValue, flush, flushOld and
     * getBufferedLocations all synchronize on it before touching delayedWriteQueue.
     */
    private final MustLock ML = new MustLock();

    /**
     * Maps sensor ids to FIT device indexes and holds the gear configs captured at registration.
     * GearHelper looks configs up here while samples are encoded.
     */
    private final SensorData mSensorData = new SensorData();

    /**
     * Non-null only between open and close. While it is null, flush returns at once, so samples
     * keep piling up in the queue.
     */
    private FileHelper mFiles;

    /**
     * Handles encoding to the FIT files.
     */
    private class FileEncoderHelper extends FileEncoder {

        /**
         * These helpers keep the last gear and assist level written to this file, so change events
         * are produced only when a sample's value differs from the previous one written.
         */
        final GearHelper gearHelper = new GearHelper();

        final LevTravelAssistLevelHelper levTravelAssistLevelHelper = new LevTravelAssistLevelHelper();

        /**
         * Timer state. It stays NULL until START, alternates between ACTIVE and PAUSED through
         * pause and resume, and becomes STOPPED after stop. Each encode method checks it, and on
         * the wrong state it only logs an error and writes nothing.
         */
        FileEncoderState state = FileEncoderState.NULL;

        FileEncoderHelper(File file) {
            super(file, Fit.ProtocolVersion.V2_0);
        }

        /**
         * Writes the DeveloperField IDs first, then their descriptions.
         */
        void encodeDeveloperFieldMesgDefns() {
            // Device Info Mesg
            write(StdFitDevFieldsDeviceInfoMesg.CalibrationData.ID);
            // Each developer field used in later messages needs an ID write in this first list and
            // a matching DESC write in the second. checkOpen calls this right after encodeFileId,
            // before any sample is encoded, so the FIT definitions come before any data that uses
            // them.
            write(StdFitDevFieldsDeviceInfoMesg.BatteryData.ID);
            
            // Record Mesg
            write(StdFitDevFieldsRecordMesg.SmoothnessData.ID);
            
            // AntRx Mesg
            write(StdFitDevFieldsAntRxMesg.TimeData.ID);
            write(StdFitDevFieldsAntRxMesg.AntDeviceNumData.ID);
            
            // Device Info Mesg
            write(StdFitDevFieldsDeviceInfoMesg.CrankLength.ID);
            
            // Record Mesg
            write(StdFitDevFieldsRecordMesg.GlucoseData.ID);
            
            // Event Mesg, Session Mesg
            write(StdFitDevFieldsEventMesg.LevTravelAssistLevelData.ID);
            write(StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.ID);
            
            // Record Mesg
            write(StdFitDevFieldsRecordMesg.AscentData.ID);

            // Session Mesg
            write(StdFitDevFieldsSessionMesg.AutoLapDurationSecData.ID);
            write(StdFitDevFieldsSessionMesg.AutoLapDistanceMData.ID);
            
            // Device Info Mesg
            write(StdFitDevFieldsDeviceInfoMesg.SerialNumber.ID);

            // Lap Mesg
            write(StdFitDevFieldsLapMesg.LapDistanceBeforeSnapData.ID);
            
            // Session Mesg
            write(StdFitDevFieldsSessionMesg.WorkoutTypeData.ID);
            
            /*
             * Add descriptions
             */
            // Device Info Mesg
            write(StdFitDevFieldsDeviceInfoMesg.CalibrationData.DESC);
            write(StdFitDevFieldsDeviceInfoMesg.BatteryData.DESC);
            
            // Record Mesg
            write(StdFitDevFieldsRecordMesg.SmoothnessData.DESC);
            
            // AntRx Mesg
            write(StdFitDevFieldsAntRxMesg.TimeData.DESC);
            write(StdFitDevFieldsAntRxMesg.AntDeviceNumData.DESC);
            
            // Device Info Mesg
            write(StdFitDevFieldsDeviceInfoMesg.CrankLength.DESC);
            
            // Record Mesg
            write(StdFitDevFieldsRecordMesg.GlucoseData.DESC);
            
            // Event Mesg, Session Mesg
            write(StdFitDevFieldsEventMesg.LevTravelAssistLevelData.DESC);
            write(StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.DESC);
            
            // Record Mesg
            write(StdFitDevFieldsRecordMesg.AscentData.DESC);

            // Session Mesg
            write(StdFitDevFieldsSessionMesg.AutoLapDurationSecData.DESC);
            write(StdFitDevFieldsSessionMesg.AutoLapDistanceMData.DESC);
            
            // Device Info Mesg
            write(StdFitDevFieldsDeviceInfoMesg.SerialNumber.DESC);
            
            // Lap Mesg
            write(StdFitDevFieldsLapMesg.LapDistanceBeforeSnapData.DESC);
            
            // Session Mesg
            write(StdFitDevFieldsSessionMesg.WorkoutTypeData.DESC);
        }

        /**
         * Writes the file id from the shared app product and serial number. It is accepted only
         * while the state is still NULL, which is always the case on the fresh encoder checkOpen
         * creates.
         */
        void encodeFileId() {
            if (state != FileEncoderState.NULL) {
                L.e("encodeFileId unexpected state", state);
                return;
            }

            L.v("encodeFileId");
            write(StdFitUtils.encodeFileIdMesg(
                    sAppDeviceInfoMesg.getProduct(), sAppDeviceInfoMesg.getSerialNumber()));
        }

        /**
         * Writes, in this order: a manual timer START event, the app device info, the workout id
         * message, the sport and the workout name. It then sets the state to ACTIVE, so the record
         * of the same sample and later ones are written as active.
         */
        void encodeStart(long timeMs, String appToken, int workoutId, int cruxWorkoutType,
                String workoutName) {
            if (state != FileEncoderState.NULL) {
                L.e("encodeStart unexpected state", state);
                return;
            }

            L.v("encodeStart", timeMs, CruxWorkoutType.toString(cruxWorkoutType));

            write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.START, TimerTrigger.MANUAL));

            // Passing null writes the device info without adding a battery developer field.
            encodeAppDeviceInfoMesg(timeMs, null);

            write(StdFitUtils.encodeWahooIdMesg(appToken, workoutId, cruxWorkoutType));

            write(StdFitUtils.encodeSportMesg(cruxWorkoutType));

            write(StdFitUtils.encodeWorkoutMesg(workoutName));

            state = FileEncoderState.ACTIVE;
        }

        /**
         * Writes a timer STOP marked manual or auto and moves to PAUSED. Lap, session and activity
         * summaries are left to encodeStop.
         */
        void encodePause(long timeMs, boolean manual) {
            if (state != FileEncoderState.ACTIVE) {
                L.e("encodePause unexpected state", state);
                return;
            }
            L.v("encodePause", timeMs);

            TimerTrigger trigger = manual ? TimerTrigger.MANUAL : TimerTrigger.AUTO;
            write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.STOP, trigger));

            state = FileEncoderState.PAUSED;
        }

        /**
         * Writes a timer START marked manual or auto, only from PAUSED, and returns the state to
         * ACTIVE.
         */
        void encodeResume(long timeMs, boolean manual) {
            if (state != FileEncoderState.PAUSED) {
                L.e("encodeResume unexpected state", state);
                return;
            }

            L.v("encodeResume", timeMs);

            TimerTrigger trigger = manual ? TimerTrigger.MANUAL : TimerTrigger.AUTO;
            write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.START, trigger));

            state = FileEncoderState.ACTIVE;
        }

        /**
         * Encodes one queued second in this order: events in the order they were added, then at
         * most one record, then attached messages, then gear and assist-level change events. For
         * example, a sample holding a PAUSE with the state ACTIVE writes the timer stop first;
         * because the state is then PAUSED, its record is built with false.
         */
        void encodeSample(FitSample fitSample) {
            final long timeMs = fitSample.timeMs;
            
            boolean isRecordMesgEncoded = false;
            if (fitSample.events != null) {
                for (FitEvent event : fitSample.events) {
                    switch (event.type) {
                        case START:
                            // These positions mirror the addEvent call in startWorkout: token, id,
                            // workout type, name. The casts throw ClassCastException if that
                            // call's argument order changes.
                            String appToken = (String)event.args[0];
                            Integer wahooId = (Integer)event.args[1];
                            int cruxWorkoutType = (Integer)event.args[2];
                            String workoutName = (String)event.args[3];
                            encodeStart(timeMs, appToken, wahooId, cruxWorkoutType, workoutName);
                            break;
                        case STOP :
                            // The STOP sample's record is written before encodeStop, so the final
                            // data point comes before the closing lap, session and activity
                            // messages. The flag keeps the block below from writing a second
                            // record or a battery device info for this sample.
                            if (state == FileEncoderState.ACTIVE) {
                                Mesg record = StdFitUtils.encodeRecordMesg(timeMs, fitSample, true);
                                write(record);
                            } else if (state == FileEncoderState.PAUSED) {
                                Mesg record = StdFitUtils.encodeRecordMesg(timeMs, fitSample, false);
                                write(record);
                            } else {
                                L.e("encodeSample unexpected state", state);
                            }
                            isRecordMesgEncoded = true;
                            // args[0] is the stop time given to stopWorkout, which can differ from
                            // this sample's time. encodeStop uses it for the closing timer and
                            // session events.
                            Long endTimeMs = (Long)event.args[0];
                            StdPeriod workoutPeriod = (StdPeriod)event.args[1];
                            StdPeriod sessionPeriod = (StdPeriod)event.args[2];
                            StdPeriod lapPeriod = (StdPeriod)event.args[3];
                            encodeStop(endTimeMs, workoutPeriod, sessionPeriod, lapPeriod);
                            break;
                        case SESSION: 
                            StdPeriod sessionPeriod2 = (StdPeriod)event.args[0];
                            StdPeriod lapPeriod2 = (StdPeriod)event.args[1];
                            encodeSession(sessionPeriod2, lapPeriod2);
                            break;
                        case LAP : 
                            StdPeriod lapPeriod3 = (StdPeriod)event.args[0];
                            encodeLap(lapPeriod3);
                            break;
                        case PAUSE:
                            boolean manual = (Boolean)event.args[0];
                            encodePause(timeMs, manual);
                            break;
                        case RESUME :
                            boolean manual2 = (Boolean)event.args[0];
                            encodeResume(timeMs, manual2);
                            break;
                        case SPORT_MESG:
                            Integer cruxWorkoutType2 = (Integer)event.args[0];
                            encodeSportMesg(cruxWorkoutType2);
                            break;
                        case WAHOO_ID_MESG:
                            String workoutId2 = (String)event.args[0];
                            Integer num2 = (Integer)event.args[1];
                            Integer rawWorkoutType2 = (Integer)event.args[2];
                            encodeWahooIdMesg(workoutId2, num2, rawWorkoutType2);
                            break;
                    }
                }
            }
            // Without a STOP event, each sample yields one record: passed true in ACTIVE and false
            // in PAUSED. In NULL or STOPPED state it only logs an error and writes no record.
            if (!isRecordMesgEncoded) {
                if (state == FileEncoderState.ACTIVE) {
                    Mesg record = StdFitUtils.encodeRecordMesg(timeMs, fitSample, true);
                    write(record);
                } else if (state == FileEncoderState.PAUSED) {
                    Mesg record = StdFitUtils.encodeRecordMesg(timeMs, fitSample, false);
                    write(record);
                } else {
                    L.e("encodeSample unexpected state", state);
                }
                // A local battery value in the sample rewrites the app device info with that
                // percentage as a developer field.
                FitValue batteryPct = fitSample.values.get(CruxDataType.BATTERY_LOCAL);
                if (batteryPct != null) {
                    encodeAppDeviceInfoMesg(timeMs, (float) batteryPct.value);
                }
            }
            if (fitSample.mesgs != null) {
                // Attached messages are written unchanged only when they are FIT SDK Mesg
                // instances. Any other ICruxFitMesg is logged and dropped.
                for (ICruxFitMesg icsafMesg: fitSample.mesgs) {
                    if (icsafMesg instanceof Mesg) {
                        Mesg mesg = (Mesg)icsafMesg;
                        write(mesg);
                    } else {
                        Log.e(TAG, "encodeSample unsupported type", icsafMesg);
                    }
                }
            }
            // Index 0 checks the front gear and 1 the rear. Each returns null when that gear is
            // absent, unchanged or has no usable config.
            Mesg frontGearEvent = gearHelper.checkCreateGearEvent(fitSample, 0);
            if (frontGearEvent != null) {
                L.v("encodeSample add frontGearEvent");
                write(frontGearEvent);
            }
            Mesg rearGearEvent = gearHelper.checkCreateGearEvent(fitSample, 1);
            if (rearGearEvent != null) {
                L.v("encodeSample add rearGearEvent");
                write(rearGearEvent);
            }
            Mesg levTravelAssistLevelEvent = levTravelAssistLevelHelper.checkCreateLevTravelAssistLevelEvent(fitSample);
            if (levTravelAssistLevelEvent != null) {
                L.v("encodeSample add levTravelAssistLevelEvent");
                write(levTravelAssistLevelEvent);
            }
        }

        /**
         * Closes the workout. It writes the final lap, a timer STOP_ALL at the stop time, a
         * session STOP_DISABLE_ALL event, the id message from the workout period, the session,
         * then the activity. It is allowed from ACTIVE or PAUSED and leaves the state STOPPED, so
         * later samples only log errors.
         */
        void encodeStop(final long timeMs,
                final StdPeriod workoutPeriod,
                final StdPeriod sessionPeriod,
                final StdPeriod lapPeriod) {
            if (state != FileEncoderState.ACTIVE && state != FileEncoderState.PAUSED) {
                L.e("encodeStop unexpected state", state);
                return;
            }

            L.v("encodeStop", timeMs, workoutPeriod, sessionPeriod, lapPeriod);

            // The workout id and type come from workoutPeriod, not from the values passed to
            // encodeStart.
            final StdWorkoutId workoutId = workoutPeriod.getStdWorkoutId();
            final String appToken = workoutId.getAppToken();
            final int workoutNum = workoutId.getWorkoutNum();

            write(StdFitUtils.encodeLapMesg(lapPeriod));

            write(StdFitUtils.encodeTimerEventMesg(timeMs, EventType.STOP_ALL, TimerTrigger.MANUAL));

            write(StdFitUtils.encodeEventMesg(timeMs, Event.SESSION, EventType.STOP_DISABLE_ALL));

            write(StdFitUtils.encodeWahooIdMesg(appToken, workoutNum, workoutPeriod.getCruxWorkoutType()));

            write(StdFitUtils.encodeSessionMesg(sessionPeriod));

            write(StdFitUtils.encodeActivityMesg(workoutPeriod));

            state = FileEncoderState.STOPPED;
        }

        /**
         * Writes the lap summary only while ACTIVE, so a LAP queued on a paused second is logged
         * and dropped.
         */
        void encodeLap(StdPeriod lapPeriod) {
            if (state != FileEncoderState.ACTIVE) {
                L.e("encodeLap unexpected state", state);
                return;
            }
            L.v("encodeLap", lapPeriod);

            Mesg m = StdFitUtils.encodeLapMesg(lapPeriod);
            write(m);
        }

        /**
         * Writes the closing lap first, then the session summary. It is ignored unless the state
         * is ACTIVE.
         */
        void encodeSession(StdPeriod sessionPeriod, StdPeriod lapPeriod) {
            if (state != FileEncoderState.ACTIVE) {
                L.e("encodeSession unexpected state", state);
                return;
            }

            L.v("encodeSession",
                    sessionPeriod, lapPeriod,
                    CruxWorkoutType.toString(sessionPeriod.getCruxWorkoutType()));

            write(StdFitUtils.encodeLapMesg(lapPeriod));

            write(StdFitUtils.encodeSessionMesg(sessionPeriod));
        }

        /**
         * Called on disk write.
         */
        private void encodeAppDeviceInfoMesg(long timeMs, Float batteryLocalPercent) {
            // Changes and writes the shared static message. The timestamp is overwritten on every
            // call, and the battery developer field is added only when a percentage is given.
            L.i("encodeAppDeviceInfoMesg batteryLocalPercent=" + batteryLocalPercent);
            sAppDeviceInfoMesg.setTimestamp(StdFitUtils.toFitDateTime(timeMs));
            if (batteryLocalPercent != null) {
                sAppDeviceInfoMesg.addDeveloperField(StdFitDevFieldsDeviceInfoMesg.BatteryData.create(batteryLocalPercent));
            }
            write(sAppDeviceInfoMesg);
        }

        /**
         * Writes a sport message for a SPORT_MESG event queued by writeSportMesg. Unlike
         * encodeStart, it does no state check.
         */
        private void encodeSportMesg(int cruxWorkoutType) {
            L.v("encodeSportMesg", CruxWorkoutType.toString(cruxWorkoutType));
            Mesg m = StdFitUtils.encodeSportMesg(cruxWorkoutType);
            write(m);
        }

        /**
         * Writes the id message for an event queued by the matching public write method. Like
         * encodeSportMesg, it works in any timer state.
         */
        private void encodeWahooIdMesg(String appToken, int wahooId, int cruxWorkoutType) {
            L.v("encodeWahooIdMesg", appToken, wahooId, CruxWorkoutType.toString(cruxWorkoutType));
            Mesg m = StdFitUtils.encodeWahooIdMesg(appToken, wahooId, cruxWorkoutType);
            write(m);
        }
    }

    private enum FileEncoderState {
        NULL, ACTIVE, PAUSED, STOPPED
    }

    /**
     * One reading and the sensor it came from. sensorId selects the gear config in GearHelper;
     * add(StdSample) stores every value with id 0.
     */
    private static class FitValue {
        final int sensorId;

        final double value;

        private FitValue(int sensorId, double value) {
            this.sensorId = sensorId;
            this.value = value;
        }

        @Override
        public String toString() {
            return "BFitValue [" + sensorId + " " + value + "]";
        }
    }

    /**
     * Workout events queued on a sample and replayed by encodeSample. Each type expects its args
     * in the order its producer method adds them.
     */
    private enum FitEventType {
        START, STOP, SESSION, LAP, PAUSE, SPORT_MESG, WAHOO_ID_MESG, RESUME
    }

    private static class FitEvent {

        final FitEventType type;

        /**
         * Untyped payload. Positions are fixed per type by the producer and read back by index
         * with casts in encodeSample.
         */
        final Object[] args;

        FitEvent(FitEventType type, Object... args) {
            this.type = type;
            this.args = args;
        }

        @Override
        public String toString() {
            return "BFitEvent [" + type + "]";
        }

    }

    /**
     * One whole second of the queue. It holds values keyed by data type (a later value of a type
     * replaces the earlier one), plus optional events and messages, all encoded together by
     * encode.
     */
    private static final class FitSample implements CruxDataTypeProviderInstant {

        /**
         * The time of this sample in millis since the unix epoch
         */
        final long timeMs;

        /**
         * Collection of values for this sample.
         */
        final Map<CruxDataType, FitValue> values = new EnumMap<>(CruxDataType.class);

        /**
         * Stays null until the first addEvent or addMesg, so samples without events or messages
         * allocate no list. Readers check for null.
         */
        Array<FitEvent> events = null;

        Array<ICruxFitMesg> mesgs = null;

        FitSample(long timeMs) {
            this.timeMs = timeMs;
        }

        /**
         * Create a FitSample duplicating the accumulated values from another sample.
         */
        FitSample(long timeMs, FitSample other) {
            // Carries forward only the types for which supportsAvgType(CruxAvgType.ACCUM) is true,
            // sharing the immutable FitValue objects. All other types start empty in the new
            // second. A null other gives a sample with no values.
            this.timeMs = timeMs;
            if (other == null) return;
            for (Map.Entry<CruxDataType, FitValue> entry : other.values.entrySet()) {
                final CruxDataType type = entry.getKey();
                if (type.supportsAvgType(CruxAvgType.ACCUM)) {
                    values.put(type, entry.getValue());
                }
            }
        }

        /**
         * CruxDataTypeProviderInstant API
         */
        @Override
        public Double getValue(CruxDataType type) {
            // Returns null when this second has no value of the type. The two-argument form
            // returns the given default instead.
            final FitValue value = values.get(type);
            return value != null ? value.value : null;
        }

        @Override
        public double getValue(CruxDataType type, double defaultValue) {
            final FitValue value = values.get(type);
            return value != null ? value.value : defaultValue;
        }

        /**
         * object API
         */
        @Override
        public String toString() {
            return "FitSample [" + timeMs + "]";
        }

        /** Add a FitEvent to the sample. */
        void addEvent(FitEventType type, Object... args) {
            L.d("addEvent", timeMs, type);
            if (events == null) {
                events = new Array<>();
            }
            events.add(new FitEvent(type, args));
        }

        void addMesg(ICruxFitMesg mesg) {
            L.d("addMesg", timeMs, mesg);
            if (mesgs == null) {
                mesgs = new Array<>();
            }
            mesgs.add(mesg);
        }

        /** Encode FitValues using a FileEncoder. */
        void encode(final FileEncoderHelper fitEncoder, final CsvEncoder csvEncoder) {
            // The FIT encoder always receives the sample; the CSV encoder receives it only when
            // CSV logging was enabled when the file was opened.
            fitEncoder.encodeSample(this);
            if (csvEncoder != null) {
                csvEncoder.encodeSample(this);
            }
        }

        /**
         * Replaces any earlier value of the type in this second, so the last value added wins.
         */
        private void addValue(int sensorId, CruxDataType type, double value) {
            FitValue fvalue = new FitValue(sensorId, value);
            values.put(type, fvalue);
        }

        private void log() {
            // Returns at once unless verbose logging is on, so no strings are built otherwise.
            if (!L.isv()) return;

            L.v("================= populateFit =================");
            L.v("timeMs", timeMs);

            if (events != null) {
                StringBuilder sb = new StringBuilder();
                for (FitEvent event : events) {
                    sb.append(event.type).append(" ");
                }
                L.v("events", sb.toString());
            }
            if (mesgs != null) {
                StringBuilder sb = new StringBuilder();
                for (ICruxFitMesg mesg: mesgs) {
                    sb.append(mesg.getClass().getSimpleName()).append(" ");
                }
                L.v("mesgs", sb.toString());
            }

            for (Map.Entry<CruxDataType, FitValue> entry : values.entrySet()) {
                final FitValue value = entry.getValue();
                L.v("    ", entry.getKey(), value.value, "from", value.sensorId);
            }

            L.v("===============================================");
        }

    }

    /**
     * Supports encoding to a CSV file.
     */
    private static class CsvEncoder {

        final CsvLogger csvLogger;

        CsvEncoder(CsvLogger csvLogger) {
            this.csvLogger = csvLogger;
        }

        void close() {
            csvLogger.close();
        }

        /**
         * One row per encoded sample. Only the types present in the sample get cells set before
         * newLine ends the row.
         */
        void encodeSample(final FitSample sample) {
            csvLogger.setCell("timeMs", sample.timeMs);

            for (Map.Entry<CruxDataType, FitValue> entry : sample.values.entrySet()) {
                final CruxDataType type = entry.getKey();
                final FitValue value = entry.getValue();
                csvLogger.setCell(type, value.value);
            }

            csvLogger.newLine();
        }

        /**
         * Columns are fixed at creation: timeMs, then every CruxDataType in VALUES order. On
         * IOException it returns null; csvEncoder then stays null, so the next checkOpen tries
         * again.
         */
        static CsvEncoder create(File csvFile) {
            final CsvLogger.Builder builder = new CsvLogger.Builder(csvFile, true);

            builder.addColumn("timeMs");

            for (CruxDataType type : CruxDataType.VALUES) {
                builder.addColumn(type);
            }

            try {
                return new CsvEncoder(builder.build());

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Handles encoding of Lev Travel Assist Level.
     */
    private static class LevTravelAssistLevelHelper {

        /**
         * -1 means no level has been written to this file yet, so the first level seen produces an
         * event, unless that level is itself -1.
         */
        int prevLevTravelAssistLevel = -1;

        EventMesg checkCreateLevTravelAssistLevelEvent(FitSample sample) {
            final FitValue levTravelAssistLevel = sample.values.get(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);
            if (levTravelAssistLevel == null) return null;

            // The value is truncated to int before comparing, so 2.0 followed by 2.7 counts as the
            // same level and writes no event.
            final int levTravelAssistLevelSample = (int) levTravelAssistLevel.value;
            if (levTravelAssistLevelSample == prevLevTravelAssistLevel) return null;

            prevLevTravelAssistLevel = levTravelAssistLevelSample;

            return StdFitUtils.encodeLevTravelAssistLevelEventMesg(sample.timeMs, levTravelAssistLevelSample);
        }

    }

    /**
     * Handles encoding of Gear Events.
     */
    private class GearHelper {

        /**
         * -1 means not yet known. A gear event needs both the index and the tooth count for at
         * least one side.
         */
        int cogIndexFront = -1;

        int cogToothCountFront = -1;

        int cogIndexRear = -1;

        int cogToothCountRear = -1;

        /**
         * @param frontRear 0 : CruxDataType.GEAR_INDEX_FRONT, 1 : CruxDataType.GEAR_INDEX_REAR
         */
        EventMesg checkCreateGearEvent(FitSample sample, int frontRear) {
            // Any frontRear other than 0 or 1 leaves gear null, so the method returns null.
            FitValue gear = null;
            int prevCogIndex = -1;
            switch (frontRear) {
                case 0 :
                    gear = sample.values.get(CruxDataType.GEAR_INDEX_FRONT);
                    prevCogIndex = cogIndexFront;
                    break;
                case 1 :
                    gear = sample.values.get(CruxDataType.GEAR_INDEX_REAR);
                    prevCogIndex = cogIndexRear;
                    break;
            }
            if (gear == null) return null;

            final int cogIndexSample = (int) gear.value;

            // An unchanged index gives no event. The stored index is updated only after a
            // successful config lookup, so a rejected value is tried again on later samples.
            if (cogIndexSample == prevCogIndex) return null;

            final int sensorId = gear.sensorId;
            // The config comes from the sensor that produced this value, as captured by
            // getDeviceIndex. A sensor never passed to addStdFitSensor has no config and yields no
            // event.
            final CruxBikeGearCfg bikeCfg = mSensorData.getCruxBikeGearCfg(sensorId, frontRear);
            if (bikeCfg == null) {
                L.e("checkCreateGearEvent StdBikeGearCfg not found for sensorId", sensorId);
                return null;
            }
            // Bounds check before getCogToothCount. With 11 cogs the valid indexes are 0 to 10, so
            // index 11 is logged and dropped.
            if (cogIndexSample >= bikeCfg.getCogCount()) {
                L.e("checkCreateGearEvent StdBikeGearCfg doesn't not have a cogIndex", cogIndexSample);
                return null;
            }

            final int cogToothCountSample = bikeCfg.getCogToothCount(cogIndexSample);
            
            // Add to the gear fields
            switch (frontRear) {
                case 0 :
                    cogIndexFront = cogIndexSample;
                    cogToothCountFront = cogToothCountSample;
                    break;
                case 1 :
                    cogIndexRear = cogIndexSample;
                    cogToothCountRear = cogToothCountSample;
                    break;
            }
            
            // Check if we have sufficient gear data to create an EventMesg
            boolean frontGearReady = (cogIndexFront != -1 && cogToothCountFront != -1);
            boolean rearGearReady = (cogIndexRear != -1 && cogToothCountRear != -1);
            
            // An event is written once either side is known, and encodeGearChangeEventMesg gets -1
            // for a side not yet seen. For example, a first rear change to index 3 with the front
            // unknown passes -1, -1 for the front.
            if (!frontGearReady && !rearGearReady) {
                L.i("checkCreateGearEvent insufficient data to create EventMesg");
                return null;
            }

            return StdFitUtils.encodeGearChangeEventMesg(sample.timeMs, frontRear,
                    cogIndexFront, cogToothCountFront, cogIndexRear, cogToothCountRear);
        }

    }

    /**
     * Per-builder registry of sensors: device indexes assigned in order of first registration,
     * plus the front and rear gear configs taken at that moment.
     */
    private static class SensorData {

        final SparseIntArray sensorIdToDeviceIndex = new SparseIntArray();

        final SparseArray<CruxBikeGearCfg> frontGears = new SparseArray<>();

        final SparseArray<CruxBikeGearCfg> rearGears = new SparseArray<>();

        /**
         * @return Starts at 1 for the first StdFitSensor sampled
         */
        short getDeviceIndex(StdFitSensor sensor) {
            final int sensorId = sensor.getSensorId();
            // The -1 default marks an unregistered sensor. Indexes count up from 1, leaving 0,
            // which setAppInfo gives to the app's own device info. For example, sensors 500 then
            // 42 get 1 and 2, and 500 again returns 1.
            int deviceIndex = sensorIdToDeviceIndex.get(sensorId, -1);
            if (deviceIndex == -1) {
                deviceIndex = sensorIdToDeviceIndex.size() + 1;
                sensorIdToDeviceIndex.put(sensorId, deviceIndex);
                // Gear configs are read only on first registration; later calls for the same
                // sensor id reuse the stored ones.
                frontGears.put(sensorId, sensor.getCruxBikeGearCfg(0));
                rearGears.put(sensorId, sensor.getCruxBikeGearCfg(1));
                sensor.setFitDeviceIndex(deviceIndex);
            }
            return (short) deviceIndex;
        }

        /**
         * An index other than 0 or 1 raises an assertion and returns null.
         */
        CruxBikeGearCfg getCruxBikeGearCfg(int sensorId, int frontRear) {
            switch (frontRear) {
                case 0 : return frontGears.get(sensorId);
                case 1 : return rearGears.get(sensorId);
                default : {
                    Log.assert_(frontRear);
                    return null;
                }
            }
        }
    }

    /**
     * Queue times must be whole seconds. A time that is not a multiple of 1000, such as 12345,
     * triggers an assertion and is then aligned by fixTimeMs. Methods that use checkTime therefore
     * expect exact seconds, while those using fixTimeMs accept any millisecond.
     */
    private static long checkTime(long timeMs) {
        if (timeMs % 1000L != 0L) {
            Log.assert_("Invalid timeMs", timeMs);
            timeMs = fixTimeMs(timeMs);
        }
        return timeMs;
    }

    /**
     * Aligns a time to the queue's 1000 ms grid with NumberUtils.roundDownTo, without any
     * assertion.
     */
    public static long fixTimeMs(long timeMs) {
        return NumberUtils.roundDownTo(timeMs, 1000L);
    }

    /**
     * Owns the outputs for one open call. The FIT encoder is created lazily by checkOpen on the
     * first flush, and the CSV path is the full FIT path with .csv appended.
     */
    private class FileHelper {

        final File fitFile;

        final File csvFile;

        FileEncoderHelper fitEncoder;

        CsvEncoder csvEncoder;

        FileHelper(File fitFile) {
            this.fitFile = fitFile;

            this.csvFile = new File(fitFile.getAbsolutePath() + ".csv"); // add .csv extension
        }

        /**
         * Called on every flush and does nothing once both encoders exist. If the
         * FileEncoderHelper constructor throws FitRuntimeException, fitEncoder stays null and
         * flush returns with the samples still queued.
         */
        void checkOpen() {
            if (fitEncoder == null) {
                L.i("checkOpen opening", fitFile);
                try {
                    fitEncoder = new FileEncoderHelper(fitFile);
                    fitEncoder.encodeFileId();
                    fitEncoder.encodeDeveloperFieldMesgDefns();
                } catch (FitRuntimeException e) {
                    L.e("checkOpen FitRuntimeException", fitFile, e);
                    e.printStackTrace();
                }
            }

            if (csvEncoder == null) {
                // CSV output is produced only when StdFileManager reports the
                // cfg_StdFitBuilder_LogToCsv config file. The check repeats on each call while
                // csvEncoder is null.
                if (StdFileManager.isSdCfgFileExists("cfg_StdFitBuilder_LogToCsv")) {
                    csvEncoder = CsvEncoder.create(csvFile);
                }
            }
        }

        /**
         * Closes the FIT encoder, then the CSV logger. When a Context is given, it asks the
         * Android media scanner to index both paths so the media store picks them up.
         */
        void close(Context context) {
            if (fitEncoder != null) {
                fitEncoder.close();
                fitEncoder = null;
            }

            if (csvEncoder != null) {
                csvEncoder.close();
                csvEncoder = null;
            }

            if (context != null) {
                L.i("close start MediaScanner to update SD Card files");
                MediaScannerConnection.scanFile(
                        context, 
                        new String[] {
                                fitFile.getAbsolutePath(), 
                                csvFile.getAbsolutePath()
                                }, 
                                null, 
                                null
                                );                                
            }
        }
    }

    /**
     * 
     * @param timeMs timeMs caller should ensure time is unique and not much older than the current latest time.
     * @param mesg a FIT mesg to include in the file.
     */
    public void add(final long timeMs, final ICruxFitMesg mesg) {
        // Uses fixTimeMs, not checkTime, so any millisecond time is accepted and the message joins
        // the sample of its second. It fails only when that second is earlier than every sample
        // still queued.
        L.v("add", timeMs, mesg);
        final long adjusted_timeMs = fixTimeMs(timeMs);
        final FitSample fitSample = propagateQueue(adjusted_timeMs);
        if (fitSample != null) {
            fitSample.addMesg(mesg);
        } else {
            L.e("add propagateQueue FAILED", adjusted_timeMs);
        }
    }
        
    /**
     * 
     * @param stdSample sample to save.
     */
    public  void add(final StdSample stdSample) {
        // Every value is stored under sensor id 0. propagateIndex runs checkTime on the time, so
        // it should already be a whole second.
        final long timeMs = stdSample.getTimeMs();
        final FitSample fitSample = propagateQueue(timeMs);
        if (fitSample == null) {
            Log.assert_("propagateQueue returned unexpected null", timeMs, TimeInstant.nowMs()); 
            return;
        }
        for (CruxDataType type : stdSample.getCruxDataTypes()) {
            final Double value = stdSample.getValue(type);
            if (value != null) {
                // A later add for the same second overwrites values of the same type.
                fitSample.addValue(0, type, value);
            } else {
                Log.assert_("Unexpected missing", type);
            }
        }
    }

    /**
     * 
     * @param timeMs timeMs caller should ensure time is unique and not much older than the current latest time.
     * @param stdFitSensor a stdFitSensor to include in the file.
     * @param addDeviceInfoMesg whether to add a DeviceInfoMesg
     * @param addBikeProfileMesg whether to add a BikeProfileMesg
     */
    public void addStdFitSensor(
            long timeMs,
            StdFitSensor stdFitSensor, 
            boolean addDeviceInfoMesg, 
            boolean addBikeProfileMesg) {

        // Registers the sensor even when no message is requested, which makes its gear configs
        // available to GearHelper.
        final short deviceIndex = mSensorData.getDeviceIndex(stdFitSensor);
        if (addDeviceInfoMesg) {
            DeviceInfoMesg mesg = StdFitUtils.encodeDeviceInfoMesg(timeMs, deviceIndex, stdFitSensor);
            this.add(timeMs, new CruxFitSdkDeviceInfoMesg(mesg));
        }
        if (addBikeProfileMesg) {
            this.add(timeMs, new CruxFitSdkMesg(StdFitUtils.encodeSrmBikeProfileMesg(stdFitSensor.getSensorId(), deviceIndex, timeMs)));
        }
    }

    /**
     * Sample the value from the specified sensor at the specified time.
     */
    public synchronized void addValue(
            final int sensorId, 
            final CruxDataType type, 
            final long timeMs, 
            final double value, 
            boolean shouldInterpolate) {
        // Interpolated values must arrive on whole seconds, since checkTime asserts otherwise.
        // Plain values are rounded with fixTimeMs without complaint.
        final long adjusted_timeMs = shouldInterpolate ? checkTime(timeMs) : fixTimeMs(timeMs);
        final int startIndex = propagateIndex(adjusted_timeMs);

        // -1 means the second is earlier than the oldest queued sample, for example because it was
        // already flushed. The value is then dropped with a warning.
        if (startIndex < 0) {
            Log.w(TAG, "onInterpolatedValue too old", sensorId, type, adjusted_timeMs, value);
            return;
        }

        synchronized (ML) {
            int qIndex = startIndex;
            final int qSize = ML.delayedWriteQueue.size();
            int posn = 0;
            // Without interpolation, the value goes only into the sample at its second. With
            // interpolation, it is written to that sample and every later one, overwriting them.
            // For example, with a queue of 10000 to 14000, a value at 12000 lands in 12000, 13000
            // and 14000, and a newer value at 13000 later replaces the last two.
            while (qIndex < qSize) {
                final FitSample fitSample = ML.delayedWriteQueue.get(qIndex);

                if (!shouldInterpolate) {
                    fitSample.addValue(sensorId, type, value);
                    break;
                }

                // when interpolating, apply the value to this and every later sample

                if (posn == 0 && fitSample.timeMs != adjusted_timeMs) {
                    // the first queue item MUST match the timestamp
                    Log.assert_("onInterpolatedValue first queue item MUST match the timestamp " + fitSample.timeMs + " "
                            + adjusted_timeMs);
                }

                fitSample.addValue(sensorId, type, value);

                qIndex++;
                posn++;
            }
        }
    }

    /**
     * A mismatch between the given time and the period's start plus duration is only logged; the
     * LAP event is still queued at the given time.
     */
    public synchronized void newLap(long timeMs, StdPeriod period) {
        timeMs = checkTime(timeMs);
        
        final long endTimeMs = period.getStartTimeMs() + period.getTotalDurationMs();
        if (timeMs != endTimeMs) {
            L.e("Lap end time mismatch", timeMs, endTimeMs, timeMs - endTimeMs);
        }

        L.i("newLap", timeMs, period);

        final FitSample fitSample = propagateQueue(timeMs);
        if (fitSample != null) {
            fitSample.addEvent(FitEventType.LAP, period);
        } else {
            Log.assert_("propagateQueue returned unexpected null", timeMs, TimeInstant.nowMs());
        }
    }

    /**
     * Signals a new session.
     */
    public void newSession(long timeMs, StdPeriod sessionPeriod, StdPeriod lapPeriod) {
        // Not synchronized on the instance, but propagateQueue still takes the ML lock while
        // finding the sample.
        timeMs = checkTime(timeMs);
        L.i("newSession", timeMs, sessionPeriod, lapPeriod);
        final FitSample fitSample = propagateQueue(timeMs);
        if (fitSample != null) {
            fitSample.addEvent(FitEventType.SESSION, sessionPeriod, lapPeriod);
        } else {
            Log.assert_("propagateQueue returned unexpected null", timeMs, TimeInstant.nowMs());
        }
    }

    /**
     * Flush the oldest pending samples to disk.
     */
    public synchronized void flush(long timeStopMs) {
        // Nothing is written while no file is open; the samples stay queued.
        if (mFiles == null) return;

        mFiles.checkOpen();

        if (mFiles.fitEncoder == null) {
            L.e("flush checkOpen() FAILED");
            return;
        }

        synchronized (ML) {
            // For a finite stop time, the queue is first extended up to that second, so gap
            // seconds exist and can be written. flushAll skips this step.
            if (timeStopMs != Long.MAX_VALUE) {
                // create queue items up to timeStopMs if required
                propagateIndex(fixTimeMs(timeStopMs));
            }

            final Iterator<FitSample> iter = ML.delayedWriteQueue.iterator();
            while (iter.hasNext()) {
                final FitSample fitSample = iter.next();
                // Stops at the first sample not older than the window; since the queue is
                // time-ordered, all later ones are newer too. For example, a stop time of 50000
                // writes the sample at 29000 (21000 ms old) but keeps 30000 (exactly 20000). With
                // Long.MAX_VALUE every sample is written.
                final long delay_ms = timeStopMs - fitSample.timeMs;
                if (delay_ms <= DELAY_WRITE_QUEUE_LENGTH_MS) break;

                fitSample.encode(mFiles.fitEncoder, mFiles.csvEncoder);
                iter.remove();
            }
        }
    }

    /**
     * Ensuring the file has been opened, flush all pending values to disk.
     */
    public void flushAll() {
        L.v("flushAll");
        flush(Long.MAX_VALUE);
    }

    /**
     * Uses the newest queued time as the stop time, so it writes samples more than 20 s behind the
     * newest one without extending the queue. It does nothing on an empty queue.
     */
    public synchronized void flushOld() {
        synchronized (ML) {
            if (ML.delayedWriteQueue.isEmpty()) return;
            flush(ML.delayedWriteQueue.getLast().timeMs);
        }
    }

    /**
     * Builds a path from the given point, if any, followed by every not-yet-written sample that
     * has both LAT and LON, oldest first. Samples missing either coordinate are skipped.
     */
    public StdMapPath getBufferedLocations(LatLng latLng) {
        synchronized (ML) {
            final StdMapPath.Builder builder = new StdMapPath.Builder();
            if (latLng != null) {
                builder.add(latLng.getLatitude(), latLng.getLongitude());
            }

            for (FitSample fitSample : ML.delayedWriteQueue) {
                Double lat = fitSample.getValue(CruxDataType.LAT);
                Double lon = fitSample.getValue(CruxDataType.LON);
                if (lat != null && lon != null) {
                    builder.add(lat, lon);
                }
            }
            return builder.build();
        }
    }

    public synchronized void open(StdFitFile stdFitFile) {
        open(stdFitFile.getFile());
    }

    public synchronized void open(File file) {
        // One file per builder at a time; close must run before another open.
        if (mFiles != null) throw new IllegalStateException("Already open " + file);
        L.i("open", file);
        mFiles = new FileHelper(file);
    }

    /**
     * Logs and returns when no file is open. Otherwise flushAll writes every queued sample,
     * provided the encoder could be opened; the files are then closed and flush does nothing until
     * the next open.
     */
    public synchronized void close(Context context) {
        if (mFiles == null) {
            L.e("close already closed");
            return;
        }
        L.i("close");
        flushAll();
        mFiles.close(context);
        mFiles = null;
    }

    
    public void writeWahooIdMesg(final long timeMs, final String appToken,
                                 final int workoutId, final int cruxWorkoutType) {
        // Queues the id message at the second of the given time. It is encoded whatever the timer
        // state is by then.
        final long adjusted_timeMs = fixTimeMs(timeMs);
        L.v("writeWahooIdMesg", adjusted_timeMs, appToken, workoutId, CruxWorkoutType.toString(cruxWorkoutType));
        final FitSample fitSample = propagateQueue(adjusted_timeMs);
        if (fitSample != null) {
            fitSample.addEvent(FitEventType.WAHOO_ID_MESG, appToken, workoutId, cruxWorkoutType);
        } else {
            Log.assert_("propagateQueue returned unexpected null", adjusted_timeMs, TimeInstant.nowMs());
        }
    }
    
    /**
     * Queues a sport message at the given second; like the id message, it is encoded in any timer
     * state.
     */
    public void writeSportMesg(final long timeMs, final int cruxWorkoutType) {
        final long adjusted_timeMs = fixTimeMs(timeMs);
        L.v("writeSportMesg", adjusted_timeMs, CruxWorkoutType.toString(cruxWorkoutType));
        final FitSample fitSample = propagateQueue(adjusted_timeMs);
        if (fitSample != null) {
            fitSample.addEvent(FitEventType.SPORT_MESG, cruxWorkoutType);
        } else {
            Log.assert_("propagateQueue returned unexpected null", adjusted_timeMs, TimeInstant.nowMs());
        }
    }
    
    
    public synchronized void startWorkout(final long timeMs, final String appToken, 
			  final int workoutId, final int cruxWorkoutType, final String workoutName) {
	    // Unlike the other event methods, this throws IllegalStateException when open has not been
	    // called.
	    assertOpen();
	    final long adjusted_timeMs = checkTime(timeMs);
	    L.i("startWorkout", adjusted_timeMs);
	    final FitSample fitSample = propagateQueue(adjusted_timeMs);
	    if (fitSample != null) {
	        // This argument order must match the index reads in the START case of encodeSample.
	        fitSample.addEvent(FitEventType.START, appToken, workoutId, cruxWorkoutType, workoutName);
	    } else {
	        Log.assert_("propagateQueue returned unexpected null", adjusted_timeMs, TimeInstant.nowMs());
	    }
	}
    
    /**
     * @param stop_timeMs Stop time must match the lap period endTime
     */
    public synchronized void stopWorkout(final long timeMs, final long stop_timeMs,
            final StdPeriod workoutPeriod, final StdPeriod sessionPeriod, final StdPeriod lapPeriod) {
        // timeMs chooses the queue second that carries the STOP event, while stop_timeMs travels
        // inside the event. stop_timeMs is checked against the ends of the lap and workout
        // periods, and any mismatch is only logged. For example, a lap starting at 0 and lasting
        // 60000 ms expects a stop_timeMs of 60000.
        final long adjusted_timeMs = checkTime(timeMs);

        final long lapEndMs = lapPeriod.getStartTimeMs() + lapPeriod.getTotalDurationMs();        
        final long adjusted_stop_timeMs = checkTime(stop_timeMs);
        if (adjusted_stop_timeMs != lapEndMs) {
            L.e("Lap end time mismatch", 
                    adjusted_stop_timeMs, lapEndMs, adjusted_stop_timeMs - lapEndMs);
        }
        
        final long workoutEndMs = workoutPeriod.getStartTimeMs() + workoutPeriod.getTotalDurationMs();
        if (adjusted_stop_timeMs != workoutEndMs) {
            L.e("Workout end time mismatch", 
                    adjusted_stop_timeMs, workoutEndMs, adjusted_stop_timeMs - workoutEndMs);
        }
        
        L.i("stopWorkout", adjusted_timeMs, adjusted_stop_timeMs);

        // The STOP Event is added to the FitSample for adjusted_timeMs.
        final FitSample fitSample = propagateQueue(adjusted_timeMs);
        if (fitSample != null) {
            // This argument order must match the index reads in the STOP case of encodeSample.
            fitSample.addEvent(FitEventType.STOP, adjusted_stop_timeMs, workoutPeriod, sessionPeriod, lapPeriod);
        } else {
            Log.assert_("propagateQueue returned unexpected null", adjusted_timeMs, TimeInstant.nowMs());
        }
    }

    /**
     * Pauses the fit encoder without writing the STOP LAP SESSION ACTIVITY MESGs.
     */
	public synchronized void pauseWorkout(final long timeMs, boolean manual) {
		// The pause takes effect when the sample is encoded: this second's record and all later
		// ones are written as paused until a RESUME is encoded.
		L.i("pauseWorkout", timeMs);
	    final long adjusted_timeMs = checkTime(timeMs);
	    final FitSample fitSample = propagateQueue(adjusted_timeMs);
	    if (fitSample != null) {
	    	L.i("pauseWorkout", adjusted_timeMs);
	        fitSample.addEvent(FitEventType.PAUSE, manual);
	    } else {
	        Log.assert_("propagateQueue returned unexpected null", adjusted_timeMs, TimeInstant.nowMs());
	    }
	}

    /**
     * Resumes the fit encoder without writing the START MESGs.
     */
    public synchronized void resumeWorkout(final long timeMs, boolean manual) {
        // A RESUME is encoded only from the PAUSED state; in any other state encodeResume logs and
        // ignores it.
        final long adjusted_timeMs = checkTime(timeMs);
        L.i("resumeWorkout", adjusted_timeMs);
        final FitSample fitSample = propagateQueue(adjusted_timeMs);
        if (fitSample != null) {
            fitSample.addEvent(FitEventType.RESUME, manual); 
        } else {
            Log.assert_("propagateQueue returned unexpected null", adjusted_timeMs, TimeInstant.nowMs());
        }
    }
    

    public void setHrZones(long timeMs, ZoneTracker.ZoneDef[] hrZones) {
        // One zone message per zone, indexed by its array position and all queued at the same
        // second. Ceilings above 254 are capped, so 300 becomes 254, and any fraction is truncated
        // by the int cast.
        for (int i =0; i < hrZones.length ; i++) {
            ZoneTracker.ZoneDef zoneDef = hrZones[i];
            HrZoneMesg mesg = new HrZoneMesg();
            final double ceilBpm = Math.min(zoneDef.getCeil(), 254.0);
            mesg.setMessageIndex(i);
            mesg.setHighBpm((short) (int) ceilBpm);
            this.add(timeMs, new CruxFitSdkHrZoneMesg(mesg));
        }
    }

    public void setPwrZones(long timeMs, ZoneTracker.ZoneDef[] pwrZones) {
        // Same pattern as the heart rate zones, with ceilings capped at 65534, so a 70000 ceiling
        // is stored as 65534.
        for (int i =0; i < pwrZones.length ; i++) {
            ZoneTracker.ZoneDef zoneDef = pwrZones[i];
            PowerZoneMesg mesg = new PowerZoneMesg();
            final double ceilWatt = Math.min(zoneDef.getCeil(), 65534.0);
            mesg.setMessageIndex(i);
            mesg.setHighValue((int)ceilWatt);
            this.add(timeMs, new CruxFitSdkPowerZoneMesg(mesg));
        }
    }


    /** Configure constant mesg information. */
    public static void setAppInfo(int product, String productName, String softwareId, String serialNumberText,
            float softwareVersion, Integer hardwareVersion) {
        // Should run before the first flush, when checkOpen writes the file id from these values.
        // The numeric serial is set only when the converted value is positive, while the raw text
        // is always added as a developer field. Device index 0 is kept for this app entry; sensors
        // start at 1 in getDeviceIndex.
        L.i("setAppInfo", productName, softwareId);
        sAppDeviceInfoMesg.setProduct(product);
        sAppDeviceInfoMesg.setProductName(productName);
        final long serialNumber = CruxFitUtils.getFitCompatibleSerialNumber(serialNumberText);
        if (serialNumber > 0) {
            sAppDeviceInfoMesg.setSerialNumber(serialNumber);
        }
        sAppDeviceInfoMesg.setSoftwareVersion(softwareVersion);
        if (hardwareVersion != null) {
            sAppDeviceInfoMesg.setHardwareVersion((short) (int) hardwareVersion);
        }
        sAppDeviceInfoMesg.setDescriptor(softwareId);
        sAppDeviceInfoMesg.setDeviceIndex((short) 0);
        sAppDeviceInfoMesg.setManufacturer(32);
        sAppDeviceInfoMesg.addDeveloperField(StdFitDevFieldsDeviceInfoMesg.SerialNumber.create(serialNumberText));
    }

    /** Configure constant mesg information. */
    public static void setAppProductName(String productName) {
        L.i("setAppProductName", productName);
        sAppDeviceInfoMesg.setProductName(productName);
    }

    private void assertOpen() {
        if (mFiles == null) throw new IllegalStateException("Forgot to call open()");
    }

    /**
     * Returns the index of the delayed write queue that this timeMs should be recorded at. Creating any required
     * FitSamples in doing so.
     */
    private int propagateIndex(long timeMs) {
        // Keeps the queue as consecutive whole seconds from oldest to newest. For an empty queue,
        // it creates one sample at the time and returns 0. For a later time, it appends a sample
        // for each missing second, carrying ACCUM values forward. For example, with the newest
        // sample at 10000, a request for 13000 appends 11000, 12000 and 13000 and returns the last
        // index.
        timeMs = checkTime(timeMs);
        synchronized (ML) {
            final int size = ML.delayedWriteQueue.size();

            if (size == 0) {
                final FitSample sample = new FitSample(timeMs);
                ML.delayedWriteQueue.add(sample);
                return 0;
            }

            final int qHeadPosn = size - 1;
            final FitSample qHead = ML.delayedWriteQueue.get(qHeadPosn);

            if (timeMs == qHead.timeMs) return qHeadPosn;

            // For an older time, it scans backwards for an exact match. A miss means the second
            // was already flushed or comes before the queue, and -1 is returned.
            if (timeMs < qHead.timeMs) {
                // Do a full scan for an existing item at this time
                for (int i = ML.delayedWriteQueue.size() - 1; i >= 0; i--) {
                    final FitSample dqi = ML.delayedWriteQueue.get(i);
                    if (timeMs == dqi.timeMs) return i;
                }

                final long nowMs = TimeInstant.nowMs();
                long first = ML.delayedWriteQueue.getFirst().timeMs;

                L.e("propagateIndex failed to find queue item for",
                        timeMs, nowMs - timeMs,
                        "earliest is",
                        first, nowMs - first);

                return -1;
            }

            // gaps may occasionally exist in the sample stream
            // propagate with a value every second

            FitSample qi = qHead;

            // Each new sample copies from the one just created, so a long gap chains the carried
            // values through every missing second.
            for (long t = qi.timeMs + 1000L; t <= timeMs; t += 1000L) {
                qi = new FitSample(t, qi);
                ML.delayedWriteQueue.add(qi);
            }

            return ML.delayedWriteQueue.size() - 1;
        }
    }

    /**
     * Return the FitSample that this timeMs should be recorded at. Creating any required FitSamples in doing so.
     */
    private FitSample propagateQueue(long timeMs) {
        // Holds ML across both the index lookup and the get, so a concurrent flush cannot remove
        // samples between the two.
        synchronized (ML) {
            final int qIdx = propagateIndex(timeMs);
            return qIdx >= 0 ? ML.delayedWriteQueue.get(qIdx) : null;
        }
    }

}
