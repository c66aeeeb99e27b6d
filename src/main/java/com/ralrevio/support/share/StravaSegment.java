/*
 * Wraps one segment's JSON object and reads its fields through the query helpers inherited from
 * StravaObject. Instances come only from create, which returns null when the object has no numeric
 * "id", so every built segment has one. Most fields have two getters: one returns a boxed value
 * that may be null, and an overload passes its argument on to the query as the default. Segment
 * ids are built from the same "id" string, and the PR time falls back across three separate keys.
 */
package com.ralrevio.support.share;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.segments.StdSegmentId;
import com.ralrevio.support.segments.StdSegmentProviderType;

import org.json.JSONObject;

public class StravaSegment extends StravaObject {

    private static final Logger L = new Logger("StravaSegment");

    /**
     * Private so that callers go through create, which turns the missing-id exception into a null
     * result.
     */
    private StravaSegment(JSONObject jsonObject) throws JsonObject.MissingJsonObjectDataException {
        super(jsonObject);

        // An object without a numeric id is rejected here, so getId and the StdSegmentId getters
        // can rely on "id" being present.
        if (queryNumber("id") == null) {
            throw new JsonObject.MissingJsonObjectDataException("id");
        }
    }

    public String getActivityTypeStr() {
        return queryString("activity_type");
    }

    public Double getAscentM() {
        return queryDouble("total_elevation_gain");
    }

    public Integer getAthleteCount() {
        return queryInt("athlete_count");
    }

    public String getCity() {
        return queryString("city");
    }

    public Integer getClimbCat() {
        return queryInt("climb_category");
    }

    /**
     * Same key as getClimbCat, but returns a primitive with the caller's value as the query
     * default instead of a nullable Integer.
     */
    public int getClimbCategory(int value) {
        return queryInt("climb_category", value);
    }

    public String getCountry() {
        return queryString("country");
    }

    public TimeInstant getCreatedAt() {
        return queryTimeInstant("created_at");
    }

    public Double getDistanceM() {
        return queryDouble("distance");
    }

    public double getDistanceM(double value) {
        return queryDouble("distance", value);
    }

    public Integer getEffortCount() {
        return queryInt("effort_count");
    }

    public double getElevationMaxM(double value) {
        return queryDouble("elevation_high", value);
    }

    public Double getElevationMaxM() {
        return queryDouble("elevation_high");
    }

    public Double getElevationMinM() {
        return queryDouble("elevation_low");
    }

    public double getElevationMinM(double value) {
        return queryDouble("elevation_low", value);
    }

    public double getEndLatDeg(double value) {
        return queryDouble("end_latlng:0", value);
    }

    public Double getEndLatDeg() {
        return queryDouble("end_latlng:0");
    }

    public double getEndLonDeg(double value) {
        return queryDouble("end_latlng:1", value);
    }

    public Double getEndLonDeg() {
        return queryDouble("end_latlng:1");
    }

    public double getGradeAvgPercent(double value) {
        return queryDouble("average_grade", value);
    }

    public Double getGradeMaxPercent() {
        return queryDouble("maximum_grade");
    }

    public double getGradeMaxPercent(double value) {
        return queryDouble("maximum_grade", value);
    }

    /**
     * The 0L default should not be reached, because the constructor already required "id"; an id
     * of 12345 gives "12345".
     */
    public String getId() {
        return "" + queryLong("id", 0L);
    }

    public Long getMapId() {
        return queryLong("map:id");
    }

    public String getMapPolyline() {
        return queryString("map:polyline");
    }

    public String getMapPolyline(String value) {
        return queryString("map:polyline", value);
    }

    public String getName() {
        return queryString("name");
    }

    public String getName(String value) {
        return queryString("name", value);
    }

    public double getPrEffortDistance(double value) {
        return queryDouble("athlete_pr_effort:distance", value);
    }

    public int getPrEffortElapsedTime(int value) {
        return queryInt("athlete_pr_effort:elapsed_time", value);
    }

    /**
     * The id is converted to text only when present, so a segment with no PR effort gives null
     * rather than the string "null".
     */
    public String getPrEffortId() {
        Long id = queryLong("athlete_pr_effort:id");
        return id != null ? "" + id : null;
    }

    public String getPrEffortStartDate(String value) {
        return queryString("athlete_pr_effort:start_date", value);
    }

    public String getPrEffortStartDateLocal(String value) {
        return queryString("athlete_pr_effort:start_date_local", value);
    }

    /**
     * NB 3 possible PRs.
     */
    public int getPrEffortTimeSec(int value) {
        {
            // Three places can hold a PR time, and they are tried in this order; the first
            // non-null one wins. For example, if "pr_time" is absent and
            // "athlete_segment_stats:pr_elapsed_time" is 300, the result is 300 and the third key
            // is never read.
            Integer prTime = queryInt("pr_time");
            if (prTime != null) {
                return prTime;
            }
        }

        {
            Integer prElapsedTime = queryInt("athlete_segment_stats:pr_elapsed_time");
            if (prElapsedTime != null) {
                return prElapsedTime;
            }
        }

        {
            Integer prEffortElapsedTime = queryInt("athlete_pr_effort:elapsed_time");
            if (prEffortElapsedTime != null) {
                return prEffortElapsedTime;
            }
        }

        // Returned only when none of the three keys yields a value.
        return value;
    }

    public StdSegmentId getSegmentId() {
        // getId already returns a String, so the extra "" concatenation does not change the value;
        // this gives the same id as getStdSegmentId.
        return new StdSegmentId(StdSegmentProviderType.STRAVA, "" + getId());
    }

    public String getStarredDate(String value) {
        return queryString("starred_date", value);
    }

    public double getStartLatDeg(double value) {
        return queryDouble("start_latlng:0", value);
    }

    public Double getStartLatDeg() {
        return queryDouble("start_latlng:0");
    }

    public double getStartLonDeg(double value) {
        return queryDouble("start_latlng:1", value);
    }

    public Double getStartLonDeg() {
        return queryDouble("start_latlng:1");
    }

    public String getState() {
        return queryString("state");
    }

    public StdSegmentId getStdSegmentId() {
        return new StdSegmentId(StdSegmentProviderType.STRAVA, "" + getId());
    }

    public TimeInstant getUpdatedAt() {
        return queryTimeInstant("updated_at");
    }

    public Boolean isHazardous() {
        return queryBool("hazardous");
    }

    public boolean isPrEffortKom() {
        return queryBool("athlete_pr_effort:is_kom", false);
    }

    public Boolean isPrivate() {
        return queryBool("private");
    }

    public boolean isRide() {
        // The comparison is exact and case-sensitive, and a missing activity type makes both
        // isRide and isRun return false.
        final String type = getActivityTypeStr();
        return type != null && type.equals("Ride");
    }

    public boolean isRun() {
        final String type = getActivityTypeStr();
        return type != null && type.equals("Run");
    }

    public Boolean isStarred() {
        return queryBool("starred");
    }

    @Override
    public String toString() {
        return "StravaSegment [" + getId() + "]";
    }

    /**
     * Returns null instead of throwing when "id" is missing, so callers must check the result
     * before using it.
     */
    public static StravaSegment create(JSONObject jsonObject) {
        try {
            return new StravaSegment(jsonObject);
        } catch (JsonObject.MissingJsonObjectDataException e) {
            L.e("create MissingJsonObjectDataException", e);
            e.printStackTrace();
            return null;
        }
    }
}
