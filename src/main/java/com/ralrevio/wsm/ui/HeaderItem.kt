/*
 * Marks a header entry that holds a string resource title, with view type 0.
 */
package com.ralrevio.wsm.ui

import androidx.annotation.StringRes

internal class HeaderItem(@StringRes val title: Int) : Item(0)
