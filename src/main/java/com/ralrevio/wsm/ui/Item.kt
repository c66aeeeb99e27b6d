/*
 * Base class for list entries, carrying the view type that each subclass fixes.
 */
package com.ralrevio.wsm.ui

internal open class Item(val viewType: Int)
