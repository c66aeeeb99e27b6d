/*
 * Supplies the WFTheme lookups that checkAttr uses: theme color numbers map to app color
 * resources, while the font lookups return an empty name or zero.
 */
package com.ralrevio.wsm.style

import com.ralrevio.wsm.R
import com.ralrevio.wsm.manager.WFTheme

class SystmTheme : WFTheme {

    override fun colorResourceId(colorType: Int): Int {
        // Numbers 0 to 11 map to colors; for example, wf_themeColor 2 gives R.color.colorPrimary.
        // Any other number gives 0, which is not a valid resource id.
        return when (colorType) {
            0 -> R.color.background
            1 -> R.color.content
            2 -> R.color.colorPrimary
            3 -> R.color.colorPrimaryDark
            4 -> R.color.colorPrimaryLight
            5 -> R.color.divider
            6 -> R.color.error_red
            7 -> R.color.textPrimary
            8 -> R.color.textPrimaryLight
            9 -> R.color.textSecondary
            10 -> R.color.zone_green
            11 -> R.color.zone_orange
            else -> 0
        }
    }

    override fun fontName(fontType: Int): String {
        return ""
    }

    override fun fontResourceId(fontType: Int): Int {
        return 0
    }

    override fun fontSize(fontType: Int): Int {
        return 0
    }

    override fun separatorStyle(): Int {
        return 1
    }
}
