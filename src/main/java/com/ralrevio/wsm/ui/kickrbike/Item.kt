package com.ralrevio.wsm.ui.kickrbike

/**
 * Root object for any list item.
 */
internal open class Item(val viewType: Int)
