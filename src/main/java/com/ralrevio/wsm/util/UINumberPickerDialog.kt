/*
 * Builds a title-less, themed Dialog holding a NumberPicker and reports the chosen value through
 * Listener when the OK view is tapped. If any expected view is missing from the layout, it logs an
 * error and returns without showing the dialog. The shorter show overload delegates with null
 * display values.
 */
package com.ralrevio.wsm.util

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.NumberPicker
import android.widget.TextView
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R

object UINumberPickerDialog {

    private const val TAG = "UINumberPickerDialog"

    interface Listener {
        fun onNumberSelected(value: Int)
    }

    fun show(context: Context,
             titleId: Int?,
             minValue: Int,
             maxValue: Int,
             currentValue: Int,
             displayValues: Array<String>?,
             listener: Listener?) {
        val dialog = Dialog(context, R.style.WFDialogTheme)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.ui_number_picker_dialog)

        val title: TextView? =
            dialog.findViewById(R.id.ui_npd_title)
        if (title == null) {
            Log.e(TAG, "showNumberPickerDialog title is null")
            return
        }
        // A null titleId hides the title view entirely.
        if (titleId != null) {
            title.setText(titleId)
        } else {
            title.visibility = View.GONE
        }

        val picker: NumberPicker? =
            dialog.findViewById(R.id.ui_npd_picker)
        if (picker == null) {
            Log.e(TAG, "showNumberPickerDialog number picker is null")
            return
        }
        // Min and max are set before the value. With wrapping off, NumberPicker clamps an
        // out-of-range currentValue into the range.
        picker.minValue = minValue
        picker.maxValue = maxValue

        picker.wrapSelectorWheel = false

        // set the initial number picker value
        picker.value = currentValue

        // NumberPicker needs at least max-min+1 display strings, so min 1 and max 5 need at least
        // 5 entries.
        displayValues?.let {
            picker.displayedValues = displayValues
        }

        val ok: TextView? =
            dialog.findViewById(R.id.ui_npd_ok)
        if (ok == null) {
            Log.e(TAG, "showNumberPickerDialog ok button is null")
            return
        }
        // The value is read when OK is tapped, and the dialog closes even when listener is null.
        ok.setOnClickListener {
            listener?.onNumberSelected(picker.value)
            dialog.dismiss()
        }

        dialog.show()
    }

    fun show(context: Context,
             titleId: Int?,
             minValue: Int,
             maxValue: Int,
             currentValue: Int,
             listener: Listener?) {
        show(context, titleId, minValue, maxValue, currentValue, null, listener)
    }
}
