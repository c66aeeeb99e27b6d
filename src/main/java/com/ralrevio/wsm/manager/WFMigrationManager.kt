/*
 * Tells StdMigrationManager which migration tasks this app uses, all of them shared task classes
 * from the support library. It also supplies the TAG that the manager uses for its log messages.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.common.util.Array
import com.ralrevio.support.migration.REL31.StdMigrationTask_AddWorkoutTransferStateLocal
import com.ralrevio.support.migration.REL36.StdMigrationTask_RemoveSwimmingProfiles
import com.ralrevio.support.migration.StdMigrationManager
import com.ralrevio.support.migration.StdMigrationTask
import com.ralrevio.support.migration.StdMigrationTask_CloudWorkoutUpload
import com.ralrevio.support.migration.StdMigrationTask_CloudWorkoutUploadV2
import com.ralrevio.support.migration.rel23.StdMigrationTask_StdPeriodDaoSession

class WFMigrationManager(context: Context) : StdMigrationManager(context) {

    companion object {
        private const val TAG = "WFMigrationManager"
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Array is the project's com.ralrevio.common.util.Array, not Kotlin's, which is why add is
     * available here; the five tasks are added in this order, one new instance each.
     */
    override fun registerTasks(stdMigrationTasks: Array<StdMigrationTask>) {
        stdMigrationTasks.add(StdMigrationTask_StdPeriodDaoSession())
        stdMigrationTasks.add(StdMigrationTask_CloudWorkoutUpload())
        stdMigrationTasks.add(StdMigrationTask_AddWorkoutTransferStateLocal())
        stdMigrationTasks.add(StdMigrationTask_CloudWorkoutUploadV2())
        stdMigrationTasks.add(StdMigrationTask_RemoveSwimmingProfiles())
    }
}
