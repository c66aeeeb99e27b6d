/*
 * Empty row model that the adapter renders as an 8 dp gap.
 */
package com.ralrevio.wsm.ui.kickrbike

internal class SpacerItem : Item(4)
