/*
 * Marks a list slot as an empty gap: its view type 2 falls to the adapter's default branch, which
 * draws an 8 dp spacer.
 */
package com.ralrevio.wsm.ui

internal class SpacerItem : Item(2)
