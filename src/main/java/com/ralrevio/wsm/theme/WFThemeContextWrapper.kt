/*
 * A context wrapper whose LAYOUT_INFLATER_SERVICE is a WFThemeLayoutInflater bound to the wrapper,
 * so layouts inflated through it get their theme attributes applied.
 */
package com.ralrevio.wsm.theme

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater

class WFThemeContextWrapper(context: Context) : ContextWrapper(context) {
    private var layoutInflater: LayoutInflater? = null

    override fun getSystemService(name: String): Any? {
        return if (Context.LAYOUT_INFLATER_SERVICE == name) {
            // The inflater is created once per wrapper and then reused; every other service name
            // goes to the base context.
            if (layoutInflater == null) {
                layoutInflater = WFThemeLayoutInflater.from(baseContext).cloneInContext(this)
            }
            layoutInflater ?: WFThemeLayoutInflater.from(baseContext).cloneInContext(this)
        } else {
            super.getSystemService(name)
        }
    }
}
