/*
 * Restyles the text field inside the platform NumberPicker. Each addView overload calls the
 * superclass first and then runs updateView on the added child, so the field is restyled when
 * NumberPicker adds it while it is being built. Only EditText children change: they get 20sp text,
 * the colorPrimary colour and a font looked up through WFFontHelper.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView

import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.ralrevio.wsm.R
import com.ralrevio.wsm.util.WFFontHelper

class UINumberPicker(context: Context, attrs: AttributeSet) : NumberPicker(context, attrs) {
    override fun addView(child: View) {
        super.addView(child)
        updateView(child)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        updateView(child)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        super.addView(child, params)
        updateView(child)
    }

    /**
     * Can run while the superclass constructor is still running, so it reads only context and
     * resources and no fields of this class.
     */
    private fun updateView(view: View) {
        context?.let { context ->
            resources?.let { _ ->
                if (view is EditText) {
                    (view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    (view).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    setFont(context, view, WFFontHelper.getFontResourceId(201))
                }
            }
        }
    }

    /**
     * Keeps the current typeface when the lookup returns null; when the resource is missing it
     * prints the stack trace and leaves the font unchanged.
     */
    private fun setFont(context: Context, textView: TextView, @FontRes font: Int) {
        try {
            val typeface = ResourcesCompat.getFont(context, font)
            if (typeface != null) {
                textView.typeface = typeface
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }
}
