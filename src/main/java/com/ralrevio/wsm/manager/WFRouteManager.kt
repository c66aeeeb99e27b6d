/*
 * Route manager that inherits everything from StdRouteManager except syncRoutesOnStartup, which
 * always returns false.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.support.routes.StdRouteManager

class WFRouteManager : StdRouteManager {

    constructor(context: Context) : super(context)

    override fun syncRoutesOnStartup(): Boolean {
        return false
    }
}
