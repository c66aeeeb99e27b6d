/*
 * Identifies a workout by its app token and workout number. The id converts to and from a
 * colon-joined token and to and from Bundle or Intent extras. equals and hashCode compare both
 * parts, and the static parsers return null on malformed input instead of throwing.
 */
package com.ralrevio.support.stdworkout;

import android.content.Intent;
import android.os.Bundle;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

/**
 * Unique identifier for a workout.
 */
public class StdWorkoutId {

    private static final String TAG = "StdWorkoutId";

    private final String appToken;

    private final int workoutNum;

    public StdWorkoutId(String appToken, int workoutNum) {
        this.appToken = appToken;
        this.workoutNum = workoutNum;
    }

    /**
     * Format = appToken:workoutNum
     */
    public String getCloudWorkoutToken() {
        // Token "abc" with number 7 gives "abc:7", which fromCloudSummaryToken parses back
        // provided the token itself contains no colon.
        return getAppToken() + ":" + getWorkoutNum();
    }

    /**
     * @param cloudWorkoutToken accepts a CloudWorkout id String
     * @return StdWorkoutId
     */
    public static StdWorkoutId fromCloudSummaryToken(String cloudWorkoutToken) {
        // Exactly two parts are required: "abc:7" passes, "a:b:7" gives three, and "abc:" gives
        // one because split drops trailing empty strings.
        String[] split = cloudWorkoutToken.split(":");

        if (split.length != 2) {
            Log.e(TAG, "fromCloudSummaryToken invalid cloudSummaryToken", cloudWorkoutToken);
            return null;
        }

        // A null here means the second part is not a whole number.
        Integer workoutNum = Convert.toInt(split[1]);
        if (workoutNum == null) {
            Log.e(TAG, "fromCloudSummaryToken invalid cloudSummaryToken", cloudWorkoutToken);
            return null;
        }

        return new StdWorkoutId(split[0], workoutNum);
    }

    /**
     * @return the deviceID that recorded this workout
     */
    public String getDeviceId() {
        return appToken;
    }

    /**
     * @return the deviceID that recorded this workout
     */
    public String getAppToken() {
        return appToken;
    }

    /**
     * @return the workout num
     */
    public int getWorkoutNum() {
        return workoutNum;
    }

    @Override
    public int hashCode() {
        // appToken is dereferenced here and in equals, so both need a non-null token, which the
        // constructor does not check.
        int result = appToken.hashCode();
        result = 31 * result + workoutNum;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        StdWorkoutId that = (StdWorkoutId) o;

        if (workoutNum != that.workoutNum) return false;
        return appToken.equals(that.appToken);
    }

    public boolean matches(String appToken) {
        return this.appToken.equals(appToken);
    }

    @Override
    public String toString() {
        return appToken + ":" + workoutNum;
    }

    public void populateBundle(Bundle bundle, String prefix) {
        // Prefixing the keys lets several ids share one Bundle.
        bundle.putString(prefix + ".StdWorkoutId.appToken", appToken);
        bundle.putInt(prefix + ".StdWorkoutId.workoutNum", workoutNum);
    }

    public void populateIntent(Intent intent, String prefix) {
        Bundle bundle = new Bundle();
        populateBundle(bundle, prefix);
        // The inner Bundle goes under the bare prefix, which is the key fromIntent reads back.
        intent.putExtra(prefix, bundle);
    }

    public static StdWorkoutId fromBundle(Bundle bundle, String prefix) {
        String appToken = bundle.getString(prefix + ".StdWorkoutId.appToken", null);
        if (appToken == null) return null;

        int workoutNum = bundle.getInt(prefix + ".StdWorkoutId.workoutNum", -1);
        // -1 is the missing marker, so an id whose workoutNum really is -1 reads back as null.
        if (workoutNum == -1) return null;

        return new StdWorkoutId(appToken, workoutNum);
    }

    public static StdWorkoutId fromIntent(Intent intent, String prefix) {
        Bundle bundleExtra = intent.getBundleExtra(prefix);
        if (bundleExtra == null) return null;

        return fromBundle(bundleExtra, prefix);
    }

}
