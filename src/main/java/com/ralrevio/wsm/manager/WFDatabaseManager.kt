/*
 * Hands StdDatabaseManager a WFDatabase2 built from the same context and adds a StdApp lookup; its
 * start and stop hooks only call the base class.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.support.database.StdDatabase
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.wsm.db.WFDatabase2

class WFDatabaseManager(context: Context) : StdDatabaseManager(context,  WFDatabase2(context) as StdDatabase) {

    companion object {

        /**
         * Looks up the instance registered with StdApp under this class.
         */
        fun get(): WFDatabaseManager {
            return StdApp.getManager(WFDatabaseManager::class.java)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
