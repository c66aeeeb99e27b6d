/*
 * Defines the app's SQLite database "WFDatabase.sqlite" on top of StdDatabase. getDatabaseClasses
 * supplies the DAO classes that make up the schema. onUpgrade moves an existing database forward
 * from its stored version, after the base class's own upgrade has run. Each step is a separate
 * check against oldVersion, so a database several versions behind runs every missing step in
 * ascending order within one call. DATABASE_VERSION has to match the highest step number.
 */
package com.ralrevio.wsm.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.j256.ormlite.support.ConnectionSource
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.Array
import com.ralrevio.support.cloud.Cloud247DaySummaryDao
import com.ralrevio.support.cloud.CloudParticipantDao
import com.ralrevio.support.cloud.CloudPlanDao
import com.ralrevio.support.cloud.CloudPoiDao
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao
import com.ralrevio.support.cloud.CloudRouteDao
import com.ralrevio.support.cloud.CloudWorkoutDao
import com.ralrevio.support.cloud.CloudWorkoutUploadDao
import com.ralrevio.support.database.StdDatabase
import com.ralrevio.support.segments.StdSegmentDao
import com.ralrevio.support.stdworkout.StdPeriodDao

class WFDatabase2(context: Context) : StdDatabase(context, "WFDatabase.sqlite", null, DATABASE_VERSION) {

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(database, connectionSource, oldVersion, newVersion)

        // The checks are independent ifs rather than else-if, so the steps add up. For example,
        // oldVersion 6 runs steps 7, 8 and 10, while step 9 is skipped because step 8 has just set
        // isNewPlan.
        if (oldVersion < 2) {
            Log.w(TAG, "onUpgrade-2 adding CloudWorkoutDao")
            updateCloudSync(database)
        }

        if (oldVersion < 3) {
            Log.w(TAG, "onUpgrade-3 CloudRouteDao")
            createTable(CloudRouteDao::class.java)
        }

        if (oldVersion < 4) {
            Log.w(TAG, "onUpgrade-4 updateStdPeriodSessionIndex")
            updateStdPeriodSessionIndex(database)
        }

        if (oldVersion < 5) {
            Log.w(TAG, "onUpgrade-5 CloudWorkoutUploadDao")
            createTable(CloudWorkoutUploadDao::class.java)
        }

        if (oldVersion < 6) {
            Log.w(TAG, "onUpgrade-6 updateStdPeriodElemntHasSummaryCloudId")
            updateStdPeriodElemntHasCloudId(database)
        }


        if (oldVersion < 7) {
            Log.w(TAG, "onUpgrade-25 CloudWorkoutUploadDao")
            createTable(Cloud247DaySummaryDao::class.java)
        }

        // A freshly created plan table already has the workout type column
        var isNewPlan = false

        // Step 8 sets isNewPlan so that step 9 knows the plan table was created by this same
        // upgrade.
        if (oldVersion < 8) {
            Log.w(TAG, "onUpgrade-8 CloudPlanDao")
            createTable(CloudPlanDao::class.java)
            isNewPlan = true
        }

        // From oldVersion 8 this step runs, because the plan table already exists without the
        // column. From oldVersion 7 or lower the table is created at step 8 and this step is
        // skipped.
        if (oldVersion < 9 && !isNewPlan) {
            Log.w(TAG, "onUpgrade-9 updateCloudPlanDaoAddWorkoutType")
            updateCloudPlanDaoAddWorkoutType(database)
        }

        // Both tables arrive together at version 10, so a database at version 9 gains both of them
        // in this single step.
        if (oldVersion < 10) {
            Log.w(TAG, "onUpgrade-10 CloudPoiDao CloudPowerZoneCfgDao")
            createTable(CloudPoiDao::class.java)
            createTable(CloudPowerZoneCfgDao::class.java)
        }
    }

    /**
     * Returns the DAO classes that form the schema. Every table that onUpgrade creates by class
     * also appears in this list, so each later table shows up both here and in an upgrade step.
     */
    override fun getDatabaseClasses(): Collection<Class<*>> {
        val classes = Array<Class<*>>()

        // Workout
        classes.add(StdPeriodDao::class.java)
        classes.add(StdSegmentDao::class.java)
        classes.add(CloudWorkoutDao::class.java)
        classes.add(CloudParticipantDao::class.java)
        classes.add(CloudRouteDao::class.java)
        classes.add(CloudWorkoutUploadDao::class.java)
        classes.add(Cloud247DaySummaryDao::class.java)

        // Plan
        classes.add(CloudPlanDao::class.java)

        // POI and power zones
        classes.add(CloudPoiDao::class.java)
        classes.add(CloudPowerZoneCfgDao::class.java)

        return classes
    }

    /**
     * Hands this class's log tag to the base class through its TAG hook.
     */
    override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "WFDatabase"

        /**
         * Raise this together with a new oldVersion step in onUpgrade. The highest step now checks
         * for 10.
         */
        private const val DATABASE_VERSION = 10
    }
}
