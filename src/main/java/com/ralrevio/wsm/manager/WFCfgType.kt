/*
 * Defines the integer keys for WFCfgManager's settings and maps each one to the name used as its
 * Prefs key.
 */
package com.ralrevio.wsm.manager

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention

object WFCfgType {
    const val SESSION_TOKEN = 0
    const val CLOUD_SERVER_TYPE = 1
    const val USER_ID = 2
    const val USER_PROFILE = 3
    const val IS_METRIC_SPEED = 4

    /**
     * Returns the constant's own identifier as text; an unknown value matches no branch.
     */
    fun getNameForType(@WFCfgTypeEnum wfCfgType: Int): String {
        var name = ""
        when (wfCfgType) {
            SESSION_TOKEN -> name = "SESSION_TOKEN"
            CLOUD_SERVER_TYPE -> name = "CLOUD_SERVER_TYPE"
            USER_ID -> name = "USER_ID"
            USER_PROFILE -> name = "USER_PROFILE"
            IS_METRIC_SPEED -> name = "IS_METRIC_SPEED"
        }
        return name
    }

    @IntDef(
        SESSION_TOKEN,
        CLOUD_SERVER_TYPE,
        USER_ID,
        USER_PROFILE,
        IS_METRIC_SPEED
    )
    /**
     * SOURCE retention means the annotation only guides lint checks on Int arguments and is not
     * kept at runtime.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class WFCfgTypeEnum
}
