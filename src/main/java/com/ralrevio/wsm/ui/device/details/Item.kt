/*
 * Base list item that carries the adapter's view type.
 */
package com.ralrevio.wsm.ui.device.details

internal open class Item(
        val viewType: Int
)
