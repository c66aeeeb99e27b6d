package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.CourseMesg;
import com.garmin.fit.CoursePoint;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeveloperField;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DisplayMeasure;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LengthMesg;
import com.garmin.fit.LengthType;
import com.garmin.fit.Mesg;
import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SpeedZoneMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SportMesg;
import com.garmin.fit.SubSport;
import com.garmin.fit.TimerTrigger;
import com.garmin.fit.WorkoutMesg;
import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitCourseMesg;
import com.ralrevio.crux.fit.ICruxFitCoursePointMesg;
import com.ralrevio.crux.fit.ICruxFitDeveloperField;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitFileIdMesg;
import com.ralrevio.crux.fit.ICruxFitHrZoneMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitLengthMesg;
import com.ralrevio.crux.fit.ICruxFitMesg;
import com.ralrevio.crux.fit.ICruxFitPowerZoneMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSpeedZoneMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The FIT SDK's messages as the app's ICruxFit interfaces. Each adapter is a copy of the SDK
 * message (so it is still that SDK message: it encodes, and casts to Mesg or to its message class
 * keep working) that adds what the interfaces read beyond the SDK getters: timestamps in ms, enum
 * fields as their FIT codes (the FIT invalid value when absent), the developer fields.
 */
public final class StdFitMesgAdapters {

    private StdFitMesgAdapters() {
    }

    /**
     * @return the message as an ICruxFitMesg: itself when it already is one, else a copy
     */
    @NonNull
    public static ICruxFitMesg of(@NonNull Mesg mesg) {
        if (mesg instanceof ICruxFitMesg) {
            return (ICruxFitMesg) mesg;
        }
        return new AnyMesg(mesg);
    }

    /**
     * Removes every developer field of the message, so it encodes without a developer data id.
     */
    public static void clearDeveloperFields(@NonNull Mesg mesg) {
        final Iterator<DeveloperField> iterator = mesg.getDeveloperFields().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * @return -1 without a timestamp
     */
    static long timeMs(@Nullable DateTime dateTime) {
        return StdFitUtils.getTimeMs(dateTime);
    }

    @Nullable
    static Long timeMsOrNull(@Nullable DateTime dateTime) {
        return dateTime != null ? StdFitUtils.getTimeMs(dateTime) : null;
    }

    @NonNull
    static Iterable<ICruxFitDeveloperField> developerFields(@NonNull Mesg mesg) {
        final List<ICruxFitDeveloperField> fields = new ArrayList<>();
        for (DeveloperField field : mesg.getDeveloperFields()) {
            fields.add(new DevField(field));
        }
        return fields;
    }

    static int sportCode(@Nullable Sport sport) {
        return (sport != null ? sport : Sport.INVALID).getValue();
    }

    static int subSportCode(@Nullable SubSport subSport) {
        return (subSport != null ? subSport : SubSport.INVALID).getValue();
    }

    /**
     * A developer field of a decoded message.
     */
    public static final class DevField implements ICruxFitDeveloperField {

        @NonNull
        private final DeveloperField mField;

        DevField(@NonNull DeveloperField field) {
            mField = field;
        }

        @NonNull
        public DeveloperField getField() {
            return mField;
        }

        @NonNull
        @Override
        public String toString() {
            return "DevField [" + mField.getName() + "=" + mField.getValue() + "]";
        }
    }

    /**
     * Any message the app passes on as an ICruxFitMesg without reading it.
     */
    static final class AnyMesg extends Mesg implements ICruxFitMesg {
        AnyMesg(@NonNull Mesg mesg) {
            super(mesg);
        }
    }

    public static final class FileId extends FileIdMesg implements ICruxFitFileIdMesg {
        public FileId(@NonNull Mesg mesg) {
            super(mesg);
        }
    }

    public static final class DeviceInfo extends DeviceInfoMesg implements ICruxFitDeviceInfoMesg {
        public DeviceInfo(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getAntPlusDeviceTypeCode() {
            final Short type = getAntplusDeviceType();
            return type != null ? type : Fit.UINT8_INVALID;
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return developerFields(this);
        }

        @Override
        public int getManufacturerCode() {
            final Integer manufacturer = getManufacturer();
            return manufacturer != null ? manufacturer : Fit.UINT16_INVALID;
        }

        @Nullable
        @Override
        public Long getTimeMs() {
            return timeMsOrNull(getTimestamp());
        }
    }

    public static final class Activity extends ActivityMesg implements ICruxFitActivityMesg {
        public Activity(@NonNull Mesg mesg) {
            super(mesg);
        }
    }

    public static final class SegmentLap extends SegmentLapMesg implements ICruxFitSegmentLapMesg {
        public SegmentLap(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Nullable
        @Override
        public Long getStartTimeMs() {
            return timeMsOrNull(getStartTime());
        }
    }

    public static final class Session extends SessionMesg implements ICruxFitSessionMesg {
        public Session(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return sportCode(getSport());
        }

        @Override
        public int getSubSportCode() {
            return subSportCode(getSubSport());
        }

        @Nullable
        @Override
        public Short getPoolLengthUnitCode() {
            final DisplayMeasure unit = getPoolLengthUnit();
            return unit != null ? unit.getValue() : null;
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return developerFields(this);
        }

        @Nullable
        @Override
        public Long getTimeMs() {
            return timeMsOrNull(getTimestamp());
        }
    }

    public static final class Lap extends LapMesg implements ICruxFitLapMesg {
        public Lap(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Nullable
        @Override
        public Long getTimeMs() {
            return timeMsOrNull(getTimestamp());
        }
    }

    public static final class Length extends LengthMesg implements ICruxFitLengthMesg {
        public Length(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getLengthTypeCode() {
            final LengthType type = getLengthType();
            return (type != null ? type : LengthType.INVALID).getValue();
        }

        @Nullable
        @Override
        public Long getTimeMs() {
            return timeMsOrNull(getTimestamp());
        }
    }

    public static final class HrZone extends HrZoneMesg implements ICruxFitHrZoneMesg {
        public HrZone(@NonNull Mesg mesg) {
            super(mesg);
        }
    }

    public static final class PowerZone extends PowerZoneMesg implements ICruxFitPowerZoneMesg {
        public PowerZone(@NonNull Mesg mesg) {
            super(mesg);
        }
    }

    public static final class SpeedZone extends SpeedZoneMesg implements ICruxFitSpeedZoneMesg {
        public SpeedZone(@NonNull Mesg mesg) {
            super(mesg);
        }
    }

    public static final class SportAdapter extends SportMesg implements ICruxFitSportMesg {
        public SportAdapter(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return sportCode(getSport());
        }

        @Override
        public int getSubSportCode() {
            return subSportCode(getSubSport());
        }
    }

    public static final class Workout extends WorkoutMesg implements ICruxFitWorkoutMesg {
        public Workout(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return sportCode(getSport());
        }
    }

    public static final class EventAdapter extends EventMesg implements ICruxFitEventMesg {
        public EventAdapter(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return developerFields(this);
        }

        @Override
        public int getTimerTriggerCode() {
            final TimerTrigger trigger = getTimerTrigger();
            return (trigger != null ? trigger : TimerTrigger.INVALID).getValue();
        }

        @Override
        public Long getTimeMs() {
            return timeMsOrNull(getTimestamp());
        }

        @Override
        public int getEventCode() {
            final Event event = getEvent();
            return (event != null ? event : Event.INVALID).getValue();
        }

        @Override
        public int getEventTypeCode() {
            final EventType type = getEventType();
            return (type != null ? type : EventType.INVALID).getValue();
        }
    }

    /**
     * A record, or a record kept while paused (active false).
     */
    public static final class Record extends RecordMesg implements ICruxFitRecordMesg {

        private final boolean mActive;

        public Record(@NonNull Mesg mesg, boolean active) {
            super(mesg);
            mActive = active;
        }

        @Override
        public void clearDeveloperFields() {
            developerFields.clear();
        }

        @Override
        public long getTimeMs() {
            return timeMs(getTimestamp());
        }

        @Override
        public boolean isActive() {
            return mActive;
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return developerFields(this);
        }
    }

    public static final class Course extends CourseMesg implements ICruxFitCourseMesg {
        public Course(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return sportCode(getSport());
        }
    }

    public static final class CoursePointAdapter extends CoursePointMesg implements ICruxFitCoursePointMesg {
        public CoursePointAdapter(@NonNull Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getCoursePointTypeCode() {
            final CoursePoint type = getType();
            return (type != null ? type : CoursePoint.INVALID).getValue();
        }
    }
}
