/*
 * Wraps an ORMLite SQLite open helper with create, update, delete, refresh and query helpers for
 * StdDao subclasses. Each helper looks up the ORMLite Dao for the object's runtime class and turns
 * a SQLException into a logged error plus an empty, null, zero or false result. Queries take an
 * optional SortDefn for ordering and ColVal filters, which populateWhere joins with AND. A static
 * switch shared by every instance makes most methods return that neutral result at once, and a
 * second static switch silences the verbose log lines. Row counts per class are cached in a
 * lock-guarded map: inserts bump the cached count, deletes drop it, and getCount refills it from
 * the database.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.cloud.CloudParticipantDao;
import com.ralrevio.support.cloud.CloudWorkoutDao;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the ORMLite library to interact with a SQLite database.
 */
abstract public class StdDatabase extends OrmLiteSqliteOpenHelper {

    /**
     * Column and direction for ORDER BY; the query methods pass both fields straight to
     * QueryBuilder.orderBy.
     */
    public static class SortDefn {

        private final boolean ascending;

        private final String column;

        public SortDefn(String column, boolean ascending) {
            this.column = column;
            this.ascending = ascending;
        }

        @Override
        public String toString() {
            return "SortDefn [column=" + column + " ascending=" + ascending + "]";
        }
    }

    /**
     * One filter term made of a column, a comparison and a value; populateWhere turns each term
     * into one Where clause and joins the terms with AND.
     */
    public static class ColVal {

        /**
         * in expects an Iterable value and produces IN (...); every other type compares the column
         * against a single value.
         */
        public enum ColValCompareType {ge, gt, le, lt, eq, like, ne, in}

        private final String column;

        private final Object value;

        private final ColValCompareType type;

        /**
         * Without an explicit type the term is an equality test, e.g. new ColVal("deleted", 0)
         * becomes deleted = 0.
         */
        public ColVal(String column, Object value) {
            this.column = column;
            this.value = value;
            this.type = ColValCompareType.eq;
        }

        public ColVal(String column, Object value, ColValCompareType type) {
            this.column = column;
            this.value = value;
            this.type = type;
        }

        @Override
        public String toString() {
            return "[" + column + " " + type + " " + value + "]";
        }

        /**
         * Joins each term's toString with single spaces for log lines, e.g. "[a eq 1] [b gt 2]"; a
         * null entry prints as "null" and an empty array gives an empty string.
         */
        private static String str(ColVal... colVals) {
            StringBuilder sb = new StringBuilder();
            for (ColVal colVal : colVals) {
                sb.append(colVal).append(" ");
            }
            return sb.toString().trim();
        }
    }

    /**
     * Possible values returned by createOrUpdateWithResult - a bit like CreateOrUpdateStatus but we
     * can use the int in a switch statement.
     */
    public static class StdDatabaseCreateOrUpdateResult {

        /**
         * CREATED and UPDATED mean a row was written. Any code outside the three constants is
         * passed to Log.assert_ and then counts as unchanged.
         */
        public static boolean isChanged(int ret) {
            switch (ret) {
                case CREATED:
                case UPDATED:
                    return true;
                case FAILED:
                    return false;
            }
            Log.assert_(ret);
            return false;
        }

        /** Item was updated */
        public static final int UPDATED = 1;
        /** Item was created */
        public static final int CREATED = 0;
        /** Error involved create or update */
        public static final int FAILED = 2;

        /**
         * Source-only IntDef, so lint can check that an int declared with this annotation holds
         * one of the three codes.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = { UPDATED, CREATED, FAILED })
        public @interface StdDatabaseCreateOrUpdateResultEnum { }
    }

    /**
     * Holds the cached row counts. Its single instance ML is also the monitor that guards every
     * read and write of the map.
     */
    private static class MustLock {

        /**
         * Keyed by the concrete StdDao class. A missing key means the class has not been counted
         * yet or its count was dropped by a delete.
         */
        final Map<Class<? extends StdDao>, Integer> counts = new HashMap<>();

    }

    private final MustLock ML = new MustLock();

    private static final String TAG = StdDatabase.class.getSimpleName();

    /**
     * Static, so disabling it affects every StdDatabase in the process; most methods check it
     * first and return an empty, null, zero or false result.
     */
    private static boolean sDatabaseAccessEnabled = true;

    /**
     * Gates only the Log.v trace lines; errors passed to trackSQLException are logged regardless.
     */
    private static boolean sLoggingEnabled = true;

    private final Context mContext;

    /**
     * OrmLiteSqliteOpenHelper opens or creates the named database and calls onCreate or onUpgrade
     * according to the stored version compared with databaseVersion.
     */
    public StdDatabase(final Context context, final String databaseName,
                       final SQLiteDatabase.CursorFactory cursorFactory, final int databaseVersion) {
        super(context, databaseName, cursorFactory, databaseVersion);
        mContext = context;
    }

    /** Removes all rows from the table. */
    public void clearTable(@NonNull Class<?> classToClear) {
        if (!sDatabaseAccessEnabled) {
            return;
        }

        Log.i(TAG(), "clearTable", classToClear.getSimpleName());
        try {
            // Rows are removed but the table and its schema stay in place.
            TableUtils.clearTable(connectionSource, classToClear);
        } catch (SQLException e) {
            trackSQLException("clearTable", e);
        }
    }

    /** Create dao - always creates a new record unless there's a UNIQUE exception. */
    public <T extends StdDao> void create(final T dao) {
        if (!sDatabaseAccessEnabled) {
            return;
        }
        try {
            // The Dao is chosen by the object's runtime class, so each StdDao subclass reads and
            // writes its own table.
            Dao<T, Integer> existingDao = getDao((Class<T>) dao.getClass());
            int ret = existingDao.create(dao);
            // ORMLite returns the number of rows inserted, so only a result of 1 counts as success
            // and bumps the cached count.
            if (ret == 1) {
                incrementCount((Class<? extends StdDao>) dao.getClass());
            }

            if (sLoggingEnabled) {
                Log.v(TAG(), "create", dao.toString(), dao, ret == 1 ? "ok" : "failed");
            }
        } catch (SQLException e) {
            trackSQLException("createOrUpdate", e);
        }
    }

    /**
     * Create or update a dao based on the unique id.
     *
     * @return true if the dao was created or updated.
     */
    public <T extends StdDao> boolean createOrUpdate(final T dao) {
        // Collapses the three-way result to a boolean, true for CREATED or UPDATED and false for
        // FAILED.
        int ret = createOrUpdateWithResult(dao);
        switch (ret) {
            case StdDatabaseCreateOrUpdateResult.CREATED:
            case StdDatabaseCreateOrUpdateResult.UPDATED:
                return true;
            case StdDatabaseCreateOrUpdateResult.FAILED:
                return false;
        }
        Log.assert_(ret);
        return false;
    }

    /**
     * Create or update a dao based on the unique id.
     *
     * @return see StdDatabaseCreateOrUpdateResult
     */
    @SuppressWarnings("unchecked")
    @StdDatabaseCreateOrUpdateResult.StdDatabaseCreateOrUpdateResultEnum
    public <T extends StdDao> int createOrUpdateWithResult(final T dao) {
        if (!sDatabaseAccessEnabled) {
            return StdDatabaseCreateOrUpdateResult.FAILED;
        }

        try {
            T thisDao = (T) dao;
            Dao<T, Integer> existingDao = getDao((Class<T>) thisDao.getClass());
            // ORMLite checks whether a row with the object's id already exists, then updates that
            // row or inserts a new one.
            final Dao.CreateOrUpdateStatus createOrUpdateStatus = existingDao.createOrUpdate(thisDao);

            if (sLoggingEnabled) {
                String result = createOrUpdateStatus.isCreated() ? "created"
                        : (createOrUpdateStatus.isUpdated() ? "updated" : "no change");
                Log.v(TAG(), "createOrUpdate", dao.toString(), dao, result);
            }

            // Only an insert changes the row count, so only CREATED increments the cache. A call
            // that neither created nor updated is reported as FAILED.
            if (createOrUpdateStatus.isCreated()) {
                Class<? extends StdDao> cls = (Class<? extends StdDao>) dao.getClass();
                incrementCount(cls);
                return StdDatabaseCreateOrUpdateResult.CREATED;
            } else if (createOrUpdateStatus.isUpdated()) {
                return StdDatabaseCreateOrUpdateResult.UPDATED;
            } else {
                return StdDatabaseCreateOrUpdateResult.FAILED;
            }
        } catch (SQLException e) {
            trackSQLException("createOrUpdate", e);
            return StdDatabaseCreateOrUpdateResult.FAILED;
        }

    }

    /**
     * Remove the dao.
     *
     * @return true if the dao was deleted false if not found or error occured.
     */
    public <T extends StdDao> boolean delete(final T dao) {
        if (!sDatabaseAccessEnabled) {
            return false;
        }

        try {
            Dao<T, Integer> existingDao = getDao((Class<T>) dao.getClass());
            // delete returns the number of rows removed; 0 means no row had this object's id.
            final int ret = existingDao.delete(dao);
            boolean deleted = (ret == 1);
            if (deleted) {
                // Rather than decrementing, the cached count for the class is dropped, so the next
                // getCount or incrementCount counts again from the database.
                synchronized (ML) {
                    ML.counts.remove(dao.getClass());
                }
            }

            if (sLoggingEnabled) {
                Log.v(TAG(), "delete", dao.toString(), dao, (deleted ? "ok" : "not found"));
            }

            return deleted;
        } catch (SQLException e) {
            trackSQLException("delete", e);
            return false;
        }
    }

    /**
     * @return the context passed in.
     */
    public Context getContext() {
        return mContext;
    }

    public boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
        if (!sDatabaseAccessEnabled) {
            return;
        }
        Log.i(TAG(), "onCreate");

        // One table per class listed by the subclass. A failing table is logged inside
        // createTable, and the loop still goes on to the remaining classes.
        for (Class<?> cls : getDatabaseClasses()) {
            createTable(cls);
        }

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource,
                          final int oldVersion, final int newVersion) {
        if (!sDatabaseAccessEnabled) {
            return;
        }
        // Only logs the version change here; schema changes come from subclasses, which can call
        // the protected update helpers below.
        Log.i(TAG(), "onUpgrade", oldVersion, "to", newVersion);
    }

    /**
     * @param defn null indicates no sorting necessary.
     * @return select matches.
     */
    public <T extends StdDao> List<T> query(Class<T> cls, SortDefn defn, ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return new ArrayList<>();
        }

        try {
            Dao<T, Integer> dao = getDao(cls);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            // A null defn leaves the rows in whatever order SQLite returns them.
            if (defn != null) {
                queryBuilder.orderBy(defn.column, defn.ascending);
            }
            // A where clause is started only when filters are given, so a call without ColVals
            // returns every row of the table.
            if (colVals.length > 0) {
                Where<T, Integer> where = queryBuilder.where();
                populateWhere(where, colVals);
            }

            final List<T> ret = queryBuilder.query();
            if (sLoggingEnabled) {
                // Logs the filters and the result size when verbose logging is on.
                Log.v(TAG(), "query", cls.getSimpleName(), ColVal.str(colVals),
                        "returned " + ret.size() + " results");
            }
            return ret;
        } catch (SQLException e) {
            trackSQLException("query", e);
            return new ArrayList<>();
        }
    }

    public <T extends StdDao> List<T> queryAll(Class<T> cls) {
        if (!sDatabaseAccessEnabled) {
            return new ArrayList<>();
        }

        try {
            Dao<T, Integer> dao = getDao(cls);
            // Loads every row with no ordering.
            return dao.queryForAll();
        } catch (SQLException e) {
            trackSQLException("queryAll", e);
            return new ArrayList<>();
        }
    }

    /**
     * @return all records.
     */
    public <T extends StdDao> List<T> queryAll(Class<T> cls, SortDefn defn) {
        if (!sDatabaseAccessEnabled) {
            return new ArrayList<>();
        }

        try {
            Dao<T, Integer> dao = getDao(cls);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            // Unlike query, the ordering is applied unconditionally, so defn is dereferenced and
            // must be non-null.
            queryBuilder.orderBy(defn.column, defn.ascending);
            return queryBuilder.query();
        } catch (SQLException e) {
            trackSQLException("queryAll", e);
            return new ArrayList<>();
        }
    }

    /**
     * @param defn null indicates no sorting necessary.
     * @return records between low and high for given field, optional matches.
     */
    public <T extends StdDao> List<T> queryBetween(Class<T> cls, SortDefn defn, String field,
                                                   Object low, Object high, ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return new ArrayList<>();
        }

        try {
            Dao<T, Integer> dao = getDao(cls);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            if (defn != null) {
                queryBuilder.orderBy(defn.column, defn.ascending);
            }
            Where<T, Integer> where = queryBuilder.where();
            where.between(field, low, high);
            if (colVals.length > 0) {
                where.and();
                populateWhere(where, colVals);
            }

            final List<T> ret = queryBuilder.query();
            if (sLoggingEnabled) {
                Log.v(TAG(), "queryBetween", cls.getSimpleName(), field,
                        "returned " + ret.size() + " results");
            }
            return ret;
        } catch (SQLException e) {
            trackSQLException("queryBetween", e);
            return new ArrayList<>();
        }
    }

    public <T extends StdDao> int queryCount(Class<T> cls, ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return 0;
        }

        try {
            int count;
            Dao<T, Integer> dao = getDao(cls);
            // With filters the builder counts only matching rows; otherwise dao.countOf counts the
            // whole table. Both return a long that is narrowed to int.
            if (colVals.length > 0) {
                QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
                Where<T, Integer> where = queryBuilder.where();
                populateWhere(where, colVals);
                count = (int) queryBuilder.countOf();
            } else {
                count = (int) dao.countOf();
            }

            if (sLoggingEnabled) {
                Log.v(TAG(), "queryCount", cls.getSimpleName(), ColVal.str(colVals),
                        "returned", count);
            }

            return count;
        } catch (SQLException e) {
            trackSQLException("queryCount", e);
            return 0;
        }
    }

    @Nullable
    public <T extends StdDao> T queryDbId(Class<T> cls, int dbId) {
        if (!sDatabaseAccessEnabled) {
            return null;
        }

        try {
            Dao<T, Integer> dao = getDao(cls);
            // Looks the row up by primary key and returns null when no row has that id.
            return dao.queryForId(dbId);
        } catch (SQLException e) {
            trackSQLException("queryDbId", e);
            return null;
        }
    }

    @Nullable
    public <T extends StdDao> T queryForFirst(Class<T> cls, SortDefn defn, ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return null;
        }

        ThreadChecker.warnWorker(TAG(), "queryForFirst");

        try {
            Dao<T, Integer> dao = getDao(cls);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            if (defn != null) {
                queryBuilder.orderBy(defn.column, defn.ascending);
            }
            if (colVals.length > 0) {
                Where<T, Integer> where = queryBuilder.where();
                populateWhere(where, colVals);
            }

            // Returns the first row in the chosen order, or null when nothing matches.
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            trackSQLException("queryForFirst", e);
            return null;
        }
    }

    @Nullable
    public <T extends StdDao> T queryForLast(Class<T> cls, StdDatabase.SortDefn defn,
                                             StdDatabase.ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return null;
        }

        ThreadChecker.warnWorker(TAG(), "queryForLast");

        // Flips the sort direction and takes the first row, which yields the last row in defn's
        // order, e.g. ascending by time returns the latest row. defn must be non-null.
        SortDefn sd = new SortDefn(defn.column, !defn.ascending);
        return StdDatabase.this.queryForFirst(cls, sd, colVals);
    }

    /**
     * @param defn null indicates no sorting necessary.
     * @return records matching, logs an error if more than 1 record is found but returns first.
     */
    @Nullable
    public <T extends StdDao> T queryUnique(Class<T> cls, SortDefn defn, ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return null;
        }

        // Runs the full query, so every match is loaded even though only one is returned.
        final List<T> ret = query(cls, defn, colVals);
        if (ret.isEmpty()) {
            return null;
        }
        // Duplicates are only logged; the first row in defn's order, or in the database's order
        // when defn is null, is returned.
        if (ret.size() > 1) {
            Log.e(TAG(), "queryUnique multiple found", cls.getSimpleName(), "using first");
        }

        return ret.get(0);
    }

    /**
     * Drops and recreates the table.
     */
    public void recreateTable(@NonNull Class<?> classToClear) {
        if (!sDatabaseAccessEnabled) {
            return;
        }

        Log.i(TAG(), "recreateTable", classToClear.getSimpleName());
        try {
            // The true flag tells ORMLite to ignore errors while dropping, so a missing table does
            // not stop the create that follows. Any rows the table held are lost.
            TableUtils.dropTable(connectionSource, classToClear, true);
            TableUtils.createTable(connectionSource, classToClear);
        } catch (SQLException e) {
            trackSQLException("recreateTable", e);
        }
    }

    /**
     * Refresh the dao from the database.
     *
     * @return true if the dao was refreshed false if not found or error occured.
     */
    public <T extends StdDao> boolean refresh(final T dao) {
        if (!sDatabaseAccessEnabled) {
            return false;
        }

        try {
            Dao<T, Integer> existingDao = getDao((Class<T>) dao.getClass());
            // Reloads the object's fields from the row with its id; a result of 1 means the row
            // was found.
            final int ret = existingDao.refresh(dao);
            final boolean refreshed = (ret == 1);

            if (sLoggingEnabled) {
                Log.v(TAG(), "refresh", dao.toString(), dao, (refreshed ? "ok" : "not found"));
            }
            return refreshed;
        } catch (SQLException e) {
            trackSQLException("refresh", e);
            return false;
        }
    }

    /**
     * @param defn null indicates no sorting necessary.
     * @return select matches.
     */
    @Deprecated
    public <T extends StdDao> List<T> select(Class<T> cls, SortDefn defn, ColVal... colVals) {
        if (!sDatabaseAccessEnabled) {
            return new ArrayList<>();
        }

        // Delegates to query with the same arguments, so both methods return the same rows.
        return query(cls, defn, colVals);
    }

    /**
     * Log tag for instance messages; static members use the class-name TAG constant instead.
     */
    protected abstract String TAG();

    /**
     * The table classes that onCreate creates, one table per entry.
     */
    protected abstract Collection<Class<?>> getDatabaseClasses();

    protected void createTable(Class<?> cls) {
        if (!sDatabaseAccessEnabled) {
            return;
        }

        Log.i(TAG(), "createTable", cls.getSimpleName());
        try {
            // A plain CREATE TABLE, so an existing table raises a SQLException that is logged
            // rather than thrown.
            TableUtils.createTable(connectionSource, cls);
        } catch (SQLException e) {
            trackSQLException("createTable", e);
        }
    }

    protected void createTableIfNotExists(Class<?> cls) {
        if (!sDatabaseAccessEnabled) {
            return;
        }

        if (sLoggingEnabled) {
            Log.w(TAG(), "<< createTableIfNotExists " + cls.getSimpleName());
        }
        try {
            // An existing table is left as it is, so this can be called on every upgrade.
            TableUtils.createTableIfNotExists(connectionSource, cls);
        } catch (SQLException e) {
            trackSQLException("createTableIfNotExists", e);
        }
    }

    /**
     * Runs raw SQL and logs any exception instead of throwing, so an upgrade step such as adding a
     * column that already exists does not abort the steps after it.
     */
    protected void execSqlSafe(@NonNull SQLiteDatabase db, @NonNull String sql) {
        if (!sDatabaseAccessEnabled) {
            return;
        }

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG(), "execSqlSafe Exception", e, sql);
            e.printStackTrace();
        }
    }

    /**
     * Shared sink for every SQLException caught in this class; the where argument names the
     * calling operation.
     */
    protected void trackSQLException(final String where, SQLException e) {
        Log.e(TAG(), "trackSQLException", where, e);
        e.printStackTrace();
    }

    /**
     * Callback to modify the database when onUpgrade is called
     */
    protected void updateCloudSync(@NonNull SQLiteDatabase db) {
        Log.i(TAG(), "updateCloudSync");

        // Create the Cloud tables
        createTable(CloudWorkoutDao.class);
        createTable(CloudParticipantDao.class);

        // Add cloud sync columns to the workout tables
        execSqlSafe(db, "ALTER TABLE StdPeriodDao ADD COLUMN `userCloudId` INTEGER DEFAULT 0;");
        execSqlSafe(db, "ALTER TABLE StdPeriodDao ADD COLUMN `summaryCloudId` INTEGER DEFAULT 0;");
        execSqlSafe(db, "ALTER TABLE StdPeriodDao ADD COLUMN `participantDbId` INTEGER DEFAULT 0;");
    }

    /**
     * Callback to modify the database when onUpgrade is called
     */
    protected void updateStdPeriodDaoDeleted(@NonNull SQLiteDatabase db) {
        // Runs execSQL directly, so a failure throws out of the method and the loop below does not
        // run.
        db.execSQL("ALTER TABLE StdPeriodDao ADD COLUMN `deleted` INTEGER DEFAULT 0;");

        // Loads the sessions through StdPeriodDao after the column exists, so each session can be
        // given a deleted value.
        List<StdPeriodDao> workouts = StdPeriodDao.querySessions();
        Log.i(TAG(), "updateStdPeriodDaoDeleted", workouts.size(), "workouts found");

        int markedAsDeleted = 0;
        int markedAsUndeleted = 0;

        for (StdPeriodDao workout : workouts) {
            // Sessions whose custom value "hidden" is present are marked deleted; all others are
            // explicitly undeleted, so each session gets a definite value in the new column.
            if (workout.getCustom("hidden") != null) {
                Log.i(TAG(), "updateStdPeriodDaoDeleted delete", workout);
                workout.delete(true, TAG());
                ++markedAsDeleted;
            } else {
                Log.i(TAG(), "updateStdPeriodDaoDeleted undelete", workout);
                workout.undelete(true, TAG());
                ++markedAsUndeleted;
            }
        }

        // Logs both totals, and their sum equals the number of sessions found.
        Log.i(TAG(), "updateStdPeriodDaoDeleted deleted=" + markedAsDeleted, "undeleted=" + markedAsUndeleted);
    }


    /**
     * Callback to modify the database when onUpgrade is called and Elemnt summary cloudId found
     */
    protected void updateStdPeriodElemntHasCloudId(@NonNull SQLiteDatabase db) {
        // Logs a name that differs from the method name.
        Log.v(TAG(), "updateStdPeriodElemntHasSummaryCloudId");

        // Add Elemnt info to the workout tables
        execSqlSafe(db, "ALTER TABLE StdPeriodDao ADD COLUMN `elemntHasSummaryCloudId` INTEGER DEFAULT 0;");
    }

    /**
     * Callback to modify the database when onUpgrade is called
     */
    protected void updateCloudPlanDaoAddWorkoutType(@NonNull SQLiteDatabase db) {
        Log.v(TAG(), "updateCloudPlanDaoAddWorkoutType");

        // Add workout type column to the plan table
        execSqlSafe(db, "ALTER TABLE CloudPlanDao ADD COLUMN `planWorkoutType` INTEGER DEFAULT 0;");
    }

    /**
     * Callback to modify the database when onUpgrade is called
     */
    protected void updateCloudPlanDaoAddPlanType(@NonNull SQLiteDatabase db) {
        Log.v(TAG(), "updateCloudPlanDaoAddPlanType");

        // Add plan type column to the plan table
        execSqlSafe(db, "ALTER TABLE CloudPlanDao ADD COLUMN `planType` INTEGER DEFAULT 0;");
    }

    /**
     * Callback to modify the database when onUpgrade is called
     */
    protected void updateStdPeriodSessionIndex(@NonNull SQLiteDatabase db) {
        Log.v(TAG(), "updateStdPeriodSessionIndex");

        // Add session index column to the workout tables
        execSqlSafe(db, "ALTER TABLE StdPeriodDao ADD COLUMN `sessionIndex` INTEGER DEFAULT 0;");
    }

    <T extends StdDao> int getCount(Class<? extends StdDao> C) {
        // Start time, used only to log how long the first count for a class took.
        long startMs = TimePeriod.upTimeMs();

        // The first call for a class counts rows in the database. Later calls return the cached
        // value, kept current by incrementCount; a delete drops it, so the next call counts again.
        synchronized (ML) {
            Integer count = ML.counts.get(C);
            if (count == null) {
                // Counts the rows of C with no filters; this runs inside the lock, so other
                // threads wait for it.
                count = this.<T>queryCount((Class<T>) C);
                ML.counts.put(C, count);
                Log.v(TAG, "getCount init", C, count, "took", TimePeriod.upTimeElapsedMs(startMs) + "ms");
            }
            return count;
        }
    }

    /**
     * Called after a successful insert of a row of cls.
     */
    private <T extends StdDao> void incrementCount(Class<? extends StdDao> cls) {
        synchronized (ML) {
            Integer count = ML.counts.get(cls);
            // When nothing is cached, the count is read from the database. That count already
            // includes the row just inserted, so no one is added.
            if (count == null) {
                count = queryCount((Class<T>) cls);
                ML.counts.put(cls, count);
            } else {
                // When a count is cached, one is added for the inserted row, e.g. 41 becomes 42.
                ML.counts.put(cls, count + 1);
            }
        }
    }

    /**
     * Static, so the change applies to every instance and to all later calls.
     */
    public static void enableDatabaseAccess(boolean enable) {
        Log.i(TAG, "enableDatabaseAccess", enable);
        sDatabaseAccessEnabled = enable;
    }

    public static void enableLogging(boolean enable) {
        Log.i(TAG, "enableLogging", enable);
        sLoggingEnabled = enable;
    }

    private static <T extends StdDao> void populateWhere(Where<T, Integer> where,
                                                         ColVal[] colVals) throws SQLException {
        // first tracks whether a clause has been written, so and() goes only between clauses; null
        // entries are skipped and leave first as it was.
        boolean first = true;
        for (ColVal colVal : colVals) {
            if (colVal == null) {
                continue;
            }

            if (!first) {
                where.and();
            }
            switch (colVal.type) {
                case ge:
                    where.ge(colVal.column, colVal.value);
                    break;
                case gt:
                    where.gt(colVal.column, colVal.value);
                    break;
                case le:
                    where.le(colVal.column, colVal.value);
                    break;
                case lt:
                    where.lt(colVal.column, colVal.value);
                    break;
                case eq:
                    where.eq(colVal.column, colVal.value);
                    break;
                case like:
                    where.like(colVal.column, colVal.value);
                    break;
                case ne:
                    where.ne(colVal.column, colVal.value);
                    break;
                case in:
                    Object value = colVal.value;
                    // in needs a collection, e.g. Arrays.asList(1, 2, 3) for IN (1, 2, 3). Any
                    // other value is logged and no clause is added for this term.
                    if (value instanceof Iterable) {
                        @SuppressWarnings("unchecked") final Iterable<Object> values = (Iterable<Object>) value;
                        where.in(colVal.column, values);
                    } else {
                        Log.e(TAG, "colVal.value not Iterable for 'in' compare type");
                    }
                    break;
            }

            first = false;
        }
    }

}
