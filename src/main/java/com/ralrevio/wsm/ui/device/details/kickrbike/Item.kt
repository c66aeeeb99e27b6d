/*
 * Base for list rows: viewType 0 is a header, 1 a bike size row.
 */
package com.ralrevio.wsm.ui.device.details.kickrbike

internal open class Item(val viewType: Int)
