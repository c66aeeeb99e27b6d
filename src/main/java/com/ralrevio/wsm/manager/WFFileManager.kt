/*
 * Gives the app its own StdFileManager subclass, with no behavior added.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.support.database.StdFileManager

class WFFileManager(context: Context) : StdFileManager(context)
