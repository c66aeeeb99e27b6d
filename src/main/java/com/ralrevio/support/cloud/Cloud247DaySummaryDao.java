/*
 * Stores one day's summary for one user as an ORMLite row holding the day code and an encoded byte
 * form of the values. The I247DaySummary getters decode mRawData lazily into a cached
 * Crux247DaySummary. updateFrom() copies every activity/data value from another summary into that
 * cache, and commit() re-encodes the cache into mRawData before the superclass persists the row.
 * Rows are looked up by object cloud id, by day code and user, or by a day-code range, either on a
 * worker thread or through an asynchronous callback. Changes are announced as a local broadcast
 * carrying the day code, which Listener subclasses receive.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247DataType;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.crux._247.I247DaySummary;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Cloud247DaySummaryDao")
public class Cloud247DaySummaryDao extends CloudDao implements I247DaySummary {

    private static final String TAG = "Cloud247DaySummaryDao";

    //----------------------------------------
    // Cloud247DaySummaryDao table columns
    //----------------------------------------

    public static final String DAY_CODE = "dayCode";

    @DatabaseField(columnName = DAY_CODE)
    private int mDayCode;

    public static final String RAW_DATA = "rawData";

    //----------------------------------------
    // Local
    //----------------------------------------

    @DatabaseField(columnName = RAW_DATA, dataType = DataType.BYTE_ARRAY)
    private byte[] mRawData;

    /**
     * Cache built from mRawData on first access, and read only through getDaySummary(), which
     * never returns null. Edits to it reach the database only after commit() encodes it back into
     * mRawData.
     */
    private Crux247DaySummary mDaySummary_DoNotUseDirectly;

    //----------------------------------------
    // I247DaySummary interface
    //----------------------------------------

    @Override
    public int getDayCode() {
        return mDayCode;
    }

    @Override
    public int getDaySeconds() {
        return getDaySummary().getDaySeconds();
    }

    @Override
    public float getTotalValue(@Crux247DataType int dataType) {
        return getDaySummary().getTotalValue(dataType);
    }

    @Override
    public float getValue(@Crux247ActivityType int activityType, @Crux247DataType int dataType) {
        return getDaySummary().getValue(activityType, dataType);
    }

    //----------------------------------------
    // Cloud247DaySummaryDao
    //----------------------------------------

    @NonNull
    @Override
    public String toString() {
        return "Cloud247DaySummaryDao [dayCode=" + getDayCode() + " daySec=" + getDaySeconds() + "]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onChanged(@Nullable String intentTag) {
        // Sends the row's day code with the given tag through the Listener's CHANGED action.
        Listener.notify247DaySummaryChanged(StdDatabaseManager.db().getContext(), mDayCode, intentTag);
    }

    @Nullable
    @Override
    public String getToken() {
        return null;
    }

    @Override
    public boolean commit(long now, @Nullable String intentTag) {
        // Encoding first keeps mRawData in step with changes made to the cached summary; without
        // it the stored bytes would be stale. If the summary was never touched, this call creates
        // or decodes it, so a fresh row still stores an encoded empty summary.
        mRawData = getDaySummary().encode();
        return super.commit(now, intentTag);
    }

    @Nullable
    public byte[] getRawData() {
        return mRawData;
    }


    @NonNull
    private Crux247DaySummary getDaySummary() {
        // On first use this starts from an empty summary for mDayCode and replaces it with the
        // decoded bytes when decoding succeeds. Absent or undecodable bytes leave the empty
        // summary in place.
        if ((mDaySummary_DoNotUseDirectly == null)) {
            mDaySummary_DoNotUseDirectly = new Crux247DaySummary(mDayCode);
            if (mRawData != null) {
                Crux247DaySummary daySummary = Crux247DaySummary.decode(mRawData);
                if (daySummary != null) {
                    mDaySummary_DoNotUseDirectly = daySummary;
                }
            }
        }
        return mDaySummary_DoNotUseDirectly;
    }

    public void updateFrom(@NonNull I247DaySummary daySummary, int _247DaySummaryCloudId, int userCloudId) {
        // A mismatched day code is only asserted, and copying still goes into this row's day.
        if (this.mDayCode != daySummary.getDayCode()) {
            Log.assert_("Unexpected day code");
        }

        // An id of 0 or less is ignored, so an update that lacks cloud ids keeps the ones already
        // stored.
        if (_247DaySummaryCloudId > 0) {
            setObjectCloudId(_247DaySummaryCloudId);
        }

        if (userCloudId > 0) {
            setUserCloudId(userCloudId);
        }

        Crux247DaySummary thisDaySummary = getDaySummary();
        thisDaySummary.setDaySeconds(daySummary.getDaySeconds());

        // Every activity/data pair is overwritten with whatever the source reports; for example, a
        // Cloud247DaySummary source yields 0 for keys its JSON lacks. Nothing is saved until
        // commit().
        for (int activityType : Crux247ActivityType.VALUES) {
            for (int dataType : Crux247DataType.VALUES) {
                float value = daySummary.getValue(activityType, dataType);
                thisDaySummary.setValue(activityType, dataType, value);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // CRUD
    //---------------------------------------------------------------------------------------------


    public Cloud247DaySummaryDao() {
    }

    /**
     * Creates an unsaved row for a day; its values stay empty until updateFrom() fills them and
     * commit() stores them.
     */
    public Cloud247DaySummaryDao(int dayCode) {
        mDayCode = dayCode;
    }

    //---------------------------------------------------------------------------------------------
    // Queries
    //---------------------------------------------------------------------------------------------

    public static Cloud247DaySummaryDao queryCloudId(int _247DaySummaryCloudId) {
        ThreadChecker.assertWorker();

        // A non-positive id returns null without querying, matching updateFrom(), which never
        // stores such ids.
        if (_247DaySummaryCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid _247DaySummaryCloudId", _247DaySummaryCloudId);
            return null;
        }

        StdDatabase.ColVal whereObjectCloudId = Cloud247DaySummaryDao.QUERY_OBJECT_CLOUD_ID(_247DaySummaryCloudId);
        return StdDatabaseManager.db().queryForFirst(Cloud247DaySummaryDao.class, null, whereObjectCloudId);
    }

    public static Cloud247DaySummaryDao queryDayCode(int dayCode, @NonNull CloudId cloudId) {
        ThreadChecker.assertWorker();

        // Day code 0 is accepted; only negative codes return null.
        if (dayCode < 0) {
            Log.e(TAG, "queryDayCode invalid dayCode", dayCode);
            return null;
        }

        StdDatabase.ColVal whereDayCode = new StdDatabase.ColVal(DAY_CODE, dayCode);
        StdDatabase.ColVal whereCloudId = QUERY_USER_CLOUD_ID(cloudId);

        return StdDatabaseManager.db().queryForFirst(Cloud247DaySummaryDao.class, null,
                whereDayCode, whereCloudId
        );
    }

    public static List<Cloud247DaySummaryDao> queryDayCodeRange(@NonNull CloudId cloudId, int start, int end) {
        ThreadChecker.assertWorker();

        // Negative bounds return null here, while the callback overload below reports an empty
        // list instead.
        if ((start < 0) || (end < 0)) {
            Log.e(TAG, "queryDayCodeRange invalid start or end day codes", start, end);
            return null;
        }

        StdDatabase.SortDefn defn = new StdDatabase.SortDefn(DAY_CODE, true);
        StdDatabase.ColVal cloudIdcol = QUERY_USER_CLOUD_ID(cloudId);

        return StdDatabaseManager.db().queryBetween(Cloud247DaySummaryDao.class,
                defn,
                DAY_CODE, start, end,
                cloudIdcol
        );
    }

    //---------------------------------------------------------------------------------------------
    // Query Listener
    //---------------------------------------------------------------------------------------------

    public static class Cloud247DaySummaryDaosCallback
            extends StdDatabaseManager.StdDatabaseResultsCallback<Cloud247DaySummaryDao> {
    }

    public static void queryDayCodeRange(@NonNull CloudId cloudId, int start, int end,
            @NonNull final Cloud247DaySummaryDaosCallback listener) {
        // Invalid bounds call the listener directly on the caller's thread with an empty list;
        // valid bounds go through the manager's queryBetween with TAG.
        if ((start < 0) || (end < 0)) {
            Log.e(TAG, "queryDayCodeRange invalid start or end day codes", start, end);
            listener.onComplete(new ArrayList<Cloud247DaySummaryDao>());
        } else {
            StdDatabase.SortDefn defn = new StdDatabase.SortDefn(DAY_CODE, true);
            StdDatabase.ColVal cloudIdcol = QUERY_USER_CLOUD_ID(cloudId);
            StdDatabaseManager.get().queryBetween(Cloud247DaySummaryDao.class, TAG, listener,
                    defn,
                    DAY_CODE, start, end,
                    cloudIdcol
            );
        }
    }

    //---------------------------------------------------------------------------------------------
    // Intent
    //---------------------------------------------------------------------------------------------

    public static class Listener extends LocalIntentListener {

        /**
         * The class's full name is used as the prefix to keep these actions distinct from other
         * local broadcasts.
         */
        private static final String PREFIX = "com.ralrevio.support.cloud.Cloud247DaySummaryDao.";

        private final static String CHANGED = PREFIX + "CHANGED";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CHANGED);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case CHANGED: {
                    // -1 marks a missing extra, which falls through to the error log instead of
                    // reaching on247DaySummaryChanged().
                    int dayCode = intent.getIntExtra("dayCode", -1);
                    String intentTag = intent.getStringExtra("intentTag");
                    if (dayCode != -1) {
                        on247DaySummaryChanged(dayCode, intentTag);
                        return;
                    }
                }
            }

            Log.e(TAG, "onReceive", action, "FAILED");
        }

        /**
         * Does nothing by default; subclasses override it to react to a changed day.
         */
        protected void on247DaySummaryChanged(int dayCode, @Nullable String intentTag) {
        }

        /**
         * Private, so only this class's onChanged() sends the CHANGED action.
         */
        private static void notify247DaySummaryChanged(@NonNull Context context, int dayCode,
                @Nullable String intentTag) {
            Intent intent = new Intent(CHANGED);
            intent.putExtra("dayCode", dayCode);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }
    }
}
