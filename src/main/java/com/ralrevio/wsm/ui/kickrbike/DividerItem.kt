package com.ralrevio.wsm.ui.kickrbike

/**
 * A divider line.
 */
internal class DividerItem : Item(3)
