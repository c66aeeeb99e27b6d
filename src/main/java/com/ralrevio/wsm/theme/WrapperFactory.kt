/*
 * Delegates view creation to the wrapped factory, passes the result (which may be null) and its
 * attributes to WFThemeLayoutInflater.checkAttr, and returns it unchanged.
 */
package com.ralrevio.wsm.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/** Wraps a LayoutInflater.Factory so that each view it creates gets its WFTheme attributes. */
class WrapperFactory(private val factory: LayoutInflater.Factory) : LayoutInflater.Factory {
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        val view = factory.onCreateView(name, context, attrs)
        WFThemeLayoutInflater.checkAttr(context, view, attrs)
        return view
    }
}
