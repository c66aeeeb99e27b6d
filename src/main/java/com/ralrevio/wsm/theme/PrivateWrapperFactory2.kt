/*
 * A Factory2 installed as the inflater's private factory; it creates each view through
 * WFThemeLayoutInflater's context-aware onCreateView and then applies checkAttr to the result.
 */
package com.ralrevio.wsm.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

internal class PrivateWrapperFactory2(factory2: LayoutInflater.Factory2, val inflater: WFThemeLayoutInflater) :
    WrapperFactory2(factory2) {
    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        val view = inflater.onCreateView(context, parent, name, attrs)
        WFThemeLayoutInflater.checkAttr(context, view, attrs)
        return view
    }

}
