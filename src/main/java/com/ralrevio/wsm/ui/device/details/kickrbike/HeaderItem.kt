package com.ralrevio.wsm.ui.device.details.kickrbike

/**
 * [Item] representing a header.
 */
internal class HeaderItem : Item(0)
