/*
 * Header row item, always of view type 0 in the adapter.
 */
package com.ralrevio.wsm.ui.device.details

internal class HeaderItem : Item(0)
