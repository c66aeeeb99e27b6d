/*
 * Decodes a FIT course file into route crumbs and course points for a StdRouteBuilder. It extends
 * CruxFitParser and overrides its course, course-point and record message callbacks, which collect
 * the name, workout type, crumbs and points into fields. The builder gets this state only after
 * the base parseSync reports success, so a failed parse leaves the builder untouched. Record
 * handling also keeps the last altitude, distance and location, so a record missing altitude or
 * distance can be filled from the one before it.
 */
package com.ralrevio.support.routes.factory;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.fit.ICruxFitCourseMesg;
import com.ralrevio.crux.fit.ICruxFitCoursePointMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StdFitRouteDecoder extends CruxFitParser {

    private static final String TAG = "StdFitRouteDecoder";

    /**
     * Group 1 is the exit tag and group 2 the name. For "EXIT 2:Main Street" these are "2" and
     * "Main Street". Because [\w\s] excludes punctuation, "EXIT 3:St. Mary" yields only "St" as
     * the name.
     */
    private static final Pattern PATTERN = Pattern.compile("EXIT ([a-zA-Z0-9]+):([\\w\\s]+)");

    private final StdRouteBuilder mBuilder;
    private final List<StdCrumb> mCrumbs = new ArrayList<>();
    private final List<CoursePoint> mCoursePoints = new ArrayList<>();

    public StdFitRouteDecoder(String sourcePath, StdRouteBuilder builder) {
        super(sourcePath);
        mBuilder = builder;
    }

    @Override
    public boolean parseSync() {
        // The base parse is what drives the callbacks below, so the collected lists are only
        // complete once it returns true.
        if (!super.parseSync()) {
            Log.e(TAG, "decode parseSync FAILED");
            return false;
        }

        if (mName != null) mBuilder.setName(mName);

        mBuilder.setCruxWorkoutType(mWorkoutType);

        // Passes false for the second argument, whereas StravaFactory passes true when it has no
        // distances of its own.
        mBuilder.setStdCrumbs(mCrumbs, false);
        mBuilder.setCoursePoints(mCoursePoints, false);
        return true;
    }

    //--------------------------------------------------------------
    // CruxFitParser
    //--------------------------------------------------------------

    private String mName;
    /**
     * Default workout type, kept when the file has no course message.
     */
    private int mWorkoutType = 47;

    @Override
    protected void onCourseMesg(ICruxFitCourseMesg cruxFitCourseMesg) {
        Log.v("onCourseMesg", cruxFitCourseMesg);

        // A later course message with a name replaces an earlier name, but a null name never
        // clears one already set.
        String name = cruxFitCourseMesg.getName();
        if (name != null) mName = name;

        int fitSportCode = cruxFitCourseMesg.getSportCode();
        // Overwritten on every course message, so the last course message decides the workout
        // type.
        mWorkoutType = CruxWorkoutType.fromFitSport(fitSportCode, 0);
    }

    @Override
    protected void onCoursePointMesg(ICruxFitCoursePointMesg cruxFitCoursePointMesg) {
        Log.v("onCoursePointMesg", cruxFitCoursePointMesg);

        Integer positionLat = cruxFitCoursePointMesg.getPositionLat();
        Integer positionLong = cruxFitCoursePointMesg.getPositionLong();
        Float distanceM = cruxFitCoursePointMesg.getDistance();
        int fitType = cruxFitCoursePointMesg.getCoursePointTypeCode();

        // A course point missing latitude, longitude or distance is dropped entirely rather than
        // stored with defaults.
        if ((positionLat != null) && (positionLong != null) && (distanceM != null)) {
            // FIT stores positions as semicircles, which are converted to degrees here.
            double latDeg = Angle.semi_to_deg(positionLat);
            double longDeg = Angle.semi_to_deg(positionLong);

            GeoLocation geoLocation = new GeoLocation(latDeg, longDeg);

            CoursePoint.Type type = typeFromFitType(fitType);
            String name = cruxFitCoursePointMesg.getName();

            // Roundabout exits are encoded in the name as "EXIT <tag>:<name>"
            String exitTag = null;
            // Only points that typeFromFitType maps to OTHER are checked for the exit prefix. When
            // the regex does not match, for example a bare "EXIT", the point still becomes
            // ROUNDABOUT but keeps its full name and a null exit tag.
            if ((type == CoursePoint.Type.OTHER) && (name != null) && name.startsWith("EXIT")) {
                type = CoursePoint.Type.ROUNDABOUT;

                Matcher matcher = PATTERN.matcher(name);
                if (matcher.find()) {
                    exitTag = matcher.group(1);
                    name = matcher.group(2);
                }
            }

            mCoursePoints.add(new CoursePoint(type, geoLocation, distanceM, null, name, exitTag));
        }
    }

    @Override
    protected void onRecordMesg(ICruxFitRecordMesg cruxFitRecordMesg) {
        Integer positionLat = cruxFitRecordMesg.getPositionLat();
        Integer positionLong = cruxFitRecordMesg.getPositionLong();

        // Records without a position are skipped and also leave the last-altitude, last-distance
        // and last-location state unchanged.
        if ((positionLat == null) || (positionLong == null)) {
            Log.v("onRecordMesg", positionLat, positionLong, "ignoring");
            return;
        }

        Float altitude = cruxFitRecordMesg.getAltitude();

        Float distance = cruxFitRecordMesg.getDistance();

        double latDeg = Angle.semi_to_deg(positionLat);
        double longDeg = Angle.semi_to_deg(positionLong);

        //If they dont give us an altitude, and we don't have one, call it sea level
        double altitudeM;
        // Altitude falls back to the last altitude the file actually gave, or 0 before any was
        // given.
        if (altitude == null && lastAltitude == null) {
            altitudeM = 0;
        } else if (altitude == null) {
            //If its not provided, use the last one we created
            altitudeM = lastAltitude;
        } else {
            //If its provided, use it
            altitudeM = altitude;
        }

        GeoLocation geoLocation = new GeoLocation(latDeg, longDeg);

        double distanceM;
        // A missing distance is rebuilt cumulatively. If the previous crumb was at 100 m and this
        // point lies 20 m from it, this crumb gets 120 m. The first positioned record without a
        // distance starts at 0.
        if (distance == null) {
            if (lastLocation == null) {
                distanceM = 0;
            } else {
                // Didn't give us a distance, so calculate it from the two coordinates + distance we calculated last time
                distanceM = lastDistance + geoLocation.distanceToM(lastLocation);
            }
        } else
            distanceM = distance;

        mCrumbs.add(new StdCrumb(latDeg, longDeg, altitudeM, distanceM));

        // lastAltitude is updated only from real values, so a run of records without altitude all
        // reuse the last measured one. lastDistance and lastLocation update on every kept record.
        if (altitude != null) lastAltitude = altitude;
        lastDistance = distanceM;
        lastLocation = geoLocation;
    }

    //--------------------------------------------------------------
    // STATIC
    //--------------------------------------------------------------

    private Float lastAltitude = null;

    private double lastDistance = 0.0;

    private GeoLocation lastLocation = null;

    /**
     * Maps a FIT course-point type code to CoursePoint.Type. Several codes share a result: 0, 24,
     * 25 and 255 give OTHER, 8 and 18 give CONTINUE, 16 and 19 give SLIGHT_LEFT, and 17 and 21
     * give SLIGHT_RIGHT.
     */
    private static CoursePoint.Type typeFromFitType(int fitType) {
        switch (fitType) {
            case 0:
            case 24:
            case 25: {
                return CoursePoint.Type.OTHER;
            }
            case 1: {
                return CoursePoint.Type.SUMMIT;
            }
            case 2: {
                return CoursePoint.Type.VALLY;
            }
            case 3: {
                return CoursePoint.Type.WATER;
            }
            case 4: {
                return CoursePoint.Type.FOOD;
            }
            case 5: {
                return CoursePoint.Type.WARNING;
            }
            case 6: {
                return CoursePoint.Type.LEFT;
            }
            case 7: {
                return CoursePoint.Type.RIGHT;
            }
            case 8:
            case 18: {
                return CoursePoint.Type.CONTINUE;
            }
            case 9: {
                return CoursePoint.Type.FIRST_AID;
            }
            case 10: {
                return CoursePoint.Type.CLIMB_4TH_CAT;
            }
            case 11: {
                return CoursePoint.Type.CLIMB_3RD_CAT;
            }
            case 12: {
                return CoursePoint.Type.CLIMB_2ND_CAT;
            }
            case 13: {
                return CoursePoint.Type.CLIMB_1ST_CAT;
            }
            case 14: {
                return CoursePoint.Type.CLIMB_HORS_CAT;
            }
            case 15: {
                return CoursePoint.Type.SPINT;
            }
            case 16:
            case 19: {
                return CoursePoint.Type.SLIGHT_LEFT;
            }
            case 17:
            case 21: {
                return CoursePoint.Type.SLIGHT_RIGHT;
            }
            case 20: {
                return CoursePoint.Type.SHARP_LEFT;
            }
            case 22: {
                return CoursePoint.Type.SHARP_RIGHT;
            }
            case 23: {
                return CoursePoint.Type.U_TURN;
            }
            case 255: {
                return CoursePoint.Type.OTHER;
            }
            default: {
                // Any code not listed is asserted and then treated as OTHER, which still lets the
                // exit-name check in onCoursePointMesg apply.
                Log.assert_(fitType);
                return CoursePoint.Type.OTHER;
            }
        }
    }

}
