package com.ralrevio.wsm.ui.kickrbike

/**
 * A section header item.
 */
internal class HeaderItem(val text: String) : Item(0)
