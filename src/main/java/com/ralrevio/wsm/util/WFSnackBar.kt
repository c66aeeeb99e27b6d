/*
 * Shows a short-duration Snackbar on a view and restyles its message and action TextViews with
 * fonts from WFFontHelper, a 16sp size and the primary colour for the action. An action button is
 * added only when action text is given.
 */
package com.ralrevio.wsm.util

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.TypefaceCompat
import com.google.android.material.snackbar.Snackbar
import com.ralrevio.wsm.R

object WFSnackBar {

    interface OnSnackBarActionClickListener {
        fun onActionClick()
    }

    fun show(context: Context,
             view: View,
             alertText: String,
             actionText: String?,
             onActionClickListener: OnSnackBarActionClickListener?
    ) {
        val snackBar = Snackbar.make(view, alertText, Snackbar.LENGTH_SHORT)
        val sbView = snackBar.view
        val resources = context.getResources()

        // The !! throws if the Snackbar's view has no child with this id. Style 0 requests the
        // normal style of the resource font.
        val snackBarText : TextView = sbView.findViewById(R.id.snackbar_text)!!
        snackBarText.typeface = TypefaceCompat.createFromResourcesFontFile(context,
            resources,
            WFFontHelper.getFontResourceId(WFFontHelper.INTER_REGULAR),
            WFFontHelper.getFontFilename(WFFontHelper.INTER_REGULAR),
            0)
        snackBarText.textSize = 16F
        // Text beyond three lines is not shown.
        snackBarText.maxLines = 3

        val snackBarAction : TextView = sbView.findViewById(R.id.snackbar_action)!!
        snackBarAction.typeface = TypefaceCompat.createFromResourcesFontFile(context,
            resources,
            WFFontHelper.getFontResourceId(WFFontHelper.INTER_SEMIBOLD),
            WFFontHelper.getFontFilename(WFFontHelper.INTER_SEMIBOLD),
            0)
        snackBarAction.textSize = 16F
        snackBarAction.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

        // With a null listener the action still appears, and a click only runs the Snackbar's own
        // dismissal.
        if (actionText != null) {
            snackBar.setAction(actionText, {
                onActionClickListener?.onActionClick()
            })
        }
        snackBar.show()
    }

}
