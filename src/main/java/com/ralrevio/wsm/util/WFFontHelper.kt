/*
 * Maps each integer font id declared below to a font resource and to a matching font file path,
 * and WFSnackBar passes both results for one id to TypefaceCompat. Any unknown id falls back to
 * the regular Inter entry in both lookups.
 */
package com.ralrevio.wsm.util

import androidx.annotation.IntDef
import com.ralrevio.wsm.R

object WFFontHelper {

    /**
     * Source retention means this only drives lint checks at compile time, so any Int can still
     * reach the lookups below.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = false, value = [
        RBNO21A_MEDIUM, RBNO21A_BOLD,
        INTER_REGULAR, INTER_SEMIBOLD, INTER_BOLD, INTER_LIGHT, INTER_THIN, INTER_ITALIC, INTER_SEMIBOLD_ITALIC
    ])
    annotation class WFFont

    /**
     * Ids in the 100s belong to one family and those in the 200s to the other. A new id needs an
     * entry in the IntDef list and in both lookup functions.
     */
    const val RBNO21A_MEDIUM = 101
    const val RBNO21A_BOLD = 102
    const val INTER_REGULAR = 200
    const val INTER_SEMIBOLD = 201
    const val INTER_BOLD = 202
    const val INTER_LIGHT = 203
    const val INTER_THIN = 204
    const val INTER_ITALIC = 205
    const val INTER_SEMIBOLD_ITALIC = 206

    fun getFontResourceId(@WFFont fontId: Int): Int {
        when (fontId) {
            RBNO21A_MEDIUM -> return R.font.rbno21a_medium
            RBNO21A_BOLD -> return R.font.rbno21a_bold
            INTER_REGULAR -> return R.font.inter_regular
            INTER_SEMIBOLD -> return R.font.inter_semibold
            INTER_BOLD -> return R.font.inter_bold
            INTER_LIGHT -> return R.font.inter_light
            INTER_THIN -> return R.font.inter_thin
            INTER_ITALIC -> return R.font.inter_italic
            INTER_SEMIBOLD_ITALIC -> return R.font.inter_semibolditalic
            else -> return R.font.inter_regular
        }
    }

    /**
     * This must stay in step with getFontResourceId, so that one id names the same font in both,
     * including the fallback.
     */
    fun getFontFilename(@WFFont fontId: Int): String {
        when (fontId) {
            RBNO21A_MEDIUM -> return "font/rbno21a_medium.otf"
            RBNO21A_BOLD -> return "font/rbno21a_bold.otf"
            INTER_REGULAR -> return "font/inter_regular.otf"
            INTER_SEMIBOLD -> return "font/inter_semibold.otf"
            INTER_BOLD -> return "font/inter_bold.otf"
            INTER_LIGHT -> return "font/inter_light.otf"
            INTER_THIN -> return "font/inter_thin.otf"
            INTER_ITALIC -> return "font/inter_italic.otf"
            INTER_SEMIBOLD_ITALIC -> return "font/inter_semibolditalic.otf"
            else -> return "font/inter_regular.otf"
        }
    }
}
