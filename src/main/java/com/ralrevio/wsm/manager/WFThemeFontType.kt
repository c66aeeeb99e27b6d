/*
 * Int constants naming the font styles passed to the font lookups of WFTheme and WFThemeManager.
 */
package com.ralrevio.wsm.manager

import kotlin.annotation.AnnotationRetention

object WFThemeFontType {

    const val REGULAR = 0

    const val SEMIBOLD = 1

    const val BOLD = 2

    const val ITALIC = 3

    const val BUTTON = 4

    @Retention(AnnotationRetention.SOURCE)
    annotation class WFThemeFontTypeEnum
}
