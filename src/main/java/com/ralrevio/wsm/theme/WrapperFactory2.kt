/*
 * Wraps both Factory2 entry points the same way: delegate to the wrapped factory, hand the result
 * and its attributes to WFThemeLayoutInflater.checkAttr, then return it unchanged.
 */
package com.ralrevio.wsm.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/** Wraps a LayoutInflater.Factory2 so that each view it creates gets its WFTheme attributes. */
open class WrapperFactory2(private val factory2: LayoutInflater.Factory2) : LayoutInflater.Factory2 {
    /**
     * LayoutInflater calls this parent-aware form on a Factory2; the other form is wrapped too, so
     * no path skips checkAttr.
     */
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = factory2.onCreateView(parent, name, context, attrs)
        WFThemeLayoutInflater.checkAttr(context, view, attrs)
        return view
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        val view = factory2.onCreateView(name, context, attrs)
        WFThemeLayoutInflater.checkAttr(context, view, attrs)
        return view
    }
}
