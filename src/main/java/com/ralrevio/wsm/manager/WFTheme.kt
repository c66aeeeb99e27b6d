/*
 * Contract a theme implements so WFThemeManager can answer color, font and separator lookups; the
 * Int arguments are constants from WFThemeColorType and WFThemeFontType.
 */
package com.ralrevio.wsm.manager

import com.ralrevio.wsm.manager.WFThemeColorType.WFThemeColorTypeEnum
import com.ralrevio.wsm.manager.WFThemeFontType.WFThemeFontTypeEnum

interface WFTheme {

    fun colorResourceId(@WFThemeColorTypeEnum colorType: Int): Int

    fun fontName(@WFThemeFontTypeEnum fontType: Int): String

    fun fontResourceId(@WFThemeFontTypeEnum fontType: Int): Int

    fun fontSize(@WFThemeFontTypeEnum fontType: Int): Int

    fun separatorStyle(): Int   // from WFThemeSeparatorStyleEnum
}
