/*
 * Maps one row of the Segment table through ORMLite annotations and provides static queries over
 * it. populate copies a Strava segment and its live data into the fields and stamps the sync time.
 * commit then writes the row with createOrUpdate and, on success, sends a local COMMIT broadcast
 * carrying the segment id to Listener subclasses. The static queries look rows up by id, by
 * geohash prefix, by an area built from several prefixes, or by provider and sync age.
 * createStdSegment turns a row into a provider-specific StdSegment, and the getters replace
 * missing values with fallbacks and log an assertion.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdGeoHashHelper;
import com.ralrevio.support.share.StravaLiveSegment;
import com.ralrevio.support.share.StravaSegment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.ralrevio.support.database.StdDatabase.ColVal.ColValCompareType.le;
import static com.ralrevio.support.database.StdDatabase.ColVal.ColValCompareType.like;

/**
 * Database row for a segment.
 */
@DatabaseTable(tableName = "Segment")
public class StdSegmentDao extends StdDao {

    private static final String TAG = "StdSegmentDao";

    /**
     * The static queries use these column names, so they must match the columnName values on the
     * annotated fields. SEGMENT_GEOHASH and SEGMENT_SYNCTIME feed the annotations directly, while
     * provider and uid are repeated there as literals.
     */
    private static final String SEGMENT_PROVIDER = "provider";

    private static final String SEGMENT_PROVIDER_ID = "uid";

    private static final String SEGMENT_GEOHASH = "geoHash";

    private static final String SEGMENT_SYNCTIME = "syncTimeMs";

    @DatabaseField(columnName = "provider")
    protected String mProviderKey;

    @DatabaseField(columnName = "uid")
    protected String mProviderSegmentId;

    @DatabaseField(columnName = "name")
    protected String mName;

    @DatabaseField(columnName = "distance")
    protected double mDistanceM;

    @DatabaseField(columnName = "averageGrade")
    protected double mGradeAvgPercent;

    @DatabaseField(columnName = "maximumGrade")
    protected double mGradeMaxPercent;

    @DatabaseField(columnName = "elevationHigh")
    protected double mElevationMaxM;

    @DatabaseField(columnName = "elevationLow")
    protected double mElevationMinM;

    /**
     * Geohash of the start point, derived in populate from the start coordinates; the prefix
     * queries match against this column.
     */
    @DatabaseField(columnName = SEGMENT_GEOHASH)
    protected String mStartGeoHash;

    @DatabaseField(columnName = "startLat")
    protected double mStartLatDeg;

    @DatabaseField(columnName = "startLng")
    protected double mStartLonDeg;

    @DatabaseField(columnName = "endLat")
    protected double mEndLatDeg;

    @DatabaseField(columnName = "endLng")
    protected double mEndLonDeg;

    /**
     * populate stores -1 here when the source gives no climb category.
     */
    @DatabaseField(columnName = "climbCat")
    protected int mClimbCategory;

    @DatabaseField(columnName = "city")
    protected String mCity;

    @DatabaseField(columnName = "state")
    private String mState;

    @DatabaseField(columnName = "country")
    private String mCountry;

    @DatabaseField(columnName = "prTime")
    protected int mPrEffortTimeSec;

    @DatabaseField(columnName = "prEffortIdStr")
    protected String mPrEffortId;

    @DatabaseField(columnName = "prEffortelapsedTime")
    protected int mPrEffortElapsedTimeSec;

    @DatabaseField(columnName = "prEffortDistance")
    protected double mPrEffortDistanceM;

    @DatabaseField(columnName = "prEffortStartDate")
    protected String mPrEffortStartDate;

    @DatabaseField(columnName = "prEffortStartDateLocal")
    protected String mPrEffortStartDateLocal;

    @DatabaseField(columnName = "isKOM")
    protected boolean mPrEffortIsKom;

    /**
     * populate resets this to 0 every time it runs.
     */
    @DatabaseField(columnName = "goal")
    protected int mGoalEffortTimeSec;

    @DatabaseField(columnName = "starredDate")
    protected String mStarredDate;

    @DatabaseField(columnName = "polyLine")
    protected String mPolyLine;

    @DatabaseField(columnName = "leaderId")
    protected int mKomAthleteId;

    @DatabaseField(columnName = "leaderName")
    protected String mKomAthleteName;

    @DatabaseField(columnName = "leaderTime")
    protected int mKomEffortTimeSec;

    @DatabaseField(columnName = "komEffortIdStr")
    protected String mKomEffortId;

    /**
     * Wall-clock time in milliseconds of the last populate; the provider/olderThan query selects
     * rows by it.
     */
    @DatabaseField(columnName = SEGMENT_SYNCTIME)
    protected long mSyncTimeMs;

    /**
     * SimpleDateFormat is not thread-safe, so getStarredDate locks on this shared instance while
     * parsing; Locale.US keeps parsing independent of the device locale.
     */
    private final static DateFormat ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    public StdSegmentDao() {
    }

    /**
     * Sets only the identity columns; the remaining fields are expected to be filled by populate
     * before commit.
     */
    public StdSegmentDao(StdSegmentId id) {
        mProviderKey = id.getProviderType().getKey();
        mProviderSegmentId = id.getProviderId();
    }

    /**
     * Write the dao to the database.
     * This will invoke {@link Listener#notifyCommit(Context, StdSegmentId)}.
     */
    public void commit(@NonNull StdDatabase tx) {
        Log.i(TAG, "commit");
        // The broadcast goes out only when createOrUpdate returns true, so listeners hear nothing
        // about a write it reports as failed.
        if (tx.createOrUpdate(this)) {
            Listener.notifyCommit(tx.getContext(), getStdSegmentId());
        }
    }

    @WorkerThread
    @Nullable
    public StdSegment createStdSegment() {
        StdSegmentProviderType provider = getProvider();
        // Only STRAVA has a StdSegment implementation here; any other provider logs an assertion
        // and yields null. Because getProvider falls back to STRAVA, a row with a missing or
        // unknown key still produces a StdSegmentStrava.
        switch (provider) {
            case STRAVA:
                return new StdSegmentStrava(this);
            default:
                Log.assert_("Invalid provider " + provider);
                return null;
        }
    }

    public void delete(StdDatabase tx) {
        Log.i(TAG, "delete");
        tx.delete(this);
    }

    /**
     * @return the segment's country or "" if unknown.
     */
    @NonNull
    public String getCountry() {
        return (mCountry == null) ? "" : mCountry;
    }

    /**
     * @return the segment's distance in meters.
     */
    public double getDistanceM() {
        return mDistanceM;
    }

    /**
     * @return the user or kom effort time in seconds, or 0 if unknown.
     */
    public int getEffortTimeSec(StdSegmentEffortType type) {
        int t = 0;
        switch (type) {
            case PR:
                t = mPrEffortTimeSec;
                break;

            case KOM:
                t = mKomEffortTimeSec;
                break;

            case LAST:
            default:
                t = 0;
                break;
        }

        // Stored times at or below zero mean unknown and come back as 0, e.g. a PR time of -1
        // returns 0; LAST is not stored on the row and always returns 0.
        return (t > 0) ? t : 0;
    }

    /**
     * @return the segment's ending latitude
     */
    public double getEndLat() {
        return mEndLatDeg;
    }

    /**
     * @return the segment's ending longitude
     */
    public double getEndLon() {
        return mEndLonDeg;
    }

    /**
     * @return King of the mountain effort, see {@link StdSegmentEffortType#KOM}.
     */
    public String getKomEffortId() {
        return mKomEffortId;
    }

    /**
     * @return the segment's name or ""
     */
    @NonNull
    public String getName() {
        return (mName == null) ? "" : mName;
    }

    /**
     * @return the segment's encoded polyline, or {@code dvalue} if not set.
     */
    public String getPolyLine(String dvalue) {
        return mPolyLine != null ? mPolyLine : dvalue;
    }

    /**
     * @return personal record effort, see {@link StdSegmentEffortType#PR}.
     */
    public String getPrEffortId() {
        return mPrEffortId;
    }

    /**
     * @return the segment's {@link StdSegmentProviderType}.
     */
    @NonNull
    public StdSegmentProviderType getProvider() {
        // A null or unrecognised key logs an assertion and falls back to STRAVA, so callers always
        // get a non-null type.
        if (mProviderKey != null) {
            StdSegmentProviderType provider = StdSegmentProviderType.fromKey(mProviderKey);

            if (provider != null) {
                return provider;
            }

            Log.assert_("getProvider bad provider " + mProviderKey);
        } else {
            Log.assert_("getProvider null provider");
        }

        return StdSegmentProviderType.STRAVA;
    }

    /**
     * @return id for segment set by the provider. Never null.
     */
    @NonNull
    public String getProviderSegmentId() {
        if (mProviderSegmentId != null) {
            return mProviderSegmentId;
        } else {
            Log.assert_("providerSegmentId null segmentId");
            // The empty string keeps the @NonNull contract when the uid column is missing.
            return "";
        }
    }

    /**
     * @return date the segment was first starred.
     */
    @NonNull
    public Date getStarredDate() {
        if (mStarredDate != null) {
            try {
                // Turns a UTC designator into a numeric offset before parsing with the Z pattern;
                // replace acts on every "Z" in the string.
                String isoStarredDate = mStarredDate.replace("Z", "+00:00");

                synchronized (ISO8601_FORMAT) {
                    return ISO8601_FORMAT.parse(isoStarredDate);
                }

            } catch (ParseException e) {
                Log.assert_("Invalid starredDate ", mStarredDate, e);
            }
        } else {
            Log.assert_("starredDate null");
        }

        // Null or unparsable values yield the current time, so callers cannot tell a real starred
        // date from this fallback.
        return new Date();
    }

    /**
     * @return The geohash of the segment's starting point. Never null.
     */
    public String getStartGeoHash() {
        if (mStartGeoHash != null) {
            return mStartGeoHash;
        } else {
            Log.assert_("geoHash null");
            return "";
        }
    }

    /**
     * @return the segment's starting latitude
     */
    public double getStartLat() {
        return mStartLatDeg;
    }

    /**
     * @return the segment's starting longitude
     */
    public double getStartLon() {
        return mStartLonDeg;
    }

    /**
     * @return the segment's state or ""
     */
    @NonNull
    public String getState() {
        return (mState == null) ? "" : mState;
    }

    /**
     * @return the unique {@link StdSegmentId}.
     */
    @NonNull
    public StdSegmentId getStdSegmentId() {
        // Built from the fallback getters, so a corrupt row yields STRAVA or an empty provider id
        // rather than null parts.
        return new StdSegmentId(getProvider(), getProviderSegmentId());
    }

    /**
     * Both arguments are dereferenced, so neither may be null. The provider and uid columns are
     * left untouched, so the id must already be set, for example by the id constructor; the KOM
     * athlete id and KOM effort id are not written here either.
     */
    public void populate(StravaSegment segment, StravaLiveSegment liveSegment) {
        mName = segment.getName("Strava Segment");
        mDistanceM = segment.getDistanceM(0.0);
        mGradeAvgPercent = segment.getGradeAvgPercent(0.0);
        mGradeMaxPercent = segment.getGradeMaxPercent(0.0);
        mElevationMaxM = segment.getElevationMaxM(0.0);
        mElevationMinM = segment.getElevationMinM(0.0);

        mStartLatDeg = segment.getStartLatDeg(0.0);
        mStartLonDeg = segment.getStartLonDeg(0.0);
        // Must follow the two assignments above, since the hash is computed from the just-stored
        // start coordinates.
        mStartGeoHash = StdGeoHashHelper.encodeHash(mStartLatDeg, mStartLonDeg);
        mEndLatDeg = segment.getEndLatDeg(0.0);
        mEndLonDeg = segment.getEndLonDeg(0.0);

        mClimbCategory = segment.getClimbCategory(-1);
        mCity = segment.getCity();
        mState = segment.getState();
        mCountry = segment.getCountry();

        mPrEffortTimeSec = segment.getPrEffortTimeSec(0);
        mPrEffortId = segment.getPrEffortId();
        mPrEffortElapsedTimeSec = segment.getPrEffortElapsedTime(0);
        mPrEffortDistanceM = segment.getPrEffortDistance(0.0);
        mPrEffortStartDate = segment.getPrEffortStartDate("");
        mPrEffortStartDateLocal = segment.getPrEffortStartDateLocal("");
        mPrEffortIsKom = segment.isPrEffortKom();

        mGoalEffortTimeSec = 0;

        mStarredDate = segment.getStarredDate("");
        mPolyLine = segment.getMapPolyline("");

        mKomAthleteName = liveSegment.getKomAthleteName();
        mKomEffortTimeSec = liveSegment.getKomTimeSec();

        // Stamping the sync time lets the olderThan query find rows that have not been refreshed
        // since a given instant.
        mSyncTimeMs = TimeInstant.nowMs();
    }

    @Override
    public String toString() {
        return "StdSegmentDao [" + mName + " " + mProviderSegmentId + "]";
    }

    // ----------------------------------------------------------------------------------------------------------------
    // CRUD
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Get the {@link StdSegmentDao} for the specified {@code id}.
     *
     * @return queried {@link StdSegmentDao} or null if not found.
     */
    @WorkerThread
    @Nullable
    public static StdSegmentDao query(@NonNull StdDatabase tx, @NonNull StdSegmentId id) {
        // Matches on the provider key and uid columns; the result is null when no row has that
        // pair.
        return tx.queryUnique(StdSegmentDao.class, null,
                new ColVal(SEGMENT_PROVIDER, id.getProviderType().getKey()),
                new ColVal(SEGMENT_PROVIDER_ID, id.getProviderId())
        );
    }

    /**
     * @param geoHash prefix
     * @return all {@link StdSegmentDao}s with geoHash matching the specified {@code geoHash} prefix.
     */
    @WorkerThread
    @NonNull
    public static List<StdSegmentDao> query(@NonNull StdDatabase tx, @NonNull String geoHash) {
        // Appending % to a LIKE pattern makes this a prefix match, e.g. "u4p" matches a row stored
        // with "u4pruy"; an empty prefix gives "%", which matches every non-null geohash.
        return tx.query(StdSegmentDao.class, null,
                new ColVal(SEGMENT_GEOHASH, geoHash + "%", like)
        );
    }

    /**
     * @return all {@link StdSegmentDao}s in the specified area
     */
    @WorkerThread
    public static List<StdSegmentDao> query(@NonNull StdDatabase tx, double latDeg, double lngDeg, double radiusM) {
        ThreadChecker.assertWorker();

        List<StdSegmentDao> mWorkingSegmentsList = new ArrayList<>();

        // Each covering hash is queried as a prefix and its rows appended in turn; a row matched
        // by more than one prefix is added once per match.
        for (String geoHash : StdGeoHashHelper.hashesToCoverArea(latDeg, lngDeg, radiusM)) {
            mWorkingSegmentsList.addAll(StdSegmentDao.query(tx, geoHash));
        }

        return mWorkingSegmentsList;
    }

    @WorkerThread
    @NonNull
    public static List<StdSegmentDao> query(@NonNull StdDatabase tx,
                                            @Nullable StdSegmentProviderType provider,
                                            @Nullable TimeInstant olderThan
    ) {
        ColVal colVal0 = (provider != null) ? new ColVal(SEGMENT_PROVIDER, provider.getKey()) : null;

        // le with olderThan minus one makes the bound strict: for olderThan at 5000 ms the filter
        // is syncTimeMs <= 4999, so a row synced exactly at 5000 is left out. A null argument
        // leaves its slot as null in the call to tx.query.
        ColVal colVal1 = (olderThan != null) ? new ColVal(SEGMENT_SYNCTIME, olderThan.asMs() - 1, le) : null;

        return tx.query(StdSegmentDao.class, null, colVal0, colVal1);
    }

    @UiThread
    public static void queryAll(@NonNull final QueryAllCallback callback) {

        final AsyncTask<Void, Void, List<StdSegmentDao>> asyncTask = new AsyncTask<Void, Void, List<StdSegmentDao>>(TAG, "queryAll") {

            @Override
            protected List<StdSegmentDao> onBackground(Void[] voids) {
                // Runs the worker-thread queryAll off the UI thread; the list reaches the callback
                // through onComplete.
                return StdSegmentDao.queryAll();
            }

            @Override
            protected void onComplete(List<StdSegmentDao> result, boolean aborted) {
                // The aborted flag is not checked, so the callback runs even for an aborted task,
                // with the result the task received.
                callback.onComplete(result);
            }

        };

        asyncTask.start();
    }

    public interface QueryAllCallback {
        /**
         * segments may be null, since the task result is passed through unchanged.
         */
        void onComplete(@Nullable List<StdSegmentDao> segments);
    }

    @WorkerThread
    @NonNull
    public static List<StdSegmentDao> queryAll() {
        // Reads through the manager's shared database rather than a caller-supplied transaction.
        return StdDatabaseManager.db().queryAll(StdSegmentDao.class);
    }

    @MainThread
    public static int getCount() {
        return StdDatabaseManager.get().getCount(StdSegmentDao.class);
    }

    @WorkerThread
    @Nullable
    public static StdSegment queryStdSegment(@NonNull StdDatabase tx, @NonNull StdSegmentId id) {
        // Returns null when no row exists for the id or when the row's provider has no StdSegment
        // type.
        StdSegmentDao dao = StdSegmentDao.query(tx, id);

        if (dao != null) {
            return dao.createStdSegment();
        } else {
            return null;
        }
    }

    /**
     * Allows observing {@link StdSegmentDao} database activity.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * The intent action prefix.
         */
        private static final String PREFIX = "com.ralrevio.support.segments.StdSegmentDao.";

        /**
         * notifyCommit sends this action, and it is the only action the listener registers for.
         */
        private static final String COMMIT = PREFIX + "COMMIT";

        @Override
        protected void onReceive(String action, Intent intent) {
            if (action.equals(COMMIT)) {
                final StdSegmentId id = StdSegmentId.fromIntent(intent);
                // An intent without both id extras is dropped silently, so onCommit only sees
                // complete ids.
                if (id == null) {
                    return;
                }
                onCommit(id);
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(COMMIT);
        }

        /**
         * Called when a segment is committed to the database.
         */
        protected void onCommit(@NonNull StdSegmentId segmentId) {
        }


        /**
         * Private, but commit in the enclosing class can still call it; the id travels as extras
         * written by populateIntent and read back by fromIntent in onReceive.
         */
        private static void notifyCommit(@NonNull Context ctx, @NonNull StdSegmentId segmentId) {
            Intent intent = new Intent(COMMIT);
            segmentId.populateIntent(intent);
            sendLocalBroadcast(ctx, intent);
        }

    }

}
