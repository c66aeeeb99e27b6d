/*
 * Int constants naming the theme color slots that are passed to WFTheme.colorResourceId.
 */
package com.ralrevio.wsm.manager

import kotlin.annotation.AnnotationRetention

object WFThemeColorType {

    const val BACKGROUND = 0

    const val CONTENT = 1

    const val COLOR_PRIMARY = 2

    const val COLOR_PRIMARY_DARK = 3

    const val COLOR_PRIMARY_LIGHT = 4

    const val DIVIDER = 5

    const val ERROR_RED = 6

    const val TEXT_PRIMARY = 7

    const val TEXT_PRIMARY_LIGHT = 8

    const val TEXT_SECONDARY = 9

    const val ZONE_GREEN = 10

    const val ZONE_ORANGE = 11

    /**
     * Source-only retention makes the annotation a marker for readers and tools; any Int still
     * compiles and reaches the theme.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class WFThemeColorTypeEnum
}
