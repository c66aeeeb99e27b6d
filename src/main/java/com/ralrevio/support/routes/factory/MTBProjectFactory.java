/*
 * Builds a StdRouteBuilder from one MTB Project route JSON object. It finds or creates the
 * matching CloudRouteDao and fills in distance, ascent and provider update time when those are
 * present. The id and name are required. A conditionDate that is present but unparsable also makes
 * the call return null. The date is parsed with one shared SimpleDateFormat, which is locked
 * during each parse.
 */
package com.ralrevio.support.routes.factory;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.Distance;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MTBProjectFactory {

    private static final String TAG = "MTBProjectFactory";

    @CheckResult @Nullable
    public static StdRouteBuilder fromJson(@NonNull JSONObject json) {
        // Start time, used only to log how long the parse took.
        long upTimeMs = TimePeriod.upTimeMs();

        Long routeIdObj = JsonHelper.queryLong(json, "id");
        if (routeIdObj == null) {
            Log.e(TAG, "fromJson missing id");
            return null;
        }

        String nameObj = JsonHelper.queryString(json, "name");
        if (nameObj == null) {
            Log.e(TAG, "fromJson missing name");
            return null;
        }

        // The long id becomes its decimal string, for example 12345 becomes "12345".
        String providerId = "" + routeIdObj;

        // 33 is the provider type of this route source
        CloudRouteDao raceDao = CloudRouteDao.queryOrCreate(new CruxRouteId(33, providerId), nameObj, StdRouteFileType.GPX);
        raceDao.setCruxWorkoutType(0);

        JsonHelper.queryString(json, "summary");

        // length is given in kilometres and stored as metres, so 2.5 becomes 2500 m.
        Double lengthObj = JsonHelper.queryDouble(json, "length");
        if (lengthObj != null) {
            Log.v(TAG, "fromJson summaryDistanceKm=" + lengthObj);
            raceDao.setDistanceM(Distance.km_to_m(lengthObj));
        }

        Double ascentM = JsonHelper.queryDouble(json, "ascent");
        if (ascentM != null) {
            Log.v(TAG, "fromJson summaryElevationM=" + ascentM);
            raceDao.setAscentM(ascentM);
        }

        // format "yyyy-MM-dd HH:mm:ss"
        String updatedAtStr = JsonHelper.queryString(json, "conditionDate");
        // With no conditionDate, the DAO's provider update time is left unchanged.
        if (updatedAtStr != null) {
            Date updatedAt = dateFromString(updatedAtStr);

            // A date that is present but cannot be parsed rejects the whole route.
            if (updatedAt == null) {
                Log.e(TAG, "fromJson bad updatedAtStr", updatedAtStr);
                return null;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(updatedAt);

            int year = cal.get(Calendar.YEAR);
            // Dates in 1970 or earlier are replaced by the current time.
            if (year <= 1970) {
                Log.v(TAG, "fromJson got a bad date, use today instead.");
                updatedAt = new Date();
            }

            Log.v(TAG, "fromJson updatedAt=" + updatedAt);
            raceDao.setProviderUpdateTimeMs(updatedAt.getTime());
        }

        Log.v(TAG, "fromJson took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");

        return new StdRouteBuilder(raceDao);
    }

    /**
     * Attempt to create a Date object from a formatted String "yyyy-MM-dd HH:mm:ss".
     */
    @CheckResult
    private static Date dateFromString(@Nullable String dateString) {
        // Returns null on null input or a ParseException. Since DateFormat.parse(String) reads
        // from the start of the text, trailing characters after a valid date do not cause a
        // failure.
        if (dateString == null) {
            Log.i(TAG, "dateFromString dateString is null");
            return null;
        }

        try {
            DateFormat f = DATE_FORMAT;
            // SimpleDateFormat keeps internal state while parsing, so the shared instance is
            // locked for each parse.
            synchronized (f) {
                return f.parse(dateString);
            }
        } catch (ParseException e) {
            Log.assert_("dateFromString failed to parse date", e);
            return null;
        }
    }

    /**
     * Locale.US keeps the digits independent of the device locale. The time is read in the JVM's
     * default time zone.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
