/*
 * Turns BBS route JSON, read from a file or passed in directly, into a StdRouteBuilder backed by a
 * CloudRouteDao that is found or created for the given provider type and the route's numeric id.
 * fromJson picks one of four readers based on which top-level key is present: race details, race
 * summary, course details or course summary. The details readers first build the summary from the
 * first array entry. Then, only when loadDetail is set, they fill in course points, sectors and
 * track points from that same entry. Any missing required field makes the public call return null,
 * so a half-filled builder is never handed back.
 */
package com.ralrevio.support.routes.factory;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.CourseSector;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.stdworkout.StdFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSFactory {

    private static final String TAG = "BBSFactory";

    /**
     * Returns null when the file cannot be read or parsed as JSON, or when fromJson recognises
     * none of its keys.
     */
    @CheckResult @Nullable
    public static StdRouteBuilder fromFile(@NonNull File file, int providerType, boolean loadDetail) {

        Log.d(TAG, "fromFile",file,"providerType="+providerType, "loadDetail="+loadDetail);

        JSONObject json = JsonHelper.fromFile(file);
        if (json == null) {
            Log.d(TAG, "fromFile JsonHelper.fromFile FAILED");
            return null;
        }
        return fromJson(json, providerType,loadDetail);
    }

    /**
     * The keys are tested in a fixed order and the first match wins: race_details, race_id,
     * course_details, course_id. A document that holds both race_details and course_id is
     * therefore read as a race.
     */
    @CheckResult @Nullable
    public static StdRouteBuilder fromJson(@NonNull JSONObject json, int providerType, boolean loadDetail) {
        Log.d(TAG,"fromJson providerType",providerType,"loadDetail",loadDetail);

        // Only the presence of the key matters here; the detail reader re-queries the nested
        // objects itself.
        Object raceDetailsObj = JsonHelper.query(json, "race_details");

        if (raceDetailsObj != null) {
            Log.d(TAG,"fromJson race-details json detected");
            return fromRaceDetailsJson(json, providerType,loadDetail);
        }

        Integer raceIdObj = JsonHelper.queryInt(json, "race_id");

        if (raceIdObj != null) {
            Log.d(TAG,"fromJson race json detected");
            return fromRaceSummaryJson(json, providerType);
        }

        Object courseDetailObj = JsonHelper.query(json, "course_details");

        if (courseDetailObj != null) {
            Log.d(TAG,"fromJson course-details json detected");
            return fromCourseDetailsJson(json, providerType,loadDetail);
        }

        Integer courseIdObj = JsonHelper.queryInt(json, "course_id");

        if (courseIdObj != null) {
            Log.d(TAG,"fromJson course json detected");
            return fromCourseSummaryJson(json, providerType);
        }

        // The JSON carries none of the four recognised keys.
        return null;
    }

    /**
     * Reads "race_details[0]": its "race_summary[0]" and, when loadDetail is set,
     * its "course_points", "segments" and "track_points".
     */

    @CheckResult @Nullable
    private static StdRouteBuilder fromRaceDetailsJson(@NonNull JSONObject json, int providerType, boolean loadDetail) {

        // The path walks race_details[0] and then race_summary[0]; anything other than an object
        // at that spot, including a missing key, ends the parse.
        Object raceSummaryObj = JsonHelper.query(json, "race_details:0:race_summary:0");
        if (raceSummaryObj instanceof JSONObject == false) {
            Log.d(TAG, "fromRaceDetailsJson no race_summary");
            return null;
        }

        // The summary builds the DAO and builder first, so the detail steps below only add to an
        // existing builder.
        StdRouteBuilder builder = fromRaceSummaryJson((JSONObject) raceSummaryObj, providerType);

        if (builder == null) {
            Log.e(TAG, "fromRaceDetailsJson fromRaceSummaryJson FAILED");
            return null;
        }

        // Without detail, the caller gets just the summary fields: id, name, update time and
        // distance.
        if (!loadDetail)
            return builder;

        // The detail arrays sit on race_details[0] itself, one level above race_summary.
        Object raceDetailsObj = JsonHelper.query(json, "race_details:0");
        if (raceDetailsObj instanceof JSONObject == false) {
            Log.e(TAG, "fromRaceDetailsJson no race_details");
            return null;
        }

        JSONObject raceDetailsObjJ = (JSONObject) raceDetailsObj;

        // The three detail steps run in this order, and the first failure aborts the rest. Any
        // earlier step may already have written into the builder, but that builder is dropped when
        // null is returned.
        if (!setCoursePoints(builder, raceDetailsObjJ)) {
            Log.e(TAG, "fromRaceDetailsJson setCoursePoints FAILED");
            return null;
        }

        if (!setCourseSectors(builder, raceDetailsObjJ)) {
            Log.e(TAG, "fromRaceDetailsJson setCourseSectors FAILED");
            return null;
        }

        if (!setTrackPoints(builder, raceDetailsObjJ)) {
            Log.e(TAG, "fromRaceDetailsJson setTrackPoints FAILED");
            return null;
        }

        return builder;
    }

    /**
     * Reads "race_id", "race_name", "race_updated" (ISO 8601) and "race_distance".
     */

    @CheckResult @Nullable
    private static StdRouteBuilder fromRaceSummaryJson(@NonNull JSONObject json, int providerType) {
        // MUST HAVE "race_id"
        Integer raceIdObj = JsonHelper.queryInt(json, "race_id");
        // The id becomes the provider id of the route, so it is mandatory.
        if (raceIdObj == null) {
            Log.e(TAG, "fromRaceSummaryJson no race_id");
            return null;
        }

        // MUST HAVE "race_name"
        String raceNameObj = JsonHelper.queryString(json, "race_name");
        if (raceNameObj == null) {
            Log.e(TAG, "fromRaceSummaryJson no race_name");
            return null;
        }

        // The integer id is turned into its decimal string, for example 42 becomes "42", to form
        // the CruxRouteId together with providerType.
        String providerId = "" + raceIdObj;

        CloudRouteDao raceDao = CloudRouteDao.queryOrCreate(new CruxRouteId(providerType, providerId), raceNameObj, StdRouteFileType.BBS_RACE_JSON);

        Date updateTimeMs = JsonHelper.queryISO8601Date(json, "race_updated");
        // A missing or unparsable update time is stored as 0 ms, the epoch, instead of failing the
        // parse.
        if (updateTimeMs == null) {
            Log.w(TAG, "fromRaceSummaryJson no race_updated");
            updateTimeMs = new Date(0);
        }
        raceDao.setProviderUpdateTimeMs(updateTimeMs.getTime());

        // CHECK HAVE "race_distance"
        Double raceDistanceObj = JsonHelper.queryDouble(json, "race_distance");
        // Distance is only written when present, so otherwise the DAO keeps whatever distance it
        // already had.
        if (raceDistanceObj != null) {
            raceDao.setDistanceM(raceDistanceObj);
        }

        Log.v(TAG, "fromRaceSummaryJson distanceM=" + raceDistanceObj);

        return new StdRouteBuilder(raceDao);
    }

    /**
     * Reads "course_details[0]" as a course summary and, when loadDetail is set,
     * its "track_points".
     */
    @CheckResult @Nullable
    private static StdRouteBuilder fromCourseDetailsJson(@NonNull JSONObject json, int providerType, boolean loadDetail) {

        // Unlike races, the course summary fields sit directly on course_details[0], so the same
        // object feeds both the summary and the track points.
        Object courseDetailsObj = JsonHelper.query(json, "course_details:0");
        if (courseDetailsObj instanceof JSONObject == false) {
            Log.e(TAG, "fromCourseDetailsJson no course_details");
            return null;
        }

        JSONObject courseDetailsObjJ = (JSONObject) courseDetailsObj;

        StdRouteBuilder builder = fromCourseSummaryJson(courseDetailsObjJ, providerType);

        if (builder == null) {
            Log.e(TAG, "fromRaceJson fromCourseSummaryJson FAILED");
            return null;
        }

        // Courses have no course points or sectors; only track points are read as detail.
        if (!loadDetail)
            return builder;

        if (!setTrackPoints(builder, courseDetailsObjJ)) {
            Log.e(TAG, "fromRaceJson setTrackPoints FAILED");
            return null;
        }

        return builder;
    }

    /**
     * Reads "course_id", "course_name" and "course_distance".
     */
    @CheckResult @Nullable
    private static StdRouteBuilder fromCourseSummaryJson(@NonNull JSONObject json, int providerType) {
        // MUST HAVE "course_id"
        Integer courseIdObj = JsonHelper.queryInt(json, "course_id");
        if (courseIdObj == null) {
            Log.e(TAG, "fromCourseSummaryJson no course_id");
            return null;
        }

        // CHECK HAVE "course_name", empty name if missing
        String courseNameObj = JsonHelper.queryString(json, "course_name");
        // A missing name is not fatal for courses; an empty name is used instead.
        if (courseNameObj == null) {
            Log.e(TAG, "fromCourseSummaryJson no course_name");
            courseNameObj = "";
        }

        String providerId = "" + courseIdObj;

        CloudRouteDao raceDao = CloudRouteDao.queryOrCreate(new CruxRouteId(providerType, providerId), courseNameObj, StdRouteFileType.BBS_RACE_JSON);

        // Course JSON has no update time, so the provider update time is always reset to 0 here.
        raceDao.setProviderUpdateTimeMs(0);

        // CHECK HAVE "course_distance"
        Double courseDistanceObj = JsonHelper.queryDouble(json, "course_distance");
        if (courseDistanceObj != null) {
            raceDao.setDistanceM(courseDistanceObj);
        }

        Log.v(TAG, "fromCourseSummaryJson distanceM=" + courseDistanceObj);

        return new StdRouteBuilder(raceDao);
    }

    /**
     * Builds every course point from the course_points array before touching the builder, so the
     * builder only receives the list when every entry is valid. Returns false on a missing array
     * or an invalid point.
     */
    private static boolean setCoursePoints(@NonNull StdRouteBuilder builder, JSONObject json) {
        ArrayList<CoursePoint> coursePoints = new ArrayList<>();

        try {
            // getJSONArray throws JSONException when the key is absent or not an array, which
            // lands in the catch below and returns false.
            JSONArray coursePointsObj = json.getJSONArray("course_points");
            if (coursePointsObj != null) {
                int count = coursePointsObj.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject point = (JSONObject) coursePointsObj.get(i);

                    Double latitude = JsonHelper.queryDouble(point, "latitude");
                    Double longitude = JsonHelper.queryDouble(point, "longitude");
                    Double distance = JsonHelper.queryDouble(point, "distance");
                    Double powerW = JsonHelper.queryDouble(point, "power");
                    Double speedMps = JsonHelper.queryDouble(point, "speed");

                    // latitude, longitude and distance are required; one bad point rejects the
                    // whole list.
                    if ((longitude == null) || (latitude == null) || (distance == null)) {
                        Log.e(TAG, "fromJson Invalid lat/lng in point.", longitude, latitude, distance);
                        return false;
                    }

                    GeoLocation location = new GeoLocation(latitude, longitude);

                    String description = null;

                    // A text description is only built when both power and speed are present. It
                    // is the formatted power with its unit, a newline, then the formatted speed
                    // with its unit; otherwise the description stays null.
                    if ((powerW != null) && (speedMps != null)) {
                        StdFormatter formatter = StdFormatter.get();
                        description = formatter.format(CruxDataType.POWER, powerW, "[v][u]\n", 0) +
                                formatter.format(CruxDataType.SPEED, speedMps, "[v][u]", 0);
                    }

                    // Every BBS course point becomes a WAY_POINT placed at its distance along the
                    // route.
                    CoursePoint coursePoint = new CoursePoint(CoursePoint.Type.WAY_POINT,
                            location,
                            distance,
                            description,
                            null,
                            null);

                    coursePoints.add(coursePoint);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "getCoursePoints failed to read course_points from json", e);
            return false;
        }

        builder.setCoursePoints(coursePoints, false);
        return true;
    }

    /**
     * Reads track_points into StdCrumbs carrying latitude, longitude, elevation and distance. All
     * four are required for each point. The builder only receives the crumbs after the whole array
     * has been read.
     */
    private static boolean setTrackPoints(@NonNull StdRouteBuilder builder, JSONObject json) {
        try {
            // getJSONArray throws JSONException when the key is absent, so a missing track_points
            // array returns false through the catch.
            JSONArray pointObjs = json.getJSONArray("track_points");
            if (pointObjs == null) {
                Log.e(TAG, "fromJson Invalid track_points");
                return false;
            }
            int size = pointObjs.length();
            // The list is presized to the array length, since every point either becomes exactly
            // one crumb or aborts the read.
            List<StdCrumb> stdCrumbs = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                JSONObject pointObj = (JSONObject) pointObjs.get(i);

                Double latitude = JsonHelper.queryDouble(pointObj, "latitude");
                Double longitude = JsonHelper.queryDouble(pointObj, "longitude");
                Double elevation = JsonHelper.queryDouble(pointObj, "elevation");
                Double distance = JsonHelper.queryDouble(pointObj, "distance");

                // Unlike course points, elevation is also required here.
                if ((longitude == null) || (latitude == null) || (distance == null) || (elevation == null)) {
                    Log.e(TAG, "fromJson Invalid lat/lng in point " + longitude, latitude, distance, elevation);
                    return false;
                }

                StdCrumb stdCrumb = new StdCrumb(latitude, longitude, elevation, distance);

                stdCrumbs.add(stdCrumb);
            }
            // Only reached when every point parsed.
            builder.setStdCrumbs(stdCrumbs, false);
        } catch (JSONException e) {
            Log.w(TAG, "fromJson Failed to load detail", e);
            return false;
        }

        return true;
    }

    /**
     * Reads the "segments" array. Each segment needs "distance", "grade", "power",
     * "speed", "time", "rolling_resistance", "bike_weight" and "rider_weight";
     * "wind_effect", "drag_effect" and "air_density" are optional.
     */

    private static boolean setCourseSectors(@NonNull StdRouteBuilder builder, JSONObject json) {
        // Sectors are built in array order. Each one starts where the previous one ended.
        ArrayList<CourseSector> courseSectors = new ArrayList<>();

        try {
            JSONArray courseSectorsObj = json.getJSONArray("segments");
            if (courseSectorsObj != null) {
                // Running start distance in metres. For example, segments of 100 m and 250 m start
                // at 0 m and 100 m, and the running value ends at 350 m.
                double distanceM = 0; // start of the current sector

                int count = courseSectorsObj.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject courseSectorObj = (JSONObject) courseSectorsObj.get(i);

                    Double sectorDistance = JsonHelper.queryDouble(courseSectorObj, "distance");
                    Double grade = JsonHelper.queryDouble(courseSectorObj, "grade");
                    Double powerW = JsonHelper.queryDouble(courseSectorObj, "power");
                    Double speedMps = JsonHelper.queryDouble(courseSectorObj, "speed");
                    Double timeS = JsonHelper.queryDouble(courseSectorObj,"time");
                    Double windSpeedMps = JsonHelper.queryDouble(courseSectorObj, "wind_effect");
                    Double rollingResistance = JsonHelper.queryDouble(courseSectorObj, "rolling_resistance");
                    Double dragEffect = JsonHelper.queryDouble(courseSectorObj, "drag_effect");
                    Double airDensity = JsonHelper.queryDouble(courseSectorObj, "air_density");
                    Double bikeWeight = JsonHelper.queryDouble(courseSectorObj, "bike_weight");
                    Double riderWeight= JsonHelper.queryDouble(courseSectorObj, "rider_weight");

                    // wind_effect, drag_effect and air_density may be missing; every other field
                    // is required, and one bad segment rejects all of them.
                    if ((powerW == null) || (speedMps == null) || (timeS == null) || (sectorDistance == null) || (grade == null) || (rollingResistance == null) || (bikeWeight == null) || (riderWeight == null)) {
                        Log.e(TAG, "setCourseSectors Invalid segment.", courseSectorObj);
                        return false;
                    }

                    // The sector's own distance is not stored; it only advances the start of the
                    // next sector.
                    Distance sectorStart = Distance.fromMeters(distanceM);
                    // grade is read as a percentage.
                    Angle grade2 = Angle.fromPercent(grade);
                    Power powerW2 = Power.fromWatts(powerW);
                    Speed speed = Speed.fromMps(speedMps);
                    Speed windSpeed = (windSpeedMps == null) ? null : Speed.fromMps(windSpeedMps);
                    // The drag factor is the product of drag_effect and air_density, and is null
                    // unless both are present.
                    Double dragFactor = (dragEffect == null || airDensity == null) ? null : dragEffect * airDensity;
                    // Total mass is bike plus rider, for example 8 kg + 70 kg = 78 kg.
                    Weight weight = Weight.fromKg(bikeWeight+riderWeight);
                    TimePeriod timePeriod = TimePeriod.fromSeconds(timeS);

                    CourseSector courseSector = new CourseSector(sectorStart, grade2, powerW2, speed, timePeriod, windSpeed, dragFactor, rollingResistance,  weight);
                    courseSectors.add(courseSector);

                    Log.v(TAG, "setCourseSectors ADD", courseSector);
                    // Advanced after the sector is added, so sectorStart of segment i is the sum
                    // of the distances of segments 0 to i−1.
                    distanceM += sectorDistance;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "setCourseSectors failed to read segments from json", e);
            return false;
        }

        builder.setCourseSectors(courseSectors);
        return true;
    }

}
