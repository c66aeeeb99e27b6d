/*
 * Builds a StdRouteBuilder from one trail JSON object holding only summary data: id, name,
 * distance, elevation gain and update time, with no track points. The trail is keyed by provider
 * number 32 plus its id and stored as a GPX route. A missing id, a missing name or an unparseable
 * "updated" string makes the whole result null. dateFromString turns the timestamp's "Z" marker
 * into a numeric offset before parsing it with one shared, lock-guarded formatter.
 */
package com.ralrevio.support.routes.factory;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SingleTracksFactory {

    private final static String TAG = "SingleTracksFactory";

    /**
     * Fields other than id and name are optional, so each one is written to the DAO only when
     * present.
     */
    public static StdRouteBuilder fromJson(JSONObject trail) {
        final long startUpTime = TimePeriod.upTimeMs();

        Long id = JsonHelper.queryLong(trail, "id");

        if (id == null) {
            Log.e(TAG, "fromJson missing id");
            return null;
        }

        String name = JsonHelper.queryString(trail, "name");

        if (name == null) {
            Log.e(TAG, "fromJson missing name");
            return null;
        }

        // The numeric id is turned into a string with id + "", so an id of 123 becomes the route
        // key "123".
        CruxRouteId cruxRouteId = new CruxRouteId(32, id + "");

        final CloudRouteDao cloudRouteDao = CloudRouteDao.queryOrCreate(cruxRouteId, name, StdRouteFileType.GPX);
        cloudRouteDao.setCruxWorkoutType(0);

        JsonHelper.queryString(trail, "description");

        Double distanceM = JsonHelper.queryDouble(trail, "distance");

        if (distanceM != null) {
            Log.v(TAG, "fromJson summaryDistanceM=" + distanceM);
            cloudRouteDao.setDistanceM(distanceM);
        }

        Double ascentM = JsonHelper.queryDouble(trail, "elevation_gain");
        if (ascentM != null) {
            Log.v(TAG, "fromJson summaryElevationM=" + ascentM);
            cloudRouteDao.setAscentM(ascentM);
        }

        // An absent "updated" leaves the provider update time untouched, but a present one that
        // fails to parse rejects the trail.
        String updatedAtStr = JsonHelper.queryString(trail, "updated");
        if (updatedAtStr != null) {
            Date updatedAt = dateFromString(updatedAtStr);
            if (updatedAt == null) {
                Log.e(TAG, "fromJson bad updatedAtStr", updatedAtStr);
                return null;
            }
            cloudRouteDao.setProviderUpdateTimeMs(updatedAt.getTime());
            Log.v(TAG, "fromJson updatedAt=" + updatedAt);
        }

        Log.v(TAG, "fromJson took", TimePeriod.upTimeElapsedMs(startUpTime), "ms");
        return new StdRouteBuilder(cloudRouteDao);
    }

    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance is wrapped in
     * synchronized on the instance itself.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    /**
     * Matches ":" plus two digits plus "Z", for example ":45Z" at the end of a time with whole
     * seconds.
     */
    private final static Pattern ALT_DATE_PATTERN = Pattern.compile(":[0-9][0-9]Z");

    private static Date dateFromString(String s) {
        if (s == null) return null;

        // Replaces the "Z" zone marker with an explicit offset before parsing. When "Z" directly
        // follows two-digit seconds, it becomes "+0000", the offset form the Z pattern letter
        // parses.
        s = ALT_DATE_PATTERN.matcher(s).find() ? s.replace("Z", "+0000") : s.replace("Z", "+00:00");

        try {
            synchronized (DATE_FORMAT) {
                // Parsing starts at the beginning of the string, and ParseException is thrown only
                // when that start cannot be parsed.
                return DATE_FORMAT.parse(s);
            }
        } catch (ParseException e) {
            // A parse failure is asserted and then turned into a null return, which fromJson
            // treats as a bad trail.
            Log.assert_("dateFromString failed to parse date", e);
        }

        return null;
    }

}
