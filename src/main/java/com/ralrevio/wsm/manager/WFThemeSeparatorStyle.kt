/*
 * Int constants for the values returned by WFTheme.separatorStyle.
 */
package com.ralrevio.wsm.manager

import kotlin.annotation.AnnotationRetention

object WFThemeSeparatorStyle {

    const val NONE = 0

    const val INSET = 1

    const val FULL = 2

    @Retention(AnnotationRetention.SOURCE)
    annotation class WFThemeSeparatorStyleEnum
}
